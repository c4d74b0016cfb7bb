/*
 * Backs a list of notifications whose rows can be swiped open to reveal a delete button, and whose
 * front view opens a purchase prompt, a gift dialog or a profile screen. getView binds name, text,
 * date, read state and photo into a recycled row and hands the row to a SwipeItemAdapterMangerImpl
 * that tracks open rows. The adapter listens to each row it inflates, so onOpen and onClose keep
 * currentOpenPosition and isSwipeOpen in step and report changes through the Boolean callback. The
 * close methods and notifyDataSetChanged run closeSwipeItem, which resets that state and reports
 * false; tapping an unread notification marks it read and triggers that reset.
 */
package com.galveto.sisfu.newui.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.galveto.sisfu.newui.NPurchaseActivity;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.models.NNotification;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.utility.AppControl;
import com.galveto.sisfu.newui.utility.AppParameters;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.List;

public class NNotificationAdapter extends ArrayAdapter<NNotification> implements SwipeItemMangerInterface, SwipeAdapterInterface, SwipeLayout.SwipeListener {
    /**
     * Row layout inflated for each new row; it must contain every id looked up in getView,
     * including R.id.swipe, which getSwipeLayoutResourceId also returns.
     */
    private int resourceId;
    /**
     * Receives the row position after the user confirms deletion; the adapter does not remove the
     * item from its list itself.
     */
    private CallBackWithArgument<Integer> onRemoveNotifyCallBack;
    /**
     * Told true when a row opens while none was marked open, and false whenever the open state is
     * cleared.
     */
    private CallBackWithArgument<Boolean> onAllClearNotifyCallBack;

    /**
     * Keeps per-position open state across view recycling; the swipe interface methods below
     * delegate to it.
     */
    private SwipeItemAdapterMangerImpl mItemManger;

    /**
     * Layout last starting or finishing an open; onClose reports a close only for this same
     * layout.
     */
    SwipeLayout currentActiveSwipe;
    /**
     * Keeps the Boolean callback from reporting true again when a second row opens while one is
     * open.
     */
    boolean isSwipeOpen = false;
    /**
     * -1 means no row is open; getView closes each bound row whose position differs, so recycled
     * views do not stay swiped open.
     */
    int currentOpenPosition;

    public NNotificationAdapter(Context context, int resource, List<NNotification> objects, CallBackWithArgument<Integer> onRemoveNotifyCallBack, CallBackWithArgument<Boolean> onAllClearNotifyCallBack) {
        super(context, resource, objects);

        this.resourceId = resource;
        this.onRemoveNotifyCallBack = onRemoveNotifyCallBack;
        this.onAllClearNotifyCallBack = onAllClearNotifyCallBack;

        this.mItemManger = new SwipeItemAdapterMangerImpl(this);
        this.currentOpenPosition = -1;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NotifyHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);

            // Runs for newly inflated rows; recycled rows tell the manager their new position
            // below.
            mItemManger.initialize(convertView, position);

            holder = new NotifyHolder();
            holder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
            holder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
            holder.trash = (LinearLayout) convertView.findViewById(R.id.trash);
            holder.front = (LinearLayout) convertView.findViewById(R.id.front);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.swipe = (SwipeLayout) convertView.findViewById(R.id.swipe);
            // Added only at inflation, so a recycled row never gathers duplicate listeners.
            holder.swipe.addSwipeListener(this);

