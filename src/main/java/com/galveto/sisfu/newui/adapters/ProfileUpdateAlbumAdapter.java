/*
 * Shows album photos in a RecyclerView as square thumbnails, each a quarter of the RecyclerView's
 * measured width. onAttachedToRecyclerView stores the RecyclerView, and onBindViewHolder reads its
 * width for sizing, so binding relies on attach having happened first. A tap on a thumbnail sends
 * its position to an AdapterView.OnItemClickListener, with null parent and view and an id of 0.
 */
package com.galveto.sisfu.newui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.models.NPhoto;

import java.util.List;

public class ProfileUpdateAlbumAdapter extends RecyclerView.Adapter<ProfileUpdateAlbumAdapter.PhotoListHolder> {
    List<NPhoto> photoList;

    public class PhotoListHolder extends RecyclerView.ViewHolder {
        public ImageView imgPhoto;

        public PhotoListHolder(View view) {
            super(view);
            imgPhoto = (ImageView) view.findViewById(R.id.imgProfile);
        }
    }

    /**
     * Set only in onAttachedToRecyclerView and null before that.
     */
    RecyclerView recyclerView;
    AdapterView.OnItemClickListener clickListener;

    public ProfileUpdateAlbumAdapter(List<NPhoto> photoList, AdapterView.OnItemClickListener clickListener) {
        this.photoList = photoList;
        this.clickListener = clickListener;
    }

    @Override
    public PhotoListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_update_profile_photo, null);
        return new PhotoListHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoListHolder holder, int position) {
        final NPhoto photo = photoList.get(position);
        // Width and height are both the measured width over 4; 1080 px gives 270 by 270, and an
        // unmeasured width of 0 gives a zero-size thumbnail.
        float mWidth = recyclerView.getMeasuredWidth() / 4.f;
        float mHeight = recyclerView.getMeasuredWidth() / 4.f;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) mWidth, (int) mHeight);
        holder.imgPhoto.setLayoutParams(params);
        if (position + 1 != 0) {
            // Right and bottom padding of 10 px sits inside the square size and leaves gaps
            // between thumbnails.
            holder.imgPhoto.setPadding(0, 0, 10, 10);
        }
        Glide.with(BaseActivity.instance).load(photo.url).into(holder.imgPhoto);
        holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Only position carries meaning here; the listener receives null for both the
                // parent and the view.
                clickListener.onItemClick(null,null,position,0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }
}
