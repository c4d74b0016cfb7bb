/*
 * Runs one video call with another user over an OpenTok session while keeping a server-side call
 * record in step through CallProcess.updateCall. Once the camera and microphone permissions are
 * held, the session connects; onConnected publishes this user's camera and starts both the
 * "waiting" poll and the answer countdown. When the other stream arrives, subscribeToStream
 * reports "subscribed", and a "running" reply starts the ping loop that carries chat and gift
 * messages, plus the call timer. The exit button, back key, timeouts, server statuses, dropped
 * streams and onStop all lead to closeCall, which tears the session down and tells the server why.
 * The shared flags isClosed, isSubscriber and isBeginCountDown are what stop the self-reposting
 * timers and polls.
 */
package com.galveto.sisfu.newui;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.adapters.NVideoMessageListAdapterNew;
import com.galveto.sisfu.newui.models.NMessage;
import com.galveto.sisfu.newui.objects.GiftSliderManager;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.RingToneManager;
import com.galveto.sisfu.newui.permissions.AfterPermissionGranted;
import com.galveto.sisfu.newui.permissions.AppSettingsDialog;
import com.galveto.sisfu.newui.permissions.EasyPermissions;
import com.galveto.sisfu.newui.services.CallProcess;
import com.galveto.sisfu.newui.utility.AppParameters;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.OpenTokConfig;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for permission results, session events, publisher events,
 * subscriber video events and button clicks, so all call state lives in these fields.
 */
public class NVideoCallActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, Session.SessionListener, PublisherKit.PublisherListener, SubscriberKit.VideoListener, View.OnClickListener {
    private final static String TAG = "NVideoCallActivity";

    /**
     * Delimiter written on both sides of a numeric gift id inside a chat text; parseGiftMessage
     * assumes it is four characters long.
     */
    private final static String GIFT_MARKER = "|~`§";

    /**
     * Request code handed to the settings dialog shown after a permanent denial.
     */
    private static final int RC_SETTINGS_SCREEN_PERM = 123;
    private static final int RC_VIDEO_APP_PERM = 124;

    /**
     * Acquired in onCreate and released in onDestroy.
     */
    protected PowerManager.WakeLock mWakeLock;

    private Session mSession;
    private Publisher mPublisher;
    private Subscriber mSubscriber;

    /**
     * Becomes true once a subscriber receiving video exists; it stops the answer countdown, blocks
     * new waiting polls and unlocks camera swapping.
     */
    private boolean isSubscriber;
    /**
     * Set by closeCall; every timer, poll and send checks it, so setting it ends them all.
     */
    private boolean isClosed;
    /**
     * Set by the first ping reply that carries a call_status; until then both call timers re-post
     * without counting or drawing.
     */
    private boolean isBeginCountDown;
    /**
     * True while the video views are shown; only then do taps on the touch layer or the list
     * toggle the chat overlay.
     */
    private boolean isMessageScreen;
    private boolean isShowMessage;

    /**
     * maxTime is the call length in seconds from the server's max_time; maxConnectTime is the
     * answer window in seconds.
     */
    private int maxTime, maxConnectTime;
    /**
     * Seconds counted by whichever call timer runs: remaining time is maxTime minus curTime for
     * the caller, elapsed time for the callee.
     */
    private int curTime;
    private int curConnectTime;

    /**
     * The "lid" of the last chat line received, sent with each ping and sendText so the server
     * knows what was already delivered; starts as "0".
     */
    private String lastMessageId;
    private String lastMessage;
    /**
     * Gate for sendButtonClick; it is false only between a click and sendMessage, and stays false
     * if the call closed in between.
     */
    boolean isSendLastMessage;

    /**
     * Backing list of the message adapter; incoming and outgoing lines are appended here and then
     * notifyDataSetChanged is called.
     */
    private List<NMessage> messageList;


    private LinearLayout mSubscriberViewContainer;
    private RelativeLayout mPublisherViewContainer;


    private Toolbar toolbar;
    private ImageView btnSwapCamera;
    private ImageView btnShowMessage;

    private ImageView btnTurnMessageScreen;


    private ImageView btnChangeMicrophone;
    private ImageView btnCloseCamera;


    private ImageView btnExit;

    private LinearLayout layoutCountDown;

    private TextView txtTimer;

    private LinearLayout mlayoutConnecting;
    private TextView txtConnectingCountDown;
    private TextView txtAttentionMessage;


    private LinearLayout mLayoutMessageArea;
    private ListView mListViewMessage;
    private EditText mEditMessage;
    private ImageButton btnSendGift;
    private GiftSliderManager giftSliderManager;

    private NVideoMessageListAdapterNew mMessageListAdapter;


    private ImageView imgLoading;
    private Animation rotate;
    private LinearLayout mLayoutTouchable;

