/*
 * Lets the user choose a question from the local database, or add one, and saves the choice to the
 * server. Questions from MatDB fill a RecyclerView through NQuestionAdapter, with this activity as
 * its QuestionFragmentView. A row tap calls onClickItem, which records the choice. The confirm
 * button sends the choice through UserProcess.questionUpdate, and the add button opens
 * AddQuestionActivity for a result.
 */
package com.galveto.sisfu.newui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.adapters.NQuestionAdapter;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.view.QuestionFragmentView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class NQuestionActivity extends BaseActivity implements QuestionFragmentView{

    /**
     * Request code that lets onActivityResult recognise a return from AddQuestionActivity.
     */
    private static final int RETURN_FROM_CHANGE_QUESTION = 55;
    LinearLayoutManager layoutManager;
    NQuestionAdapter questionAdapter;
    List<DBModel.Question> questionList;
    /**
     * Null until a row is tapped; until then, confirm does nothing.
     */
    String selectedQuestion;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate (savedInstanceState);
        setContentView( R.layout.activity_nquestion );
        TextView txtAddQuestion = (TextView) findViewById( R.id.txtAddQuestion );
        txtAddQuestion.setText (getString (R.string.add_your_own_question)+" +");
        // Loaded through BaseActivity's static instance; both title parts share this typeface.
        Typeface tf = Typeface.createFromAsset (BaseActivity.instance.getAssets(), "fonts/goudsami.TTF");
        ((TextView) findViewById( R.id.titlePart )).setTypeface( tf );
        ((TextView) findViewById( R.id.titlePart2 )).setTypeface( tf );

        // Read once here. The adapter gets this same list, so onClickItem positions index the rows
        // shown.
        questionList = MatDB.getInstance (NQuestionActivity.this).getQuestions ();
        RecyclerView mRecycleQuestion = (RecyclerView) findViewById( R.id.recycleQuestion );
        questionAdapter = new NQuestionAdapter( this, questionList );
        mRecycleQuestion.setAdapter( questionAdapter );
        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        layoutManager.scrollToPosition( 0 );
        mRecycleQuestion.setLayoutManager( layoutManager );

        txtAddQuestion.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick( View view ) {
                // instance is BaseActivity's static field, used here as the context.
                startActivityForResult( new Intent( instance, AddQuestionActivity.class ), RETURN_FROM_CHANGE_QUESTION );

            }
        });
        findViewById (R.id.btnConfirm).setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick( View view ) {
                // isEmpty treats null and "" alike, so confirm without a selection sends nothing.
                if( !StringUtils.isEmpty( selectedQuestion ) ) {
                    Map< String, String > params = new HashMap<>();
                    params.put( "question", selectedQuestion );

                    UserProcess.questionUpdate( params, new CallBackWithArgument<JSONObject>() {
                        @Override public void Invoke( JSONObject arg ) {
                            // The callback closes the screen whatever the response holds; the
                            // response is not checked. The choice goes back as "question".
                            setResult( RESULT_OK, new Intent().putExtra( "question", selectedQuestion ) );
                            finish();
                        }
                    } );
                }
            }
        });

    }
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // A question added in AddQuestionActivity counts as a finished choice, so this screen
        // closes with RESULT_OK too and hands on its "question" extra.
        if( requestCode == RETURN_FROM_CHANGE_QUESTION && resultCode==RESULT_OK ) {
            setResult( RESULT_OK, data );
            finish();
        }
    }

    /**
     * The tapped content goes straight into the shared user info, before confirm, and into
     * selectedQuestion. notifyDataSetChanged then rebinds every row after that change.
     */
    @Override
    public void onClickItem(int position, int where)
    {
        NUserData user = NUserData.getInstance();
        user.getInfo().setContent( questionList.get( position ).content );

        questionAdapter.notifyDataSetChanged();
        selectedQuestion = questionList.get( position ).content;
    }

}
