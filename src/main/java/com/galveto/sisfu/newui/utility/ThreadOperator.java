/*
 * Run and RunInBackground both hand off to start, which computes the work on a new thread and
 * posts the result through mainHandler, so after always runs on the UI thread. Run also shows a
 * non-cancelable, indeterminate progress dialog on AppControl.ActiveActivity and dismisses it just
 * before after runs.
 */
package com.galveto.sisfu.newui.utility;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.callback.CallBackWithResult;

/**
 * Runs work off the UI thread and hands its result to a callback on the UI thread.
 */
public class ThreadOperator {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows the wait message with its title while the work runs.
     */
    public static <T> void Run(Object owner, final CallBackWithResult<T> work, final CallBackWithArgument<T> after,
                               String title, String message) {
        final ProgressDialog progress = ProgressDialog.show(AppControl.ActiveActivity, title, message, true, false);
        start(work, new CallBackWithArgument<T>() {
            @Override
            public void Invoke(T result) {
                try {
                    // A failed dismiss is only logged, so after still receives the result.
                    progress.dismiss();
                } catch (Exception e) {
                    AppUtil.printError(e);
                }
                after.Invoke(result);
            }
        });
    }

    public static <T> void RunInBackground(Object owner, final CallBackWithResult<T> work, final CallBackWithArgument<T> after) {
        start(work, after);
    }

    private static <T> void start(final CallBackWithResult<T> work, final CallBackWithArgument<T> after) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = work.Result();
                } catch (Exception e) {
                    // A throwing work is logged and after then receives null, so every after
                    // callback must accept null.
                    AppUtil.printError(e);
                }
                // Copied into a final local because the posted anonymous Runnable can only capture
                // final or effectively final variables.
                final T value = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        after.Invoke(value);
                    }
                });
            }
        }).start();
    }
}
