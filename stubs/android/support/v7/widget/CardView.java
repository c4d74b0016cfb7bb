// Replacement for android.support.v7.widget.CardView (Android Support Library): a FrameLayout.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws no rounded corners, elevation or card background.
 */
public class CardView extends FrameLayout {

    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
