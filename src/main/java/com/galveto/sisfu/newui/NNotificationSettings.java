/*
 * Lets the user switch five notification preferences and sends each change to the server. init
 * copies the stored flags from the shared NUserData into fields and shows them through
 * updateSwitchs, which also enables the four specific switches only while the "all" switch is on.
 * Every checked change updates its field, sends a request and redraws all switches. isTouched
 * keeps programmatic setChecked calls, such as those made during init, from sending requests: it
 * starts false and becomes true on the first touch of any switch, and nothing here sets it back.
 * Each server reply is loaded back into NUserData.
 */
package com.galveto.sisfu.newui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.NewServiceList.NotificationType;
import com.galveto.sisfu.newui.services.NotificationProcess;

import java.util.HashMap;

import org.json.JSONObject;

public class NNotificationSettings extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener, View.OnClickListener {

    private Toolbar toolbar;
    private Switch swNotifyAll, swNotifyLike, swNotifyGift, swNotifyMissedCall, swNotifyMessage;
    /**
     * Set by onTouch; once true it stays true for the life of the activity.
     */
    private boolean isTouched;
    private NUserData nUser;
    /**
     * Local copies of the stored flags; updateSwitchs always draws the switches from these, not
     * from NUserData.
     */
    private boolean notifyAll, notifyLike, notifyGift, notifyMissedCall, notifyMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nnotification_settings);

        init();
    }

    private void init() {

        setCurrentBackButton(findViewById(R.id.imgBtnBack));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.notify_setting_title));
        // connect to view
        swNotifyAll = (Switch) findViewById(R.id.swNotifyAll);
        swNotifyAll.setOnCheckedChangeListener(this);
        swNotifyAll.setOnTouchListener(this);
        swNotifyLike = (Switch) findViewById(R.id.swNotifyLike);
        swNotifyLike.setOnCheckedChangeListener(this);
        swNotifyLike.setOnTouchListener(this);
        swNotifyGift = (Switch) findViewById(R.id.swNotifyGift);
        swNotifyGift.setOnCheckedChangeListener(this);
        swNotifyGift.setOnTouchListener(this);
        swNotifyMissedCall = (Switch) findViewById(R.id.swNotifyMissedCall);
        swNotifyMissedCall.setOnCheckedChangeListener(this);
        swNotifyMissedCall.setOnTouchListener(this);
        swNotifyMessage = (Switch) findViewById(R.id.swNotifyMessage);
        swNotifyMessage.setOnCheckedChangeListener(this);
        swNotifyMessage.setOnTouchListener(this);

        // load current settings
        isTouched = false;
        // isTouched is false before the switches are first set here, so the checked-change
        // callbacks fired by updateSwitchs send nothing.
        nUser = NUserData.getInstance();
        notifyAll = nUser.getNotify().isAll();
        notifyLike = nUser.getNotify().isLike();
        notifyGift = nUser.getNotify().isGift();
        notifyMissedCall = nUser.getNotify().isMissedCall();
        notifyMessage = nUser.getNotify().isMessage();
        //apply value to switch
        updateSwitchs();
    }

    private void updateSwitchs() {

        // Turning "all" off disables the other four but keeps their checked state, e.g. all=false
        // and like=true shows like checked but greyed out.
        if (notifyAll) {
            swNotifyLike.setEnabled(true);
            swNotifyGift.setEnabled(true);
            swNotifyMessage.setEnabled(true);
            swNotifyMissedCall.setEnabled(true);
        } else {
            swNotifyLike.setEnabled(false);
            swNotifyGift.setEnabled(false);
            swNotifyMessage.setEnabled(false);
            swNotifyMissedCall.setEnabled(false);
        }
        swNotifyAll.setChecked(notifyAll);
        swNotifyLike.setChecked(notifyLike);
        swNotifyGift.setChecked(notifyGift);
        swNotifyMessage.setChecked(notifyMessage);
        swNotifyMissedCall.setChecked(notifyMissedCall);
    }

    private void makeRequestApplyToChanged(NotificationType type, Switch _switch) {

        // Requests are skipped until the user has touched a switch.
        if (isTouched) {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", type.toString());
            // The enum name goes as "type" and the new state as "action", "1" for on and "0" for
            // off.
            params.put("action", String.valueOf((_switch.isChecked() ? 1 : 0)));
            NotificationProcess.applyToChangingSetting(params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    // Loading the reply into the shared user data means the next opening of this
                    // screen reads the server's view of the settings.
                    NUserData.getInstance().loadUserInfo(arg);
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView == swNotifyAll) {
            notifyAll = isChecked;
            makeRequestApplyToChanged(NotificationType.notification_all, swNotifyAll);
        } else if (buttonView == swNotifyGift) {
            notifyGift = isChecked;
            makeRequestApplyToChanged(NotificationType.notification_gift, swNotifyGift);
        } else if (buttonView == swNotifyLike) {
            notifyLike = isChecked;
            makeRequestApplyToChanged(NotificationType.notification_like, swNotifyLike);
        } else if (buttonView == swNotifyMissedCall) {
            notifyMissedCall = isChecked;
            makeRequestApplyToChanged(NotificationType.notification_missedcall, swNotifyMissedCall);
        } else if (buttonView == swNotifyMessage) {
            notifyMessage = isChecked;
            makeRequestApplyToChanged(NotificationType.notification_message, swNotifyMessage);
        }
        // Redrawing after every change makes toggling "all" enable or disable the other switches
        // immediately.
        updateSwitchs();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the switch still toggles normally.
        isTouched = true;
        return false;
    }
}
