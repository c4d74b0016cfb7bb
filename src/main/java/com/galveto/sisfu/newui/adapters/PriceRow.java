/*
 * Shows a list of Price key/value pairs, inflating row_price for each position and writing the
 * pair into two text views.
 */
package com.galveto.sisfu.newui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.models.Price;

import java.util.List;

public class PriceRow extends ArrayAdapter<Price> {

    private final Context context;
    private final List<Price> priceList;

    public PriceRow(Context context, List<Price> priceList) {
        super(context, R.layout.row_price, priceList);
        this.context = context;
        this.priceList = priceList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so scrolling builds
        // fresh views each time.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_price, parent, false);
        TextView txtValue = (TextView) rowView.findViewById(R.id.txtValue);
        TextView txtKey = (TextView) rowView.findViewById(R.id.txtKey);
        // Reads from the constructor's list directly, not through getItem, so position must be
        // within priceList.
        txtValue.setText(priceList.get(position).value);
        txtKey.setText(priceList.get(position).key);
        return rowView;
    }
}
