/*
 * These tests cover screens that are built directly from an intent: the login buttons and the
 * social sign-ins, registration completed with a photo and an interest step, the settings rows and
 * notification switches, the gallery, the log and a user's gallery. Each screen comes from
 * start(); what it opens next is read with started(), next() or the shadow's started-for-result
 * intents, and backend state is read back through me(). Shared helpers tap rows of dialog list
 * views, write PNG files to answer camera and gallery requests, and tap photos of the gallery
 * grid. Sessions set on the Google, Facebook and Twitter SDKs are cleared after each test.
 */
package com.galveto.sisfu.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.galveto.sisfu.AppTest;
import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.utility.Constants;
import com.galveto.sisfu.newui.utility.MyPreference;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Screens that nothing in the tree opens, started by an intent as the system would. */
public class LooseScreensTest extends AppTest {

    /**
     * The SDK accounts, tokens and sessions are held globally, so clearing them keeps one test's
     * sign-in from reaching the next.
     */
    @After
    public void signOutOfStandIns() {
        GoogleSignIn.setTestAccount(null);
        AccessToken.setCurrentAccessToken(null);
        TwitterCore.getInstance().setActiveSession(null);
    }

    @Test
    public void loginButtonsOpenTheirScreensAndSocialSignInsGoOnByProfile() throws Exception {
        // Signed out, the app first shows the slider; the login screen itself is then built
        // directly.
        launch();
        next(NLoginActivitySlider.class);
        NLoginActivity login = start(NLoginActivity.class, new Intent());

        // started() takes the next started intent, so each check must directly follow its own
        // click.
        login.findViewById(R.id.btnRegisterPhone).performClick();
        assertEquals("phone", started(NRegisterPhoneOrEmailActivity.class).getStringExtra("register_type"));
        login.findViewById(R.id.btnRegisterMail).performClick();
        assertEquals("email", started(NRegisterPhoneOrEmailActivity.class).getStringExtra("register_type"));
        login.findViewById(R.id.txtAlreadyMember).performClick();
        started(NAlreadyMemberActivity.class);
        login.findViewById(R.id.txtTermOfUse).performClick();
        assertEquals("terms", started(NPrivacyActivity.class).getStringExtra("type"));
        login.findViewById(R.id.txtPrivacyPolicies).performClick();
        assertEquals("privacy", started(NPrivacyActivity.class).getStringExtra("type"));

        // A new Facebook account has no profile yet: the profile pages come next, nothing is stored.
        AccessToken.setCurrentAccessToken(new AccessToken(unique("fb")));
        login.findViewById(R.id.btnFacebook).performClick();
        next(PagingLoginActivity.class);
        assertNull(MatDB.getInstance(login).getUser());

        // A Twitter member whose profile is complete is stored and goes to the main screen.
        String key = unique("tw");
        // The Twitter account is registered and its profile completed on the backend first, with
        // secret "s", so the app's sign-in with the same key and secret finds a complete profile.
        String token = post("/login/twitter", "access_token=" + key + "&access_token_secret=s")
                .getJSONObject("user").getJSONObject("auth").getString("token");
        post("/profile/update/info", "user_name=Tuna&gender=1&birthdate=1991-02-03&token=" + token);
        TwitterCore.getInstance().setActiveSession(new TwitterSession(new TwitterAuthToken(key, "s")));
        login.findViewById(R.id.btnTwitter).performClick();
        next(NMainActivity.class);
        assertEquals("Tuna", MatDB.getInstance(login).getUser().nickName);
        // After sending the member on to the main screen, the login screen finishes.
        assertTrue(login.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photos are real image files
    public void completeFormAndInterestStepFinishRegistration() throws Exception {
        launch();
        next(NLoginActivitySlider.class);
        NLoginActivity login = start(NLoginActivity.class, new Intent());
        // A new Google account with a unique code, which goes on to the profile pages like the new
        // Facebook one.
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("g1", "g@example.com", "G", "id", unique("code")));
        login.findViewById(R.id.btnGoogle).performClick();
        next(PagingLoginActivity.class);

        // The completion screen is then built directly, with the register type of that sign-in.
        NCompleteActivity shown = start(NCompleteActivity.class, new Intent().putExtra("register_type", "google"));

        // A camera photo with no crop app, taken while the screen is recreated, is shown as taken; a gallery pick shows the chosen image; the last photo, a cropped one, is kept.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Storage is reported mounted, and storage and camera permissions granted, before the
        // photo menu is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera request is started and its 40-pixel-wide photo is already written where the
        // request asked.
        Intent capture = camera(shown, 40);
        Bundle saved = new Bundle();
        getInstrumentation().callActivityOnSaveInstanceState(shown, saved);
        // Saving state and building a new instance from it recreates the screen while the camera
        // is out. The new instance must therefore keep the photo's location to show the result.
        NCompleteActivity complete = Robolectric.buildActivity(NCompleteActivity.class, shown.getIntent()).setup(saved).get();
        ((EditText) complete.findViewById(R.id.editUsername)).setText("Gonca");
        ((RadioButton) complete.findViewById(R.id.checkFemale)).setChecked(true);
        // Selecting these rows gives the birth date 1990-05-07 that the backend must hold at the
        // end.
        pick(complete, R.id.btnSelectDay, 6);      // 07
        pick(complete, R.id.btnSelectMonth, 4);    // 05
        pick(complete, R.id.btnSelectYear, 10);    // 1990
        ImageView photo = complete.findViewById(R.id.imgProfile);
        // With checking on, starting an intent that no installed activity handles throws
        // ActivityNotFoundException, so no crop step can start and the photo is shown as taken.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(complete).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // Checking is off again, so the later camera result can start a crop.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        File picked = new File(complete.getCacheDir(), "picked.png");
        image(new FileOutputStream(picked), 80);
        // Entry 1 of the photo menu is the gallery: its result carries the 80-pixel file as data.
        shadowOf(complete).receiveResult(photoOption(complete, 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(80, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        shadowOf(complete).receiveResult(camera(complete, 40), Activity.RESULT_OK, null);
        // This time the camera result starts a crop for a result. The crop intent's data path is
        // what ends up stored as the profile image URL.
        Intent crop = shadowOf(complete).getNextStartedActivityForResult().intent;
        shadowOf(complete).receiveResult(crop, Activity.RESULT_OK, null);

        complete.findViewById(R.id.btnContinue).performClick();
        // Continue stores the nickname and opens the interest step, which keeps the register type
        // and shows the female choice with male interest checked.
        NSelectionInterest interest = next(NSelectionInterest.class);
        assertEquals("Gonca", MatDB.getInstance(complete).getUser().nickName);
        assertEquals(crop.getData().getPath(), MyPreference.getInstance().getString(complete, MyPreference.USER_PROFILE_IMAGE_URL));
        assertEquals("google", interest.getIntent().getStringExtra("register_type"));
        assertTrue(((RadioButton) interest.findViewById(R.id.checkFemale)).isChecked());
        assertTrue(((RadioButton) interest.findViewById(R.id.checkMaleInterest)).isChecked());

        // The question comes from NQuestionActivity's result.
        interest.findViewById(R.id.txtChooseQuestion).performClick();
        // The question screen is built from the intent the interest step started, row 1 is chosen
        // and confirmed, and the result is handed back.
        Intent ask = shadowOf(interest).getNextStartedActivityForResult().intent;
        NQuestionActivity question = Robolectric.buildActivity(NQuestionActivity.class, ask).setup().get();
        question.onClickItem(1, 0);
        question.findViewById(R.id.btnConfirm).performClick();
        waitFor("question confirmed", question::isFinishing);
        shadowOf(interest).receiveResult(ask, shadowOf(question).getResultCode(), shadowOf(question).getResultIntent());
        // The local database's question at index 1 is the text shown and then sent to the backend.
        String chosen = MatDB.getInstance(interest).getQuestions().get(1).content;
        assertEquals(chosen, ((TextView) interest.findViewById(R.id.txtChooseQuestion)).getText().toString());

        interest.onClickComplete(null);
        next(NMainActivity.class);
        assertTrue(interest.isFinishing());
        JSONObject info = me().getJSONObject("info");
        assertEquals("1990-05-07", info.getString("birthdate"));
        assertEquals(chosen, info.getString("content"));
        // The backend's info block holds the chosen birth date, question and gender preference.
        assertEquals(1, info.getInt("gender_pref"));
    }

    @Test
    public void settingsRowsOpenTheirScreensAndNotificationSwitchesAreSaved() throws Exception {
        // The member is signed in and the app is on its main screen before settings is built.
        signedIn(newMember("Sena"));
        NSettingsActivity settings = start(NSettingsActivity.class, new Intent());
        settings.findViewById(R.id.layoutProfileUpdate).performClick();
        started(NUpdateProfileActivity.class);
        settings.findViewById(R.id.layoutPackageInfo).performClick();
        started(NPurchaseActivity.class);
        settings.findViewById(R.id.layoutUpdatePassword).performClick();
        started(NUpdatePasswordActivity.class);
        settings.findViewById(R.id.layoutEndMembership).performClick();
        started(NEndMembership.class);

        settings.findViewById(R.id.layoutNotifySettings).performClick();
        NNotificationSettings notify = next(NNotificationSettings.class);
        Switch message = notify.findViewById(R.id.swNotifyMessage);
        assertTrue(message.isChecked());
        // The switch starts checked; after one toggle the backend holds 0 for message notices
        // while missed-call notices stay at 1.
        toggle(message);
        waitFor("message notices off", () -> !NUserData.getInstance().getNotify().isMessage());
        assertEquals("0", me().getJSONObject("notification").getString("notification_message"));
        assertEquals("1", me().getJSONObject("notification").getString("notification_missedcall"));

        // Off for all: the single switches can no longer be used.
        toggle(notify.findViewById(R.id.swNotifyAll));
        waitFor("all notices off", () -> !NUserData.getInstance().getNotify().isAll());
        // With all notices off, the single switches are disabled.
        assertFalse(notify.findViewById(R.id.swNotifyLike).isEnabled());
        notify.findViewById(R.id.imgBtnBack).performClick();
        assertTrue(notify.isFinishing());

        settings.findViewById(R.id.layoutExit).performClick();
        // The exit row asks for confirmation; confirming goes back to the splash screen and
        // removes the stored user.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        started(NSplashActivity.class);
        assertNull(MatDB.getInstance(settings).getUser());
    }

    @Test
    public void galleryPhotoIsSetAsProfileThenRemoved() throws Exception {
        JSONObject member = newMember("Gul");
        String token = member.getJSONObject("user").getJSONObject("auth").getString("token");
        upload(token, "album");
        String second = upload(token, "album").getJSONObject("photo").getString("url");
        // Album uploads wait for the backend's review, so the test waits until userinfo lists both
        // photos.
        waitFor("the second photo's review", () -> post("/userinfo", "token=" + token)
                .optJSONObject("user").optJSONObject("info").optJSONArray("album").length() == 2);
        signedIn(member);
        waitFor("album", () -> NUserData.getInstance().getInfo().getAlbumList().size() == 2);
        NGalleryActivity gallery = start(NGalleryActivity.class, new Intent());

        // Photo 1, the second upload, through entry 0 becomes the profile photo, and the gallery
        // sets RESULT_OK.
        photoMenu(gallery, 1, 0);
        waitFor("profile photo", () -> second.equals(NUserData.getInstance().getInfo().getPhoto()));
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());

        // Entry 1 removes a photo: one remains and the screen stays open; removing the last closes
        // it.
        photoMenu(gallery, 0, 1);
        waitFor("one photo left", () -> NUserData.getInstance().getInfo().getAlbumList().size() == 1);
        assertEquals(1, me().getJSONObject("info").getJSONArray("album").length());
        assertFalse(gallery.isFinishing());
        photoMenu(gallery, 0, 1);
        waitFor("empty album closes the screen", gallery::isFinishing);
    }

    @Test
    public void logShowsItsTextAndTakesNewEntriesFirst() {
        NLogActivity log = Robolectric.buildActivity(NLogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NLogActivity.class).putExtra("data", "first")).setup().get();
        // The log screen registers itself in Constants.logActivity.
        assertEquals(log, Constants.logActivity);
        log.addLog("second");
        // A new entry goes above the older text, with a line of dashes between them.
        assertTrue(((TextView) log.findViewById(R.id.txtData)).getText().toString().matches("second\n-+\nfirst"));

        // With no "data" extra, the log screen finishes at once.
        NLogActivity empty = Robolectric.buildActivity(NLogActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void userGalleryShowsNameAndGoesBack() {
        NUserGallery gallery = Robolectric.buildActivity(NUserGallery.class,
                new Intent(RuntimeEnvironment.getApplication(), NUserGallery.class).putExtra("user_name", "Ayla")).setup().get();
        assertEquals("Ayla", ((TextView) gallery.findViewById(R.id.txtHeader)).getText().toString());
        gallery.findViewById(R.id.btnBack).performClick();
        assertTrue(gallery.isFinishing());
    }

    /** Signs the member in as sign-in stores it and starts the app up to its main screen. */
    private static void signedIn(JSONObject member) throws Exception {
        storeSignedIn(member);
        launch();
        next(NMainActivity.class);
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Names the activity's component on the intent, as an intent the system delivers would,
        // then creates, starts and resumes the screen through setup().
        intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen the app has just started, which must be of this class. */
    private static Intent started(Class<?> cls) {
        // Takes the application's next started intent, so started intents are checked in the order
        // they were made.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The signed-in member's user block as the backend holds it now. */
    private static JSONObject me() throws Exception {
        // Uses the token of the member currently held in NUserData, so it only works after a
        // sign-in.
        return post("/userinfo", "token=" + NUserData.getInstance().getAuth().getToken()).getJSONObject("user");
    }

    private static void pick(Activity screen, int button, int row) {
        screen.findViewById(button).performClick();
        // The tap opens a dialog; the row is chosen by its index in that dialog's list.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        shadowOf(list).performItemClick(row);
    }

    /** Taps the profile photo, picks an entry of the photo menu and returns the request it starts. */
    private static Intent photoOption(Activity screen, int entry) {
        screen.findViewById(R.id.imgProfile).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(entry);
        // Returns the started intent, because receiveResult finds the request to answer by this
        // intent.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** The camera entry of the photo menu, answered as a camera app does: a photo written where it was asked. */
    private static Intent camera(Activity screen, int width) throws Exception {
        Intent capture = photoOption(screen, 0);
        // Writes the photo through the content resolver to the URI in EXTRA_OUTPUT before the
        // result is delivered.
        image(screen.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), width);
        return capture;
    }

    /** Writes a PNG image of the given width. */
    private static void image(OutputStream out, int width) throws Exception {
        try (out) {
            // The bitmap is width by 30 pixels; PNG is lossless, so the quality of 100 does not
            // change it. The stream is closed by the try block.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A touch, as a user's finger gives, then the switch flips. */
    private static void toggle(View sw) {
        // The down event at 0,0 is dispatched before the click, so handlers that look for a touch
        // before the change see one; no up event follows.
        sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        sw.performClick();
    }

    /** Taps a photo of the grid, picks an entry of its menu and confirms. */
    private static void photoMenu(NGalleryActivity gallery, int photo, int entry) {
        android.support.v7.widget.RecyclerView grid = gallery.findViewById(R.id.recyclePhotoList);
        // Measuring and laying out the grid at 1080 by 1920 makes the RecyclerView create view
        // holders, without which findViewHolderForAdapterPosition returns null.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(photo).itemView.findViewById(R.id.imgProfile).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        shadowOf((ListView) menu.findViewById(R.id.listView)).performItemClick(entry);
        // The menu entry opens a confirmation dialog, now the latest one, whose confirm button
        // applies the choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
    }
}
