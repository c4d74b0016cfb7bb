/*
 * Robolectric tests for the messaging screens, run against a backend reached through post(). Each
 * test creates members, seeds conversations through backend endpoints, signs one member in and
 * drives the real screens with clicks and synthetic touch events. Each test then checks both the
 * adapter on screen and the backend's own record through sessions() and messages(). Asynchronous
 * loads, uploads and deletes are awaited with waitFor conditions instead of fixed delays. The
 * helpers at the bottom keep no shared state; every backend call carries the acting member's
 * token.
 */
package com.galveto.sisfu.newui;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.galveto.sisfu.AppTest;
import com.galveto.sisfu.R;
import com.galveto.sisfu.fcm.MyFirebaseMessagingService;
import com.galveto.sisfu.newui.adapters.NMessageAdapter;
import com.galveto.sisfu.newui.models.NMessage;
import com.galveto.sisfu.newui.models.NMessageSession;
import com.galveto.sisfu.newui.objects.NUserData;
import com.google.firebase.messaging.RemoteMessage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Inherits newMember, post, id, token, waitFor, launch, next, storeSignedIn and unique from
 * AppTest.
 */
public class MessagesTest extends AppTest {

    @Test
    public void messageTabListsConversationsAndDeletesOneBySwipeThenAll() throws Exception {
        // Ali writes to Mira before Mira writes to Bora, so Bora's conversation has the later
        // activity and is expected in the first row, and only Ali's holds an unread incoming
        // message.
        JSONObject me = newMember("Mira"), ali = newMember("Ali"), bora = newMember("Bora");
        send(ali, me, "Hello from Ali");
        send(me, bora, "Hi Bora");
        NMainActivity main = signedIn(me);
        main.findViewById(R.id.menuItemMessage).performClick();
        waitFor("two conversations", () -> main.findViewById(R.id.listViewMessageList) != null
                && ((ListView) main.findViewById(R.id.listViewMessageList)).getChildCount() == 2);
        ListView list = main.findViewById(R.id.listViewMessageList);

        // Row 0 is Bora's conversation with Mira's own outgoing text, so its name stays plain,
        // while Ali's row, holding an unread incoming message, shows the name in bold.
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Bora", text(first, R.id.txtUserName));
        assertEquals("Hi Bora", text(first, R.id.txtContent));
        assertFalse(bold(first));
        assertEquals("Ali", text(second, R.id.txtUserName));
        assertEquals("Hello from Ali", text(second, R.id.txtContent));
        assertTrue(bold(second));

        // The row itself is expected to be a SwipeLayout; the drag must leave it Open, otherwise
        // the trash button under the surface is not reachable.
        swipeLeft(second);
        assertEquals(SwipeLayout.Status.Open, ((SwipeLayout) second).getOpenStatus());
        second.findViewById(R.id.trash).performClick();
        // The delete only goes ahead after the confirm dialog is accepted, so the test checks the
        // backend's session list rather than the list alone.
        confirm();
        waitFor("Ali's conversation removed", () -> sessions(me).length() == 1);
        assertEquals(1, list.getAdapter().getCount());

        main.findViewById(R.id.btnAllDelete).performClick();
        confirm();
        waitFor("every conversation removed", () -> sessions(me).length() == 0);
        assertEquals(0, list.getAdapter().getCount());
        // Once the adapter is empty the placeholder text must become visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtEmptyData).getVisibility());
    }

    @Test
    public void messageTabLoadsTheSecondPageOfConversationsWhenScrolledToItsEnd() throws Exception {
        JSONObject me = newMember("Mira");
        // 21 conversations, each with a new member, with c1 sent first and c21 last, so the first
        // page of 20 holds c21 down to c2.
        for (int i = 1; i <= 21; i++)
            send(newMember("Ali"), me, "c" + i);
        NMainActivity main = signedIn(me);
        main.findViewById(R.id.menuItemMessage).performClick();
        waitFor("the first page", () -> main.findViewById(R.id.listViewMessageList) != null
                && ((ListView) main.findViewById(R.id.listViewMessageList)).getAdapter().getCount() == 20);
        ListView list = main.findViewById(R.id.listViewMessageList);
        // Selecting row 19, the last of the first page, is what should trigger loading the next
        // page, whose single row c1 lands at index 20.
        list.setSelection(19);
        waitFor("the second page", () -> list.getAdapter().getCount() == 21);
        assertEquals("c1", ((NMessageSession) list.getAdapter().getItem(20)).content);
    }

