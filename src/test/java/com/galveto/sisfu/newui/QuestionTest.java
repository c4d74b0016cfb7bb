/*
 * Checks the question feature against a live backend. The question tab lists members with their
 * questions, one's own row first. One's question is changed either by picking from the offered
 * list or by writing a new one on the add screen. Each screen hands its result back to the one
 * that opened it, and the sign-up's question step uses the same path.
 */
package com.galveto.sisfu.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.adapters.NUserQuestionRecycleAdapter;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class QuestionTest extends MembersTest {

    @Test
    public void questionTabAndChangingOnesOwnQuestion() throws Exception {
        String name = unique("Asker");
        // The content sent here is what the tab shows as her question.
        member(name, 2, LocalDate.of(1990, 6, 6), "&content=Sea or mountains?", 0);
        NMainActivity main = signIn(newMember("Answerer"));
        main.findViewById(R.id.menuItemQuestion).performClick();
        dialog(R.id.btnConfirm).findViewById(R.id.btnConfirm).performClick();
        // More than one item means at least one member besides one's own row 0.
        waitFor("the question list", () -> list(main).getAdapter() instanceof NUserQuestionRecycleAdapter && list(main).getAdapter().getItemCount() > 1);
        assertEquals("Sea or mountains?", text(row(list(main), name), R.id.txtContent));

        NQuestionActivity pick = ownQuestion(main);
        RecyclerView table = pick.findViewById(R.id.recycleQuestion);
        // Adapter position 3 is the fourth offered question. Its holder must already be laid out,
        // or this throws NullPointerException.
        table.findViewHolderForAdapterPosition(3).itemView.performClick();
        pick.findViewById(R.id.btnConfirm).performClick();
        waitFor("the choice sent", pick::isFinishing);
        back(main, pick);
        waitFor("the own row with the chosen question", () -> text(row(list(main), 0), R.id.txtContent).equals("Coffee or tea, and why?"));

        // The &, =, % and + would be split or changed in an unencoded form body, so seeing the
        // text whole checks it is sent intact.
        writeQuestion(main, ownQuestion(main), "Cats & dogs = 100% +?");
        waitFor("the own row with the new question", () -> text(row(list(main), 0), R.id.txtContent).equals("Cats & dogs = 100% +?"));
    }

    /** A question written on the question screen comes back to the sign-up's question step. */
    @Test
    public void writtenQuestionIsShownByTheQuestionStep() throws Exception {
        signIn(newMember("Writer"));
        NSelectionInterest step = Robolectric.buildActivity(NSelectionInterest.class).setup().get();
        step.findViewById(R.id.txtChooseQuestion).performClick();
        writeQuestion(step, forResult(step, NQuestionActivity.class), "Sunrise or sunset?");
        assertEquals("Sunrise or sunset?", ((TextView) step.findViewById(R.id.txtChooseQuestion)).getText().toString());
    }

    /** Writes a new question from the question choice opened by the screen, and goes back to it. */
    private static void writeQuestion(Activity from, NQuestionActivity pick, String question) {
        pick.findViewById(R.id.txtAddQuestion).performClick();
        AddQuestionActivity write = forResult(pick, AddQuestionActivity.class);
        ((EditText) write.findViewById(R.id.editQuestion)).setText(question);
        write.findViewById(R.id.btnConfirm).performClick();
        waitFor("the new question sent", write::isFinishing);
        // The add screen's result goes to the choice first, then the choice's result goes to the
        // screen that opened it.
        back(pick, write);
        back(from, pick);
    }

    /** The edit icon of one's own row (the first) opens the question choice. */
    private static NQuestionActivity ownQuestion(NMainActivity main) {
        row(list(main), 0).findViewById(R.id.imgEdit).performClick();
        return forResult(main, NQuestionActivity.class);
    }

    private static View row(RecyclerView list, int position) {
        return itemAt(list, position);
    }

    private static View row(RecyclerView list, String name) {
        // Starts at 1 to skip one's own row, and returns the first row whose name matches.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++)
            if (text(row(list, i), R.id.txtUserName).equals(name)) return row(list, i);
        // fail throws AssertionError, so null is never returned.
        fail("no row of " + name);
        return null;
    }
}
