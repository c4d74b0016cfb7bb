/*
 * List adapter for records whose rows are SwipeLayouts that slide open to reveal a trash button.
 * The swipe item-manager interface is implemented by delegating to a SwipeItemAdapterMangerImpl,
 * while the adapter also listens to every row's swipe events itself. It tracks one open row
 * through currentOpenPosition, currentActiveSwipe and isSwipeOpen, and reports open and closed
 * changes through onAllClearRecordCallBack with true or false. Deleting asks for confirmation,
 * closes all rows, then passes the position to onRemoveRecordCallBack; notifyDataSetChanged resets
 * all swipe state.
 */
package com.galveto.sisfu.newui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.NProfileActivity;
import com.galveto.sisfu.newui.models.NRecord;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NRecordsAdapter extends ArrayAdapter<NRecord> implements SwipeItemMangerInterface, SwipeAdapterInterface, SwipeLayout.SwipeListener {

    private int resourceId;
    /**
     * Caches the row's views, including the SwipeLayout and the trash area it reveals.
     */
    static class RecordHolder {
        public ImageView imgProfile, imgIconType, imgType;
        public TextView txtLogLine1, txtLogLine2, txtLogLine3;
        public LinearLayout layoutRecordInfo, trash;
        public SwipeLayout swipe;
    }

    /**
     * Called with the list position of the record whose deletion was confirmed; this adapter does
     * not remove the item itself.
     */
    private CallBackWithArgument<Integer> onRemoveRecordCallBack;
    /**
     * Called with true when a row opens while none is flagged open, and with false when that row
     * closes or swipe tracking is reset.
     */
    private CallBackWithArgument<Boolean> onAllClearRecordCallBack;
    /**
     * The row layout that last started opening or opened; onClose reports a close only for this
     * same layout.
     */
    SwipeLayout currentActiveSwipe;

    public NRecordsAdapter(Context context, int resourceId, List<NRecord> objects,
                           CallBackWithArgument<Integer> onRemoveRecordCallBack,
                           CallBackWithArgument<Boolean> onAllClearRecordCallBack) {
        super(context, resourceId, objects);
        this.resourceId = resourceId;
        this.onRemoveRecordCallBack = onRemoveRecordCallBack;
        this.onAllClearRecordCallBack = onAllClearRecordCallBack;
        mItemManger = new SwipeItemAdapterMangerImpl(this);
        // -1 means no row is open, so getView closes every row it binds until one opens.
        currentOpenPosition = -1;
    }

    /**
     * Keeps the true and false callbacks alternating: a second open while already flagged open
     * does not fire true again.
     */
    boolean isSwipeOpen = false;
    int currentOpenPosition;
    @Override
    @NonNull
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecordHolder recordHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);

            // The swipe manager is set up when a view is first inflated, and told the new position
            // each time the view is recycled.
            mItemManger.initialize(convertView, position);

            recordHolder = new RecordHolder();
            recordHolder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
            recordHolder.imgIconType = (ImageView) convertView.findViewById(R.id.imgIconType);
            recordHolder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
            recordHolder.txtLogLine1 = (TextView) convertView.findViewById(R.id.txtLogLine1);
            recordHolder.txtLogLine2 = (TextView) convertView.findViewById(R.id.txtLogLine2);
            recordHolder.txtLogLine3 = (TextView) convertView.findViewById(R.id.txtLogLine3);
            recordHolder.layoutRecordInfo = (LinearLayout) convertView.findViewById(R.id.layoutRecordInfo);
            recordHolder.trash = (LinearLayout) convertView.findViewById(R.id.trash);
            recordHolder.swipe = (SwipeLayout) convertView.findViewById(R.id.swipe);
            // Added only when a view is inflated, so recycled views don't collect extra listeners.
            recordHolder.swipe.addSwipeListener(this);
            convertView.setTag(recordHolder);
        }

        else {
            recordHolder = (RecordHolder) convertView.getTag();
            mItemManger.updateConvertView(convertView, position);
        }
        if ( getItem(position) != null && position < getCount()) {
            final NRecord record = getItem(position);
            recordHolder.txtLogLine1.setText(record.logLine1);
            recordHolder.txtLogLine2.setText(record.logLine2);
            recordHolder.txtLogLine3.setText(record.logLine3);

            // An empty gift id or the literal text "null" falls back to the status icon; otherwise
            // the drawable named "gift_" plus the id is used, e.g. gift id 12 gives gift_12.
            if(!StringUtils.isEmpty(record.giftID) && !record.giftID.equals("null")) {
                recordHolder.imgIconType.setImageResource(AppUtil.getDrawableByName(BaseActivity.instance,"gift_" + record.giftID));
            }
            else {
                recordHolder.imgIconType.setImageResource(record.recordStatus.getValue());
            }

            // Direction comes from the status's text form: any status whose name contains
            // "incoming" gets the income icon, all others the outgoing one.
            if(record.recordStatus.toString().contains("incoming")) {
                recordHolder.imgType.setImageResource(R.mipmap.ic_record_income);
            }
            else {
                recordHolder.imgType.setImageResource(R.mipmap.ic_record_outcome);
            }

            // Both the profile photo and the record info area open the profile of record.userID,
            // passed under the "userID" key.
            recordHolder.imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userID", record.userID);
                    BaseActivity.instance.startActivity(NProfileActivity.class, bundle);
                }
            });

            recordHolder.layoutRecordInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userID", record.userID);
                    BaseActivity.instance.startActivity(NProfileActivity.class, bundle);
                }
            });

            Glide.with(getContext())
                    .load(record.photo)
                    .into(recordHolder.imgProfile);

            // A recycled view may still be open from the row it showed before; closing it unless
            // this is the open position keeps the trash button from appearing on another record,
            // e.g. with row 3 open, row 7 bound into row 3's old view gets closed.
            if(currentOpenPosition != position) {
                recordHolder.swipe.close();
            }

            recordHolder.trash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured at bind time is the one handed to the delete flow.
                    deleteRecord(position);
                }
            });
        }
        return convertView;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, which the manager uses to find the layout inside
        // each row view.
        return R.id.swipe;
    }

    @Override
    public void onStartOpen(SwipeLayout swipeLayout) {
        currentActiveSwipe = swipeLayout;
    }

    @Override
    public void onOpen(SwipeLayout swipeLayout) {
        currentActiveSwipe = swipeLayout;
        // The manager, which listens first, holds the opened row's position.
        currentOpenPosition = mItemManger.getOpenItems().get(0);
        // Only the first open since the last reset sends true; if row 2 opens while row 5 is still
        // flagged open, nothing more is sent.
        if(currentActiveSwipe != null && !isSwipeOpen) {
            onAllClearRecordCallBack.Invoke(true);
            isSwipeOpen = true;
        }
    }

    @Override
    public void onStartClose(SwipeLayout swipeLayout) {

    }

    @Override
    public void onClose(SwipeLayout swipeLayout) {
        // Closing a layout other than the active one, such as one the manager shuts when another
        // opens, sends no false callback.
        if(currentActiveSwipe != null && currentActiveSwipe == swipeLayout && isSwipeOpen) {
            onAllClearRecordCallBack.Invoke(false);
            isSwipeOpen = false;
        }
    }

    @Override
    public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {

    }

    @Override
    public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {

    }

    /**
     * Unlike onClose, this sends false unconditionally and clears all three tracking fields, even
     * if no row was open.
     */
    private void closeSwipeItem() {
        currentActiveSwipe = null;
        onAllClearRecordCallBack.Invoke(false);
        isSwipeOpen = false;
        currentOpenPosition = -1;
    }

    private void deleteRecord(final int position) {
        // Only the confirming option runs the callback; rows are closed before removal so no open
        // state stays tied to a position that is about to change.
        NDialog.show(BaseActivity.instance.getString(R.string.NotifyDeleteConfirm), NDialog.DialogTypeMultiOptions.YesCancel, new CallBack() {
            @Override
            public void Invoke() {
                closeAllItems();
                onRemoveRecordCallBack.Invoke(position);
            }
        });
    };

    @Override
    public void notifyDataSetChanged() {
        // Every data change ends with all rows closed and tracking reset, so an open position does
        // not carry over to a different record after the list shifts.
        super.notifyDataSetChanged();

        mItemManger.closeAllItems();
        closeSwipeItem();
    }

    private SwipeItemAdapterMangerImpl mItemManger;

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }
    /**
     * Each closing method resets the adapter's own tracking before delegating, so the false
     * callback fires even when no row was open.
     */
    @Override
    public void closeItem(int position) {
        closeSwipeItem();
        mItemManger.closeItem(position);
    }
    @Override
    public void closeAllExcept(SwipeLayout layout) {
        closeSwipeItem();
        mItemManger.closeAllExcept(layout);
    }
    @Override
    public void closeAllItems() {
        closeSwipeItem();
        mItemManger.closeAllItems();
    }
    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }
    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }
    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        closeSwipeItem();
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }
    @Override
    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }
    @Override
    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }

}
