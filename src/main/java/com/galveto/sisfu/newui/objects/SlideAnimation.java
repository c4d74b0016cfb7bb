/*
 * Shows and hides a ViewGroup with two animations loaded from the app's anim resources.
 * AnimBuilder collects the context and the layout, and hides the layout as soon as it is set;
 * load() then builds the SlideAnimation. slideUp makes the layout visible when its animation
 * starts. slideDown runs only when the isFooterOpen flag says the layout is shown, and sets the
 * layout GONE when its animation ends. The animation listeners keep that flag up to date, so the
 * two calls are meant to alternate.
 */
package com.galveto.sisfu.newui.objects;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galveto.sisfu.R;

public class SlideAnimation {
    private Animation slideUp;
    private Animation slideDown;
    private ViewGroup animLayout;
    /**
     * True from the start of a slideUp animation until a slideDown animation starts; it guards
     * slideDown, so hiding a layout that is already hidden does nothing.
     */
    private boolean isFooterOpen;
    private boolean isDefaultOpen;
    private Context context;

    public SlideAnimation(AnimBuilder animBuilder){
        this.context = animBuilder.context;
        this.isDefaultOpen = animBuilder.isDefaultOpen;
        this.animLayout = animBuilder.animLayout;
        this.slideUp = AnimationUtils.loadAnimation(context,R.anim.common_layout_show);
        this.slideDown = AnimationUtils.loadAnimation(context,R.anim.common_layout_hide);
        this.isFooterOpen = false;
    }

    public ViewGroup getAnimLayout() {
        return animLayout;
    }

    public Context getContext() {
        return context;
    }

    /**
     * true runs slideUp; false runs slideDown, which does nothing while the layout is not open.
     */
    public void slideBy(boolean slideUpOrDown){
        if(slideUpOrDown) this.slideUp();
        else this.slideDown();
    }

    public void slideUp(){
        animLayout.startAnimation(slideUp);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The layout becomes visible when the animation starts, because setAnimLayout left
                // it GONE and a GONE view is not drawn.
                animLayout.setVisibility(View.VISIBLE);
                isFooterOpen = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isFooterOpen = true;
                animLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void slideDown(){
        if(isFooterOpen){
            animLayout.startAnimation(slideDown);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isFooterOpen = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isFooterOpen = false;
                    // Hiding waits for the animation to end, so the slide-out is seen before the
                    // layout is taken out of layout.
                    animLayout.setVisibility(View.GONE);
                    animLayout.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }



    public static class AnimBuilder{
        private Context context;
        private boolean isDefaultOpen;
        private ViewGroup animLayout;

        public AnimBuilder(Context context) {
            this.context = context;
        }

        public AnimBuilder setAnimLayout(ViewGroup animLayout) {
            this.animLayout = animLayout;
            // The layout starts hidden, so the first visible change comes from slideUp.
            this.animLayout.setVisibility(View.GONE);
            return this;
        }

        public AnimBuilder setDefaultOpen(boolean isDefaultOpen) {
            this.isDefaultOpen = isDefaultOpen;
            return this;
        }

        public SlideAnimation load(){
            return new SlideAnimation(this);
        }
    }
}
