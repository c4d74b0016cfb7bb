/*
 * Drives the gift panel. It loads gifts from the local database into a one-page pager of
 * GiftPartPageFragment grids and serves as the callback those pages call on selection. Picking a
 * gift stores it and fills the message and icon views. The send button posts the chosen gift for
 * the user passed to show, and a true result plays a grow animation. When that animation ends,
 * hide closes the panel and resets the user and gift fields, so a new show and a new pick are both
 * needed before sending works again.
 */
package com.galveto.sisfu.newui.objects;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.fragments.slider.GiftPartPageFragment;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * هدیه ها
 */
public class GiftSliderManager implements View.OnTouchListener, CallBackWithArgument<DBModel.Gift> {

    /**
     * Public and static, so all instances share it and it holds whatever the most recent show or
     * hide call set.
     */
    public static boolean isOpen;
    /**
     * Static count read by the adapter. It stays 0 unless a constructor found gifts and set it to
     * 1, and that single page holds the whole list.
     */
    private static int pageCount;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private LinearLayout mLayout;
    private ViewPager mViewPager;
    private LinearLayout mLayoutSendArea;
    private LinearLayout mLayoutGiftAnimLayout;
    private ImageView mImgAnimGift;
    private ImageView mSelectedGiftIcon;
    private TextView mTxtMessage;
    private ImageButton mBtnSend;
    private String selectedUserID;
    private boolean isAvailable;
    private List<DBModel.Gift> giftList;
    private Animation giftGrowAnim;
    private CallBackWithArgument<DBModel.Gift> onSendGiftCallback;
    private String selectedGiftID;
    private DBModel.Gift selectedGift;

    //`````````````````````````````````````````` Method

