/*
 * Adapter that turns a list of NUser objects into card rows for a RecyclerView, one row per user,
 * all inflated from the same gallery layout. Binding fills each card with the user's profile text,
 * photo and status icons, and sets click listeners. Like, favorite and profile taps are passed
 * back through the callbacks given to the constructor. Message, camera and microphone taps act
 * directly on the shared BaseActivity.instance. The item count is one higher than the list size,
 * and the bind guard leaves that final position without data or listeners.
 */
package com.galveto.sisfu.newui.adapters;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.NMessageActivity;
import com.galveto.sisfu.newui.NUserGallery;
import com.galveto.sisfu.newui.models.NMessageSession;
import com.galveto.sisfu.newui.models.NUser;
import com.galveto.sisfu.newui.objects.NTextView;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NUserListRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list reference itself, not a copy, so the caller's changes show up once
     * the adapter is notified.
     */
    List<NUser> userList;

    /**
     * The Integer callbacks receive the adapter position of the tapped row; onClickUserProfile
     * instead receives the user's id string.
     */
    CallBackWithArgument<Integer> onLikeCallBack;
    CallBackWithArgument<Integer> onLikeQuestionCallBack;
    CallBackWithArgument<Integer> onFavoriteCallBack;
    CallBackWithArgument<String> onClickUserProfile;
    CallBackWithArgument<Integer> onNotifyMeCallBack;

    public NUserListRecycleAdapter(List<NUser> _userList, CallBackWithArgument<String> _onClickUserProfile,
            CallBackWithArgument<Integer> _onLikeCallBack,
            CallBackWithArgument<Integer> _onLikeQuestionCallBack,
            CallBackWithArgument<Integer> _onFavoriteCallBack, CallBackWithArgument<Integer> _onNotifyMeCallBack) {
        userList = _userList;
        onLikeCallBack = _onLikeCallBack;
        onLikeQuestionCallBack = _onLikeQuestionCallBack;
        onFavoriteCallBack = _onFavoriteCallBack;
        onClickUserProfile = _onClickUserProfile;
        onNotifyMeCallBack = _onNotifyMeCallBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the gallery row layout, because viewType is ignored.
        View vGallery = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_nuser_gallery, parent, false);
        return new ViewHolderGallery(vGallery);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, final int position) {
        // Binding needs all three checks to pass. The extra position added by getItemCount equals
        // userList.size(), so it fails the first check and its row keeps only what the layout
        // inflated.
        if (position < userList.size() && userList.get(position) != null && _holder instanceof ViewHolderGallery) {
            final NUser user = userList.get(position);
            ViewHolderGallery holder = (ViewHolderGallery) _holder;
            holder.txtName.setText(user.name);
            holder.txtAge.setText(user.age);
            holder.txtLocation.setText(user.location);
            // The location row is hidden both when the text is empty and when it is the literal
            // text "null".
            if (!StringUtils.isEmpty(user.location) && !user.location.equals("null"))
                holder.layoutLocation.setVisibility(View.VISIBLE);
            else
                holder.layoutLocation.setVisibility(View.GONE);

            if (user.isMessageOpen)
                holder.btnMessage.setImageResource(R.mipmap.ic_message);
            else
                holder.btnMessage.setImageResource(R.mipmap.ic_message_off);

            // An online status shows the normal icon and offline shows the off icon. Every other
            // value, including a null status, falls through to the busy icon; the microphone below
            // follows the same rule.
            if (user.cameraStatus == NUser.LiveStatus.online)
                holder.btnCamera.setImageResource(R.mipmap.ic_camera);
            else if (user.cameraStatus == NUser.LiveStatus.offline)
                holder.btnCamera.setImageResource(R.mipmap.ic_camera_off);
            else
                holder.btnCamera.setImageResource(R.mipmap.ic_camera_busy);

            if (user.microphoneStatus == NUser.LiveStatus.online)
                holder.btnMicrophone.setImageResource(R.mipmap.ic_microphone);
            else if (user.microphoneStatus == NUser.LiveStatus.offline)
                holder.btnMicrophone.setImageResource(R.mipmap.ic_microphone_off);
            else
                holder.btnMicrophone.setImageResource(R.mipmap.ic_microphone_busy);

            // user states
            if (user.isFavorite)
                holder.btnFavorite.setImageResource(R.mipmap.ic_favorite_full);
            else
                holder.btnFavorite.setImageResource(R.mipmap.ic_favorite);

            if (user.isLike) {
                holder.btnLike.setImageResource(R.mipmap.ic_like_full);
            } else {
                holder.btnLike.setImageResource(R.mipmap.ic_like);
            }

            // The badge appears only when the album has more than one photo. For example, 3 photos
            // show "3", while a single photo or no album hides the badge.
            if (user.album != null && user.album.size() > 1) {
                holder.layoutPhotoCount.setVisibility(View.VISIBLE);
                holder.txtPhotoCount.setText(String.valueOf(user.album.size()));
            } else {
                holder.layoutPhotoCount.setVisibility(View.GONE);
            }

            // The drawable is looked up by a name built from the zodiac id, so zodiacID 5 resolves
            // "zodiac_5_white".
            holder.imgZodiacIcon.setImageResource(AppUtil.getDrawableByName(BaseActivity.instance, "zodiac_" + user.zodiacID + "_white"));

            holder.txtContent.setText(user.content);
            holder.txtQuestionTitle.setText(user.contentHeader);

            // Holders are recycled, so every bind replaces the listeners, and each one captures
            // this bind's user and position. The like callback fires only while the user is not
            // yet liked, so tapping a liked row does nothing.
            holder.btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!user.isLike)
                        onLikeCallBack.Invoke(position);
                }
            });

            holder.btnMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens while messaging is closed. Otherwise a session is built from
                    // the user's id, name, photo and content and passed to NMessageActivity under
                    // the "message_session" key.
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

            holder.btnFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the like button, this fires on every tap whatever the favorite state,
                    // leaving any toggling to the callback.
                    onFavoriteCallBack.Invoke(position);
                }
            });

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the card reports the user's id, not the row position.
                    onClickUserProfile.Invoke(user.id);
                }
            });

            holder.btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call starts regardless of the status icon shown. The camera asks for
                    // "video" and the microphone below asks for "voice".
                    BaseActivity.instance.callToUser(user, "video");
                }
            });

            holder.btnMicrophone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.instance.callToUser(user, "voice");
                }
            });

            // Any exception thrown while starting the image load is printed and binding still
            // finishes.
            try {
                Glide.with(BaseActivity.instance).load(user.photoUrl).into(holder.imgProfile);
            } catch (Exception ex) {
                AppUtil.printError(ex);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list size, so the last position maps to no user and is skipped by the
        // bind guard.
        return userList.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Adds nothing beyond the base behaviour.
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Opens NUserGallery with the name in the "user_name" extra. On Lollipop and later the given
     * view becomes a shared element under the transition name "imgTransition", so the target
     * screen needs a view with that name to animate into. Older versions start the activity
     * without the animation.
     */
    public void goToProfile(View sharedElement, String userName) {
        Intent intent = new Intent(BaseActivity.instance, NUserGallery.class);
        intent.putExtra("user_name", userName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(BaseActivity.instance,
                            sharedElement, // Shared element
                            "imgTransition");
            BaseActivity.instance.startActivity(intent, options.toBundle());
        } else {
            BaseActivity.instance.startActivity(intent);
        }
    }

    /**
     * Holds the profile image, an edit icon and an NTextView for a header row, looked up once when
     * the holder is built.
     */
    public static class ViewHolderHeader extends RecyclerView.ViewHolder {
        public NTextView txtContent;
        public ImageView imgProfile;
        public ImageView imgEdit;

        public ViewHolderHeader(View view) {
            super(view);
            imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
            imgEdit = (ImageView) view.findViewById(R.id.imgEdit);
            txtContent = (NTextView) view.findViewById(R.id.txtContent);

            // Starts the profile image empty instead of showing whatever the layout defines.
            imgProfile.setImageBitmap(null);
        }
    }

    /**
     * Caches every view the bind step writes to, so findViewById runs once per inflated row
     * instead of on every bind.
     */
    public static class ViewHolderGallery extends RecyclerView.ViewHolder {
        public TextView txtName;
        public TextView txtAge;
        public TextView txtContent;
        public TextView txtQuestionTitle;
        public TextView txtLocation;
        public TextView txtPhotoCount;
        public ImageView imgProfile;
        public ImageView imgZodiacIcon;

        public ImageButton btnMessage;
        public ImageButton btnMicrophone;
        public ImageButton btnCamera;
        public ImageButton btnLike;
        public ImageButton btnFavorite;

        public LinearLayout layoutLocation;
        public LinearLayout layoutPhotoCount;

        public CardView cardView;

        public ViewHolderGallery(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view);

            imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
            imgZodiacIcon = (ImageView) view.findViewById(R.id.imgZodiacIcon);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtAge = (TextView) view.findViewById(R.id.txtAge);
            txtContent = (TextView) view.findViewById(R.id.txtContent);
            txtQuestionTitle = (TextView) view.findViewById(R.id.txtQuestionTitle);
            txtLocation = (TextView) view.findViewById(R.id.txtLocation);
            txtPhotoCount = (TextView) view.findViewById(R.id.txtPhotoCount);

            btnFavorite = (ImageButton) view.findViewById(R.id.btnFavorite);
            btnLike = (ImageButton) view.findViewById(R.id.btnLike);
            btnMessage = (ImageButton) view.findViewById(R.id.btnMessage);
            btnMicrophone = (ImageButton) view.findViewById(R.id.btnMicrophone);
            btnCamera = (ImageButton) view.findViewById(R.id.btnCamera);
            layoutLocation = (LinearLayout) view.findViewById(R.id.layoutLocation);
            layoutPhotoCount = (LinearLayout) view.findViewById(R.id.layoutPhotoCount);

            // Clears the profile image so a new card shows no picture until Glide delivers the
            // user's photo.
            imgProfile.setImageBitmap(null);
        }
    }
}
