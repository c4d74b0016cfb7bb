/*
 * Shows a bottom-anchored, full-width list dialog through one shared instance: callers first store
 * the item strings and a click listener, then call show. Both settings stay on the singleton
 * between calls, so a later show reuses the last list and listener unless they are replaced.
 */
package com.galveto.sisfu.newui.objects;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galveto.sisfu.R;

public class NDialogBottom {

    private static NDialogBottom ourInstance = new NDialogBottom();

    private String[] list;
    private AdapterView.OnItemClickListener listener;

    public static NDialogBottom getInstance() {
        return ourInstance;
    }

    private NDialogBottom() {

    }

    public void addList(String[] aItems) {
        this.list = aItems;
    }

    public void addOnClickItemListener(AdapterView.OnItemClickListener aListener) {
        this.listener = aListener;
    }

    public void show(Context aContext) {
        show(aContext, false);
    }

    /**
     * The one-argument overload passes false, so by default back press and outside touches do not
     * close the sheet.
     */
    public void show(Context aContext, boolean aIsCancelable) {
        final Dialog mOnDialog = new Dialog(aContext, R.style.DialogSlideAnim);
        mOnDialog.setContentView(R.layout.layout_bottom_dialog);
        mOnDialog.setCancelable(aIsCancelable);

        Window window = mOnDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height makes the window sit on
        // the bottom edge and grow only as tall as the list.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        window.setLayout(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        ListView mListView = (ListView) mOnDialog.findViewById(R.id.listView);
        ArrayAdapter mArrayAdapter = new ArrayAdapter(aContext, R.layout.row_bottom_dialog, list);
        mListView.setAdapter(mArrayAdapter);
        // Dismisses first, then forwards the same adapter view, row view, position and id to the
        // stored listener.
        mListView.setOnItemClickListener((adapterView, view, i, l) -> {
            mOnDialog.dismiss();
            listener.onItemClick(adapterView, view, i, l);
        });

        mOnDialog.show();
    }

    /**
     * show does not call this check; it only reports whether both a list and a listener have been
     * stored.
     */
    public boolean isShowReady() {
        return list != null && listener != null;
    }

}
