/*
 * Hosts a five-item bottom menu and swaps a fragment into content_frame for each item. init wires
 * the views, highlights the user item, fills the badge counts and then lets changeFragment pick
 * the first screen from the launch intent's action. Every menu path goes through resetMenuItems,
 * which dims all items, fully shows the chosen one and records it for onBackPressed. A tap either
 * reloads the current fragment (read from the static BaseFragment.instance) or replaces it with a
 * new one. onResume publishes the static instance, refreshes badges, checks whether required data
 * is missing and opens a linked profile once.
 */
package com.galveto.sisfu.newui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.fragments.BaseFragment;
import com.galveto.sisfu.newui.fragments.NMenuFragment;
import com.galveto.sisfu.newui.fragments.NMessageFragment;
import com.galveto.sisfu.newui.fragments.NNotificationFragment;
import com.galveto.sisfu.newui.fragments.NQuestionFragment;
import com.galveto.sisfu.newui.fragments.NUserListFragment;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.utility.AppParameters;
import com.galveto.sisfu.newui.utility.NLocationBaseActivity;

import org.apache.commons.lang3.StringUtils;

public class NMainActivity extends NLocationBaseActivity implements View.OnClickListener {

    /**
     * Assigned in onResume, so it points to the most recently resumed NMainActivity rather than
     * the first one created.
     */
    public static NMainActivity instance;
    private Toolbar toolbar;

    private TextView txtCountNotify;
    private TextView txtCountMessage;
    private LinearLayout menuItemUser, menuItemQuestion, menuItemMenu;

    private ImageView imgMenuItemMessage;
    private ImageView imgMenuItemNotify;
    private FrameLayout menuItemMessage;
    private FrameLayout menuItemNotify;

