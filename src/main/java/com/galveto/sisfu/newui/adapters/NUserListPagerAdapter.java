/*
 * Builds one swipeable card per NUser for a ViewPager, showing the same profile fields and buttons
 * as the list rows plus a zodiac icon, a photo count and question text. instantiateItem inflates a
 * card into the public field view, adds it to the container and then calls getView, which reads
 * that field. The field therefore points at the most recently created card, and getView must run
 * right after it is set. Like, favorite and profile taps go back to the owner through constructor
 * callbacks, while message and call taps go through BaseActivity.instance.
 */
package com.galveto.sisfu.newui.adapters;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.NMessageActivity;
import com.galveto.sisfu.newui.models.NMessageSession;
import com.galveto.sisfu.newui.models.NUser;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NUserListPagerAdapter extends PagerAdapter {
    /**
     * Holds the card inflated last. Each instantiateItem overwrites it, so it does not identify
     * the page currently on screen.
     */
    public  ViewGroup view;
    /**
     * The owner's list, not a copy made here. getCount reads its size on every call and getView
     * indexes it by position, so changes to it must be followed by notifyDataSetChanged, as
     * PagerAdapter requires.
     */
    List<NUser> userList;
    CallBackWithArgument<Integer> onLikeCallBack;
    CallBackWithArgument<Integer> onLikeQuestionCallBack;
    CallBackWithArgument<Integer> onFavoriteCallBack;
    CallBackWithArgument<String> onClickUserProfile;
    CallBackWithArgument<Integer> onNotifyMeCallBack;
    CallBack onChangeQuestion;

    public NUserListPagerAdapter(List<NUser> userList, CallBackWithArgument<String> onClickUserProfile, CallBackWithArgument<Integer> onLikeCallBack, CallBackWithArgument<Integer> onLikeQuestionCallBack, CallBackWithArgument<Integer> onFavoriteCallBack, CallBackWithArgument<Integer> onNotifyMeCallBack, CallBack onChangeQuestion) {
        this.userList = userList;
        this.onLikeCallBack = onLikeCallBack;
        this.onLikeQuestionCallBack = onLikeQuestionCallBack;
        this.onFavoriteCallBack = onFavoriteCallBack;
        this.onClickUserProfile = onClickUserProfile;
        this.onNotifyMeCallBack = onNotifyMeCallBack;
        this.onChangeQuestion = onChangeQuestion;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {



        // Inflates with attachToRoot false and then adds the card explicitly. This puts it in the
        // pager once and returns the card itself as the page key.
        view = (ViewGroup) LayoutInflater.from(BaseActivity.instance).inflate(R.layout.row_nuser_gallery, collection, false);

        collection.addView(view);

        // Must follow the assignment above, because getView finds its child views through the
        // field rather than a parameter.
        getView(position);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Removes the card that instantiateItem returned as the key for this page.
        collection.removeView((View) view);
    }


    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the card view itself, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone on notifyDataSetChanged, so ViewPager destroys and
        // re-instantiates each page. Changed like or favorite state is picked up at the cost of
        // rebuilding the cards.
        return POSITION_NONE;
    }


    /**
     * Binds the card in view to the user at position and attaches its listeners. No holder is
     * kept, since each card is inflated fresh and bound once.
     */
    private void getView(final int position){


        final CardView cardView = (CardView) view.findViewById(R.id.card_view);
        final ImageView imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
        final ImageView imgZodiacIcon = (ImageView) view.findViewById(R.id.imgZodiacIcon);
        final TextView txtName = (TextView) view.findViewById(R.id.txtName);
        final TextView txtAge = (TextView) view.findViewById(R.id.txtAge);
        final TextView txtContent = (TextView) view.findViewById(R.id.txtContent);
        final TextView txtQuestionTitle = (TextView) view.findViewById(R.id.txtQuestionTitle);
        final TextView txtLocation = (TextView) view.findViewById(R.id.txtLocation);
        final TextView txtPhotoCount = (TextView) view.findViewById(R.id.txtPhotoCount);

        final ImageButton btnFavorite = (ImageButton) view.findViewById(R.id.btnFavorite);
        final ImageButton btnLike = (ImageButton) view.findViewById(R.id.btnLike);
        final ImageButton btnMessage = (ImageButton) view.findViewById(R.id.btnMessage);
        final ImageButton btnMicrophone = (ImageButton) view.findViewById(R.id.btnMicrophone);
        final ImageButton btnCamera = (ImageButton) view.findViewById(R.id.btnCamera);

        final LinearLayout layoutLocation = (LinearLayout) view.findViewById(R.id.layoutLocation);
        final LinearLayout layoutPhotoCount = (LinearLayout) view.findViewById(R.id.layoutPhotoCount);


        // Clears the image before Glide loads the new one.
        imgProfile.setImageBitmap(null);


        final NUser user = userList.get(position);

        txtName.setText(user.name);
        txtAge.setText(user.age);
        txtLocation.setText(user.location);

        // Same rule as the list rows: empty text or the literal "null" hides the location block.
        if (StringUtils.isEmpty(user.location) || user.location.equals("null")) {
            layoutLocation.setVisibility(View.GONE);
        } else
            layoutLocation.setVisibility(View.VISIBLE);

        if (user.isMessageOpen)
            btnMessage.setImageResource(R.mipmap.ic_message);
        else
            btnMessage.setImageResource(R.mipmap.ic_message_off);

        // Any status other than online or offline, null included, shows the busy icon.
        if (user.cameraStatus == NUser.LiveStatus.online)
            btnCamera.setImageResource(R.mipmap.ic_camera);
        else if (user.cameraStatus == NUser.LiveStatus.offline)
            btnCamera.setImageResource(R.mipmap.ic_camera_off);
        else
            btnCamera.setImageResource(R.mipmap.ic_camera_busy);

        if (user.microphoneStatus == NUser.LiveStatus.online)
            btnMicrophone.setImageResource(R.mipmap.ic_microphone);
        else if (user.microphoneStatus == NUser.LiveStatus.offline)
            btnMicrophone.setImageResource(R.mipmap.ic_microphone_off);
        else
            btnMicrophone.setImageResource(R.mipmap.ic_microphone_busy);


        if (user.isFavorite)
            btnFavorite.setImageResource(R.mipmap.ic_favorite_full);
        else
            btnFavorite.setImageResource(R.mipmap.ic_favorite);

        if (user.isLike)
            btnLike.setImageResource(R.mipmap.ic_like_full);
        else
            btnLike.setImageResource(R.mipmap.ic_like);

        // The count appears only for albums with more than one photo. A null or one-photo album
        // hides it, and an album of 3 shows "3".
        if (user.album == null || user.album.size() <= 1) {
            layoutPhotoCount.setVisibility(View.GONE);
        } else {
            layoutPhotoCount.setVisibility(View.VISIBLE);
            txtPhotoCount.setText(String.valueOf(user.album.size()));
        }

        // Builds the drawable name from the zodiac id, for example zodiacID 5 gives
        // "zodiac_5_white", which AppUtil.getDrawableByName resolves against the app's resources.
        imgZodiacIcon.setImageResource(AppUtil.getDrawableByName(BaseActivity.instance, "zodiac_" + user.zodiacID + "_white"));

        txtContent.setText(user.content);
        txtQuestionTitle.setText(user.contentHeader);




        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like is reported only while the user is not yet liked; repeated taps on a liked
                // card do nothing.
                if (!user.isLike)
                    onLikeCallBack.Invoke(position);
            }
        });



        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the list adapter, this session also carries the user's content as
                // userQuestion.
                if (user.isMessageOpen) {
                    NMessageSession messageSession = new NMessageSession();
                    messageSession.userID = user.id;
                    messageSession.userName = user.name;
                    messageSession.photoUrl = user.photoUrl;
                    messageSession.userQuestion = user.content;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("message_session", messageSession);
                    BaseActivity.instance.startActivity(NMessageActivity.class, bundle);
                }


            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reported on every tap regardless of the current favorite state.
                onFavoriteCallBack.Invoke(position);

            }
        });

        // A tap anywhere on the card outside the buttons opens the profile by user id.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onClickUserProfile.Invoke(user.id);
            }
        });






        // Calls the user with "video" or "voice" whatever status icon is showing.
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.instance.callToUser(user, "video");
            }
        });

        btnMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.instance.callToUser(user, "voice");
            }
        });

        // Glide exceptions are logged and swallowed so the card is still bound.
        try {
            Glide.with(BaseActivity.instance).load(user.photoUrl).into(imgProfile);
        } catch (Exception ex) {
            AppUtil.printError(ex);
        }



    }


    /**
     * Plays scale_out on the view for type 1 and scale_in for type 0; any other type starts
     * nothing. Both animations are loaded on each call.
     */
    private void StartAnimation(View imgView, int type) {
        Animation animEmptyLikeOut = AnimationUtils.loadAnimation(BaseActivity.instance, R.anim.scale_out);
        Animation animEmptyLikeIn = AnimationUtils.loadAnimation(BaseActivity.instance, R.anim.scale_in);

        if (type == 1)
            imgView.startAnimation(animEmptyLikeOut);
        else if (type == 0)
            imgView.startAnimation(animEmptyLikeIn);
    }

}
