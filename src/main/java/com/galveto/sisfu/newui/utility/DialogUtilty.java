/*
 * Shows a full-screen, non-cancelable dialog with a message and a clock that counts down from
 * `time` seconds. It offers one button that opens NPurchaseActivity and one that only closes the
 * dialog. A Handler reposts a Runnable every second; each run formats the remaining time as
 * hh:mm:ss and puts it on screen through BaseActivity.instance on the UI thread. The one-element
 * arrays are state shared between that Runnable and the dismiss listener, which lets the listener
 * stop further reposting.
 */
package com.galveto.sisfu.newui.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.NPurchaseActivity;

import java.util.concurrent.TimeUnit;

public class DialogUtilty {
    public static void OutOfLimitDialog(Context context, String msg, final long time) {

        final Dialog dialog = new Dialog(BaseActivity.instance);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_out_of_limit);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the window's current attributes first keeps its other settings, so only the size
        // changes to fill the screen.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        final TextView txtTime = (TextView) dialog.findViewById(R.id.txtTime);


        txtMessage.setText(msg);
        // Anonymous classes can capture only final locals, so one-element arrays let the Runnable
        // and the listener change these values.
        final boolean dismiss[] = {false};
        final int timer[] = {0};
        // A Handler built without a Looper binds to the calling thread's Looper, so this method
        // must run on a thread that has one.
        final Handler handler = new Handler();
        // Counts down once per second until the time runs out or the dialog is dismissed
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Ticks done so far are subtracted from the total, and a negative result is
                // clamped to zero. For example, time=3725 and timer=0 give 3,725,000 ms, which
                // shows as 01:02:05: 1 hour, 62-60=2 minutes and 3725-3720=5 seconds.
                long MilliSecond = (time - timer[0]) * 1000;
                if (MilliSecond < 0) {
                    MilliSecond = 0;
                }
                final String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(MilliSecond), TimeUnit.MILLISECONDS.toMinutes(MilliSecond) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(MilliSecond)),
                        TimeUnit.MILLISECONDS.toSeconds(MilliSecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(MilliSecond)));
                BaseActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtTime.setText(hms);
                    }
                });
                // At zero nothing is reposted, so the clock stops at 00:00:00. Otherwise the
                // Runnable counts one more tick and runs again in 1000 ms, unless the dialog was
                // dismissed.
                if (MilliSecond == 0) {
                } else if (!dismiss[0]) {
                    timer[0]++;
                    handler.postDelayed(this, 1000);
                }

            }

        };
        // The first tick runs at once, so the full time shows as soon as the dialog opens.
        handler.postDelayed(runnable, 0);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BaseActivity.instance.startActivity(NPurchaseActivity.class);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        // Both buttons close the dialog through dismiss, so this flag is what ends the countdown
        // in either case.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss[0] = true;
            }
        });

        dialog.show();


    }
}