    /**
     * Loaded once in onCreate and shown by closeCall's dialog for the matching close reason.
     */
    private String closeMessageStreamDestoyed, closeMessageNoReply, closeMessageMaxTimeOut, closeMessageDeclined;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvideo_call);

        toolbar = (Toolbar) findViewById(R.id.nvideocall_toolbar);
        setSupportActionBar(toolbar);


        // Do not dim the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Keep the phone from going to sleep during a call
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the call is active, in addition to the
        // keep-screen-on flag.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        mWakeLock.acquire();

        // Show the call over the lock screen and turn the screen on
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        w.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        mPublisherViewContainer = (RelativeLayout) findViewById(R.id.publisherview);
        mSubscriberViewContainer = (LinearLayout) findViewById(R.id.subscriberview);

        layoutCountDown = (LinearLayout) findViewById(R.id.layoutCountDown);
        // The countdown, message area, attention text, list and timer all start hidden and are
        // shown later by onConnected, subscribeToStream or openMessageList.
        layoutCountDown.setVisibility(LinearLayout.GONE);

        mlayoutConnecting = (LinearLayout) findViewById(R.id.layoutConnecting);

        mLayoutTouchable = (LinearLayout) findViewById(R.id.layoutTouchable);
        mLayoutMessageArea = (LinearLayout) findViewById(R.id.layoutMessageArea);
        mLayoutMessageArea.setVisibility(LinearLayout.GONE);


        txtAttentionMessage = (TextView) findViewById(R.id.txtAttentionMessage);
        txtAttentionMessage.setVisibility(TextView.GONE);

        txtConnectingCountDown = (TextView) findViewById(R.id.txtConnectingCountDown);

        mListViewMessage = (ListView) findViewById(R.id.listViewMessage);
        mListViewMessage.setVisibility(ListView.GONE);

        mEditMessage = (EditText) findViewById(R.id.editMessage);

        txtTimer = (TextView) findViewById(R.id.txtTimer);
        txtTimer.setVisibility(TextView.GONE);


        btnSwapCamera = (ImageView) findViewById(R.id.btnSwapCamera);
        btnSwapCamera.setOnClickListener(this);

        btnShowMessage = (ImageView) findViewById(R.id.btnShowMessage);
        btnShowMessage.setOnClickListener(this);

        btnTurnMessageScreen = (ImageView) findViewById(R.id.btnTurnMessageScreen);
        btnTurnMessageScreen.setOnClickListener(this);


        btnChangeMicrophone = (ImageView) findViewById(R.id.btnChangeMicrophone);
        btnChangeMicrophone.setOnClickListener(this);
        // Disabled until onConnected creates the publisher, because their handlers read
        // mPublisher.
        btnChangeMicrophone.setEnabled(false);


        btnCloseCamera = (ImageView) findViewById(R.id.btnCloseCamera);
        btnCloseCamera.setOnClickListener(this);
        btnCloseCamera.setEnabled(false);


        btnExit = (ImageView) findViewById(R.id.btnExit);
        btnExit.setOnClickListener(this);

        btnSendGift = (ImageButton) findViewById(R.id.btnSendGift);
        btnSendGift.setOnClickListener(this);
        giftSliderManager = new GiftSliderManager(findViewById(R.id.layoutGiftSlider));

        // Chat starts in the "shown" state with the video screen active, so the first tap on the
        // video hides the overlay.
        isSendLastMessage = true;
        isSubscriber = false;
        isClosed = false;
        isBeginCountDown = false;
        isShowMessage = true;
        isMessageScreen = true;

        curTime = 0;
        maxTime = 0;
        // With 59, the answer countdown runs 60 one-second ticks before closing as noReply.
        maxConnectTime = 59;
        curConnectTime = 0;

        lastMessageId = "0";
        lastMessage = "";
        messageList = new ArrayList<>();

        closeMessageNoReply = getString(R.string.closeMessageNoReply);
        closeMessageMaxTimeOut = getString(R.string.closeMessageMaxTimeOut);
        closeMessageStreamDestoyed = getString(R.string.closeMessageStreamDestoyed);
        closeMessageDeclined = getString(R.string.closeMessageDeclined);

        // The adapter is handed messageList itself; later code changes the list and calls
        // notifyDataSetChanged instead of adding to the adapter.
        mMessageListAdapter = new NVideoMessageListAdapterNew(this, R.layout.row_video_message_new, messageList);
        mListViewMessage.setAdapter(mMessageListAdapter);

        rotate = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation_infinity);
        imgLoading = (ImageView) findViewById(R.id.imgLoading);
        // Spinner animation shown while connecting; subscribeToStream clears it when the call
        // becomes running.
        imgLoading.setAnimation(rotate);

        // The listener consumes every touch but acts only on ACTION_DOWN, so one tap toggles the
        // chat overlay once rather than on each move or release.
        mLayoutTouchable.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isMessageScreen) {
                        if (isShowMessage)
                            closeMessageList();
                        else
                            openMessageList();
                    }
                }
                return true;
            }
        });
        // Tapping a message row toggles the overlay the same way as tapping the video area.
        mListViewMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                        if (isMessageScreen) {
                                                            if (isShowMessage)
                                                                closeMessageList();
                                                            else
                                                                openMessageList();
                                                        }
                                                    }
                                                }
        );


        // Stops any ringtone still playing and starts the waiting tone; startPing and closeCall
        // stop it again.
        RingToneManager.getInstance().closeRingtone();
        RingToneManager.getInstance().playCallWaiting(this);

        // Called last so that every view used by the session callbacks is already bound.
        requestPermissions();
    }

    @Override
    public void onClick(View v) {
        if (v == btnSwapCamera) {
            swapCamera();
        } else if (v == btnCloseCamera) {
            onOffCamera();
        } else if (v == btnShowMessage) {
            // Switches between the chat-only screen (video containers hidden, list open) and the
            // video screen (list closed); on the chat screen isMessageScreen is false, so taps no
            // longer hide the list.
            if (isMessageScreen) {
                mPublisherViewContainer.setVisibility(RelativeLayout.GONE);
                mSubscriberViewContainer.setVisibility(RelativeLayout.GONE);
                isMessageScreen = false;
                openMessageList();
            } else {
                mPublisherViewContainer.setVisibility(RelativeLayout.VISIBLE);
                mSubscriberViewContainer.setVisibility(RelativeLayout.VISIBLE);
                isMessageScreen = true;
                closeMessageList();
            }
        } else if (v == btnChangeMicrophone) {
            changeStateMicrophone();
        } else if (v == btnSendGift) {
            // Hides the keyboard first so the gift slider is not covered, then opens it for the
            // other user's id.
            AppUtil.collapseKeyboard(mEditMessage);
            giftSliderManager.show(OpenTokConfig.otherUserId);
        } else if (v == btnExit) {
            NDialog.show(getString(R.string.Closing), NDialog.DialogTypeMultiOptions.YesCancel, new CallBack() {
                @Override
                public void Invoke() {
                    // A caller with no subscriber yet reports callerCancelled, since the other
                    // side never joined; every other case reports callClosed.
                    if (OpenTokConfig.whoCall == OpenTokConfig.WhoCall.me) {
                        if (mSubscriber == null) {
                            closeCall(AppParameters.CallActionTypes.callerCancelled);
                        } else {
                            closeCall(AppParameters.CallActionTypes.callClosed);
                        }
                    } else {
                        closeCall(AppParameters.CallActionTypes.callClosed);
                    }
                }
            });
        }
    }

    /**
     * Flips audio publishing and shows the icon for the new state; mPublisher is null before
     * onConnected and after disconnectSession, and the resulting exception is caught and printed.
     */
    private void changeStateMicrophone() {
        try {
            if (mPublisher.getPublishAudio()) {
                mPublisher.setPublishAudio(false);
                btnChangeMicrophone.setImageResource(R.mipmap.ic_call_mic_close);
            } else {
                mPublisher.setPublishAudio(true);
                btnChangeMicrophone.setImageResource(R.mipmap.ic_call_mic_open);
            }
        } catch (Exception e) {
            AppUtil.printError(e);
        }
    }

    private void swapCamera() {
        try {
            // Camera switching is allowed only after the other side is subscribed.
            if (isSubscriber) {
                mPublisher.cycleCamera();
            }
        } catch (Exception e) {
            AppUtil.printError(e);
        }
    }

    private void onOffCamera() {
        try {
            // When video is turned off the "allow" icon is shown, and when it is turned back on
            // the "close" icon is shown.
            if (mPublisher.getPublishVideo()) {
                mPublisher.setPublishVideo(false);
                btnCloseCamera.setImageResource(R.mipmap.ic_call_cam_allow);
            } else {
                mPublisher.setPublishVideo(true);
                btnCloseCamera.setImageResource(R.mipmap.ic_call_cam_close);
            }
        } catch (Exception e) {
            AppUtil.printError(e);
        }
    }

    /**
     * Polls the server with the "waiting" action; each "waiting" reply issues the next poll at
     * once, so polling runs back to back until another status arrives, a subscription sets
     * isSubscriber, or the call closes.
     */
    private void startWaiting() {
        if (!(isSubscriber || isClosed)) {
            Map<String, String> params = new HashMap<>();
            params.put("call_key", OpenTokConfig.CALL_KEY);
            params.put("action", AppParameters.CallActionTypes.waiting.toString());

            CallProcess.updateCall(params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    try {
                        // logCallStatus throws when callInfo is missing, which skips the rest of
                        // this reply and ends the polling loop.
                        logCallStatus(arg, "waiting");

                        JSONObject callInfo = arg.getJSONObject("callInfo");

                        if (callInfo.has("message")) {
                            callInfo.getString("message");
                        }

                        if (callInfo.has("call_status")) {
                            String status = callInfo.getString("call_status");

                            // A status other than "waiting" or "declined" issues no new poll and
                            // closes nothing, so the loop simply stops.
                            if (status.equals("waiting")) {
                                if (!isClosed) {
                                    startWaiting();
                                } else {
                                    closeCall(AppParameters.CallActionTypes.streamDestroyed, closeMessageStreamDestoyed);
                                }
                            } else if (status.equals("declined")) {
                                closeCall(AppParameters.CallActionTypes.streamDestroyed, closeMessageDeclined);
                            }
                        } else {
                            System.out.println("CALL_STATUS_LOG (waiting) = there isnt call_status");

                            // A reply without call_status is treated as a lost call.
                            closeCall(AppParameters.CallActionTypes.streamDestroyed, closeMessageStreamDestoyed);
                        }
                    } catch (JSONException e) {
                        AppUtil.printError(e);
                    }
                }
            });
        }
    }

    /**
     * Pings the server with the last received message id; each "running" reply pings again, so
     * this is the continuous channel for incoming chat and the stop signal.
     */
    private void startPing() {
        if (!isClosed) {
            // Stopped on every ping, so the waiting tone cannot outlive the first ping.
            RingToneManager.getInstance().closeRingtone();

            Map<String, String> params = new HashMap<>();
            params.put("call_key", OpenTokConfig.CALL_KEY);
            params.put("action", AppParameters.CallActionTypes.ping.toString());
            params.put("lid", lastMessageId);
            CallProcess.updateCall(params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    // Replies that arrive after the call closed are ignored.
                    if (!isClosed) {
                        try {
                            logCallStatus(arg, "ping");

                            JSONObject callInfo = arg.getJSONObject("callInfo");

                            if (callInfo.has("call_status")) {
                                String status = callInfo.getString("call_status");

                                // If max_time never arrives, maxTime stays 0. The caller's
                                // countdown then reaches curTime >= maxTime on its first tick and
                                // closes the call as maxTimeout.
                                if (callInfo.has("max_time")) {
                                    maxTime = callInfo.getInt("max_time");
                                }

                                // Any reply carrying a call_status turns on the timers, whatever
                                // the status is.
                                if (!isBeginCountDown) {
                                    isBeginCountDown = true;
                                }

                                if (status.equals("running")) {
                                    // A non-empty chat field holds one new line; newlines are
                                    // removed and its lid is stored so the next ping asks only for
                                    // newer text.
                                    if (callInfo.has("chat") && callInfo.getString("chat").length() > 0) {
                                        String message = callInfo.getString("chat").replace("\n", "");
                                        lastMessageId = callInfo.getString("lid");

                                        // The gift flag is taken from the raw text before
                                        // parseGiftMessage strips the markers.
                                        boolean isGift = message.contains(GIFT_MARKER);
                                        String[] giftContainer = parseGiftMessage(message);

                                        message = giftContainer[0];
                                        String giftId = giftContainer[1];

                                        NMessage entity = new NMessage();
                                        entity.userName = OpenTokConfig.otherUsername;
                                        entity.content = entity.userName + ": " + message;
                                        // type true marks an incoming line; sendButtonClick uses
                                        // false for this user's own lines.
                                        entity.type = true;
                                        entity.isGift = isGift;
                                        entity.giftId = giftId;
                                        messageList.add(entity);
                                        mMessageListAdapter.notifyDataSetChanged();
                                        // The list is reopened on each incoming line, even if the
                                        // user had hidden it.
                                        openMessageList();
                                    }

                                    startPing();
                                } else if (status.equals("stopped")) {
                                    String message = "";

                                    if (callInfo.has("message")) {
                                        message = callInfo.getString("message");
                                    }

                                    if (OpenTokConfig.whoCall == OpenTokConfig.WhoCall.me) {
                                        if (mSubscriber == null) {
                                            closeCall(AppParameters.CallActionTypes.callerCancelled);
                                        } else {
                                            closeCall(AppParameters.CallActionTypes.callClosed, message);
                                        }
                                    } else {
                                        closeCall(AppParameters.CallActionTypes.callClosed, message);
                                    }
                                }
                            } else {
                                System.out.println("CALL_STATUS_LOG (ping) = there isnt call_status");
                                closeCall(AppParameters.CallActionTypes.streamDestroyed, closeMessageStreamDestoyed);
                            }
                        } catch (JSONException e) {
                            AppUtil.printError(e);
                        }
                    }
                }
            });
        }
    }

    // Returns {text without the gift marker, gift id}; the gift id is wrapped between two GIFT_MARKERs
    private String[] parseGiftMessage(String message) {
        // Example: "hi" followed by a marker, "12" and a marker gives firstIndex 2 and lastIndex
        // 8; the cut leaves "12" and a marker, closingIndex is 2, giftID is 12, and the result is
        // {"hi", "12"}.
        String[] container = {"", ""};

        try {
            String newMessage = message;
            if (message.contains(GIFT_MARKER)) {
                int firstIndex = message.indexOf(GIFT_MARKER);
                int lastIndex = message.lastIndexOf(GIFT_MARKER);

                // A single marker makes the first and last index equal, so the text becomes the
                // default gift message and the id stays empty.
                if (firstIndex < lastIndex) {
                    // The +4 skips the opening marker, because GIFT_MARKER is four characters long.
                    // What is left runs from the id up to the closing marker.
                    newMessage = newMessage.substring(newMessage.indexOf(GIFT_MARKER) + 4);

                    int closingIndex = newMessage.lastIndexOf(GIFT_MARKER);
                    int giftID = Integer.parseInt(newMessage.substring(0, closingIndex));

                    String replacer = GIFT_MARKER + giftID + GIFT_MARKER;
                    message = message.replace(replacer, "");


                    container[0] = message;
                    container[1] = String.valueOf(giftID);
                } else {
                    container[0] = getString(R.string.message_get_gift);
                }
            } else {
                // Plain text is returned unchanged with an empty gift id.
                container[0] = message;
            }
        } catch (Exception e) {
            AppUtil.printError(e);
            container[0] = getString(R.string.message_get_gift);
        }


        return container;
    }

    /**
     * Sends the pending text together with the current lid; the line was already added to the list
     * by sendButtonClick, so the reply is only logged.
     */
    private void sendMessage() {
        if (!isClosed) {
            Map<String, String> params = new HashMap<>();
            params.put("call_key", OpenTokConfig.CALL_KEY);
            params.put("action", AppParameters.CallActionTypes.sendText.toString());
            params.put("lid", lastMessageId);
            params.put("text", lastMessage);
            // The gate reopens and the text is cleared before the request, so the next click can
            // start a new message right away.
            isSendLastMessage = true;
            lastMessage = "";
            CallProcess.updateCall(params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    if (!isClosed) {
                        try {
                            logCallStatus(arg, "send_message");
                        } catch (JSONException e) {
                            AppUtil.printError(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Caller-side countdown, ticking once a second on the main looper. For example, maxTime 600
     * and curTime 0 show 00:10:00, and curTime 599 shows 00:00:01. The tick on which curTime
     * reaches maxTime closes the call as maxTimeout. The handler stops re-posting once isClosed
     * is true.
     */
    private void startTimerToCountDownForPublisher() {
        final Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (isBeginCountDown) {

                    // Example: maxTime 3725 and curTime 0 give 3725000 ms, shown as 01:02:05 (1
                    // hour, 62 minus 60 minutes, 3725 minus 3720 seconds).
                    long milliSecond = (maxTime - curTime) * 1000;

                    // A negative value is clamped so the display never shows a negative time if
                    // curTime passes maxTime.
                    if (milliSecond < 0)
                        milliSecond = 0;

                    final String hms = getString(R.string.txt_time_remaining) + "  " + String.format("%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(milliSecond),
                            TimeUnit.MILLISECONDS.toMinutes(milliSecond) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSecond)),
                            TimeUnit.MILLISECONDS.toSeconds(milliSecond) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSecond)));

                    // The text update is posted to the UI thread because it touches a view.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtTimer.setText(hms);
                            txtTimer.setVisibility(TextView.VISIBLE);
                        }
                    });

                    curTime++;

                    if (curTime >= maxTime) {
                        // closeCall sets isClosed, so the check below stops re-posting on this
                        // same tick.
                        closeCall(AppParameters.CallActionTypes.maxTimeout, closeMessageMaxTimeOut);
                    }
                }
                if (!isClosed) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(r, 0);
    }

    /**
     * Callee-side timer that counts up from curTime, once a second after isBeginCountDown is set;
     * for example, curTime 65 shows 00:01:05, and there is no upper limit.
     */
    private void startTimeCounterForSubscriber() {
        final Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (isBeginCountDown) {

                    long milliSecond = curTime * 1000;

                    final String hms = String.format("%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(milliSecond),
                            TimeUnit.MILLISECONDS.toMinutes(milliSecond) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSecond)),
                            TimeUnit.MILLISECONDS.toSeconds(milliSecond) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSecond)));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtTimer.setText(hms);
                            txtTimer.setVisibility(TextView.VISIBLE);
                        }
                    });

                    curTime++;
                }
                // The callee's counter stops only when the call closes.
                if (!isClosed) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(r, 0);
    }


    /**
     * Countdown while the call is not yet answered. maxConnectTime 59 shows 59, 58, down to 00.
     * After the 60th tick curConnectTime reaches 60, which is greater than 59, and the call closes
     * as noReply. The loop stops re-posting as soon as isSubscriber becomes true.
     */
    private void startConnectingToCountDown() {
        final Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!isSubscriber) {

                    // Example: curConnectTime 0 gives 59000 ms and shows "59"; only the seconds
                    // within a minute are printed, which is enough because the value never exceeds
                    // 59.
                    long milliSecond = (maxConnectTime - curConnectTime) * 1000;

                    final String hms = String.format("%02d",
                            TimeUnit.MILLISECONDS.toSeconds(milliSecond) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSecond)));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtConnectingCountDown.setText(hms);
                        }
                    });

                    curConnectTime++;

                    if (curConnectTime <= maxConnectTime) {
                        handler.postDelayed(this, 1000);
                    } else {
                        // closeCall returns without action if the call already closed for another
                        // reason while this countdown ran.
                        closeCall(AppParameters.CallActionTypes.noReply, closeMessageNoReply);
                    }
                }
            }
        };
        handler.postDelayed(r, 0);
    }

    /**
     * An empty message means no dialog: the activity finishes at once.
     */
    private void closeCall(final AppParameters.CallActionTypes callActionTypes) {
        closeCall(callActionTypes, "");
    }

    private void closeCall(final AppParameters.CallActionTypes callActionTypes, String message) {
        if (!isClosed) {

            // The session is torn down before the server is told, and isClosed then stops the
            // timers and polls and makes later closeCall calls return at the guard.
            disconnectSession();
            isClosed = true;

            System.out.println("CALL_STATUS_LOG (closeCall) = " + callActionTypes.toString());

            Map<String, String> params = new HashMap<>();
            params.put("call_key", OpenTokConfig.CALL_KEY);
            // The action value tells the server why the call ended.
            params.put("action", callActionTypes.toString());

            CallProcess.updateCall(params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    try {
                        logCallStatus(arg, "closeCall");
                    } catch (JSONException e) {
                        AppUtil.printError(e);
                    }
                }
            });

            RingToneManager.getInstance().closeRingtone();

            // With a message, the activity finishes only after the user dismisses the dialog; a
            // maxTimeout close also opens the purchase screen first.
            if (!StringUtils.isEmpty(message)) {
                NDialog.show(message, NDialog.DialogTypeMultiOptions.OK, new CallBack() {
                    @Override
                    public void Invoke() {
                        if (callActionTypes == AppParameters.CallActionTypes.maxTimeout) {
                            BaseActivity.instance.startActivity(NPurchaseActivity.class);
                        }

                        finish();
                        // When NMainActivity.instance is null, the splash activity is started
                        // after finishing.
                        if (NMainActivity.instance == null)
                            startActivity(NSplashActivity.class);
                    }
                });

            } else {
                finish();
                if (NMainActivity.instance == null)
                    startActivity(NSplashActivity.class);
            }
        }
    }

    /**
     * Throws JSONException when the reply has no callInfo object; each caller catches it, which
     * skips the rest of that caller's handling.
     */
    private void logCallStatus(JSONObject arg, String methodName) throws JSONException {
        JSONObject callInfo = arg.getJSONObject("callInfo");
        System.out.println("CALL_STATUS_LOG (" + methodName + ") : " + callInfo);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forward results to EasyPermissions
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to EasyPermissions, which reports back through onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);


    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this, getString(R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel), null /* click listener */)
                    .setRequestCode(RC_SETTINGS_SCREEN_PERM)
                    .build()
                    .show();
        }
    }


    @AfterPermissionGranted(RC_VIDEO_APP_PERM)
    private void requestPermissions() {
        // All three permissions must be held before the session is created and connected.
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(this, perms)) {

            // initialize and connect to the session
            mSession = new Session(this, "YOUR_OPENTOK_API_KEY", OpenTokConfig.SESSION_ID);
            // The activity receives the session events; connecting with the token leads to
            // onConnected or onError.
            mSession.setSessionListener(this);
            mSession.connect(OpenTokConfig.TOKEN);

        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_video_app), RC_VIDEO_APP_PERM, perms);
        }
    }


    @Override
    public void onConnected(Session session) {
        Log.d(TAG, "onConnected: Connected to session " + session.getSessionId());

        // initialize Publisher and set this object to listen to Publisher events
        mPublisher = new Publisher(this);
        mPublisher.setPublisherListener(this);
        // The publisher preview fills its container, cropping rather than letterboxing.
        mPublisher.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");

        mPublisherViewContainer.addView(mPublisher.getView());


        mSession.publish(mPublisher);

        btnCloseCamera.setEnabled(true);
        btnChangeMicrophone.setEnabled(true);

        // Only the caller sees the answer countdown layout, though both sides run the countdown
        // itself.
        if (OpenTokConfig.whoCall == OpenTokConfig.WhoCall.me)
            layoutCountDown.setVisibility(LinearLayout.VISIBLE);
        else
            layoutCountDown.setVisibility(LinearLayout.GONE);


        // The waiting poll and the answer countdown start on both sides once this user's stream is
        // being published.
        startWaiting();

        startConnectingToCountDown();

    }

    @Override
    public void onDisconnected(Session session) {
        Log.d(TAG, "onDisconnected: disconnected from session " + session.getSessionId());
        // Cleared so disconnectSession, onResume and onPause skip the session afterwards.
        mSession = null;
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        Log.d(TAG, "onError: Error (" + opentokError.getMessage() + ") in session " + session.getSessionId());
        // Finishes without closeCall here; the server is still told when onStop runs during
        // finishing.
        finish();
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.d(TAG, "onStreamReceived: New stream " + stream.getStreamId() + " in session " + session.getSessionId());

        // Only the first stream is subscribed, because mSubscriber is then set and later streams
        // are ignored.
        if (!OpenTokConfig.SUBSCRIBE_TO_SELF && mSubscriber == null) {
            subscribeToStream(stream);
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.d(TAG, "onStreamDropped: Stream " + stream.getStreamId() + " dropped from session " + session.getSessionId());

        if (!OpenTokConfig.SUBSCRIBE_TO_SELF && mSubscriber != null) {
            // Only the dropping of the subscribed stream ends the call: the caller reports
            // callClosed and the callee reports callerCancelled.
            if (mSubscriber.getStream().equals(stream)) {
                mSubscriberViewContainer.removeView(mSubscriber.getView());
                mSubscriber.destroy();
                // Cleared before closeCall so disconnectSession does not unsubscribe an already
                // destroyed subscriber.
                mSubscriber = null;

                if (OpenTokConfig.whoCall == OpenTokConfig.WhoCall.me)
                    closeCall(AppParameters.CallActionTypes.callClosed, closeMessageStreamDestoyed);
                else
                    closeCall(AppParameters.CallActionTypes.callerCancelled, closeMessageStreamDestoyed);
            }
        }
    }

    @Override
    public void onStreamCreated(com.opentok.android.PublisherKit publisherKit, Stream stream) {
        Log.d(TAG, "onStreamCreated: Own stream " + stream.getStreamId() + " created");

        // With SUBSCRIBE_TO_SELF, the activity subscribes to its own published stream instead of
        // waiting for another one.
        if (OpenTokConfig.SUBSCRIBE_TO_SELF) {
            subscribeToStream(stream);
        }
    }

    @Override
    public void onStreamDestroyed(com.opentok.android.PublisherKit publisherKit, Stream stream) {
        Log.d(TAG, "onStreamDestroyed: Own stream " + stream.getStreamId() + " destroyed");
        // Losing this user's own published stream ends the call.
        closeCall(AppParameters.CallActionTypes.streamDestroyed, closeMessageStreamDestoyed);
    }

    @Override
    public void onError(com.opentok.android.PublisherKit publisherKit, OpentokError opentokError) {
        Log.d(TAG, "onError: Error (" + opentokError.getMessage() + ") in publisher");
        // A publisher error finishes the activity; onStop then reports the close to the server.
        finish();
    }

    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {
        try {
            // The subscriber view is added only once video data arrives; if mSubscriber is already
            // null or the view cannot be added, the exception is caught and printed.
            mSubscriber.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
            mSubscriberViewContainer.addView(mSubscriber.getView());
        } catch (Exception e) {
            AppUtil.printError(e);
        }
    }

    /**
     * No action is needed for video being disabled, enabled or warned about; the interface
     * requires these methods.
     */
    @Override
    public void onVideoDisabled(SubscriberKit subscriberKit, String s) {

    }

    @Override
    public void onVideoEnabled(SubscriberKit subscriberKit, String s) {

    }

    @Override
    public void onVideoDisableWarning(SubscriberKit subscriberKit) {

    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {

    }

    private void subscribeToStream(Stream stream) {
        // This is the only place mSubscriber is created; the activity itself receives its video
        // events.
        mSubscriber = new Subscriber(NVideoCallActivity.this, stream);
        mSubscriber.setVideoListener(this);
        mSession.subscribe(mSubscriber);

        // Only a subscription that receives video counts as answered: it sets isSubscriber and
        // reports "subscribed" to the server.
        if (mSubscriber.getSubscribeToVideo()) {
            isSubscriber = true;

            Map<String, String> params = new HashMap<>();
            params.put("call_key", OpenTokConfig.CALL_KEY);
            params.put("action", AppParameters.CallActionTypes.subscribed.toString());
            CallProcess.updateCall(params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    try {
                        logCallStatus(arg, "subscribed");

                        JSONObject callInfo = arg.getJSONObject("callInfo");

                        String status = callInfo.getString("call_status");

                        System.out.println("CALL_STATUS_LOG (subscribed response) : " + status);

                        // A "running" reply switches the screen to the live call: message area,
                        // ping loop, a five-second attention notice and the role-specific timer.
                        if (status.equals("running")) {


                            mLayoutMessageArea.setVisibility(LinearLayout.VISIBLE);

                            startPing();

                            txtAttentionMessage.setVisibility(TextView.VISIBLE);


                            final Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            txtAttentionMessage.setVisibility(TextView.GONE);
                                        }
                                    });
                                }
                            };
                            handler.postDelayed(r, 5000);

                            // The caller gets the remaining-time countdown and the callee the
                            // elapsed counter; with whoCall none, neither starts.
                            if (OpenTokConfig.whoCall == OpenTokConfig.WhoCall.me)
                                startTimerToCountDownForPublisher();
                            else if (OpenTokConfig.whoCall == OpenTokConfig.WhoCall.other)
                                startTimeCounterForSubscriber();
                            mlayoutConnecting.setVisibility(LinearLayout.GONE);

                            imgLoading.setAnimation(null);

                        } else {
                            // Any other status is only logged; no ping or timer starts, and the
                            // answer countdown has already stopped because isSubscriber is true.
                            System.out.println("CALL_STATUS_LOG (belirsiz2) = " + status);
                        }
                    } catch (JSONException e) {
                        AppUtil.printError(e);
                    }
                }
            });


        }
    }

    public void sendButtonClick(View view) {
        // Clicks are ignored while a previous text has not yet been handed to sendMessage.
        if (isSendLastMessage) {
            lastMessage = mEditMessage.getText().toString();

            // Empty input is ignored and the edit box keeps its content.
            if (!StringUtils.isEmpty(lastMessage)) {
                mEditMessage.setText("");

                isSendLastMessage = false;

                // The line is shown locally at once, marked as outgoing by type false, before the
                // server request is made.
                NMessage entity = new NMessage();
                entity.userName = getString(R.string.video_message_me);
                entity.content = entity.userName + ": " + lastMessage;
                entity.type = false;
                messageList.add(entity);
                mMessageListAdapter.notifyDataSetChanged();
                openMessageList();
                sendMessage();
            }
        }
    }


    private void openMessageList() {
        mListViewMessage.setAlpha(1);
        // Scrolls to the newest line so an appended message is visible when the list opens.
        mListViewMessage.smoothScrollToPosition(mMessageListAdapter.getCount() - 1);
        mListViewMessage.setVisibility(LinearLayout.VISIBLE);
        mLayoutMessageArea.setVisibility(LinearLayout.VISIBLE);
        isShowMessage = true;
    }

    private void closeMessageList() {
        // Hides the keyboard together with the list so the input does not stay focused over the
        // video.
        AppUtil.collapseKeyboard(mEditMessage);
        mListViewMessage.setVisibility(LinearLayout.GONE);
        mLayoutMessageArea.setVisibility(LinearLayout.GONE);
        isShowMessage = false;
    }


    /**
     * Does nothing without a session; otherwise it removes and releases the subscriber and then
     * the publisher, and finally disconnects.
     */
    private void disconnectSession() {
        if (mSession == null) {
            return;
        }

        if (mSubscriber != null) {
            mSubscriberViewContainer.removeView(mSubscriber.getView());
            mSession.unsubscribe(mSubscriber);
            mSubscriber.destroy();
            // Each reference is nulled after destroy so a repeated call skips that part.
            mSubscriber = null;
        }

        if (mPublisher != null) {
            mPublisherViewContainer.removeView(mPublisher.getView());
            mSession.unpublish(mPublisher);
            mPublisher.destroy();
            mPublisher = null;
        }
        mSession.disconnect();
    }


    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation dialog as the exit button.
        btnExit.performClick();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        try {
            if (mSession != null) {
                // The session is told the activity resumed; any failure is caught and printed.
                mSession.onResume();
            }
        } catch (Exception e) {
            AppUtil.printError(e);
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();

        // The session is torn down in onPause only when the activity is finishing, not on a
        // temporary pause.
        if (mSession != null && this.isFinishing()) {
            disconnectSession();
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onPause");

        RingToneManager.getInstance().closeRingtone();

        // Stopping the activity ends the call with the same choice of reason as the exit button;
        // after an earlier close, closeCall returns at its guard.
        if (OpenTokConfig.whoCall == OpenTokConfig.WhoCall.me) {
            if (mSubscriber == null) {
                closeCall(AppParameters.CallActionTypes.callerCancelled);
            } else {
                closeCall(AppParameters.CallActionTypes.callClosed);
            }
        } else {
            closeCall(AppParameters.CallActionTypes.callClosed);
        }

        // whoCall is reset only after closeCall, which reads it to choose the reason.
        OpenTokConfig.whoCall = OpenTokConfig.WhoCall.none;

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        RingToneManager.getInstance().closeRingtone();
        // Releases the wake lock acquired in onCreate.
        mWakeLock.release();
        disconnectSession();
        super.onDestroy();
    }
}
