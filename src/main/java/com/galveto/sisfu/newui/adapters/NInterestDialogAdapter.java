/*
 * Shows interests as checkable rows. Tapping a row toggles the checkbox, the check image and the
 * item's checked flag together. A tap that would check another item is refused with a toast once
 * 10 or more items are already checked. The checked state is stored on each Interest, so recycled
 * rows are redrawn from the model. The limit is recounted over all items each time the user tries
 * to check one.
 */
package com.galveto.sisfu.newui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.List;

public class NInterestDialogAdapter extends ArrayAdapter<DBModel.Interest> {

    private int resourceId;
    /**
     * Overwritten by each isMaxSelected call, so it holds the checked count from the last limit
     * test.
     */
    private int countSelected;

    public NInterestDialogAdapter(Context context, int resource, List<DBModel.Interest> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        countSelected = 0;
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
            holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

            holder.root = (LinearLayout) convertView.findViewById(R.id.root);

            convertView.setTag(holder);
        } else {
            holder = (InterestHolder) convertView.getTag();
        }

        if (getItem(position) != null && position < getCount()) {

            DBModel.Interest interest = getItem(position);

            holder.txtName.setText(interest.name);
            holder.imgIcon.setImageResource(AppUtil.getDrawableByName(getContext(), "interest_" + interest.id));
            // The checkbox and the check image are set from the model on every bind so that a
            // recycled row does not show the previous item's state.
            holder.checkBox.setChecked(interest.isChecked());

            if (interest.isChecked()) holder.imgCheck.setVisibility(View.VISIBLE);
            else holder.imgCheck.setVisibility(View.GONE);

            // A final copy lets the anonymous listener reach the holder. The listener is replaced
            // on every bind, so it always toggles the item currently shown in that row.
            final InterestHolder clickHolder = holder;

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox mirrors interest.isChecked(), as set during binding, so it
                    // decides whether the tap unchecks or checks.
                    if (clickHolder.checkBox.isChecked()) {
                        clickHolder.checkBox.setChecked(false);
                        interest.setChecked(false);
                        clickHolder.imgCheck.setVisibility(View.GONE);
                    } else {
                        // Unchecking is always allowed. Checking goes ahead only while fewer than
                        // 10 items are checked.
                        if (isMaxSelected())
                            AppUtil.toast(BaseActivity.instance, BaseActivity.instance.getString(R.string.profile_update_max_interest));
                        else {
                            clickHolder.checkBox.setChecked(true);
                            interest.setChecked(true);
                            clickHolder.imgCheck.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Counts checked items across the whole adapter, not just the visible rows. With 10 checked it
     * returns true and an 11th is refused; with 9 it returns false and the tap checks a 10th.
     */
    private boolean isMaxSelected() {
        countSelected = 0;
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isChecked()) countSelected++;
        }
        return (countSelected >= 10);
    }

    /**
     * Caches the views of one row, including the root layout that receives the click listener.
     */
    static class InterestHolder {

        public TextView txtName;
        public ImageView imgIcon;
        public ImageView imgCheck;
        public CheckBox checkBox;
        public LinearLayout root;
    }

}
