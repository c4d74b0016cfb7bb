/*
 * Shows purchasable item packs as image rows, loading each ItemPack's image URL with Glide and
 * passing the pack's id to a callback when its image is tapped. The image height comes from
 * imageHeight, which starts at 0, so setImageHeight must be called before rows are shown or the
 * images have no height.
 */
package com.galveto.sisfu.newui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.models.ItemPack;

import java.util.List;

public class PurchaseListAdapter extends ArrayAdapter<ItemPack> {

    int resource;
    int parentHeight;
    CallBackWithArgument<String> callBackWithArgument;

    /**
     * Height in pixels set on every row's image; getView reads it each time, so a new value
     * applies to rows built afterwards.
     */
    private int imageHeight;

    public PurchaseListAdapter(Context context, int resource, List<ItemPack> objects, int height, CallBackWithArgument<String> callBackWithArgument) {
        super(context, resource, objects);
        this.resource = resource;
        this.parentHeight = height;
        this.callBackWithArgument = callBackWithArgument;
        this.imageHeight = 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is not reused.
        View rowView = inflater.inflate(resource, parent, false);
        ImageView imgItem = (ImageView) rowView.findViewById(R.id.imgItem);

        /*
        apply the configured image height
         */
        // Cast assumes imgItem sits inside a LinearLayout in the given resource; another parent
        // type makes this throw.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgItem.getLayoutParams();
        // While imageHeight is still 0, this collapses the image to zero height.
        params.height = imageHeight;
        imgItem.setLayoutParams(params);
        ItemPack item = getItem(position);
        String url = item.getImageUrl();
        // Glide is bound to the adapter's context, not to the row view.
        Glide.with(getContext()).load(url).into(imgItem);
        imgItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The item is looked up again at tap time, so the id comes from whatever item sits
                // at that position when tapped.
                callBackWithArgument.Invoke(getItem(position).getId());
            }
        });
        return rowView;
    }

    /**
     * Affects only rows built after the call; rows already on screen keep their old height until
     * rebuilt.
     */
    public void setImageHeight(int imageHeight) {this.imageHeight = imageHeight;}
}
