/*
 * These Robolectric tests cover the app's location flow: asking for permission, searching for a
 * GPS fix, and sending the resulting place to the backend no more than once every ten minutes.
 * Each test signs a member in, places a fix on the shadow LocationManager with deviceAt, and
 * drives the main screen through pause, resume, stop and restart with Instrumentation calls.
 * Results are checked three ways: the backend's stored place through place(), the progress dialog
 * through polling(), and running search code through searching(). sentMinutesAgo rewinds the
 * stored time of the last send so that a resume falls inside or outside the ten-minute gap.
 */
package com.galveto.sisfu.newui;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.utility.MyPreference;
import com.galveto.sisfu.newui.utility.MyProgress;
import com.galveto.sisfu.newui.utility.NLocationBaseActivity;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Gets member creation, sign-in, the user list's cards and the hand-off of screen results from
 * MembersTest.
 */
public class LocationTest extends MembersTest {

    @Test
    public void withoutPermissionTheAppAsksThenSendsTheDevicesLocation() throws Exception {
        JSONObject me = newMember("Traveller");
        NMainActivity main = signIn(me);
        // Without a location permission, the main screen starts NLocationForceActivity for a
        // result, and the test builds that screen from the intent it was started with.
        NLocationForceActivity ask = forResult(main, NLocationForceActivity.class);
        // The fix is in place before permission is granted, so the search that follows has a
        // location to find.
        deviceAt(38.42, 27.14);

        ask.findViewById(R.id.btnAllowLocation).performClick();
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer a permission request by itself: the shadow grants the
        // permissions so later checks pass, and the callback is then called by hand with both
        // results granted.
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ask.onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Hands the finished permission screen's result back to main, which then searches and
        // sends.
        back(main, ask);

        waitFor("the location at the backend", () -> place(me).equals("Izmir"));
        // Waits for the progress dialog to close so the resume below starts a fresh check rather
        // than meeting a search still running.
        waitFor("the search to end", () -> !polling());

        // back on the main screen, the last send 11 minutes ago: the new place is sent
        deviceAt(39.93, 32.86);
        // Eleven minutes is past the ten-minute gap, so the pause and resume that follow must send
        // the new place.
        sentMinutesAgo(main, 11);
        getInstrumentation().callActivityOnPause(main);
        getInstrumentation().callActivityOnResume(main);
        waitFor("the new location at the backend", () -> place(me).equals("Ankara") && !polling());
    }

    @Test
    public void withinTenMinutesOfTheLastSendNoLocationIsSent() throws Exception {
        JSONObject me = newMember("Stayer");
        // With both permissions granted before sign-in, main skips the permission screen and
        // searches as soon as it starts.
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        deviceAt(41.01, 28.98);
        NMainActivity main = signIn(me);
        waitFor("the location sent at the start", () -> place(me).equals("Istanbul") && !polling());

        deviceAt(36.90, 30.70);
        // Nine minutes is inside the ten-minute gap, so the resume sends nothing.
        sentMinutesAgo(main, 9);
        getInstrumentation().callActivityOnPause(main);
        getInstrumentation().callActivityOnResume(main);
        // Checked right after the resume: no progress dialog opens and the backend keeps the first
        // place.
        assertFalse(polling());
        assertEquals("Istanbul", place(me));
    }

    @Test
    public void aChangedDeepLinkedProfileReloadsTheListWithoutALocationPoll() throws Exception {
        String name = unique("Link");
        // A second member with gender 2, no extra profile fields and no photos, whose card is
        // looked up on the list.
        JSONObject her = member(name, 2, LocalDate.of(1991, 3, 3), "", 0);
        JSONObject me = newMember("Linked");
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        deviceAt(38.42, 27.14);
        storeSignedIn(me);
        // A VIEW intent for the profile link, sent after the stored sign-in, makes main open
        // NProfileActivity for a result.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sisfu.example/profile/" + id(her))));
        NMainActivity main = next(NMainActivity.class);
        NProfileActivity profile = forResult(main, NProfileActivity.class);
        waitFor("the location sent at the start", () -> place(me).equals("Izmir") && !polling());
        // Before the favourite is set, the card shows the empty favourite icon.
        assertTrue(shows(card(list(main), name).findViewById(R.id.btnFavorite), R.mipmap.ic_favorite));

        waitFor("the profile", () -> profile.findViewById(R.id.scrollView).getVisibility() == android.view.View.VISIBLE);
        profile.findViewById(R.id.btnFavorite).performClick();
        waitFor("the backend to store it", () -> flag(me, her, "is_friend"));
        profile.onBackPressed();
        // Returning the changed profile's result must reload the list with no location search:
        // polling stays false while the card's icon becomes the filled one.
        back(main, profile);
        assertFalse(polling());
        waitFor("the list reloaded", () -> shows(card(list(main), name).findViewById(R.id.btnFavorite), R.mipmap.ic_favorite_full));
    }

