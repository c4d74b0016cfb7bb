/*
 * Shows a frequently-asked-questions screen built from a server response. onCreate sets the layout
 * and an empty faqList, then init wires the toolbar and back button, sets a fixed header text and
 * calls makeRequest. makeRequest gets the data from ConfigProcess.faq. Inside its callback it
 * turns the JSON into MainHeader objects, each holding SubContent question/answer pairs, stores
 * them in faqList and then calls updateViews. updateViews appends one inflated row per header and
 * one per question to the root LinearLayout, using the same row layout for both kinds.
 */
package com.galveto.sisfu.newui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.services.ConfigProcess;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NFAQActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled only by the faq callback and read by updateViews; entries are appended and never
     * cleared, so each parse adds to what is already there.
     */
    private List<MainHeader> faqList;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfaq);
        faqList=new ArrayList<>();
        init();
    }


    private void init(){
        setCurrentBackButton(findViewById(R.id.btnBack));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        TextView txtHeader=(TextView)findViewById(R.id.txtHeader);
        txtHeader.setText("S\u0131k\u00e7a Sorulan Sorular");

        makeRequest();
    }


    private void makeRequest(){
        ConfigProcess.faq(new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                try {
                    // Expects {"faq":[{"header":..., "rows":[{"question":...,"answer":...}]}]}.
                    // Any missing key throws JSONException, which skips updateViews: headers
                    // parsed before the bad entry stay in faqList, but no rows are added to the
                    // screen.
                    JSONArray array=arg.getJSONArray("faq");
                    for(int i=0;i<array.length();i++){
                        JSONObject object=array.getJSONObject(i);
                        MainHeader mainHeader=new MainHeader();
                        mainHeader.title=object.getString("header");
                        List<SubContent> contentList=new ArrayList<>();
                        JSONArray array2=object.getJSONArray("rows");
                        for(int k=0;k<array2.length();k++) {
                            JSONObject object2 = array2.getJSONObject(k);
                            SubContent subContent = new SubContent();
                            subContent.title = object2.getString("question");
                            subContent.content = object2.getString("answer");
                            contentList.add(subContent);
                        }
                        mainHeader.contentList=contentList;
                        faqList.add(mainHeader);

                    }
                    updateViews();
                } catch (JSONException e) {
                    AppUtil.printError(e);
                }
            }
        });
    }


    private void updateViews(){

        LinearLayout root=(LinearLayout)findViewById(R.id.root);
        for(int i=0;i<faqList.size();i++){
            MainHeader mainHeader=faqList.get(i);
            // Passing root with attachToRoot false gives the row root's layout params without
            // adding it; the addView below does the adding, which keeps header and question rows
            // in list order.
            View layout_header=getLayoutInflater().inflate(R.layout.row_faq_content,root,false);
            TextView txtHeader=(TextView)layout_header.findViewById(R.id.txtHeader);
            TextView txtSubHeader=(TextView)layout_header.findViewById(R.id.txtSubHeader);
            TextView txtContent=(TextView)layout_header.findViewById(R.id.txtContent);

            txtHeader.setText(mainHeader.title);
            // A header row shows only txtHeader; a question row below hides txtHeader and uses
            // txtSubHeader and txtContent instead.
            txtSubHeader.setVisibility(View.GONE);
            txtContent.setVisibility(View.GONE);

            root.addView(layout_header);
            for(int k=0;k<mainHeader.contentList.size();k++){
                SubContent subContent=mainHeader.contentList.get(k);
                View layout_sub=getLayoutInflater().inflate(R.layout.row_faq_content,root,false);

                TextView txtHeaderSub=(TextView)layout_sub.findViewById(R.id.txtHeader);
                TextView txtSubHeaderSub=(TextView)layout_sub.findViewById(R.id.txtSubHeader);
                TextView txtContentSub=(TextView)layout_sub.findViewById(R.id.txtContent);

                txtHeaderSub.setVisibility(View.GONE);
                txtSubHeaderSub.setText(subContent.title);
                // The answer is parsed as HTML so markup in it renders as styled text, while the
                // question is set as plain text.
                txtContentSub.setText(Html.fromHtml(subContent.content));
                root.addView(layout_sub);
            }
        }

    }


    /**
     * Plain holders filled by the parser: MainHeader.title comes from "header" and contentList
     * from "rows"; SubContent.title is the question and content the answer.
     */
    class MainHeader{
        public String title;
        public List<SubContent> contentList;
    }

    class SubContent{
       public String title;
       public String content;
    }

    @Override
    protected void onResume() {
        // Called before super.onResume(), so the setting is in place when the base class's resume
        // code runs.
        setNecessaryTokenInClass(false);
        super.onResume();
    }
}
