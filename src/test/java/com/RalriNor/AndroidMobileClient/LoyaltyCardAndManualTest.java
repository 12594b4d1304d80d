package com.RalriNor.AndroidMobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.CardLoyalty;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The loyalty card form (from its home card) and the manual. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyCardAndManualTest {
    private static int users;
    private AppCompatActivity home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.signInUserWithCar("loyalty" + ++users + "@example.com");
        AppTestSupport.firstSync();
        home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void loyaltyCardIsSentToTheServerAndItsHomeCardGoes() {
        CardLoyalty card = new CardLoyalty(home, home.getLayoutInflater(), AppCore.getInstance().getCurrentCar());
        assertTrue(card.isCanBeShowed());
        card.getView().findViewById(R.id.add_card_link).performClick();
        Intent form = shadowOf(home).getNextStartedActivity();

        FuelCardActivity activity = Robolectric.buildActivity(FuelCardActivity.class, form).setup().get();
        ((EditText) activity.findViewById(R.id.card_number_edit_text)).setText("700123");
        ((EditText) activity.findViewById(R.id.card_pin_edit_text)).setText("1234");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        assertTrue(AppTestSupport.waitFor(activity::isFinishing, 10_000));
        assertEquals("700123", Preferences.getInstance(home).getString(Constants.LOYALTY_CARD_NUMBER, null));
        card.updateContent();
        assertFalse(card.isCanBeShowed());
    }

    @Test
    public void sixteenDigitCardNumberIsSaved() {
        CardLoyalty card = new CardLoyalty(home, home.getLayoutInflater(), AppCore.getInstance().getCurrentCar());
        card.getView().findViewById(R.id.add_card_link).performClick();
        FuelCardActivity activity = Robolectric.buildActivity(FuelCardActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.card_number_edit_text)).setText("7001234567890123");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        assertTrue(AppTestSupport.waitFor(activity::isFinishing, 10_000));
        assertEquals("7001234567890123", Preferences.getInstance(home).getString(Constants.LOYALTY_CARD_NUMBER, null));
    }

    @Test
    public void manualShowsItsPages() {
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
        ViewPager pages = manual.findViewById(R.id.manual_pager);
        assertEquals(3, pages.getAdapter().getCount());
    }
}
