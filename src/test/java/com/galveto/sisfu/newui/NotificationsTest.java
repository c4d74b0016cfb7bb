/*
 * A Robolectric test of the notifications tab against the backend. signIn stores a fresh member
 * and keeps its id and token in fields that backendNotes reads. The test then creates likes, a
 * visit and a message from others and drives paging, read marking, tapping, a locked row, swipe
 * delete and delete-all. Each step compares the list on screen with the backend's list. openTab,
 * row, confirm, started and tap are static and not private.
 */
package com.galveto.sisfu.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galveto.sisfu.AppTest;
import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.fragments.BaseFragment;
import com.galveto.sisfu.newui.models.NNotification;
import com.galveto.sisfu.newui.utility.AppParameters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class NotificationsTest extends AppTest {
    private String meId, meToken;

    @Before
    public void signIn() throws Exception {
        // Resets the static BaseFragment.instance so a test does not start with the value an
        // earlier one left there.
        BaseFragment.instance = null;
        JSONObject me = newMember("Nora");
        storeSignedIn(me);
        meId = id(me);
        meToken = token(me);
    }



    /** The main screen with its notifications tab opened by a tap, once the first page shows. */
    static ListView openTab(NMainActivity main, int rows) {
        main.findViewById(R.id.menuItemNotify).performClick();
        waitFor("the notifications", () -> main.findViewById(R.id.listViewNotifyList) != null
                && ((ListView) main.findViewById(R.id.listViewNotifyList)).getCount() == rows);
        return main.findViewById(R.id.listViewNotifyList);
    }

    static View row(ListView list, int position) {
        // Child views are counted from the first visible row; with row 3 first on screen, position
        // 4 is child 1.
        waitFor("row " + position, () -> list.getChildCount() > position - list.getFirstVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static Dialog confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnConfirm).performClick();
        return d;
    }

    /** The app's next start of the given screen, not brought up. */
    static Intent started(Class<?> screen) {
        Intent[] i = new Intent[1];
        waitFor("a start of " + screen, () -> {
            // Unlike the helper in MessagesTest, this stops at the first match and leaves any
            // later starts queued.
            while ((i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (i[0].getComponent().getClassName().equals(screen.getName())) return true;
            return false;
        });
        return i[0];
    }

    /** The backend's notifications for this member ("<record_id>" or "<record_id> new"), newest first. */
    private List<String> backendNotes() {
        try {
            JSONArray rows = post("/notification/list", "page=1&limit=100&token=" + meToken).getJSONArray("notificationList");
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++)
                ids.add(rows.getJSONObject(i).getString("record_id") + (rows.getJSONObject(i).getString("new").equals("1") ? " new" : ""));
            return ids;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A finger's tap: down and up on the view. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f, x = row.getWidth() - 10;
        // Down, a 40 pixel move, a 300 pixel move, then up; t grows by 20 before each event, so
        // the events are 20 ms apart.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x - 40}, {MotionEvent.ACTION_MOVE, x - 300},
                {MotionEvent.ACTION_UP, x - 300}})
            row.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, (int) e[0], e[1], y, 0));
    }

    @Test
    public void tabPagesOthersLikesVisitsAndMessagesMarksThemReadDeletesAndOpensTheSender() throws Exception {
        // 21 likes, Vera's visit and her message make 23 notifications, so the first page of 20
        // needs a second page.
        for (int i = 0; i < 21; i++)
            post("/relation/addLike", "id=" + meId + "&token=" + token(newMember("Liker")));
        JSONObject vera = newMember("Vera");
        post("/userinfo", "id=" + meId + "&token=" + token(vera));
        post("/message/send", "id=" + meId + "&content=hello&token=" + token(vera));

        launch();
        NMainActivity main = next(NMainActivity.class);
        ListView list = openTab(main, 20);
        list.setSelection(19);
        waitFor("the second page", () -> list.getCount() == 23);
        // Loading the pages is expected to mark every notification read on the backend.
        waitFor("all read", () -> backendNotes().size() == 23 && !backendNotes().toString().contains("new"));

        // the newest row: Vera's message opens her profile
        list.setSelection(0);
        NNotification top = (NNotification) list.getItemAtPosition(0);
        assertEquals("Vera", top.userName);
        row(list, 0).findViewById(R.id.front).performClick();
        Intent profile = started(NProfileActivity.class);
        assertEquals(id(vera), profile.getStringExtra("userID"));

        // her visit is locked for a member without subscription: it offers the purchase screen
        NNotification second = (NNotification) list.getItemAtPosition(1);
        assertEquals(AppParameters.RecordStatusType.visitor, second.type);
        View swiped = row(list, 1);
        swiped.findViewById(R.id.front).performClick();
        // confirm() returns the dialog it closed, so its message can still be read after the
        // click.
        assertEquals(second.lockedMessage, ((TextView) confirm().findViewById(R.id.txtMessage)).getText().toString());
        started(NPurchaseActivity.class);

        // a swipe shows the trash of a row; its delete removes that one here and on the backend
        swipeLeft(swiped);
        assertTrue(swiped.findViewById(R.id.front).getTranslationX() < 0);
        swiped.findViewById(R.id.trash).performClick();
        confirm();
        // The row leaves the list at once, while the backend delete is awaited below; by then
        // every entry is read, so plain record ids compare directly.
        assertEquals(22, list.getCount());
        waitFor("the delete", () -> backendNotes().size() == 22 && !backendNotes().contains(second.recordID));

        // delete all
        main.findViewById(R.id.btnAllDelete).performClick();
        confirm();
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtEmptyData).getVisibility());
        // Delete-all must empty the list, show the placeholder and clear the backend.
        waitFor("delete all", () -> backendNotes().isEmpty());
    }
}
