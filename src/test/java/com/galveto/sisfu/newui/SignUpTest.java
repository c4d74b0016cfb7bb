/*
 * Drives sign-up end to end under Robolectric, using the inherited launch, next, backend, post and
 * waitFor helpers. It covers e-mail registration through the code screen, the four onboarding
 * pages with a photo, and the main screen; phone registration with its empty-field dialog, a
 * resent code and its countdown; and the login slider's restore, terms and privacy screens. Each
 * test clicks a button and passes the activity it expects next to next(...), then carries on from
 * there. The static helpers at the end read the top dialog's message, wait for a pager page, pick
 * and crop a photo, and drain started activities. Steps share the NUserData singleton, MatDB and
 * the main looper, which tests move on with idle or idleFor.
 */
package com.galveto.sisfu.newui;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galveto.sisfu.AppTest;
import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.utility.MyProgress;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class SignUpTest extends AppTest {

    /** New install: slider's e-mail button, code, the four onboarding pages with a cropped photo, main screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo page shows the cropped file through ImageDecoder
    public void registerByEmailThroughOnboardingToMain() throws Exception {
        // Each run gets its own address, and backend.lastCode(email) later looks up the code by
        // this same string.
        String email = unique("new") + "@example.com";
        launch();
        next(NLoginActivitySlider.class).findViewById(R.id.btnRegisterMail).performClick();
        NRegisterPhoneOrEmailActivity register = next(NRegisterPhoneOrEmailActivity.class);
        ((EditText) register.findViewById(R.id.editUserEmail)).setText(email);
        register.findViewById(R.id.btnContinue).performClick();

        NVerifyActivity verify = next(NVerifyActivity.class);
        ((EditText) verify.findViewById(R.id.editCode)).setText(backend.lastCode(email));
        verify.findViewById(R.id.btnConfirm).performClick();

        PagingLoginActivity paging = next(PagingLoginActivity.class);
        // Verification must already have written the user row, and its token must equal the
        // in-memory session's token, so the stored and live sign-in agree.
        DBModel.User stored = MatDB.getInstance(RuntimeEnvironment.getApplication()).getUser();
        assertEquals(NUserData.getInstance().getAuth().getToken(), stored.token);

        // The pager moves on asynchronously and findViewById returns null until the page is shown,
        // so each page is awaited before its fields are used.
        page(paging, R.id.editUsername);
        ((EditText) paging.findViewById(R.id.editUsername)).setText("Selin");
        paging.findViewById(R.id.btnNext).performClick();

        // Female with a male interest; the backend check below expects these as gender 2 and
        // gender_pref 1.
        page(paging, R.id.checkMale);
        paging.findViewById(R.id.checkFemale).performClick();
        paging.findViewById(R.id.checkMaleInterest).performClick();
        paging.findViewById(R.id.btnNext).performClick();

        page(paging, R.id.datePicker);
        // Turned (recreated) on the birthday page, the screen still goes on to the photo page.
        paging.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        paging = PagingLoginActivity.instance;
        page(paging, R.id.datePicker);
        ((DatePicker) paging.findViewById(R.id.datePicker)).updateDate(1995, 4, 17);
        paging.findViewById(R.id.btnNext).performClick();

        page(paging, R.id.imgProfile);
        pickAndCropPhoto(paging);
        // a cropped file gone from disk is not sent, and no progress is left showing
        for (File f : paging.getCacheDir().listFiles((d, n) -> n.startsWith("cropped"))) f.delete();
        paging.findViewById(R.id.btnNext).performClick();
        // Passes when the latest dialog is either not a MyProgress or no longer showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyProgress && ShadowDialog.getLatestDialog().isShowing());
        pickAndCropPhoto(paging);
        paging.findViewById(R.id.btnNext).performClick();

        next(NMainActivity.class);
        assertShown(NMainActivity.class);
        // The pages' replies were loaded: nothing is required any more, so main does not reopen them.
        assertFalse(NUserData.getInstance().getRequired().isNeedToUpdate());
        // assertNoStart consumes every queued started activity, so it must come after
        // next(NMainActivity.class) has taken main's start.
        assertNoStart(PagingLoginActivity.class);

        // The profile is read back from /userinfo with the stored token, under user.info.
        JSONObject info = post("/userinfo", "token=" + stored.token).getJSONObject("user").getJSONObject("info");
        assertEquals("Selin", info.getString("user_name"));
        assertEquals(2, info.getInt("gender"));
        assertEquals(1, info.getInt("gender_pref"));
        assertEquals("1995-05-17", info.getString("birthdate"));
        // The album entry is polled because it is counted only after the photo's review, which may
        // land after the upload's reply.
        waitFor("the photo's review", () -> post("/userinfo", "token=" + stored.token).optJSONObject("user")
                .optJSONObject("info").optJSONArray("album").length() == 1);
    }

    /** Phone sign-up: the screen's empty-field check, then "send again" after the countdown replaces the code. */
    @Test
    public void registerByPhoneSendAgainGivesNewCode() throws Exception {
        // Builds "0532" plus a seven-digit number from 1000000 to 9999999, e.g. a remainder of
        // 2345678 gives "05323345678".
        String number = "0532" + (1000000 + (int) (System.nanoTime() % 9000000));
        launch();
        next(NLoginActivitySlider.class).findViewById(R.id.btnRegisterPhone).performClick();
        NRegisterPhoneOrEmailActivity register = next(NRegisterPhoneOrEmailActivity.class);
        // Continue with the field still empty shows the register_empty_field message; its confirm
        // button closes that dialog before the number is typed.
        register.findViewById(R.id.btnContinue).performClick();
        assertEquals(register.getString(R.string.register_empty_field), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        ((EditText) register.findViewById(R.id.editUserPhone)).setText(number);
        register.findViewById(R.id.btnContinue).performClick();

        NVerifyActivity verify = next(NVerifyActivity.class);
        // The leading zero is dropped and "+90" is put in front, so "05323345678" is shown as
        // "+905323345678".
        assertEquals("+90" + number.substring(1), ((TextView) verify.findViewById(R.id.txtEnterId)).getText().toString());
        String first = backend.lastCode(number);
        View sendAgain = verify.findViewById(R.id.txtSendAgain);
        // The resend link stays disabled while the countdown runs; 185 seconds on the looper's
        // clock are enough for it to turn enabled.
        assertFalse(sendAgain.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(185));
        assertTrue(sendAgain.isEnabled());
        sendAgain.performClick();
        // A resend must both change the backend's code and start the countdown again, which
        // disables the link.
        waitFor("a new code", () -> !first.equals(backend.lastCode(number)));
        waitFor("the countdown again", () -> !sendAgain.isEnabled());

        EditText code = verify.findViewById(R.id.editCode);
        // The first code, now replaced, must be refused with the backend's error text in the
        // dialog; the newest code then reaches the pages.
        code.setText(first);
        verify.findViewById(R.id.btnConfirm).performClick();
        waitFor("the backend's error", () -> "The verification code is wrong.".equals(dialogText()));
        code.setText(backend.lastCode(number));
        verify.findViewById(R.id.btnConfirm).performClick();
        next(PagingLoginActivity.class);
        // The stored user row's id must match the in-memory user's id.
        assertEquals(NUserData.getInstance().getInfo().getId(),
                MatDB.getInstance(RuntimeEnvironment.getApplication()).getUser().id);

        // Once the closed screen is destroyed, its countdown no longer ticks.
        getInstrumentation().callActivityOnDestroy(verify);
        // One second is idled first so a tick already queued can run; the text is then cleared and
        // three more seconds must leave it empty, which only holds if the countdown stopped.
        TextView left = verify.findViewById(R.id.txtRemainingTimeToSendAgain);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        left.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", left.getText().toString());
    }

    /** The slider's pages come back with their titles when the system restores it; its terms and privacy links show the backend's texts. */
    @Test
    public void termsAndPrivacyShowBackendText() {
        launch();
        NLoginActivitySlider slider = next(NLoginActivitySlider.class);
        // Saving the slider's state and building a new slider from the same intent with that
        // bundle mimics the system restoring it.
        Bundle saved = new Bundle();
        getInstrumentation().callActivityOnSaveInstanceState(slider, saved);
        Activity restored = Robolectric.buildActivity(NLoginActivitySlider.class, slider.getIntent()).setup(saved).get();
        // Only pages that have a view with a txtTitle are checked, and each such title must be
        // non-empty.
        for (android.app.Fragment page : restored.getFragmentManager().getFragments())
            if (page.getView() != null && page.getView().findViewById(R.id.txtTitle) != null)
                assertFalse(((TextView) page.getView().findViewById(R.id.txtTitle)).getText().toString().isEmpty());
        // The terms arrive from the backend after the screen opens, so the text is polled before
        // its content is checked.
        slider.findViewById(R.id.txtTermOfUse).performClick();
        TextView terms = next(NPrivacyActivity.class).findViewById(R.id.txtContent);
        waitFor("the terms", () -> terms.getText().toString().startsWith("Terms of use"));
        assertTrue(terms.getText().toString().contains("You must be 18 or older."));

        // The privacy link opens another NPrivacyActivity, whose header must show the
        // privacy_policy string.
        slider.findViewById(R.id.txtPrivacyPolicies).performClick();
        NPrivacyActivity privacy = next(NPrivacyActivity.class);
        TextView text = privacy.findViewById(R.id.txtContent);
        waitFor("the privacy text", () -> text.getText().toString().contains("never sell them"));
        assertEquals(privacy.getString(R.string.privacy_policy), ((TextView) privacy.findViewById(R.id.txtHeader)).getText().toString());
    }

    /** the message of the dialog on top, or null */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog, it is hidden, or it has no txtMessage view; callers
        // compare with equals on the expected text, so null just reads as no match yet.
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.txtMessage);
        return t == null ? null : t.getText().toString();
    }

    /** waits until the paging screen shows the given page */
    private static void page(PagingLoginActivity paging, int view) {
        // Polls because the pager adds a page's views only once it moves to it.
        waitFor("the next page", () -> paging.findViewById(view) != null);
    }

    /** the photo page's image: gallery in the bottom dialog, a picked image, then the cropper */
    private static void pickAndCropPhoto(PagingLoginActivity paging) throws Exception {
        // The storage permission and a mounted external storage are set so the gallery path can
        // run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        while (shadowOf(paging).getNextStartedActivityForResult() != null) ;
        paging.findViewById(R.id.imgProfile).performClick();
        Dialog bottom = ShadowDialog.getLatestDialog();
        ListView list = bottom.findViewById(R.id.listView);
        // Position 1 of the bottom dialog's list is the gallery entry.
        list.performItemClick(null, 1, 1);
        pickAndCrop(paging);
    }

    private static void assertNoStart(Class<?> cls) {
        Intent i;
        // Fails with the intent's text as message if any queued start targets the given class;
        // intents without a component compare as null and pass.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            assertNotEquals(i.toString(), cls.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
    }
}
