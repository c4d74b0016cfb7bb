/*
 * Shows a list of users' questions in a RecyclerView, filling each row from an NUser's name, age,
 * question, location and photo. The HFRecyclerView base gets the list and asks getItemView for row
 * holders, while onBindViewHolder indexes into userList by position and styles the first two rows
 * differently from the rest. Taps on the photo, edit icon and whole row go to the
 * QuestionFragmentView as onClickItem(position, code), with code 0 for the photo or edit icon and
 * 1 for the row.
 */
package com.galveto.sisfu.newui.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.models.NUser;
import com.galveto.sisfu.newui.objects.HFRecyclerView;
import com.galveto.sisfu.view.QuestionFragmentView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NUserQuestionRecycleAdapter extends HFRecyclerView<NUser> {

    /**
     * Looks up each row's views once, when the row is created, so binding does not search the view
     * tree again; the fields are package-visible so the adapter reads them directly.
     */
    public static class ViewHolderQuestion extends RecyclerView.ViewHolder {
        LinearLayout root, layoutNameArea, layoutTop;
        TextView txtUserName, txtUserAge, txtContent, txtLocation;
        ImageView imgEdit, imgProfile;
        View viewLineTop, viewPoint;

        public ViewHolderQuestion(View v) {
            super(v);
            this.root = (LinearLayout) v.findViewById(R.id.root);
            this.layoutNameArea = (LinearLayout) v.findViewById(R.id.layoutNameArea);
            this.layoutTop = (LinearLayout) v.findViewById(R.id.layoutTop);
            this.txtUserName = (TextView) v.findViewById(R.id.txtUserName);
            this.txtUserAge = (TextView) v.findViewById(R.id.txtUserAge);
            this.txtContent = (TextView) v.findViewById(R.id.txtContent);
            this.txtLocation = (TextView) v.findViewById(R.id.txtLocation);
            this.imgEdit = (ImageView) v.findViewById(R.id.imgEdit);
            this.imgProfile = (ImageView) v.findViewById(R.id.imgProfile);
            this.viewLineTop = v.findViewById(R.id.viewLineTop);
            this.viewPoint = v.findViewById(R.id.viewPoint);

        }
    }

    /**
     * Set to the same list passed to the base constructor; bind reads users from it by position.
     */
    List<NUser> userList;
    CallBackWithArgument<String> onClickUserProfile;
    QuestionFragmentView questionFragmentView;

    public NUserQuestionRecycleAdapter(List<NUser> data, CallBackWithArgument<String> onClickUserProfile, QuestionFragmentView questionFragmentView) {
        super(data);
        userList = data;
        this.onClickUserProfile = onClickUserProfile;
        this.questionFragmentView = questionFragmentView;
    }

    @Override
    protected RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent) {
        // Passing parent with false lets the layout's root params resolve against the RecyclerView
        // without attaching the row, since RecyclerView adds it itself.
        return new ViewHolderQuestion(inflater.inflate(R.layout.row_question_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Positions with no user return without binding, so the holder keeps whatever it last
        // showed; with 3 users, position 3 stops at the next check.
        if (userList.size() == 0) {
            return;
        }
        if (!(position < userList.size()))
            return;
        // Only question holders are bound; holders of any other type are left untouched.
        if (holder instanceof ViewHolderQuestion) {
            final ViewHolderQuestion h = (ViewHolderQuestion) holder;
            final NUser nUser = userList.get(position);
            // Row 0 shows the edit icon, hides the name area and gets a grey background, and every
            // other row reverses all three; both branches must set them because holders are
            // recycled between positions.
            if (position == 0) {
                h.imgEdit.setVisibility(View.VISIBLE);
                h.layoutNameArea.setVisibility(View.GONE);
                h.layoutTop.setBackgroundColor(Color.parseColor("#f4f4f4"));
            } else {
                h.imgEdit.setVisibility(View.GONE);
                h.layoutNameArea.setVisibility(View.VISIBLE);
                h.layoutTop.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // Rows 0 and 1 get the darker top line, and rows 2 onward the lighter one.
            if (position != 0 && position != 1) {
                h.viewLineTop.setBackgroundColor(Color.parseColor("#f9f9f9"));
            } else {
                h.viewLineTop.setBackgroundColor(Color.parseColor("#c7c7c7"));
            }

            // StringUtils.isEmpty treats null and "" alike, so the location marker is hidden for
            // both.
            if (StringUtils.isEmpty(nUser.location))
                h.viewPoint.setVisibility(View.GONE);
            else
                h.viewPoint.setVisibility(View.VISIBLE);

            h.txtUserName.setText(nUser.name);
            h.txtContent.setText(nUser.question);
            h.txtUserAge.setText(nUser.age);
            h.txtLocation.setText(nUser.location);

            // Images load through the static BaseActivity.instance rather than the row's own
            // context, so binding depends on that field being set.
            Glide.with(BaseActivity.instance).load(nUser.photoUrl).into(h.imgProfile);

            // Each listener captures the position at bind time; for example, at position 2 a photo
            // tap calls onClickItem(2, 0) and a row tap calls onClickItem(2, 1).
            h.imgProfile.setOnClickListener((v) -> questionFragmentView.onClickItem(position, 0));
            h.imgEdit.setOnClickListener((v) -> {
                questionFragmentView.onClickItem(position, 0);
            });
            h.root.setOnClickListener((v) -> questionFragmentView.onClickItem(position, 1));
        }
    }
}
