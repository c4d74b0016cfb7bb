/*
 * Runs the menu tab's settings switches for a newly created, signed-in member. It turns three
 * switches off and, after each tap, polls the backend's /userinfo reply until that setting reads
 * "0". It then switches to the user list and back, so the menu is rebuilt and each switch must
 * show what the backend now holds. The helper held reads one value from the reply, openMenu opens
 * the tab and waits for its layout, and on reads a switch's checked state.
 */
package com.galveto.sisfu.newui;

import static com.galveto.sisfu.newui.NotificationsTest.tap;
import static org.junit.Assert.assertEquals;

import android.widget.Switch;

import com.galveto.sisfu.AppTest;
import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.fragments.BaseFragment;
import com.galveto.sisfu.newui.fragments.NMenuFragment;
import com.galveto.sisfu.newui.fragments.NUserListFragment;

import org.json.JSONObject;
import org.junit.Test;

public class MenuSwitchesTest extends AppTest {

    /**
     * Wraps the checked JSON and request exceptions in a RuntimeException, so the lambdas handed
     * to waitFor can call it without declaring them. A missing block or key throws rather than
     * returning a default.
     */
    private static String held(String token, String block, String key) {
        try {
            return post("/userinfo", "token=" + token).getJSONObject("user").getJSONObject(block).getString(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static NMenuFragment openMenu(NMainActivity main) {
        main.findViewById(R.id.menuItemMenu).performClick();
        // The check for swListing makes later findViewById calls for the switches run only once
        // the menu's layout is in the activity.
        waitFor("the menu", () -> BaseFragment.instance instanceof NMenuFragment && main.findViewById(R.id.swListing) != null);
        return (NMenuFragment) BaseFragment.instance;
    }

    private static boolean on(NMainActivity main, int id) {
        return ((Switch) main.findViewById(id)).isChecked();
    }

    @Test
    public void touchedSwitchesSendSettingsAndShowWhatTheBackendHoldsAfterTheReload() throws Exception {
        // The instance is static, so it is cleared first; otherwise a menu fragment left by an
        // earlier test could satisfy the wait in openMenu.
        BaseFragment.instance = null;
        JSONObject me = newMember("Mira");
        storeSignedIn(me);
        String token = token(me);
        launch();
        NMainActivity main = next(NMainActivity.class);
        openMenu(main);
        int[] switches = {R.id.swListing, R.id.swCamera, R.id.swVoice, R.id.swMesage, R.id.swNotifyMessage, R.id.swNotifyLike};
        // A new member starts with all six of these switches on.
        for (int id : switches) assertEquals(true, on(main, id));

        tap(main.findViewById(R.id.swListing));
        // Each tap waits for its own backend value before the next tap, so the three settings
        // requests are checked one at a time.
        waitFor("listed off", () -> held(token, "status", "is_listed").equals("0"));
        tap(main.findViewById(R.id.swMesage));
        waitFor("messages off", () -> held(token, "status", "message").equals("0"));
        tap(main.findViewById(R.id.swNotifyMessage));
        waitFor("message notifications off", () -> held(token, "notification", "notification_message").equals("0"));
        // The missed-call notification is not tapped and must still read "1", so a tap changes
        // only its own setting.
        assertEquals("1", held(token, "notification", "notification_missedcall"));

        // leave the tab and come back: each switch shows what the backend holds
        main.findViewById(R.id.menuItemUser).performClick();
        // Leaving for the user list makes openMenu build the menu again.
        waitFor("the user list", () -> BaseFragment.instance instanceof NUserListFragment);
        openMenu(main);
        assertEquals(false, on(main, R.id.swListing));
        assertEquals(true, on(main, R.id.swCamera));
        assertEquals(false, on(main, R.id.swMesage));
        assertEquals(false, on(main, R.id.swNotifyMessage));
        // swNotifyMissedCall is not in the first check, but it must come back on to match the "1"
        // read above.
        assertEquals(true, on(main, R.id.swNotifyMissedCall));
    }
}
