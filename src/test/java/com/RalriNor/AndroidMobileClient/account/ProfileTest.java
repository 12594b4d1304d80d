package com.RalriNor.AndroidMobileClient.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.RalriNor.AndroidMobileClient.AnonimRegisterActivity;
import com.RalriNor.AndroidMobileClient.AppTestSupport;
import com.RalriNor.AndroidMobileClient.ProfileActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.TestWorkManager;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The profile screen of a signed-in user: edit and save, the avatar from the camera or the gallery; and an anonymous user's registration. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static int users = 0;

    private RalriNorApp app;
    private DatabaseManager db;
    private String hash;

    @Test
    public void editedProfileIsSavedHereAndOnTheServer() throws Exception {
        signIn(new JSONObject().put("user_login", "profile" + (++users) + "@example.com").put("user_password", "secret"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        ((EditText) profile.findViewById(R.id.user_name_value)).setText("Ann Lee");
        EditText experience = profile.findViewById(R.id.experience_edit_text);
        experience.requestFocus();
        experience.setText("12");
        profile.findViewById(R.id.user_name_value).requestFocus();
        assertEquals(24, ((SeekBar) profile.findViewById(R.id.experience_seek)).getProgress());
        shadowOf(profile).clickMenuItem(R.id.action_save);

        assertTrue(AppTestSupport.waitFor(profile::isFinishing, 10_000));
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals("Ann Lee", db.getCurrentProfileUserInfoOnly().getUserName());
        JSONObject account = serverState();
        assertEquals("Ann Lee", account.getString("name"));
        assertEquals(12, account.getInt("stage"));
    }

    @Test
    public void photoFromTheCameraIsUploadedAsTheAvatar() throws Exception {
        signIn(new JSONObject().put("user_login", "profile" + (++users) + "@example.com").put("user_password", "secret"));
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        Intent capture = chooseSource(profile, R.id.btnFromCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File[] taken = profile.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        try (FileOutputStream out = new FileOutputStream(taken[0])) {
            out.write(jpeg());
        }
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);

        assertTrue(AppTestSupport.waitFor(() -> Utils.isAvatarExist(app), 10_000));
        assertTrue(serverState().getString("avatar").endsWith(".jpg"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void photoFromTheGalleryWaitsForTheNetworkWhileOffline() throws Exception {
        signIn(new JSONObject().put("user_login", "profile" + (++users) + "@example.com").put("user_password", "secret"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        Intent pick = chooseSource(profile, R.id.btnFromGallery);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/8");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(jpeg()));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        WorkManager work = WorkManager.getInstance(app);
        assertTrue(AppTestSupport.waitFor(() -> !workInfos(work).isEmpty(), 10_000));
        assertEquals(WorkInfo.State.ENQUEUED, workInfos(work).get(0).getState());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(serverState().getString("avatar").isEmpty());
    }

    @Test
    public void anonymousUserBecomesARegisteredOne() throws Exception {
        signIn(new JSONObject().put("provider_type_id", "5").put("user_provider_id", "device-" + (++users)));
        db.setProperty("IS_ANONIM", "yes");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(profile.getString(R.string.need_update_user_from_anonim), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Intent next = AppTestSupport.nextStartedActivity(1_000);
        assertEquals(AnonimRegisterActivity.class.getName(), next.getComponent().getClassName());
        AnonimRegisterActivity register = Robolectric.buildActivity(AnonimRegisterActivity.class, next).setup().get();
        ((EditText) register.findViewById(R.id.username_edit_text)).setText("Ann");
        ((EditText) register.findViewById(R.id.email_edit_text)).setText("was-anonymous@example.com");
        ((EditText) register.findViewById(R.id.pass_edit_text)).setText("secret");
        register.findViewById(R.id.register_button).performClick();

        assertTrue(AppTestSupport.waitFor(register::isFinishing, 10_000));
        assertEquals("no", db.getProperty("IS_ANONIM"));
        JSONObject login = AppTestSupport.api("POST", "/login", new JSONObject().put("user_login", "was-anonymous@example.com")
                .put("user_password", "secret"), null);
        assertEquals(db.getProperty("user_id"), login.getJSONObject("data").getString("user_id"));
    }

    /** Taps the profile photo, then the source in the chooser; returns the picture request it starts. */
    private static Intent chooseSource(ProfileActivity profile, int source) {
        profile.findViewById(R.id.add_profile_photo).performClick();
        AppTestSupport.waitFor(() -> false, 50);
        DialogFragment chooser = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("");
        chooser.getView().findViewById(source).performClick();
        return AppTestSupport.nextStartedActivity(1_000);
    }

    /** A user signed up on the server with these login fields, signed in here with the profile stored. */
    private void signIn(JSONObject login) throws Exception {
        app = AppTestSupport.installDatabases();
        TestWorkManager.init(app);
        db = DatabaseManager.getInstance(app);
        JSONObject account = AppTestSupport.api("POST", "/registration2", login.put("name", "Ann")
                .put("cars", new JSONArray()), null).getJSONObject("data");
        hash = account.getString("user_hash");
        db.setProperty("user_id", account.getString("user_id"));
        db.setProperty("user_hash", hash);
        db.setProperty("loginOk", "1");
        db.addNewUser(new DNProfileUser(new JSONObject().put("user_id", account.getInt("user_id")).put("name", "Ann")
                .put("email", login.optString("user_login")).put("stage", 5), app));
        NetworkManager.getInstance().applyAuthHash();
    }

    private JSONObject serverState() throws Exception {
        return AppTestSupport.api("POST", "/sync", new JSONObject(), hash).getJSONObject("data");
    }

    private static List<WorkInfo> workInfos(WorkManager work) {
        try {
            return work.getWorkInfosByTag("update_dn_avatar").get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
