package com.galveto.sisfu.newui;

import static com.galveto.sisfu.newui.NotificationsTest.id;
import static com.galveto.sisfu.newui.NotificationsTest.openTab;
import static com.galveto.sisfu.newui.NotificationsTest.row;
import static com.galveto.sisfu.newui.NotificationsTest.started;
import static com.galveto.sisfu.newui.NotificationsTest.tap;
import static com.galveto.sisfu.newui.NotificationsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galveto.sisfu.AppTest;
import com.galveto.sisfu.R;
import com.galveto.sisfu.fcm.MyFirebaseMessagingService;
import com.galveto.sisfu.newui.fragments.BaseFragment;
import com.galveto.sisfu.newui.models.NMessage;
import com.galveto.sisfu.newui.utility.OpenTokConfig;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PushTest extends AppTest {
    private String meId;

    @Before
    public void signIn() throws Exception {
        BaseFragment.instance = null;
        OpenTokConfig.otherUsername = null;
        JSONObject me = newMember("Nils");
        storeSignedIn(me);
        meId = id(me);
    }

    /** A data message as the push service delivers it to the app's messaging service. */
    private static void push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static List<Notification> posted() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private static String action(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getAction();
    }

    /** Like waitFor, but fails after the given time: a sign that the push, not a timer, did it. */
    private static void within(long ms, String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("not within " + ms + " ms: " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void chatPushReloadsTheOpenListOrConversationAndCountsTheMessage() throws Exception {
        JSONObject vera = newMember("Vera"), ali = newMember("Ali");
        post("/message/send", "id=" + meId + "&content=hello&token=" + token(vera));
        launch();
        NMainActivity main = next(NMainActivity.class);
        main.findViewById(R.id.menuItemMessage).performClick();
        waitFor("the message list", () -> main.findViewById(R.id.listViewMessageList) != null
                && ((ListView) main.findViewById(R.id.listViewMessageList)).getCount() == 1);
        ListView sessions = main.findViewById(R.id.listViewMessageList);
        assertEquals("1", text(main, R.id.txtCountMessage));

        // the list is open: it reloads, a notification tells of the message, the count goes up
        post("/message/send", "id=" + meId + "&content=hi&token=" + token(ali));
        push("type", "chat", "fromUserId", id(ali), "message", "Ali: hi");
        within(5000, "the list reload", () -> sessions.getCount() == 2);
        within(5000, "the message count", () -> text(main, R.id.txtCountMessage).equals("2"));
        assertEquals(1, posted().size());
        assertEquals(MyFirebaseMessagingService.ACTION_MESSAGE_TAG, action(posted().get(0)));
        assertEquals("Ali: hi", posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the conversation with Vera is open: her message shows, her revoke takes it away
        tap(row(sessions, 1).findViewById(R.id.front));
        NMessageActivity chat = next(NMessageActivity.class);
        StickyListHeadersListView messages = chat.findViewById(R.id.listViewMessage);
        waitFor("the conversation", () -> messages.getCount() == 1);
        long id = post("/message/send", "id=" + meId + "&content=second&token=" + token(vera)).getLong("id");
        push("type", "chat", "fromUserId", id(vera), "message", "Vera: second");
        within(5000, "the new message", () -> messages.getCount() == 2 && ((NMessage) messages.getItemAtPosition(1)).content.equals("second"));
        post("/message/revoke", "id=" + id + "&token=" + token(vera));
        push("type", "revoke", "fromUserId", id(vera), "messageId", String.valueOf(id), "message", "");
        within(5000, "the revoke", () -> messages.getCount() == 1);
        assertEquals(1, posted().size());
    }
}
