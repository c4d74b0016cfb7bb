/*
 * Renders filter entries as rows that show each entry's name, inflating new rows from the layout
 * id given to the constructor and reusing recycled rows otherwise. The row at position 0 gets the
 * listNameBgColor background, and every other row is set transparent.
 */
package com.galveto.sisfu.newui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.models.FilterListModel;
import com.galveto.sisfu.newui.utility.AppControl;
import com.galveto.sisfu.newui.utility.MyPreference;

import java.util.List;

public class FilterListAdapter extends ArrayAdapter<FilterListModel> {

    /**
     * Layout resource id from the constructor, inflated for each row that has no recycled view to
     * reuse.
     */
    int resource = 0;
    LayoutInflater inflater;

    public FilterListAdapter(Context context, int resource, List<FilterListModel> objects) {
        super(context, resource, objects);

        this.resource = resource;
        this.inflater = LayoutInflater.from(AppControl.ActiveActivity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated layout, so inflation happens only when the
        // list passes no view to reuse.
        if (convertView == null) {

            // Inflate the row layout for this item.
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }

        TextView txtFilterTitle = (TextView) convertView.findViewById(R.id.txtFilterTitle);

        // String.valueOf turns a null name into the text "null" instead of throwing.
        txtFilterTitle.setText(String.valueOf(getItem(position).getName()));

        MyPreference.getInstance().getString(BaseActivity.instance, "filter_key");

        // Both branches set the background because a recycled row may still carry the highlight
        // from position 0. Without the transparent reset, that highlight would show at other
        // positions.
        if (position == 0){
            txtFilterTitle.setBackgroundColor(getContext().getResources().getColor(R.color.listNameBgColor));
        }
        else {
            txtFilterTitle.setBackgroundColor(Color.TRANSPARENT);

        }

        return convertView;
    }
}
