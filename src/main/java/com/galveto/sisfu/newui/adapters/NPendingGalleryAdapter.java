/*
 * Binds pending photos to rows of a list or grid. A row view is inflated only when the list has
 * none to recycle, and its two image views are cached in a GalleryHolder kept as the view's tag.
 * Every call, fresh or recycled, sets the type icon from the photo's pending type and has Glide
 * load the photo's URL into the main image.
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
import com.galveto.sisfu.newui.models.NPendingPhoto;

import java.util.List;

public class NPendingGalleryAdapter extends ArrayAdapter<NPendingPhoto> {

    /**
     * Holds the row's image views so a recycled row skips the findViewById lookups; one holder
     * lives in each inflated view's tag.
     */
    static class GalleryHolder {
        public ImageView imgPhoto, imgType;
    }

    /**
     * Layout inflated for each new row; the same id is also handed to the ArrayAdapter superclass.
     */
    private int resourceId;

    public NPendingGalleryAdapter(Context context, int resourceId, List<NPendingPhoto> objects) {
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
            galleryHolder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
            convertView.setTag(galleryHolder);
        }

        else {
            // A recycled view still carries the holder stored when it was first inflated, so its
            // image views are reused as they are.
            galleryHolder = (GalleryHolder) convertView.getTag();
        }
        if (position < getCount() && getItem(position) != null) {
            NPendingPhoto photo = getItem(position);
            // The icon's resource id comes from the photo's pending type, so every pending type
            // must map to a drawable.
            galleryHolder.imgType.setImageResource(photo.pendingType.getResID());
            // Glide replaces whatever an earlier position loaded into this recycled image view
            // with this photo's URL.
            Glide.with(BaseActivity.instance)
                    .load(photo.url)
                    .into(galleryHolder.imgPhoto);
        }
        return convertView;
    }
}
