/*
 * Renders NMessage items as text bubbles in a list, one per row, from the ArrayAdapter's own item
 * list. getView reuses a row and its MessageHolder when convertView is given, otherwise inflates
 * the layout from resourceId and stores a new holder as its tag, then styles the bubble from the
 * message's boolean type and sets its text.
 */
package com.galveto.sisfu.newui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.models.NMessage;

import java.util.List;

public class NVideoMessageListAdapterNew extends ArrayAdapter<NMessage> {


    private int resourceId;

    public NVideoMessageListAdapterNew(Context context, int resource, List<NMessage> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The holder kept as the row's tag keeps the TextView and its layout params so recycled
        // rows skip findViewById.
        MessageHolder messageHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(resourceId, parent, false);

            messageHolder = new MessageHolder();
            messageHolder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
            // The params object is cached and changed in place on every bind, then reapplied
            // below; the cast needs txtMessage's parent in the layout to be a FrameLayout.
            messageHolder.params = (FrameLayout.LayoutParams) messageHolder.txtMessage.getLayoutParams();

            convertView.setTag(messageHolder);
        } else {
            messageHolder = (MessageHolder) convertView.getTag();
        }

        // A null item returns the row unchanged, still showing text from any earlier bind.
        if (getItem(position) == null || !(position < getCount())) {
            return convertView;
        }

        NMessage message = getItem(position);
        // A true type selects the left bubble drawable with light text, false the other drawable
        // with dark text.
        if (message.type) {
            messageHolder.params.gravity = Gravity.LEFT;
            messageHolder.txtMessage.setBackgroundResource(R.drawable.row_video_message_bg_left);
            messageHolder.txtMessage.setTextColor(Color.parseColor("#f1f1f1"));

        } else {
            messageHolder.params.gravity = Gravity.LEFT;
            messageHolder.txtMessage.setBackgroundResource(R.drawable.row_video_message_bg);
            messageHolder.txtMessage.setTextColor(Color.parseColor("#454545"));
        }

        // Reapplying the params makes the view request a new layout so the gravity change takes
        // effect.
        messageHolder.txtMessage.setLayoutParams(messageHolder.params);
        messageHolder.txtMessage.setText(message.content);

        return convertView;
    }

    static class MessageHolder {
        public FrameLayout.LayoutParams params;
        public TextView txtMessage;
    }
}
