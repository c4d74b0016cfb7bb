/*
 * Binds gift records to rows that show the gift's price and an icon looked up by name among the
 * app's drawables. Each new row stores its child views in a GiftHolder set as the row's tag, so a
 * recycled row reuses them without calling findViewById again.
 */
package com.galveto.sisfu.newui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.List;

public class NGiftAdapter extends ArrayAdapter<DBModel.Gift> {

    /**
     * Layout resource id from the constructor, inflated for each new row.
     */
    private int resourceId;

    public NGiftAdapter(Context context, int resource, List<DBModel.Gift> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftHolder holder;

        // A new row is inflated and its views are cached in a holder. A recycled row gets back the
        // holder that was stored as its tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(resourceId, parent, false);
            holder = new GiftHolder();
            holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            convertView.setTag(holder);
        } else {
            holder = (GiftHolder) convertView.getTag();
        }

        // Binding happens only for an in-range position with a non-null item. Otherwise the row
        // keeps whatever price and icon it showed before.
        if (position < getCount() && getItem(position) != null) {
            DBModel.Gift gift = getItem(position);
            holder.txtPrice.setText(gift.price);
            // The drawable name is "gift_" followed by the id, so a gift with id 7 resolves the
            // drawable named gift_7 through AppUtil.getDrawableByName.
            holder.imgIcon.setImageResource(AppUtil.getDrawableByName(getContext(), "gift_" + gift.id));
        }

        return convertView;
    }

    /**
     * Holds the row's price text and icon views so they are looked up once per inflated row.
     */
    static class GiftHolder {

        public TextView txtPrice;
        public ImageView imgIcon;
    }
}
