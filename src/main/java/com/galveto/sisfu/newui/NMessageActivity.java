/*
 * Runs a one-to-one chat screen that loads the conversation from the server into a sticky-header
 * list. It polls for updates while visible: onCreate loads the full list, a one-second Handler
 * tick counts countRefreshTime down and pings at zero, and every makeRequest resets that counter
 * to 10. A broadcast receiver, registered in onResume and unregistered in onPause, triggers an
 * incoming-message refresh or drops a revoked row. Swipe-to-refresh prepends older pages, which
 * are also kept in oldMessageList so a ping, which rebuilds the list, can put them back. Text is
 * sent with an optimistic PENDING row, photos go through camera or gallery, crop and upload, and a
 * long press marks one message for revoke.
 */
package com.galveto.sisfu.newui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.adapters.NMessageAdapter;
import com.galveto.sisfu.newui.models.NMessage;
import com.galveto.sisfu.newui.models.NMessage.ReadInfo;
import com.galveto.sisfu.newui.models.NMessageSession;
import com.galveto.sisfu.newui.models.NUser;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NDialogBottom;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.objects.upload.Upload;
import com.galveto.sisfu.newui.objects.upload.UploadListener;
import com.galveto.sisfu.newui.services.MessageProcess;
import com.galveto.sisfu.newui.services.NewServiceList;
import com.galveto.sisfu.newui.utility.AppControl;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.MyProgress;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NMessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes matched in onActivityResult before the cropper's own code, so a clash with it
     * would route the cropper's result to an earlier branch.
     */
    private final static int CROP_PIC = 4;
    private static int ACTION_PICK_PICTURE = 2;
    private static int ACTION_TAKE_PICTURE = 3;// take photo
    /**
     * Polling loop: the runnable reposts itself every second until isTimeFinish is set.
     */
    Handler handler;
    Runnable runnable;
    /**
     * Ticks left before the next ping. From 10, the tick that finds 0 pings, makeRequest resets it
     * to 10 and the same tick drops it to 9, so pings come about ten seconds apart.
     */
    int countRefreshTime = 10;
    /**
     * Upload progress dialog, dismissed on upload error or when the photo refresh finishes.
     */
    Dialog dialog = null;
    /**
     * MediaStore row the camera writes into; restored in onCreate so the result can still be read
     * after recreation.
     */
    Uri mCapturedImageURI;
    private NMessageSession messageSession;
    NUser nUser;
    private StickyListHeadersListView listViewMessage;
    private NMessageAdapter messageAdapter;
    /**
     * messageList is the adapter's own backing list and is only mutated in place, so
     * notifyDataSetChanged sees every change; oldMessageList holds the pages loaded by swiping.
     */
    private List<NMessage> messageList;
    private List<NMessage> oldMessageList;
    private EditText editMessage;
    private Toolbar toolbar;
    private LinearLayout layoutCallStatus, layoutAreaOfAttention;
    private ImageView imgVideoStatus, imgVoiceStatus;
    private TextView txtAttention;
    /**
     * Set in onStop and cleared in onResume; a tick that sees it true does not repost itself.
     */
    private boolean isTimeFinish;
    private NUser.LiveStatus videoStatus, voiceStatus;
    /**
     * lastMessageId is sent as last_message_id; lastReadMessageId is the server's read mark, and
     * own messages above it show UNREAD.
     */
    private long lastMessageId, lastReadMessageId;
    /**
     * True when the last page had at least 40 messages; false disables the swipe container.
     */
    private boolean isThereOldMessage;
    private SwipeRefreshLayout swipeContainer;
    private NDialogBottom nDialog;
    /**
     * Seeded from the session, then replaced by canAttachStatus on every parsed response;
     * openPickImage checks it.
     */
    private boolean canAttach;
    private ImageButton btnBack, btnProfile;
    private Button btnCloseRevoke, btnMakeRevoke;
    private FrameLayout layoutRevoke;
    /**
     * Once true the flash animation runs and tapping imgFlash sends no further flash request.
     */
    private boolean isFlash;
    private AnimationDrawable anim;
    private ImageView imgFlash;
    /**
     * The optimistic row added by sendMessage; the send callback updates or removes whatever row
     * is held here when it runs.
     */
    private NMessage lastSendMessage;
    /**
     * At most one message is marked for revoke; its selection is copied onto re-parsed rows with
     * the same id so a refresh keeps the highlight.
     */
    NMessage revokeMessage;
    /**
     * Handles broadcasts carrying user_id, message_id and type: events for this conversation
     * refresh or remove a row, events for other users only show a toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && messageSession != null) {
                String user_id = bundle.getString("user_id");
                String message_id = bundle.getString("message_id");
                String type = bundle.getString("type");

                if (messageSession.userID.equals(user_id)) {
                    if (type.equals("message"))
                        makeRequest(MessageStatus.messageIn); // gelen mesaj
                    else if (type.equals("revoke")) {
                        // Removes the row only if it is currently loaded; an unknown id changes
                        // nothing.
                        NMessage message = getRevokedMessage(message_id);
                        if (message != null) {
                            messageList.remove(message);
                            messageAdapter.notifyDataSetChanged();
                        }
                    }
                    // Returning here keeps the new-message toast for other conversations only.
                    return;
                }

                AppUtil.toast(NMessageActivity.this, getString(R.string.message_have_new_message));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nmessage);
        // A screen recreated while the camera app was open gets its target uri back.
        if (savedInstanceState != null)
            mCapturedImageURI = savedInstanceState.getParcelable("capturedImageURI");
        // A missing session extra closes the screen before any view is set up.
        messageSession = (NMessageSession) getIntent().getSerializableExtra("message_session");

        if (messageSession == null) {
            finish();
            return;
        }
        canAttach = messageSession.canAttach;
        //rather temp object
        nUser = new NUser();

        // nUser carries the session's user for calls and flash requests.
        nUser.id = messageSession.userID;
        nUser.name = messageSession.userName;
        nUser.photoUrl = messageSession.photoUrl;
        nUser.content = messageSession.userQuestion;

        isFlash = messageSession.isFlash;

        // init must run first: the request callback uses the views, lists and adapter it creates.
        init();
        makeRequest(MessageStatus.allMessage);
    }

    private void init() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        layoutRevoke = findViewById(R.id.layoutRevoke);

        btnCloseRevoke = findViewById(R.id.btnCloseRevoke);
        btnCloseRevoke.setOnClickListener(this);

        btnMakeRevoke = findViewById(R.id.btnMakeRevoke);
        btnMakeRevoke.setOnClickListener(this);

        swipeContainer = findViewById(R.id.swipeContainer);
        layoutCallStatus = findViewById(R.id.layoutCallStatus);
        // Both bars stay hidden until data arrives; updateViews shows the call bar and an empty
        // conversation shows the attention area.
        layoutCallStatus.setVisibility(View.GONE);
        layoutAreaOfAttention = findViewById(R.id.layoutAreaOfAttention);
        layoutAreaOfAttention.setVisibility(View.GONE);
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(messageSession.userName);

        imgVideoStatus = findViewById(R.id.imgVideoStatus);
        imgVideoStatus.setOnClickListener(this);

        imgVoiceStatus = findViewById(R.id.imgVoiceStatus);
        imgVoiceStatus.setOnClickListener(this);

        imgFlash = findViewById(R.id.imgFlash);
        imgFlash.setOnClickListener(this);

        btnProfile = findViewById(R.id.btnProfile);
        btnProfile.setOnClickListener(this);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        editMessage = findViewById(R.id.editMessage);
        txtAttention = findViewById(R.id.txtAttention);

        if (isFlash)
            startFlashAnim();

        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light);
        listViewMessage = findViewById(R.id.listViewMessage);

        Glide.with(NMessageActivity.this).load(messageSession.photoUrl).into(btnProfile);
        messageList = new ArrayList<>();
        oldMessageList = new ArrayList<>();
        // The adapter gets the same list instance, which is why the rest of the class never
        // reassigns messageList.
        messageAdapter = new NMessageAdapter(this, R.layout.row_message_coming, messageList);
        listViewMessage.setAdapter(messageAdapter);

        lastMessageId = 0;

        handler = new Handler();
        // Counts down and pings at zero; makeRequest resets the counter, so any request also
        // postpones the next ping.
        runnable = new Runnable() {
            public void run() {
                if (countRefreshTime == 0)
                    makeRequest(MessageStatus.ping);

                countRefreshTime--;
                if (!isTimeFinish) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // First tick runs at once; onResume removes and reposts it, so only one loop runs.
        handler.postDelayed(runnable, 0);

        //old message
        swipeContainer.setOnRefreshListener(() -> getOldMessage());
    }

    /**
     * The drawable must be an AnimationDrawable or the cast throws; start is posted so it runs
     * after the view is attached.
     */
    private void startFlashAnim() {
        anim = (AnimationDrawable) imgFlash.getDrawable();
        imgFlash.post(() -> anim.start());
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity; each clickable view is registered in init.
        if (v == imgVideoStatus)
            callToUser(nUser, "video");
        else if (v == imgVoiceStatus)
            callToUser(nUser, "voice");
        else if (v == btnBack)
            finish();
        else if (v == btnCloseRevoke)
            cancelRevoke();
        else if (v == btnMakeRevoke)
            makeRevoke();
        else if (v == btnProfile) {
            Bundle bundle = new Bundle();
            bundle.putString("userID", messageSession.userID);
            startActivity(NProfileActivity.class, bundle);
        } else if (v == imgFlash) {
            // The request is sent only before a flash succeeded, but the bang animation plays on
            // every tap.
            if (!isFlash) {
                Map<String, String> params = new HashMap<>();
                params.put("id", nUser.id);
                flash(params);
            }

            imgFlash.startAnimation(AnimationUtils.loadAnimation(instance, R.anim.bigbang_anim));
        }
    }

    /**
     * Sends a flash request; the response also refreshes NUserData. An error message opens a
     * dialog whose confirm action depends on erroraction, otherwise the flash animation starts.
     * updateViews runs even after a parse failure.
     */
    final void flash(Map<String, String> params) {
        MessageProcess.flash(params, arg -> {
            NUserData.getInstance().loadUserInfo(arg);
            try {
                final String errorAction = arg.getString("erroraction");
                final String errorMsg = arg.getString("errormsg");

                // A JSON null read with getString comes back as the text "null", so that value and
                // an empty string both mean no error.
                if (!StringUtils.isEmpty(errorMsg) && !errorMsg.equals("null")) {
                    NDialog.DialogTypeMultiOptions dialogType;

                    switch (errorAction) {
                        case "repost":
                            dialogType = NDialog.DialogTypeMultiOptions.ConfirmCancel;
                            break;

                        case "purchase":
                            dialogType = NDialog.DialogTypeMultiOptions.OkeyNotNow;
                            break;

                        default:
                            dialogType = NDialog.DialogTypeMultiOptions.OK;
                            break;
                    }

                    NDialog.show(errorMsg, dialogType, NDialog.DialogIcon.FLASH, new CallBack() {
                        @Override
                        public void Invoke() {
                            if (errorAction.equals("purchase"))
                                startActivity(NPurchaseActivity.class);
                            else if (errorAction.equals("repost")) {
                                Map<String, String> params = new HashMap<>();
                                params.put("id", nUser.id);
                                params.put("repost", "1");
                                // Resends with repost=1; its response goes through this same
                                // handling, so a further error can open another dialog.
                                flash(params);
                            }
                        }
                    });
                } else {
                    startFlashAnim();
                    isFlash = true;
                }
            } catch (JSONException e) {
                AppUtil.printError(e);
            }

            updateViews();
        });
    }

    /**
     * First long press marks the message and shows the revoke bar; a long press on the marked
     * message cancels; a long press on another message while one is marked does nothing.
     */
    public void onLongClickPhoto(NMessage message) {
        if (revokeMessage == null) {
            layoutRevoke.setVisibility(View.VISIBLE);
            message.isSelected = true;
            revokeMessage = message;
            messageAdapter.notifyDataSetChanged();
        } else if (message.id == revokeMessage.id)
            cancelRevoke();
    }

    /**
     * True exactly while a message is marked, which is also while the revoke bar is shown.
     */
    public boolean isThereMarkedMessageAsRevoke() {
        return revokeMessage != null;
    }

    /**
     * Linear scan comparing ids as text; returns the last match, or null when the id is not
     * loaded.
     */
    private NMessage getRevokedMessage(String messageId) {
        NMessage revokedMessage = null;

        for (NMessage message : messageList) {
            if (String.valueOf(message.id).equals(messageId))
                revokedMessage = message;
        }

        return revokedMessage;
    }

    /**
     * Main loader. allMessage, ping and photo fetch from last_message_id 0 and rebuild the list,
     * while messageIn keeps the current lastMessageId and appends what comes back to the existing
     * rows.
     */
    private void makeRequest(final MessageStatus messageStatus) {
        // Resetting here restarts the ping countdown for every kind of request, not only pings.
        countRefreshTime = 10;
        if (messageStatus == MessageStatus.allMessage || messageStatus == MessageStatus.ping || messageStatus == MessageStatus.photo)
            lastMessageId = 0;
        Map<String, String> params = new HashMap<>();
        params.put("id", messageSession.userID);
        params.put("last_message_id", String.valueOf(lastMessageId));
        params.put("focus", "1");
        MessageProcess.messageList(params, messageStatus ==
                MessageStatus.allMessage, arg -> {

            // Clearing happens in the callback rather than before the request, so the old rows
            // stay visible while waiting.
            if (messageStatus == MessageStatus.allMessage || messageStatus == MessageStatus.ping || messageStatus == MessageStatus.photo)
                messageList.clear();

            try {
                JSONObject otherUser = arg.getJSONObject("otherUser");
                // isNull is also true for a missing key; the user-not-found dialog closes the
                // screen and the rest of the response is ignored.
                if (otherUser.isNull("video_status")) {
                    NDialog.show(getString(R.string.user_not_found), NDialog.DialogTypeMultiOptions.OK, new CallBack() {
                        @Override
                        public void Invoke() {
                            finish();
                        }
                    });
                } else {

                    videoStatus = NUser.LiveStatus.getLiveStatus(otherUser.getInt("video_status"));
                    voiceStatus = NUser.LiveStatus.getLiveStatus(otherUser.getInt("voice_status"));

                    if (!arg.isNull("lastMessageId")) {
                        // A nonzero server value wins; a zero keeps the current id. Example:
                        // server 80 gives 80, server 0 with 57 held keeps 57.
                        lastMessageId = arg.getLong("lastMessageId") != 0 ? arg.getLong("lastMessageId") : lastMessageId != 0 ? lastMessageId : 0;
                    } else
                        lastMessageId = 0;

                    lastReadMessageId = arg.getLong("lastReadMessageId");
                    canAttach = arg.getBoolean("canAttachStatus");

                    JSONArray messageArray = arg.getJSONArray("messageList");
                    // Every field is required; a missing key throws mid-loop, leaving the rows
                    // parsed so far and skipping the view updates below.
                    for (int i = 0; i < messageArray.length(); i++) {
                        JSONObject msgO = (JSONObject) messageArray.get(i);
                        NMessage message = new NMessage();
                        message.id = msgO.getLong("id");
                        message.userID = msgO.getString("user_id");
                        message.date = msgO.getString("datelabel");
                        message.timestamp = msgO.getString("timestamp");
                        message.time = msgO.getString("timelabel");
                        message.content = msgO.getString("content");
                        // true marks an incoming message; false marks one of the user's own, the
                        // only kind given read state.
                        message.type = msgO.getString("type").equals("in");
                        message.fileSource = msgO.getString("file_source");
                        message.isFile = msgO.getBoolean("is_file");
                        // Carries the revoke highlight onto the fresh copy of the marked message.
                        if (revokeMessage != null && revokeMessage.id == message.id)
                            message.isSelected = revokeMessage.isSelected;
                        else
                            message.isSelected = false;

                        message.setUniq(msgO.getString("date"));
                        messageList.add(message);
                    }

                    // Only a successful send hides this area again.
                    if (messageList.size() == 0)
                        layoutAreaOfAttention.setVisibility(View.VISIBLE);

                    // A page under 40 rows means nothing older is left. Example: 39 rows disable
                    // swipe, 40 leave it on.
                    isThereOldMessage = messageList.size() >= 40;

                    if (!isThereOldMessage)
                        swipeContainer.setEnabled(false);

                    // A ping rebuilt the list from the newest page, so swiped-in older pages are
                    // put back in front. Example: 40 new plus 40 older gives 80 rows.
                    if (messageStatus == MessageStatus.ping && oldMessageList.size() > 0)
                        messageList.addAll(0, oldMessageList);

                    // Read marks are applied before the branches below, which can override them.
                    readMessageControl();

                    // An incoming message means the other side is active, so every row is shown as
                    // READ.
                    if (messageStatus == MessageStatus.messageIn) {
                        for (NMessage m : messageList) {
                            if (m.readInfo != ReadInfo.READ)
                                m.readInfo = ReadInfo.READ;
                        }

                        messageAdapter.notifyDataSetChanged();
                        listViewMessage.smoothScrollToPosition(messageAdapter.getCount() - 1);
                    } else if (messageStatus == MessageStatus.allMessage) {
                        messageAdapter.notifyDataSetChanged();
                        listViewMessage.smoothScrollToPosition(messageAdapter.getCount() - 1);
                    } else if (messageStatus == MessageStatus.photo) {
                        // Closes the upload progress opened by uploadPhoto.
                        if (dialog != null)
                            dialog.dismiss();
                        messageAdapter.notifyDataSetChanged();
                        listViewMessage.smoothScrollToPosition(messageAdapter.getCount() - 1);
                    }

                    updateViews();
                    messageAdapter.notifyDataSetChanged();
                    // Reset again because the response can arrive well after the request.
                    countRefreshTime = 10;
                }
            } catch (JSONException e) {
                AppUtil.printError(e);
            }
        });

    }

    /**
     * Only own messages get read state: UNREAD above lastReadMessageId, READ otherwise. Example:
     * mark 100 gives id 101 UNREAD and id 100 READ; incoming rows are untouched.
     */
    private void readMessageControl() {
        if (messageList.size() != 0) {
            for (NMessage m : messageList) {
                if (!m.type) {
                    if (lastReadMessageId < m.id)
                        m.readInfo = ReadInfo.UNREAD;
                    else
                        m.readInfo = ReadInfo.READ;
                }
            }
        }
    }

    /**
     * Loads the page before the oldest row; with an empty list no request is sent.
     */
    private void getOldMessage() {
        if (messageList.size() != 0) {
            // When no older page is expected the spinner stops at once, yet the request is still
            // sent.
            if (!isThereOldMessage)
                swipeContainer.setRefreshing(false);

            final List<NMessage> tempMessageList = new ArrayList<>();
            Map<String, String> params = new HashMap<>();
            params.put("id", messageSession.userID);
            // Index 0 is the oldest row because older pages are always inserted at the front.
            params.put("first_message_id", String.valueOf(messageList.get(0).id));
            params.put("focus", "1");

            // Unlike makeRequest there is no null check on video_status; a null makes getInt
            // throw, the catch logs it, and the list stays unchanged.
            MessageProcess.messageList(params, true, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    try {
                        JSONObject otherUser = arg.getJSONObject("otherUser");
                        videoStatus = NUser.LiveStatus.getLiveStatus(otherUser.getInt("video_status"));
                        voiceStatus = NUser.LiveStatus.getLiveStatus(otherUser.getInt("voice_status"));
                        lastReadMessageId = arg.getLong("lastReadMessageId");
                        canAttach = arg.getBoolean("canAttachStatus");
                        JSONArray messageArray = arg.getJSONArray("messageList");
                        for (int i = 0; i < messageArray.length(); i++) {
                            JSONObject msgO = (JSONObject) messageArray.get(i);
                            NMessage message = new NMessage();
                            message.id = msgO.getLong("id");
                            message.userID = msgO.getString("user_id");
                            message.date = msgO.getString("datelabel");
                            message.timestamp = msgO.getString("timestamp");
                            message.time = msgO.getString("timelabel");
                            message.content = msgO.getString("content");
                            message.type = msgO.getString("type").equals("in");
                            message.fileSource = msgO.getString("file_source");
                            message.isFile = msgO.getBoolean("is_file");
                            message.setUniq(msgO.getString("date"));

                            if (revokeMessage != null && revokeMessage.id == message.id)
                                message.isSelected = revokeMessage.isSelected;
                            else
                                message.isSelected = false;

                            // Read state is set inline because these rows are not in messageList
                            // yet.
                            if (!message.type) {
                                if (lastReadMessageId < message.id)
                                    message.readInfo = ReadInfo.UNREAD;
                                else
                                    message.readInfo = ReadInfo.READ;
                            }

                            tempMessageList.add(message);
                        }

                        isThereOldMessage = tempMessageList.size() >= 40;

                        if (!isThereOldMessage)
                            swipeContainer.setEnabled(false);

                        // Stored twice: messageList for display, oldMessageList so a later ping
                        // can restore them.
                        oldMessageList.addAll(0, tempMessageList);
                        messageList.addAll(0, tempMessageList);
                        messageAdapter.notifyDataSetChanged();
                        updateViews();

                        countRefreshTime = 10;

                    } catch (JSONException e) {
                        AppUtil.printError(e);
                    } finally {
                        // Stops the spinner whether parsing succeeded or failed.
                        swipeContainer.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * Shows the call bar and picks icons; any status other than online or offline, including null
     * before the first response, shows the busy icon.
     */
    private void updateViews() {
        layoutCallStatus.setVisibility(View.VISIBLE);

        if (videoStatus == NUser.LiveStatus.online)
            imgVideoStatus.setImageResource(R.mipmap.ic_menu_cam);
        else if (videoStatus == NUser.LiveStatus.offline)
            imgVideoStatus.setImageResource(R.mipmap.ic_menu_cam_off);
        else
            imgVideoStatus.setImageResource(R.mipmap.ic_menu_cam_busy);

        if (voiceStatus == NUser.LiveStatus.online)
            imgVoiceStatus.setImageResource(R.mipmap.ic_menu_mic);
        else if (voiceStatus == NUser.LiveStatus.offline)
            imgVoiceStatus.setImageResource(R.mipmap.ic_menu_mic_off);
        else
            imgVoiceStatus.setImageResource(R.mipmap.ic_menu_mic_busy);
    }

    /**
     * Relies on nDialog, which onResume sets; storage permission is asked before the bottom sheet
     * opens.
     */
    public void openPickImage(View view) {
        if (canAttach) {
            checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", () ->
                    nDialog.show(NMessageActivity.this, true));
        } else
            NDialog.show(getString(R.string.message_can_attach_warning), NDialog.DialogTypeMultiOptions.OK, null);
    }

    /**
     * Empty text is ignored, but text of only spaces is still sent. The request goes out first,
     * then a PENDING local row is added and the field cleared.
     */
    public void sendMessage(View view) {
        final String textMessage = editMessage.getText().toString();
        if (!StringUtils.isEmpty(textMessage)) {
            Map<String, String> params = new HashMap<>();
            params.put("id", messageSession.userID);
            params.put("content", textMessage);

            MessageProcess.sendMessage(params, arg -> {

                try {
                    final String errorAction = arg.getString("erroraction");
                    final String errorMsg = arg.getString("errormsg");

                    if (!StringUtils.isEmpty(errorMsg) && !errorMsg.equals("null")) {
                        NDialog.DialogTypeMultiOptions dialogType;

                        switch (errorAction) {
                            case "purchase":
                                dialogType = NDialog.DialogTypeMultiOptions.OkeyNotNow;
                                break;

                            default:
                                dialogType = NDialog.DialogTypeMultiOptions.OK;
                                break;
                        }

                        NDialog.show(errorMsg, dialogType, () -> {
                            if (errorAction.equals("purchase"))
                                startActivity(NPurchaseActivity.class);
                        });
                        // The server refused the message, so its optimistic row is taken back out.
                        messageList.remove(lastSendMessage);
                    } else {
                        // Stays UNREAD until a later response applies lastReadMessageId.
                        lastSendMessage.setReadInfo(ReadInfo.UNREAD);
                        layoutAreaOfAttention.setVisibility(View.GONE);
                    }
                    messageAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    AppUtil.printError(e);
                }
            });

            // The local row uses device time; the next ping, allMessage or photo refresh clears
            // the list and replaces it with the server's row.
            String date = DateFormat.format("dd.MM.yyyy", new Date()).toString();
            String datelabel = DateFormat.format("yyyy-MM-dd", new Date()).toString();
            String timeStamp = DateFormat.format("yyyy-MM-dd HH:mm", new Date()).toString();
            String time = DateFormat.format("HH:mm", new Date()).toString();
            NMessage message = new NMessage();
            message.id = messageSession.id;
            message.userID = messageSession.userID;
            message.date = date;
            message.timestamp = timeStamp;
            message.time = time;
            message.content = textMessage;
            // false marks it as the user's own message, so readMessageControl will manage it.
            message.type = false;
            message.fileSource = "";
            message.isFile = false;
            message.isSelected = false;
            // PENDING until the send callback sets UNREAD or removes the row.
            message.readInfo = ReadInfo.PENDING;
            message.setUniq(datelabel);
            messageList.add(message);
            lastSendMessage = message;
            editMessage.setText("");
            messageAdapter.notifyDataSetChanged();
            listViewMessage.smoothScrollToPosition(messageAdapter.getCount() - 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("capturedImageURI", mCapturedImageURI);
    }

    /**
     * Gallery picks go straight to the cropper; camera shots are resolved to a file path, wrapped
     * in a FileProvider uri and cropped; the cropper's result is uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_PICK_PICTURE) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri imageUri = data.getData();

                    if (imageUri != null)
                        CropImage.activity(imageUri).start(this);
                } catch (Exception e) {
                    AppUtil.printError(e);
                }
            }
        } else if (requestCode == ACTION_TAKE_PICTURE) {
            if (resultCode == RESULT_OK) {
                try {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // Reads the file path of the row the camera wrote into; any failure here is
                    // logged and the photo is dropped.
                    Cursor cursor = managedQuery(mCapturedImageURI, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);

                    if (!StringUtils.isEmpty(path)) {
                        // getUriForFile throws when the path is outside the provider's configured
                        // paths; the catch below logs it.
                        Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path));
                        CropImage.activity(photoURI).start(this);
                    }
                } catch (Exception e) {
                    AppUtil.printError(e);
                }
            }
        } else if (requestCode == CROP_PIC) {
            if (resultCode == RESULT_OK) {
                try {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(mCapturedImageURI, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);

                    if (!StringUtils.isEmpty(path))
                        uploadPhoto(path);
                } catch (Exception e) {
                    AppUtil.printError(e);
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // On success the cropped file's local path is uploaded; a crop error is only logged.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                uploadPhoto(resultUri.getPath());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
                AppUtil.printError(result.getError());
        }
    }

    /**
     * Shows a blocking progress dialog and uploads the file; success triggers a photo refresh,
     * whose callback closes the dialog.
     */
    private void uploadPhoto(String mediaPath) {
        dialog = new MyProgress(instance, false);
        dialog.show();
        URL url = null;
        try {
            // Recipient, token, device id and version travel as query parameters on the send URL.
            url = new URL(NewServiceList.sendMessage + "/?id=" + messageSession.userID + "&platform=android&token=" + AppControl.Token + "&platformid=" + AppControl.GetDeviceID() + "&version=" + AppControl.VersionInfo);
        } catch (Exception e) {
            AppUtil.printError(e);
        }

        new Upload.UploadBuilder(this).filePath(mediaPath).uploadUrl(url).addListener(new UploadListener() {
            @Override
            public void success(JSONObject o) {
                // Rebuilds the list from the server so the uploaded photo shows as a server row.
                makeRequest(MessageStatus.photo);
            }

            @Override
            public void error(String error) {
                //dismiss the progressbar
                dialog.dismiss();
                AppUtil.printError(error);
            }
        }).load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the polling loop again after onStop as init does; removing first keeps one loop.
        isTimeFinish = false;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 0);

        // Paired with unregisterReceiver in onPause, so broadcasts are handled only between resume
        // and pause.
        registerReceiver(receiver, new IntentFilter("message.reciver"));

        // The bottom sheet is a shared instance, so its entries and listener are set again on
        // every resume.
        nDialog = NDialogBottom.getInstance();
        nDialog.addList(new String[]{
                getString(R.string.dialog_take_photo),
                getString(R.string.dialog_take_from_gallery),
                getString(R.string.give_up)});

        nDialog.addOnClickItemListener((parent, view, position, id) -> {
            if (id == 0) {
                // Creates an empty MediaStore image row, passes it as EXTRA_OUTPUT so the camera
                // writes there, and keeps its uri for onActivityResult.
                checkPermission("android.permission.CAMERA", () -> {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                    mCapturedImageURI = getContentResolver()
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    startActivityForResult(intentPicture, ACTION_TAKE_PICTURE);
                });

            } else if (id == 1) {
                // Without mounted external storage the gallery option does nothing.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent pickCropImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickCropImageIntent.setType("image/*");
                    startActivityForResult(pickCropImageIntent, ACTION_PICK_PICTURE);
                }
            }
        });
    }

    /**
     * Safe to call repeatedly: with nothing marked it only hides the bar.
     */
    private void cancelRevoke() {
        layoutRevoke.setVisibility(View.GONE);

        if (revokeMessage != null) {
            revokeMessage.isSelected = false;
            messageAdapter.notifyDataSetChanged();
            revokeMessage = null;
        }
    }

    /**
     * With nothing marked the button closes the screen; otherwise the row is removed only after
     * the server callback.
     */
    private void makeRevoke() {
        if (revokeMessage == null)
            finish();
        else {
            Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(revokeMessage.id));
            MessageProcess.revoke(params, o -> {
                // Removal must come before cancelRevoke, which nulls revokeMessage.
                messageList.remove(revokeMessage);
                messageAdapter.notifyDataSetChanged();

                cancelRevoke();
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the revoke bar and only leaves the screen when it is hidden.
        if (layoutRevoke.getVisibility() == View.VISIBLE)
            cancelRevoke();
        else
            super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the pending tick; the flag also stops a tick already running from reposting.
        handler.removeCallbacks(runnable);
        isTimeFinish = true;
    }

    /**
     * Modes passed to makeRequest; they decide whether the list is rebuilt and how the view is
     * refreshed.
     */
    enum MessageStatus {allMessage, messageIn, messageOut, ping, oldMessage, photo}
}
