/*
 * RecyclerView adapter that lists questions, one row each, with the question's content as text. A
 * row's icon is shown only when that content exactly matches the content in the current user's
 * info from NUserData. Row backgrounds alternate between two colours by position. A tap on a row
 * reports that row's position to the QuestionFragmentView given at construction.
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

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.view.QuestionFragmentView;

import java.util.List;

public class NQuestionAdapter extends RecyclerView.Adapter<NQuestionAdapter.MyViewHolder> {

    /**
     * Held by reference, so changes the caller makes to this list show up once the adapter is told
     * to refresh.
     */
    List<DBModel.Question> questionList;
    QuestionFragmentView questionFragmentView;

    /**
     * Looks up the row's root, text and icon once, when RecyclerView creates the holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        TextView txtQuestion;
        ImageView imgIcon;

        public MyViewHolder(View view) {
            super(view);
            root = (LinearLayout) view.findViewById(R.id.root);
            txtQuestion = (TextView) view.findViewById(R.id.txtQuestion);
            imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
        }
    }


    public NQuestionAdapter(QuestionFragmentView questionFragmentView, List<DBModel.Question> questionList) {
        this.questionFragmentView = questionFragmentView;
        this.questionList = questionList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_question_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        DBModel.Question question = questionList.get(position);
        holder.txtQuestion.setText(question.content);

        // The exact, case-sensitive equals is called on question.content, so each question's
        // content must be non-null.
        if (question.content.equals(NUserData.getInstance().getInfo().getContent())) {
            holder.imgIcon.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the icon's space so row text stays aligned; resetting it is needed
            // because holders are reused for other questions.
            holder.imgIcon.setVisibility(View.INVISIBLE);
        }

        // Even positions get the first colour and odd ones the second, e.g. position 0 and 2 share
        // one colour, position 1 the other.
        if(position%2 == 0) {
            holder.root.setBackgroundColor(Color.parseColor("#ffe1ec"));
        }
        else {
            holder.root.setBackgroundColor(Color.parseColor("#e6f0f8"));
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured when this row was bound; -1 is passed as the
                // second argument each time.
                questionFragmentView.onClickItem(position, -1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }
}
