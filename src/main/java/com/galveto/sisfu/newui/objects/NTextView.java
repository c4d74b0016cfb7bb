/*
 * A TextView that applies the app font through AppUtil.setFontToView in both constructors and can
 * underline its current text.
 */
package com.galveto.sisfu.newui.objects;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import com.galveto.sisfu.newui.utility.AppUtil;

public class NTextView extends AppCompatTextView {

    public NTextView(Context aContext) {
        super(aContext);
        init();
    }

    public NTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        AppUtil.setFontToView(getContext(),this);
    }

    /**
     * Copies the current text into a new SpannableString, which drops any existing spans, and
     * underlines its full length; a later setText removes the underline.
     */
    public void addUnderLine() {
        String text = getText().toString();
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        setText(content);
    }


}
