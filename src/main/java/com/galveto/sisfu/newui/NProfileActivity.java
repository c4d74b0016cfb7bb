/*
 * Shows one user's profile, given by the "userID" intent extra, and lets the viewer favorite,
 * like, block, message, call or get notified about that user. onCreate hides every data section
 * and calls makeRequest, whose callback parses the server's "userInfo" JSON into this activity's
 * fields and then calls updateViews to show the matching sections, icons and grids. The toggle
 * methods send a request, flip the local flag at once (except addLike, which waits for the server)
 * and call updateViews again. updateViews calls onResume, which rebuilds the bottom dialog so its
 * block label follows isBlocked. On leaving, onFinished returns the like, favorite and notify
 * flags when any of them was changed here.
 */
package com.galveto.sisfu.newui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.adapters.NInterestAdapter;
import com.galveto.sisfu.newui.adapters.NRelationAdapter;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.models.NMessageSession;
import com.galveto.sisfu.newui.models.NUser;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NDialogBottom;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on its own buttons and checkbox, and clicks and page changes from the photo
 * slider.
 */
public class NProfileActivity extends BaseActivity implements View.OnClickListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    /**
     * Set to true by setFavorite, setNotifyMe and a successful addLike, but not by setBlock.
     * onFinished uses it to choose between RESULT_OK with extras and RESULT_CANCELED.
     */
    private boolean isChangeData;
    private Toolbar toolbar;

    /**
     * Profile id from the launching intent. Every request in this class sends it as the "id"
     * parameter.
     */
    String userID;
    private String id, question, age, photo, user_name, location;
    /**
     * Each server flag becomes true only when its string value is exactly "1". isMyProfile is set
     * in onCreate by comparing userID with the logged-in user's id.
     */
    private boolean isBigbang, isFavorite, isLiked, isBlocked, isMyProfile, isMessageOpen, isNotifyMe;
    /**
     * cameraStatus and microphoneStatus choose the call button icons. liveStatus holds the video
     * status, or the voice status when video is offline.
     */
    private NUser.LiveStatus liveStatus, cameraStatus, microphoneStatus;
    /**
     * Stays null until a response has been parsed. updateViews uses this null as its "not loaded
     * yet" check.
     */
    private List<DBModel.Interest> interestList;
    /**
     * Pending entries from "pendingTypes". The values "album" and "description" reveal the
     * matching pending labels.
     */
    private List<String> pendingList;
    private List<DBModel.Relation> relationList;
    private DBModel.Zodiac zodiac;
    private NUser nUser;
    /**
     * Replaced on every onResume, so the btnBlock click always shows the most recently built item
     * list.
     */
    private NDialogBottom nDialog;

    private LinearLayout scrollView;
    private ScrollView mainScroll;
    private TextView txtAge, txtName, txtAboutMe, txtLocation, txtLocationBottom, txtZodiacName, txtPendingAlbum, txtPendingContent;
    private ImageButton btnFavorite, btnLike, btnMessage, btnMicrophone, btnCamera, btnBack, btnBlock;
    private ImageView imgZodiacIcon, imgZodiacRound, imgUserBigBang;
    private CheckBox checkNotifyMe;
    private GridView gridViewInterest, gridViewRelation;

    SliderLayout sliderLayout ;
    LinearLayout layoutAreasOfLocation, layoutLocation, layoutAreasOfZodiac, layoutAreasOfInterest, layoutAreaOfAbout, layoutAreasOfRelation, layoutNotifyMe, layoutLikePanel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nprofile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sliderLayout = (SliderLayout)findViewById(R.id.slider);

        // Keeps the photo slider on the current slide until the user swipes. onStop stops it
        // again.
        sliderLayout.stopAutoCycle();

        scrollView= (LinearLayout) this.findViewById(R.id.scrollView);
        // The profile body stays hidden until updateViews runs with loaded data, so no empty
        // fields appear during the request.
        scrollView.setVisibility(View.GONE);

        mainScroll = (ScrollView) this.findViewById(R.id.mainScroll);

        checkNotifyMe = (CheckBox) this.findViewById(R.id.checkNotifyMe);
        checkNotifyMe.setOnClickListener(this);
        txtPendingAlbum = (TextView) this.findViewById(R.id.txtPendingAlbum);
        txtPendingAlbum.setVisibility(View.GONE);
        txtPendingContent = (TextView) this.findViewById(R.id.txtPendingContent);
        txtPendingContent.setVisibility(View.GONE);

        txtName = (TextView) this.findViewById(R.id.txtName);
        txtAge = (TextView) this.findViewById(R.id.txtAge);
        txtLocation = (TextView) this.findViewById(R.id.txtLocation);
        txtLocationBottom = (TextView) this.findViewById(R.id.txtLocationBottom);
        txtZodiacName = (TextView) this.findViewById(R.id.txtZodiacName);
        txtAboutMe = (TextView) this.findViewById(R.id.txtAboutMe);

        btnFavorite = (ImageButton) this.findViewById(R.id.btnFavorite);
        btnFavorite.setOnClickListener(this);
        btnLike = (ImageButton) this.findViewById(R.id.btnLike);
        btnLike.setOnClickListener(this);
        btnMessage = (ImageButton) this.findViewById(R.id.btnMessage);
        btnMessage.setOnClickListener(this);
        btnMicrophone = (ImageButton) this.findViewById(R.id.btnMicrophone);
        btnMicrophone.setOnClickListener(this);
        btnCamera = (ImageButton) this.findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(this);
        btnBack = (ImageButton) this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        imgZodiacIcon = (ImageView) this.findViewById(R.id.imgZodiacIcon);
        imgZodiacRound = (ImageView) this.findViewById(R.id.imgZodiacRound);
        imgUserBigBang = (ImageView) this.findViewById(R.id.imgUserBigBang);
        imgUserBigBang.setVisibility(View.GONE);

        btnBlock = (ImageButton) this.findViewById(R.id.btnBlock);
        btnBlock.setOnClickListener(this);

        gridViewInterest = (GridView) this.findViewById(R.id.gridViewInterest);
        gridViewRelation = (GridView) this.findViewById(R.id.gridViewRelation);

        layoutLocation = (LinearLayout) this.findViewById(R.id.layoutLocation);
        layoutAreasOfLocation = (LinearLayout) this.findViewById(R.id.layoutAreasOfLocation);
        // Every optional section starts hidden. updateViews reveals a section only when the
        // response gives it content.
        layoutAreasOfLocation.setVisibility(View.GONE);
        layoutAreasOfZodiac = (LinearLayout) this.findViewById(R.id.layoutAreasOfZodiac);
        layoutAreasOfZodiac.setVisibility(View.GONE);
        layoutAreasOfInterest = (LinearLayout) this.findViewById(R.id.layoutAreasOfInterest);
        layoutAreasOfInterest.setVisibility(View.GONE);
        layoutAreasOfRelation = (LinearLayout) this.findViewById(R.id.layoutAreasOfRelation);
        layoutAreasOfRelation.setVisibility(View.GONE);
        layoutAreaOfAbout = (LinearLayout)this.findViewById(R.id.layoutAreaOfAbout);
        layoutAreaOfAbout.setVisibility(View.GONE);
        layoutNotifyMe = (LinearLayout) this.findViewById(R.id.layoutNotifyMe);
        layoutNotifyMe.setVisibility(View.GONE);
        layoutLikePanel = (LinearLayout) this.findViewById(R.id.layoutLikePanel);
        layoutLikePanel.setVisibility(View.GONE);

        sliderLayout.setCustomIndicator((PagerIndicator) findViewById(R.id.pagerIndicator));

        isChangeData = false;

        // An empty or missing id closes the screen. The else branch keeps the rest of setup from
        // running, because finish() does not return early.
        userID = getIntent().getStringExtra("userID");
        nUser = new NUser();
        if (StringUtils.isEmpty(userID)) {
            finish();
        }
        else {
            // This first updateViews call runs before any data exists. Only its owner/visitor
            // button block takes effect, since interestList is still null.
            isMyProfile = userID.equals(NUserData.getInstance().getInfo().getId());
            updateViews();
            makeRequest();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity. Each branch maps to one of the listeners registered in
        // onCreate.
        if (v == btnLike) {
            addLike();
        } else if (v == btnMessage) {
            // Tapping message does nothing unless the server reported chat_status "1". When it
            // did, the session carries the id, name, photo and question fields parsed in
            // makeRequest.
            if (isMessageOpen) {
                NMessageSession messageSession = new NMessageSession();
                messageSession.userID = userID;
                messageSession.userName = user_name;
                messageSession.photoUrl = photo;
                messageSession.userQuestion = question;

                Bundle bundle = new Bundle();
                bundle.putSerializable("message_session", messageSession);
                BaseActivity.instance.startActivity(NMessageActivity.class, bundle);
            }
        } else if (v == btnFavorite) {
            setFavorite();
        } else if (v == btnBack) {
            onFinished();
        } else if (v == btnBlock) {
            // Shows the complaint/block/give-up list that onResume built.
            nDialog.show(NProfileActivity.this);
        } else if (v == checkNotifyMe) {
            setNotifyMe();
        } else if (v == btnCamera) {
            // nUser's id, name and photo are filled only after makeRequest parses the response.
            // Before that they hold whatever new NUser() gave them.
            callToUser(nUser, "video");
        } else if (v == btnMicrophone) {
            callToUser(nUser, "voice");
        }
    }

    /**
     * Fetches this profile by id. The callback fills every profile field and then builds the
     * slider, so the UI depends on this one response.
     */
    private void makeRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("id", userID);
        UserProcess.getUserInfoById(params, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject object) {
                NUserData.getInstance().loadUserInfo(object);
                HashMap<String, String> url_maps = new HashMap<>();
                // A missing key or wrong type anywhere below throws JSONException. That skips the
                // remaining parsing, updateViews and the slider, so the body can stay hidden.
                try {
                    JSONObject info = object.getJSONObject("userInfo");
                    // A userInfo without an id means the user doesn't exist. The OK button closes
                    // the activity.
                    if (info.isNull("id")) {
                        NDialog.show(getString(R.string.user_not_found), NDialog.DialogTypeMultiOptions.OK, new CallBack() {
                            @Override
                            public void Invoke() {
                                finish();
                            }
                        });
                    } else {

                        id = info.getString("id");
                        question = info.getString("content");
                        age = info.getString("age");
                        photo = info.getString("photo");
                        user_name = info.getString("user_name");
                        location = info.getString("location");
                        isBlocked = info.getString("is_blocked").equals("1");
                        isFavorite = info.getString("is_friend").equals("1");
                        isLiked = info.getString("is_liked").equals("1");
                        isBigbang = info.getString("is_bigbang").equals("1");
                        isNotifyMe = info.getString("is_available_notification").equals("1");
                        liveStatus = NUser.LiveStatus.getLiveStatus(info.getInt("video_status"));

                        nUser.id = id;
                        nUser.name = user_name;
                        nUser.photoUrl = photo;

                        // fall back to the voice status when video is offline
                        if (liveStatus == NUser.LiveStatus.offline) {
                            liveStatus = NUser.LiveStatus.getLiveStatus(info.getInt("voice_status"));
                        }

                        if (isBigbang) {
                            imgUserBigBang.setVisibility(View.VISIBLE);
                        }

                        // These are read again from the raw values, so the call icons show the
                        // real video and voice states whatever the liveStatus fallback chose.
                        cameraStatus = NUser.LiveStatus.getLiveStatus(info.getInt("video_status"));
                        microphoneStatus = NUser.LiveStatus.getLiveStatus(info.getInt("voice_status"));

                        isMessageOpen = info.getString("chat_status").equals("1");

                        // Sets the block icon here as well. updateViews sets the same icon again a
                        // few lines later.
                        btnBlock.setImageResource(isBlocked ? R.mipmap.ic_user_block_active_black : R.mipmap.ic_user_block_black);
                        JSONObject infoObject = object.getJSONObject("userInfo");

                        interestList = new ArrayList<>();
                        JSONArray interestArray = infoObject.getJSONArray("interests");
                        for (int i = 0; i < interestArray.length(); i++) {
                            // Keeps at most the first 10 interests. For example, 14 entries from
                            // the server give a list of 10.
                            if (i >= 10)
                                break;
                            JSONObject interest = interestArray.getJSONObject(i);
                            String key = interest.getString("id").trim();
                            String name = interest.getString("name").trim();
                            interestList.add(new DBModel.Interest(key, name));
                        }

                        JSONObject zodiacObject = infoObject.getJSONObject("zodiac");
                        if (zodiacObject != null) {
                            String key = zodiacObject.getString("id");
                            String name = zodiacObject.getString("name");
                            zodiac = new DBModel.Zodiac(key, name);
                        }


                        // Only the strings are kept. updateViews matches them against "album" and
                        // "description".
                        JSONArray pendingObject = info.getJSONArray("pendingTypes");
                        pendingList = new ArrayList<>();
                        for (int i = 0; i < pendingObject.length(); i++) {
                            pendingList.add(pendingObject.getString(i));
                        }

                        // relationList is set in the same pass as interestList. updateViews relies
                        // on this when it reads relationList.size() without a null check.
                        JSONArray relationArray = info.getJSONArray("relation_types");
                        relationList = new ArrayList<>();
                        for (int i = 0; i < relationArray.length(); i++) {
                            JSONObject relationObject = relationArray.getJSONObject(i);
                            String key = relationObject.getString("id").trim();
                            String name = relationObject.getString("name").trim();
                            relationList.add(new DBModel.Relation(key, name));
                        }

                        // interestList is now non-null, so this call fills the whole profile body
                        // before the slider is built.
                        updateViews();
                        // With an album, there is one slide per URL. Without one, there is a
                        // single slide of the main photo. Each slide's bundle stores its index as
                        // text under "extra", for example "0", "1", "2".
                        if (!infoObject.isNull("album")) {
                            JSONArray album = infoObject.getJSONArray("album");
                            for (int i = 0; i < album.length(); i++) {
                                url_maps.put("" + i, album.getString(i));


                                DefaultSliderView sliderView = new DefaultSliderView(NProfileActivity.this);
                                sliderView.image(album.getString(i))
                                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                        .setOnSliderClickListener(NProfileActivity.this);

                                sliderView.bundle(new Bundle());
                                sliderView.getBundle()
                                        .putString("extra", i + "");

                                sliderLayout.addSlider(sliderView);
                            }
                        } else {
                            url_maps.put("0", photo);
                            DefaultSliderView sliderView = new DefaultSliderView(NProfileActivity.this);
                            sliderView.image(photo)
                                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                    .setOnSliderClickListener(NProfileActivity.this);

                            sliderView.bundle(new Bundle());
                            sliderView.getBundle()
                                    .putString("extra", "0");

                            sliderLayout.addSlider(sliderView);
                        }

                        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);

                        sliderLayout.setCustomAnimation(new DescriptionAnimation());
                        sliderLayout.addOnPageChangeListener(NProfileActivity.this);
                        // Starts the slider on the first photo, whichever branch added the slides.
                        sliderLayout.setCurrentPosition(0);

                        // Scrolls the main scroll view to its bottom once the content is in place.
                        mainScroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                } catch (JSONException e) {
                    // The error is only logged. The user sees no message, and the screen stays as
                    // it was when parsing stopped.
                    AppUtil.printError(e);
                }
            }
        });
    }

    /**
     * Split in two parts. Owner versus visitor controls are always applied, and the data part runs
     * only after makeRequest has set interestList. It may run many times, after each toggle.
     */
    private void updateViews() {
        // On your own profile, social actions are hidden and the contact buttons are disabled. The
        // visitor branch only restores visibility and does not re-enable them.
        if (isMyProfile){
            btnBlock.setVisibility(View.GONE);
            btnFavorite.setVisibility(View.GONE);
            btnLike.setVisibility(View.GONE);
            layoutLikePanel.setVisibility(View.GONE);
            btnMessage.setEnabled(false);
            btnMicrophone.setEnabled(false);
            btnCamera.setEnabled(false);
        }
        else {
            btnBlock.setVisibility(View.VISIBLE);
            btnFavorite.setVisibility(View.VISIBLE);
            btnLike.setVisibility(View.VISIBLE);
            layoutLikePanel.setVisibility(View.VISIBLE);
        }

        // Pending labels are only ever made visible here, never hidden again within this activity.
        if (pendingList != null) {
            for (String pending: pendingList)
            {
                if (pending.equals("album"))
                    txtPendingAlbum.setVisibility(View.VISIBLE);
                if (pending.equals("description"))
                    txtPendingContent.setVisibility(View.VISIBLE);
            }
        }
        if (interestList != null) {
            txtName.setText(user_name);
            txtAge.setText(age);
            // The text "null" is treated like an empty location, which hides both the header and
            // the bottom location areas.
            if (StringUtils.isEmpty(location) || location.equals("null")) {
                layoutLocation.setVisibility(View.GONE);
                layoutAreasOfLocation.setVisibility(View.GONE);
            } else {
                txtLocation.setText(location);
                txtLocationBottom.setText(location);
                layoutAreasOfLocation.setVisibility(View.VISIBLE);
            }

            // The about section is shown only for a non-empty question that isn't the text "null".
            // It is otherwise left hidden.
            if (!StringUtils.isEmpty(question) && !question.equals("null"))
            {
                txtAboutMe.setText(question);
                layoutAreaOfAbout.setVisibility(View.VISIBLE);
            }


            // The icons mirror the current flags, so an optimistic toggle shows its new state at
            // once.
            btnFavorite.setImageResource(isFavorite ? R.mipmap.ic_favorite_full : R.mipmap.ic_favorite);
            btnLike.setImageResource(isLiked ? R.mipmap.ic_like_full : R.mipmap.ic_like);
            btnBlock.setImageResource(isBlocked ? R.mipmap.ic_user_block_active_black : R.mipmap.ic_user_block_black);

            scrollView.setVisibility(View.VISIBLE);

            checkNotifyMe.setChecked(isNotifyMe);

            if(isMessageOpen) {
                btnMessage.setImageResource(R.mipmap.ic_message);
            } else {
                btnMessage.setImageResource(R.mipmap.ic_message_off);
            }

            // Icons have three states: online, offline, and anything else (including null) shown
            // as busy. The microphone block below follows the same rule.
            if(cameraStatus == NUser.LiveStatus.online) {
                btnCamera.setImageResource(R.mipmap.ic_camera);
            } else if(cameraStatus == NUser.LiveStatus.offline) {
                btnCamera.setImageResource(R.mipmap.ic_camera_off);
            } else {
                btnCamera.setImageResource(R.mipmap.ic_camera_busy);
            }

            if(microphoneStatus == NUser.LiveStatus.online) {
                btnMicrophone.setImageResource(R.mipmap.ic_microphone);
            } else if(microphoneStatus == NUser.LiveStatus.offline) {
                btnMicrophone.setImageResource(R.mipmap.ic_microphone_off);
            } else {
                btnMicrophone.setImageResource(R.mipmap.ic_microphone_busy);
            }

            gridViewInterest.setAdapter(new NInterestAdapter(this, R.layout.row_item_user_detail, interestList));
            // More than 5 interests gives the grid a fixed height of 200 dp. For example, 8
            // interests get 200 dp, while 5 keep the layout's own height.
            if (interestList.size() > 5) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dp2px(200));
                gridViewInterest.setLayoutParams(params);
            }
            if (interestList.size() > 0) {
                layoutAreasOfInterest.setVisibility(View.VISIBLE);
            }

            gridViewRelation.setAdapter(new NRelationAdapter(this, R.layout.row_item_user_detail, relationList));
            if (relationList.size() > 0) {
                layoutAreasOfRelation.setVisibility(View.VISIBLE);
            }

            if (zodiac != null) {
                // Icons are looked up by name from the zodiac id. An id of "3" gives
                // "zodiac_3_white" for the icon and "zodiac_3" for the round image.
                imgZodiacIcon.setImageResource(AppUtil.getDrawableByName(this, "zodiac_" + zodiac.id + "_white"));
                imgZodiacRound.setImageResource(AppUtil.getDrawableByName(this, "zodiac_" + zodiac.id));
                txtZodiacName.setText(zodiac.name);
                layoutAreasOfZodiac.setVisibility(View.VISIBLE);
            }
            // Calls onResume directly so the bottom dialog's block label is rebuilt from the
            // updated isBlocked.
            onResume();
        }
    }

    /**
     * Toggles the favorite flag without waiting for the server, since the request has no callback.
     * It then toasts the user name and marks the data as changed for the result.
     */
    private void setFavorite() {
        Map<String, String> params = new HashMap<>();
        params.put("id", userID);
        if (isFavorite) {
            UserProcess.removeFavorite(params, null);
            isFavorite = false;
            AppUtil.toast(this, String.format(getString(R.string.profile_add_favorite_removed), user_name));
        } else {
            UserProcess.addFavorite(params, null);
            isFavorite = true;
            AppUtil.toast(this, String.format(getString(R.string.profile_add_favorite_message), user_name));
        }
        isChangeData = true;

        updateViews();
    }

    /**
     * Flips the block state the same optimistic way, with no toast. It leaves isChangeData alone,
     * so blocking alone gives RESULT_CANCELED on exit. updateViews then rebuilds the dialog label
     * through onResume.
     */
    private void setBlock() {
        Map<String, String> params = new HashMap<>();
        params.put("id", userID);
        if (isBlocked) {
            UserProcess.removeBlock(params, null);
            isBlocked = false;
        } else {
            UserProcess.addBlock(params, null);
            isBlocked = true;
        }
        updateViews();
    }

    /**
     * Runs from the checkbox click. The request callbacks only print the response, and the flag
     * and toast change at once whatever the server answers.
     */
    private void setNotifyMe() {
        Map<String, String> params = new HashMap<>();
        params.put("id", userID);
        if (isNotifyMe) {
            UserProcess.removeNotifyMe(params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    System.out.println("arg = " + arg);
                }
            });
            isNotifyMe = false;
            AppUtil.toast(this, getString(R.string.profile_cancel_notify_message));
        } else {
            UserProcess.addNotifyMe(params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    System.out.println("arg = " + arg);
                }
            });
            isNotifyMe = true;
            AppUtil.toast(this, getString(R.string.profile_add_notify_message));
        }
        isChangeData = true;
        updateViews();
    }

    /**
     * Likes can only be added here, never removed. The flag changes only after the server callback
     * returns true, unlike the other toggles.
     */
    private void addLike() {
        Map<String, String> params = new HashMap<>();
        params.put("id", userID);
        if(!isLiked) {
            UserProcess.addLike(params, new CallBackWithArgument<Boolean>() {
                @Override
                public void Invoke(Boolean arg) {
                    if (arg == true) {
                        isChangeData = true;
                        isLiked = true;
                        updateViews();
                    }
                }
            });
        }
    }

    /**
     * These slider and pager callbacks are required by the interfaces and do nothing.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * When something changed, the result carries the userID and the final isLiked, isFavorite and
     * isNotifyMe values. Otherwise only RESULT_CANCELED is set before finishing.
     */
    private void onFinished() {
        if (isChangeData) {
            Intent i = new Intent();
            i.putExtra("userID", userID);
            i.putExtra("isLiked", isLiked);
            i.putExtra("isFavorite", isFavorite);
            i.putExtra("isNotifyMe", isNotifyMe);
            setResult(Activity.RESULT_OK, i);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Sends the system back action through onFinished so the caller always receives a result.
     */
    @Override
    public void onBackPressed() {
        onFinished();
    }

    @Override
    protected void onStop() {
        // Stops slide cycling when the screen is no longer visible.
        sliderLayout.stopAutoCycle();
        super.onStop();
    }

    /**
     * Rebuilds the block dialog on every resume and on every direct call from updateViews. The
     * items are complaint at index 0, block or unblock at index 1 depending on isBlocked, and give
     * up at index 2.
     */
    @Override
    protected void onResume() {
        nDialog = NDialogBottom.getInstance();
        String msgBlockStatus = getString(R.string.profile_blocking);
        if (isBlocked)
            msgBlockStatus = getString(R.string.profile_remove_blocking);
        nDialog.addList(new String[]{getString(R.string.profile_complain), msgBlockStatus, getString(R.string.give_up)});
        nDialog.addOnClickItemListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
            // second entry toggles the block state
            if(id == 1) {
                setBlock();
            }
            // Runs after any item is picked, so the list is rebuilt and the block label matches
            // the new state.
            onResume();
            }
        });
        // The dialog is prepared before the framework's own resume handling runs.
        super.onResume();
    }
}
