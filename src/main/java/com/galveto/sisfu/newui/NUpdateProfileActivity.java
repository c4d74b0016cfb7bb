/*
 * Lets the signed-in user edit their profile, filling the screen first from the cached NUserData
 * and then again after a fetch from the server. Field state ties the pieces together: interestList
 * carries the working interest choices, relationList carries the relationship toggles, and the
 * birthday watcher fills selectedDay, selectedMonth and selectedYear. makeRequestForSave reads all
 * of these to build the update request. Results from the map, the image picker, the cropper and
 * the photo gallery come back through onActivityResult, which updates the location, uploads a
 * cropped photo or fetches the profile again. A successful save replaces this screen with
 * NProfileActivity.
 */
package com.galveto.sisfu.newui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.adapters.NInterestAdapter;
import com.galveto.sisfu.newui.adapters.NInterestDialogAdapter;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.models.NRelation;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.objects.upload.Upload;
import com.galveto.sisfu.newui.objects.upload.UploadListener;
import com.galveto.sisfu.newui.services.NewServiceList;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppControl;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.theartofdev.edmodo.cropper.CropImage;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NUpdateProfileActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Request code for the photo gallery screen; a RESULT_OK there makes the screen fetch the
     * profile again.
     */
    private static final int PROFILE_CHANGED = 5;
    private Toolbar toolbar;
    private ImageButton btnBack;
    private Button btnUpdate;
    private ImageView imgProfile, imgMyGender;
    private EditText editAboutMe, editBirthday, editEmail;
    private GridView gridViewInterest;
    private TextView txtLocation, txtRemainingCharCount, txtAreasOfInterest, txtPendingAlbum, txtPendingContent;
    private RadioButton checkMale, checkFemale, checkBoth;
    private NInterestAdapter interestAdapter;
    private LinearLayout btnAddNewPhoto;
    /**
     * interestList holds every interest from the local database, and its checked flags are the
     * working selection. interestSelectedList backs the grid adapter, so it is only cleared and
     * refilled in place, never reassigned.
     */
    private List<DBModel.Interest> interestList, interestSelectedList;
    /**
     * selectedDay, selectedMonth and selectedYear are set only by birthdayWatcher once a full
     * 8-digit date is present. The latitude and longitude are set only by a map result.
     */
    private String selectedCityName, selectedLatitude, selectedLongitude, selectedInterestsId, selectedInterestsName, selectedDay, selectedMonth, selectedYear;
    /**
     * isOpenDialog keeps a second interest dialog from opening. isSelectedLocation decides whether
     * the location text is sent on save.
     */
    private boolean isOpenDialog, isSelectedLocation;
    List<NRelation> relationList;
    /**
     * Interest ids mapped to names from the last server fetch; it stays null until the first fetch
     * succeeds, and loadInterests skips its work until then.
     */
    private HashMap<String, String> interestMap;
    private NUserData nUser;
    /**
     * Names of pending-review sections from the server; updateViews checks it for "album" and
     * "description".
     */
    private List<String> pendingList;
    private String userLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nupdate_profile);
        imgProfile = findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(this);

        // Set before init because init and updateViews read the user info through it.
        nUser = NUserData.getInstance();

        init();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView txtHeader = (TextView)findViewById(R.id.txtHeader);
        txtHeader.setText(nUser.getInfo().getUserName());
        imgMyGender = findViewById(R.id.imgMyGender);
        txtLocation = findViewById(R.id.txtLocation);
        txtLocation.setOnClickListener(this);
        txtPendingAlbum = findViewById(R.id.txtPendingAlbum);
        txtPendingAlbum.setVisibility(View.GONE);
        txtRemainingCharCount = findViewById(R.id.txtRemainingCharCount);
        txtPendingContent = findViewById(R.id.txtPendingContent);
        txtPendingContent.setVisibility(View.GONE);
        editAboutMe = findViewById(R.id.editAboutMe);
        txtAreasOfInterest = (TextView) findViewById(R.id.txtAreasOfInterest);
        txtAreasOfInterest.setOnClickListener(this);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        gridViewInterest = (GridView) findViewById(R.id.gridViewInterest);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);

        editBirthday = findViewById(R.id.editBirthday);
        editEmail = findViewById(R.id.editEmail);
        checkMale = findViewById(R.id.checkMale);
        checkFemale = findViewById(R.id.checkFemale);
        checkBoth = findViewById(R.id.checkBoth);
        btnAddNewPhoto = findViewById(R.id.btnAddNewPhoto);
        btnAddNewPhoto.setOnClickListener(this);
        txtAreasOfInterest = findViewById(R.id.txtAreasOfInterest);
        txtAreasOfInterest.setOnClickListener(this);

        // The dialog flag and the location flag start false; a fetched location or a map pick
        // later sets isSelectedLocation.
        isOpenDialog = false;
        isSelectedLocation = false;
        interestSelectedList = new ArrayList<>();
        // The watcher is attached before updateViews, so the stored birth date set there already
        // passes through the mask and can fill the selected date fields.
        editBirthday.addTextChangedListener(birthdayWatcher);

        // Must be loaded before updateViews, because loadInterests and setSelectedInterest loop
        // over this list.
        interestList = MatDB.getInstance(this).getInterest();

        interestAdapter = new NInterestAdapter(this, R.layout.row_item_user_detail, interestSelectedList);
        gridViewInterest.setAdapter(interestAdapter);

        // Shows the cached profile at once; makeRequestForGetInfo calls updateViews again when the
        // server reply arrives.
        updateViews();
        makeRequestForGetInfo();

        editAboutMe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each edit updates the remaining-character label.
                updateRemainingChar();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // This confirm button and btnUpdate both lead to the same save request.
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeRequestForSave();

            }
        });


    }

    @Override
    public void onClick(View v) {
        // Each click is matched by view identity. The isOpenDialog check stops a fast second tap
        // from stacking another interest dialog.
        if (v == txtAreasOfInterest) {
            if (!isOpenDialog) {
                openInterestDialog();
            }
        } else if (v == txtLocation) {
            Intent i = new Intent(this, NMapActivity.class);
            // Request code 0 brings back the city name and coordinates in onActivityResult.
            startActivityForResult(i, 0);
        } else if (v == btnUpdate) {
            makeRequestForSave();
        } else if (v == btnBack) {
            finish();
        } else if (v == btnAddNewPhoto) {
            startActivityForResult(new Intent(this, NUserPhotoGallery.class), PROFILE_CHANGED);
        } else if (v == imgProfile) {
            Intent pickCropImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickCropImageIntent.setType("image/*");
            // Request code 1; the picked image then goes on to the square crop screen.
            startActivityForResult(pickCropImageIntent, 1);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // On touch-down the text view is clicked as well. Returning false leaves the event to the
        // normal touch handling.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (view == txtAreasOfInterest) {
                txtAreasOfInterest.performClick();
            }
        }
        return false;
    }

    /**
     * Fetches the current user by id, stores the reply in NUserData, and then reads the location,
     * interests and pending types from "userInfo" before refreshing the views.
     */
    private void makeRequestForGetInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("id", NUserData.getInstance().getInfo().getId());
        UserProcess.getUserInfoById(params, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                // Runs before parsing, so the shared user data is updated even if a key is missing
                // later.
                NUserData.getInstance().loadUserInfo(arg);
                try {
                    JSONObject info = arg.getJSONObject("userInfo");
                    // A missing key throws JSONException, which skips the rest of this block,
                    // including updateViews.
                    userLocation = info.getString("location");
                    if (!StringUtils.isEmpty(userLocation)) {
                        isSelectedLocation = true;
                    }

                    JSONObject infoObject = arg.getJSONObject("userInfo");
                    interestMap = new HashMap<String, String>();
                    JSONArray interestArray = infoObject.getJSONArray("interests");
                    for (int i = 0; i < interestArray.length(); i++) {
                        JSONObject object = interestArray.getJSONObject(i);
                        // Ids and names are trimmed so the lookup by id in loadInterests matches.
                        String key = object.getString("id").trim();
                        String name = object.getString("name").trim();
                        interestMap.put(key, name);
                    }

                    JSONArray pendingObject = info.getJSONArray("pendingTypes");
                    pendingList = new ArrayList<>();
                    for (int i = 0; i < pendingObject.length(); i++) {
                        pendingList.add(pendingObject.getString(i));
                    }
                    // Redraws the screen with the new user info, location, interests and pending
                    // flags.
                    updateViews();
                } catch (JSONException e) {
                    AppUtil.printError(e);
                }
            }
        });
    }

    /**
     * Uploads the cropped image file to the album endpoint. The token, device id and version
     * travel as query parameters on the URL.
     */
    private void uploadPhoto(String mediaPath) {

        // The pending-album label is shown as soon as the upload starts, before the server
        // answers.
        txtPendingAlbum.setVisibility(View.VISIBLE);
        URL url = null;
        try {
            url = new URL(NewServiceList.albumePhotoUpload + "/?platform=android&token=" + AppControl.Token + "&platformid="
                    + AppControl.GetDeviceID() + "&version=" + AppControl.VersionInfo);
            AppUtil.toast(this, getString(R.string.profile_update_profil_image_upload_message));
        } catch (Exception e) {
            AppUtil.printError(e);
        }
        new Upload.UploadBuilder(this).filePath(mediaPath).uploadUrl(url).addListener(new UploadListener() {
            @Override
            public void success(JSONObject o) {
                System.out.println("");
            }

            @Override
            public void error(String error) {
                AppUtil.printError(new Exception(error));
            }
        }).load();

    }

    /**
     * Copies the user info into the views, then rebuilds the relationship rows and the interest
     * selection. It runs once from init and again after each fetch.
     */
    private void updateViews() {

        Glide.with(BaseActivity.instance).load(nUser.getInfo().getPhoto()).into(imgProfile);
        editAboutMe.setText(nUser.getInfo().getContent());
        editEmail.setText(nUser.getInfo().getEmail());
        editBirthday.setText(nUser.getInfo().getBirthDate());
        txtLocation.setText(nUser.getInfo().getLocation());
        // Gender 1 shows the male icon; any other value shows the female icon.
        imgMyGender.setImageResource(nUser.getInfo().getGender() == 1 ? R.drawable.ic_male_selected : R.drawable.ic_female_selected);
        updateRemainingChar();

        byte genderPref = nUser.getInfo().getGenderPref();
        // Gender preference 1, 2 or 3 checks male, female or both; any other value leaves all
        // three unchecked.
        checkMale.setChecked(genderPref == 1);
        checkFemale.setChecked(genderPref == 2);
        checkBoth.setChecked(genderPref == 3);

        // The location string from the fetch wins over the cached one.
        if (!StringUtils.isEmpty(userLocation)) {
            txtLocation.setText(userLocation);
        }

        // Pending labels are only ever made visible here; a later fetch without a pending entry
        // does not hide them again.
        if (pendingList != null){
            for (String pending : pendingList) {
                if (pending.equals("album")){
                    txtPendingAlbum.setVisibility(View.VISIBLE);
                }
                if (pending.equals("description")){
                    txtPendingContent.setVisibility(View.VISIBLE);
                }
            }
        }

        loadRelationship();
        loadInterests();
        interestAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one row for each of the four relationship types, with its checked state taken from
     * the user's relation ids. Because it runs on each updateViews, toggles made before a refetch
     * are replaced by the server state.
     */
    private void loadRelationship() {
        int []relations = NUserData.getInstance().getInfo().getRelations();

        relationList = new ArrayList<>();
        relationList.clear();
        // The rows show in the order friend, short, long and marriage, that is ids 2, 4, 3 and 5,
        // not in id order.
        relationList.add(new NRelation(2, R.mipmap.relation_2, getString(R.string.relationship_friend), isContainInSeries(relations,2)));
        relationList.add(new NRelation(4, R.mipmap.relation_4, getString(R.string.relationship_short), isContainInSeries(relations,4)));
        relationList.add(new NRelation(3, R.mipmap.relation_3, getString(R.string.relationship_long), isContainInSeries(relations,3)));
        relationList.add(new NRelation(5, R.mipmap.relation_5, getString(R.string.relationship_marriage), isContainInSeries(relations,5)));

        LinearLayout rootView = (LinearLayout)findViewById(R.id.layoutRelationship);
        rootView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i=0; i < relationList.size(); i++){
            View view = inflater.inflate(R.layout.row_item_user_detail_with_check, null);
            final NRelation relation = relationList.get(i);
            final ImageView imgCheck = (ImageView)view.findViewById(R.id.imgCheck);
            ImageView imgIcon = (ImageView)view.findViewById(R.id.imgIcon);
            TextView txtName = (TextView)view.findViewById(R.id.txtName);

            if (relation.isChecked())
                imgCheck.setVisibility(View.VISIBLE);
            else
                imgCheck.setVisibility(View.GONE);

            // Tapping the icon flips the relation's checked flag and its check mark together;
            // makeRequestForSave reads that flag.
            imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (relation.isChecked()){
                        imgCheck.setVisibility(View.GONE);
                        relation.setChecked(false);
                    }else{
                        imgCheck.setVisibility(View.VISIBLE);
                        relation.setChecked(true);
                    }
                }
            });
            txtName.setText(relation.getName());
            imgIcon.setImageResource(relation.getResID());
            rootView.addView(view);
        }
    }

    /**
     * Linear scan that stops at the first match. An empty array returns false, so an empty
     * relation list leaves every row unchecked.
     */
    private boolean isContainInSeries(int[] series,int value){
        boolean isContain = false;
        for (int i=0; i < series.length; i++) {
            if (series[i] == value){
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    private void updateRemainingChar() {
        // The limit is 250 characters and the text is not cut at that length. For example, 260
        // characters show -10.
        int remainingChar = 250 - editAboutMe.getText().length();
        txtRemainingCharCount.setText(remainingChar + " " + getString(R.string.profile_update_character));
    }

    /**
     * Builds the update request from the current views and field state and sends it. Optional
     * values are added only when present, so the server receives only what is set.
     */
    private void makeRequestForSave() {
        String interest_gender = "";

        // Male wins over female. With neither checked, including when no option is checked at all,
        // the value is "3".
        if (checkMale.isChecked()) {
            interest_gender = "1";
        } else if (checkFemale.isChecked()) {
            interest_gender = "2";
        } else {
            interest_gender = "3";
        }

        String relation_types = "";
        // Joins the checked ids with commas and then drops the trailing comma. For example, friend
        // and marriage checked give "2,5".
        for (NRelation r : relationList) {
            if (r.isChecked()){
                relation_types += r.getId() + ",";
            }
        }
        if (relation_types.length() > 0){
            relation_types = relation_types.substring(0, relation_types.length()-1);
        }

        final String aboutMe = editAboutMe.getText().toString();

        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(aboutMe))  // Aciklama bos gonderilebilir.
            params.put("content", aboutMe);
        params.put("email", editEmail.getText().toString());
        params.put("interest_gender", interest_gender);
        // Before the birthday mask has seen a full 8-digit date, these fields are null and no
        // birthdate is sent.
        if (selectedYear != null)
            params.put("birthdate", selectedYear + "-" + selectedMonth + "-" + selectedDay);

        // The id string comes from setSelectedInterest; it is empty when nothing is checked, and
        // then no interests are sent.
        if (!StringUtils.isEmpty(selectedInterestsId))
            params.put("interests", selectedInterestsId);

        // Sends the location label's text, which is either the fetched location or the city picked
        // on the map.
        if (isSelectedLocation) {
            params.put("location", txtLocation.getText().toString());
        }

        // Coordinates exist only after a map pick; the longitude is sent whenever the latitude is.
        if (!StringUtils.isEmpty(selectedLatitude)) {
            params.put("latitude", selectedLatitude);
            params.put("longitude", selectedLongitude);
        }

        if (!StringUtils.isEmpty(relation_types))
            params.put("relation_type", relation_types);

        UserProcess.profileUpdate(params, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                // Stores the returned profile before this screen closes, so the profile screen
                // opened next reads the new data.
                nUser.loadUserInfo(arg);
                AppUtil.toast(NUpdateProfileActivity.this, getString(R.string.profile_update_confirm_message));
                finish();
                Intent i = new Intent(instance, NProfileActivity.class);
                i.putExtra("userID",nUser.getInfo().getId());
                startActivity(i);
            }
        });
    }

    /**
     * Request codes: 0 is the map, 1 is the picked image, which goes on to the crop screen, 2 and
     * PROFILE_CHANGED refetch the profile, and the crop code uploads the cropped file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Map result: the city name labels the location, and the latitude and longitude are kept
        // for the save request.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                selectedCityName = data.getExtras().getString("city_name");
                selectedLatitude = data.getExtras().getString("latitude");
                selectedLongitude = data.getExtras().getString("longitude");
                txtLocation.setText(selectedCityName);
                isSelectedLocation = true;
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        // The crop is locked to a 1:1 ratio; its result comes back under the
                        // cropper's own request code.
                        CropImage.activity(imageUri)
                                .setAspectRatio(1, 1)
                                .start(this);
                    }
                } catch (Exception e) {
                    AppUtil.printError(e);
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                makeRequestForGetInfo();
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The local path of the cropped file is passed on for upload.
                Uri resultUri = result.getUri();
                uploadPhoto(resultUri.getPath());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                AppUtil.printError(result.getError());
            }
        } else if (requestCode == PROFILE_CHANGED) {
            if (resultCode == RESULT_OK){
                makeRequestForGetInfo();
            }
        }
    }

    /**
     * Shows a dialog of all interests with check marks. Confirm keeps the new flags, and Cancel
     * puts the flags back to the last saved selection.
     */
    private void openInterestDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_dialog_interest);
        // Set before show so taps in onClick cannot open a second dialog; the dismiss and cancel
        // listeners clear it.
        isOpenDialog = true;
        GridView gridView = dialog.findViewById(R.id.gridViewInterest);
        // The dialog adapter edits the checked flags on interestList directly, so Confirm reads
        // them and Cancel must restore them.
        gridView.setAdapter(new NInterestDialogAdapter(NUpdateProfileActivity.this, R.layout.row_item_user_detail_with_check, interestList));

        Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the selection, the label and the grid from the flags set in the dialog.
                setSelectedInterest();
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel restores the choice from before the dialog opened.
                resetInterestDialog();
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isOpenDialog = false;
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isOpenDialog = false;
            }
        });

        dialog.show();

    }

    /**
     * Masks the birthday field as digits with slashes, in day-first or year-first order, and
     * clamps a complete date. Its fields are set up when the activity is constructed, so the
     * format comes from the birth date cached in NUserData at that time.
     */
    TextWatcher birthdayWatcher = new TextWatcher() {
        // The last text this watcher wrote. The setText below triggers onTextChanged again, and
        // matching this value stops that loop.
        private String current = "";
        private String ddmmyyyy = AppUtil.discoverDateFormatForBirthday(NUserData.getInstance().getInfo().getBirthDate());
        private Calendar cal = Calendar.getInstance();

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            int dir = 0;
            // A template that starts with 'D' means day/month/year; anything else is read as
            // year/month/day.
            if (ddmmyyyy.charAt(0) == 'D') dir = 0;
            else dir = 1;

            if (!s.toString().equals(current)) {
                // Only digits are kept, so typed slashes and dots are dropped and the slashes are
                // rebuilt below.
                String clean = s.toString().replaceAll("[^\\d]", "");
                String cleanC = current.replaceAll("[^\\d]", "");

                // The cursor moves one place for each slash before it. For example, 4 digits give
                // 4+2=6, and 2 or 3 digits give one extra place.
                int cl = clean.length();
                int sel = cl;
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }
                //Fix for pressing delete next to a forward slash
                if (clean.equals(cleanC)) sel--;

                if (clean.length() < 8) {
                    // Short input is padded from the template to 8 characters, so the slash layout
                    // below always has 8 characters to cut.
                    clean = clean + ddmmyyyy.substring(clean.length());
                } else {
                    //This part makes sure that when we finish entering numbers
                    //the date is correct, fixing it otherwise
                    int day = 0;
                    int mon = 0;
                    int year = 0;
                    if (dir == 0) {
                        // Day-first reads DDMMYYYY. For example, "15131850" gives day 15, month 13
                        // and year 1850, which the clamps below turn into 15/12/1900.
                        day = Integer.parseInt(clean.substring(0, 2));
                        mon = Integer.parseInt(clean.substring(2, 4));
                        year = Integer.parseInt(clean.substring(4, 8));
                    } else {
                        year = Integer.parseInt(clean.substring(0, 4));
                        mon = Integer.parseInt(clean.substring(4, 6));
                        day = Integer.parseInt(clean.substring(6, 8));
                    }

                    // The month is held to 1..12, so a month of 00 becomes 01.
                    if (mon > 12) mon = 12;
                    else if (mon < 1) mon = 1;
                    cal.set(Calendar.MONTH, mon - 1);
                    // The year is held to 1900..2100.
                    if (year < 1900) year = 1900;
                    else if (year > 2100) year = 2100;
                    cal.set(Calendar.YEAR, year);
                    // ^ first set year for the line below to work correctly
                    //with leap years - otherwise, date e.g. 29/02/2012
                    //would be automatically corrected to 28/02/2012

                    day = (day > cal.getActualMaximum(Calendar.DATE)) ? cal.getActualMaximum(Calendar.DATE) : day;
                    if (dir == 0) {
                        // Day-first writes back day, month and year. Year-first writes year, month
                        // and day.
                        clean = String.format("%02d%02d%02d", day, mon, year);
                    } else {
                        clean = String.format("%02d%02d%02d", year, mon, day);
                    }

                    // These are the values makeRequestForSave sends; they are filled only once all
                    // 8 digits are present.
                    selectedDay = String.format("%02d", day);
                    selectedMonth = String.format("%02d", mon);
                    selectedYear = String.format("%02d", year);
                }

                if (dir == 0) {
                    clean = String.format("%s/%s/%s", clean.substring(0, 2), clean.substring(2, 4), clean.substring(4, 8));
                } else {
                    clean = String.format("%s/%s/%s", clean.substring(0, 4), clean.substring(4, 6), clean.substring(6, 8));
                }
                // The cursor is kept between 0 and the text length so setSelection cannot go out
                // of range.
                sel = sel < 0 ? 0 : sel;
                current = clean;
                editBirthday.setText(current);
                editBirthday.setSelection(sel < current.length() ? sel : current.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Resets each interest's flag according to whether it is in interestSelectedList, the list
     * from the last confirm or load, and then rebuilds the label and grid from those flags.
     */
    private void resetInterestDialog() {

        for (DBModel.Interest interest : interestList) {
            interest.setChecked(interestSelectedList.contains(interest));
        }

        setSelectedInterest();
    }

    private void loadInterests() {
        // Kullanıcı ozelligini yukle.
        if (interestMap != null) {
            // Every interest is checked when the fetched map holds its id and unchecked otherwise,
            // which replaces any unsaved dialog choices.
            for (DBModel.Interest i : interestList) {
                if (interestMap.containsKey(i.id)) {
                    i.setChecked(true);
                } else {
                    i.setChecked(false);
                }
            }
            setSelectedInterest();
        }
    }

    /**
     * Collects the checked interests into a display label, a comma-separated id string and the
     * grid's backing list, then resizes the grid.
     */
    private void setSelectedInterest() {

        selectedInterestsName = "";
        selectedInterestsId = "";
        interestSelectedList.clear();

        for (DBModel.Interest i : interestList) {
            if (i.isChecked()) {
                // For example, checked interests A (id 3) and B (id 7) give the label "A, B" and
                // the ids "3,7" once the trailing separators are cut.
                selectedInterestsName += i.name + ", ";
                selectedInterestsId += i.id + ",";
                interestSelectedList.add(i);
            }
        }

        if (!StringUtils.isEmpty(selectedInterestsName)) {
            selectedInterestsName = selectedInterestsName.substring(0, selectedInterestsName.length() - 2);
            selectedInterestsId = selectedInterestsId.substring(0, selectedInterestsId.length() - 1);
        } else {
            // With nothing checked, the label shows the Selection text and selectedInterestsId
            // stays empty.
            selectedInterestsName = getString(R.string.Selection);
        }

        txtAreasOfInterest.setText(selectedInterestsName);
        interestAdapter.notifyDataSetChanged();

        // Ozellik sayısına göre gridview yükseliği ayarı
        if (interestSelectedList.size() > 0 && interestSelectedList.size() <= 4) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(100));
            gridViewInterest.setLayoutParams(params);
        } else if (interestSelectedList.size() > 4 && interestSelectedList.size() <= 8) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(200));
            gridViewInterest.setLayoutParams(params);
        } else if (interestSelectedList.size() > 8) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(300));
            gridViewInterest.setLayoutParams(params);
        }
    }
}
