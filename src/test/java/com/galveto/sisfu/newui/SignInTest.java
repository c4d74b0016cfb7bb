package com.galveto.sisfu.newui;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.galveto.sisfu.newui.SignUpTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.galveto.sisfu.AppTest;
import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.objects.NUserData;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends AppTest {

    @After
    public void signOutOfProviders() {
        // The providers keep their current account in static state. It is cleared so the next test
        // starts with no provider signed in.
        AccessToken.setCurrentAccessToken(null);
        GoogleSignIn.setTestAccount(null);
        TwitterCore.getInstance().setActiveSession(null);
    }

    /** A stored signed-in member starts on the main screen; a link with a member's number opens that profile. */
    @Test
    public void storedMemberStartsOnMainAndDeepLinkOpensProfile() throws Exception {
        storeSignedIn(newMember("Linker"));
        String other = newMember("Linked").getJSONObject("user").getJSONObject("info").getString("id");
        // The link ends with the member's id, which the profile must receive as "userID".
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sisfu.example/profile/" + other)));
        NMainActivity main = next(NMainActivity.class);
        // The profile opens on top of main, so main comes first.
        NProfileActivity profile = next(NProfileActivity.class);
        assertEquals(other, profile.getIntent().getStringExtra("userID"));

        // Back on main from the terms (a screen that needs no token), signed out meanwhile: main's own need sends it to the splash.
        main.openTermOfUse();
        next(NPrivacyActivity.class);
        // An empty token counts as signed out.
        NUserData.getInstance().getAuth().setToken("");
        // Resuming main is what makes it check the token again.
        getInstrumentation().callActivityOnResume(main);
        next(NSplashActivity.class);
    }

    /** Phone login: the all-digit ID takes the country code and goes to the main screen. */
    @Test
    public void logInByPhone() throws Exception {
        NAlreadyMemberActivity login = loginScreen();
        type(login, "05320000002", "mert1234");
        next(NMainActivity.class);
        assertEquals("Mert", NUserData.getInstance().getInfo().getUserName());
        assertEquals("Mert", MatDB.getInstance(RuntimeEnvironment.getApplication()).getUser().nickName);
    }

    /** E-mail login: a wrong password shows the backend's message in the app's dialog, the right one signs in. */
    @Test
    public void logInByEmailAfterWrongPassword() throws Exception {
        NAlreadyMemberActivity login = loginScreen();
        type(login, "ayla@example.com", "wrong");
        // The backend's own wording must reach the dialog unchanged.
        waitFor("the backend's error", () -> "The e-mail address or the password is wrong.".equals(dialogText()));
        // A failed login stores no member locally.
        assertNull(MatDB.getInstance(RuntimeEnvironment.getApplication()).getUser());
        // The error dialog is dismissed before the second attempt.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        type(login, "ayla@example.com", "ayla1234");
        next(NMainActivity.class);
        assertEquals("Ayla", MatDB.getInstance(RuntimeEnvironment.getApplication()).getUser().nickName);
    }

    /** 300302 (ended membership) runs its handler: the login screen asks, and a yes signs in again with login_mode=activate. */
    @Test
    public void endedMembershipIsActivatedOnConfirm() throws Exception {
        JSONObject reply = newMember("Leaver");
        JSONObject info = reply.getJSONObject("user").getJSONObject("info");
        String email = info.getString("email");
        // Cancelling the membership makes the next login answer with the ended-membership code.
        post("/profile/update/cancellation", "reason_id=1&token=" + reply.getJSONObject("user").getJSONObject("auth").getString("token"));

        NAlreadyMemberActivity login = loginScreen();
        // The password used is the last code the test backend issued for this e-mail.
        type(login, email, backend.lastCode(email));
        waitFor("the activation question", () -> login.getString(R.string.already_member_activeted_membership).equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        next(NMainActivity.class);
        assertEquals(info.getString("id"), NUserData.getInstance().getInfo().getId());
    }

    /** Forgot password: the screen checks the empty field; a reset returns to the login screen with the ID filled in. */
    @Test
    public void forgotPasswordReturnsTheIdToLogin() throws Exception {
        String email = newMember("Forgetful").getJSONObject("user").getJSONObject("info").getString("email");
        NAlreadyMemberActivity login = loginScreen();
        login.findViewById(R.id.txtForgotPassword).performClick();
        // The forgot-password screen is built from the intent that was started for a result. Its
        // result is then handed back to login by hand.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        NForgotPassword forgot = Robolectric.buildActivity(NForgotPassword.class, started).setup().get();
        forgot.findViewById(R.id.btnSend).performClick();
        assertEquals(forgot.getString(R.string.register_empty_field), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();

        ((EditText) forgot.findViewById(R.id.editUserLoginID)).setText(email);
        forgot.findViewById(R.id.btnSend).performClick();
        waitFor("the reset", forgot::isFinishing);
        shadowOf(login).receiveResult(started, shadowOf(forgot).getResultCode(), shadowOf(forgot).getResultIntent());
        assertEquals(email, ((EditText) login.findViewById(R.id.editUserLoginID)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.txtReturnForgotPass).getVisibility());

        ((EditText) login.findViewById(R.id.editPassword)).setText(backend.lastCode(email));
        login.findViewById(R.id.btnLogin).performClick();
        next(NMainActivity.class);
    }

    /** Facebook, Google and Twitter: a new account gets a new member (onboarding), a known one finds its member. */
    @Test
    public void socialSignInsMakeOrFindTheMember() throws Exception {
        launch();
        NLoginActivitySlider slider = next(NLoginActivitySlider.class);
        // Unique ids keep each provider account new to the backend, so each one makes a new
        // member.
        AccessToken.setCurrentAccessToken(new AccessToken(unique("fb")));
        String facebook = socialMember(slider, R.id.btnFacebook);
        // The Facebook member's token is kept to fill in her profile later.
        String facebookToken = NUserData.getInstance().getAuth().getToken();
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("g1", "g@example.com", "G", "idt", unique("code")));
        String google = socialMember(slider, R.id.btnGoogle);
        TwitterCore.getInstance().setActiveSession(new TwitterSession(new TwitterAuthToken(unique("tw"), "secret")));
        String twitter = socialMember(slider, R.id.btnTwitter);
        assertNotEquals(facebook, google);
        assertNotEquals(google, twitter);
        assertNotEquals(facebook, twitter);

        // Once a name and gender are set, the same Facebook account reaches the main screen
        // instead of the onboarding pages.
        post("/profile/update/info", "user_name=Face&gender=1&token=" + facebookToken);
        slider.findViewById(R.id.btnFacebook).performClick();
        next(NMainActivity.class);
        assertEquals(facebook, MatDB.getInstance(RuntimeEnvironment.getApplication()).getUser().id);
    }

    /** A new Google member goes through the onboarding pages to the main screen and is still signed in on the next start. */
    @Test
    public void newSocialMemberIsStillSignedInOnTheNextStart() throws Exception {
        launch();
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("g2", "g2@example.com", "G", "idt", unique("code")));
        next(NLoginActivitySlider.class).findViewById(R.id.btnGoogle).performClick();
        PagingLoginActivity paging = next(PagingLoginActivity.class);
        tap(paging, R.id.editUsername);
        ((EditText) paging.findViewById(R.id.editUsername)).setText("Gizem");
        tap(paging, R.id.btnNext);
        tap(paging, R.id.checkFemale);
        tap(paging, R.id.checkMaleInterest);
        tap(paging, R.id.btnNext);
        tap(paging, R.id.datePicker);
        tap(paging, R.id.btnNext);
        tap(paging, R.id.btnSkip);
        next(NMainActivity.class);

        // The app state is reset before the next start. The next screen may be either main or the
        // slider, and main is asserted.
        resetAppState();
        launch();
        assertEquals(NMainActivity.class, nextOf(NMainActivity.class, NLoginActivitySlider.class).getClass());
    }

    /** signs in with the provider's button; a new member goes to the onboarding pages */
    private static String socialMember(Activity slider, int button) {
        slider.findViewById(button).performClick();
        next(PagingLoginActivity.class);
        // The member id can be read once the onboarding pages have opened.
        return NUserData.getInstance().getInfo().getId();
    }

    /** waits for the onboarding page holding the view and taps it */
    private static void tap(Activity paging, int view) {
        // Views of later pages exist only once that page is shown, so each tap waits for its view.
        waitFor("the page with the view", () -> paging.findViewById(view) != null);
        paging.findViewById(view).performClick();
    }

    private static NAlreadyMemberActivity loginScreen() {
        launch();
        next(NLoginActivitySlider.class).findViewById(R.id.txtAlreadyMember).performClick();
        return next(NAlreadyMemberActivity.class);
    }

    private static void type(NAlreadyMemberActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.editUserLoginID)).setText(id);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }
}
