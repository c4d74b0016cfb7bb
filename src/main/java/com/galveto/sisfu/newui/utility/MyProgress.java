/*
 * A loading dialog whose image spins with an endlessly repeating rotation. The constructor sets
 * the layout, a transparent background and whether it can be cancelled, and dismiss removes the
 * animation.
 */
package com.galveto.sisfu.newui.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galveto.sisfu.R;

public class MyProgress extends Dialog {
    Animation rotate;
    ImageView imgLoading;

    public MyProgress(Context context, boolean isCancelable) {
        super(context);
        setContentView(R.layout.layout_custom_main_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setCancelable(isCancelable);
        rotate = AnimationUtils.loadAnimation(context, R.anim.clockwise_rotation_infinity);
        imgLoading = (ImageView) findViewById(R.id.imgLoading);
        imgLoading.setAnimation(rotate);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the animation after the dialog closes. Any exception thrown during this cleanup
        // is ignored, so dismissal still completes.
        try{
        imgLoading.setAnimation(null);
        rotate.cancel();
        }catch (Exception e){

        }

    }

}
