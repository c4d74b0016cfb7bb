/*
 * Shows the user's album photos in a four-column grid and lets the user make one the profile photo
 * or remove it. photoList is the single list the adapter holds; updateViews refills it from
 * NUserData's album and notifies the adapter. Tapping a photo stores it in selectedPhoto and opens
 * the bottom dialog that onResume builds. The dialog's first two options lead to a confirmation
 * and then a PhotoProcess.updatePhoto call. Each server answer is loaded back into NUserData and
 * sets RESULT_OK so the caller knows the album changed.
 */
package com.galveto.sisfu.newui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.adapters.ProfileUpdateAlbumAdapter;
import com.galveto.sisfu.newui.models.NPhoto;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NDialogBottom;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.PhotoProcess;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NGalleryActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclePhotoListView;
    /**
     * The same instance serves the adapter for its whole life; updateViews clears and refills it
     * instead of replacing it, so the adapter keeps seeing current data.
     */
    private List<NPhoto> photoList;
    private ProfileUpdateAlbumAdapter photoAlbumeAdapter;
    /**
     * Set on each grid tap and read by the dialog listener, so the dialog acts on the last photo
     * tapped.
     */
    private NPhoto selectedPhoto;
    private NDialogBottom nDialog;
    private NUserData nUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ngallery);
        init();
    }

    private void init(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView txtHeader=(TextView)findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.gallery_title));
        setCurrentBackButton(findViewById(R.id.btnBack));

        photoList=new ArrayList<>();

        GridLayoutManager layoutManager=new GridLayoutManager(this, 4);
        recyclePhotoListView=(RecyclerView)findViewById(R.id.recyclePhotoList);
        recyclePhotoListView.setLayoutManager(layoutManager);
        photoAlbumeAdapter=new ProfileUpdateAlbumAdapter(photoList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions past the end of the list, which would otherwise throw when
                // reading photoList.
                if(position<photoList.size()) {
                    selectedPhoto=photoList.get(position);
                    nDialog.show(NGalleryActivity.this);
                }
            }
        });

        // nUser must be set before updateViews below, which reads the album from it.
        nUser=NUserData.getInstance();

        recyclePhotoListView.setAdapter(photoAlbumeAdapter);

        updateViews();
    }

    @Override
    public void onClick(View v) {
       super.onClick(v);
    }


    private void setAsProfilePhoto(final NPhoto photo){
        NDialog.show(getString(R.string.gallery_set_as_profile_ask), NDialog.DialogTypeMultiOptions.YesCancel, new CallBack() {
            @Override
            public void Invoke() {
                // Sends the photo id with action "setprofile"; the reply is treated as user info
                // and reloaded into nUser.
                Map<String,String> params=new HashMap<>();
                params.put("id",photo.id);
                params.put("action","setprofile");
                PhotoProcess.updatePhoto(params, new CallBackWithArgument<JSONObject>() {
                    @Override
                    public void Invoke(JSONObject arg) {
                        nUser.loadUserInfo(arg);
                        setResult(RESULT_OK);
                        AppUtil.toast(NGalleryActivity.this,getString(R.string.gallery_set_as_profile_profile));
                    }
                });
            }
        });
    }

    private void removeAlbumePhoto(final NPhoto photo){
        NDialog.show(getString(R.string.gallery_remove_photo_ask), NDialog.DialogTypeMultiOptions.YesCancel, new CallBack() {
            @Override
            public void Invoke() {
                Map<String,String> params=new HashMap<>();
                params.put("id",photo.id);
                params.put("action","remove");
                PhotoProcess.updatePhoto(params, new CallBackWithArgument<JSONObject>() {
                    @Override
                    public void Invoke(JSONObject arg) {
                        nUser.loadUserInfo(arg);
                        // The break right after remove ends the for-each at once; iterating on
                        // after removing from photoList would throw
                        // ConcurrentModificationException.
                        for(NPhoto p : photoList){
                            if(p.id.equals(photo.id)){
                                photoList.remove(p);
                                setResult(RESULT_OK);
                                AppUtil.toast(NGalleryActivity.this,getString(R.string.gallery_removed));
                                break;
                            }
                        }
                        // Rebuilds photoList from the album just reloaded into nUser, so the grid
                        // follows the server's answer even when no local match was found.
                        updateViews();
                    }
                });
            }
        });
    }

    private void updateViews(){
        List<NPhoto> tempPhotoList =nUser.getInfo().getAlbumList();
        // An empty album closes the screen, but finish() does not return from this method, so the
        // list is still cleared and the adapter notified.
        if(tempPhotoList.size()==0){
            finish();
        }
        photoList.clear();
        for(int i=0;i<tempPhotoList.size();i++) {
            NPhoto photo=tempPhotoList.get(i);
            photoList.add(photo);
        }
        photoAlbumeAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        // The bottom dialog and its listener are set up again on every resume, before
        // super.onResume().
        nDialog= NDialogBottom.getInstance();
        nDialog.addList(new String[]{getString(R.string.gallery_make_as_profile),getString(R.string.gallery_remove_photo),getString(R.string.give_up)});
        nDialog.addOnClickItemListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // Chooses by id, not position: 0 sets the profile photo, 1 removes it, and the
                 // give-up entry matches neither and does nothing here.
                 if(id==0) {
                     setAsProfilePhoto(selectedPhoto);
                 }else if(id==1){
                     removeAlbumePhoto(selectedPhoto);
                 }
            }
        });
        super.onResume();
    }
}
