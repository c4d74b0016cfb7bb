/*
 * Binds photos to rows of a gallery list or grid. A row view is inflated only when the list has
 * none to recycle, and its one image view is cached in a GalleryHolder kept as the view's tag.
 * Each call then has Glide load that row's picture, choosing the source by position as the inline
 * comment explains. Both loads go through the static BaseActivity.instance rather than the
 * adapter's context.
 */
package com.galveto.sisfu.newui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.models.NPhoto;

import java.util.List;

public class NPhotoGalleryAdapter extends ArrayAdapter<NPhoto> {

    /**
     * Holds the row's image view so a recycled row skips the findViewById lookup.
     */
    static class GalleryHolder {
        public ImageView imgPhoto;
    }

    /**
     * Layout inflated for each new row; the same id is also passed to the ArrayAdapter superclass.
     */
    private int resourceId;

    public NPhotoGalleryAdapter(Context context, int resourceId, List<NPhoto> objects) {
        super(context, resourceId, objects);
        this.resourceId = resourceId;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryHolder galleryHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);
            galleryHolder = new GalleryHolder();
            galleryHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
            convertView.setTag(galleryHolder);
        }

        else {
            // A recycled view still carries the holder created when it was first inflated.
            galleryHolder = (GalleryHolder) convertView.getTag();
        }
        // A null item leaves the view as it is, so a recycled row keeps the image of whichever
        // photo it showed before.
        if (position < getCount() && getItem(position) != null) {
            NPhoto photo = getItem(position);
            // The first item shows a local drawable, the rest are loaded from their URL
            if(position == 0) {
                Glide.with(BaseActivity.instance)
                        .load(photo.resID)
                        .into(galleryHolder.imgPhoto);
            }
            else {
                Glide.with(BaseActivity.instance)
                        .load(photo.url)
                        .into(galleryHolder.imgPhoto);
            }
        }
        return convertView;
    }
}
