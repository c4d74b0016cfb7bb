/*
 * Declares one callback, taking two int positions, for item clicks.
 */
package com.galveto.sisfu.view;

public interface QuestionFragmentView {
    void onClickItem(int position, int index);
}
