// Replacement for com.daimajia.slider.library.SliderTypes.DefaultSliderView (AndroidImageSlider):
// a slide that is just its image.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        ImageView view = new ImageView(context);
        bindEventAndShow(view, view);
        return view;
    }
}
