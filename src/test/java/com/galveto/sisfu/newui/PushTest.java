/*
 * Feeds data messages straight into the app's messaging service and checks what each push type
 * does. Pushes reload open lists or conversations, raise the message, notification and launcher
 * badge counts, post or hold back notifications, and open the ringing screen for calls. A
 * signed-in member is stored before every test, and the backend change each push tells of is
 * posted before the push. Most tests launch the app first so a screen is alive when the push
 * lands; the last pushes with none alive and follows the notifications' content intents through
 * the splash screen.
 */
package com.galveto.sisfu.newui;

import static com.galveto.sisfu.newui.NotificationsTest.openTab;
import static com.galveto.sisfu.newui.NotificationsTest.row;
import static com.galveto.sisfu.newui.NotificationsTest.started;
import static com.galveto.sisfu.newui.NotificationsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galveto.sisfu.AppTest;
import com.galveto.sisfu.R;
import com.galveto.sisfu.fcm.MyFirebaseMessagingService;
import com.galveto.sisfu.newui.fragments.BaseFragment;
import com.galveto.sisfu.newui.fragments.NMessageFragment;
import com.galveto.sisfu.newui.fragments.NUserListFragment;
import com.galveto.sisfu.newui.models.NMessage;
import com.galveto.sisfu.newui.utility.AppParameters;
import com.galveto.sisfu.newui.utility.MyPreference;
import com.galveto.sisfu.newui.utility.OpenTokConfig;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PushTest extends AppTest {
    /**
     * Backend id of the member stored by signIn; posts address messages, likes, gifts and calls to
     * this id.
     */
    private String meId;

    @Before
    public void signIn() throws Exception {
        // Cleared so waits on BaseFragment.instance see only the fragment this test shows, not one
        // left by an earlier test.
        BaseFragment.instance = null;
        JSONObject me = newMember("Nils");
        // Stores the member as signed in without the login screens, so launch() reaches the main
        // screen.
        storeSignedIn(me);
        meId = id(me);
    }

    /** Call pushes fill the shared call state; the next test starts without it. */
    @After
    public void clearCallState() {
        OpenTokConfig.fromPush = false;
        OpenTokConfig.whoCall = OpenTokConfig.WhoCall.none;
        OpenTokConfig.otherUserId = OpenTokConfig.otherUsername = OpenTokConfig.otherUserPhoto = OpenTokConfig.stratus = OpenTokConfig.CALL_KEY = "";
    }

    /** A data message as the push service delivers it to the app's messaging service. */
    private static void push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key, and a repeated key keeps its later value.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // A new service instance is built and created for every push, and onMessageReceived is
        // called on it directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static List<Notification> posted() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notifications the shadow manager currently holds, so cancelled ones drop
        // out. Tests index into it expecting posting order.
        return shadowOf(nm).getAllNotifications();
    }

    private static String action(Notification n) {
        // Returns the action of the intent wrapped by the content PendingIntent, which tells which
        // screen the notification leads to.
        return shadowOf(n.contentIntent).getSavedIntent().getAction();
    }

    /** Like waitFor, but fails after the given time: a sign that the push, not a timer, did it. */
    private static void within(long ms, String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, and each round adds a 20 ms real sleep on top of the
        // condition's own cost. A 5000 ms limit therefore allows at most about 250 rounds.
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before any wait, so one already true returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("not within " + ms + " ms: " + what);
            // Advances Robolectric's main-looper clock 20 ms so posted and delayed main-thread
            // work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // The real sleep gives work on other threads time to finish between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static String text(android.app.Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is absent.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void chatPushReloadsTheOpenListOrConversationAndCountsTheMessage() throws Exception {
        JSONObject vera = newMember("Vera"), ali = newMember("Ali");
        // Vera's message is on the backend before launch, so the list opens with one session and a
        // count of 1.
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
        // The message key becomes the notification text checked below.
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
        // The new message's backend id is kept for the revoke push's messageId.
        long id = post("/message/send", "id=" + meId + "&content=second&token=" + token(vera)).getLong("id");
        push("type", "chat", "fromUserId", id(vera), "message", "Vera: second");
        within(5000, "the new message", () -> messages.getCount() == 2 && ((NMessage) messages.getItemAtPosition(1)).content.equals("second"));
        post("/message/revoke", "id=" + id + "&token=" + token(vera));
        // A revoke push carries the message id and an empty text, and the list drops the message
        // again.
        push("type", "revoke", "fromUserId", id(vera), "messageId", String.valueOf(id), "message", "");
        within(5000, "the revoke", () -> messages.getCount() == 1);
        // The count stays at one notification, because neither push for the open conversation
        // posted another.
        assertEquals(1, posted().size());
    }

    @Test
    public void countedKindsRaiseTheToolbarCountAndReloadAnOpenNotificationsTab() throws Exception {
        launch();
        NMainActivity main = next(NMainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.txtCountNotify).getVisibility());
        JSONObject lara = newMember("Lara");
        post("/relation/addLike", "id=" + meId + "&token=" + token(lara));
        push("type", "like", "fromUserId", id(lara), "message", "Lara liked you.");
        // Checked without waiting: the like push has updated the count by the time push returns.
        assertEquals("1", text(main, R.id.txtCountNotify));
        assertEquals(1, posted().size());
        assertEquals(MyFirebaseMessagingService.ACTION_NOTIFICATION_TAG, action(posted().get(0)));

        // with the tab open a gift reloads it through push.NotificationService, with no notification
        ListView list = openTab(main, 1);
        // Ayla is an account already on the backend, signed in by e-mail only to get her token.
        String ayla = token(post("/login/email", "email=ayla@example.com&password=ayla1234"));
        post("/gift/send", "id=" + meId + "&gift_id=1&content=For you&token=" + ayla);
        // Her id is read back through /userinfo, since the login gave only her token.
        push("type", "gift", "fromUserId", id(post("/userinfo", "token=" + ayla)), "message", "Ayla sent you a gift.");
        // The list now has two rows, Lara's like and Ayla's gift. The unchanged notification count
        // below shows the open tab took the gift without a notification.
        within(5000, "the tab reload", () -> list.getCount() == 2);
        assertEquals(1, posted().size());

        // a gift row opens the gift's dialog
        row(list, 0).findViewById(R.id.front).performClick();
        Dialog gift = ShadowDialog.getLatestDialog();
        assertEquals("Rose", ((TextView) gift.findViewById(R.id.txtGift)).getText().toString());
        assertEquals("For you", ((TextView) gift.findViewById(R.id.txtGiftContent)).getText().toString());
    }

    @Test
    public void callPushesOpenTheRingingScreen() throws Exception {
        launch();
        next(NMainActivity.class);
        String ayla = token(post("/login/email", "email=ayla@example.com&password=ayla1234"));
        String aylaId = id(post("/userinfo", "token=" + ayla));
        // Each call is initiated on the backend as Ayla before its push, and its call_key is kept
        // to cancel it afterwards.
        String key = post("/call/initiate/video", "id=" + meId + "&token=" + ayla).getJSONObject("callInfo").getString("call_key");
        push("type", "video", "stratus", "1", "fromUserId", aylaId, "fromUserName", "Ayla", "fromUserPhoto", "", "message", "Ayla is calling");
        // The video push starts the ringing screen with call_type set to the push type.
        NCallActivity ringing = next(NCallActivity.class);
        assertEquals("video", ringing.getIntent().getStringExtra("call_type"));
        assertEquals("Ayla", text(ringing, R.id.txtUserName));
        assertEquals(aylaId, OpenTokConfig.otherUserId);
        // Ends the first call as its caller before the second is initiated.
        post("/call/update", "call_key=" + key + "&action=callerCancelled&token=" + ayla);

        key = post("/call/initiate/voice", "id=" + meId + "&token=" + ayla).getJSONObject("callInfo").getString("call_key");
        push("type", "voice", "stratus", "1", "fromUserId", aylaId, "fromUserName", "Ayla", "fromUserPhoto", "", "message", "Ayla is calling");
        // For the voice call only the intent that starts the ringing screen is checked.
        Intent voice = started(NCallActivity.class);
        post("/call/update", "call_key=" + key + "&action=callerCancelled&token=" + ayla);
        assertEquals("voice", voice.getStringExtra("call_type"));
    }

    @Test
    public void withNoScreenAliveAPushRaisesTheBadgeAndItsNotificationOpensTheScreenItsActionNames() throws Exception {
        // a launcher that takes badge counts
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName launcher = new ComponentName("org.example.launcher", "org.example.launcher.Badges");
        // Registers a receiver for BADGE_COUNT_UPDATE in the package manager so that a launcher
        // taking badge counts is found.
        shadowOf(pm).addReceiverIfNotPresent(launcher);
        shadowOf(pm).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        JSONObject vera = newMember("Vera");
        post("/message/send", "id=" + meId + "&content=hello&token=" + token(vera));
        // No screen is launched, so both pushes arrive with no activity alive.
        push("type", "news", "cid", "7", "message", "A new season starts");
        push("type", "chat", "fromUserId", id(vera), "message", "Vera: hello");
        // Each push adds one, so news plus chat gives 2, both in the preferences and in the latest
        // badge broadcast.
        assertEquals("2", MyPreference.getInstance().getString(RuntimeEnvironment.getApplication(), "count_shortcut_badger"));
        List<Intent> badges = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(2, badges.get(badges.size() - 1).getIntExtra("badge_count", 0));
        assertEquals("7", AppParameters.ServiceSpecialMessageId);
        assertEquals(2, posted().size());

        // the chat's notification opens the message tab through the splash screen
        posted().get(1).contentIntent.send();
        next(NSplashActivity.class);
        next(NMainActivity.class);
        waitFor("the message tab", () -> BaseFragment.instance instanceof NMessageFragment);
        // Opening the app this way leaves no notification posted.
        assertTrue(posted().isEmpty());

        // an available member's notification opens her profile
        push("type", "available", "fromUserId", id(vera), "message", "Vera is available now.");
        assertEquals(MyFirebaseMessagingService.ACTION_AVAILABLE_TAG, action(posted().get(0)));
        posted().get(0).contentIntent.send();
        next(NSplashActivity.class);
        next(NMainActivity.class);
        Intent profile = started(NProfileActivity.class);
        // The profile is started with the pushing member's id as userID, on top of the user list
        // tab.
        assertEquals(id(vera), profile.getStringExtra("userID"));
        waitFor("the user list under the profile", () -> BaseFragment.instance instanceof NUserListFragment);
    }
}
