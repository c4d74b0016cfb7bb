// Replacement for com.daimajia.slider.library.Animations.BaseAnimationInterface (AndroidImageSlider):
// told about the slide that leaves and the one that comes in.
package com.daimajia.slider.library.Animations;

import android.view.View;

public interface BaseAnimationInterface {
    void onCurrentItemDisappear(View view);

    void onNextItemAppear(View view);
}
