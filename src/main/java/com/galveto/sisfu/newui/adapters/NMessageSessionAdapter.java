/*
 * Backs a list of message sessions whose rows can be swiped open to reveal a delete button.
 * getView binds each session's name, text, date, read and flash state and photo into a recycled
 * row, and hands the row to a SwipeItemAdapterMangerImpl that tracks which rows are open. The
 * adapter registers itself as the swipe listener of each row it inflates, so onOpen and onClose
 * keep currentOpenPosition and isSwipeOpen in step and report changes through the Boolean
 * callback. The close methods and notifyDataSetChanged run closeSwipeItem, which resets that state
 * and reports false, and deletion is confirmed in a dialog before the Integer callback receives
 * the position.
 */
package com.galveto.sisfu.newui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.galveto.sisfu.newui.NMessageActivity;
import com.galveto.sisfu.newui.models.NMessageSession;
import com.galveto.sisfu.newui.objects.NDialog;

import java.util.List;

public class NMessageSessionAdapter extends ArrayAdapter<NMessageSession> implements SwipeItemMangerInterface, SwipeAdapterInterface, SwipeLayout.SwipeListener{
    /**
     * Row layout inflated for each new row; it must contain every id looked up in getView,
     * including R.id.swipe, which getSwipeLayoutResourceId also returns.
     */
    private int resourceId;
    /**
     * Receives the row position after the user confirms deletion; the adapter does not remove the
     * item from its list itself.
     */
    private CallBackWithArgument<Integer> onRemoveMessageCallBack;
    /**
     * Told true when a row opens while none was marked open, and false whenever the open state is
     * cleared, so the owner can react to whether a row is swiped open.
     */
    private CallBackWithArgument<Boolean> onAllClearMessageCallBack;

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
     * already open.
     */
    boolean isSwipeOpen = false;
    /**
     * -1 means no row is open; getView closes each bound row whose position differs, so a recycled
     * view now showing another position does not stay swiped open.
     */
    int currentOpenPosition;

    public NMessageSessionAdapter(Context context, int resource, List<NMessageSession> objects, CallBackWithArgument<Integer> onRemoveMessageCallBack, CallBackWithArgument<Boolean> onAllClearMessageCallBack) {
        super(context, resource, objects);

        this.resourceId = resource;
        this.onRemoveMessageCallBack = onRemoveMessageCallBack;
        this.onAllClearMessageCallBack = onAllClearMessageCallBack;

        this.mItemManger = new SwipeItemAdapterMangerImpl(this);

        this.currentOpenPosition = -1;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MessageHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);

            // Called for newly inflated rows; recycled rows tell the manager their new position
            // below.
            mItemManger.initialize(convertView, position);

            holder = new MessageHolder();
            holder.imgProfile = (ImageView) convertView.findViewById(R.id.imgItemProfile);
            holder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
            holder.imgFlash = (ImageView) convertView.findViewById(R.id.imgFlash);
            holder.trash = (LinearLayout) convertView.findViewById(R.id.trash);
            holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            holder.txtDateTime = (TextView) convertView.findViewById(R.id.txtDateTime);
            holder.llSelect = (LinearLayout) convertView.findViewById(R.id.front);
            holder.swipe = (SwipeLayout) convertView.findViewById(R.id.swipe);
            // Added only at inflation, so a recycled row never gathers duplicate listeners.
            holder.swipe.addSwipeListener(this);

            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
            mItemManger.updateConvertView(convertView, position);
        }

        if (getItem(position) != null && position < getCount()) {
            final NMessageSession message = getItem(position);
            holder.txtUserName.setText(message.userName);
            holder.txtContent.setText(message.content);
            holder.txtDateTime.setText(message.date);

            // Flash sessions get the yellow background whether read or not; for example
            // isNew=false with isFlash=true still shows yellow_light, and only the name weight
            // depends on isNew.
            if(message.isNew) {
                if(message.isFlash)
                    holder.llSelect.setBackgroundColor(getContext().getResources().getColor(R.color.yellow_light));
                else
                    holder.llSelect.setBackgroundColor(getContext().getResources().getColor(R.color.list_not_read_bgcolor));
                holder.txtUserName.setTypeface(null, Typeface.BOLD);
            }
            else {
                if(message.isFlash)
                    holder.llSelect.setBackgroundColor(getContext().getResources().getColor(R.color.yellow_light));
                else
                    holder.llSelect.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
                holder.txtUserName.setTypeface(null, Typeface.NORMAL);
            }

            // type true selects the incoming icon, false the outgoing one.
            if(message.type)
                holder.imgType.setImageResource(R.mipmap.ic_record_income);
            else
                holder.imgType.setImageResource(R.mipmap.ic_record_outcome);

            if(message.isFlash) {
                holder.imgFlash.setVisibility(View.VISIBLE);
                // The cast requires imgFlash's drawable to be an AnimationDrawable; posting the
                // start defers it until the view's message queue runs after this bind.
                final AnimationDrawable anim = (AnimationDrawable) holder.imgFlash.getDrawable();
                holder.imgFlash.post(new Runnable() {

                    @Override
                    public void run () {
                        anim.start();
                    }
                });
            }
            else {
                holder.imgFlash.setVisibility(View.GONE);
                holder.imgFlash.post(null);
            }

            Glide.with(getContext()).load(message.photoUrl).into(holder.imgProfile);

            // Example: with row 3 open, binding position 5 into a recycled view closes it, while
            // binding position 3 leaves it as it is.
            if(currentOpenPosition != position)
                holder.swipe.close();

            // Listeners are set on every bind so they capture the current position rather than the
            // one the recycled view first showed.
            holder.trash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeMessage(position);
                }
            });

            holder.llSelect.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every event on the front view; only ACTION_UP opens
                    // NMessageActivity, passing the session as a Serializable under
                    // message_session.
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP: {
                            NMessageSession messageSession = getItem(position);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("message_session", messageSession);
                            BaseActivity.instance.startActivity(NMessageActivity.class, bundle);
                        }
                        break;
                    }
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * Reports false even when no row was open, so every close path and data change notifies the
     * owner.
     */
    private void closeSwipeItem() {
        currentActiveSwipe = null;
        onAllClearMessageCallBack.Invoke(false);
        isSwipeOpen = false;
        currentOpenPosition = -1;
    }

    /**
     * On confirmation all rows are closed first, which also reports false, and then the owner is
     * asked to remove the position captured when the dialog was shown.
     */
    private void removeMessage(final int position) {
        NDialog.show(BaseActivity.instance.getString(R.string.MessageDeleteConfirm), NDialog.DialogTypeMultiOptions.YesCancel, new CallBack() {
            @Override
            public void Invoke() {
                closeAllItems();
                onRemoveMessageCallBack.Invoke(position);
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
    static class MessageHolder {
        public ImageView imgProfile;
        public ImageView imgType;
        public ImageView imgFlash;
        public LinearLayout trash;
        public TextView txtUserName;
        public TextView txtContent;
        public TextView txtDateTime;
        public LinearLayout llSelect;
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
            onAllClearMessageCallBack.Invoke(true);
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
            onAllClearMessageCallBack.Invoke(false);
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
