/*
 * Opens each screen reachable from the main screen's menu tab and checks both the screen and what
 * the backend then returns. Most tests create a member with unlisted, start the app signed in
 * through openMenu, and tap a menu row. They then follow new activities with next, poll
 * asynchronous work with waitFor, and read the result back with post. Activity results are handed
 * over by hand with receiveResult. Static state is shared between tests, including
 * BaseFragment.instance, the NUserData singleton and the default Locale. The two locale tests
 * therefore restore the default Locale in finally blocks.
 */
package com.galveto.sisfu.newui;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galveto.sisfu.AppTest;
import com.galveto.sisfu.R;
import com.galveto.sisfu.billing.IabHelper;
import com.galveto.sisfu.newui.adapters.NRecordsAdapter;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.fragments.BaseFragment;
import com.galveto.sisfu.newui.fragments.NMenuFragment;
import com.galveto.sisfu.newui.fragments.NUserListFragment;
import com.galveto.sisfu.newui.models.ItemPack;
import com.galveto.sisfu.newui.models.NRecord;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.utility.AppControl;
import com.galveto.sisfu.newui.utility.AppParameters;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The screens the main screen's menu tab opens, each from the app's start signed in. */
public class MenuTest extends AppTest {

    /** Starts the app signed in as the member and opens the menu tab. */
    private static NMainActivity openMenu(JSONObject member) throws Exception {
        storeSignedIn(member);
        launch();
        NMainActivity main = next(NMainActivity.class);
        main.findViewById(R.id.menuItemMenu).performClick();
        // Only the fragment's type is checked, not whether its view exists. After a restart, the
        // language test adds its own wait for the view.
        waitFor("menu", () -> BaseFragment.instance instanceof NMenuFragment);
        return main;
    }

    /**
     * Covers the purchase screen, the tariff list, a tap with no queued purchase, a subscription
     * bought and credited, and two purchases the backend must refuse.
     */
    @Test
    public void purchaseListsTariffsAndBuysOnlyWhatTheTestQueued() throws Exception {
        JSONObject member = unlisted("Buyer");
        String token = token(member);
        NMainActivity main = openMenu(member);
        main.findViewById(R.id.layoutPurchase).performClick();
        NPurchaseActivity purchase = next(NPurchaseActivity.class);
        ListView list = purchase.findViewById(R.id.listViewItem);
        // Before the subscription this list has two rows. After it, the same screen shows three
        // coin packs, as the loop below waits for.
        waitFor("subscription packs", () -> list.getAdapter() != null && list.getChildCount() == 2);
        assertTrue(((TextView) purchase.findViewById(R.id.txtBottomDescription)).getText().toString().contains("subscription renews"));

        purchase.findViewById(R.id.txtTariff).performClick();
        NPriceListActivity prices = next(NPriceListActivity.class);
        ListView lstPrice = prices.findViewById(R.id.lstPrice);
        waitFor("tariffs", () -> lstPrice.getChildCount() == 2);
        assertEquals("1 week", ((TextView) lstPrice.getChildAt(0).findViewById(R.id.txtKey)).getText().toString());
        // The first tariff row pairs the key "1 week" with the value "2.99 USD".
        assertEquals("2.99 USD", ((TextView) lstPrice.getChildAt(0).findViewById(R.id.txtValue)).getText().toString());
        prices.finish();
        // started without a list, the tariff screen closes
        assertTrue(Robolectric.buildActivity(NPriceListActivity.class).setup().get().isFinishing());

        // unpaid: the billing stand-in buys nothing, the screen stays
        ShadowActivity sp = shadowOf(purchase);
        while (sp.getNextStartedActivityForResult() != null) ;
        // The loop above drains intents started earlier, so a null from the check below can only
        // mean this tap started nothing.
        list.getChildAt(1).findViewById(R.id.imgItem).performClick();
        assertNull(sp.getNextStartedActivityForResult());
        assertFalse(purchase.isFinishing());

        // The credit is read before the purchase so the increase can be checked afterwards.
        int credit = Integer.parseInt(NUserData.getInstance().getFinance().getCredit());
        // Queues the product id with the member's own id as the payload; the next tap then starts
        // an intent with IabHelper.ACTION_PURCHASE.
        IabHelper.queueTestPurchase("sub_month", NUserData.getInstance().getInfo().getId());
        list.getChildAt(1).findViewById(R.id.imgItem).performClick();
        ShadowActivity.IntentForResult store = sp.getNextStartedActivityForResult();
        assertEquals(IabHelper.ACTION_PURCHASE, store.intent.getAction());
        // Returns the request's own extras as the result data, standing in for the store's answer.
        sp.receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtras(store.intent));
        waitFor("purchase sent", purchase::isFinishing);
        assertEquals(Activity.RESULT_OK, sp.getResultCode());
        assertTrue(NUserData.getInstance().getFinance().isSubscription());
        // The subscription adds 250 coins; for example, a credit of "40" must become "290".
        assertEquals(String.valueOf(credit + 250), NUserData.getInstance().getFinance().getCredit());
        assertTrue(post("/userinfo", "token=" + token).getJSONObject("user").getJSONObject("finance").getBoolean("subscription"));

