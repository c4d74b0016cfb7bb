/*
 * Shows the user's message sessions in a paged, pull-to-refresh list whose rows can be deleted one
 * at a time or all at once. onCreateView wires the views, builds the adapter over
 * messageSessionList and requests page 1. The scroll listener, the refresh gesture, reloadPage and
 * onResume all lead into makeRequest, whose MessageProcess callback replaces or appends rows and
 * advances currentPageNumber. The flags loadingMore, loadingMoreIsActive and isFirstRequest are
 * shared by the scroll listener, that callback and onResume, so that page loads do not overlap or
 * repeat. Deletions edit the list locally first and then send MessageProcess.removeSession.
 */
package com.galveto.sisfu.newui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.adapters.NMessageSessionAdapter;
import com.galveto.sisfu.newui.models.NMessageSession;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.objects.SlideAnimation;
import com.galveto.sisfu.newui.services.MessageProcess;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMessageFragment extends BaseFragment implements View.OnClickListener {

    private ListView listViewMessageList;
    private NMessageSessionAdapter messageAdapter;
    private TextView txtEmptyData;
    /**
     * Rows behind the adapter; this fragment edits the list and then calls notifyDataSetChanged,
     * and the removal callback indexes into it by row position.
     */
    private List<NMessageSession> messageSessionList;
    private CallBackWithArgument<Integer> onRemoveMessageCallBack;
    private CallBackWithArgument<Boolean> onAllClearMessageCallBack;
    private SwipeRefreshLayout swipeContainer;
    private RelativeLayout layoutFooter;
    private SlideAnimation slideAnimation;
    /**
     * Set while a next-page request is outstanding, so onScroll does not send another one; the
     * response callback's finally block clears it.
     */
    private boolean loadingMore;
    /**
     * Stays false until the first response has been handled, so scroll events during the initial
     * load never ask for page 2.
     */
    private boolean loadingMoreIsActive;
    private ImageButton btnAllDelete;
    /**
     * Next page to request, starting at 1; each fully parsed response adds one.
     */
    private int currentPageNumber;
    /**
     * Page count from the last response; it starts at 1 so the first request passes the page check
     * in makeRequest.
     */
    private int totalPageCount;
    /**
     * True until a response has been handled; onResume reads it so that it does not repeat the
     * initial load.
     */
    private boolean isFirstRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);

        btnAllDelete = (ImageButton) view.findViewById(R.id.btnAllDelete);
        btnAllDelete.setOnClickListener(this);

        final TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.notify_setting_message));

        txtEmptyData = (TextView) view.findViewById(R.id.txtEmptyData);
        txtEmptyData.setVisibility(View.GONE);

        listViewMessageList = (ListView) view.findViewById(R.id.listViewMessageList);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        layoutFooter = (RelativeLayout) view.findViewById(R.id.layoutFooter);


        messageSessionList = new ArrayList<>();

        // Must run before the adapter is built, because the adapter is given the two callback
        // fields and would otherwise receive null.
        loadCallBack();

        messageAdapter = new NMessageSessionAdapter(BaseActivity.instance, R.layout.row_mymessage,
                messageSessionList, onRemoveMessageCallBack, onAllClearMessageCallBack);

        listViewMessageList.setAdapter(messageAdapter);

        currentPageNumber = 1;
        totalPageCount = currentPageNumber;
        isFirstRequest = true;
        loadingMore = false;
        loadingMoreIsActive = false;


        listViewMessageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Example: firstVisibleItem 12 and visibleItemCount 5 give 17; with 20 rows
                // loaded, 17 + 5 >= 20, so the next page is requested.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // load more when the list is scrolled close to its end
                if ((lastInScreen + 5 >= totalItemCount) && !(loadingMore)) {
                    if (loadingMoreIsActive) {
                        makeRequest(false, false);
                    }
                }
            }
        });

        makeRequest(true, true);


        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light);
        // A pull refresh restarts at page 1 and replaces the whole list.
        swipeContainer.setOnRefreshListener(() -> makeRequest(true, true));


        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == btnAllDelete) {
            this.removeAllSession();
        }
    }

    private void loadCallBack() {
        // The adapter passes a row position, which removeMessageByID uses as a list index.
        onRemoveMessageCallBack = id -> removeMessageByID(id);

        onAllClearMessageCallBack = arg -> {

        };
    }


    @Override
    public void reloadPage() {
        // Reloads page 1 and replaces the list like a pull refresh, but with isPullRequest false,
        // so the list is not scrolled back to the top.
        BaseActivity.instance.runOnUiThread(() -> makeRequest(false, true));
    }

    /**
     * If isPullRequest or isClear is set, loading restarts at page 1 and the list is cleared when
     * the response arrives; if both are false, the next page is appended. Example with pageCount
     * 3: responses move currentPageNumber from 1 to 2, 3 and 4. After that 4 > 3, so a scroll load
     * sends nothing and loadingMore stays true until a refresh or reload completes.
     */
    private void makeRequest(final boolean isPullRequest, final boolean isClear) {

        // Posted to the UI thread so the refresh indicator and any open swipe rows are reset
        // there, whichever thread called makeRequest.
        BaseActivity.instance.runOnUiThread(() -> {
            swipeContainer.setRefreshing(false);
            messageAdapter.closeAllItems();
        });

        if (isPullRequest || isClear) {
            currentPageNumber = 1;
        } else {
            loadingMore = true;
        }
        if (currentPageNumber <= totalPageCount) {
            Map<String, String> params = new HashMap<>();
            params.put("page", String.valueOf(currentPageNumber));
            params.put("limit", "20");
            MessageProcess.messageSessionList(params, isPullRequest, arg -> {
                // The list is emptied only here, once replacement rows have arrived, so the old
                // rows stay visible while the request is in flight.
                if (isPullRequest || isClear)
                    messageSessionList.clear();

                NUserData.getInstance().loadUserInfo(arg);

                try {
                    // A missing or zero pageCount is treated as one page, so page 1 stays
                    // reachable.
                    totalPageCount = arg.isNull("pageCount") ? 1 : (arg.getInt("pageCount") == 0 ? 1 : arg.getInt("pageCount"));

                    JSONArray messageArray = arg.getJSONArray("sessionList");
                    for (int i = 0; i < messageArray.length(); i++) {
                        JSONObject msgO = (JSONObject) messageArray.get(i);
                        NMessageSession message = new NMessageSession();
                        message.id = msgO.getLong("id");
                        message.userID = msgO.getString("user_id");
                        message.userName = msgO.getString("user_name");
                        message.photoUrl = msgO.getString("photo");
                        message.date = msgO.getString("timelabel");
                        message.content = msgO.getString("content");
                        message.userQuestion = "";
                        // The flags arrive as strings: "1" sets isNew or isFlash, and type "in"
                        // sets type to true.
                        message.isNew = msgO.getString("new").equals("1");
                        message.type = msgO.getString("type").equals("in");
                        message.isFlash = msgO.getString("is_flash").equals("1");
                        message.canAttach = msgO.getBoolean("can_attach");
                        messageSessionList.add(message);
                    }
                    messageAdapter.notifyDataSetChanged();
                    // Advanced only after the whole page parsed; a JSONException skips it, so the
                    // same page is requested next time.
                    currentPageNumber += 1;

                    if (messageSessionList.size() > 0) {
                        txtEmptyData.setVisibility(View.GONE);
                    } else {
                        txtEmptyData.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    AppUtil.printError(e);
                } finally {
                    // Runs after both success and a parse failure, which re-enables scroll loading
                    // and marks the first response as handled.
                    swipeContainer.setRefreshing(false);
                    loadingMoreIsActive = true;
                    loadingMore = false;
                    isFirstRequest = false;
                    if (isPullRequest)
                        listViewMessageList.smoothScrollToPosition(0);
                }
            });
        }
    }

    private void removeMessageByID(int id) {
        // The user id is read before the removal because id is a position and the entry is gone
        // afterwards.
        String userID = messageSessionList.get(id).userID;
        messageSessionList.remove(id);
        messageAdapter.notifyDataSetChanged();
        if (messageSessionList.size() > 0) {
            txtEmptyData.setVisibility(View.GONE);
        } else {
            txtEmptyData.setVisibility(View.VISIBLE);
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", userID);


        // The server is told only after the row has left the list; its reply is used only to
        // refresh NUserData.
        MessageProcess.removeSession(params, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                NUserData.getInstance().loadUserInfo(arg);
            }
        });
    }

    private void removeAllSession() {
        // The clearing runs inside the dialog's callback, so nothing is removed unless NDialog
        // invokes it.
        NDialog.show(getString(R.string.message_session_all_delete_ask), NDialog.DialogTypeMultiOptions.YesCancel, new CallBack() {
            @Override
            public void Invoke() {
                messageSessionList.clear();
                messageAdapter.notifyDataSetChanged();
                txtEmptyData.setVisibility(View.VISIBLE);

                Map<String, String> params = new HashMap<>();
                params.put("id", "all");


                MessageProcess.removeSession(params, new CallBackWithArgument<JSONObject>() {
                    @Override
                    public void Invoke(JSONObject arg) {
                        NUserData.getInstance().loadUserInfo(arg);
                    }
                });
            }
        });
    }


    @Override
    public void onResume() {
        // The reload is skipped until the first response has been handled, so the load started in
        // onCreateView is not repeated on the first resume.
        if (!isFirstRequest)
            this.reloadPage();
        super.onResume();
    }
}
