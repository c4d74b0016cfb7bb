/*
 * Collects a username, gender, birth date and profile photo to finish a registration, starting
 * from the values already held in the NUserData singleton. The photo comes from one of two routes.
 * The camera writes into a MediaStore row whose uri is kept in mCapturedImageURI, and the result
 * then goes through a crop request. A gallery pick is re-saved as JPEG to the file in tempFile.
 * Either route stores the resulting path under the user_profile_image_url preference. Continue
 * sends the form through UserProcess.profileUpdate; when the profile is complete and a token
 * exists, it saves a user row in MatDB and moves on to NSelectionInterest.
 */
package com.galveto.sisfu.newui;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.db.MatDBTables;
import com.galveto.sisfu.newui.objects.ActivityTail;
import com.galveto.sisfu.newui.objects.NDialogBottom;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.MyPreference;
import com.galveto.sisfu.newui.utility.NLocationBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class NCompleteActivity extends NLocationBaseActivity implements View.OnClickListener,View.OnTouchListener {
    private EditText editUsername;
    private RadioButton checkMale,checkFemale;
    private Button btnSelectDay,btnSelectMonth,btnSelectYear;
    private Button btnContinue;
    private ImageView imgPhotoCam,imgProfile;
    private MatDB matDB;
    /**
     * Bottom sheet offering camera, gallery or giving up; its entries and item handler are set
     * once in init.
     */
    private NDialogBottom nDialog;
    // 3 and 4 are NLocationBaseActivity's own request codes, so the camera and the crop use 5 and 6.
    private static final int ACTION_TAKE_PICTURE=5;
    private Uri mCapturedImageURI;
    private ImageButton btnBack;
    private NUserData nUser;
    /**
     * Two-digit day and month and four-digit year, taken from the pickers or split from the stored
     * birth date; completeRegister joins them with dashes.
     */
    private String selectedYear,selectedMonth,selectedDay;
    private Toolbar toolbar;
    /**
     * Passed on unchanged to NSelectionInterest.
     */
    private String registerType;
    /**
     * Set only by the gallery route. While it is non-null, completeRegister stores its path after
     * a successful update; giving up, a failed pick, a successful crop and the crop fallback all
     * clear it.
     */
    File tempFile;
    private TextView txtHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ncomplete);
        // A screen recreated while the camera app was open gets its target uri back.
        if (savedInstanceState != null)
            mCapturedImageURI = savedInstanceState.getParcelable("capturedImageURI");
        this.registerType=getIntent().getStringExtra("register_type");
        init();
    }

    private void init(){
        matDB=MatDB.getInstance(this);
        nUser=NUserData.getInstance();
        btnSelectDay=(Button) findViewById(R.id.btnSelectDay);
        // Each date button gets both a touch and a click listener; onTouch turns the press into
        // performClick, which reaches onClick.
        btnSelectDay.setOnTouchListener(this);
        btnSelectDay.setOnClickListener(this);
        btnSelectMonth=(Button) findViewById(R.id.btnSelectMonth);
        btnSelectMonth.setOnTouchListener(this);
        btnSelectMonth.setOnClickListener(this);
        btnSelectYear=(Button) findViewById(R.id.btnSelectYear);
        btnSelectYear.setOnTouchListener(this);
        btnSelectYear.setOnClickListener(this);

        checkMale=(RadioButton)findViewById(R.id.checkMale);
        checkFemale=(RadioButton)findViewById(R.id.checkFemale);
        editUsername=(EditText)findViewById(R.id.editUsername);
        btnContinue=(Button)findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);
        imgPhotoCam=(ImageView)findViewById(R.id.imgPhotoCam);
        imgProfile=(ImageView)findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(this);
        btnBack=(ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hidden until a photo is shown; updateViews makes it visible once the stored photo has
        // been handed to Glide.
        imgPhotoCam.setVisibility(View.GONE);
        nDialog=NDialogBottom.getInstance();
        // The handler below treats id 0 as the camera, 1 as the gallery and 2 as giving up,
        // matching the order of these entries.
        nDialog.addList(new String[]{getString(R.string.dialog_take_photo),getString(R.string.dialog_take_from_gallery),getString(R.string.give_up)});
        nDialog.addOnClickItemListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Camera route: in the callback passed to checkPermission, a MediaStore row is
                // created and its uri is handed to the camera as EXTRA_OUTPUT; the result comes
                // back as ACTION_TAKE_PICTURE.
                if(id==0){
                    checkPermission(Manifest.permission.CAMERA, new CallBack() {
                        @Override
                        public void Invoke() {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                            // This creates an empty MediaStore row for the camera app to write
                            // into. The URI is kept in a field because the results for
                            // ACTION_TAKE_PICTURE and request 6 both query this same row later.
                            mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                            startActivityForResult(intentPicture, ACTION_TAKE_PICTURE);
                        }
                    });


                }else if(id==1){
                    // The gallery route runs only with mounted external storage; otherwise
                    // choosing it does nothing.
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // This is a fixed path. The result for request 1 writes the chosen image
                        // to it and stores it in the preference only then.
                        tempFile = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");

                        Uri tempUri = Uri.fromFile(tempFile);

                        Intent pickCropImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pickCropImageIntent.setType("image/*");
                        pickCropImageIntent.putExtra("crop", "false");
                        pickCropImageIntent.putExtra("output", tempUri);
                        pickCropImageIntent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
                        // Request code 1 is handled in onActivityResult, which reads the image
                        // the returned intent points at.
                        startActivityForResult(pickCropImageIntent, 1);
                    }
                }else if(id==2){
                    // Giving up clears tempFile, so completeRegister will not write the fixed
                    // gallery path again.
                    tempFile=null;
                }
            }
        });

        txtHeader=(TextView)findViewById(R.id.txtHeader);

        txtHeader.setText(getString(R.string.complete_register_header));

        // Prefills the form from the user data; it must come after every findViewById above
        // because it writes to those views.
        updateViews();
    }

    @Override
    public void onClick(View v) {
        if(v==btnBack){
            finish();
        }else if(v==btnContinue){
            completeRegister();
        }else if(v==btnSelectDay){
            selectToBirthday("day");
        }else if(v==btnSelectMonth){
            selectToBirthday("month");
        }else if(v==btnSelectYear){
            selectToBirthday("year");
        }else if(v==imgProfile){
            // The photo dialog opens only through checkPermission's callback for
            // WRITE_EXTERNAL_STORAGE, which the gallery route needs in order to write the fixed
            // file.
            checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new CallBack() {
                @Override
                public void Invoke() {
                    nDialog.show(NCompleteActivity.this);
                }
            });

        }
    }

    // The date buttons react on press instead of waiting for release
    @Override
    public boolean onTouch(View v,MotionEvent e) {
        switch (e.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Returning true consumes the whole gesture, so the release does not produce a
                // second click; each press reaches onClick once, through performClick.
                v.performClick();
                break;
        }
        return true;
    }




    /**
     * Copies name, gender, photo and birth date from nUser.getInfo() into the form. Gender 1
     * checks male, 2 checks female, and any other value leaves both unchecked. Any exception is
     * logged and the remaining steps are skipped, so a failure before Glide leaves the camera icon
     * hidden.
     */
    private void updateViews(){
        try{
            editUsername.setText(nUser.getInfo().getUserName());
            if(nUser.getInfo().getGender()==1){
                checkMale.setChecked(true);
            }else if(nUser.getInfo().getGender()==2){
                checkFemale.setChecked(true);
            }


            Glide.with(this).load(nUser.getInfo().getPhoto()).into(imgProfile);

            imgPhotoCam.setVisibility(View.VISIBLE);

            String date=nUser.getInfo().getBirthDate();
            // The date is split on dashes into year, month and day: "1990-05-07" gives "1990",
            // "05" and "07". These also seed the fields completeRegister sends. A date with fewer
            // than three parts throws and is logged by the catch below.
            if(!StringUtils.isEmpty(date)) {
                selectedYear = date.split("-")[0];
                selectedMonth = date.split("-")[1];
                selectedDay =  date.split("-")[2];

                btnSelectDay.setText(selectedDay);
                btnSelectMonth.setText(selectedMonth);
                btnSelectYear.setText(selectedYear);

            }



        }catch (Exception e){
            AppUtil.printError(e);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate. Both the capture and the crop result query this
        // uri, so it must outlive a recreation of the screen.
        outState.putParcelable("capturedImageURI", mCapturedImageURI);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Dispatches on the request code: 1 for the gallery pick, ACTION_TAKE_PICTURE for the
        // capture and 6 for the crop.
        switch (requestCode) {
            case 0:
                if(RESULT_OK == resultCode){
                    Uri imageUri = intent.getData();
                    try{
                        Bitmap bitmap =  MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                        imgProfile.setImageBitmap(bitmap);
                        imgPhotoCam.setVisibility(View.VISIBLE);

                    }catch(Exception e){
                        AppUtil.printError(e);
                    }
                }
                break;

            case 1:
                // A cancelled or failed pick leaves no chosen image, so completeRegister must not
                // store the fixed path.
                if(RESULT_OK != resultCode){
                    tempFile=null;
                    break;
                }
                try {

                    // The chosen image is shown and written to the fixed path as JPEG, which the
                    // preference then names.
                    Bitmap selectedImage;
                    // The stream is opened on the content uri returned by the picker and closed by
                    // try-with-resources before the bitmap is written out.
                    try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
                        selectedImage = BitmapFactory.decodeStream(in);
                    }
                    imgProfile.setImageBitmap(selectedImage);
                    imgPhotoCam.setVisibility(View.VISIBLE);
                    // Quality 100 keeps the JPEG as close as possible to the decoded bitmap; each
                    // pick overwrites the same fixed file.
                    try (FileOutputStream out = new FileOutputStream(tempFile)) {
                        selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    // tempFile stays set here, so completeRegister writes this same path again
                    // after a successful update.
                    MyPreference.getInstance().setString(NCompleteActivity.this, "user_profile_image_url", tempFile.getAbsolutePath());


                } catch (Exception e) {
                    AppUtil.printError(e);
                }

                break;

            case ACTION_TAKE_PICTURE:
                if(resultCode== RESULT_OK) {
                    try {
                        String[] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor = managedQuery(mCapturedImageURI, projection, null, null, null);
                        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String capturedImageFilePath = cursor.getString(column_index_data);
                        if(!StringUtils.isEmpty(capturedImageFilePath)) {
                            // The crop result comes back as request 6.
                            performCrop(Uri.parse("file://" + capturedImageFilePath));
                        }
                    } catch (Exception e) {
                        AppUtil.printError(e);
                    }
                }
                break;

            case 6:
                if(resultCode== RESULT_OK) {
                    try {
                        // The same row is queried after the crop, because the crop was told to
                        // write its output to mCapturedImageURI; an empty path changes nothing.
                        String[] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor = managedQuery(mCapturedImageURI, projection, null, null, null);
                        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String capturedImageFilePath = cursor.getString(column_index_data);
                        if(!StringUtils.isEmpty(capturedImageFilePath)) {
                            Bitmap selectedImage = BitmapFactory.decodeFile(capturedImageFilePath);
                            imgProfile.setImageBitmap(selectedImage);
                            imgPhotoCam.setVisibility(View.VISIBLE);

                            // For the camera route, the preference is updated only after the crop
                            // succeeds and its file path is known; an earlier gallery pick no
                            // longer counts.
                            MyPreference.getInstance().setString(NCompleteActivity.this, "user_profile_image_url",capturedImageFilePath);
                            tempFile=null;
                        }

                    } catch (Exception e) {
                        AppUtil.printError(e);
                    }
                }
                break;




        }
    }

    /**
     * Asks a crop app for a square 1:1 selection scaled to 128 by 128 pixels and starts it as
     * request 6.
     */
    private void performCrop(Uri picUri) {

        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 128);
            cropIntent.putExtra("outputY", 128);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI); // the cropped image is written back to the captured image
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, 6);

        } catch (Exception e) {
            AppUtil.printError(e);
            // Without an app for the crop action the captured photo is used uncropped.
            imgProfile.setImageBitmap(BitmapFactory.decodeFile(picUri.getPath()));
            imgPhotoCam.setVisibility(View.VISIBLE);
            MyPreference.getInstance().setString(NCompleteActivity.this, "user_profile_image_url", picUri.getPath());
            tempFile=null;
        }


    }


    /**
     * Sends name, gender and birth date to UserProcess.profileUpdate; every later step happens in
     * its callback.
     */
    private void completeRegister(){
        Map<String,String> params= new HashMap<>();
        params.put("user_name",editUsername.getText().toString());
        // Gender is "1" when male is checked, "2" when female is, and "0" when neither is.
        params.put("gender",(checkMale.isChecked()) ? "1" : (checkFemale.isChecked()) ? "2": "0");
        // Joined from the picker fields, so year 1990, month 05 and day 07 become "1990-05-07",
        // the same shape updateViews splits.
        params.put("birthdate",selectedYear+"-"+selectedMonth+"-"+selectedDay);

        UserProcess.profileUpdate(params, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                try {
                    // Only a response whose result is true changes anything; otherwise the form
                    // stays as it is.
                    if(arg.getBoolean("result")){
                        nUser.loadUserInfo(arg);

                        // If the profile is still incomplete after loading the response, the form
                        // is refreshed from the returned data. A complete profile moves on only
                        // when the auth token is non-empty.
                        if(!nUser.getAuth().isProfileComplete()){
                            updateViews();
                        }else if(!StringUtils.isEmpty(NUserData.getInstance().getAuth().getToken())){
                            ContentValues values=new ContentValues();
                            try{
                                // Stores id, nick name, gender and token as a row in the user
                                // table before leaving the screen.
                                values.put(MatDBTables.FieldUser.user_id.toString(),nUser.getInfo().getId());
                                values.put(MatDBTables.FieldUser.nick_name.toString(),nUser.getInfo().getUserName());
                                values.put(MatDBTables.FieldUser.gender.toString(),nUser.getInfo().getGender());
                                values.put(MatDBTables.FieldUser.token.toString(),nUser.getAuth().getToken());
                                matDB.insertTable("user",values);
                                Intent in=new Intent(NCompleteActivity.this,NSelectionInterest.class);
                                // The gender is read from the radio buttons again at callback
                                // time, using the same 1, 2 or 0 coding as the request.
                                in.putExtra("selected_gender",(checkMale.isChecked()) ? "1" : (checkFemale.isChecked()) ? "2": "0");
                                in.putExtra("register_type",registerType);

                                startActivity(in);

                                ActivityTail.getInstance().closeAllinTail();

                            }catch (Exception e){
                                AppUtil.printError(e);
                            }
                        }

                        // Runs for every successful response, whichever branch ran above; only a
                        // gallery pick still held in tempFile is written.
                        if(tempFile!=null) {
                            MyPreference.getInstance().setString(NCompleteActivity.this, "user_profile_image_url", tempFile.getAbsolutePath());
                        }
                    }


                } catch (Exception e) {
                    AppUtil.printError(e);
                }

            }
        });

    }

    /**
     * Shows a list dialog for one date part chosen by key: "day", "month", or anything else for
     * the year. The tapped value lands in both the matching button and the matching selected
     * field.
     */
    private void selectToBirthday(final String key){
        final Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.layout_selectable_list);
        String[] numberList;

        if(key.equals("day")){
        dialog.setTitle(this.getString(R.string.register_select_day));
            // Thirty-one entries whatever the month; single digits gain a leading zero, so i = 8
            // gives "09".
            numberList=new String[31];
            for(int i=0;i<numberList.length;i++){
                String day=String.valueOf(i+1);
                if(day.length()==1){
                    day="0"+day;
                }
                numberList[i]=day;
            }
        }else if(key.equals("month")) {
            dialog.setTitle(this.getString(R.string.register_select_month));
            numberList = new String[12];
            for (int i = 0; i < numberList.length; i++) {
                String month = String.valueOf(i + 1);
                if (month.length() == 1) {
                    month = "0" + month;
                }
                numberList[i] = month;
            }
        }else{
            dialog.setTitle(this.getString(R.string.register_select_year));
            // i runs from 0 to 99, so the list goes from 2000 down to 1901, newest first.
            numberList=new String[100];
            for(int i=0;i<numberList.length;i++){
                numberList[i] = String.valueOf(2000-i);
            }
        }

        ListView listView=(ListView) dialog.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.row_date_textview, numberList));

        final String[] finalNumberList = numberList;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped entry updates both the button label and the field completeRegister
                // reads, then the dialog closes.
                if(key.equals("day")) {
                    btnSelectDay.setText(finalNumberList[position]);
                    selectedDay=finalNumberList[position];
                } else if(key.equals("month")) {
                    btnSelectMonth.setText(finalNumberList[position]);
                    selectedMonth=finalNumberList[position];
                }else{
                    btnSelectYear.setText(finalNumberList[position]);
                    selectedYear=finalNumberList[position];
                }

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    protected void onResume() {
        setNecessaryTokenInClass(false);
        super.onResume();
    }
}