        // the backend refuses what does not verify: a changed signature, another member's payload
        String own = NUserData.getInstance().getInfo().getId();
        // The first round keeps the member's own payload but prefixes the signature with "x". The
        // second keeps the signature untouched but carries another member's id as payload.
        for (String payload : new String[]{own, id(newMember("Other"))}) {
            main.findViewById(R.id.layoutPurchase).performClick();
            NPurchaseActivity again = next(NPurchaseActivity.class);
            ListView packs = again.findViewById(R.id.listViewItem);
            waitFor("coin packs", () -> packs.getAdapter() != null && packs.getChildCount() == 3);
            IabHelper.queueTestPurchase("coins_100", payload);
            packs.getChildAt(0).findViewById(R.id.imgItem).performClick();
            Intent answer = shadowOf(again).getNextStartedActivityForResult().intent;
            if (payload.equals(own)) answer.putExtra("INAPP_DATA_SIGNATURE", "x" + answer.getStringExtra("INAPP_DATA_SIGNATURE"));
            shadowOf(again).receiveResult(answer, Activity.RESULT_OK, new Intent().putExtras(answer));
            waitFor("purchase refused", again::isFinishing);
            // A refused purchase closes the screen with RESULT_CANCELED rather than RESULT_OK.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        }
        // Neither refused pack added coins, so the backend credit is still the amount after the
        // subscription.
        assertEquals(credit + 250, post("/userinfo", "token=" + token).getJSONObject("user").getJSONObject("finance").getInt("credit"));
        // the menu asked for the result: a purchase takes the main screen back to the user list
        shadowOf(main).receiveResult(new Intent(main, NPurchaseActivity.class), Activity.RESULT_OK, null);
        waitFor("the user list", () -> BaseFragment.instance instanceof NUserListFragment);
    }

