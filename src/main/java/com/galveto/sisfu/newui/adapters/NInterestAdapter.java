/*
 * Binds interest records to rows that show the interest's name and an icon. The icon's resource id
 * is found by the name "interest_" plus the id, and Glide loads it into the row's ImageView. Child
 * views are cached in an InterestHolder stored as the row tag, so a recycled row skips the view
 * lookups.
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

import com.bumptech.glide.Glide;
import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.List;

public class NInterestAdapter extends ArrayAdapter<DBModel.Interest> {

    /**
     * Layout resource id from the constructor, used for each new row.
     */
    private int resourceId;

    public NInterestAdapter(Context context, int resource, List<DBModel.Interest> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InterestHolder holder;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(resourceId, parent, false);
            holder = new InterestHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            convertView.setTag(holder);
        } else {
            holder = (InterestHolder) convertView.getTag();
        }

        // The row is filled only for an in-range position with a non-null item, and otherwise
        // keeps its earlier content.
        if (position < getCount() && getItem(position) != null) {
            DBModel.Interest interest = getItem(position);
            holder.txtName.setText(interest.name);
            // Glide is bound to BaseActivity.instance rather than the adapter's context, which
            // ties the load to that activity's lifecycle. For an interest with id 3, the resource
            // named interest_3 is resolved to an id and loaded into imgIcon.
            Glide.with(BaseActivity.instance)
                    .load(AppUtil.getDrawableByName(getContext(), "interest_" + interest.id))
                    .into(holder.imgIcon);
        }

        return convertView;
    }

    /**
     * Caches the name text and icon views of one inflated row.
     */
    static class InterestHolder {

        public TextView txtName;
        public ImageView imgIcon;
    }


}
