/*
 * Plays a fade or slide animation from resources on a view and uses one listener type to switch
 * the view's visibility at the right moment. For the two "out" animations the view is set to GONE
 * when the animation ends. For the "in" animation it is set to VISIBLE when the animation starts.
 * Only slideIn catches and logs exceptions.
 */
package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.codec.AppLog;
import com.lantevik.LogiHelpV2.R;

public class AnimationHelper {

    public static void fadeOut(Context ctx, View view) {
        Animation fade = AnimationUtils.loadAnimation(ctx, R.anim.alpha_gone);
        // The view stays visible while the fade runs and is removed from layout only in
        // onAnimationEnd.
        fade.setAnimationListener(new VisibilityAnimationListener(view, View.GONE));
        view.startAnimation(fade);
    }

    public static void slideOut(Context ctx, View view) {
        Animation slide = AnimationUtils.loadAnimation(ctx, R.anim.slide_down_out);
        slide.setAnimationListener(new VisibilityAnimationListener(view, View.GONE));
        view.startAnimation(slide);
    }

    public static void slideIn(Context ctx, View view) {
        try {
            Animation slide = AnimationUtils.loadAnimation(ctx, R.anim.slide_up_in);
            // Visibility is applied in onAnimationStart, so a view that was GONE appears as the
            // slide begins.
            slide.setAnimationListener(new VisibilityAnimationListener(view, View.VISIBLE));
            view.startAnimation(slide);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Only GONE and VISIBLE are acted on; any other value passed in, such as INVISIBLE, is never
     * applied to the view.
     */
    static class VisibilityAnimationListener implements Animation.AnimationListener {
        private int visibility = View.VISIBLE;
        private View view = null;

        public VisibilityAnimationListener(View view, int visibility) {
            this.view = view;
            this.visibility = visibility;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (visibility == View.GONE) view.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (visibility == View.VISIBLE) view.setVisibility(View.VISIBLE);
        }
    }

}
