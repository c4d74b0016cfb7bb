/*
 * Tests the main screen's member list against the backend: paging and pull-to-refresh, the search
 * screen's criteria and sort, nick-name search with favourite and like, the big bang's price and
 * countdown, and the two user adapters on their own. Members are made with the inherited newMember
 * and member helpers and a viewer signs in with signIn. Replies arrive off the main thread, so
 * most steps poll with waitFor. The static manyMembers flag lets the 41 extra members be made once
 * and reused by later tests while the flag stays set.
 */
package com.galveto.sisfu.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.adapters.NUserListAdapter;
import com.galveto.sisfu.newui.adapters.NUserListRecycleAdapter;
import com.galveto.sisfu.newui.models.FilterListModel;
import com.galveto.sisfu.newui.models.NUser;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.objects.RangeSeekBar;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserListTest extends MembersTest {
    /**
     * Set after the extra members exist, so later calls in the same run return at once.
     */
    private static boolean manyMembers;

    /** More listed members than one page of 40 holds. */
    private static void manyMembers() throws Exception {
        if (manyMembers) return;
        // 41 members are more than one page of 40 on their own, whatever else the backend holds,
        // so a second page always exists.
        for (int i = 0; i < 41; i++) newMember("Page");
        manyMembers = true;
    }

    @Test
    public void listShowsMembersCardsPagesAndRefreshes() throws Exception {
        manyMembers();
        String name = unique("Pic");
        // Born 30 years and one day ago, so the card must read "30" and not 29.
        JSONObject pic = member(name, 2, LocalDate.now().minusYears(30).minusDays(1), "&location=Photoville", 1);
        NMainActivity main = signIn(newMember("Viewer"));
        RecyclerView list = list(main);
        // The first page holds exactly 40 cards.
        assertEquals(40, list.getAdapter().getItemCount());

        View card = card(list, name);
        assertEquals("30", text(card, R.id.txtAge));
        assertEquals("Photoville", text(card, R.id.txtLocation));
        ImageView photo = card.findViewById(R.id.imgProfile);
        waitFor("the photo from the backend", () -> photo.getDrawable() != null);

        // Each round scrolls to the last card and waits up to two seconds for the count to grow;
        // the loop stops after a round that adds nothing, e.g. 40, then 80, then 80 again ends
        // with shown at 80.
        int shown;
        do {
            shown = list.getAdapter().getItemCount();
            list.scrollToPosition(shown - 1);
            int before = shown;
            long end = System.currentTimeMillis() + 2000;
            waitFor("the end of the list", () -> list.getAdapter().getItemCount() > before || System.currentTimeMillis() > end);
        } while (list.getAdapter().getItemCount() > shown);
        assertTrue(shown > 40);

        // The location is changed on the backend, then a pull must reset the list to a first page
        // of 40 with the new location on the card.
        post("/profile/update/location", "name=Pulltown&token=" + token(pic));
        ((SwipeRefreshLayout) main.findViewById(R.id.swipeContainer)).pull();
        waitFor("the first page again", () -> list.getAdapter().getItemCount() == 40);
        assertEquals("Pulltown", text(card(list, name), R.id.txtLocation));
        // Scrolling to index 39, the last card of the refreshed page, must still load a further
        // page.
        list.scrollToPosition(39);
        waitFor("the next page after the refresh", () -> list.getAdapter().getItemCount() > 40);
    }

    @Test
    public void searchCriteriaFilterAndSortTheList() throws Exception {
        // Nineteen and a half years old sits inside an age range of 19 to 19; member f is two
        // years older and falls outside it.
        LocalDate nineteen = LocalDate.now().minusYears(19).minusMonths(6);
        String tag = unique("S");
        // Members c to g each differ from a and b in one argument or, for g, in location, so a
        // result of only b and a shows every criterion is applied.
        member(tag + "a", 2, nineteen, "&relation_type=5", 1);
        member(tag + "b", 2, nineteen, "&relation_type=3,5", 1);
        member(tag + "c", 2, nineteen, "&relation_type=5", 0);
        member(tag + "d", 1, nineteen, "&relation_type=5", 1);
        member(tag + "e", 2, nineteen, "&relation_type=2", 1);
        member(tag + "f", 2, nineteen.minusYears(2), "&relation_type=5", 1);
        JSONObject far = member(tag + "g", 2, nineteen, "&relation_type=5", 1);
        // The far member is moved to Sydney and the seeker to Istanbul, so the distance limit set
        // below leaves the far member out.
        post("/profile/update/location", "name=Sydney&latitude=-33.87&longitude=151.21&token=" + token(far));
        JSONObject me = newMember("Seeker");
        post("/profile/update/location", "name=Istanbul&latitude=41.01&longitude=28.98&token=" + token(me));
        NMainActivity main = signIn(me);

        filterRow(main, 0);
        NSearchActivity search = forResult(main, NSearchActivity.class);
        RangeSeekBar ages = search.findViewById(R.id.seekBar);
        ages.setSelectedMinValue(19);
        ages.setSelectedMaxValue(19);
        search.findViewById(R.id.checkFemale).performClick();
        tick(search, R.id.layoutPhotoSection, 0);
        tick(search, R.id.layoutRelationship, 3);
        ((SeekBar) search.findViewById(R.id.seekBarDistance)).setProgress(1000);
        search.findViewById(R.id.checkSortByNew).performClick();
        search.findViewById(R.id.btnConfirm).performClick();
        // The search screen's result is handed back to main, which then reloads the list.
        back(main, search);

        waitFor("the search result", () -> list(main).getAdapter().getItemCount() == 2);
        // Sort by newest puts b, made after a, first.
        assertEquals(Arrays.asList(tag + "b", tag + "a"), names(list(main)));
    }

    @Test
    public void nickNameSearchFavouriteAndTheFavouritesRow() throws Exception {
        String name = unique("Zeynep");
        JSONObject her = member(name, 2, LocalDate.of(1995, 5, 5), "", 0);
        JSONObject me = newMember("Finder");
        NMainActivity main = signIn(me);

        filterRow(main, 1);
        NSearchWithNameActivity byName = forResult(main, NSearchWithNameActivity.class);
        EditText field = byName.findViewById(R.id.editText);
        // A two-letter query is refused with a toast and the screen stays open.
        field.setText("ze");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(byName.getString(R.string.search_alert_less_than_3_character), ShadowToast.getTextOfLatestToast());
        assertFalse(byName.isFinishing());
        // The full name in lower case must still find her.
        field.setText(name.toLowerCase());
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        back(main, byName);
        waitFor("the nick name result", () -> list(main).getAdapter().getItemCount() == 1);

        View card = card(list(main), name);
        // The favourite icon turns full once the backend has taken the request.
        card.findViewById(R.id.btnFavorite).performClick();
        waitFor("the favourite shown", () -> shows(card.findViewById(R.id.btnFavorite), R.mipmap.ic_favorite_full));

        // the like's reply comes after the whole list has replaced the result
        main.findViewById(R.id.btnBackSearchBar).performClick();
        // The card view still comes from the nick-name result while the whole list loads after the
        // search bar is left.
        Thread.sleep(1500);
        card.findViewById(R.id.btnLike).performClick();
        waitFor("the whole list", () -> list(main).getAdapter().getItemCount() > 1);
        waitFor("the backend to store both", () -> flag(me, her, "is_friend") && flag(me, her, "is_liked"));
        // Half a second more leaves time for the like's reply to reach the app after the new list
        // is in place.
        long end = System.currentTimeMillis() + 500;
        waitFor("the like's reply", () -> System.currentTimeMillis() > end);
        list(main).scrollToPosition(0);
        waitFor("the first card", () -> list(main).findViewHolderForAdapterPosition(0) != null);
        View first = list(main).findViewHolderForAdapterPosition(0).itemView;
        // The first card must either be her or show the empty like icon, so the late reply did not
        // mark some other member's card as liked.
        assertTrue(text(first, R.id.txtName).equals(name) || shows(first.findViewById(R.id.btnLike), R.mipmap.ic_like));
        main.findViewById(R.id.btnFilter).performClick();
        ListView rows = dialog(R.id.filterListView).findViewById(R.id.filterListView);
        // Row 2 is the favourites row, and its label ends in "(1)" for the one favourite.
        assertTrue(((FilterListModel) rows.getAdapter().getItem(2)).getName().endsWith("(1)"));
        rows.performItemClick(null, 2, 2);
        waitFor("the favourites", () -> list(main).getAdapter().getItemCount() == 1);
        // In the favourites list her card must show the full like icon.
        assertTrue(shows(card(list(main), name).findViewById(R.id.btnLike), R.mipmap.ic_like_full));
    }

    @Test
    public void bigBangAfterThePriceQuestionCountsDown() throws Exception {
        JSONObject me = newMember("Banger");
        NMainActivity main = signIn(me);
        // The first tap asks about the price; after confirming, the coin count must read "70".
        main.findViewById(R.id.imgBigBang).performClick();
        confirm("coins");
        waitFor("the price taken", () -> text(main.getWindow().getDecorView(), R.id.txtJeton).equals("70"));
        // The second tap shows a countdown that starts just under ten minutes ("09:5") and must
        // change within polling, proving it ticks.
        main.findViewById(R.id.imgBigBang).performClick();
        TextView time = dialog(R.id.txtTime).findViewById(R.id.txtTime);
        waitFor("the countdown", () -> time.getText().toString().startsWith("09:5"));
        String shown = time.getText().toString();
        waitFor("the next second", () -> !time.getText().toString().equals(shown));

        // once the count ends here, a big bang a later reply tells of (the backend's clock runs on) stays
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // idleFor moves only the looper's clock, eleven minutes past the count, so the app ends
        // the big bang; loading a fresh /userinfo reply must set it again and keep it after two
        // more seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertFalse(NUserData.getInstance().getBigBang().isBigBang());
        NUserData.getInstance().loadUserInfo(post("/userinfo", "token=" + token(me)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(NUserData.getInstance().getBigBang().isBigBang());
    }

    /** The list view's row and the card list's card show the user; a tap on the row opens the profile. */
    @Test
    public void userRowAndCardAdaptersShowTheUser() throws Exception {
        // launch is needed only for BaseActivity.instance as the adapters' context and the views'
        // parent.
        launch();
        NUser user = new NUser();
        user.id = "7";
        user.name = "Rowan";
        // A one-element array lets the listener lambda record the id it receives.
        String[] opened = new String[1];
        FrameLayout parent = new FrameLayout(BaseActivity.instance);
        View row = new NUserListAdapter(BaseActivity.instance, R.layout.row_nuser_gallery, Arrays.asList(user),
                id -> opened[0] = id, null, null).getView(0, null, parent);
        assertEquals("Rowan", text(row, R.id.txtName));
        row.performClick();
        assertEquals("7", opened[0]);
        // The card adapter is driven by hand: create a holder for type 0, then bind position 0
        // into it.
        NUserListRecycleAdapter cards = new NUserListRecycleAdapter(Arrays.asList(user), null, null, null, null, null);
        RecyclerView.ViewHolder card = cards.onCreateViewHolder(parent, 0);
        cards.onBindViewHolder(card, 0);
        assertEquals("Rowan", text(card.itemView, R.id.txtName));
    }

    @Test
    public void bigBangWithoutCoinsOffersThePurchaseScreen() throws Exception {
        JSONObject me = newMember("Spender");
        // A gift is sent first so the member's coins no longer cover the big bang's price.
        post("/gift/send", "id=" + id(newMember("Gifted")) + "&gift_id=4&token=" + token(me));
        NMainActivity main = signIn(me);
        main.findViewById(R.id.imgBigBang).performClick();
        // Both the price question and the not-enough-coins message are confirmed before the
        // purchase screen must open.
        confirm("coins");
        confirm("enough coins");
        next(NPurchaseActivity.class);
    }

    /** Confirms the app's message dialog once it tells the text. */
    private static void confirm(String text) {
        // Polls until the top dialog is showing and its message contains the text as a substring,
        // then taps its confirm button.
        waitFor("a message about " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.txtMessage) != null && text(d.getWindow().getDecorView(), R.id.txtMessage).contains(text);
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
    }

    /** Taps the icon of a row in one of the search screen's sections. */
    private static void tick(NSearchActivity search, int section, int row) {
        ((LinearLayout) search.findViewById(section)).getChildAt(row).findViewById(R.id.imgIcon).performClick();
    }
}