    @Test
    public void aStopEndsTheSearchAndASearchAtSeaEndsWithoutACity() throws Exception {
        JSONObject me = newMember("Sailor");
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // GPS is enabled without any fix, so the search started at sign-in keeps running.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NMainActivity main = signIn(me);
        waitFor("the search", LocationTest::searching);

        // no fix yet when the screen stops: its search ends, and coming back searches again
        getInstrumentation().callActivityOnPause(main);
        // The stop comes before any fix exists; searching() then shows the search code has left
        // every thread.
        getInstrumentation().callActivityOnStop(main);
        waitFor("the search to end", () -> !searching());
        // The fix is placed only after the search ended, so only the restart's new search can find
        // it.
        deviceAt(30.0, -40.0);
        // Counts the dialogs shown so far, so the wait below only looks at a progress dialog
        // opened after the restart.
        int shown = ShadowDialog.getShownDialogs().size();
        getInstrumentation().callActivityOnRestart(main);
        getInstrumentation().callActivityOnStart(main);
        getInstrumentation().callActivityOnResume(main);
        waitFor("a search at sea", () -> ShadowDialog.getShownDialogs().stream().skip(shown).anyMatch(d -> d instanceof MyProgress));
        // A fix with no city ends with the dialog closed and no search code running.
        waitFor("no city out at sea", () -> !polling() && !searching());

        // Back on land, a plain pause and resume searches and sends again.
        deviceAt(38.42, 27.14);
        getInstrumentation().callActivityOnPause(main);
        getInstrumentation().callActivityOnResume(main);
        waitFor("the location at the backend", () -> place(me).equals("Izmir"));
    }

    @Test
    public void anInterruptedOrDeniedPreciseLocationRequestIsAskedAgainOnTheNextResume() throws Exception {
        JSONObject me = newMember("Approx");
        // Only coarse location is granted, so sign-in asks for fine location.
        shadowOf(app()).grantPermissions(ACCESS_COARSE_LOCATION);
        deviceAt(38.42, 27.14);
        NMainActivity main = signIn(me);
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // the system answers an interrupted request with empty arrays
        shadowOf(main).receiveResult(permissionRequest(main), Activity.RESULT_CANCELED, null);
        getInstrumentation().callActivityOnPause(main);
        getInstrumentation().callActivityOnResume(main);
        // the first denial, after which a rationale is due
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        // Activity turns a result for the permission-request intent, with these name and result
        // extras, into onRequestPermissionsResult with a denial of fine location.
        shadowOf(main).receiveResult(permissionRequest(main), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));

        // Once fine location is granted, the next resume asks no more and the place reaches the
        // backend.
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION);
        getInstrumentation().callActivityOnPause(main);
        getInstrumentation().callActivityOnResume(main);
        waitFor("the location at the backend", () -> place(me).equals("Izmir"));
    }

    @Test
    public void aCancelledLocationSettingsScreenLetsTheNextResumeSearch() throws Exception {
        JSONObject me = newMember("Walker");
        deviceAt(38.42, 27.14);
        NMainActivity main = signIn(me);
        NLocationForceActivity ask = forResult(main, NLocationForceActivity.class);
        // With both permissions granted before the tap, the button lets the screen finish, as
        // back() requires.
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ask.findViewById(R.id.btnAllowLocation).performClick();

        // GPS goes off as the screen closes: the app shows the location settings, left unchanged
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        back(main, ask);
        // A start for a result from main shows the location settings were opened.
        waitFor("the location settings", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // deviceAt turns GPS back on as well as placing the fix.
        deviceAt(38.42, 27.14);
        getInstrumentation().callActivityOnPause(main);
        getInstrumentation().callActivityOnResume(main);
        waitFor("the location at the backend", () -> place(me).equals("Izmir"));
    }

    /** The app's location search polls for a fix. */
    private static boolean searching() {
        // Scans every live thread's stack for a frame of a nested or anonymous class of
        // NLocationBaseActivity, whose names start with the outer name plus "$". It returns true
        // at the first such frame, so a search counts as running only while some thread is inside
        // that code.
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement f : t.getStackTrace())
                if (f.getClassName().startsWith(NLocationBaseActivity.class.getName() + "$")) return true;
        return false;
    }

    /** The screen's pending runtime-permission request, as the system received it. */
    private static Intent permissionRequest(Activity screen) {
        ShadowActivity.IntentForResult r;
        // Takes started-for-result intents in order until one has the permission-request action;
        // intents before it are used up, and it fails if none is left.
        while ((r = shadowOf(screen).getNextStartedActivityForResult()) != null)
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(r.intent.getAction())) return r.intent;
        throw new AssertionError("no permission request");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** GPS on, and the device knows where it is. */
    private static void deviceAt(double latitude, double longitude) {
        // GPS is enabled on each call, which also undoes an earlier setProviderEnabled(false).
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /** Moves the app's record of its last location send back, as if that much time had passed. */
    private static void sentMinutesAgo(Activity screen, int minutes) {
        // The time is stored as whole minutes since the epoch in an int. For example, at
        // 1,700,000,000,000 ms that is 28,333,333 minutes, so 11 minutes ago stores 28,333,322.
        MyPreference.getInstance().setInt(screen, "last_location_send_time", (int) (System.currentTimeMillis() / 60000) - minutes);
    }

    /** The app's location search shows its progress. */
    private static boolean polling() {
        // ShadowDialog keeps every dialog ever shown, so isShowing keeps out progress dialogs
        // already dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof MyProgress && d.isShowing()) return true;
        return false;
    }

    private static String place(JSONObject member) {
        try {
            // Reads the member's own userinfo with their token, and rethrows any failure unchecked
            // so it can be called inside the waitFor conditions.
            return post("/userinfo", "token=" + token(member)).getJSONObject("userInfo").getString("location");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
