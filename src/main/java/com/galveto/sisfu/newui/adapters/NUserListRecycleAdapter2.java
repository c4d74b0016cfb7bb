/*
 * Fills a RecyclerView with user cards built from a list of NUser, on top of HFRecyclerView:
 * getItemView inflates each row as a ViewHolderGallery and onBindViewHolder fills it by position.
 * Binding sets text, icon states and visibility from the user's fields, then attaches click
 * listeners. Likes, favorites and profile opens are passed back through the callbacks given to the
 * constructor, while messaging and calls go straight through BaseActivity.instance. The same list
 * reference is handed to super and kept in userList, and binding reads userList. A second holder
 * type, ViewHolderQuestion, is bound in its own branch.
 */
package com.galveto.sisfu.newui.adapters;

import android.os.Bundle;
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
import com.galveto.sisfu.newui.models.NMessageSession;
import com.galveto.sisfu.newui.models.NUser;
import com.galveto.sisfu.newui.objects.HFRecyclerView;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NUserListRecycleAdapter2 extends HFRecyclerView<NUser> {
    /**
     * List passed to the constructor; onBindViewHolder indexes it directly by adapter position.
     */
    List<NUser>    userList;

    /**
     * The like, favorite and notify callbacks receive the adapter position, while
     * onClickUserProfile receives the user's id string.
     */
    CallBackWithArgument<Integer> onLikeCallBack;
    CallBackWithArgument<Integer> onFavoriteCallBack;
    CallBackWithArgument<String>  onClickUserProfile;
    CallBackWithArgument<Integer> onNotifyMeCallBack;

    @Override
    protected RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent) {
        // Inflating with attachToRoot false leaves adding the row to the RecyclerView, and
        // returning a gallery holder is what sends binding into the first branch of
        // onBindViewHolder.
        return new ViewHolderGallery(inflater.inflate(R.layout.row_nuser_gallery, parent, false));
    }

    public NUserListRecycleAdapter2(
            List<NUser> data,
            CallBackWithArgument<String> onClickUserProfile,
            CallBackWithArgument<Integer> onLikeCallBack,
            CallBackWithArgument<Integer> onFavoriteCallBack,
            CallBackWithArgument<Integer> onNotifyMeCallBack) {
        // The callbacks are stored without checks, so a null one only throws when its button is
        // tapped.
        super(data);

        this.userList          = data;
        this.onLikeCallBack    = onLikeCallBack;
        this.onFavoriteCallBack= onFavoriteCallBack;
        this.onClickUserProfile= onClickUserProfile;
        this.onNotifyMeCallBack= onNotifyMeCallBack;
    }


    /**
     * Looks up every view of a gallery row once, when the holder is created, so each bind only
     * sets values.
     */
    public static class ViewHolderGallery extends RecyclerView.ViewHolder {
        public CardView cardView;

        public ImageView imgProfile;

        public ImageView imgZodiacIcon;
        public ImageView imgUserBigBang;

        // Main Info
        public TextView txtName;
        public TextView txtAge;
        public TextView txtContent;
        public TextView txtQuestionTitle;
        public TextView txtLocation;
        public TextView txtPhotoCount;

        // Action Buttons
        public ImageButton btnFavorite;
        public ImageButton btnLike;
        public ImageButton btnMessage;
        public ImageButton btnMicrophone;
        public ImageButton btnCamera;

        public LinearLayout layoutLocation;
        public LinearLayout layoutPhotoCount;

        public ViewHolderGallery(View view) {
            super(view);

            this.cardView = (CardView) view.findViewById(R.id.card_view);
            this.imgProfile = (ImageView) view.findViewById(R.id.imgProfile);

            this.imgZodiacIcon = (ImageView) view.findViewById(R.id.imgZodiacIcon);
            this.imgUserBigBang = (ImageView) view.findViewById(R.id.imgUserBigBang);

            {   // Main Info
                this.txtName = (TextView) view.findViewById(R.id.txtName);
                this.txtAge = (TextView) view.findViewById(R.id.txtAge);
                this.txtContent = (TextView) view.findViewById(R.id.txtContent);
                this.txtQuestionTitle = (TextView) view.findViewById(R.id.txtQuestionTitle);
                this.txtLocation = (TextView) view.findViewById(R.id.txtLocation);
                this.txtPhotoCount = (TextView) view.findViewById(R.id.txtPhotoCount);
            }

            {    // Action Buttons
                this.btnFavorite = (ImageButton) view.findViewById(R.id.btnFavorite);
                this.btnLike = (ImageButton) view.findViewById(R.id.btnLike);
                this.btnMessage = (ImageButton) view.findViewById(R.id.btnMessage);
                this.btnMicrophone = (ImageButton) view.findViewById(R.id.btnMicrophone);
                this.btnCamera = (ImageButton) view.findViewById(R.id.btnCamera);
            }

            this.layoutLocation = (LinearLayout) view.findViewById(R.id.layoutLocation);
            this.layoutPhotoCount = (LinearLayout) view.findViewById(R.id.layoutPhotoCount);
            // Clears the profile image so a newly created row shows nothing until Glide fills it.
            imgProfile.setImageBitmap(null);
        }

    }

    /**
     * Holder for a simpler row with a name, content text and profile image; the whole row is
     * clickable through root.
     */
    public static class ViewHolderQuestion extends RecyclerView.ViewHolder {
        LinearLayout root;
        TextView txtUserName;
        TextView txtContent;
        ImageView imgProfile;

        public ViewHolderQuestion(View view) {
            super(view);
            this.root = (LinearLayout)view.findViewById(R.id.root);
            this.txtUserName = (TextView)view.findViewById(R.id.txtUserName);
            this.txtContent  = (TextView)view.findViewById(R.id.txtContent);
            this.imgProfile  = (ImageView)view.findViewById(R.id.imgProfile);
        }

    }

    // Binds user data to the row layout
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Returns without binding when userList is empty or the position is past its end, for
        // example size 3 and position 3, so get never throws.
        if( (userList.size() == 0) || (position >= userList.size())) {
            return;
        }

        if (viewHolder instanceof ViewHolderGallery) {
            ViewHolderGallery holder = (ViewHolderGallery)viewHolder;

            // Listeners created below capture this user and this position at bind time; each
            // rebind replaces them, because a view keeps only one click listener.
            final NUser user = userList.get(position);
            holder.txtName.setText(user.name);
            holder.txtAge.setText(user.age);
            holder.txtLocation.setText(user.location);

            // The location row is hidden for an empty value and also for the literal text "null",
            // though the text is still set above.
            if (StringUtils.isEmpty(user.location) || user.location.equals("null")) {
                holder.layoutLocation.setVisibility(View.GONE);

            } else {
                holder.layoutLocation.setVisibility(View.VISIBLE);
            }

            if (user.isMessageOpen) {
                holder.btnMessage.setImageResource(R.mipmap.ic_message);
            } else {
                holder.btnMessage.setImageResource(R.mipmap.ic_message_off);
            }

            if( user.isBigbang ){
                holder.imgUserBigBang.setVisibility(View.VISIBLE);
            } else {
                holder.imgUserBigBang.setVisibility(View.GONE);
            }

            // Online shows the camera icon, offline the off icon, and any other status, null
            // included, falls through to the busy icon; the microphone below follows the same
            // rule.
            if (user.cameraStatus == NUser.LiveStatus.online) {
                holder.btnCamera.setImageResource(R.mipmap.ic_camera);
            } else if (user.cameraStatus == NUser.LiveStatus.offline) {
                holder.btnCamera.setImageResource(R.mipmap.ic_camera_off);
            } else {
                holder.btnCamera.setImageResource(R.mipmap.ic_camera_busy);
            }

            if (user.microphoneStatus == NUser.LiveStatus.online) {
                holder.btnMicrophone.setImageResource(R.mipmap.ic_microphone);
            } else if (user.microphoneStatus == NUser.LiveStatus.offline) {
                holder.btnMicrophone.setImageResource(R.mipmap.ic_microphone_off);
            } else {
                holder.btnMicrophone.setImageResource(R.mipmap.ic_microphone_busy);
            }

            if( user.isFavorite ){
                holder.btnFavorite.setImageResource(R.mipmap.ic_favorite_full);
            } else {
                holder.btnFavorite.setImageResource(R.mipmap.ic_favorite);
            }

            if( user.isLike) {
                holder.btnLike.setImageResource(R.mipmap.ic_like_full);
            } else {
                holder.btnLike.setImageResource(R.mipmap.ic_like);
            }

            // The photo count appears only for more than one photo: an album of 3 shows "3", while
            // an album of 1 or a null album hides the count.
            if ( user.album != null && user.album.size() > 1){
                holder.layoutPhotoCount.setVisibility(View.VISIBLE);
                holder.txtPhotoCount.setText(String.valueOf(user.album.size()));
            } else {
                holder.layoutPhotoCount.setVisibility(View.GONE);
            }

            // The drawable name is built from zodiacID, for example 5 gives "zodiac_5_white", and
            // is resolved against BaseActivity.instance.
            holder.imgZodiacIcon.setImageResource(AppUtil.getDrawableByName(BaseActivity.instance, "zodiac_" + user.zodiacID + "_white"));
            holder.txtContent.setText(user.content);
            holder.txtQuestionTitle.setText(user.contentHeader);

            // Like only fires while the user is not yet liked; tapping an already liked user does
            // nothing, so this path offers no unlike.
            holder.btnLike.setOnClickListener(view -> {
                if (user.isLike == false) {
                    onLikeCallBack.Invoke(position);
                }
            });

            // A tap opens messaging only when isMessageOpen is set; otherwise it does nothing,
            // matching the off icon chosen above.
            holder.btnMessage.setOnClickListener(view -> {
                if( user.isMessageOpen ){
                    NMessageSession session = new NMessageSession();
                    session.userID = user.id;
                    session.userName = user.name;
                    session.photoUrl = user.photoUrl;
                    session.userQuestion = user.content;

                    Bundle extras = new Bundle();
                    // NMessageActivity receives the session serialized under the "message_session"
                    // key, carrying the user's id, name, photo and content.
                    extras.putSerializable("message_session", session);
                    BaseActivity.instance.startActivity(NMessageActivity.class, extras);
                }
            });

            // Favorite fires on every tap whatever the current state, passing the bound position
            // rather than the user.
            holder.btnFavorite.setOnClickListener(view -> onFavoriteCallBack.Invoke(position));
            holder.cardView.setOnClickListener(view -> onClickUserProfile.Invoke(user.id));

            // Calls start regardless of the status icon; the string "video" or "voice" picks the
            // call type passed to callToUser.
            holder.btnCamera.setOnClickListener(view -> {
                BaseActivity.instance.callToUser(user, "video");
            });

            holder.btnMicrophone.setOnClickListener(view -> {
                BaseActivity.instance.callToUser(user, "voice");
            });

            // An exception thrown while starting the image load is logged through
            // AppUtil.printError instead of leaving binding half done.
            try {
                Glide.with(BaseActivity.instance)
                        .load(user.photoUrl)
                        .into(holder.imgProfile);

            } catch (Exception e) {
                AppUtil.printError(e);
            }


        } else if (viewHolder instanceof ViewHolderQuestion) {
            ViewHolderQuestion holder = (ViewHolderQuestion)viewHolder;
            NUser user = userList.get(position);

            // Position 0 hides the name with INVISIBLE, which keeps its space in the layout,
            // unlike GONE.
            if (position==0) {
                holder.txtUserName.setVisibility(View.INVISIBLE);
            } else {
                holder.txtUserName.setVisibility(View.VISIBLE);
            }
            holder.txtUserName.setText(user.name);
            holder.txtContent.setText(user.content);
            // Unlike the gallery branch, this load has no try block, so an exception here leaves
            // the bind.
            Glide.with(BaseActivity.instance)
                    .load(user.photoUrl)
                    .into(holder.imgProfile);

            // Tapping anywhere on the row opens the profile by user id through the same callback
            // as the gallery card.
            holder.root.setOnClickListener(v -> {
                onClickUserProfile.Invoke(user.id);
            });
        }
    }

}