    /**
     * Fills the profile form, saves it, and checks the profile screen and the backend fields the
     * form changed.
     */
    @Test
    public void profileFormFilledFromServerSavedAndShownBack() throws Exception {
        JSONObject member = unlisted("Editor");
        String token = token(member);
        NMainActivity main = openMenu(member);
        main.findViewById(R.id.layoutProfileUpdate).performClick();
        NUpdateProfileActivity edit = next(NUpdateProfileActivity.class);
        EditText birthday = edit.findViewById(R.id.editBirthday);
        // The form is filled from /userinfo, and its birthday field shows dates with slashes.
        waitFor("the form from /userinfo", () -> birthday.getText().toString().equals("1990/01/01"));
        assertTrue(((RadioButton) edit.findViewById(R.id.checkBoth)).isChecked());
        birthday.setText("1990.01.01");
        // Text typed with dots is shown back with slashes, so the field rewrites its input.
        assertEquals("1990/01/01", birthday.getText().toString());

        // a tap on the profile photo: the phone's gallery, the cropper, the upload
        edit.findViewById(R.id.imgProfile).performClick();
        pickAndCrop(edit);
        // Waits until the backend's album holds exactly one photo.
        waitFor("the cropped photo's upload and review", () -> post("/userinfo", "token=" + token).optJSONObject("user")
                .optJSONObject("info").optJSONArray("album").length() == 1);

        edit.findViewById(R.id.txtAreasOfInterest).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridViewInterest);
        waitFor("interests in the dialog", () -> grid.getChildCount() >= 8);
        // Cells 0 and 4 come back from the backend as interest ids "1" and "5", as checked at the
        // end.
        grid.getChildAt(0).findViewById(R.id.root).performClick();
        grid.getChildAt(4).findViewById(R.id.root).performClick();
        dialog.findViewById(R.id.btnConfirm).performClick();
        // a change given up with Cancel keeps the choice confirmed before
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.txtAreasOfInterest).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        GridView choices = again.findViewById(R.id.gridViewInterest);
        waitFor("interests in the dialog", () -> choices.getChildCount() >= 8);
        // Cell 2 is toggled and then cancelled, so the final check expects only ids "1" and "5".
        choices.getChildAt(2).findViewById(R.id.root).performClick();
        again.findViewById(R.id.btnCancel).performClick();
        ViewGroup relations = edit.findViewById(R.id.layoutRelationship);
        // This fourth relationship icon comes back as relation_type [5]. The gender radios set
        // next, female on and both off, come back as gender_pref 2.
        relations.getChildAt(3).findViewById(R.id.imgIcon).performClick();
        ((EditText) edit.findViewById(R.id.editAboutMe)).setText("Coffee and long walks");
        ((RadioButton) edit.findViewById(R.id.checkFemale)).setChecked(true);
        ((RadioButton) edit.findViewById(R.id.checkBoth)).setChecked(false);

        edit.findViewById(R.id.txtLocation).performClick();
        NMapActivity map = next(NMapActivity.class);
        ((EditText) map.findViewById(R.id.editCityName)).setText("Izmir");
        ((EditText) map.findViewById(R.id.editLatitude)).setText("38.42");
        ((EditText) map.findViewById(R.id.editLongitude)).setText("27.14");
        map.findViewById(R.id.btnSave).performClick();
        assertTrue(map.isFinishing());
        // The map's result intent is handed to the editor by hand, as Robolectric does not deliver
        // it; the city name then appears in txtLocation.
        shadowOf(edit).receiveResult(new Intent(edit, NMapActivity.class), Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("Izmir", ((TextView) edit.findViewById(R.id.txtLocation)).getText().toString());

        // Confirming saves the form, opens the profile screen and closes the editor.
        edit.findViewById(R.id.btnConfirm).performClick();
        NProfileActivity profile = next(NProfileActivity.class);
        assertTrue(edit.isFinishing());
        TextView about = profile.findViewById(R.id.txtAboutMe);
        waitFor("the saved profile", () -> about.getText().toString().equals("Coffee and long walks"));
        assertEquals("Izmir", ((TextView) profile.findViewById(R.id.txtLocation)).getText().toString());

        // Interests are read from the reply's "userInfo" block, while the other fields come from
        // "user"."info".
        JSONArray interests = post("/userinfo", "token=" + token).getJSONObject("userInfo").getJSONArray("interests");
        assertEquals(2, interests.length());
        assertEquals("1", interests.getJSONObject(0).getString("id"));
        assertEquals("5", interests.getJSONObject(1).getString("id"));
        JSONObject user = post("/userinfo", "token=" + token).getJSONObject("user").getJSONObject("info");
        assertEquals("[5]", user.getJSONArray("relation_type").toString());
        assertEquals(2, user.getInt("gender_pref"));
        // The backend stores the birthdate with dashes, while the form shows it with slashes.
        assertEquals("1990-01-01", user.getString("birthdate"));
    }

    /**
     * Sets interests 2 and 3 on the backend first, then saves the form untouched and checks that
     * interest 2 is still stored.
     */
    @Test
    public void savingTheProfileKeepsInterestTwo() throws Exception {
        JSONObject member = unlisted("Traveller");
        String token = token(member);
        post("/profile/update/info", "interests=2,3&token=" + token);
        NMainActivity main = openMenu(member);
        main.findViewById(R.id.layoutProfileUpdate).performClick();
        NUpdateProfileActivity edit = next(NUpdateProfileActivity.class);
        TextView chosen = edit.findViewById(R.id.txtAreasOfInterest);
        waitFor("the interests from /userinfo", () -> chosen.getText().toString().contains("Sports"));
        // The field lists the chosen interests by name, Travel first.
        assertEquals("Travel, Sports", chosen.getText().toString());
        edit.findViewById(R.id.btnConfirm).performClick();
        next(NProfileActivity.class);
        JSONArray interests = post("/userinfo", "token=" + token).getJSONObject("userInfo").getJSONArray("interests");
        assertEquals(2, interests.length());
        // After the save the backend still holds two interests, the first with id "2".
        assertEquals("2", interests.getJSONObject(0).getString("id"));
    }

    /**
     * Walks through the photo gallery: a pending photo added and removed, a profile photo chosen,
     * an album photo removed, and a camera photo taken across a recreated screen.
     */
    @Test
    public void galleryAddsAPhotoSetsTheProfilePhotoAndRemovesOne() throws Exception {
        JSONObject member = unlisted("Gallery");
        String token = token(member);
        NMainActivity main = openMenu(member);
        main.findViewById(R.id.layoutProfileUpdate).performClick();
        NUpdateProfileActivity edit = next(NUpdateProfileActivity.class);
        edit.findViewById(R.id.btnAddNewPhoto).performClick();
        NUserPhotoGallery gallery = next(NUserPhotoGallery.class);
        // The visible empty label for the pending grid marks the end of the gallery's first
        // refresh.
        waitFor("the gallery's refresh", () -> gallery.findViewById(R.id.txtEmptyDataPending).getVisibility() == View.VISIBLE);

        // a member with no photo adds one: it waits for review, shown with the pending ones
        GridView pending = addPhoto(gallery);
        // Once the pending grid shows the new photo, its empty label is hidden.
        assertEquals(View.GONE, gallery.findViewById(R.id.txtEmptyDataPending).getVisibility());
        assertEquals(1, post("/userinfo", "token=" + token).getJSONObject("user").getJSONObject("info").getJSONArray("album_pending").length());
        // two profile photos come from another device; a long press takes the waiting one back
        String first = upload(token, "photo").getJSONObject("photo").getString("url");
        upload(token, "photo");
        // Calls the long-click listener directly on the first pending cell, then confirms the
        // dialog it opens.
        pending.getOnItemLongClickListener().onItemLongClick(pending, pending.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor("the pending photo's removal", () -> pending.getAdapter().getCount() == 0);
        assertEquals(0, post("/userinfo", "token=" + token).getJSONObject("user").getJSONObject("info").getJSONArray("album_pending").length());

        // opened again, the gallery shows the album the removal's reply brought
        gallery.findViewById(R.id.btnBack).performClick();
        edit.findViewById(R.id.btnAddNewPhoto).performClick();
        NUserPhotoGallery again = next(NUserPhotoGallery.class);
        GridView album = again.findViewById(R.id.gridViewUserPhoto);
        waitFor("the gallery's refresh", () -> again.findViewById(R.id.txtEmptyDataPending).getVisibility() == View.VISIBLE);
        // The album grid's cell 0 is the add cell, so three children are the add cell plus the two
        // uploaded photos.
        assertEquals(3, album.getChildCount());

        // set the first as the profile photo
        album.performItemClick(album.getChildAt(1), 1, 1);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Option 0 in the dialog for a photo cell makes that photo the profile photo, once
        // confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor("the profile photo", () -> NUserData.getInstance().getInfo().getPhoto().equals(first));
        // The gallery sets RESULT_OK once the profile photo changes.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());

        // remove the second
        album.performItemClick(album.getChildAt(2), 2, 2);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // Option 1 removes the photo, which leaves the add cell and the first photo, so the count
        // drops from 3 to 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor("the removal", () -> album.getAdapter().getCount() == 2);

        JSONObject info = post("/userinfo", "token=" + token).getJSONObject("user").getJSONObject("info");
        assertEquals(first, info.getString("photo"));
        // The backend keeps the first photo as both the profile photo and the album's only entry.
        assertEquals(1, info.getJSONArray("album").length());

        // a member with a photo: a new one waits for review too
        addPhoto(again);

        // a photo from the camera, the screen recreated while the camera app is open
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Option 0 on the add cell takes a camera photo, while addPhoto picks option 1 for the
        // phone's gallery.
        album.performItemClick(album.getChildAt(0), 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Intent capture = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes a 64 by 48 JPEG to the EXTRA_OUTPUT uri, as a camera app would.
        try (OutputStream out = again.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Bundle saved = new Bundle();
        getInstrumentation().callActivityOnSaveInstanceState(again, saved);
        // The gallery is rebuilt from the saved bundle, so the camera result must be handled by a
        // new instance that has only the restored state.
        NUserPhotoGallery recreated = Robolectric.buildActivity(NUserPhotoGallery.class, again.getIntent()).setup(saved).get();
        // The capture result carries no data intent; the recreated screen goes on to start the
        // cropper.
        shadowOf(recreated).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(recreated).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The crop intent is run through a real CropImageActivity, and its result intent is handed
        // back to the gallery.
        shadowOf(recreated).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // Counts the album and pending lists together, so the check holds whether or not the
        // camera photo has left review yet.
        waitFor("the camera photo's upload", () -> {
            JSONObject now = post("/userinfo", "token=" + token).optJSONObject("user").optJSONObject("info");
            return now.optJSONArray("album").length() + now.optJSONArray("album_pending").length() == 3;
        });
    }

    /** The add cell, the phone's gallery, the cropper, the upload; returns the pending grid once it shows the photo. */
    private static GridView addPhoto(NUserPhotoGallery gallery) throws Exception {
        // Grants the storage permission and mounts external storage before the pick, so this route
        // does not depend on an earlier test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GridView album = gallery.findViewById(R.id.gridViewUserPhoto);
        // Cell 0 is the add cell, and option 1 in its dialog picks from the phone's gallery.
        album.performItemClick(album.getChildAt(0), 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        pickAndCrop(gallery);
        GridView pending = gallery.findViewById(R.id.gridViewPending);
        // Waits for exactly one pending photo, so the pending grid must be empty when this helper
        // is called.
        waitFor("the upload and the refresh", () -> pending.getAdapter().getCount() == 1);
        return pending;
    }

    /**
     * Tries a wrong old password, then an empty new one, then saves, and checks that only the new
     * password logs in.
     */
    @Test
    public void passwordChangeRefusesWrongOldAndEmptyNewThenSaves() throws Exception {
        JSONObject member = unlisted("Secret");
        String email = member.getJSONObject("user").getJSONObject("info").getString("email");
        // The test uses the last code the backend sent to this email as the member's current
        // password.
        String code = backend.lastCode(email);
        NMainActivity main = openMenu(member);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutUpdatePassword).getVisibility());
        main.findViewById(R.id.layoutUpdatePassword).performClick();
        NUpdatePasswordActivity screen = next(NUpdatePasswordActivity.class);
        EditText old = screen.findViewById(R.id.editOldPassword), pw = screen.findViewById(R.id.editNewPassword),
                again = screen.findViewById(R.id.editNewAgainPassword);
        // The update button is found as the fourth child of the repeat field's parent, so
        // reordering that layout breaks the lookup.
        View update = ((ViewGroup) again.getParent()).getChildAt(3); // the layout's onClick="onUpdateClick"

        old.setText("wrong1");
        pw.setText("tulip42");
        again.setText("tulip42");
        update.performClick();
        // A wrong old password shows an error dialog and leaves the screen open.
        waitFor("the wrong old password refused", () -> dialogSays("Your current password is wrong."));
        assertFalse(screen.isFinishing());

        // The old password is now right, the new one is empty, and the repeat field still holds
        // "tulip42".
        old.setText(code);
        pw.setText("");
        update.performClick();
        // The dialog states a minimum of four characters for the new password.
        waitFor("the empty new password refused", () -> dialogSays("The new password must have at least 4 characters."));
        assertFalse(screen.isFinishing());

        pw.setText("tulip42");
        update.performClick();
        waitFor("the change saved", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The new password logs in, while the old code now returns an errorcode.
        assertTrue(post("/login/email", "email=" + email + "&password=tulip42").has("user"));
        assertTrue(post("/login/email", "email=" + email + "&password=" + code).has("errorcode"));
    }

    @Test
    public void aMemberWithoutPasswordIsNotOfferedThePasswordChange() throws Exception {
        // This member signs up through /login/google with a unique code. Its listing and profile
        // are then set through the backend before the app starts.
        String token = token(post("/login/google", "code=" + unique("google")));
        post("/settings", "type=is_listed&action=0&token=" + token);
        post("/profile/update/info", "user_name=Sosyal&gender=1&interest_gender=3&birthdate=1990-01-01&token=" + token);
        // The fresh /userinfo reply serves as the member JSON that openMenu stores as signed in.
        NMainActivity main = openMenu(post("/userinfo", "token=" + token));
        assertEquals(View.GONE, main.findViewById(R.id.layoutUpdatePassword).getVisibility());
    }

    /**
     * Returns false instead of throwing when there is no dialog, it is hidden, or it has no
     * txtMessage, so waitFor can poll it.
     */
    private static boolean dialogSays(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.txtMessage) != null
                && text.equals(((TextView) d.findViewById(R.id.txtMessage)).getText().toString());
    }

    /**
     * Creates 43 records, pages through them, removes one by swiping its row open, and then
     * deletes all of them.
     */
    @Test
    public void recordsPagedThenOneSwipedAwayThenAllDeleted() throws Exception {
        JSONObject member = unlisted("Logs");
        String token = token(member), id = member.getJSONObject("user").getJSONObject("info").getString("id");
        // Four givers each send 10 gifts, giving 40 gift records; the flash message, the rejected
        // call and the bigbang make 43.
        for (int g = 0; g < 4; g++) {
            String giver = token(unlisted("Giver"));
            for (int k = 0; k < 10; k++) post("/gift/send", "id=" + id + "&gift_id=1&token=" + giver);
        }
        String caller = token(unlisted("Caller"));
        // An empty errormsg marks the request as accepted.
        assertEquals("", post("/message/makeflash", "id=" + id + "&repost=1&token=" + caller).getString("errormsg"));
        String key = post("/call/initiate/voice", "id=" + id + "&token=" + caller).getJSONObject("callInfo").getString("call_key");
        post("/call/update", "call_key=" + key + "&action=reject&token=" + token);
        assertEquals("", post("/profile/makebigbang", "repost=1&token=" + token).getString("errormsg"));

        NMainActivity main = openMenu(member);
        main.findViewById(R.id.layoutRecords).performClick();
        NRecordsActivity records = next(NRecordsActivity.class);
        ListView list = records.findViewById(R.id.listViewRecords);
        // The first page holds 40 rows. Selecting row 39 loads the second page, bringing the total
        // to 43.
        waitFor("the first page", () -> list.getAdapter().getCount() == 40);
        String[] types = new String[3];
        for (int k = 0; k < 3; k++) types[k] = ((NRecord) list.getAdapter().getItem(k)).recordStatus.toString();
        // Records come newest first: the bigbang, the rejected voice call, the flash message, then
        // the gifts.
        assertArrayEquals(new String[]{"bigbang", "incoming_voice", "flash_message"}, types);
        assertEquals("incoming_gift", ((NRecord) list.getAdapter().getItem(3)).recordStatus.toString());
        list.setSelection(39);
        waitFor("the second page", () -> list.getAdapter().getCount() == 43);

        list.setSelection(0);
        waitFor("rows laid out", () -> !list.isLayoutRequested() && list.getChildCount() > 0 && list.getFirstVisiblePosition() == 0);
        // the last row's view was recycled from a row scrolled off the top, and opens as its own row
        list.setSelection(3);
        // With row 3 as the first visible position, the child at index last - 3 is the last
        // visible row.
        waitFor("rows laid out", () -> !list.isLayoutRequested() && list.getFirstVisiblePosition() == 3);
        int last = list.getLastVisiblePosition();
        swipeOpen(list.getChildAt(last - 3).findViewById(R.id.swipe));
        // Only that row's adapter position is open, even though its view was reused from another
        // row.
        assertEquals(Arrays.asList(last), ((NRecordsAdapter) list.getAdapter()).getOpenItems());
        list.setSelection(0);
        waitFor("rows laid out", () -> !list.isLayoutRequested() && list.getFirstVisiblePosition() == 0);
        View row = list.getChildAt(1);
        // Row 1 is the rejected call, so its duration reads "00:00".
        assertEquals("00:00", ((NRecord) list.getAdapter().getItem(1)).duration);
        swipeOpen(row.findViewById(R.id.swipe));
        View footer = records.findViewById(R.id.layoutFooter);
        waitFor("the footer", () -> footer.getVisibility() == View.VISIBLE);
        // The row leaves the adapter as soon as the delete is confirmed, before the backend reply
        // is checked.
        row.findViewById(R.id.trash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals(42, list.getAdapter().getCount());
        // On the backend only the voice-call kind is gone; the other three kinds remain.
        waitFor("the call record gone", () -> logTypes(token).equals("bigbang,flash_message,incoming_gift"));
        waitFor("the footer hidden", () -> footer.getVisibility() == View.GONE && !list.isLayoutRequested());

        swipeOpen(list.getChildAt(0).findViewById(R.id.swipe));
        waitFor("the footer", () -> footer.getVisibility() == View.VISIBLE);
        records.findViewById(R.id.btnAllDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // Delete-all empties the list at once and shows the empty label, while the backend is
        // polled separately.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, records.findViewById(R.id.txtEmptyData).getVisibility());
        waitFor("all records gone", () -> logTypes(token).isEmpty());
    }

    /** A new member kept out of the member lists, which other tests page through. */
    private static JSONObject unlisted(String name) throws Exception {
        JSONObject reply = newMember(name);
        // action=0 on is_listed turns listing off, the same setting the menu's listing switch
        // changes.
        post("/settings", "type=is_listed&action=0&token=" + token(reply));
        return reply;
    }


    /** The kinds of the member's records on the backend, without repeats. */
    private static String logTypes(String token) {
        // A LinkedHashSet keeps kinds in first-seen order and drops repeats, so 40 gift rows give
        // a single "incoming_gift". The method returns "" when there are no rows.
        Set<String> kinds = new LinkedHashSet<>();
        try {
            // A limit of 100 covers all 43 records the records test creates.
            JSONArray rows = post("/log/list", "limit=100&token=" + token).getJSONArray("logList");
            for (int k = 0; k < rows.length(); k++) kinds.add(rows.getJSONObject(k).getString("type"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return String.join(",", kinds);
    }

    /** Drags the row's surface to the left, as a finger does. */
    private static void swipeOpen(View swipe) {
        long t = SystemClock.uptimeMillis();
        // Starts 10 pixels inside the right edge at mid-height.
        float y = swipe.getHeight() / 2f, x = swipe.getWidth() - 10;
        // All four events share the down time t, so the view treats them as one gesture. The
        // finger moves 100 and then 400 pixels left over 150 ms before lifting.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 400, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 400, y, 0));
    }

    /**
     * Sends a help message, opens the FAQ, and ends the membership, after which the login is
     * refused.
     */
    @Test
    public void helpSendsContactShowsFaqAndEndsMembership() throws Exception {
        JSONObject member = unlisted("Helped");
        String email = member.getJSONObject("user").getJSONObject("info").getString("email");
        NMainActivity main = openMenu(member);
        main.findViewById(R.id.layoutHelp).performClick();
        NHelpActivity help = next(NHelpActivity.class);
        // The help screen shows the member's name.
        assertEquals("Helped", ((TextView) help.findViewById(R.id.txtName)).getText().toString());
        help.findViewById(R.id.btnSend).performClick();
        // An empty message is not sent and the screen stays open.
        assertFalse("an empty message is not sent", help.isFinishing());
        ((EditText) help.findViewById(R.id.editMessage)).setText("The app is great");
        help.findViewById(R.id.btnSend).performClick();
        waitFor("the message sent", help::isFinishing);

        main.findViewById(R.id.layoutHelp).performClick();
        help = next(NHelpActivity.class);
        help.findViewById(R.id.btnSSS).performClick();
        NFAQActivity faq = next(NFAQActivity.class);
        ViewGroup rows = faq.findViewById(R.id.root);
        waitFor("the questions", () -> rows.getChildCount() > 1);
        // The first question's header must match the first entry the FAQ endpoint returns.
        assertEquals(post("/service/info/faq", "").getJSONArray("faq").getJSONObject(0).getString("header"),
                ((TextView) rows.getChildAt(0).findViewById(R.id.txtHeader)).getText().toString());

        help.findViewById(R.id.txtEndMembership).performClick();
        NEndMembership end = next(NEndMembership.class);
        RadioGroup reasons = end.findViewById(R.id.radioGroup);
        // The end-membership screen offers five reasons. The button with id 99 reveals the comment
        // field.
        assertEquals(5, reasons.getChildCount());
        ((RadioButton) reasons.findViewById(99)).setChecked(true);
        assertEquals(View.VISIBLE, end.findViewById(R.id.layoutComment).getVisibility());
        ((EditText) end.findViewById(R.id.editMessage)).setText("Moving abroad");
        end.findViewById(R.id.btnContinue).performClick();
        // Confirming ends the membership, returns to the splash screen and clears the stored user.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        next(NSplashActivity.class);
        assertNull(MatDB.getInstance(end).getUser());
        // Logging in afterwards returns errorcode "300302".
        assertEquals("300302", post("/login/email", "email=" + email + "&password=" + backend.lastCode(email)).getString("errorcode"));
    }

    /**
     * Cancelling the exit dialog keeps the stored user. Confirming clears it, finishes the main
     * screen and leads through the splash screen to the login slider.
     */
    @Test
    public void exitForgetsTheUserAndTheNextStartShowsTheLoginSlider() throws Exception {
        JSONObject member = unlisted("Leaver");
        NMainActivity main = openMenu(member);
        main.findViewById(R.id.layoutExit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertNotNull(MatDB.getInstance(main).getUser());
        main.findViewById(R.id.layoutExit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertNull(MatDB.getInstance(main).getUser());
        assertTrue(main.isFinishing());
        next(NSplashActivity.class);
        next(NLoginActivitySlider.class);

        // After a reset and a new launch there is no stored user, so the app again opens at the
        // login slider.
        resetAppState();
        launch();
        next(NLoginActivitySlider.class);
    }

    /**
     * Picks Turkish from the menu and checks that the app restarts with Turkish labels and that
     * the web page URL carries the language.
     */
    @Test
    public void languageChangeRestartsInTurkishAndRequestsCarryIt() throws Exception {
        JSONObject member = unlisted("Polyglot");
        NMainActivity main = openMenu(member);
        assertEquals("Records", textIn(main, R.id.layoutRecords));
        Locale before = Locale.getDefault();
        try {
            // Option 0 in the language list is Turkish; confirming sets CurrentLanguage to "tr"
            // and closes the main screen.
            main.findViewById(R.id.layoutLanguage).performClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
            assertEquals("tr", AppControl.CurrentLanguage);
            assertTrue(main.isFinishing());
            next(NSplashActivity.class);
            NMainActivity again = next(NMainActivity.class);
            again.findViewById(R.id.menuItemMenu).performClick();
            // After the restart, the fragment's view is also awaited before its labels are read.
            waitFor("menu", () -> BaseFragment.instance instanceof NMenuFragment && BaseFragment.instance.getView() != null);
            assertEquals("Kayıtlar", textIn(again, R.id.layoutRecords));
            assertEquals("Yardım", textIn(again, R.id.layoutHelp));
            assertEquals("Çıkış yap", textIn(again, R.id.layoutExit));
            assertEquals("Türkçe", ((TextView) again.findViewById(R.id.txtCurrentLanguage)).getText().toString());
            again.findViewById(R.id.btnQuestionMark).performClick();
            NGeneralWebViewActivity page = next(NGeneralWebViewActivity.class);
            // The loaded page URL ends with "&lang=tr", so requests carry the chosen language.
            assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("&lang=tr"));
        } finally {
            // Restores the default Locale so later tests in the same JVM do not inherit it.
            Locale.setDefault(before);
        }
    }

    /**
     * With the phone set to Dutch, the menu is expected to show English as the current language.
     */
    @Test
    public void menuOpensOnAPhoneSetToDutch() throws Exception {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("nl", "NL"));
            NMainActivity main = openMenu(unlisted("Dutch"));
            assertEquals("English", ((TextView) main.findViewById(R.id.txtCurrentLanguage)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    private static String textIn(Activity a, int id) {
        // Reads the row layout's first child as a TextView, so a row whose first child is anything
        // else throws ClassCastException.
        return ((TextView) ((ViewGroup) a.findViewById(id)).getChildAt(0)).getText().toString();
    }

    /**
     * Signs in an existing member with fixed credentials whose subscription is active.
     */
    @Test
    public void questionMarkOpensTheBonusPageAndPackageInfoLeadsToCoinPacks() throws Exception {
        JSONObject member = post("/login/email", "email=mert@example.com&password=mert1234");
        NMainActivity main = openMenu(member);
        main.findViewById(R.id.btnQuestionMark).performClick();
        NGeneralWebViewActivity page = next(NGeneralWebViewActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page URL must start with the service's bonusPop path for the android platform.
        assertTrue(url, url.startsWith(AppParameters.APP_NEW_SERVICE_TAG + "/bonusPop/talker?platform=android&"));
        // Fetches the page itself over the URL and checks that it greets the member by name.
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h3>Mert</h3>"));
        page.findViewById(R.id.btnBack).performClick();
        assertTrue(page.isFinishing());

        main.findViewById(R.id.layoutSisfuSub).performClick();
        NPackageInfo info = next(NPackageInfo.class);
        TextView text = info.findViewById(R.id.txtPackageInfo);
        // The package text begins with the active-subscription line and includes the current
        // credit.
        waitFor("the package", () -> text.getText().toString().startsWith("Your subscription is active."));
        assertTrue(text.getText().toString().contains("Coins: " + NUserData.getInstance().getFinance().getCredit()));
        assertEquals("Get coins", ((TextView) info.findViewById(R.id.btnPurchase)).getText().toString());
        info.findViewById(R.id.btnPurchase).performClick();
        NPurchaseActivity purchase = next(NPurchaseActivity.class);
        ListView list = purchase.findViewById(R.id.listViewItem);
        waitFor("the coin packs", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // For a subscribed member the purchase screen lists three coin packs, the first being
        // coins_100.
        assertEquals("coins_100", ((ItemPack) list.getAdapter().getItem(0)).getId());
    }
}