    @Test
    public void conversationShowsDatedMessagesWithReadMarksAndOlderPagesOnPull() throws Exception {
        JSONObject me = newMember("Mira"), ali = newMember("Ali");
        send(me, ali, "first");
        // Ali fetches the conversation while "first" is its only message, so that message counts
        // as seen by Ali, while everything sent after stays unseen.
        post("/message/get/messagelist", "id=" + id(me) + "&focus=1&token=" + token(ali));
        for (int i = 1; i <= 99; i++)
            send(ali, me, "m" + i);
        send(me, ali, "last");
        NMessageActivity chat = openConversation(me, "Ali");
        StickyListHeadersListView list = chat.findViewById(R.id.listViewMessage);
        NMessageAdapter adapter = (NMessageAdapter) list.getAdapter();
        // The newest page holds 40: m61 to m99 (39) plus "last", which is why item 0 is m61.
        waitFor("the newest page", () -> adapter.getCount() == 40);
        assertEquals("m61", adapter.getItem(0).content);
        assertEquals("last", adapter.getItem(39).content);
        // "last" was never fetched by Ali, so it carries the single check, unlike "first" at the
        // end of the test.
        assertEquals(R.mipmap.ic_message_check, readMark(list, 39));
        String today = new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date());
        assertEquals(today, ((TextView) list.findViewById(R.id.txtDate)).getText().toString());
        // All messages were sent today, so the newest and oldest rows share one date header.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(39));

