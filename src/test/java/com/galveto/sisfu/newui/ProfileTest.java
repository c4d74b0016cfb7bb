/*
 * Drives the member profile screen against a live backend: each test seeds members, signs in a
 * visitor, opens a card from the main list, and reads or taps the profile's views. Toggled state
 * is checked through backend flags, polled until they settle, and through the icons on the
 * profile, on the card back in the list, and on a reopened profile. The last case has the other
 * member block the visitor between listing and opening.
 */
package com.galveto.sisfu.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galveto.sisfu.R;

import java.time.LocalDate;
import java.time.Period;

import org.json.JSONObject;
import org.junit.Test;

public class ProfileTest extends MembersTest {

    @Test
    public void aCardOpensTheMembersProfile() throws Exception {
        String name = unique("Derya");
        LocalDate born = LocalDate.of(1993, 7, 30);
        // The two ids in interests and the two in relation_type give the grids below their count
        // of 2.
        member(name, 2, born, "&location=Bursa&content=Tea or coffee&interests=1,3&relation_type=2,5", 2);
        NMainActivity main = signIn(newMember("Visitor"));
        card(list(main), name).performClick();
        NProfileActivity profile = loaded(forResult(main, NProfileActivity.class));

        View p = profile.getWindow().getDecorView();
        assertEquals(name, text(p, R.id.txtName));
        // The age shown is whole years elapsed, so the test computes it the same way instead of
        // subtracting years. Until this year's birthday, getYears is one less than the year
        // difference.
        assertEquals(String.valueOf(Period.between(born, LocalDate.now()).getYears()), text(p, R.id.txtAge));
        assertEquals("Bursa", text(p, R.id.txtLocation));
        assertEquals("Tea or coffee", text(p, R.id.txtAboutMe));
        // The birth date sent above falls in Leo's range, so the sign is derived from it.
        assertEquals("Leo", text(p, R.id.txtZodiacName));
        assertEquals(2, ((GridView) p.findViewById(R.id.gridViewInterest)).getAdapter().getCount());
        assertEquals(2, ((GridView) p.findViewById(R.id.gridViewRelation)).getAdapter().getCount());
        // The photo pager is the slider's first child. The first slide's image arrives
        // asynchronously, so it is awaited.
        ViewPager slides = (ViewPager) ((ViewGroup) p.findViewById(R.id.slider)).getChildAt(0);
        assertEquals(2, slides.getAdapter().getCount());
        ImageView first = (ImageView) slides.getChildAt(0);
        waitFor("the first photo from the backend", () -> first.getDrawable() != null);
    }

    @Test
    public void likeFavouriteNotifyAndBlockAreStoredAndShown() throws Exception {
        String name = unique("Selin");
        JSONObject her = member(name, 2, LocalDate.of(1994, 1, 1), "", 1);
        JSONObject me = newMember("Fan");
        NMainActivity main = signIn(me);
        card(list(main), name).performClick();
        NProfileActivity profile = loaded(forResult(main, NProfileActivity.class));

        profile.findViewById(R.id.btnLike).performClick();
        profile.findViewById(R.id.btnFavorite).performClick();
        profile.findViewById(R.id.checkNotifyMe).performClick();
        block(profile);
        // The flags are polled until all four read true together rather than checked after each
        // click.
        waitFor("the backend to store them", () -> flag(me, her, "is_liked") && flag(me, her, "is_friend")
                && flag(me, her, "is_available_notification") && flag(me, her, "is_blocked"));
        assertTrue(shows(profile.findViewById(R.id.btnLike), R.mipmap.ic_like_full));
        assertTrue(shows(profile.findViewById(R.id.btnFavorite), R.mipmap.ic_favorite_full));
        assertTrue(shows(profile.findViewById(R.id.btnBlock), R.mipmap.ic_user_block_active_black));

        // A second pass through the block entry turns the block off again, while like, favourite
        // and notify stay on.
        block(profile);
        waitFor("the backend to unblock", () -> !flag(me, her, "is_blocked"));
        assertTrue(shows(profile.findViewById(R.id.btnBlock), R.mipmap.ic_user_block_black));
        profile.onBackPressed();
        back(main, profile);

        View card = card(list(main), name);
        assertTrue(shows(card.findViewById(R.id.btnLike), R.mipmap.ic_like_full));
        // Unfavouriting from the card must reach the backend and also show on a profile opened
        // afterwards.
        card.findViewById(R.id.btnFavorite).performClick();
        waitFor("the backend to drop the favourite", () -> !flag(me, her, "is_friend"));
        assertTrue(shows(card.findViewById(R.id.btnFavorite), R.mipmap.ic_favorite));

        card.performClick();
        NProfileActivity again = loaded(forResult(main, NProfileActivity.class));
        assertTrue(shows(again.findViewById(R.id.btnLike), R.mipmap.ic_like_full));
        assertTrue(shows(again.findViewById(R.id.btnFavorite), R.mipmap.ic_favorite));
        // Notify was never turned off, so the reopened profile keeps it checked.
        assertTrue(((CheckBox) again.findViewById(R.id.checkNotifyMe)).isChecked());
        assertFalse(flag(me, her, "is_blocked"));
    }

    @Test
    public void theProfileOfAMemberWhoBlockedYouIsNotFound() throws Exception {
        String name = unique("Gizem");
        JSONObject her = member(name, 2, LocalDate.of(1992, 2, 2), "", 0);
        JSONObject me = newMember("Pest");
        NMainActivity main = signIn(me);
        View card = card(list(main), name);
        // Her block is posted after the card was fetched, so the list still shows her and only
        // opening the profile meets the block.
        post("/relation/addBlock", "id=" + id(me) + "&token=" + token(her));
        card.performClick();
        // This profile is not passed through loaded, because its content never becomes visible and
        // only the dialog is awaited.
        NProfileActivity profile = forResult(main, NProfileActivity.class);
        Dialog notFound = dialog(R.id.btnConfirm);
        assertEquals(profile.getString(R.string.user_not_found), text(notFound.getWindow().getDecorView(), R.id.txtMessage));
        notFound.findViewById(R.id.btnConfirm).performClick();
        assertTrue(profile.isFinishing());
    }

    private static NProfileActivity loaded(NProfileActivity profile) {
        // A visible scroll view is the sign of a finished load, and every profile whose views are
        // checked passes through here first.
        waitFor("the profile", () -> profile.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return profile;
    }

    /** The block entry of the profile's bottom menu. */
    private static void block(NProfileActivity profile) {
        profile.findViewById(R.id.btnBlock).performClick();
        ListView rows = dialog(R.id.listView).findViewById(R.id.listView);
        // No row view is passed, so the menu's click handler gets only position 1 and id 1.
        rows.performItemClick(null, 1, 1);
    }
}
