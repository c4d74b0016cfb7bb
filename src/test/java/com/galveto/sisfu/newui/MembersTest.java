package com.galveto.sisfu.newui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galveto.sisfu.AppTest;
import com.galveto.sisfu.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the user list, profile and question tests: members set up by other devices, the list's cards. */
abstract class MembersTest extends AppTest {



    /** A member set up on another device: gender, birth date, further profile fields ("&k=v...") and photos. */
    static JSONObject member(String name, int gender, LocalDate born, String more, int photos) throws Exception {
        JSONObject reply = newMember(name);
        String token = token(reply);
        // Every such member is given interest_gender 3. The birth date is written as yyyy-MM-dd,
        // and "more" is added as raw "&k=v" pairs.
        post("/profile/update/info", "user_name=" + name + "&gender=" + gender + "&interest_gender=3&birthdate=" + born + more + "&token=" + token);
        for (int i = 0; i < photos; i++) upload(token, "album");
        // album photos wait for the backend's review
        waitFor("the photos' review", () -> {
            try {
                return post("/userinfo", "token=" + token).getJSONObject("user").getJSONObject("info").getJSONArray("album").length() == photos;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return reply;
    }

    /** A flag ("is_friend", "is_liked", ...) of the other member as the backend gives it to the viewer. */
    static boolean flag(JSONObject viewer, JSONObject other, String key) {
        try {
            // Only the string "1" counts as set; any other value gives false.
            return post("/userinfo", "id=" + id(other) + "&token=" + token(viewer)).getJSONObject("userInfo").getString(key).equals("1");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the app signed in as the member; the main screen with the user list's first page. */
    static NMainActivity signIn(JSONObject me) throws Exception {
        storeSignedIn(me);
        launch();
        NMainActivity main = next(NMainActivity.class);
        RecyclerView list = list(main);
        // Waits for the first page only.
        waitFor("the user list", () -> list.getAdapter().getItemCount() > 0);
        return main;
    }

    static RecyclerView list(Activity main) {
        return main.findViewById(R.id.recycler_view);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Scrolls the list until the named member's card shows (further pages load on the way). */
    static View card(RecyclerView list, String name) {
        // The item count is read again on each pass, so pages loaded while scrolling extend the
        // loop.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = itemAt(list, i);
            if (text(card, R.id.txtName).equals(name)) return card;
        }
        fail("no card of " + name);
        // Never reached, because fail throws.
        return null;
    }

    /** Names on the list's cards, top to bottom (further pages load on the way). */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(text(itemAt(list, i), R.id.txtName));
        return names;
    }

    /** Scrolls to the position until its row shows: a reload meanwhile takes the list back to its top. */
    static View itemAt(RecyclerView list, int position) {
        // Scrolls and retries until the row is laid out. A reload in between sends the list back
        // to its top, and the retry scrolls again.
        waitFor("the row at " + position, () -> {
            if (list.findViewHolderForAdapterPosition(position) != null) return true;
            list.scrollToPosition(position);
            return false;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for a dialog holding the view to show and returns it. */
    static Dialog dialog(int viewId) {
        // The latest dialog must be showing and must contain the view; an older dialog with the
        // view does not count.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a row of the list's filter dialog (0 criteria, 1 nick name, 2 favourites). */
    static void filterRow(Activity main, int row) {
        main.findViewById(R.id.btnFilter).performClick();
        ListView rows = dialog(R.id.filterListView).findViewById(R.id.filterListView);
        // The row is used as both position and id.
        rows.performItemClick(null, row, row);
    }

    /** Brings up the screen the activity started for a result, as the system would. */
    static <T extends Activity> T forResult(Activity from, Class<T> cls) {
        // An array lets the lambda set the intent.
        Intent[] intent = new Intent[1];
        waitFor("a start of " + cls.getSimpleName(), () -> {
            ShadowActivity.IntentForResult r;
            // Drains every pending started-for-result request, including other screens', and keeps
            // the last one for this class.
            while ((r = shadowOf(from).getNextStartedActivityForResult()) != null)
                if (cls.getName().equals(r.intent.getComponent().getClassName())) intent[0] = r.intent;
            return intent[0] != null;
        });
        return Robolectric.buildActivity(cls, intent[0]).setup().get();
    }

    /** Hands the finished screen's result back to the one that started it. */
    static void back(Activity from, Activity done) {
        // The screen must already be finishing. Its own intent is the request the caller receives
        // the result for.
        assertTrue(done.isFinishing());
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Whether the image button shows the drawable. */
    static boolean shows(View button, int drawable) {
        // Compares the resource id the drawable was created from, not the image itself.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId() == drawable;
    }
}
