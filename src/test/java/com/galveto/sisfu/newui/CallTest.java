/*
 * Drives the app's call screens end to end against the backend replacement, with the app acting as
 * one member and plain `post` requests acting as the other member's device. Outgoing calls follow
 * `start`, `firstCard`, `placeCall` and then `answer`. Incoming calls begin with the other member
 * initiating through the backend; `push` then hands the app the Firebase message that opens the
 * ring screen. The app and the test share the static `OpenTokConfig` fields, whose call key and
 * session id both sides must agree on. Each step waits on a visible sign, such as an enabled
 * button or a shown dialog, before the next request goes out.
 */
package com.galveto.sisfu.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.galveto.sisfu.AppTest;
import com.galveto.sisfu.R;
import com.galveto.sisfu.fcm.MyFirebaseMessagingService;
import com.galveto.sisfu.newui.models.NMessage;
import com.galveto.sisfu.newui.utility.OpenTokConfig;
import com.google.firebase.messaging.RemoteMessage;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

public class CallTest extends AppTest {
    /**
     * These are the permissions the call screens check. They are granted before every test, and
     * the voice-call test denies them to drive the permission request path.
     */
    private static final String[] PERMS = {Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Before
    public void grantCallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
    }



    /** Signs in as me (who lists the newest members first) and starts the app on its main screen. */
    private static NMainActivity start(JSONObject me) throws Exception {
        // Stores the member's list filter on the backend before the app loads anything, so the
        // main screen's first list already sorts by newest. The age range has to include the
        // members `newMember` creates, or their cards would not appear.
        post("/userlist", "minage=18&maxage=55&gender=3&photo=3&maxdistance=5000&sorter=sortNew&token=" + token(me));
        // Must come before `launch`: the splash screen reads this DB row to decide that the member
        // is signed in.
        storeSignedIn(me);
        launch();
        return next(NMainActivity.class);
    }

