/*
 * Shows a paged list of records fetched through ListProcess.recordList and appends each page to
 * recordList, the same list instance that backs NRecordsAdapter. init wires the views and
 * callbacks, then issues the first request. Pull-to-refresh resets to page 1 and clears the list,
 * while scrolling near the end asks for the next page. Paging is coordinated by currentPageNumber,
 * totalPageCount (taken from the server's pageCount) and the loadingMore and loadingMoreIsActive
 * flags, which keep scroll events from starting overlapping or premature loads. Rows are removed
 * one at a time through the adapter's callback, or all at once after a confirmation dialog, and
 * both paths update the list locally before calling ListProcess.recordRemove.
 */
package com.galveto.sisfu.newui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.adapters.NRecordsAdapter;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.models.NRecord;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.objects.SlideAnimation;
import com.galveto.sisfu.newui.services.ListProcess;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NRecordsActivity extends BaseActivity implements View.OnClickListener{

    private NUserData nUser;
    private SwipeRefreshLayout swipeContainer;
    private  NRecordsAdapter nRecordsAdapter;
    private List<NRecord> recordList;
    private ListView listViewRecords;
    private TextView txtEmptyData;
    private TextView txtCoin;
    private Toolbar toolbar;
    private SlideAnimation slideAnimation;
    private RelativeLayout layoutFooter;
    private LinearLayout btnAllDelete;
    /**
     * Next page to request; it starts at 1 and is incremented only after a page's response has
     * been parsed.
     */
    private int currentPageNumber;
    /**
     * Page count reported by the server; a missing or zero pageCount is stored as 1, and requests
     * stop once currentPageNumber passes this value.
     */
    private int totalPageCount;
    /**
     * Set when a scroll-triggered load starts and cleared in the response's finally block; while
     * it is set, onScroll starts no further load.
     */
    private boolean loadingMore;
    /**
     * Stays false until the first response arrives, so scroll events fired while the empty list is
     * first laid out cannot start a load-more before the initial page.
     */
    private boolean loadingMoreIsActive;
    /**
     * Handed to the adapter, which invokes it with the list position of the row to delete.
     */
    private CallBackWithArgument<Integer> onRemoveRecordCallBack;
    /**
     * Handed to the adapter; its boolean is passed to slideAnimation.slideBy to move the footer
     * holding btnAllDelete.
     */
    private CallBackWithArgument<Boolean> onAllClearRecordCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nrecords);

        nUser = NUserData.getInstance();
        init();
    }

    private void init(){
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call
        setCurrentBackButton(findViewById(R.id.imgBtnBack));
        ((TextView)findViewById(R.id.txtHeader)).setText(getString(R.string.records_title));
        txtEmptyData = (TextView) findViewById(R.id.txtEmptyData);
        txtCoin = (TextView) findViewById(R.id.txtCoin);
        listViewRecords = (ListView) findViewById(R.id.listViewRecords);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        layoutFooter = (RelativeLayout)findViewById(R.id.layoutFooter);
        btnAllDelete = (LinearLayout)findViewById(R.id.btnAllDelete);
        btnAllDelete.setOnClickListener(this);
        loadCallBack();
        recordList = new ArrayList<NRecord>();
        // The adapter is given recordList itself, so any change to recordList followed by
        // notifyDataSetChanged is shown in the list.
        nRecordsAdapter = new NRecordsAdapter(instance,R.layout.row_records, recordList,onRemoveRecordCallBack,onAllClearRecordCallBack);
        listViewRecords.setAdapter(nRecordsAdapter);
        currentPageNumber = 1;
        totalPageCount = 1;
        loadingMore = false;
        loadingMoreIsActive = false;
        txtEmptyData.setText(getString(R.string.call_record_not_found));
        listViewRecords.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Example: with first visible item 25 and 10 visible rows, lastItem is 35; with 40
                // rows loaded, 35 + 10 >= 40, so the next page is requested about ten rows before
                // the end.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem + 10 >= totalItemCount)// load more contents
                    if (!loadingMore && loadingMoreIsActive)
                        makeRequest(false);
            }
        });
        // The footer starts closed and is only opened through onAllClearRecordCallBack.
        slideAnimation = new SlideAnimation.AnimBuilder(instance)
                .setAnimLayout(layoutFooter)
                .setDefaultOpen(false).load();
        txtCoin.setText(nUser.getFinance().getCredit());
        // The first load is made as a pull request, which resets the page to 1 and clears the
        // list.
        makeRequest(true);
        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeRequest(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == btnAllDelete) {
            removeAllRecords();
        }
        // super.onClick runs for every click, including clicks on btnAllDelete.
        super.onClick(v);
    }

    private void loadCallBack(){
        onRemoveRecordCallBack = new CallBackWithArgument<Integer>() {
            @Override
            public void Invoke(Integer position) {
                removeRecordAt(position);
            }
        };
        onAllClearRecordCallBack = new CallBackWithArgument<Boolean>() {
            @Override
            public void Invoke(Boolean arg) {
                slideAnimation.slideBy(arg);
            }
        };
    }

    /**
     * When isPullRequest is true, loading restarts from page 1 with an emptied list; when false,
     * the next page is appended to the loaded rows.
     */
    private void makeRequest(final boolean isPullRequest){
        // The spinner is stopped, swiped rows are closed and the footer is hidden before the list
        // contents change underneath them.
        swipeContainer.setRefreshing(false);
        nRecordsAdapter.closeAllItems();
        slideAnimation.slideDown();
        if (isPullRequest) {
            currentPageNumber = 1;
            recordList.clear();
        }else
            loadingMore = true;

        // Once every reported page has been loaded, no request is sent.
        if(currentPageNumber <= totalPageCount){
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "all");
            params.put("page", String.valueOf(currentPageNumber));
            params.put("limit", "40");
            ListProcess.recordList(params,isPullRequest,new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    // User info is reloaded from every response before the record fields are read.
                    NUserData.getInstance().loadUserInfo(arg);
                    try {
                        // Example: a null pageCount gives 1, 0 gives 1, and 3 gives 3.
                        totalPageCount = arg.isNull("pageCount") ? 1 : arg.getInt("pageCount") == 0 ? 1 : arg.getInt("pageCount");
                        JSONArray recordArray = arg.getJSONArray("logList");
                        for (int i = 0;i < recordArray.length();i++){
                            JSONObject recordO = (JSONObject)recordArray.get(i);
                            NRecord record = new NRecord();
                            record.userID = recordO.getString("user_id");
                            record.recordID = recordO.getString("id");
                            record.logLine1 = recordO.getString("log_line_1");
                            record.logLine2 = recordO.getString("log_line_2");
                            record.logLine3 = recordO.getString("log_line_3");
                            record.photo = recordO.getString("photo");
                            record.giftID = recordO.getString("gift_id");
                            // A gift ID not found in the local database is blanked. The duration
                            // then comes from the "duration" field, while a known gift puts the
                            // gift's name into duration.
                            DBModel.Gift gift = MatDB.getInstance(instance).getGiftByID(record.giftID);
                            if(gift == null)
                                record.giftID = "";
                            record.duration = StringUtils.isEmpty(record.giftID) ? recordO.getString("duration") : gift == null ? record.giftID : gift.name;
                            // valueOf throws on a type string not in RecordStatus; such a record
                            // is skipped and the rest of the page is still read.
                            try {
                                record.recordStatus = NRecord.RecordStatus.valueOf(recordO.getString("type"));
                            } catch (IllegalArgumentException e) {
                                continue;
                            }
                            recordList.add(record);
                        }
                        nRecordsAdapter.notifyDataSetChanged();
                        // A parse error thrown before this line leaves currentPageNumber
                        // unchanged, so the next load asks for the same page.
                        currentPageNumber ++;
                        // The empty-list message text comes from the user data loaded at the start
                        // of this callback.
                        txtEmptyData.setText(NUserData.getInstance().getOtherField().getNoDataMessage());
                        if(recordList.size() > 0)
                            txtEmptyData.setVisibility(View.GONE);
                        else
                            txtEmptyData.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        AppUtil.printError(e);
                    } finally{
                        // The finally block runs after success or a parse error, enabling
                        // load-more and releasing the flag; only a pull refresh scrolls back to
                        // the top.
                        swipeContainer.setRefreshing(false);
                        loadingMoreIsActive = true;
                        loadingMore = false;
                        if(isPullRequest)
                            listViewRecords.smoothScrollToPosition(0);
                    }
                }
            });
        }
    }

    /**
     * The record is read before it is removed so its id and type can still be sent to the server.
     */
    private void removeRecordAt(int position){
        NRecord record = recordList.get(position);
        recordList.remove(position);
        nRecordsAdapter.notifyDataSetChanged();
        if(recordList.size() > 0)
            txtEmptyData.setVisibility(View.GONE);
        else
            txtEmptyData.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", record.recordID);
        // The type is sent as the RecordStatus constant name, the same string that was parsed from
        // the record's "type" field.
        params.put("type", record.recordStatus.toString());
        ListProcess.recordRemove(params,null);
    }

    private void removeAllRecords(){
        // The list is cleared only inside the callback given to NDialog.show, not when the button
        // is pressed.
        NDialog.show(getString(R.string.record_session_all_delete_ask),NDialog.DialogTypeMultiOptions.YesCancel, new CallBack() {
            @Override
            public void Invoke() {
                recordList.clear();
                nRecordsAdapter.notifyDataSetChanged();
                txtEmptyData.setVisibility(View.VISIBLE);
                // The request is sent with an empty parameter map, carrying no id or type, and its
                // response is used to reload the user info.
                Map<String, String> params = new HashMap<String, String>();
                ListProcess.recordRemove(params,new CallBackWithArgument<JSONObject>() {
                    @Override
                    public void Invoke(JSONObject arg) {
                        NUserData.getInstance().loadUserInfo(arg);
                    }
                });
            }
        });
    }

}
