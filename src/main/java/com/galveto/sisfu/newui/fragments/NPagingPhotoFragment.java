/*
 * Lets the user set a profile photo during paged sign-up: keep an existing one, take a new one
 * with the camera, or pick one from the gallery. A bottom dialog starts the camera or the picker.
 * onActivityResult turns the result into a URI and launches a square crop on the host activity,
 * and setPhoto records a cropped image's file in tempFile. onClickNext advances at once while a
 * server photo URL is still set; otherwise it uploads tempFile behind a progress dialog and
 * advances on success. Clearing imageURL whenever a new image is chosen is what sends Next down
 * the upload path.
 */
package com.galveto.sisfu.newui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.PagingLoginActivity;
import com.galveto.sisfu.newui.objects.NDialogBottom;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.objects.upload.Upload;
import com.galveto.sisfu.newui.objects.upload.UploadListener;
import com.galveto.sisfu.newui.services.NewServiceList;
import com.galveto.sisfu.newui.utility.AppControl;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.MyProgress;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class NPagingPhotoFragment extends Fragment implements View.OnClickListener {

    private Button btnNext,btnSkip;
    private ImageView imgProfile;
    Dialog dialog;
    private NDialogBottom nDialog;
    /**
     * Content URI of the MediaStore row created before the camera is launched. The camera writes
     * into it, and onActivityResult reads its file path back.
     */
    private Uri mCapturedImageURI;
    /**
     * File set by setPhoto and cleared by the dialog's third item. onClickNext uploads it when
     * imageURL is empty.
     */
    File tempFile;
    /**
     * URL of the photo already on the profile. It is set to empty once the user picks a new image.
     */
    private String imageURL;
    /**
     * Request codes that match each startActivityForResult call to its branch in onActivityResult.
     */
    private static int ACTION_TAKE_PICTURE = 3;
    private static int SELECT_GALLERY_PICTURE = 4;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paging_photo, container, false);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnSkip = (Button) view.findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(this);

        imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(this);

        // Preloads any existing profile photo, so Next can advance without an upload.
        imageURL = NUserData.getInstance().getInfo().getPhoto();
        if (!StringUtils.isEmpty(imageURL)) {
            Glide.with(BaseActivity.instance)
                    .load(imageURL)
                    .into(imgProfile);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if(v == imgProfile){
            // The dialog is shown from checkPermission's callback for the storage permission
            // rather than directly.
            BaseActivity.instance.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new CallBack() {
                @Override
                public void Invoke() {
                    nDialog.show(BaseActivity.instance);
                }
            });
        }else if(v == btnNext){
            onClickNext();
        }else if(v == btnSkip){
            onClickSkip();
        }

    }

    public void onClickNext(){
        // A non-empty imageURL means the profile already has a photo on the server, so nothing is
        // uploaded and the required-photo flag is cleared at once.
        if(!StringUtils.isEmpty(imageURL)) {
            PagingLoginActivity.instance.nextFragment();
            NUserData.getInstance().getRequired().setPhoto(false);
        }else{
            // If there is no existing photo and no chosen file on disk, tapping Next does nothing.
            if (tempFile != null) {
                // The file must still exist on disk; if the path points to a deleted file, no
                // upload happens.
                if (!StringUtils.isEmpty(tempFile.getAbsolutePath()) && new File(tempFile.getAbsolutePath()).exists()) {
                    // The progress dialog is kept in a field so that both upload callbacks can
                    // dismiss it.
                    dialog = new MyProgress(AppControl.ActiveActivity, false);
                    dialog.show();
                    String mediaPath = tempFile.getAbsolutePath();
                    URL url = null;
                    try {
                        // Token, device id and app version travel as query parameters, and
                        // platform is fixed to android.
                        url = new URL(NewServiceList.albumePhotoUpload + "/?platform=android&token=" + AppControl.Token + "&platformid="
                                + AppControl.GetDeviceID() + "&version=" + AppControl.VersionInfo);

                    } catch (Exception e) {
                        AppUtil.printError(e);
                    }
                    new Upload.UploadBuilder(BaseActivity.instance)
                            .filePath(mediaPath)
                            .uploadUrl(url)
                            .addListener(new UploadListener() {
                                @Override
                                public void success(JSONObject o) {
                                    // On success the pager advances and the photo requirement is
                                    // cleared, the same as in the no-upload branch.
                                    PagingLoginActivity.instance.nextFragment();
                                    NUserData.getInstance().getRequired().setPhoto(false);
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void error(String error) {
                                    // On failure the error is only logged and the user stays on
                                    // this page.
                                    AppUtil.printError(error);
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .load();
                }
            }
        }

    }
    public void onClickSkip(){
        // Skip advances without changing the required-photo flag or any chosen file.
        PagingLoginActivity.instance.nextFragment();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        if (requestCode == ACTION_TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // Reads the DATA column of the row the camera wrote to, which gives a
                    // filesystem path for the captured image.
                    Cursor cursor = BaseActivity.instance.managedQuery(mCapturedImageURI, proj, null, null,
                            null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    if (!StringUtils.isEmpty(path)) {
                        // Clearing imageURL makes onClickNext upload the new image instead of
                        // keeping the old server photo.
                        imageURL = "";
                        // The raw path is wrapped in a content URI through the app's FileProvider
                        // before it is passed to the cropper. The provider's authority is the
                        // package name plus .provider.
                        Uri photoURI = FileProvider.getUriForFile(BaseActivity.instance,
                                BaseActivity.instance.getPackageName() + ".provider", new File(path));

                        // The crop result is delivered to the host activity, not to this fragment,
                        // and the aspect ratio is fixed at 1:1.
                        CropImage.activity(photoURI).setAspectRatio(1, 1).start(BaseActivity.instance);
                    }
                } catch (Exception ex) {
                    AppUtil.printError(ex);
                }
            }
        } else if (requestCode == SELECT_GALLERY_PICTURE) {
            try {
                Uri imageUri = data.getData();
                // A null URI leaves imageURL and the current choice unchanged.
                if (imageUri != null) {
                    imageURL = "";
                    CropImage.activity(imageUri).setAspectRatio(1, 1).start(BaseActivity.instance);
                }

            } catch (Exception ex) {
                AppUtil.printError(ex);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void setPhoto(Uri resultUri){
        imgProfile.setImageURI(resultUri);
        // Builds tempFile from the path part of the URI; onClickNext checks that this file exists
        // before uploading.
        tempFile = new File(resultUri.getPath());
    }

    @Override
    public void onResume() {
        // NDialogBottom comes from getInstance. Its items and listener are set again on every
        // resume, so they act on this fragment's fields.
        nDialog = NDialogBottom.getInstance();
        nDialog.addList(new String[]{
                getString(R.string.dialog_take_photo),
                getString(R.string.dialog_take_from_gallery),
                getString(R.string.cancel)
        });
        // Item order: camera, gallery, remove the selected photo
        nDialog.addOnClickItemListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id == 0) {
                    BaseActivity.instance.checkPermission(Manifest.permission.CAMERA, new CallBack() {
                        @Override
                        public void Invoke() {
                            // Inserting an empty MediaStore row titled temp.jpg gives the URI that
                            // the camera writes its output into.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                            mCapturedImageURI = BaseActivity.instance.getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                            startActivityForResult(intentPicture, ACTION_TAKE_PICTURE);
                        }
                    });
                } else if (id == 1) {
                    // The gallery opens only when external storage is mounted; otherwise the tap
                    // does nothing.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, SELECT_GALLERY_PICTURE);
                    }
                } else if(id == 2){
                    // Resets the preview and drops the chosen file. imageURL is left as it is, so
                    // an existing server photo still lets Next advance without an upload.
                    imgProfile.setImageResource(R.mipmap.ic_profile_empty);
                    tempFile = null;
                }
            }
        });
        // Registers this fragment as the host activity's current page on every resume.
        PagingLoginActivity.instance.currentFragment = this;
        super.onResume();
    }
}
