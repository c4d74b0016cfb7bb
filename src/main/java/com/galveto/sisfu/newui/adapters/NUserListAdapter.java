/*
 * Binds each NUser in the list to a row view that shows name, age, location, live-status icons and
 * a profile photo, and wires the row's buttons to actions. getView inflates a row only when none
 * is handed back for reuse, caches its children in a UserHolder stored as the row's tag, and later
 * reuses that holder for recycled rows. Like, favorite and profile taps go back to the owner
 * through the three callbacks given to the constructor. Message, camera and microphone taps go
 * straight to BaseActivity.instance, and photos are loaded with Glide.
 */
package com.galveto.sisfu.newui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NUserListAdapter extends ArrayAdapter<NUser> {
    /**
     * Layout inflated for each new row; the same id is also passed to ArrayAdapter's constructor.
     */
    private int resourceId;
    /**
     * The like and favorite callbacks receive the row position, not the user, so the owner must
     * look the user up in the same list it gave this adapter.
     */
    CallBackWithArgument<Integer> onLikeCallBack;
    CallBackWithArgument<Integer> onFavoriteCallBack;
    /**
     * Receives the tapped user's id when the row itself is clicked.
     */
    CallBackWithArgument<String> onClickUserProfile;

    public NUserListAdapter(Context context, int resourceId, List<NUser> objects, CallBackWithArgument<String> onClickUserProfile, CallBackWithArgument<Integer> onLikeCallBack, CallBackWithArgument<Integer> onFavoriteCallBack) {
        super(context, resourceId, objects);
        this.resourceId = resourceId;
        this.onLikeCallBack = onLikeCallBack;
        this.onFavoriteCallBack = onFavoriteCallBack;
        this.onClickUserProfile = onClickUserProfile;
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById. The root
     * field is the row view itself, which takes the profile tap.
     */
    static class UserHolder {
        public ImageButton btnCamera;
        public ImageButton btnFavorite;
        public ImageButton btnLike;
        public ImageButton btnMessage;
        public ImageButton btnMicrophone;
        public ImageView imgProfile;
        public TextView txtAge;
        public TextView txtLocation;
        public TextView txtName;
        public View root;
        public LinearLayout layoutLocation;
    }

    /**
     * A recycled convertView still holds the previous user's texts, icons and listeners, so every
     * field, icon and listener is set again on each call; otherwise a reused row would show old
     * state and its buttons would act on the old position.
     */
    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);
            holder = new UserHolder();
            holder.root = convertView;
            holder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
            holder.txtLocation = (TextView) convertView.findViewById(R.id.txtLocation);
            holder.btnFavorite = (ImageButton) convertView.findViewById(R.id.btnFavorite);
            holder.btnLike = (ImageButton) convertView.findViewById(R.id.btnLike);
            holder.btnMessage = (ImageButton) convertView.findViewById(R.id.btnMessage);
            holder.btnMicrophone = (ImageButton) convertView.findViewById(R.id.btnMicrophone);
            holder.btnCamera = (ImageButton) convertView.findViewById(R.id.btnCamera);
            holder.layoutLocation = (LinearLayout) convertView.findViewById(R.id.layoutLocation);
            // Clears the image of a freshly inflated row before Glide fills it.
            holder.imgProfile.setImageBitmap(null);
            convertView.setTag(holder);

        } else {
            holder = (UserHolder) convertView.getTag();
        }

        // When the position is past the end of the data or the item is null, no binding is done
        // and the row is returned with whatever it currently shows.
        if (position < getCount()) {
            if (getItem(position) != null) {
                final NUser user = getItem(position);
                holder.txtName.setText(user.name);
                holder.txtAge.setText(user.age);
                holder.txtLocation.setText(user.location);
                // Hides the location block when the text is empty or is the literal four
                // characters "null". For example, location "null" gives GONE, while any other
                // non-empty text gives VISIBLE.
                if (StringUtils.isEmpty(user.location) || user.location.equals("null")) {
                    holder.layoutLocation.setVisibility(View.GONE);
                } else
                    holder.layoutLocation.setVisibility(View.VISIBLE);

                if (user.isMessageOpen)
                    holder.btnMessage.setImageResource(R.mipmap.ic_message);
                else
                    holder.btnMessage.setImageResource(R.mipmap.ic_message_off);

                // Any value other than online or offline, including a null status, falls through
                // to the busy icon, because the enum is compared by reference.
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


                if (user.isFavorite)
                    holder.btnFavorite.setImageResource(R.mipmap.ic_favorite_full);
                else
                    holder.btnFavorite.setImageResource(R.mipmap.ic_favorite);

                if (user.isLike)
                    holder.btnLike.setImageResource(R.mipmap.ic_like_full);
                else
                    holder.btnLike.setImageResource(R.mipmap.ic_like);


                // A like is reported only while the user is not yet liked, so a tap on a liked row
                // does nothing here. The icon changes only once the owner updates the data and the
                // row is bound again.
                holder.btnLike.setOnClickListener(v -> {
                    if (!user.isLike)
                        onLikeCallBack.Invoke(position);
                });

                // Opens the message screen only when messaging is open for this user. The session
                // travels as a Serializable under the key "message_session", which the receiving
                // activity must read with the same key.
                holder.btnMessage.setOnClickListener(v -> {
                    if (user.isMessageOpen) {
                        NMessageSession messageSession = new NMessageSession();
                        messageSession.userID = user.id;
                        messageSession.userName = user.name;
                        messageSession.photoUrl = user.photoUrl;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("message_session", messageSession);
                        BaseActivity.instance.startActivity(NMessageActivity.class, bundle);
                    }
                });

                // Favorite is reported on every tap, whatever the current state, so the owner
                // decides what the tap means.
                holder.btnFavorite.setOnClickListener(v -> onFavoriteCallBack.Invoke(position));
                holder.root.setOnClickListener(v -> onClickUserProfile.Invoke(user.id));
                // Camera and microphone taps call the user with "video" or "voice" whatever status
                // icon is showing.
                holder.btnCamera.setOnClickListener(v -> BaseActivity.instance.callToUser(user, "video"));
                holder.btnMicrophone.setOnClickListener(v -> BaseActivity.instance.callToUser(user, "voice"));


                // Exceptions from Glide are logged and swallowed, so a failed image load still
                // lets the row be returned.
                try {
                    Glide.with(BaseActivity.instance).load(user.photoUrl).into(holder.imgProfile);
                } catch (Exception   ex) {
                    AppUtil.printError(ex);
                }

            }

        }


        return convertView;

    }
}