    /**
     * @param view root layout of the slider
     */
    public GiftSliderManager(View view) {

        mLayout = (LinearLayout) view;
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mLayoutGiftAnimLayout = (LinearLayout) view.findViewById(R.id.layoutGiftAnimLayout);
        mLayoutSendArea = (LinearLayout) view.findViewById(R.id.layoutSendArea);
        mLayoutSendArea.setVisibility(View.GONE);
        mLayoutGiftAnimLayout.setVisibility(View.GONE);
        mSelectedGiftIcon = (ImageView) view.findViewById(R.id.imgSelectedGiftIcon);
        mSelectedGiftIcon.setVisibility(View.GONE);
        mImgAnimGift = (ImageView) view.findViewById(R.id.imgAnimGift);
        mTxtMessage = (TextView) view.findViewById(R.id.txtMessage);
        mBtnSend = (ImageButton) view.findViewById(R.id.btnSend);

        mLayout.setOnTouchListener(this);
        selectedUserID = "";
        mSelectedGiftIcon.setVisibility(View.GONE);

        // Gifts are read through the shared BaseActivity instance, so that activity must exist
        // before this manager is built.
        giftList = MatDB.getInstance(BaseActivity.instance).getGifts();

        // With an empty list no adapter is set, so the pager stays blank, and
        // onlySendGiftAnimation later returns early.
        isAvailable = (giftList.size() > 0);

        if (isAvailable) {
            pageCount = 1;

            // Uses the shared activity's fragment manager, so the page fragments are registered
            // with that activity.
            mPagerAdapter = new ScreenSlidePagerAdapter(BaseActivity.instance.getSupportFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);
        }

        // handle event
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide sets both ids to empty, show sets the user, and only a gift pick through
                // Invoke sets the gift id. A send without a user or without a gift therefore does
                // nothing at all.
                if (StringUtils.isEmpty(selectedUserID))
                    return;

                if (StringUtils.isEmpty(selectedGiftID))
                    return;

                // The request carries the target user, the gift id and an empty message body.
                Map<String, String> params = new HashMap<>();
                params.put("id", selectedUserID);
                params.put("gift_id", selectedGiftID);
                params.put("content", "");

                UserProcess.giftSend(params, new CallBackWithArgument<JSONObject>() {
                    @Override
                    public void Invoke(JSONObject result) {

                        try {
                            // User info is reloaded from every response before the flag is
                            // checked, so it updates even when the result is false.
                            NUserData.getInstance().loadUserInfo(result);

                            // A missing result key throws JSONException, which is only logged. A
                            // false result leaves the panel and its selection unchanged.
                            if (result.getBoolean("result")) {
                                beginSendGiftAnimation();
                                // The callback runs only when one is registered and selectedGift
                                // is set. Otherwise a toast confirms the send.
                                if (onSendGiftCallback != null && selectedGift != null)
                                    onSendGiftCallback.Invoke(selectedGift);
                                else
                                    AppUtil.toast(BaseActivity.instance, BaseActivity.instance.getString(R.string.gift_sent));
                            }
                        } catch (JSONException error) {
                            AppUtil.printError(error);
                        }
                    }
                });

            }
        });


        // Starting hidden also resets every selection field before the first show.
        hide();
    }

    /**
     * Shows the panel with its send area for the given user. Any gift picked since the last hide
     * stays selected.
     */
    public void show(String userID) {

        mLayout.setVisibility(View.VISIBLE);
        mLayoutSendArea.setVisibility(View.VISIBLE);
        selectedUserID = userID;
        isOpen = true;
    }

    public void hide() {

        // Resets views and state together. Clearing the gift and user ids here is what keeps the
        // send button inert until the next show and pick.
        mLayoutGiftAnimLayout.setVisibility(View.GONE);
        mSelectedGiftIcon.setVisibility(View.GONE);
        mLayout.setVisibility(View.GONE);
        mLayoutSendArea.setVisibility(View.GONE);
        // Dropping the reference and clearing the image's animation stops a grow animation that is
        // still playing.
        giftGrowAnim = null;
        mImgAnimGift.clearAnimation();
        isOpen = false;
        mTxtMessage.setText("");
        selectedGift = null;
        selectedGiftID = "";
        selectedUserID = "";
    }

    /**
     * Begin play gift animation
     */
    private void beginSendGiftAnimation() {

        // Swaps the send area for the animation layer and attaches the grow animation to the
        // image. Its end listener calls hide, which closes the whole panel.
        mLayoutGiftAnimLayout.setVisibility(View.VISIBLE);
        mSelectedGiftIcon.setVisibility(View.VISIBLE);
        mLayoutSendArea.setVisibility(View.GONE);

        giftGrowAnim = AnimationUtils.loadAnimation(BaseActivity.instance, R.anim.grow_and_alpha_anim);

        giftGrowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mImgAnimGift.setAnimation(giftGrowAnim);
    }

    /**
     * show animation only
     */
    public void onlySendGiftAnimation(int giftID) {

        // Plays the grow animation for a gift found by numeric id, without sending anything. For
        // example, giftID 7 matches the gift whose id string is "7". An unknown id or an empty
        // list does nothing.
        if (giftList.size() == 0)
            return;

        DBModel.Gift gift = null;
        for (DBModel.Gift g : giftList) {
            if (g.id.equals(String.valueOf(giftID))) {
                gift = g;
                break;
            }
        }

        if (gift != null) {
            // Only the outer layout is made visible, not the send area. Only the gift id is set,
            // so selectedGift keeps its previous value.
            mLayout.setVisibility(View.VISIBLE);
            selectedGiftID = gift.id;
            // The drawable is looked up by the name gift_ plus the id, so each gift id needs a
            // resource with that name.
            mImgAnimGift.setImageResource(
                    AppUtil.getDrawableByName(BaseActivity.instance, "gift_" + gift.id));
            beginSendGiftAnimation();
        }
    }

    public void addOnSendGiftCallback(CallBackWithArgument<DBModel.Gift> onSendGiftCallback) {
        this.onSendGiftCallback = onSendGiftCallback;
    }

    //`````````````````````````````````````````` Event
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is examined, and returning false leaves the touch unconsumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float y = event.getY();

                // touches above the pager area close the slider
                float difHeight = mLayout.getMeasuredHeight() - (mViewPager.getMeasuredHeight() + 70);

                // The threshold is the layout height minus the pager height and a 70-pixel margin.
                // With a 1000-pixel layout and a 600-pixel pager, the threshold is 330: a touch at
                // y 300 closes the slider, while one at y 400 does not.
                if (y < difHeight)
                    hide();
        }
        return false;
    }

    //`````````````````````````````````````````` Inner Class or Interface
    @Override
    public void Invoke(DBModel.Gift gift) {
        // on select gift callback
        if (mTxtMessage != null) {
            // Called by a page grid when a gift is tapped. It stores the gift for the send button
            // and shows the gift's name, price and icon.
            selectedGift = gift;
            selectedGiftID = gift.id;
            // Builds the quoted gift name, the gift label, the price and the coin label, separated
            // by single spaces.
            mTxtMessage.setText("\"" + gift.name + "\"" +
                    " " + BaseActivity.instance.getString(R.string.gift) +
                    " " + gift.price + " " + BaseActivity.instance.getString(R.string.coin));

            mImgAnimGift.setImageResource(AppUtil.getDrawableByName(BaseActivity.instance, "gift_" + gift.id));
            mSelectedGiftIcon.setImageResource(AppUtil.getDrawableByName(BaseActivity.instance, "gift_" + gift.id));
            mSelectedGiftIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slider Adapter
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Every position receives the full gift list, so with pageCount 1 all gifts sit in one
            // grid. The manager itself is passed as the selection callback.
            GiftPartPageFragment giftPartPageFragment = new GiftPartPageFragment();
            giftPartPageFragment.setFragment(giftList, GiftSliderManager.this);
            return giftPartPageFragment;
        }

        @Override
        public int getCount() {
            // Returns the static count, so the number of pages follows whichever instance set it
            // last.
            return pageCount;
        }


    }
}
