/*
 * Shows a paged, pull-to-refresh list of user cards and lets the viewer like, favorite or ask to
 * be notified about each one. The viewer can switch between the plain list, a parameter or
 * nickname search and a favorites list, and can start a timed "big bang" with a countdown.
 * makeRequest builds parameters from the mode flags and search fields, appends to or replaces the
 * userList shared with the adapter, then refreshes the header, credit and big-bang views. The
 * filter dialog, fragment arguments and returned activity results change those flags and then call
 * makeRequest with a pull. The countdown is one self-rescheduling Handler loop whose state lives
 * in fields and in the shared NUserData big-bang object; it is frozen by onPause and onStop and
 * removed in onDestroy.
 */
package com.galveto.sisfu.newui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.NProfileActivity;
import com.galveto.sisfu.newui.NPurchaseActivity;
import com.galveto.sisfu.newui.NSearchActivity;
import com.galveto.sisfu.newui.NSearchWithNameActivity;
import com.galveto.sisfu.newui.adapters.FilterListAdapter;
import com.galveto.sisfu.newui.adapters.NUserListRecycleAdapter2;
import com.galveto.sisfu.newui.models.FilterListModel;
import com.galveto.sisfu.newui.models.NUser;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.ListProcess;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.EndlessRecyclerOnScrollListener;
import com.galveto.sisfu.newui.utility.MyPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NUserListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for opening a profile from a card; onActivityResult copies that profile's like,
     * favorite and notify-me flags back into the matching list entry.
     */
    public static final int RETURN_FROM_PROFILE_ID = 1;
    /**
     * Request code whose result, whatever its result code or data, triggers a fresh first-page
     * load.
     */
    public static final int RETURN_FROM_PROFILE_AFTER_DEEP_LINK = 2;

    private ImageButton btnBackSearchBar;
    private ImageView imgBigBang;
    private TextView txtJeton;
    private TextView txtSearchBarTitle;
    private TextView txtListHeader;
    private LinearLayout layoutGetCoin;
    private LinearLayout layoutDefaultBar;
    private RelativeLayout layoutSearchBar;
    private LinearLayout layoutListHeader;
    private TextView txtEmptyData;

    private TextView txtBigBangRemainingTime;
    /**
     * Backing list passed by reference to the adapter; each change to it is followed by
     * notifyDataSetChanged.
     */
    private List<NUser> userList;
    private Button btnFilter;
    /**
     * Set when the favorites entry is picked so the header animation plays; cleared by
     * loadFilterList or the filter item handler once it has played.
     */
    private boolean isSelectedFilter;
    /**
     * Rebuilt by loadFilterList in a fixed order: search, nickname search, favorites. Other
     * methods address entries by these indexes 0, 1 and 2.
     */
    private List<FilterListModel> filterList;
    private Dialog dialogFilter;

    private MyPreference myPreference;
    /**
     * Text typed into the list header; each path that sets it pads it to an even length because
     * the header animation steps two characters at a time.
     */
    private String headerName = "";
    private SwipeRefreshLayout swipeContainer;
    private RecyclerView recyclerView;
    private NUserListRecycleAdapter2 userListRecycleAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Next page to request, starting at 1; advanced only after a page parses.
     */
    private int currentPageNumber;
    /**
     * Last page reported by the server, at least 1; requests stop once currentPageNumber exceeds
     * it.
     */
    private int totalPageCount;
    Animation clockwise_rotation;
    boolean isOpenListHeader;
    boolean isOpenSearchBar;

    /**
     * Search parameters last set by reloadPageBySearchData; sent only while isSearch is true, and
     * all but the user name only when srcUsername is empty.
     */
    String srcUsername;
    int srcMinage;
    int srcMaxage;
    int srcGender;
    int srcPhoto;
    int srcMaxdistance;
    String srcRelationType = "";
    String srcSorter = "";
    /**
     * Local change to the favorite count since the last pull, added to the server's friend count
     * in the filter list; reset to 0 when a pull response arrives.
     */
    private int offsetCountFavorite;
    /**
     * isSearch and isFriendList select the request mode; the code that sets one also clears the
     * other, and both false means the plain list.
     */
    private boolean isSearch;
    private boolean isFriendList;

    /**
     * Seconds elapsed in the current countdown; the shown time is remainingTime minus curTime.
     */
    int curTime = 0;
    /**
     * Countdown length in seconds, loaded from the shared big-bang state in updateViews.
     */
    int remainingTime = 0;
    /**
     * Last "mm:ss" string produced by the countdown loop; the active big-bang dialog reads it too.
     */
    String remainingFormateTime;
    long maxMilliSecond = 0;
    /**
     * True while a countdown loop is scheduled; startTimer checks it so that a second loop never
     * starts.
     */
    boolean isStartTimer = false;
    /**
     * Set while the fragment is paused or stopped; the countdown loop keeps running but stops
     * advancing curTime.
     */
    boolean isClose = false;
    /**
     * Handler of the countdown loop, kept so onDestroy can remove its pending posts.
     */
    Handler timerHandler;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_list, container, false);

        btnBackSearchBar = (ImageButton) view.findViewById(R.id.btnBackSearchBar);
        btnBackSearchBar.setOnClickListener(this);

        imgBigBang = (ImageView) view.findViewById(R.id.imgBigBang);
        imgBigBang.setOnClickListener(this);
        txtSearchBarTitle = (TextView) view.findViewById(R.id.txtSearchBarTitle);
        txtListHeader = (TextView) view.findViewById(R.id.txtListHeader);
        txtEmptyData = (TextView) view.findViewById(R.id.txtEmptyData);
        txtEmptyData.setVisibility(View.GONE);
        txtBigBangRemainingTime = (TextView) view.findViewById(R.id.txtBigBangRemainingTime);
        txtBigBangRemainingTime.setVisibility(View.GONE);
        txtJeton = (TextView) view.findViewById(R.id.txtJeton);
        txtJeton.setVisibility(View.GONE);
        btnFilter = (Button) view.findViewById(R.id.btnFilter);
        btnFilter.setOnClickListener(this);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        layoutGetCoin = (LinearLayout) view.findViewById(R.id.layoutGetCoin);
        layoutGetCoin.setOnClickListener(this);
        layoutDefaultBar = (LinearLayout) view.findViewById(R.id.layoutDefaultBar);
        layoutSearchBar = (RelativeLayout) view.findViewById(R.id.layoutSearchBar);
        layoutListHeader = (LinearLayout) view.findViewById(R.id.layoutListHeader);
        layoutListHeader.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        userList = new ArrayList<>();
        filterList = new ArrayList<>();

        myPreference = MyPreference.getInstance();

        // Starts the profile screen through the shared activity instance with
        // RETURN_FROM_PROFILE_ID, the request code onActivityResult checks for.
        onClickUserProfile = (userID) -> {
            Intent i = new Intent(BaseActivity.instance, NProfileActivity.class);
            i.putExtra("userID", userID);
            BaseActivity.instance.startActivityForResult(i, RETURN_FROM_PROFILE_ID);
        };

        // The bound check skips positions that no longer exist, for example a tap on row 12 after
        // a pull shrank the list to 10 entries.
        onLikeCallBack = pos -> {
            if (pos < userList.size()) {
                Map<String, String> params = new HashMap<>();
                NUser user = userList.get(pos);
                params.put("id", user.id);
                // The like flag is set only after the server reports success, unlike favorite and
                // notify-me, which update locally right away; it goes to the user tapped, even if
                // the list was replaced meanwhile.
                UserProcess.addLike(params, (success) -> {
                    if (success) {
                        user.isLike = true;
                        userListRecycleAdapter.notifyDataSetChanged();
                    }
                });
            }
        };

        // Favorite toggles locally first and sends the add or remove call without waiting for its
        // result. offsetCountFavorite follows each toggle, so the favorites count in the filter
        // list changes before the next pull.
        onFavoriteCallBack = pos -> {
            if (pos < userList.size()) {
                Map<String, String> params = new HashMap<>();
                params.put("id", userList.get(pos).id);
                if (userList.get(pos).isFavorite) {
                    UserProcess.removeFavorite(params, null);
                    userList.get(pos).isFavorite = false;
                    offsetCountFavorite--;
                    toast(String.format(getString(R.string.profile_add_favorite_removed), userList.get(pos).name));
                } else {
                    userList.get(pos).isFavorite = true;
                    UserProcess.addFavorite(params, null);
                    toast(String.format(getString(R.string.profile_add_favorite_message), userList.get(pos).name));
                    offsetCountFavorite++;
                }
                userListRecycleAdapter.notifyDataSetChanged();
            }
        };

        // Notify-me flips the same way: the server call is sent, its result is only printed, and
        // the local flag and toast change at once.
        onNotifyMeCallBack = pos -> {
            if (pos < userList.size()) {
                Map<String, String> params = new HashMap<>();
                params.put("id", userList.get(pos).id);
                if (userList.get(pos).isNotifyMe) {
                    UserProcess.removeNotifyMe(params, (arg) -> {
                        System.out.println("arg = " + arg);
                    });
                    userList.get(pos).isNotifyMe = false;
                    toast(getString(R.string.profile_cancel_notify_message));
                } else {
                    UserProcess.addNotifyMe(params, (arg) -> {
                        System.out.println("arg = " + arg);
                    });
                    userList.get(pos).isNotifyMe = true;
                    toast(getString(R.string.profile_add_notify_message));
                }
                userListRecycleAdapter.notifyDataSetChanged();
            }
        };

        // The adapter receives the four callback values at this point, so they have to be assigned
        // above; an assignment after this line would leave the adapter holding null.
        userListRecycleAdapter = new NUserListRecycleAdapter2(userList, onClickUserProfile, onLikeCallBack, onFavoriteCallBack, onNotifyMeCallBack);
        recyclerView.setAdapter(userListRecycleAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The filter button turns counter-clockwise when the header opens and clockwise when it
        // closes.
        clockwise_rotation = AnimationUtils.loadAnimation(BaseActivity.instance, R.anim.clockwise_rotation);
        counter_clockwise_rotation = AnimationUtils.loadAnimation(BaseActivity.instance, R.anim.counter_clockwise_rotation);

        // Paging starts at page 1 of at least 1, so the first makeRequest passes its page guard;
        // both mode flags false means the plain list.
        offsetCountFavorite = 0;
        currentPageNumber = 1;
        totalPageCount = 1;
        isSearch = false;
        isFriendList = false;
        isSelectedFilter = false;

        // The listener's page number is ignored; makeRequest(false) takes the next page from
        // currentPageNumber, so load-more does nothing once the last page is loaded.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                makeRequest(false);
            }
        });

        //filter list ları hazırlanıyor
        loadFilterList();

        // The loadFilterList call above must come first because reloadPageBySearchData reads
        // filterList entries 0 and 1. Missing arguments fall back to ages 18 to 55, the user's
        // gender preference, photo 3 and distance 5000.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String userName = bundle.getString("user_name");
            int minage = bundle.getInt("minage", 18);
            int maxage = bundle.getInt("maxage", 55);
            int gender = bundle.getInt("gender", NUserData.getInstance().getInfo().getGenderPref());
            int photo = bundle.getInt("photo", 3);
            int maxdistance = bundle.getInt("maxdistance", 5000);
            String sorter = bundle.getString("sorter");
            String relationType = bundle.getString("relation_type");
            reloadPageBySearchData(userName, minage, maxage, gender, photo, maxdistance, sorter, relationType);
            // The header shows the popular label when no user name was given and the search label
            // otherwise, padded to even length below.
            headerName = StringUtils.isEmpty(userName) ? getString(R.string.userlist_filter_popular) : getString(R.string.userlist_filter_search);
            if (headerName.length() % 2 == 1) {
                headerName += " ";
            }
        } else {
            //sayfa ilk yüklenmesine göre bir request atacak
            makeRequest(true);
        }

        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light);
        // A pull restarts at page 1 and replaces the list when the response arrives.
        swipeContainer.setOnRefreshListener(() -> makeRequest(true));
        isOpenSearchBar = false;
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both the filter button and the header open the filter dialog and fold the header away.
        if (v == btnFilter || v == layoutListHeader) {
            openFilter();
            closeListHederWithAnimation();
        } else if (v == layoutGetCoin) {
            startActivity(NPurchaseActivity.class);
        } else if (v == imgBigBang) {
            // While a big bang is active, a tap only shows the remaining time; otherwise it
            // requests a new big bang with no parameters.
            if (NUserData.getInstance().getBigBang().isBigBang()) dialogWhileActiveBigbang();
            else {
                bigBang(null);
                imgBigBang.startAnimation(AnimationUtils.loadAnimation(BaseActivity.instance, R.anim.bigbang_anim));
            }
        } else if (v == btnBackSearchBar) {
            setAsDefaultBar();
        }
    }

    /**
     * Back from the search or favorites bar: both mode flags are cleared before reloadPage, so the
     * next request is the plain list from page 1.
     */
    private void setAsDefaultBar() {
        setUserListBar(true);
        isSearch = false;
        isFriendList = false;
        reloadPage();
    }

    private void setAsSearchBar() {
        txtSearchBarTitle.setText(getString(R.string.menu_search));
        setUserListBar(false);
    }

    private void setAsFriendBar() {
        txtSearchBarTitle.setText(getString(R.string.userlist_filter_favorite));
        setUserListBar(false);
    }

    private void setUserListBar(boolean isDefault) {
        layoutDefaultBar.setVisibility(isDefault ? View.VISIBLE : View.GONE);
        layoutSearchBar.setVisibility(isDefault ? View.GONE : View.VISIBLE);
        // isOpenSearchBar mirrors which of the two bars is visible.
        isOpenSearchBar = !isDefault;
    }

    /**
     * params is null on a first try and holds repost=1 after the user confirms a repost. The
     * response refreshes the shared user data before anything else reads it.
     */
    private void bigBang(Map<String, String> params) {
        UserProcess.bigbang(params, (response) -> {
            NUserData.getInstance().loadUserInfo(response);

            try {
                String errorAction = response.getString("erroraction");
                String errorMsg = response.getString("errormsg");
                // An error message counts only when it is non-empty and not the literal text
                // "null". errorAction then picks the buttons: "purchase" gets OkeyNotNow, "repost"
                // gets ConfirmCancel, anything else a plain OK.
                if (!StringUtils.isEmpty(errorMsg) && !errorMsg.equals("null")) {
                    NDialog.DialogTypeMultiOptions dialogType = NDialog.DialogTypeMultiOptions.OK;
                    switch (errorAction) {
                        case "purchase":
                            dialogType = NDialog.DialogTypeMultiOptions.OkeyNotNow;
                            break;
                        case "repost":
                            dialogType = NDialog.DialogTypeMultiOptions.ConfirmCancel;
                            break;
                    }
                    // The confirm action follows the same errorAction: purchase opens the purchase
                    // screen, repost calls bigBang again with repost=1, and other actions do
                    // nothing more.
                    NDialog.show(errorMsg, dialogType, NDialog.DialogIcon.BIG_BANG_BEFORE, () -> {
                        if (errorAction.equals("purchase")) {
                            startActivity(NPurchaseActivity.class);
                        } else if (errorAction.equals("repost")) {
                            Map<String, String> repostParams = new HashMap<>();
                            repostParams.put("repost", "1");
                            bigBang(repostParams);
                        }
                    });
                } else {
                    // No error means the big bang started. If the shared state then reports it
                    // active, updateViews loads remainingTime and calls startTimer again, which
                    // only zeroes curTime because the loop is already flagged.
                    startTimer();
                }
            } catch (JSONException e) {
                AppUtil.printError(e);
            }
            // updateViews runs after both outcomes and after a JSON error, so the credit and icon
            // follow the freshly loaded user data.
            updateViews();
        });
    }

    /**
     * Shows the remaining big-bang time in a dialog that cannot be cancelled; only the confirm
     * button closes it.
     */
    private void dialogWhileActiveBigbang() {
        final Dialog dialog = new Dialog(BaseActivity.instance);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_active_bigbang);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        TextView textViewMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        TextView textViewTime = (TextView) dialog.findViewById(R.id.txtTime);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);

        textViewMessage.setText(getString(R.string.bigbang_on_active));
        textViewTime.setText(remainingFormateTime);

        // refresh the shown remaining time every second while the dialog is open
        final Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                BaseActivity.instance.runOnUiThread(() -> textViewTime.setText(remainingFormateTime));
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(r, 0);

        btnConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            // Removing the runnable ends the one-second refresh; the handler is not tied to the
            // dialog, so it would keep posting after the dismiss.
            handler.removeCallbacks(r);
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful profile result with data is merged. The first user whose id matches
        // gets all four flags replaced, and a missing extra counts as false.
        if (requestCode == RETURN_FROM_PROFILE_ID && resultCode == Activity.RESULT_OK && data != null) {
            String userID = data.getStringExtra("userID");
            if (!StringUtils.isEmpty(userID)) {
                boolean isLiked = data.getBooleanExtra("isLiked", false);
                boolean isLikedQuestion = data.getBooleanExtra("isLikedQuestion", false);
                boolean isFavorite = data.getBooleanExtra("isFavorite", false);
                boolean isNotifyMe = data.getBooleanExtra("isNotifyMe", false);
                for (NUser u : userList) {
                    if (u.id.equals(userID)) {
                        u.isLike = isLiked;
                        u.isLikeQuestion = isLikedQuestion;
                        u.isFavorite = isFavorite;
                        u.isNotifyMe = isNotifyMe;
                        break;
                    }
                }
                userListRecycleAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == RETURN_FROM_PROFILE_AFTER_DEEP_LINK) {
            makeRequest(true);
        }
    }

    /**
     * Rebuilds the three filter entries, derives headerName from the saved filter_key, then plays
     * the header opening animation.
     */
    private void loadFilterList() {
        filterList.clear();
        // Example: a server friend count of 2 and an offset of -3 give -1, which the clamp below
        // shows as 0.
        int countFavorite = NUserData.getInstance().getCount().getFriend() + offsetCountFavorite;

        filterList.add(new FilterListModel(getString(R.string.userlist_filter_search), "key_search"));
        filterList.add(new FilterListModel(getString(R.string.userlist_filter_search_with_nickname), "key_search_with_name"));
        filterList.add(new FilterListModel(getString(R.string.userlist_filter_favorite) + " (" + ((countFavorite < 0) ? 0 : countFavorite) + ")", "key_friend"));

        // The loop sets the popular-sort label for each entry that does not match and stops at the
        // first match, so an unknown or missing key leaves the popular label.
        String filterKey = MyPreference.getInstance().getString(BaseActivity.instance, "filter_key");
        for (FilterListModel filter : filterList) {
            if (filter.getKey().equals(filterKey)) {
                headerName = filter.getName();
                break;
            } else {
                headerName = getString(R.string.userlist_filter_sort_popular);
            }
        }

        if (headerName.length() % 2 == 1) {
            headerName += " ";
        }
        // When a favorites pick is pending, the animation plays here and the flag is cleared; the
        // call after this block plays it in every case.
        if (headerName.length() > 0 && isSelectedFilter) {
            openListHederWithAnimation();
            isSelectedFilter = false;
        }
        openListHederWithAnimation();
    }

    /**
     * Shows the credit and sets the big-bang icon from the shared state; an active big bang also
     * reloads remainingTime and starts or restarts the countdown.
     */
    private void updateViews() {
        txtJeton.setVisibility(View.VISIBLE);
        txtJeton.setText(NUserData.getInstance().getFinance().getCredit());

        if (NUserData.getInstance().getBigBang().isBigBang()) {
            imgBigBang.startAnimation(AnimationUtils.loadAnimation(BaseActivity.instance, R.anim.bigbang_rotation));
            imgBigBang.setImageResource(R.mipmap.ic_bigbang_after);

            remainingTime = NUserData.getInstance().getBigBang().getRemainingSecond();
            startTimer();
        } else {
            imgBigBang.startAnimation(AnimationUtils.loadAnimation(BaseActivity.instance, R.anim.bigbang_anim));
            imgBigBang.setImageResource(R.mipmap.ic_bigbang_before);
            txtBigBangRemainingTime.setVisibility(View.GONE);
        }
    }

    @Override
    public void reloadPage() {
        makeRequest(true);
    }

    /**
     * Stores the search fields and switches to search mode. A nickname search saves entry 1's key
     * and shows the search bar; a parameter search saves entry 0's key and keeps the current bar.
     */
    private void reloadPageBySearchData(String username, int minage, int maxage, int gender, int photo, int maxdistance, String sorter, String relationType) {
        this.srcUsername = username;
        this.srcMinage = minage;
        this.srcMaxage = maxage;
        this.srcGender = gender;
        this.srcPhoto = photo;
        this.srcMaxdistance = maxdistance;
        this.srcRelationType = relationType;
        this.srcSorter = sorter;
        isSearch = true;
        isFriendList = false;

        if (!StringUtils.isEmpty(srcUsername))
            myPreference.setString(BaseActivity.instance, "filter_key", filterList.get(1).getKey());
        else
            myPreference.setString(BaseActivity.instance, "filter_key", filterList.get(0).getKey());

        if (!StringUtils.isEmpty(srcUsername)) {
            setAsSearchBar();
        }

        reloadPage();
    }

    /**
     * A pull restarts at page 1 and replaces the list when the response arrives; otherwise the
     * next page is appended. Nothing is sent once currentPageNumber exceeds totalPageCount, so
     * scrolling past the last page does nothing until the next pull.
     */
    private void makeRequest(boolean isPullRequest) {
        if (isPullRequest) {
            currentPageNumber = 1;
        }

        if (currentPageNumber <= totalPageCount) {
            Map<String, String> params = new HashMap<>();
            params.put("country_id", String.valueOf(NUserData.getInstance().getInfo().getCountryId()));
            params.put("page", String.valueOf(currentPageNumber));
            // Each page asks for 40 users.
            params.put("limit", "40");

            //Arama yapıldı
            if (isSearch) {
                // A nickname search sends only user_name; the age, gender, photo, distance,
                // relation and sorter fields go only with an empty name.
                if (!StringUtils.isEmpty(srcUsername)) {
                    params.put("user_name", srcUsername);
                } else {
                    params.put("minage", String.valueOf(srcMinage));
                    params.put("maxage", String.valueOf(srcMaxage));
                    params.put("gender", String.valueOf(srcGender));
                    params.put("photo", String.valueOf(srcPhoto));
                    params.put("maxdistance", String.valueOf(srcMaxdistance));
                    params.put("relation_type", srcRelationType);
                    params.put("sorter", srcSorter);
                }
            }

            //favori listesine tıklandı
            if (isFriendList) {
                // sub=friends makes the request load the favorites list.
                params.put("sub", "friends");
            }

            swipeContainer.setRefreshing(false);
            // The list is cleared inside the callback, not before the call, so the old entries
            // stay on screen until the response arrives.
            ListProcess.userList(params, isPullRequest, (response) -> {
                NUserData.getInstance().loadUserInfo(response);

                if (isPullRequest) {
                    // A pull re-reads favorites from the server, so the local offset restarts from
                    // 0.
                    offsetCountFavorite = 0;
                    userList.clear();
                }
                try {
                    // A missing or zero pageCount is treated as 1. Example: pageCount 3 lets pages
                    // 1, 2 and 3 load; after page 3 currentPageNumber is 4 and further load-more
                    // calls are skipped.
                    totalPageCount = (response.isNull("pageCount") || response.getInt("pageCount") == 0) ? 1 : response.getInt("pageCount");
                    System.out.printf("currentPage="+currentPageNumber+", pageCount="+totalPageCount);
                    JSONArray userArray = response.getJSONArray("usersList");
                    // The page's users join the list only once all of them parsed.
                    List<NUser> pageUsers = new ArrayList<>();

                    // Any missing field or wrong type throws JSONException, which drops the whole
                    // page through the catch below.
                    for (int i = 0; i < userArray.length(); i++) {
                        JSONObject userO = (JSONObject) userArray.get(i);
                        NUser user = new NUser();
                        user.id = userO.getString("id");
                        user.name = userO.getString("user_name");
                        user.location = userO.getString("location");
                        user.photoUrl = userO.getString("photo");
                        user.gender = userO.getString("gender");

                        user.content = userO.getString("content");
                        user.contentHeader = userO.getString("content_header");

                        // The live status prefers video_status and falls back to voice_status only
                        // when video reports offline; cameraStatus and microphoneStatus keep each
                        // raw value.
                        user.liveStatus = NUser.LiveStatus.getLiveStatus(userO.getInt("video_status"));

                        if (user.liveStatus == NUser.LiveStatus.offline)
                            user.liveStatus = NUser.LiveStatus.getLiveStatus(userO.getInt("voice_status"));

                        user.cameraStatus = NUser.LiveStatus.getLiveStatus(userO.getInt("video_status"));
                        user.microphoneStatus = NUser.LiveStatus.getLiveStatus(userO.getInt("voice_status"));

                        // These string flags count as true only for "1".
                        user.isMessageOpen = userO.getString("chat_status").equals("1");
                        user.age = userO.getString("age");

                        user.isFavorite = userO.getString("is_friend").equals("1");

                        user.isLike = userO.getString("is_liked").equals("1");
                        user.isLikeQuestion = userO.getString("is_question_liked").equals("1");

                        user.isActiveQuestion = userO.getString("question_status").equals("1");
                        user.isBlocked = userO.getString("is_blocked").equals("1");
                        user.isNotifyMe = userO.getString("is_available_notification").equals("1");
                        user.isBigbang = userO.getString("is_bigbang").equals("1");

                        user.zodiacID = userO.getJSONObject("zodiac").getString("id");

                        List<String> photoList = new ArrayList<>();
                        // isNull is true for an absent key as well as a JSON null; either way the
                        // album becomes a one-entry list holding the main photo.
                        if (!userO.isNull("album")) {
                            JSONArray album = userO.getJSONArray("album");
                            for (int k = 0; k < album.length(); k++) photoList.add(album.getString(k));
                        } else {
                            photoList.add(user.photoUrl);
                        }
                        user.album = photoList;
                        pageUsers.add(user);
                    }
                    userList.addAll(pageUsers);
                    // The page counter moves only after a page parsed, so a failed page is
                    // requested again on the next load-more.
                    currentPageNumber++;
                    // An empty result shows a message only in search or favorites mode; the plain
                    // list shows nothing.
                    if (userList.size() > 0) {
                        txtEmptyData.setVisibility(View.GONE);
                    } else if (isSearch) {
                        txtEmptyData.setText(getString(R.string.search_no_result));
                        txtEmptyData.setVisibility(View.VISIBLE);
                    } else if (isFriendList) {
                        txtEmptyData.setText(getString(R.string.friend_not_found));
                        txtEmptyData.setVisibility(View.VISIBLE);
                    } else {
                        txtEmptyData.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    AppUtil.printError(e);
                } finally {
                    // Notified here so a list cleared for a page that failed to parse shows too.
                    userListRecycleAdapter.notifyDataSetChanged();
                    swipeContainer.setRefreshing(false);
                    txtListHeader.setText(headerName);
                    updateViews();
                    if (isPullRequest)
                        layoutManager.scrollToPosition(0);
                }
            });
        }
    }

    //filter button rotation
    Animation counter_clockwise_rotation = null;

    /**
     * The filter button turns clockwise, and in search mode headerName is reset to the padded
     * search label for the next opening.
     */
    public void closeListHederWithAnimation() {
        isOpenListHeader = true;
        btnFilter.startAnimation(clockwise_rotation);
        // With the text cleared here, the erase loop below finds it empty on its first pass and
        // hides the header.
        txtListHeader.setText("");

        if (isSearch) {
            headerName = getString(R.string.userlist_filter_search);
            if (headerName.length() % 2 == 1) {
                headerName += " ";
            }
        }

        try {
            // erase the header text two characters at a time, then hide it
            final Handler h = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (txtListHeader.length() != 0) {
                        txtListHeader.setText(txtListHeader.getText().toString().substring(0, txtListHeader.getText().toString().length() - 2));
                        h.postDelayed(this, 0);
                    } else txtListHeader.setVisibility(View.GONE);
                }
            };
            h.postDelayed(runnable, 0);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the header visible and types headerName into it, one step per posted message.
     */
    private void openListHederWithAnimation() {
        isOpenListHeader = true;
        btnFilter.startAnimation(counter_clockwise_rotation);
        txtListHeader.setVisibility(View.VISIBLE);
        try {
            // type the header text in two characters at a time
            final int[] index = {0};
            final Handler h = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String tempString = "";
                    // index grows 0, 2, 4 and so on; the even-length padding of headerName makes
                    // it land exactly on the length. Example: a 10-character name shows 0, 2, 4,
                    // 6, 8 and then 10 characters, where the lengths match and the loop stops.
                    tempString += headerName.substring(0, index[0]);
                    txtListHeader.setText(tempString);
                    if (txtListHeader.length() != headerName.length()) {
                        index[0] = index[0] + 2;
                        h.postDelayed(this, 0);
                    } else {
                        txtListHeader.setText(headerName);
                    }
                }
            };
            h.postDelayed(runnable, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one countdown loop runs at a time. A later call while it runs just restarts the count
     * against the current remainingTime by zeroing curTime.
     */
    private void startTimer() {

        if (isStartTimer) {
            curTime = 0;
            return;
        }

        isStartTimer = true;
        curTime = 0;

        final Handler handler = timerHandler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                // Example: remainingTime 125 and curTime 0 give 125000 ms, formatted "02:05". Only
                // minutes within the hour are shown, so 3700 seconds appears as "01:40".
                maxMilliSecond = (remainingTime - curTime) * 1000;
                if (maxMilliSecond < 0) {
                    maxMilliSecond = 0;
                }
                remainingFormateTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(maxMilliSecond) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(maxMilliSecond)), TimeUnit.MILLISECONDS.toSeconds(maxMilliSecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(maxMilliSecond)));
                // While paused or stopped, curTime does not advance, so the countdown holds and
                // resumes where it stopped; the loop itself keeps running.
                if (!isClose) {
                    curTime += 1;
                }

                // On reaching zero, the shared big-bang state is cleared so that other screens and
                // updateViews see it as finished, and the loop ends so the next big bang starts a
                // new one.
                if (maxMilliSecond == 0) {
                    NUserData.getInstance().getBigBang().setBigBang(false);
                    NUserData.getInstance().getBigBang().setRemainingSecond(0);
                    imgBigBang.setImageResource(R.mipmap.ic_bigbang_before);
                    txtBigBangRemainingTime.setVisibility(View.GONE);
                    isStartTimer = false;
                } else {
                    // The remaining seconds are written back on each tick so updateViews and other
                    // readers of the shared state see the current value.
                    NUserData.getInstance().getBigBang().setRemainingSecond(remainingTime - curTime);
                }
                // The loop reschedules itself every second until it reaches zero.
                if (isStartTimer)
                    handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(r, 0);

    }

    //Filter list açılıyor
    private void openFilter() {
        // The entries are rebuilt first, so the favorites count includes the local offset and
        // headerName matches the saved key.
        loadFilterList();
        dialogFilter = new Dialog(BaseActivity.instance);
        dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFilter.setContentView(R.layout.dialog_filter_new_picker);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogFilter.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogFilter.getWindow().setAttributes(lp);

        // Outside search and favorites mode, the saved key is reset to the search entry's key.
        if (!isFriendList && !isSearch)
            myPreference.setString(BaseActivity.instance, "filter_key", filterList.get(0).getKey());

        ListView filterListView = (ListView) dialogFilter.findViewById(R.id.filterListView);
        FilterListAdapter filterListAdapter = new FilterListAdapter(BaseActivity.instance, R.layout.row_filter_list, filterList);
        filterListView.setAdapter(filterListAdapter);
        filterListView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions follow filterList order. 0 opens the parameter search screen and 1 the
            // nickname search screen, both with TURN_USER_LIST_SEARCH_CODE; any other position
            // switches to favorites mode and reloads from page 1.
            if (position == 0) {
                BaseActivity.instance.startActivityForResult(new Intent(BaseActivity.instance, NSearchActivity.class), BaseActivity.TURN_USER_LIST_SEARCH_CODE);
            } else if (position == 1) {
                BaseActivity.instance.startActivityForResult(new Intent(BaseActivity.instance, NSearchWithNameActivity.class), BaseActivity.TURN_USER_LIST_SEARCH_CODE);
            } else {
                setAsFriendBar();
                isFriendList = true;
                isSearch = false;
                isSelectedFilter = true;
                makeRequest(true);

                // The key and header are stored after the request is sent; headerName is padded
                // below before the header animation plays.
                myPreference.setString(BaseActivity.instance, "filter_key", filterList.get(position).getKey());
                headerName = filterList.get(position).getName();
            }
            if (headerName.length() % 2 == 1) {
                headerName += " ";
            }
            if (headerName.length() > 0 && isSelectedFilter) {
                openListHederWithAnimation();
                isSelectedFilter = false;
            }
            dialogFilter.dismiss();
        });
        // Dismissing the dialog without a pick reopens the header.
        dialogFilter.setOnCancelListener(dialogInterface -> openListHederWithAnimation());
        dialogFilter.show();
    }

    CallBackWithArgument<String> onClickUserProfile;
    CallBackWithArgument<Integer> onLikeCallBack;
    CallBackWithArgument<Integer> onFavoriteCallBack;
    CallBackWithArgument<Integer> onNotifyMeCallBack;

    @Override
    public void onResume() {
        // Lets the countdown advance again and refreshes the credit and big-bang views before
        // replaying the header.
        isClose = false;
        updateViews();
        openListHederWithAnimation();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Freezes curTime but leaves the countdown loop scheduled; onStop does the same.
        isClose = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        isClose = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The countdown loop ends with the fragment.
        if (timerHandler != null)
            timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
