/*
 * Shows the user's notifications in a paged, pull-to-refresh list whose rows can be deleted one at
 * a time or all at once. onCreateView builds the adapter over notifyList and requests page 1. The
 * scroll listener, the refresh gesture and reloadPage call makeRequest, whose NotificationProcess
 * callback parses rows into NNotification objects and advances currentPageNumber. loadingMore and
 * loadingMoreIsActive are shared by the scroll listener and that callback, so that next-page
 * requests do not overlap. Deletions edit notifyList first and then notify the server. onResume
 * sends a read-all request and does not reload the list.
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
import com.galveto.sisfu.newui.adapters.NNotificationAdapter;
import com.galveto.sisfu.newui.models.NNotification;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.objects.SlideAnimation;
import com.galveto.sisfu.newui.services.NotificationProcess;
import com.galveto.sisfu.newui.utility.AppParameters;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.MyPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.EnumUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NNotificationFragment extends BaseFragment implements View.OnClickListener {


    private ListView listViewNotifyList;
    private NNotificationAdapter notifyAdapter;
    private TextView txtEmptyData;
    /**
     * Rows behind the adapter; the adapter's removal callback passes positions into this list.
     */
    private List<NNotification> notifyList;
    private CallBackWithArgument<Integer> onRemoveNotifyCallBack;
    private CallBackWithArgument<Boolean> onAllClearNotifyCallBack;
    private SwipeRefreshLayout swipeContainer;
    private RelativeLayout layoutFooter;
    private SlideAnimation slideAnimation;
    /**
     * Set while a next-page request is outstanding, so onScroll does not send another one; the
     * response callback's finally block clears it.
     */
    private boolean loadingMore;
    /**
     * Stays false until the first response has been handled, so scrolling during the initial load
     * never asks for page 2.
     */
    private boolean loadingMoreIsActive;
    private MyPreference myPreference;
    private ImageButton btnAllDelete;
    /**
     * Next page to request, starting at 1; each fully parsed response adds one.
     */
    private int currentPageNumber;
    /**
     * Page count reported by the last response; it starts at 1 so the first request passes the
     * check in makeRequest.
     */
    private int totalPageCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);
        btnAllDelete = (ImageButton) view.findViewById(R.id.btnAllDelete);
        btnAllDelete.setOnClickListener(this);

        final TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.notify_setting_notifications));

        txtEmptyData = (TextView) view.findViewById(R.id.txtEmptyData);

        listViewNotifyList = (ListView) view.findViewById(R.id.listViewNotifyList);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        layoutFooter = (RelativeLayout) view.findViewById(R.id.layoutFooter);

        myPreference = MyPreference.getInstance();
        notifyList = new ArrayList<>();

        // Must run before the adapter is built, because the adapter is given both callback fields
        // and would otherwise receive null.
        loadCallBack();

        notifyAdapter = new NNotificationAdapter(BaseActivity.instance, R.layout.row_notification_list,
                notifyList, onRemoveNotifyCallBack, onAllClearNotifyCallBack);

        listViewNotifyList.setAdapter(notifyAdapter);

        currentPageNumber = 1;
        totalPageCount = currentPageNumber;
        loadingMore = false;
        loadingMoreIsActive = false;
        // Only the empty-state text is set here; its visibility comes from the layout until the
        // first response sets it.
        txtEmptyData.setText(getString(R.string.notif_not_found));

        listViewNotifyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Example: firstVisibleItem 0 and visibleItemCount 8 with 13 rows give 8 + 5 >=
                // 13, so even a short first page triggers the next request.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // load the next page when the list is scrolled close to its end
                if ((lastInScreen + 5 >= totalItemCount) && !(loadingMore)) {
                    if (loadingMoreIsActive) {
                        makeRequest(false, false);
                    }
                }
            }
        });

        // Initial load of page 1, replacing the list and scrolling to the top when the response
        // arrives.
        makeRequest(true, true);

        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeRequest(true, true);
            }
        });
        return view;
    }


    @Override
    public void onClick(View v) {
        if (v == btnAllDelete) {
            this.removeAllNotify();
        }
    }

    private void loadCallBack() {
        onRemoveNotifyCallBack = new CallBackWithArgument<Integer>() {
            @Override
            public void Invoke(Integer id) {
                // The argument is a row position, which removeNotifyByID uses as an index into
                // notifyList.
                NNotificationFragment.this.removeNotifyByID(id);
            }
        };

        onAllClearNotifyCallBack = new CallBackWithArgument<Boolean>() {
            // The adapter's clear-all callback does nothing here; the header button goes through
            // removeAllNotify instead.
            @Override
            public void Invoke(Boolean arg) {

            }
        };
    }


    @Override
    public void reloadPage() {
        BaseActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reloads page 1 and replaces the list, but with isPullRequest false, so the list
                // keeps its scroll position.
                NNotificationFragment.this.makeRequest(false, true);
            }
        });
    }

    /**
     * If isPullRequest or isClear is set, loading restarts at page 1 and the list is cleared when
     * the response arrives; if both are false, the next page is appended. Example with pageCount
     * 2: responses move currentPageNumber from 1 to 2 and then 3. Once 3 > 2, a scroll load sends
     * nothing and loadingMore stays true until a refresh or reload completes.
     */
    private void makeRequest(final boolean isPullRequest, final boolean isClear) {
        // Runs on the calling thread; within this class makeRequest is reached from onCreateView,
        // the scroll and refresh listeners and reloadPage's UI-thread runnable.
        swipeContainer.setRefreshing(false);

        this.notifyAdapter.closeAllItems();

        if (isPullRequest || isClear) {
            currentPageNumber = 1;
        } else {
            loadingMore = true;
        }

        if (currentPageNumber <= totalPageCount) {
            Map<String, String> params = new HashMap<>();
            params.put("page", String.valueOf(currentPageNumber));
            params.put("limit", "20");

            NotificationProcess.notificationList(params, isPullRequest, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    // The list is emptied only when the response is handled, so the old rows
                    // remain visible during the request.
                    if (isPullRequest || isClear)
                        notifyList.clear();

                    NUserData.getInstance().loadUserInfo(arg);

                    try {
                        // A missing or zero pageCount counts as one page, so page 1 stays
                        // reachable.
                        totalPageCount = arg.isNull("pageCount") ? 1 : (arg.getInt("pageCount") == 0 ? 1 : arg.getInt("pageCount"));

                        // Read once per page and copied into every row as lockedMessage; if the
                        // key is missing, the catch below ends the page before any row is parsed.
                        String lockedMsg = arg.getString("subscriptionMessage");

                        JSONArray notifyArray = arg.getJSONArray("notificationList");
                        for (int i = 0; i < notifyArray.length(); i++) {
                            JSONObject notifyO = (JSONObject) notifyArray.get(i);
                            // A row whose type text matches no RecordStatusType constant is left
                            // out, so the rest of the page still loads.
                            if (!EnumUtils.isValidEnum(AppParameters.RecordStatusType.class, notifyO.getString("type")))
                                continue;
                            NNotification notification = new NNotification();
                            notification.userID = notifyO.getString("user_id");
                            notification.userName = notifyO.getString("user_name");
                            notification.recordID = notifyO.getString("record_id");
                            notification.photoUrl = notifyO.getString("photo");
                            notification.date = notifyO.getString("timelabel");
                            notification.giftID = notifyO.getString("gift_id");
                            notification.text = notifyO.getString("text");
                            notification.isNew = notifyO.getString("new").equals("1");
                            // A row counts as locked only when "unlocked" is exactly "0"; any
                            // other value leaves it unlocked.
                            notification.isLocked = notifyO.getString("unlocked").equals("0");
                            // The type text matches a RecordStatusType constant, checked above.
                            notification.type = AppParameters.RecordStatusType.valueOf(notifyO.getString("type"));
                            notification.lockedMessage = lockedMsg;
                            notifyList.add(notification);
                        }

                        notifyAdapter.notifyDataSetChanged();
                        // Moves to the next server page even if rows were skipped for an unknown
                        // type, because paging follows the server's pages rather than the rows
                        // kept.
                        currentPageNumber += 1;

                        if (notifyList.size() > 0) {
                            txtEmptyData.setVisibility(View.GONE);
                        } else {
                            txtEmptyData.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        AppUtil.printError(e);
                    } finally {
                        // Runs after both success and failure, which re-enables scroll loading for
                        // the next page.
                        swipeContainer.setRefreshing(false);
                        loadingMoreIsActive = true;
                        loadingMore = false;
                        if (isPullRequest)
                            listViewNotifyList.smoothScrollToPosition(0);
                    }
                }
            });
        }
    }

    private void removeNotifyByID(int id) {
        // The row is fetched before removal because id is a position; its recordID and type are
        // needed for the request below.
        NNotification notification = notifyList.get(id);
        notifyList.remove(id);
        notifyAdapter.notifyDataSetChanged();
        if (notifyList.size() > 0) {
            txtEmptyData.setVisibility(View.GONE);
        } else {
            txtEmptyData.setVisibility(View.VISIBLE);
        }


        Map<String, String> params = new HashMap<>();
        params.put("id", notification.recordID);
        // The record id and the type's string form identify the row to the server.
        params.put("type", notification.type.toString());

        // The reply is used only to refresh NUserData; the row has already left the list.
        NotificationProcess.removeNotification(params, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                NUserData.getInstance().loadUserInfo(arg);
            }
        });
    }

    private void removeAllNotify() {
        // The clearing runs inside the dialog's callback, so nothing is removed unless NDialog
        // invokes it.
        NDialog.show(BaseActivity.instance.getString(R.string.notify_all_delete_ask), NDialog.DialogTypeMultiOptions.YesCancel, new CallBack() {
            @Override
            public void Invoke() {
                notifyList.clear();
                notifyAdapter.notifyDataSetChanged();
                txtEmptyData.setVisibility(View.VISIBLE);

                Map<String, String> params = new HashMap<>();
                params.put("id", "all");

                NotificationProcess.removeNotification(params, new CallBackWithArgument<JSONObject>() {
                    @Override
                    public void Invoke(JSONObject arg) {
                        NUserData.getInstance().loadUserInfo(arg);
                    }
                });
            }
        });
    }

    /**
     * Sends readAllNotification with id "all"; the reply is ignored here, unlike the delete calls,
     * whose replies refresh NUserData.
     */
    private void readAllNotify() {
        Map<String, String> params = new HashMap<>();
        params.put("id", "all");

        NotificationProcess.readAllNotification(params, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
            }
        });
    }

    @Override
    public void onResume() {
        // Sent on every resume, before the superclass's onResume runs; the list itself is not
        // reloaded here.
        this.readAllNotify();
        super.onResume();
    }
}
