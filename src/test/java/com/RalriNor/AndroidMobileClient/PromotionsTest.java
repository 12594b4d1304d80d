package com.RalriNor.AndroidMobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.fragments.economies.EconomyFragment;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The promotions of the replacement server: "5% off every refuelling" at OKKO in Kyiv and Lviv (deal of the day, code
 * FUEL5, one place on the map) and a free brake check at Service Plus in Kyiv; the user's city is Kyiv.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest extends DashboardTestBase {

    @Before
    public void setUp() {
        // spinners report a selection on layout, as on a device (not at once, and not again with the old one)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void economyPagesShowTheCitysPromotionsAndThoseOfAnotherCityChosen() throws Exception {
        ((ViewPager) dashboard.findViewById(R.id.home_viewpager)).setCurrentItem(1); // the home screen's second page
        runFor(100);
        EconomyFragment economy = (EconomyFragment) current().getChildFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof EconomyFragment).findFirst().get();
        ViewPager pages = dashboard.findViewById(R.id.categories_economy_pager);
        assertTrue(AppTestSupport.waitFor(() -> pages.getAdapter().getCount() == 2, 10_000));
        assertEquals("Kyiv", ((TextView) dashboard.findViewById(R.id.location_text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays out the cards
        View firstPage = economy.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("OKKO (2)", ((TextView) firstPage.findViewById(R.id.eco_page_title)).getText().toString()); // the deal and its card

        firstPage.findViewById(R.id.propose_header_card).performClick(); // the deal of the day
        assertEquals(1, shadowOf(dashboard).getNextStartedActivity().getIntExtra("ECO_ITEM_ID", 0));

        dashboard.findViewById(R.id.location_text).performClick();
        AppTestSupport.waitFor(() -> false, 100);
        DialogFragment picker = (DialogFragment) economy.getParentFragmentManager().findFragmentByTag("");
        choose(picker, R.id.spinnerCountry, 1); // Ukraine
        choose(picker, R.id.spinnerRegion, 2); // Lviv region
        choose(picker, R.id.spinnerCity, 1); // Lviv
        picker.getDialog().findViewById(R.id.btnSave).performClick();

        assertTrue(AppTestSupport.waitFor(() -> pages.getAdapter().getCount() == 1, 10_000));
        assertEquals("Lviv", ((TextView) dashboard.findViewById(R.id.location_text)).getText().toString());
    }

    @Test
    public void promotionShowsItsCodeBecomesAFavouriteAndOpensItsPlacesAndSharing() throws Exception {
        runUntil(() -> DNPromotionManager.getInstance().getPromotionByID(1) != null, 10_000);
        StockActivity activity = Robolectric.buildActivity(StockActivity.class,
                new Intent(app, StockActivity.class).putExtra("ECO_ITEM_ID", 1)).setup().get();

        assertEquals("5% off fuel", text(activity, R.id.title_text));
        assertTrue(AppTestSupport.waitFor(() -> "FUEL5".equals(text(activity, R.id.promo_code_text_view)), 10_000));

        activity.findViewById(R.id.second_button).performClick();
        assertTrue(AppTestSupport.waitFor(() -> DNPromotionManager.getInstance().getFavorites().size() == 1, 10_000));
        assertEquals(app.getString(R.string.remove_stock_link), text(activity, R.id.second_button));

        activity.findViewById(R.id.on_map_view).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(GMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("promo_id", 0));
        activity.findViewById(R.id.share_view).performClick();
        assertEquals("https://promo.example/okko-5", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Chooses a row of a spinner of the location picker once its places have come. */
    private static void choose(DialogFragment picker, int spinnerId, int row) {
        Spinner spinner = picker.getDialog().findViewById(spinnerId);
        assertTrue(AppTestSupport.waitFor(() -> spinner.getAdapter().getCount() > row, 10_000));
        spinner.setSelection(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(StockActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