        SwipeRefreshLayout swipe = chat.findViewById(R.id.swipeContainer);
        swipe.pull();
        // The pull prepends the 40 older messages m21 to m60, giving 80 with m21 on top.
        waitFor("the page before", () -> adapter.getCount() == 80);
        assertEquals("m21", adapter.getItem(0).content);
        assertTrue(adapter.getItem(0).time.matches("\\d\\d:\\d\\d"));
        swipe.pull();
        // The third pull brings the remaining 21 ("first" and m1 to m20), making 101; waiting for
        // the refresh to stop as well keeps the following checks from racing the spinner.
        waitFor("the first page", () -> !swipe.isRefreshing() && adapter.getCount() >= 101);
        assertEquals(101, adapter.getCount());
        // Older pages are prepended, so ids must rise strictly across the merged list.
        for (int i = 1; i < adapter.getCount(); i++)
            assertTrue(adapter.getItem(i - 1).id < adapter.getItem(i).id);
        assertEquals("first", adapter.getItem(0).content);
        assertEquals(R.mipmap.ic_message_double_check, readMark(list, 0));
        // With nothing older left, pull to refresh is switched off.
        assertFalse(swipe.isEnabled());
    }

    @Test
    public void sentMessageGoesFromPendingToSentAndIsTakenBackOnTheBackendsError() throws Exception {
        JSONObject me = newMember("Mira"), ali = newMember("Ali");
        send(ali, me, "Hello");
        NMessageActivity chat = openConversation(me, "Ali");
        NMessageAdapter adapter = (NMessageAdapter) ((StickyListHeadersListView) chat.findViewById(R.id.listViewMessage)).getAdapter();
        waitFor("the conversation", () -> adapter.getCount() == 1);

        ((EditText) chat.findViewById(R.id.editMessage)).setText("Hi Ali & co = 100% +1");
        button(chat, "Send").performClick();
        // The row is added at once as PENDING before the backend answers, then turns UNREAD once
        // the send succeeds.
        assertEquals(2, adapter.getCount());
        assertEquals(NMessage.ReadInfo.PENDING, adapter.getItem(1).readInfo);
        waitFor("the message sent", () -> adapter.getItem(1).readInfo == NMessage.ReadInfo.UNREAD);
        assertEquals("Hi Ali & co = 100% +1", messages(ali, me).getJSONObject(1).getString("content"));

        // Ali's message settings are changed here so that the next send is refused by the backend.
        post("/settings", "type=message&action=0&token=" + token(ali));
        ((EditText) chat.findViewById(R.id.editMessage)).setText("Are you there?");
        button(chat, "Send").performClick();
        // The refused message first appears as a row, then is removed again after the error
        // dialog, leaving the backend at two messages.
        assertEquals(3, adapter.getCount());
        waitFor("the error dialog", () -> dialogText().equals("This member does not take messages now."));
        assertEquals(2, adapter.getCount());
        assertEquals(2, messages(ali, me).length());
    }

    @Test
    public void photoGoesFromGalleryThroughCropperToTheConversationOpensFullScreenAndIsRevoked() throws Exception {
        JSONObject me = newMember("Mira"), ali = newMember("Ali");
        send(ali, me, "Send me a photo");
        storeSignedIn(me);
        // A profile link opens the main screen first and then the profile on top of it.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sisfu.example/profile/" + id(ali))));
        next(NMainActivity.class);
        NProfileActivity profile = next(NProfileActivity.class);
        waitFor("the profile", () -> ((TextView) profile.findViewById(R.id.txtName)).getText().toString().startsWith("Ali"));
        profile.findViewById(R.id.btnMessage).performClick();
        // started() keeps the controller so the chat can be paused, stopped and restarted around
        // the full-screen preview.
        ActivityController<NMessageActivity> chatScreen = started(NMessageActivity.class);
        NMessageActivity chat = chatScreen.get();
        StickyListHeadersListView list = chat.findViewById(R.id.listViewMessage);
        NMessageAdapter adapter = (NMessageAdapter) list.getAdapter();
        waitFor("the conversation", () -> adapter.getCount() == 1);

        // The attach flow needs storage permission and mounted external storage before it offers
        // the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        button(chat, "Attach photo").performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Item 1 of the chooser is the gallery, asserted through the ACTION_PICK that follows;
        // item 0 is the camera.
        choices.performItemClick(null, 1, 1);
        Intent pick = startedForResult(chat, Intent.ACTION_PICK);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // The crop request is an explicit intent with no action, addressed to CropImageActivity.
        Intent crop = startedForResult(chat, null);
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The cropper is really run on the picked file and its result code and data are handed
        // back to the chat.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(chat).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitFor("the photo in the conversation", () -> adapter.getCount() == 2 && adapter.getItem(1).isFile);
        NMessage photo = adapter.getItem(1);
        // After upload the row shows the photo from the backend's http address, not the local
        // file.
        assertTrue(photo.fileSource.startsWith("http://"));
        assertTrue(messages(ali, me).getJSONObject(1).getBoolean("is_file"));

        // getView with no recycled view builds a fresh row for item 1, independent of what the
        // list has laid out.
        View row = adapter.getView(1, null, list);
        row.findViewById(R.id.imgPhotoOut).performClick();
        // The chat is paused and stopped as it would be when the preview covers it.
        chatScreen.pause().stop();
        PhotoPreviewActivity preview = next(PhotoPreviewActivity.class);
        waitFor("the photo full screen", () -> preview.findViewById(R.id.progressLoadImage).getVisibility() == View.GONE);
        assertTrue(((ImageView) preview.findViewById(R.id.imgPhoto)).getDrawable() instanceof BitmapDrawable);
        preview.findViewById(R.id.btnBack).performClick();
        assertTrue(preview.isFinishing());
        chatScreen.restart().resume();

        // A long press on an outgoing photo shows the revoke bar; confirming it removes the photo
        // on screen and on the backend.
        row.findViewById(R.id.imgPhotoOut).performLongClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layoutRevoke).getVisibility());
        chat.findViewById(R.id.btnMakeRevoke).performClick();
        waitFor("the photo revoked", () -> adapter.getCount() == 1);
        assertEquals(View.GONE, chat.findViewById(R.id.layoutRevoke).getVisibility());
        assertEquals(1, messages(ali, me).length());

        // the refresh runs again after coming back from the photo
        send(ali, me, "Still there?");
        // Moves the main looper's clock ten seconds ahead so work the resumed chat posted with a
        // delay gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("the new message", () -> adapter.getCount() == 2);
    }

    @Test
    public void photoFromTheCameraGoesThroughTheCropperIntoTheConversation() throws Exception {
        JSONObject me = newMember("Mira"), ali = newMember("Ali");
        send(ali, me, "Show me");
        NMessageActivity chat = openConversation(me, "Ali");
        NMessageAdapter adapter = (NMessageAdapter) ((StickyListHeadersListView) chat.findViewById(R.id.listViewMessage)).getAdapter();
        waitFor("the conversation", () -> adapter.getCount() == 1);

        // Camera capture needs the CAMERA permission on top of storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        button(chat, "Attach photo").performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Intent capture = startedForResult(chat, MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app is expected to write to the EXTRA_OUTPUT address, so the test writes a
        // JPEG there itself.
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = chat.getContentResolver().openOutputStream(target)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the screen is recreated while the camera app is open
        Bundle saved = new Bundle();
        // The state is saved from the first instance and a new instance is built from the same
        // intent and that bundle.
        getInstrumentation().callActivityOnSaveInstanceState(chat, saved);
        NMessageActivity again = Robolectric.buildActivity(NMessageActivity.class, chat.getIntent()).setup(saved).get();
        // The capture result carries no data, so the new instance can find the photo only through
        // what the first one saved.
        shadowOf(again).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = startedForResult(again, null);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(again).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The adapter is read from the recreated screen, since the first instance's list is no
        // longer the one shown.
        NMessageAdapter shown = (NMessageAdapter) ((StickyListHeadersListView) again.findViewById(R.id.listViewMessage)).getAdapter();
        waitFor("the photo in the conversation", () -> shown.getCount() == 2 && shown.getItem(1).isFile);
        assertTrue(messages(ali, me).getJSONObject(1).getBoolean("is_file"));
    }

    @Test
    public void flashAsksToConfirmItsPriceThenLightsTheConversation() throws Exception {
        JSONObject me = newMember("Mira"), ali = newMember("Ali");
        send(me, ali, "Hello Ali");
        NMessageActivity chat = openConversation(me, "Ali");
        waitFor("the conversation", () -> ((StickyListHeadersListView) chat.findViewById(R.id.listViewMessage)).getAdapter().getCount() == 1);

        chat.findViewById(R.id.imgFlash).performClick();
        // The price dialog must appear and be confirmed before any coins are taken.
        waitFor("the price to confirm", () -> dialogText().startsWith("A flash costs 20 coins"));
        confirm();
        waitFor("the flash", () -> "1".equals(sessions(me).optJSONObject(0).optString("is_flash")));
        // After the 20 coin flash the new member's balance reads 80, so a new member starts with
        // 100.
        waitFor("the balance", () -> "80".equals(NUserData.getInstance().getFinance().getCredit()));
        AnimationDrawable anim = (AnimationDrawable) ((ImageView) chat.findViewById(R.id.imgFlash)).getDrawable();
        waitFor("the flash animation", anim::isRunning);
        // The flash is stored on the conversation for both sides.
        assertEquals("1", sessions(ali).getJSONObject(0).getString("is_flash"));
    }

    @Test
    public void flashWithoutCoinsOffersThePurchaseScreen() throws Exception {
        // An existing account signed in by email rather than a new member; the test expects it to
        // hold too few coins for a flash.
        JSONObject elif = post("/login/email", "email=elif@example.com&password=elif1234"), ali = newMember("Ali");
        send(elif, ali, "Hello Ali");
        NMessageActivity chat = openConversation(elif, "Ali");
        waitFor("the conversation", () -> ((StickyListHeadersListView) chat.findViewById(R.id.listViewMessage)).getAdapter().getCount() == 1);

        chat.findViewById(R.id.imgFlash).performClick();
        waitFor("the price to confirm", () -> dialogText().startsWith("A flash costs"));
        confirm();
        waitFor("the shortage", () -> dialogText().equals("You do not have enough coins for a flash."));
        // Confirming the shortage dialog leads to the purchase screen, and the conversation stays
        // without a flash.
        confirm();
        next(NPurchaseActivity.class);
        assertEquals("0", sessions(elif).getJSONObject(0).getString("is_flash"));
    }

    @Test
    public void photosWaitForTheOthersAnswerWhichArrivesByPushIntoTheOpenConversation() throws Exception {
        JSONObject me = newMember("Mira"), ali = newMember("Ali");
        send(me, ali, "Hello Ali");
        NMessageActivity chat = openConversation(me, "Ali");
        NMessageAdapter adapter = (NMessageAdapter) ((StickyListHeadersListView) chat.findViewById(R.id.listViewMessage)).getAdapter();
        waitFor("the conversation", () -> adapter.getCount() == 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button(chat, "Attach photo").performClick();
        // Until the other member answers, attaching a photo shows a warning instead of the
        // chooser.
        assertEquals(chat.getString(R.string.message_can_attach_warning), dialogText());
        confirm();

        send(ali, me, "Hi Mira");
        Map<String, String> push = new HashMap<>();
        push.put("type", "chat");
        push.put("fromUserId", id(ali));
        // A chat push naming Ali as sender is handed straight to the messaging service, as a
        // delivery from Firebase would be.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        waitFor("the answer", () -> adapter.getCount() == 2);
        assertEquals("Hi Mira", adapter.getItem(1).content);
        // With Ali's answer in, Mira's earlier message is expected to show as READ and the chooser
        // list is now offered.
        assertEquals(NMessage.ReadInfo.READ, adapter.getItem(0).readInfo);
        button(chat, "Attach photo").performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.listView) instanceof ListView);
    }

    // ------------------------------------------------------------------ helpers



    private static void send(JSONObject from, JSONObject to, String text) throws Exception {
        // Sends as `from`, addressed to the id of `to`.
        post("/message/send", "id=" + id(to) + "&content=" + text + "&token=" + token(from));
    }

    /**
     * Wraps checked exceptions so the call can sit inside waitFor conditions.
     */
    private static JSONArray sessions(JSONObject member) {
        try {
            return post("/message/get/sessionlist", "token=" + token(member)).getJSONArray("sessionList");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The conversation with `other` as seen from `member`'s side.
     */
    private static JSONArray messages(JSONObject member, JSONObject other) throws Exception {
        return post("/message/get/messagelist", "id=" + id(other) + "&token=" + token(member)).getJSONArray("messageList");
    }

    /** Signs in, opens the messages tab and taps the conversation with the named member. */
    private static NMessageActivity openConversation(JSONObject me, String name) throws Exception {
        NMainActivity main = signedIn(me);
        main.findViewById(R.id.menuItemMessage).performClick();
        waitFor("the conversation row", () -> main.findViewById(R.id.listViewMessageList) != null
                && ((ListView) main.findViewById(R.id.listViewMessageList)).getChildCount() > 0);
        View row = ((ListView) main.findViewById(R.id.listViewMessageList)).getChildAt(0);
        assertEquals(name, text(row, R.id.txtUserName));
        View front = row.findViewById(R.id.front);
        // A real down and up on the row's front surface is sent, so the row's own touch handling
        // sees a tap.
        long t = SystemClock.uptimeMillis();
        front.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        front.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 20, 0));
        return next(NMessageActivity.class);
    }

    /** The read mark an outgoing message's row shows. */
    private static int readMark(StickyListHeadersListView list, int position) {
        View row = ((NMessageAdapter) list.getAdapter()).getView(position, null, list);
        // The resource the drawable was created from, comparable with the R.mipmap read-mark ids.
        return shadowOf(((ImageView) row.findViewById(R.id.imgReadStatus)).getDrawable()).getCreatedFromResId();
    }

    /** Like next(), but keeps the screen's controller, to take it through the screens above it. */
    private static <T extends Activity> ActivityController<T> started(Class<T> cls) {
        // One-element array so the condition can store the match; all started intents are drained
        // and the last matching one is kept.
        Intent[] found = new Intent[1];
        waitFor("a start of " + cls.getSimpleName(), () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        // setup() takes the built screen through create, start and resume.
        return Robolectric.buildActivity(cls, found[0]).setup();
    }

    /** The latest screen started for a result (the newest comes first). */
    private static Intent startedForResult(Activity activity, String action) {
        // Takes the first queued result request, then drains the rest so a later call sees only
        // requests made after this one.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        // A null action is expected for the explicit cropper intent.
        assertEquals(action, next.intent.getAction());
        return next.intent;
    }

    /** A picture file as the gallery would hand it over. */
    private static File picture() throws Exception {
        // unique() gives each call its own file name in the cache folder.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), unique("gallery") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static View button(Activity activity, String description) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the window by content description and requires exactly one match.
        activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** The text of the message dialog on screen, "" when none is. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still showing counts; "" lets the equals and startsWith checks in waitFor
        // run before any dialog exists.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.txtMessage);
        return text == null ? "" : text.getText().toString();
    }

    private static NMainActivity signedIn(JSONObject member) throws Exception {
        storeSignedIn(member);
        launch();
        return next(NMainActivity.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Unread conversations show the name in bold. */
    private static boolean bold(View row) {
        Typeface face = ((TextView) row.findViewById(R.id.txtUserName)).getTypeface();
        // A null typeface counts as not bold.
        return face != null && (face.getStyle() & Typeface.BOLD) != 0;
    }

    /** Drags a row's surface to the left as a finger would. */
    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        // Starts 10 pixels in from the right edge; with width 500, x is 490 and the five moves go
        // to 392, 294, 196, 98 and 0.
        float y = row.getHeight() / 2f, x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - i * x / 5, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 0, y, 0));
    }

    /** Presses the confirm button of the dialog on screen. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test if no dialog is on screen to confirm.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnConfirm).performClick();
    }
}
