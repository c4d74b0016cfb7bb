package com.galveto.sisfu.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.NSplashActivity;
import com.galveto.sisfu.newui.fragments.BaseFragment;
import com.galveto.sisfu.newui.fragments.NNotificationFragment;
import com.galveto.sisfu.newui.utility.AppParameters;

/**
 * Receives the push notifications' taps (their PendingIntents carry the action and the new-task
 * flags) and opens the app through the splash screen, which hands the action on to the main
 * screen: messages tab, notifications tab, or the profile of AppParameters.PushFromUserID.
 * The in-app broadcast sent while the notification list is open (no new-task flag) reloads that
 * list instead.
 */
public class NotificationService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the new-task flag and with the notification list in front, the list is reloaded
        // in place.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0
                && BaseActivity.instance != null && BaseFragment.instance instanceof NNotificationFragment) {
            BaseFragment.instance.reloadPage();
            return;
        }

        Intent start = new Intent(context, NSplashActivity.class);
        // The tapped notification's action is passed on to the splash screen.
        start.setAction(intent.getAction());
        // The splash screen reads the user id back from this extra into PushFromUserID.
        start.putExtra("userID", AppParameters.PushFromUserID);
        // A receiver is not an activity, so NEW_TASK is needed; CLEAR_TASK drops the screens that
        // were open.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(start);
    }
}