            convertView.setTag(holder);
        } else {
            holder = (NotifyHolder) convertView.getTag();
            mItemManger.updateConvertView(convertView, position);
        }

        if (getItem(position) != null && position < getCount()) {
            final NNotification notification = getItem(position);
            holder.txtUserName.setText(notification.userName);
            holder.txtContent.setText(notification.text);
            holder.txtDate.setText(notification.date);

            // Unread notifications get a tinted background and bold name and text; read ones
            // revert to white and normal weight, which must be reset because the view may be
            // recycled.
            if(notification.isNew) {
                holder.front.setBackgroundColor(getContext().getResources().getColor(R.color.list_not_read_bgcolor));
                holder.txtUserName.setTypeface(null, Typeface.BOLD);
                holder.txtContent.setTypeface(null, Typeface.BOLD);
            }
            else {
                holder.front.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
                holder.txtUserName.setTypeface(null, Typeface.NORMAL);
                holder.txtContent.setTypeface(null, Typeface.NORMAL);
            }

            Glide.with(getContext()).load(notification.photoUrl).into(holder.imgProfile);

            // Example: with row 2 open, binding position 4 into a recycled view closes it, while
            // binding position 2 leaves it as it is.
            if(currentOpenPosition != position)
                holder.swipe.close();

            // The listener captures this bind's notification object, so it is set on every bind
            // rather than only at inflation.
            holder.front.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A locked notification shows its own lockedMessage; only confirming the
                    // dialog opens NPurchaseActivity, and the notification stays unread.
                    if(notification.isLocked) {
                        NDialog.show(notification.lockedMessage, NDialog.DialogTypeMultiOptions.OkeyCancel, new CallBack() {
                            @Override
                            public void Invoke() {
                               BaseActivity.instance.startActivity(NPurchaseActivity.class);
                            }
                        });
                    }
                    else {
                        // Gift notifications open a dialog in place; all other types open the
                        // sender's profile with userID passed as an extra.
                        if(notification.type == AppParameters.RecordStatusType.gift)
                            openGift(notification);
                        else {
                            Intent i = new Intent(BaseActivity.instance, NProfileActivity.class);
                            i.putExtra("userID", notification.userID);
                            BaseActivity.instance.startActivity(i);
                        }

                        // The flag is changed on the list item itself, and notifyDataSetChanged
                        // then rebinds rows and closes any open swipe, reporting false to the
                        // owner.
                        if(notification.isNew) {
                            notification.isNew = false;
                            notifyDataSetChanged();
                        }
                    }
                }
            });

            // Set on every bind so the captured position matches the row now shown.
            holder.trash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeNotification(position);
                }
            });
        }
        return convertView;
    }

    /**
     * Builds a full-width, untitled dialog on AppControl.ActiveActivity and fills it from the gift
     * row that MatDB returns for notification.giftID. If no gift is found the dialog is never
     * shown. The image is looked up by name, e.g. gift id 7 gives gift_7, and the price gets the "
     * Jeton" suffix, e.g. 50 becomes "50 Jeton". Any exception while building or filling the
     * dialog is caught and passed to AppUtil.printError, so a failure leaves the list as it was.
     */
    public void openGift(NNotification notification) {
        try {
            final Dialog dialog = new Dialog(AppControl.ActiveActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_giftdialog);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            // Starting from the window's current attributes keeps its other settings while only
            // width and height change.
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            ImageView imgGift = (ImageView) dialog.findViewById(R.id.imgGift);
            TextView txtGift = (TextView) dialog.findViewById(R.id.txtGift);
            TextView txtGiftPrice = (TextView) dialog.findViewById(R.id.txtGiftPrice);
            TextView txtGiftContent = (TextView) dialog.findViewById(R.id.txtGiftContent);
            Button btnUpdate = (Button) dialog.findViewById(R.id.btnUpdate);

            DBModel.Gift gift = MatDB.getInstance(getContext()).getGiftByID(notification.giftID);
            if(gift != null) {
                txtGift.setText(gift.name);
                txtGiftPrice.setText(gift.price + " Jeton");
                txtGiftContent.setText(notification.text);
                imgGift.setImageResource(AppUtil.getDrawableByName(getContext(), "gift_" + gift.id));

                btnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
        catch (Exception e) {
            AppUtil.printError(e);
        }
    }

    /**
     * Reports false even when no row was open, so every close path and data change notifies the
     * owner.
     */
    private void closeSwipeItem() {
        currentActiveSwipe = null;
        onAllClearNotifyCallBack.Invoke(false);
        isSwipeOpen = false;
        currentOpenPosition = -1;
    }

    /**
     * On confirmation all rows are closed first, which also reports false, and then the owner is
     * asked to remove the position captured when the dialog was shown.
     */
    private void removeNotification(final int position) {
        NDialog.show(BaseActivity.instance.getString(R.string.NotifyDeleteConfirm), NDialog.DialogTypeMultiOptions.YesCancel, new CallBack() {
            @Override
            public void Invoke() {
                closeAllItems();
                onRemoveNotifyCallBack.Invoke(position);
            }
        });
    }

    /**
     * Closing every row after a data change stops an open row from carrying over onto different
     * data.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mItemManger.closeAllItems();
        closeSwipeItem();
    }

    /**
     * Child views of one row, cached in the row's tag so findViewById runs once per inflated row.
     */
    static class NotifyHolder {
        public ImageView imgProfile;
        public ImageView imgType;
        public LinearLayout trash;
        public LinearLayout front;
        public TextView txtUserName;
        public TextView txtContent;
        public TextView txtDate;
        public SwipeLayout swipe;
    }

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        // Each close method clears the local state before delegating, so false is reported even
        // when the manager closes only one row.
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

    /**
     * The same child id marks the SwipeLayout for every position.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public void onStartOpen(SwipeLayout layout) {
        currentActiveSwipe = layout;
    }

    @Override
    public void onOpen(SwipeLayout layout) {
        currentActiveSwipe = layout;
        // The manager, which listens first, holds the opened row's position.
        currentOpenPosition = mItemManger.getOpenItems().get(0);
        // currentActiveSwipe was just set, so only isSwipeOpen decides; true is reported once
        // until a close resets the flag.
        if(currentActiveSwipe != null && !isSwipeOpen) {
            onAllClearNotifyCallBack.Invoke(true);
            isSwipeOpen = true;
        }
    }

    /**
     * The SwipeListener interface requires these hooks; the adapter needs only open and close.
     */
    @Override
    public void onStartClose(SwipeLayout layout) {

    }

    @Override
    public void onClose(SwipeLayout layout) {
        // A close of any other layout, such as a row the manager shuts when another opens, does
        // not report false.
        if(currentActiveSwipe != null && currentActiveSwipe == layout && isSwipeOpen) {
            onAllClearNotifyCallBack.Invoke(false);
            isSwipeOpen = false;
        }
    }

    @Override
    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

    }

    @Override
    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

    }
}
