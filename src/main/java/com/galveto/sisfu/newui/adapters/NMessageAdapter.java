/*
 * Renders chat messages in a StickyListHeaders list. Every row inflates one layout that holds both
 * an In and an Out side, and message.type decides which side is shown. getView then sets up photo
 * or text content, the read-status icon and the spacing, setting visibility, margins and layout
 * params explicitly in every branch because rows are recycled. Headers show each message's date
 * and are grouped by getUniqId. Photo taps open a preview activity, and photo long-presses and
 * delete taps call back into NMessageActivity through the static BaseActivity.instance. That
 * activity's isThereMarkedMessageAsRevoke state controls both the selection overlay and whether a
 * preview opens.
 */
package com.galveto.sisfu.newui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.NMessageActivity;
import com.galveto.sisfu.newui.PhotoPreviewActivity;
import com.galveto.sisfu.newui.models.NMessage;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NMessageAdapter extends ArrayAdapter<NMessage> implements StickyListHeadersAdapter {

    public NMessageAdapter(Context context, int resource, List<NMessage> objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Binding happens only for in-range positions. Otherwise the convertView passed in is
        // returned as it is.
        if (position < getCount()) {
            final NMessage message = getItem(position);
            MessageHolder holder;
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new MessageHolder();

                // A single layout serves both directions. Visibility of layoutIn and layoutOut
                // later chooses which half the user sees.
                convertView = vi.inflate(R.layout.row_message_coming, parent, false);
                holder.viewSelected = convertView.findViewById(R.id.viewSelected);
                holder.imgPhotoIn = (ImageView) convertView.findViewById(R.id.imgPhotoIn);
                holder.imgPhotoOut = (ImageView) convertView.findViewById(R.id.imgPhotoOut);
                holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
                holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                holder.txtContentOut = (TextView) convertView.findViewById(R.id.txtContentOut);
                holder.txtTimeOut = (TextView) convertView.findViewById(R.id.txtTimeOut);
                holder.layoutIn = (LinearLayout) convertView.findViewById(R.id.layoutIn);
                holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.rootLayout);
                holder.layoutOut = (LinearLayout) convertView.findViewById(R.id.layoutOut);
                holder.layoutTime = (LinearLayout) convertView.findViewById(R.id.layoutTime);
                holder.imgReadStatus = (ImageView) convertView.findViewById(R.id.imgReadStatus);
                convertView.setTag(holder);

            } else {
                holder = (MessageHolder) convertView.getTag();
            }

            if (message != null) {
                // The selection overlay is hidden first. It is shown again only for a selected
                // file message while the host activity has messages marked for revoke.
                holder.viewSelected.setVisibility(View.GONE);
                LinearLayout.LayoutParams params;
                if (message.isFile) {
                    // When type is true, the layoutIn side shows the photo, with no delete button.
                    // When it is false, the layoutOut side shows the photo with a delete button
                    // and a read-status icon.
                    if (message.type) {
                        holder.layoutIn.setVisibility(View.VISIBLE);
                        holder.layoutOut.setVisibility(View.GONE);

                        holder.imgPhotoIn.setVisibility(View.VISIBLE);
                        holder.imgDelete.setVisibility(View.GONE);
                        // StringUtils.isEmpty treats both null and "" as empty, so a photo without
                        // a caption hides the text view completely.
                        if (StringUtils.isEmpty(message.content))
                            holder.txtContent.setVisibility(View.GONE);
                        else {
                            holder.txtContent.setText(message.content);
                            holder.txtContent.setVisibility(View.VISIBLE);
                        }
                        holder.txtTime.setText(message.time);

                        // The file is loaded from fileSource, resized to 200x200 pixels and
                        // center-cropped, and the placeholder is shown until it arrives.
                        Picasso.with(BaseActivity.instance)
                                .load(message.fileSource)
                                .resize(200,200)
                                .placeholder(R.mipmap.ic_place_holder)
                                .centerCrop()
                                .into(holder.imgPhotoIn);
                    } else {
                        holder.layoutIn.setVisibility(View.GONE);
                        holder.layoutOut.setVisibility(View.VISIBLE);

                        holder.imgPhotoOut.setVisibility(View.VISIBLE);
                        holder.imgDelete.setVisibility(View.VISIBLE);

                        if (StringUtils.isEmpty(message.content))
                            holder.txtContentOut.setVisibility(View.GONE);
                        else {
                            holder.txtContentOut.setText(message.content);
                            holder.txtContentOut.setVisibility(View.VISIBLE);
                        }
                        holder.txtTimeOut.setText(message.time);

                        Picasso.with(BaseActivity.instance)
                                .load(message.fileSource)
                                .resize(200,200)
                                .centerCrop()
                                .placeholder(R.mipmap.ic_place_holder)
                                .into(holder.imgPhotoOut);
                        // Alpha is reset to 1 because a recycled row may still hold 0.1 from an
                        // earlier message. READ shows the double check, UNREAD the single check,
                        // and any other value (including null) shows a faint single check at 0.1
                        // alpha.
                        holder.imgReadStatus.setAlpha(1f);
                        if (message.readInfo == NMessage.ReadInfo.READ)
                            holder.imgReadStatus.setImageResource(R.mipmap.ic_message_double_check);
                        else if (message.readInfo == NMessage.ReadInfo.UNREAD)
                            holder.imgReadStatus.setImageResource(R.mipmap.ic_message_check);
                        else {
                            holder.imgReadStatus.setAlpha(0.1f);
                            holder.imgReadStatus.setImageResource(R.mipmap.ic_message_check);
                        }
                    }

                    // The time row gets a 5dp top margin when the photo has no caption and 0 when
                    // it has one. The params object is changed in place, then set again so the
                    // layout applies it.
                    params = (LinearLayout.LayoutParams) holder.layoutTime.getLayoutParams();
                    if (StringUtils.isEmpty(message.content))
                        params.topMargin = AppUtil.dp2px(5);
                    else params.topMargin = AppUtil.dp2px(0);
                    holder.layoutTime.setLayoutParams(params);

                    // The overlay needs three things: the message is selected, the host is an
                    // NMessageActivity, and that activity reports marked messages. The instanceof
                    // test comes before the cast.
                    if (message.isSelected) {
                        if (BaseActivity.instance instanceof NMessageActivity) {
                            if (((NMessageActivity)BaseActivity.instance).isThereMarkedMessageAsRevoke()) {
                                holder.viewSelected.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // File messages fix both text views to 290dp wide so that captions wrap inside
                    // that width. Text messages reset this to WRAP_CONTENT below, since a recycled
                    // row keeps the params it was last given.
                    params = new LinearLayout.LayoutParams(AppUtil.dp2px(290), ViewGroup.LayoutParams.WRAP_CONTENT);
                    holder.txtContent.setLayoutParams(params);
                    holder.txtContentOut.setLayoutParams(params);
                } else {
                    // Text messages hide both photos and the delete button. Both text views are
                    // made visible, but only the side whose layout is visible appears.
                    holder.imgPhotoIn.setVisibility(View.GONE);
                    holder.imgPhotoOut.setVisibility(View.GONE);
                    holder.txtContent.setVisibility(View.VISIBLE);
                    holder.txtContentOut.setVisibility(View.VISIBLE);

                    holder.imgDelete.setVisibility(View.GONE);
                    if (message.type) {
                        holder.layoutIn.setVisibility(View.VISIBLE);
                        holder.layoutOut.setVisibility(View.GONE);
                        holder.txtContent.setText(message.content);
                        holder.txtTime.setText(message.time);

                    } else {
                        holder.layoutIn.setVisibility(View.GONE);
                        holder.layoutOut.setVisibility(View.VISIBLE);
                        holder.txtContentOut.setText(message.content);
                        holder.txtTimeOut.setText(message.time);
                        holder.imgReadStatus.setAlpha(1f);
                        if (message.readInfo == NMessage.ReadInfo.READ)
                            holder.imgReadStatus.setImageResource(R.mipmap.ic_message_double_check);
                        else if (message.readInfo == NMessage.ReadInfo.UNREAD)
                            holder.imgReadStatus.setImageResource(R.mipmap.ic_message_check);
                        else {
                            holder.imgReadStatus.setAlpha(0.1f);
                            holder.imgReadStatus.setImageResource(R.mipmap.ic_message_check);
                        }
                    }

                    // A text message uses a 0 top margin, which clears the 5dp that a recycled
                    // photo row may carry.
                    params = (LinearLayout.LayoutParams) holder.layoutTime.getLayoutParams();
                    params.topMargin = AppUtil.dp2px(0);
                    holder.layoutTime.setLayoutParams(params);

                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    holder.txtContent.setLayoutParams(params);
                    holder.txtContentOut.setLayoutParams(params);
                }

                // Listeners are set on every bind so that each captures the message currently
                // shown. Whether a preview actually opens is decided in openPhotoPreview.
                holder.imgPhotoIn.setOnClickListener(v -> {
                    openPhotoPreview(message.fileSource);
                });

                holder.imgPhotoOut.setOnClickListener(v -> {
                    openPhotoPreview(message.fileSource);
                });

                // A long-press on the outgoing photo and a tap on the delete icon both hand the
                // message to NMessageActivity.onLongClickPhoto. This requires
                // BaseActivity.instance to be an NMessageActivity.
                holder.imgPhotoOut.setOnLongClickListener(v -> {
                    ((NMessageActivity)BaseActivity.instance).onLongClickPhoto(message);
                    return true;
                });

                holder.imgDelete.setOnClickListener(v -> {
                    ((NMessageActivity)BaseActivity.instance).onLongClickPhoto(message);
                });
            }


        }
        return convertView;
    }

    /**
     * Does nothing unless the host is an NMessageActivity with no messages marked for revoke, so
     * taps made while marking never open a preview. Otherwise it builds the intent from the URL
     * with PhotoPreviewActivity.Companion.newIntent and starts it from that activity.
     */
    private void openPhotoPreview(String url) {
        if (!(BaseActivity.instance instanceof NMessageActivity)) {
            return;
        }
        if (((NMessageActivity)BaseActivity.instance).isThereMarkedMessageAsRevoke()) {
            return;
        }
        Intent intent = PhotoPreviewActivity.Companion.newIntent(BaseActivity.instance, url);
        BaseActivity.instance.startActivity(intent);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new HeaderViewHolder();
            convertView = vi.inflate(R.layout.row_message_date_header, parent, false);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.txtDate.setText(getItem(position).date);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return getItem(position).getUniqId();
    }

    /**
     * Caches each child view of row_message_coming, looked up once per inflated row and reused on
     * recycle.
     */
    static class MessageHolder {
        View viewSelected;
        ImageView imgPhotoIn;
        ImageView imgPhotoOut;
        TextView txtContent;
        TextView txtTime;
        TextView txtContentOut;
        TextView txtTimeOut;
        LinearLayout layoutIn;
        LinearLayout rootLayout;
        LinearLayout layoutOut;
        ImageView imgReadStatus;
        LinearLayout layoutTime;

        ImageView imgDelete;
    }

    /**
     * Caches the date TextView of one header view.
     */
    class HeaderViewHolder {
        TextView txtDate;
    }
}
