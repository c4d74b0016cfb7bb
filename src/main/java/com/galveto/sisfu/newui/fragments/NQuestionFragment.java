/*
 * Shows a server-fed, paged list of users with their questions, and lets the viewer switch between
 * a default list, search results and a favorites list through a filter dialog. onCreateView builds
 * the views and starts the first load, either plain or with search values from its arguments.
 * makeRequest builds request parameters from the isSearch and isFriendList flags and the src
 * fields, and its callback parses each page into userList, the same list the recycler adapter
 * draws from. Pull-to-refresh and some returns from other screens restart at page one, while
 * scrolling near the end asks for the next page. A header under the filter button is typed in and
 * erased two characters at a time, which is why headerName is kept at an even length.
 */
package com.galveto.sisfu.newui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.NMessageActivity;
import com.galveto.sisfu.newui.NProfileActivity;
import com.galveto.sisfu.newui.NPurchaseActivity;
import com.galveto.sisfu.newui.NQuestionActivity;
import com.galveto.sisfu.newui.NSearchActivity;
import com.galveto.sisfu.newui.NSearchWithNameActivity;
import com.galveto.sisfu.newui.adapters.FilterListAdapter;
import com.galveto.sisfu.newui.adapters.NUserQuestionRecycleAdapter;
import com.galveto.sisfu.newui.models.FilterListModel;
import com.galveto.sisfu.newui.models.NMessageSession;
import com.galveto.sisfu.newui.models.NUser;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.ListProcess;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.EndlessRecyclerOnScrollListener;
import com.galveto.sisfu.newui.utility.MyPreference;
import com.galveto.sisfu.view.QuestionFragmentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NQuestionFragment extends BaseFragment implements OnClickListener, QuestionFragmentView {
	/**
	 * Request code for the question change screen; a RESULT_OK return reloads the list from page
	 * one.
	 */
	private static final int RETURN_FROM_CHANGE_QUESTION = 55;
	/**
	 * Request code for the profile screen; on a RESULT_OK return, the matching user's like,
	 * favorite and notify flags are copied back into the list.
	 */
	private static final int RETURN_FROM_PROFILE_ID = 1;

	private ImageButton btnBackSearchBar;
	private Button btnFilter;
	private LinearLayout layoutDefaultBar, layoutGetCoin, layoutListHeader;
	private RelativeLayout layoutSearchBar;
	private TextView txtJeton, txtSearchBarTitle, txtEmptyData, txtListHeader;
	private RecyclerView recyclerView;
	private NUserQuestionRecycleAdapter userQuestionRecycleAdapter;
	private List<NUser> userList;
	private List<FilterListModel> filterList;
	private Dialog dialogFilter;
	private Dialog dialogFirstOpen;
	private LinearLayoutManager layoutManager;
	private SwipeRefreshLayout swipeContainer;
	private MyPreference myPreference;

	/**
	 * Added to the friend count from NUserData when the favorites entry is labeled; it is reset to
	 * zero whenever a pull request's response arrives.
	 */
	private int offsetCountFavorite;
	/**
	 * Next page to ask the server for, starting at 1; it moves on only after a whole page has
	 * parsed.
	 */
	private int currentPageNumber;
	/**
	 * Page count from the last response, or 1 when the response has none or zero; load-more
	 * requests stop once currentPageNumber passes it.
	 */
	private int totalPageCount;

	/**
	 * In the shown code, isSearch and isFriendList are never both true: each place that sets one
	 * to true sets the other to false.
	 */
	private boolean isSearch;
	private boolean isFriendList;
	/**
	 * Set only when favorites is picked in the filter dialog, so that the header is typed in once
	 * for that pick; it is cleared right after.
	 */
	private boolean isSelectedFilter;
	Animation clockwise_rotation;

	// prepare request parameters for search
	int srcMinage;
	int srcMaxage;
	int srcGender;
	int srcPhoto;
	int srcMaxdistance;
	String srcUsername;
	String srcRelationType = "";
	String srcSorter = "";
    private String headerName = "";
	boolean isOpenListHeader;
	boolean isOpenSearchBar;

	boolean isClose = false;
	Animation counter_clockwise_rotation = null;

	/**
	 * Passed to the adapter; it starts the profile through BaseActivity.instance for a result, so
	 * that result reaches that activity under RETURN_FROM_PROFILE_ID.
	 */
	CallBackWithArgument<String> onClickUserProfile;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_question_list, container, false);

		btnBackSearchBar = (ImageButton)view.findViewById(R.id.btnBackSearchBar);
		btnBackSearchBar.setOnClickListener(this);
		txtSearchBarTitle = (TextView)view.findViewById(R.id.txtSearchBarTitle);

		txtListHeader = (TextView)view.findViewById(R.id.txtListHeader);
		txtEmptyData = (TextView)view.findViewById(R.id.txtEmptyData);
		txtEmptyData.setVisibility(View.GONE);
		txtJeton = (TextView)view.findViewById(R.id.txtJeton);
		txtJeton.setVisibility(View.GONE);
		btnFilter = (Button)view.findViewById(R.id.btnFilter);
		btnFilter.setOnClickListener(this);
		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

		layoutGetCoin = (LinearLayout)view.findViewById(R.id.layoutGetCoin);
		layoutGetCoin.setOnClickListener(this);

		layoutDefaultBar = (LinearLayout)view.findViewById(R.id.layoutDefaultBar);
		layoutSearchBar = (RelativeLayout)view.findViewById(R.id.layoutSearchBar);
		layoutListHeader = (LinearLayout)view.findViewById(R.id.layoutListHeader); layoutListHeader.setOnClickListener(this);

		recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
		// The list is vertical and not reversed.
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		layoutManager.scrollToPosition(0);
		recyclerView.setLayoutManager(layoutManager);
		userList = new ArrayList<NUser>();
		filterList = new ArrayList<FilterListModel>();

		myPreference = MyPreference.getInstance();
		onClickUserProfile = new CallBackWithArgument<String>() {
			@Override
			public void Invoke(String userID) {
				Intent i = new Intent(BaseActivity.instance, NProfileActivity.class);
				i.putExtra("userID", userID);
				BaseActivity.instance.startActivityForResult(i, RETURN_FROM_PROFILE_ID);
			}
		};

		// The adapter holds the same userList object, so the in-place clear and addAll in
		// makeRequest are what it shows after notifyDataSetChanged.
		userQuestionRecycleAdapter = new NUserQuestionRecycleAdapter(userList, onClickUserProfile, this);
		recyclerView.setAdapter(userQuestionRecycleAdapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		clockwise_rotation = AnimationUtils.loadAnimation(BaseActivity.instance, R.anim.clockwise_rotation);
		counter_clockwise_rotation = AnimationUtils.loadAnimation(BaseActivity.instance, R.anim.counter_clockwise_rotation);
		// Paging starts at page 1 with one page assumed, so the first request passes the page
		// check in makeRequest.
		offsetCountFavorite = 0; currentPageNumber = 1; totalPageCount = 1;
		isSearch = false; isFriendList = false; isSelectedFilter = false;

		// The page number the listener passes in is ignored; makeRequest(false) uses
		// currentPageNumber and does nothing once it is past totalPageCount.
		recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int current_page) {
				makeRequest(false);
			}
		});

        // The filter list must exist before reloadPageBySearchData, which reads entries 0 and 1 to
        // store the filter key.
        loadFilterList();
		Bundle bundle = getArguments();
		if (bundle != null) { // from search
			String userName = bundle.getString("user_name");
			// Defaults used when a value is absent: ages 18 to 55, photo 3, distance 5000, and the
			// current user's gender preference.
			int _minage = bundle.getInt("minage", 18);
			int _maxage = bundle.getInt("maxage", 55);
			int _gender = bundle.getInt("gender", NUserData.getInstance().getInfo().getGenderPref()); // current user gender preferences
			int _photo = bundle.getInt("photo", 3);
			int _maxdistance = bundle.getInt("maxdistance", 5000);
			String _sorter = bundle.getString("sorter");
			String _relationType = bundle.getString("relation_type");

			reloadPageBySearchData(userName, _minage, _maxage, _gender, _photo, _maxdistance, _sorter, _relationType);
			// Replaces the header chosen by loadFilterList: the popular label when no user name
			// was given, else the search label, padded to an even length for the header animation.
			headerName = (StringUtils.isEmpty(userName)) ? getString(R.string.userlist_filter_popular)
					: getString(R.string.userlist_filter_search);
			if (headerName.length() % 2 == 1)
				headerName = headerName + " ";
		} else {
			// Without arguments, the default list loads from page 1.
			makeRequest(true);
		}

		swipeContainer.setColorSchemeResources(android.R.color.holo_red_light);

		// Setup refresh listener which triggers new data loading
		swipeContainer.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				makeRequest(true);
			}
		});
        isOpenSearchBar = false;

		return view;
	}

    @Override
	public void onClick(View v) {
		// The filter button and a tap on the header both open the dialog and erase the header
		// text.
		if (v == btnFilter || v == layoutListHeader) {
			openFilter();
			closeListHederWithAnimation();
		} else if (v == layoutGetCoin) {
			startActivity(NPurchaseActivity.class);
		} else if(v == btnBackSearchBar) {
			setAsDefaultBar();
		}
	}
	
	/**
	 * Called from onResume until the confirm button stores 1 under "is_open_popup_question"; the
	 * dialog is not cancelable, so only that button closes it.
	 */
	private void dialogFirstOpenQuestionList() {
		// A notice still waiting for its confirmation is not shown a second time.
		if (dialogFirstOpen != null && dialogFirstOpen.isShowing()) return;
		final Dialog dialog = dialogFirstOpen = new Dialog(BaseActivity.instance);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_first_open_question);
		dialog.setCancelable(false);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		
		Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	MyPreference.getInstance().setInt(BaseActivity.instance, "is_open_popup_question", 1);
                dialog.dismiss();
            }
        });

		dialog.show();
	}

	/**
	 * Leaving the search or favorites bar clears both mode flags and reloads from page one without
	 * search parameters; the src fields keep their values but are skipped while isSearch is false.
	 */
	private void setAsDefaultBar() {
		setUserListBar(true);
		isSearch = false; isFriendList = false;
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

	/**
	 * Shows exactly one of the two bars and records in isOpenSearchBar whether the search-style
	 * bar is up.
	 */
	private void setUserListBar(boolean isDefault) {
		layoutDefaultBar.setVisibility(isDefault ? View.VISIBLE : View.GONE);
		layoutSearchBar.setVisibility(!isDefault ? View.VISIBLE : View.GONE);
        isOpenSearchBar = !isDefault;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RETURN_FROM_PROFILE_ID && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String userID = data.getStringExtra("userID");
				if (StringUtils.isEmpty(userID)) return;
				boolean isLiked, isFavorite, isNotifyMe, isLikedQuestion;
				isLiked = data.getBooleanExtra("isLiked", false);
				isLikedQuestion = data.getBooleanExtra("isLikedQuestion", false);
				isFavorite = data.getBooleanExtra("isFavorite", false);
				isNotifyMe = data.getBooleanExtra("isNotifyMe", false);
				// update the returned user in this page
				for (NUser u : userList) {
					if (u.id.equals(userID)) {
						u.isLike = isLiked;
						u.isLikeQuestion = isLikedQuestion;
						u.isFavorite = isFavorite;
						u.isNotifyMe = isNotifyMe;
						break;
					}
				}
				userQuestionRecycleAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == RETURN_FROM_CHANGE_QUESTION && resultCode == Activity.RESULT_OK) {
			makeRequest(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds the three filter entries in a fixed order; the dialog's click handler and
	 * reloadPageBySearchData depend on positions 0, 1 and 2 meaning search, nickname search and
	 * favorites.
	 */
	private void loadFilterList() {
		filterList.clear();
		int countFavorite = NUserData.getInstance().getCount().getFriend() + offsetCountFavorite;
		filterList.add(new FilterListModel(getString(R.string.userlist_filter_search), "key_search"));
		filterList.add(new FilterListModel(getString(R.string.userlist_filter_search_with_nickname), "key_search_with_name"));
		// The favorites count is clamped at zero, so a friend count of 3 with an offset of -5 is
		// shown as "(0)".
		filterList.add(new FilterListModel(getString(R.string.userlist_filter_favorite) + " (" + (countFavorite < 0 ? 0 : countFavorite)+ ")", "key_friend"));

		String filterKey = MyPreference.getInstance().getString(BaseActivity.instance, "filter_key");

		// The header becomes the name of the entry whose key equals the stored filter_key, else
		// the popular label. With "key_friend" stored, the first two passes set the popular label
		// and the third sets the favorites name and stops.
		for (FilterListModel filter : filterList) {
			if (filter.getKey().equals(filterKey)) {
                headerName = filter.getName();
                break;
			} else {
                headerName = getString(R.string.userlist_filter_sort_popular);
            }
        }
        // A 7-character name becomes 8, so the two-character steps of the header animation end
        // exactly at its length.
        if (headerName.length() % 2 == 1) {
            headerName = headerName + " ";
        }
        if (headerName.length() > 0 && isSelectedFilter) {
            openListHederWithAnimation();
            isSelectedFilter = false;
        }
        // The header is typed in on every call, in addition to the flagged call above.
        openListHederWithAnimation();
	}

	private void updateViews() {
		txtJeton.setVisibility(View.VISIBLE);
		txtJeton.setText(NUserData.getInstance().getFinance().getCredit());
	}

	@Override
	public void reloadPage() {
		makeRequest(true);
	}

	/**
	 * Stores the search values, records key 1 (nickname search) when a user name is given or key 0
	 * otherwise, switches to the search bar and reloads from page one.
	 */
	private void reloadPageBySearchData(String username, int minage, int maxage, int gender, int photo, int maxdistance,
										String sorter, String relationType) {
		// prepare request parameters for search
		srcUsername = username;
		srcMinage = minage;
		srcMaxage = maxage;
		srcGender = gender;
		srcPhoto = photo;
		srcMaxdistance = maxdistance;
		srcRelationType = relationType;
		srcSorter = sorter;

		isSearch = true; isFriendList = false;
		if (!StringUtils.isEmpty(srcUsername)) {
			myPreference.setString(BaseActivity.instance, "filter_key", filterList.get(1).getKey());
		} else {
			myPreference.setString(BaseActivity.instance, "filter_key", filterList.get(0).getKey());
		}
		setAsSearchBar();
		reloadPage();
	}

	private void makeRequest(final boolean isPullRequest) {
		// A pull request always restarts at page 1. A load-more past the end sends nothing: with 3
		// pages, after page 3 parses the counter is 4, and the next scroll returns here.
		if (isPullRequest) currentPageNumber = 1;
		if (currentPageNumber > totalPageCount) return;

		Map<String, String> params = new HashMap<>();
		params.put("country_id", String.valueOf(NUserData.getInstance().getInfo().getCountryId()));
		params.put("page", String.valueOf(currentPageNumber));
		// Each page asks for a fixed 40 users.
		params.put("limit", "40");

		if (isSearch) {
			// A nickname search sends only user_name; the age, gender, photo, distance, relation
			// and sort filters are left out.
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

		if (isFriendList) params.put("sub", "friends");
		swipeContainer.setRefreshing(false);

		ListProcess.questionList(params, isPullRequest, new CallBackWithArgument<JSONObject>() {
			@Override
			public void Invoke(JSONObject arg) {
				// The response's user info is loaded first; updateViews in the finally block reads
				// the credit from NUserData.
				NUserData.getInstance().loadUserInfo(arg);
				// The old rows are cleared only once a pull response arrives, so they stay visible
				// while the request runs.
				if (isPullRequest) {
					offsetCountFavorite = 0;
					userList.clear();
				}
				try {
					// A null or zero pageCount is stored as 1, so at most one page is loaded in
					// that case.
					totalPageCount = (arg.isNull("pageCount") || arg.getInt("pageCount") == 0) ? 1 : arg.getInt("pageCount");
					System.out.printf("currentPage=" + currentPageNumber + ", pageCount=" + totalPageCount);

					NUser user;
					JSONArray userArray = arg.getJSONArray("usersList");
					int length = userArray.length();
					// A missing field in any user throws JSONException. The page's users join the
					// list only once all of them parsed, and the page counter is not advanced.
					List<NUser> pageUsers = new ArrayList<>();
					for (int i=0; i<length; i++) {
						// Each getString, getInt or getJSONObject below throws JSONException if
						// its key is missing; has("question") is the only check before a read.
						JSONObject userO = (JSONObject) userArray.get(i);
						user = new NUser();
						user.id = userO.getString("id");
						user.name = userO.getString("user_name");
						user.location = userO.getString("location");
						user.photoUrl = userO.getString("photo");
						user.gender = userO.getString("gender");
						user.content = userO.getString("content");
						user.contentHeader = userO.getString("content_header");
						// The row's live status comes from video_status and falls back to
						// voice_status only when video is offline; cameraStatus and
						// microphoneStatus each keep their own raw status.
						user.liveStatus = NUser.LiveStatus.getLiveStatus(userO.getInt("video_status"));
						if (user.liveStatus == NUser.LiveStatus.offline)
							user.liveStatus = NUser.LiveStatus.getLiveStatus(userO.getInt("voice_status"));
						user.cameraStatus = NUser.LiveStatus.getLiveStatus(userO.getInt("video_status"));
						user.microphoneStatus = NUser.LiveStatus.getLiveStatus(userO.getInt("voice_status"));
						// These flags arrive as strings, and only "1" counts as true; "0", "true"
						// or any other value gives false.
						user.isMessageOpen = userO.getString("chat_status").equals("1");
						user.age = userO.getString("age");
						user.isFavorite = userO.getString("is_friend").equals("1");
						user.isLike = userO.getString("is_liked").equals("1");
						user.isLikeQuestion = userO.getString("is_question_liked").equals("1");
						user.isActiveQuestion = userO.getString("question_status").equals("1");
						user.isBlocked = userO.getString("is_blocked").equals("1");
						user.isNotifyMe = userO.getString("is_available_notification").equals("1");
						user.isBigbang = userO.getString("is_bigbang").equals("1");
						if (userO.has("question")) user.question = userO.getString("question");
						user.zodiacID = userO.getJSONObject("zodiac").getString("id");

						List<String> photoList = new ArrayList<>();
						// org.json's isNull is true for a missing key as well as an explicit null,
						// and in both cases the album becomes a one-item list holding the main
						// photo.
						if (!userO.isNull("album")) {
							JSONArray album = userO.getJSONArray("album");
							for (int k=0; k <album.length(); k++) {
 								photoList.add(album.getString(k));
							}
						} else {
							photoList.add(user.photoUrl);
						}
						user.album = photoList;

						pageUsers.add(user);
					}
					userList.addAll(pageUsers);
					userQuestionRecycleAdapter.notifyDataSetChanged();
					// Moved on only after a page parsed fully; after a JSONException the counter
					// stays, so the next scroll asks for the same page again.
					currentPageNumber++;

					// update empty data
					if (userList.size() > 0) {
						txtEmptyData.setVisibility(View.GONE);
					} else {
						if (isSearch) {
							txtEmptyData.setText(getString(R.string.search_no_result));
							txtEmptyData.setVisibility(View.VISIBLE);
						} else if (isFriendList) {
							txtEmptyData.setText(getString(R.string.friend_not_found));
							txtEmptyData.setVisibility(View.VISIBLE);
						} else {
							txtEmptyData.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					AppUtil.printError(e);
				} finally {
					// Runs on success and on a JSONException alike: the spinner stops, the header
					// text and credit are refreshed, and a pull request scrolls back to the top.
					swipeContainer.setRefreshing(false);
					txtListHeader.setText(headerName);
					updateViews();
					if (isPullRequest) layoutManager.scrollToPosition(0);
				}
			}
		});
	}

	/**
	 * Rotates the filter button clockwise, clears the header text, and posts a runnable that trims
	 * two characters per pass while any text remains, then hides the header. In search mode,
	 * headerName is reset to the padded search label so the next open shows it.
	 */
	public void closeListHederWithAnimation() {
		isOpenListHeader = true;
		btnFilter.startAnimation(clockwise_rotation);
		txtListHeader.setText("");
		if (isSearch) {
			headerName = getString(R.string.userlist_filter_search);
			if (headerName.length() % 2 == 1)
				headerName = headerName + " ";
		}
		try {
			final Handler h = new Handler();
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (txtListHeader.length() != 0) {
						// Drops the last two characters; the even length of headerName keeps each
						// cut inside the string.
						txtListHeader.setText(txtListHeader.getText().toString().substring(0, txtListHeader.getText().toString().length() - 2));
						h.postDelayed(this, 0);
					} else {
						txtListHeader.setVisibility(View.GONE);
					}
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
	 * Rotates the filter button back and types headerName into the header two characters at a
	 * time, one pass per zero-delay post on the main thread. A 13-character name padded to 14 is
	 * shown at lengths 0, 2, up to 14, where the loop stops and sets the full text.
	 */
	private void openListHederWithAnimation() {
		isOpenListHeader = true;
		btnFilter.startAnimation(counter_clockwise_rotation);
		txtListHeader.setVisibility(View.VISIBLE);

		try {
			final int[] i = {0};
			final Handler h = new Handler();
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					String tempString = "";
					tempString = tempString + headerName.substring(0, i[0]);
					txtListHeader.setText(tempString);
					// Compares the shown length with the full name; with an even-length name, i[0]
					// reaches exactly that length and the loop ends.
					if (txtListHeader.length() != headerName.length()) {
						i[0] += 2;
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
	 * A new dialog is built on every open, after the entries are rebuilt so the favorites count is
	 * current.
	 */
	private void openFilter() {
        loadFilterList(); // in order to update favorite count

		dialogFilter = new Dialog(BaseActivity.instance);
		dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogFilter.setContentView(R.layout.dialog_filter_new_picker);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogFilter.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogFilter.getWindow().setAttributes(lp);

        // In the default mode, the stored filter key is set to the search entry's key.
        if (!isFriendList && !isSearch) myPreference.setString(BaseActivity.instance, "filter_key", filterList.get(0).getKey());

		ListView filterListView = (ListView)dialogFilter.findViewById(R.id.filterListView);
		FilterListAdapter filterListAdapter = new FilterListAdapter(BaseActivity.instance, R.layout.row_filter_list, filterList);
		filterListView.setAdapter(filterListAdapter);
		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Both search entries start their screens through BaseActivity for a result under
				// TURN_USER_LIST_SEARCH_CODE; only the favorites branch sets isSelectedFilter, so
				// the header is retyped here only for favorites.
				if (position == 0) {
					BaseActivity.instance.startActivityForResult(new Intent(BaseActivity.instance, NSearchActivity.class),
							BaseActivity.TURN_USER_LIST_SEARCH_CODE);
				} else if (position == 1) {
					BaseActivity.instance.startActivityForResult(new Intent(BaseActivity.instance, NSearchWithNameActivity.class),
							BaseActivity.TURN_USER_LIST_SEARCH_CODE);
				} else {
					setAsFriendBar();
					isFriendList = true; isSearch = false; isSelectedFilter = true;
					// The request is sent before headerName changes; the callback's finally block
					// writes whatever headerName holds when it runs.
					makeRequest(true);
					myPreference.setString(BaseActivity.instance, "filter_key", filterList.get(position).getKey());
					headerName = filterList.get(position).getName();
				}
                if (headerName.length() % 2 == 1) {
                    headerName = headerName + " ";
                }
				if (headerName.length() > 0 && isSelectedFilter) {
					openListHederWithAnimation();
					isSelectedFilter = false;
				}
                dialogFilter.dismiss();
			}
		});
        // Cancelling the dialog types back the header that was erased when it opened.
        dialogFilter.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                openListHederWithAnimation();
            }
        });
		dialogFilter.show();
	}

	@Override
	public void onClickItem(int position, int where) {
		if (position == 0) { // change question
			startActivityForResult(new Intent(BaseActivity.instance, NQuestionActivity.class), RETURN_FROM_CHANGE_QUESTION);
		} else if (where == 0) {
			Intent i = new Intent(BaseActivity.instance, NProfileActivity.class);
			i.putExtra("userID", userList.get(position).id);
			startActivity(i);
		} else {
			NMessageSession messageSession = new NMessageSession();
			messageSession.userID = userList.get(position).id;
			messageSession.userName = userList.get(position).name;
			messageSession.photoUrl = userList.get(position).photoUrl;
			Bundle bundle = new Bundle();
			bundle.putSerializable("message_session", messageSession);
			BaseActivity.instance.startActivity(NMessageActivity.class, bundle);
		}
	}

	@Override
	public void onResume() {
		// Each resume shows the credit, types in the header and, until it has been confirmed,
		// opens the first-open notice.
		isClose = false;
		updateViews();
        openListHederWithAnimation();
		// The first-open notice is shown on every resume until it has been confirmed, one at a time.
		boolean is_open_popup_question = MyPreference.getInstance().getInt(BaseActivity.instance, "is_open_popup_question") == 1;
		
		if(!is_open_popup_question) {
			dialogFirstOpenQuestionList();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		isClose = true;
		super.onPause();
	}

	@Override
	public void onStop() {
		isClose = true;
		super.onStop();
	}
}
