/*
 * Handles incoming FCM messages. A data payload is dispatched on its "type" value, and a
 * notification payload is shown using its body text. Call types fill the static OpenTokConfig
 * fields and start NCallActivity. Chat and revoke messages go to the message controllers, and
 * alert types update counters and then either reload an open notification fragment or post a
 * notification. Any other type is stored as a service special message. State passes through
 * statics: message supplies the notification text, and the AppParameters fields track push ids and
 * senders. BaseActivity.instance and BaseFragment.instance decide what is on screen.
 */
package com.galveto.sisfu.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.NCallActivity;
import com.galveto.sisfu.newui.NMessageActivity;
import com.galveto.sisfu.newui.fragments.BaseFragment;
import com.galveto.sisfu.newui.fragments.NMessageFragment;
import com.galveto.sisfu.newui.fragments.NNotificationFragment;
import com.galveto.sisfu.newui.utility.AppParameters;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.MyPreference;
import com.galveto.sisfu.newui.utility.OpenTokConfig;
import com.galveto.sisfu.push.NotificationService;

import java.util.ArrayList;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set from each data payload's "type" key before dispatch.
     */
    String type="";
    /**
     * Static and read by showNotification as the notification text, so it must be assigned before
     * showNotification runs; both receive paths assign it first.
     */
    public  static  String message="";
    public static final String ACTION_MESSAGE_TAG = "com.galveto.sisfu.sisfu.action.message";
    public static final String ACTION_AVAILABLE_TAG = "com.galveto.sisfu.sisfu.action.available";
    public static final String ACTION_NOTIFICATION_TAG = "com.galveto.sisfu.sisfu.action.notification";
    public static final String ACTION_NOTIFY_GIFT_TAG = "com.galveto.sisfu.sisfu.action.gift";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message carrying both payloads runs both branches. The notification body then
        // overwrites message and a second notification is posted.
        if (remoteMessage.getData().size() > 0) {
            parseToMessage(remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("SisfuLogs","Message Notification Body: " + remoteMessage.getNotification().getBody());
            message = remoteMessage.getNotification().getBody();
            // This key is neither "2" nor "3", so the notification uses ACTION_NOTIFICATION_TAG
            // and its id is filed under this key in PushControl.
            showNotification("deneme");
        }

    }

    private void parseToMessage(Map<String, String> data) {
        try {
            Log.e("SisfuLogs",data.get("type")+"|"+data.get("message"));

            // The launcher badge is updated only when BaseActivity.instance is null. Example: a
            // stored "4" becomes 5, which is saved and applied. A stored value that is not a
            // number throws and skips the rest of the dispatch.
            if(BaseActivity.instance==null){
                String count=MyPreference.getInstance().getString(getApplication(), MyPreference.COUNT_SHORTCUT_BADGER,"0");
                int countInt=Integer.parseInt(count);
                countInt++;
                MyPreference.getInstance().setString(getApplication(), MyPreference.COUNT_SHORTCUT_BADGER,String.valueOf(countInt));
                ShortcutBadger.applyCount(getApplication(), countInt);
            }
            // A payload without a "type" key leaves type null, so the first equals call throws and
            // the catch below prints it; nothing is shown.
            type=data.get("type");
            message=data.get("message");
            String messageId =data.get("messageId");



            // The video and voice branches differ only in the call_type extra. Both set the
            // OpenTokConfig statics, with fromPush true and whoCall set to other, before starting
            // the activity.
            if(type.equals("video")){
                OpenTokConfig.stratus=data.get("stratus");
                OpenTokConfig.otherUserId=data.get("fromUserId");
                OpenTokConfig.otherUsername=data.get("fromUserName");
                OpenTokConfig.otherUserPhoto=data.get("fromUserPhoto");
                OpenTokConfig.fromPush=true;
                OpenTokConfig.whoCall=OpenTokConfig.WhoCall.other;
                Intent i = (new Intent()).setClass(getApplication(), NCallActivity.class);
                // Starting an activity from a service or application context requires
                // FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("call_type", "video");
                getApplication().startActivity(i);

            }else if(type.equals("voice")){
                OpenTokConfig.stratus=data.get("stratus");
                OpenTokConfig.otherUserId=data.get("fromUserId");
                OpenTokConfig.otherUsername=data.get("fromUserName");
                OpenTokConfig.otherUserPhoto=data.get("fromUserPhoto");
                OpenTokConfig.fromPush=true;
                OpenTokConfig.whoCall=OpenTokConfig.WhoCall.other;
                Intent i = (new Intent()).setClass(getApplication(), NCallActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("call_type", "voice");
                getApplication().startActivity(i);
            }

            else if(type.equals("chat")){
                // The sender is kept in AppParameters.PushFromUserID before routing, so code that
                // runs later can read it.
                AppParameters.PushFromUserID = data.get("fromUserId");
                PushMessageController(AppParameters.PushFromUserID);
                if(BaseActivity.instance!=null) {
                    // The message count is bumped only when BaseActivity.instance exists, after
                    // the controller has run.
                    BaseActivity.instance.addToCountOfMessage();
                }
            }

            else if(type.equals("revoke")){
                AppParameters.PushFromUserID = data.get("fromUserId");
                // Revoke only sends a broadcast when NMessageActivity is current; otherwise no
                // notification is shown, but the count still rises.
                PushRevokeController(AppParameters.PushFromUserID,messageId);
                if(BaseActivity.instance!=null) {
                    BaseActivity.instance.addToCountOfMessage();
                }
            }

            else if(type.equals("gift")) {
                if(BaseActivity.instance!=null) {
                    BaseActivity.instance.addToCountOfNotification();
                }

                // When the notification fragment is showing, the gift is broadcast to
                // NotificationService with ACTION_NOTIFICATION_TAG instead of being posted.
                // Otherwise a type "1" notification is shown.
                if (BaseActivity.instance != null && BaseFragment.instance!=null && BaseFragment.instance instanceof NNotificationFragment ) {
                    Intent intent = new Intent(this, NotificationService.class);
                    intent.setAction(ACTION_NOTIFICATION_TAG);
                    sendBroadcast(intent);
                } else {
                    AppParameters.PushFromUserID = data.get("fromUserId");
                    showNotification("1");
                }



            }
            else if(type.equals("givemeacall") ||
                    type.equals("visitor") ||
                    type.equals("like") ||
                    type.equals("qlike") ||
                    type.equals("missedcall")){
                if(BaseActivity.instance!=null) {
                    BaseActivity.instance.addToCountOfNotification();
                }

                // Reloads the open notification fragment instead of notifying. The remaining two
                // branches both show type "1", whether or not an activity exists.
                if (BaseActivity.instance != null && BaseFragment.instance!=null && BaseFragment.instance instanceof NNotificationFragment ) {
                    BaseFragment.instance.reloadPage();
                }
                else if(BaseActivity.instance!=null){
                    showNotification("1");
                }
                else{
                    showNotification("1");
                }
            }else if(type.equals("available")){

                AppParameters.PushFromUserID = data.get("fromUserId");

                // Type "3" maps to ACTION_AVAILABLE_TAG in showNotification.
                showNotification("3");
            }else{
                // Any unlisted type lands here. Its "cid" and text become the service special
                // message, shown as type "0" with the notification tag.
                AppParameters.ServiceSpecialMessageId=data.get("cid");
                AppParameters.ServiceSpecialMessage =message;
                showNotification("0");
            }
        }catch (Exception ex){
            // Any exception in the dispatch is printed, and the rest of the dispatch is skipped.
            AppUtil.printError(ex);
        }
    }
    /**
     * With NMessageActivity current, the update goes out as a "message.reciver" broadcast with no
     * notification. With the message fragment showing, the code notifies and reloads; in all other
     * cases it only notifies. instanceof is false for a null instance, so that case also just
     * notifies.
     */
    public void PushMessageController(String MessageFromId) {
        if(BaseActivity.instance instanceof NMessageActivity) {
            Intent intent = new Intent("message.reciver");
            intent.putExtra("user_id", MessageFromId);
            intent.putExtra("type","message");
            sendBroadcast(intent);
        }
        else if(BaseFragment.instance instanceof NMessageFragment) {
            showNotification("2");
            BaseFragment.instance.reloadPage();
        }else{
            showNotification("2");
        }
    }
    /**
     * Sends a broadcast only when NMessageActivity is current, passing both the sender and the
     * revoked message id.
     */
    public void PushRevokeController(String MessageFromId,String messageId) {
        if(BaseActivity.instance instanceof NMessageActivity) {
            Intent intent = new Intent("message.reciver");
            intent.putExtra("user_id", MessageFromId);
            intent.putExtra("message_id",messageId);
            intent.putExtra("type","revoke");
            sendBroadcast(intent);
        }

    }
    private void showNotification(String MessageType) {

        // PushId is incremented before use, so each call gets a new notification id and does not
        // replace an earlier notification. Example: PushId 5 becomes 6, which is used below.
        AppParameters.PushId++;
        AppParameters.IsNotify = true;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String tag;
        if (MessageType.equals("2")) {
            tag = ACTION_MESSAGE_TAG;
        }else if (MessageType.equals("3")) {
            tag = ACTION_AVAILABLE_TAG;
        }
        else {
            tag = ACTION_NOTIFICATION_TAG;
        }
        // Groups ids by type key. Example: two chat pushes with ids 6 and 7 leave PushControl "2"
        // holding [6, 7].
        if(!AppParameters.PushControl.containsKey(MessageType)) {
            AppParameters.PushControl.put(MessageType, new ArrayList<Integer>());
        }
            AppParameters.PushControl.get(MessageType).add(AppParameters.PushId);


        Intent shareIntent = new Intent(this, NotificationService.class);
        shareIntent.setAction(tag);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A broadcast PendingIntent, so tapping the notification sends the tag action to
        // NotificationService rather than opening an activity directly.
        PendingIntent intent = PendingIntent.getBroadcast(this, 0, shareIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_notify);
        // Auto-cancel removes the notification on tap. The static message supplies both the
        // expanded text and the collapsed text.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher_small_notify)
                        .setLargeIcon(icon)
                        .setColor(ContextCompat.getColor(this, R.color.appColor))
                        .setAutoCancel(true)
                        .setContentIntent(intent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message);

        // Posting under the new PushId keeps each notification separate in the shade.
        notificationManager.notify(
                AppParameters.PushId,
                mBuilder.build());


    }
}