    /**
     * onBackPressed compares it against this instance's menuItemUser.
     */
    private View selectedMenuItem;
    /**
     * Read once in onCreate and consumed in onResume, which then blanks it so the profile opens
     * only once per launch.
     */
    String userIdFromLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nmain);
        userIdFromLink=getIntent().getStringExtra("userId");
        init();

    }

    void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        menuItemUser = (LinearLayout) findViewById(R.id.menuItemUser);
        menuItemUser.setOnClickListener(this);

        menuItemQuestion = (LinearLayout) findViewById(R.id.menuItemQuestion);
        menuItemQuestion.setOnClickListener(this);

        menuItemMessage = (FrameLayout) findViewById(R.id.menuItemMessage);
        menuItemMessage.setOnClickListener(this);

        menuItemNotify = (FrameLayout) findViewById(R.id.menuItemNotify);
        menuItemNotify.setOnClickListener(this);

        menuItemMenu = (LinearLayout) findViewById(R.id.menuItemMenu);
        menuItemMenu.setOnClickListener(this);

        imgMenuItemMessage = (ImageView) findViewById(R.id.imgMenuItemMessage);
        imgMenuItemNotify = (ImageView) findViewById(R.id.imgMenuItemNotify);

        txtCountMessage = (TextView) findViewById(R.id.txtCountMessage);
        txtCountNotify = (TextView) findViewById(R.id.txtCountNotify);

        // The user item is highlighted here because the "available" branch of changeFragment never
        // calls resetMenuItems itself, so without this the bar would show no active item over the
        // user list.
        resetMenuItems(menuItemUser);

        updateToolbarViews();

        String action = getIntent().getAction();
        // A null action, as from a plain launch, falls through to the default user-list branch.
        changeFragment(action);
    }

    //click menu item
    @Override
    public void onClick(View v) {

        if (v == menuItemUser) {
            resetMenuItems(v);
            // instanceof is false when BaseFragment.instance is null, so with no current fragment
            // a new one is opened instead of reloaded.
            if (BaseFragment.instance instanceof NUserListFragment)
                BaseFragment.instance.reloadPage();
            else
                openFragment(new NUserListFragment());
        } else if (v == menuItemQuestion) {
            resetMenuItems(v);
            if (BaseFragment.instance instanceof NQuestionFragment)
                BaseFragment.instance.reloadPage();
            else
                openFragment(new NQuestionFragment());
        } else if (v == menuItemMessage) {
            // The message and notify items pass their inner image, not the tapped frame, because
            // resetMenuItems dims only those images; the image then becomes selectedMenuItem,
            // which onBackPressed still treats as not being the user item.
            resetMenuItems(imgMenuItemMessage);
            if (BaseFragment.instance instanceof NMessageFragment)
                BaseFragment.instance.reloadPage();
            else
                openFragment(new NMessageFragment());
        } else if (v == menuItemNotify) {
            resetMenuItems((imgMenuItemNotify));
            if (BaseFragment.instance instanceof NNotificationFragment)
                BaseFragment.instance.reloadPage();
            else
                openFragment(new NNotificationFragment());
        } else if (v == menuItemMenu) {
            resetMenuItems(v);
            if (BaseFragment.instance instanceof NMenuFragment)
                BaseFragment.instance.reloadPage();
            else
                openFragment(new NMenuFragment());
        }
    }

    public void changeFragment(String action) {

        // performClick runs onClick at once, so these branches highlight the item and open its
        // fragment through the same path as a tap.
        if (action != null && action.equals("com.galveto.sisfu.sisfu.action.message")) {
            menuItemMessage.performClick();
        } else if (action != null && action.equals("com.galveto.sisfu.sisfu.action.notification")) {
            menuItemNotify.performClick();
        } else if (action != null && action.equals("com.galveto.sisfu.sisfu.action.available")
                && !StringUtils.isEmpty(AppParameters.PushFromUserID)) {
            // This branch needs a non-empty PushFromUserID (isEmpty is true for null or "");
            // otherwise the default branch runs. The user list is placed underneath, then the
            // profile for that id opens on top under the extra key "userID".
            openFragment(new NUserListFragment());
            Intent i = new Intent(NMainActivity.this, NProfileActivity.class);
            i.putExtra("userID", AppParameters.PushFromUserID);
            startActivity(i);
        } else {
            resetMenuItems(menuItemUser);
            openFragment(new NUserListFragment());
        }
    }

    public void goToMenu() {
        resetMenuItems(menuItemMenu);
        openFragment(new NMenuFragment());
    }

    public void goToUserList(Bundle bundle) {
        resetMenuItems(menuItemUser);
        openFragment(new NUserListFragment(), bundle);
    }

    public void updateToolbarViews() {
        // Posting through runOnUiThread lets code on other threads call this; on the UI thread the
        // block runs immediately.
        runOnUiThread(() -> {
            NUserData nUser = NUserData.getInstance();

            // Counts above 99 are capped, e.g. 150 shows "99+", 5 shows "5", and 0 or any negative
            // value hides the badge.
            if (nUser.getCount().getMessage() > 99) {
                txtCountMessage.setVisibility(View.VISIBLE);
                txtCountMessage.setText("99+");
            } else if (nUser.getCount().getMessage() > 0) {
                txtCountMessage.setVisibility(View.VISIBLE);
                txtCountMessage.setText(String.valueOf(nUser.getCount().getMessage()));
            } else {
                txtCountMessage.setVisibility(View.GONE);
            }
            if (nUser.getCount().getNotification() > 99) {
                txtCountNotify.setVisibility(View.VISIBLE);
                txtCountNotify.setText("99+");
            } else if (nUser.getCount().getNotification() > 0) {
                txtCountNotify.setVisibility(View.VISIBLE);
                txtCountNotify.setText(String.valueOf(nUser.getCount().getNotification()));
            } else {
                txtCountNotify.setVisibility(View.GONE);
            }
        });
    }

    /*
     * reset active button
     * */
    private void resetMenuItems(View activeItem) {
        // All five views are dimmed first so only one stays bright; a null activeItem leaves
        // everything dimmed and clears selectedMenuItem.
        menuItemUser.setAlpha(0.5f);
        menuItemQuestion.setAlpha(0.5f);
        imgMenuItemMessage.setAlpha(0.5f);
        imgMenuItemNotify.setAlpha(0.5f);
        menuItemMenu.setAlpha(0.5f);
        if (activeItem != null)
            activeItem.setAlpha(1f);

        selectedMenuItem = activeItem;
    }

    /**
     * Show given fragment in the content frame
     *
     * @param fragment given fragment
     */
    public void openFragment(Fragment fragment) {
        // A null fragment is ignored; any exception from the transaction is printed and the
        // previous fragment stays on screen.
        if (fragment != null) {
            try {
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            } catch (Exception e) {
                System.out.println("e = " + e);
            }
        }
    }

    public void openFragment(Fragment fragment, Bundle bundle) {
        if (fragment != null) {
            try {
                // Arguments are attached before the transaction so the fragment can read them once
                // it is created.
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            } catch (Exception e) {
                System.out.println("e = " + e);
            }
        }
    }

    private void updateRequired() {
        // Runs on every resume, so PagingLoginActivity is reopened with "missing"=1 each time the
        // flag still asks for an update.
        if (NUserData.getInstance().getRequired().isNeedToUpdate()) {
            Bundle bundle = new Bundle();
            bundle.putInt("missing", 1);
            startActivity(PagingLoginActivity.class, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        // From any other tab, back first returns to the user list; only there does it ask before
        // finishing.
        if (selectedMenuItem != menuItemUser) {
            menuItemUser.performClick();
        } else {
            NDialog.show(getString(R.string.askIfYouWant), NDialog.DialogTypeMultiOptions.YesCancel, () -> finish());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        instance = this;
        updateToolbarViews();
        updateRequired();
        if(!StringUtils.isEmpty(userIdFromLink)){
            Intent intent =new Intent(this,NProfileActivity.class);
            intent.putExtra("userID",userIdFromLink);

            // The profile opens through the static BaseActivity.instance with request code 2.
            BaseActivity.instance.startActivityForResult(intent,2);
            userIdFromLink="";
            // Removing the extra matters because getIntent keeps it, and a recreated activity
            // would otherwise read it again in onCreate and reopen the profile.
            getIntent().removeExtra("userId");
        }
    }
}
