/*
 * Runs registration as a sequence of pages shown one at a time in a single container. The pages
 * come from the user data's required list when the screen is launched with missing=1. Otherwise
 * the list is built from the username, interest (gender 0 only), birthday and photo pages. Pages
 * call nextFragment to move on; openFragment swaps a page in and advances numberOfFragment, and
 * once the index passes the end of the list the screen finishes and opens NMainActivity. Cropped
 * images are passed on to the photo page, and the static instance is set to this activity on each
 * resume.
 */
package com.galveto.sisfu.newui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.fragments.NPagingBirthdayFragment;
import com.galveto.sisfu.newui.fragments.NPagingInterestFragment;
import com.galveto.sisfu.newui.fragments.NPagingPhotoFragment;
import com.galveto.sisfu.newui.fragments.NPagingUsernameFragment;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.List;

public class PagingLoginActivity extends BaseActivity {

    private TextView txtHeader;
    /**
     * Not assigned in this class; onActivityResult only hands a cropped photo on when it holds a
     * photo page.
     */
    public Fragment currentFragment;
    private List<Fragment> fragmentList;
    /**
     * Index in fragmentList of the next page to open.
     */
    private int numberOfFragment;
    private final int countOfFragment = 5;
    public static PagingLoginActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_paging_login);

        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.register_title));
        findViewById(R.id.btnBackMain).setVisibility(View.GONE);

        numberOfFragment = 0;

        // A missing "missing" extra defaults to 0, which selects the full page list.
        boolean isMissingInfo = (getIntent().getIntExtra("missing",0) == 1);
        if(isMissingInfo){
            fragmentList = NUserData.getInstance().getRequired().getFragmentList();
        } else {
            fragmentList = new ArrayList<>();
            fragmentList.add(new NPagingUsernameFragment());
            // interest page only for gender 0
            if( NUserData.getInstance().getInfo().getGender() == 0 ) fragmentList.add(new NPagingInterestFragment());
            fragmentList.add(new NPagingBirthdayFragment());
            fragmentList.add(new NPagingPhotoFragment());

        }

        // On recreation the fragment manager restores the shown page, so the first page is opened
        // only on a fresh start. numberOfFragment is restored from the pages that were still to
        // come, since pages already answered may have left the rebuilt list.
        if (savedInstanceState == null && fragmentList != null && fragmentList.size() > 0)
            openFragment(fragmentList.get(0));
        else if (savedInstanceState != null && fragmentList != null)
            numberOfFragment = fragmentList.size() - savedInstanceState.getInt("pagesLeft");
        // An empty page list closes the screen at once; a null list skips this check.
        if( fragmentList != null && fragmentList.size() == 0 ) finish();
    }

    /**
     * With four pages, after page index 3 is opened the index is 4, so the next call finishes this
     * screen and opens the main screen.
     */
    public void nextFragment(){
        if( numberOfFragment < fragmentList.size() )
            openFragment(fragmentList.get(numberOfFragment));
        else {
            finish();
            startActivity(NMainActivity.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only cropper results are handled; a cancelled crop falls through both branches and is
        // ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                if( currentFragment instanceof NPagingPhotoFragment ){
                    ((NPagingPhotoFragment)currentFragment).setPhoto(resultUri);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                AppUtil.printError(result.getError());
            }
        }
    }

    private void openFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .replace(R.id.container, fragment, "pagingFragment")
                .commit();
        // Advances the next-page index, wrapping to 0 when it would reach countOfFragment.
        numberOfFragment = numberOfFragment + 1 < countOfFragment ? numberOfFragment + 1 : 0;
    }




    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the number of pages still to come, e.g. 2 for a list of four with index 2;
        // onCreate subtracts this from the size of the rebuilt list.
        outState.putInt("pagesLeft", fragmentList.size() - numberOfFragment);
    }

    @Override
    protected void onResume() {
        setNecessaryTokenInClass(false);
        // Set on each resume, so the static field points to the most recently resumed instance.
        instance = this;
        super.onResume();
    }
}
