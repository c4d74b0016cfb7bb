/*
 * Binds relations to list rows, one row each, showing the relation's name and an icon. A row view
 * is inflated only when none is offered for reuse, and its text and image views are cached in a
 * RelationHolder kept as the view's tag. Each call sets the name and has Glide load a drawable
 * found by building a resource name from the relation's id. Items that are null are left unbound.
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

public class NRelationAdapter extends ArrayAdapter<DBModel.Relation> {

    /**
     * Holds the row's name and icon views so recycled rows skip the lookups.
     */
    static class RelationHolder {
        public TextView txtName;
        public ImageView imgIcon;
    }

    /**
     * Layout inflated for each new row; the same id is also passed to the ArrayAdapter superclass.
     */
    private int resourceId;

    public NRelationAdapter(Context context, int resourceId, List<DBModel.Relation> objects) {
        super(context, resourceId, objects);
        this.resourceId = resourceId;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        RelationHolder relationHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);
            relationHolder = new RelationHolder();
            relationHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            relationHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            convertView.setTag(relationHolder);
        }

        else {
            // A recycled view keeps the holder created when it was first inflated.
            relationHolder = (RelationHolder) convertView.getTag();
        }
        if (position < getCount() && getItem(position) != null) {
            DBModel.Relation relation = getItem(position);
            relationHolder.txtName.setText(relation.name);
            // The icon is the drawable named "relation_" plus the relation's id, e.g. id 3 looks
            // up relation_3, and its resource id is what Glide loads.
            Glide.with(BaseActivity.instance)
                    .load(AppUtil.getDrawableByName(getContext(), "relation_" + relation.id))
                    .into(relationHolder.imgIcon);
        }
        return convertView;
    }
}
