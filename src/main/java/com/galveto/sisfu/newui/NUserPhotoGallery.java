/*
 * Lets the signed-in user manage album photos in two grids: approved photos, seeded from the
 * NUserData singleton with an "add" cell put in front, and pending or rejected uploads, rebuilt
 * from the server reply. Tapping the add cell leads through a bottom dialog to the camera or the
 * image picker, then to a square crop by CropImage, then to uploadPhoto, whose success calls
 * makeRequest to refresh. Tapping a photo offers setting it as profile or removing it, and a long
 * press on a pending item offers removal; each action is confirmed by an NDialog and its server
 * reply is loaded into NUserData. mCapturedImageURI links the camera launch to its result and is
 * kept across recreation through the saved state.
 */
package com.galveto.sisfu.newui;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.adapters.NPendingGalleryAdapter;
import com.galveto.sisfu.newui.adapters.NPhotoGalleryAdapter;
import com.galveto.sisfu.newui.models.NPendingPhoto;
import com.galveto.sisfu.newui.models.NPhoto;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NDialogBottom;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.objects.upload.Upload;
import com.galveto.sisfu.newui.objects.upload.UploadListener;
import com.galveto.sisfu.newui.services.NewServiceList;
import com.galveto.sisfu.newui.services.PhotoProcess;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppControl;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NUserPhotoGallery extends BaseActivity implements AdapterView.OnItemClickListener {

    ImageButton mBtnBack;
    GridView mGridViewUserPhoto;
    GridView mGridViewPending;
    Toolbar mToolbar;
    NPhotoGalleryAdapter mPhotoGalleryAdapter;
    NPendingGalleryAdapter mPendingGalleryAdapter;

    /**
     * These are the same list instances handed to the adapters, so they are changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    List<NPhoto> mUserPhotoList;
    List<NPendingPhoto> mUserPendingList;
    NDialogBottom nDialog;
    /**
     * Content uri of the MediaStore row the camera writes into; set just before the camera
     * launches and read back in onActivityResult.
     */
    Uri mCapturedImageURI;
    /**
     * Request codes are 3 for the camera, 4 for CROP_PIC and the literal 1 for the gallery pick;
     * onActivityResult tells the flows apart by these values.
     */
    private static int ACTION_TAKE_PICTURE = 3;
    private static final  int CROP_PIC =4 ;

    TextView mTxtEmptyDataPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuser_photo_gallery);
        // A screen recreated while the camera app was open gets its target uri back.
        if (savedInstanceState != null)
            mCapturedImageURI = savedInstanceState.getParcelable("capturedImageURI");


        //ToolBar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(mToolbar);
        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);

        //Binding
        txtHeader.setText(getString(R.string.profile_update_my_photo));

        mUserPendingList = new ArrayList<NPendingPhoto>();
        mUserPhotoList = new ArrayList<>();
        // The album photos go in first, then the add cell is inserted at index 0, which shifts
        // every photo one position right; onItemClick relies on position 0 being that cell.
        mUserPhotoList.addAll(NUserData.getInstance().getInfo().getAlbumList());
        // First cell acts as the "add photo" button
        mUserPhotoList.add(0,new NPhoto(AppUtil.getDrawableByName(this,"ic_add_photo")));



        mPhotoGalleryAdapter = new NPhotoGalleryAdapter(this,R.layout.row_item_photo_gallery,mUserPhotoList);
        mPendingGalleryAdapter= new NPendingGalleryAdapter(this,R.layout.row_item_pending_gallery,mUserPendingList);


        mTxtEmptyDataPending = (TextView) findViewById(R.id.txtEmptyDataPending);

        mGridViewUserPhoto = (GridView)findViewById(R.id.gridViewUserPhoto);
        mGridViewUserPhoto.setOnItemClickListener(this);
        mGridViewUserPhoto.setAdapter(mPhotoGalleryAdapter);

        mGridViewPending= (GridView) findViewById(R.id.gridViewPending);
        mGridViewPending.setAdapter(mPendingGalleryAdapter);

        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // A long press on a pending or rejected item asks to remove it; passing false makes the
        // removal reply rebuild the pending grid instead of touching the album list.
        mGridViewPending.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // The cast throws for an item that is not an NPendingPhoto; the exception is
                    // caught and printed, and no dialog appears.
                    NPhoto photo =(NPendingPhoto) parent.getAdapter().getItem(position);
                    removeAlbumePhoto(photo,false);

                } catch (Exception e) {
                    AppUtil.printError(e);
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });


        // The album grid is sized from local data right away, while the pending grid waits for the
        // request's callback.
        updateViews();

        makeRequest();


    }


    /**
     * Fetches the current user's info by id; the reply replaces the cached user data in NUserData
     * and is parsed for the pending grid. Runs on screen creation and after each successful
     * upload.
     */
    private void makeRequest(){
        Map<String, String> map = new HashMap<>();
        map.put("id", NUserData.getInstance().getInfo().getId());
        UserProcess.getUserInfoById(map, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {

                //Reload localy
                NUserData.getInstance().loadUserInfo(arg);
                setPendingPhoto(arg);
            }
        });
    }

    /**
     * Bottom dialog for a tapped album photo with make profile, remove and give up entries. The
     * listener compares the row id: 0 asks to set the photo as profile, 1 asks to remove it with
     * isInAlbum true, and other ids do nothing.
     */
    private void setDialogAsPhotoActions(final NPhoto photo){
        nDialog = NDialogBottom.getInstance();
        nDialog.addList(new String[]{getString(R.string.gallery_make_as_profile), getString(R.string.gallery_remove_photo), getString(R.string.give_up)});
        nDialog.addOnClickItemListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id == 0)
                    setAsProfilePhoto(photo);
                else if (id == 1)
                    removeAlbumePhoto(photo,true);
            }
        });;
        nDialog.show(this);
    }

    /**
     * Asks for confirmation, then sends the photo id with action "setprofile". On reply the cached
     * user data is reloaded, a toast is shown and RESULT_OK is set, so a caller that started this
     * screen for a result can tell the profile changed.
     */
    private void setAsProfilePhoto(final NPhoto photo){
        NDialog.show(getString(R.string.gallery_set_as_profile_ask), NDialog.DialogTypeMultiOptions.YesCancel, new CallBack() {
            @Override
            public void Invoke() {
                Map<String, String > map = new HashMap<>();
                map.put("id",photo.id);
                map.put("action","setprofile");
                PhotoProcess.updatePhoto(map, new CallBackWithArgument<JSONObject>() {
                    @Override
                    public void Invoke(JSONObject arg) {
                        //Reload
                        NUserData.getInstance().loadUserInfo(arg);

                        AppUtil.toast(NUserPhotoGallery.this,getString(R.string.gallery_set_as_profile_profile));
                        NUserPhotoGallery.this.setResult(RESULT_OK);
                    }
                });

            }
        });
    }

    /**
     * Asks for confirmation, then sends the photo id with action "remove". isInAlbum picks the
     * follow-up: true drops this photo object from the album list and redraws that grid; false
     * rebuilds the pending grid from the same reply.
     */
    private void removeAlbumePhoto(final NPhoto photo,final boolean isInAlbum){
        NDialog.show(getString(R.string.gallery_remove_photo_ask), NDialog.DialogTypeMultiOptions.YesCancel, new CallBack() {
            @Override
            public void Invoke() {
                Map<String, String > map = new HashMap<>();
                map.put("id",photo.id);
                map.put("action","remove");
                PhotoProcess.updatePhoto(map, new CallBackWithArgument<JSONObject>() {
                    @Override
                    public void Invoke(JSONObject arg) {
                        //Reload
                        NUserData.getInstance().loadUserInfo(arg);

                        if (isInAlbum){
                            mUserPhotoList.remove(photo);
                            mPhotoGalleryAdapter.notifyDataSetChanged();
                        }
                        else{
                            setPendingPhoto(arg);
                        }

                    }
                });

            }
        });

    }

    /**
     * Sets the album grid height to 100dp per row of four cells, rounded up. Example: 6 photos
     * plus the add cell make 7 items, ceil(7 / 4.0) = 2 rows, so 200dp passed through dp2px. The
     * height is never set below one row.
     */
    private void updateViews(){

        int rowCount =  (int) Math.ceil((mUserPhotoList.size() / 4.0));
        rowCount = rowCount == 0 ? 1 :rowCount;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,AppUtil.dp2px(rowCount * (100)));
        mGridViewUserPhoto.setLayoutParams(params);

    }

    /**
     * Rebuilds the pending list from user.info.album_pending, then user.info.album_rejected,
     * tagging items PENDING or REJECT, so pending ones come first. Clearing first keeps repeated
     * replies from duplicating items. A missing key or field throws JSONException, which stops
     * parsing at that point and is only printed.
     */
    private void setPendingPhoto(JSONObject arg) {
        //Set Pending Gallery
        mUserPendingList.clear();
        try {
            JSONObject info = arg.getJSONObject("user").getJSONObject("info");
            JSONArray pendingArray =  info.getJSONArray("album_pending");

            for (int i = 0; i< pendingArray.length();i++)
            {
                JSONObject photoObject = pendingArray.getJSONObject(i);
                NPendingPhoto photo = new NPendingPhoto();
                photo.id = photoObject.getString("id");
                photo.url = photoObject.getString("url");
                photo.pendingType = NPendingPhoto.PendingType.PENDING;
                mUserPendingList.add(photo);

            }

            JSONArray rejectArray =  info.getJSONArray("album_rejected");

            for (int i = 0; i< rejectArray.length();i++)
            {
                JSONObject photoObject = rejectArray.getJSONObject(i);
                NPendingPhoto photo = new NPendingPhoto();
                photo.id = photoObject.getString("id");
                photo.url = photoObject.getString("url");
                photo.pendingType = NPendingPhoto.PendingType.REJECT;
                mUserPendingList.add(photo);

            }

            if(mUserPendingList.size() > 0)
            {

                // The pending grid height uses integer division plus one row: 5 items give 5 / 4 +
                // 1 = 2 rows, 200dp; 3 items give 0 + 1 = 1 row, 100dp.
                int rowCountPending = (mUserPendingList.size() / 4) + 1;
                LinearLayout.LayoutParams paramsPending = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dp2px(rowCountPending * (100)));
                mGridViewPending.setLayoutParams(paramsPending);
                mPendingGalleryAdapter.notifyDataSetChanged();
                mTxtEmptyDataPending.setVisibility(View.GONE);
            }
            else {
                // With no pending or rejected items the grid keeps its previous height and the
                // empty-state text is shown instead.
                mPendingGalleryAdapter.notifyDataSetChanged();
                mTxtEmptyDataPending.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            AppUtil.printError(e);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // Position 0 is the add cell; the add dialog is handed to checkPermission for write access
        // to external storage.
        if (position == 0)
        {
            checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new CallBack() {
                @Override
                public void Invoke() {
                    setDialogAsPhotoAdd();
                }
            });

        }
        else {

            try {

                // Any other position is an album photo; a failed cast or lookup is caught and
                // printed without opening a dialog.
                NPhoto photo =(NPhoto) parent.getAdapter().getItem(position);
                setDialogAsPhotoActions(photo);
            } catch (Exception e) {
                AppUtil.printError(e);
            }
        }
    }

    /**
     * Bottom dialog for adding a photo with take photo, choose from gallery and give up entries,
     * built from NDialogBottom.getInstance like the photo actions dialog.
     */
    private void setDialogAsPhotoAdd(){
        nDialog = NDialogBottom.getInstance();
        nDialog.addList(new String[]{getString(R.string.dialog_take_photo), getString(R.string.dialog_take_from_gallery), getString(R.string.give_up)});
        nDialog.addOnClickItemListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id == 0)
                {
                    checkPermission(Manifest.permission.CAMERA, new CallBack() {
                        @Override
                        public void Invoke() {

                            // Once the camera permission check passes, an empty MediaStore image
                            // row titled temp.jpg is inserted and its uri passed as EXTRA_OUTPUT,
                            // so the camera app writes the full image there; onActivityResult
                            // later reads the file path from this row.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                            mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                            startActivityForResult(intentPicture,ACTION_TAKE_PICTURE);

                        }
                    });




                }
                else if (id == 1 && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {

                    // The gallery pick runs only when external storage is mounted; otherwise the
                    // choice does nothing. Request code 1 routes the chosen uri to the crop step.
                    Intent pickCropImageIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickCropImageIntent.setType("image/*");
                    startActivityForResult(pickCropImageIntent, 1);
                }
            }
        });
        nDialog.show(NUserPhotoGallery.this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target uri, since the screen can be recreated while the camera app is
        // in front and the result handler needs it.
        outState.putParcelable("capturedImageURI", mCapturedImageURI);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1 ) {

            if (resultCode == RESULT_OK) {

                try {
                    // The picked image's uri goes straight to a 1:1 crop; a null data intent
                    // throws here and is caught.
                    Uri imageUri = data.getData();
                    if (imageUri != null)
                        CropImage.activity(imageUri)
                                .setAspectRatio(1,1)
                                .start(this);
                } catch (Exception ex) {
                    AppUtil.printError(ex);
                }
            }
        }
        else  if (requestCode == ACTION_TAKE_PICTURE) {

            if (resultCode == RESULT_OK) {

                try {
                    // Resolves the camera row to a file path through its DATA column, then wraps
                    // that file in a FileProvider uri with authority package name plus
                    // ".provider", so the crop activity gets a content uri. An empty path skips
                    // cropping.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(mCapturedImageURI, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);

                    if (!StringUtils.isEmpty(path)) {

                        Uri photoURI = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", new File(path));

                        CropImage.activity(photoURI)
                                .setAspectRatio(1,1)
                                .start(this);


                    }
                } catch (Exception ex) {
                    AppUtil.printError(ex);
                }
            }
        }
        else if ( requestCode == CROP_PIC) {

            if (resultCode == RESULT_OK) {

                try {

                    // The CROP_PIC result looks up the file path of mCapturedImageURI the same way
                    // and uploads it directly, with no crop step.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(mCapturedImageURI, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);

                    if (!StringUtils.isEmpty(path)) {

                        uploadPhoto(path);

                    }
                } catch (Exception ex) {
                    AppUtil.printError(ex);
                }
            }
        }
        else if (requestCode ==  CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            // CropImage reports the cropped file's uri, and its path is uploaded. On the library's
            // error code the error is only printed; a cancel does nothing.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                uploadPhoto(resultUri.getPath());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                AppUtil.printError(result.getError());

            }
        }

    }

    /**
     * Builds the upload URL from the album upload endpoint with platform, session token, device id
     * and app version as query parameters, then uploads the file at mediaPath through Upload. On
     * success makeRequest refetches user info so the new upload can show in the pending grid;
     * errors are only printed.
     */
    private void uploadPhoto(String mediaPath){

        URL urlAlbumeUpload = null;

        try {
            urlAlbumeUpload = new URL (NewServiceList.albumePhotoUpload + "/?platform=android&token=" + AppControl.Token + "&platformid=" + AppControl.GetDeviceID() + "&version=" + AppControl.VersionInfo);
            AppUtil.toast(this,getString(R.string.profile_update_profil_image_upload_message));
        } catch(Exception e) {
            AppUtil.printError(e);
        }

        new Upload.UploadBuilder(this).filePath(mediaPath).uploadUrl(urlAlbumeUpload).addListener(new UploadListener() {
            @Override
            public void success(JSONObject o) {
                //Reload Albume
                makeRequest();

            }

            @Override
            public void error(String error) {
                AppUtil.printError(new Exception(error));
            }
        }).load();


    }
}