    /** The card of the newest member, near the top of the list (behind members in a big bang). */
    private static View firstCard(NMainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        View[] card = new View[1];
        // Each poll scans only the cards currently laid out. On a miss, it scrolls half a screen
        // so the next poll sees further cards without skipping any between passes. `waitFor` fails
        // the test after its 20-second limit.
        waitFor("the card of " + name, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView txtName = list.getChildAt(i).findViewById(R.id.txtName);
                if (txtName != null && name.equals(txtName.getText().toString())) {
                    card[0] = list.getChildAt(i);
                    return true;
                }
            }
            list.scrollBy(0, list.getHeight() / 2);
            return false;
        });
        return card[0];
    }

    /** Taps a call button; the call screen opens and its session connects. */
    private static NVideoCallActivity placeCall(View button) {
        button.performClick();
        // Either call screen is accepted because the tapped button decides which screen starts.
        // The cast then requires the result to be usable as a video call screen.
        NVideoCallActivity call = (NVideoCallActivity) nextOf(NVideoCallActivity.class, NVoiceCallActivity.class);
        // The microphone button stays disabled until the session connects. The voice test relies
        // on the same sign to show that nothing connects without permissions.
        waitFor("the session to connect", () -> call.findViewById(R.id.btnChangeMicrophone).isEnabled());
        return call;
    }

    /** The other member answers on its device: finds the ringing call, accepts it, its stream arrives. */
    private static String answer(JSONObject other, NVideoCallActivity call) throws Exception {
        // `/call/poke` returns the call now ringing for this member. Its key is what accept and
        // the later updates name.
        String key = post("/call/poke", "token=" + token(other)).getJSONObject("callInfo").getString("call_key");
        // The session the other side is given must be the same one the app joined, or the two
        // would never meet.
        assertEquals(OpenTokConfig.SESSION_ID, post("/call/accept", "call_key=" + key + "&token=" + token(other))
                .getJSONObject("callInfo").getString("session_id"));
        // Makes the other member's stream arrive in the app's session, which is what shows the
        // subscriber view.
        Session.deliverStream();
        post("/call/update", "call_key=" + key + "&action=subscribed&token=" + token(other));
        // The timer becomes visible only once the call is running, so this waits for both the
        // stream and the `subscribed` update to take effect.
        waitFor("the call to run", () -> call.findViewById(R.id.txtTimer).getVisibility() == View.VISIBLE);
        return key;
    }

    /** A /call/update from the other member's device; its callInfo. */
    private static JSONObject update(JSONObject who, String key, String action) {
        // The action text goes in raw, so callers can add more parameters, as in
        // `action=sendText&text=hello`. The result is null when the reply has no `callInfo`.
        return post("/call/update", "call_key=" + key + "&lid=0&" + action + "&token=" + token(who)).optJSONObject("callInfo");
    }

    /** The push the caller's call makes the backend's push service send to this device. */
    private static void push(String type, JSONObject caller, String callerName) throws Exception {
        // Builds the data payload the backend's push would carry. An empty caller name makes the
        // ring screen take the name from its own poke instead.
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("message", callerName + " is calling you");
        data.put("stratus", "1");
        data.put("fromUserId", id(caller));
        data.put("fromUserName", callerName);
        data.put("fromUserPhoto", "");
        // Each push builds and creates a new service and calls `onMessageReceived` directly, the
        // way Firebase delivery would.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static NMessage lastLine(Activity call) {
        ListView list = call.findViewById(R.id.listViewMessage);
        // Returns null for an empty chat list, so callers that may run before any line exists
        // check for null first.
        return list.getAdapter().getCount() == 0 ? null : (NMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    private static Dialog dialogSaying(String text) {
        // The `TextView` check skips loading dialogs that have no `txtMessage`. Comparing the text
        // ensures the confirm button pressed afterwards belongs to the expected dialog.
        waitFor("a dialog: " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) instanceof TextView // not a loading dialog
                && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    private static int image(Activity a, int id) {
        // Gives the resource id the button's drawable was created from, which is how the toggled
        // microphone and camera icons are told apart.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void videoCallFromCardTalksChatsSwitchesAndEnds() throws Exception {
        String otherName = unique("Callee");
        JSONObject me = newMember("Caller"), other = newMember(otherName);
        NVideoCallActivity call = placeCall(firstCard(start(me), otherName).findViewById(R.id.btnCamera));

        assertEquals(OpenTokConfig.WhoCall.me, OpenTokConfig.whoCall);
        // The ringback tone is played while the caller waits for an answer.
        assertTrue(ShadowToneGenerator.getPlayedTones().stream().anyMatch(t -> t.type() == ToneGenerator.TONE_SUP_RINGTONE));
        assertEquals(1, ((ViewGroup) call.findViewById(R.id.publisherview)).getChildCount());
        // The other side's poke must report the kind of call that was placed.
        assertEquals("video", post("/call/poke", "token=" + token(other)).getJSONObject("callInfo").getString("call_type"));

        String key = answer(other, call);
        assertEquals(1, ((ViewGroup) call.findViewById(R.id.subscriberview)).getChildCount());
        assertEquals(View.GONE, call.findViewById(R.id.layoutConnecting).getVisibility());
        TextView timer = call.findViewById(R.id.txtTimer);
        // With the new member's coins good for ten minutes of video, the countdown starts at
        // `00:10:00`, so reaching `00:09:58` shows it ticks down once the call runs.
        waitFor("the countdown", () -> timer.getText().toString().endsWith("00:09:58"));

        ((EditText) call.findViewById(R.id.editMessage)).setText("hi");
        call.sendButtonClick(null);
        // The app shows its own line at once with the "me" label, before the backend has it.
        assertEquals(call.getString(R.string.video_message_me) + ": hi", lastLine(call).content);
        // The other side sees the app's text in the `chat` field of its next ping.
        waitFor("the text to reach the other side", () -> update(other, key, "action=ping").optString("chat").equals("hi"));
        update(other, key, "action=sendText&text=hello");
        waitFor("the other side's text", () -> lastLine(call).content.equals(otherName + ": hello"));

        call.findViewById(R.id.btnChangeMicrophone).performClick();
        assertEquals(R.mipmap.ic_call_mic_close, image(call, R.id.btnChangeMicrophone));
        call.findViewById(R.id.btnCloseCamera).performClick();
        assertEquals(R.mipmap.ic_call_cam_allow, image(call, R.id.btnCloseCamera));
        // Closing the camera hides the local preview rather than removing it.
        assertEquals(View.INVISIBLE, ((ViewGroup) call.findViewById(R.id.publisherview)).getChildAt(0).getVisibility());

        call.findViewById(R.id.btnExit).performClick();
        // Leaving asks for confirmation first, and only the confirm button ends the call.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(call.isFinishing());
        // The backend learns of the stop through a background request, so this polls rather than
        // checking once.
        waitFor("the call to close", () -> update(other, key, "action=ping").optString("call_status").equals("stopped"));
    }

    @Test
    public void voiceCallFromProfileAsksPermissionsThenIsDeclined() throws Exception {
        String otherName = unique("Callee");
        JSONObject me = newMember("Caller"), other = newMember(otherName);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        storeSignedIn(me);
        // A profile link opened at launch makes the app go through the main screen and then open
        // that member's profile.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sisfu.example/u/" + id(other))));
        next(NMainActivity.class);
        NProfileActivity profile = next(NProfileActivity.class);
        waitFor("the profile", () -> otherName.equals(((TextView) profile.findViewById(R.id.txtName)).getText().toString()));
        profile.findViewById(R.id.btnMicrophone).performClick();
        NVoiceCallActivity call = next(NVoiceCallActivity.class);

        // With permissions denied, the call screen asks for them with request code 124 instead of
        // connecting.
        assertEquals(124, shadowOf(call).getLastRequestedPermission().requestCode);
        // Lets the screen's pending work run, to show that nothing connects while the request is
        // outstanding.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(call.findViewById(R.id.btnChangeMicrophone).isEnabled());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // The permissions are granted before the result arrives, so any check inside the handler
        // passes. Each 0 in the array is `PackageManager.PERMISSION_GRANTED`.
        call.onRequestPermissionsResult(124, PERMS, new int[]{0, 0, 0});
        waitFor("the session to connect", () -> call.findViewById(R.id.btnChangeMicrophone).isEnabled());
        // A voice call hides the camera button and the local video, and the preview inside that
        // view stays invisible as well.
        assertEquals(View.GONE, call.findViewById(R.id.btnCloseCamera).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.publisherview).getVisibility());
        assertEquals(View.INVISIBLE, ((ViewGroup) call.findViewById(R.id.publisherview)).getChildAt(0).getVisibility());

        JSONObject ring = post("/call/poke", "token=" + token(other)).getJSONObject("callInfo");
        assertEquals("voice", ring.getString("call_type"));
        update(other, ring.getString("call_key"), "action=reject");
        // A rejection from the other side ends the call with the declined message.
        dialogSaying(call.getString(R.string.closeMessageDeclined)).findViewById(R.id.btnConfirm).performClick();
        assertTrue(call.isFinishing());
    }

    @Test
    public void unansweredCallFromConversationClosesAsNoReply() throws Exception {
        String otherName = unique("Callee");
        JSONObject me = newMember("Caller"), other = newMember(otherName);
        firstCard(start(me), otherName).findViewById(R.id.btnMessage).performClick();
        // The video icon on the conversation screen places a call just like the card's camera
        // button.
        NVideoCallActivity call = placeCall(next(NMessageActivity.class).findViewById(R.id.imgVideoStatus));
        // A true result means the call is ringing on the other member's side.
        assertTrue(post("/call/poke", "token=" + token(other)).getBoolean("result"));

        // Thirty seconds without an answer still leave the call open, but 61 seconds in total
        // close it. The no-answer limit therefore lies between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        dialogSaying(call.getString(R.string.closeMessageNoReply)).findViewById(R.id.btnConfirm).performClick();
        assertTrue(call.isFinishing());
        // After the no-reply close, the backend stops the ring, so the other side's poke finds
        // nothing.
        waitFor("the call to stop", () -> !post("/call/poke", "token=" + token(other)).optBoolean("result"));
    }

    @Test
    public void callerLeavingBeforeAnswerCancelsAndLeavesMissedCall() throws Exception {
        String otherName = unique("Callee");
        JSONObject me = newMember("Caller"), other = newMember(otherName);
        NVideoCallActivity call = placeCall(firstCard(start(me), otherName).findViewById(R.id.btnCamera));

        // Leaving before an answer still asks for confirmation, and confirming cancels the ringing
        // call.
        call.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(call.isFinishing());
        // The cancelled call shows up in the other member's notification list as a missed call.
        waitFor("the missed call", () -> post("/notification/list", "page=1&token=" + token(other)).toString().contains("\"missedcall\""));
        assertFalse(post("/call/poke", "token=" + token(other)).getBoolean("result"));
    }

    @Test
    public void callReachingMaxTimeOpensPurchase() throws Exception {
        String otherName = unique("Callee");
        JSONObject me = newMember("Caller"), other = newMember(otherName);
        // 100 - 80 - 10 coins leave one minute of video
        post("/gift/send", "id=" + id(other) + "&gift_id=4&content=&token=" + token(me));
        post("/gift/send", "id=" + id(other) + "&gift_id=1&content=&token=" + token(me));
        NVideoCallActivity call = placeCall(firstCard(start(me), otherName).findViewById(R.id.btnCamera));
        answer(other, call);

        // One minute of paid time runs out inside these 61 seconds, so the call ends with the
        // max-time message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        dialogSaying(call.getString(R.string.closeMessageMaxTimeOut)).findViewById(R.id.btnConfirm).performClick();
        assertTrue(call.isFinishing());
        // Confirming the max-time dialog sends the member on to buy coins.
        next(NPurchaseActivity.class);
    }

    @Test
    public void incomingVideoCallShowsCallerIsAcceptedAndEndsWhenCallerLeaves() throws Exception {
        String callerName = unique("Caller");
        JSONObject me = newMember("Callee"), caller = newMember(callerName);
        start(me);
        // The other member places the call on the backend first, so the app's poke has a call to
        // find once the push arrives.
        String key = post("/call/initiate/video", "id=" + id(me) + "&token=" + token(caller)).getJSONObject("callInfo").getString("call_key");
        push("video", caller, callerName);
        NCallActivity ring = next(NCallActivity.class);

        assertEquals(callerName, ((TextView) ring.findViewById(R.id.txtUserName)).getText().toString());
        // The ring screen pokes the backend and stores the call's key, and accepting before then
        // would have no call to join.
        waitFor("the poke", () -> key.equals(OpenTokConfig.CALL_KEY));
        ring.findViewById(R.id.btnAccept).performClick();
        NVideoCallActivity call = next(NVideoCallActivity.class);
        assertTrue(ring.isFinishing());
        waitFor("the session to connect", () -> call.findViewById(R.id.btnChangeMicrophone).isEnabled());
        // The receiving side shows no countdown of paid time.
        assertEquals(View.GONE, call.findViewById(R.id.layoutCountDown).getVisibility());

        Stream stream = Session.deliverStream();
        TextView timer = call.findViewById(R.id.txtTimer);
        // On this side, the timer counts up from zero once the stream arrives.
        waitFor("the call time", () -> timer.getText().toString().startsWith("00:00:0"));
        // Losing the other member's stream ends the call with the stream-destroyed message, and
        // the backend then reports the call as stopped.
        Session.dropStream(stream);
        dialogSaying(call.getString(R.string.closeMessageStreamDestoyed)).findViewById(R.id.btnConfirm).performClick();
        assertTrue(call.isFinishing());
        assertEquals("stopped", update(caller, key, "action=ping").getString("call_status"));
    }

    @Test
    public void incomingVoiceCallIsRejected() throws Exception {
        String callerName = unique("Caller");
        JSONObject me = newMember("Callee"), caller = newMember(callerName);
        start(me);
        // The caller gets a profile photo, so the poke has one to send to the ring screen.
        upload(token(caller), "photo");
        String key = post("/call/initiate/voice", "id=" + id(me) + "&token=" + token(caller)).getJSONObject("callInfo").getString("call_key");
        // a push without the caller's name: the poke brings the caller's name and photo
        push("voice", caller, "");
        NCallActivity ring = next(NCallActivity.class);
        waitFor("the poke", () -> key.equals(OpenTokConfig.CALL_KEY));
        assertEquals(callerName, ((TextView) ring.findViewById(R.id.txtUserName)).getText().toString());
        // A `GlideDrawable` in the photo view shows the caller's photo was loaded, not a
        // placeholder.
        waitFor("the caller's photo", () -> ((ImageView) ring.findViewById(R.id.imgPhoto)).getDrawable() instanceof GlideDrawable);

        ring.findViewById(R.id.btnReject).performClick();
        assertTrue(ring.isFinishing());
        // The caller's side learns of the rejection through its own `waiting` update.
        waitFor("the reject", () -> update(caller, key, "action=waiting").optString("call_status").equals("declined"));
    }

    @Test
    public void giftDuringCallIsSentReceivedAndCoinCheckStaysOnCall() throws Exception {
        String otherName = unique("Callee");
        JSONObject me = newMember("Caller"), other = newMember(otherName);
        NVideoCallActivity call = placeCall(firstCard(start(me), otherName).findViewById(R.id.btnCamera));
        String key = answer(other, call);

        View slider = call.findViewById(R.id.layoutGiftSlider);
        call.findViewById(R.id.btnSendGift).performClick();
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The gift grid is filled asynchronously, so the test waits until all six gifts are laid
        // out before tapping one.
        waitFor("the gift page", () -> slider.findViewById(R.id.gridView) != null && ((GridView) slider.findViewById(R.id.gridView)).getChildCount() == 6);
        GridView grid = slider.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(((TextView) slider.findViewById(R.id.txtMessage)).getText().toString().contains("Rose"));
        slider.findViewById(R.id.btnSend).performClick();
        waitFor("the gift to be sent", () -> call.getString(R.string.gift_sent).equals(ShadowToast.getTextOfLatestToast()));
        // A gift sent during the call reaches the other side as `chat` text in this delimited
        // form.
        assertEquals("Rose|~`\u00a71|~`\u00a7", update(other, key, "action=ping").getString("chat"));

        // A gift the other member sends through the backend appears in the app's chat as a gift
        // line with its id and name.
        post("/gift/send", "id=" + id(me) + "&gift_id=2&content=&token=" + token(other));
        waitFor("the other side's gift", () -> lastLine(call) != null && lastLine(call).isGift);
        assertEquals("2", lastLine(call).giftId);
        assertEquals(otherName + ": Chocolate", lastLine(call).content);

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        call.findViewById(R.id.btnSendGift).performClick();
        // This gift costs more than the member has left, so sending it triggers the
        // not-enough-coins dialog.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        slider.findViewById(R.id.btnSend).performClick();
        dialogSaying(call.getString(R.string.gift_not_enough_coins)).findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming that dialog starts no other screen, and the call stays open.
        assertNull(shadowOf(call).getNextStartedActivity());
        assertFalse(call.isFinishing());
    }
}
