/*
 * Runs a two-stage flip between two view groups. The first view plays to_middle and is set GONE;
 * when that animation ends, the second view is made visible and plays from_middle. The helper
 * listens to its own first animation, and the delay and callback are stored again on every flip
 * call.
 */
package com.tallevel.sociales.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;

import com.tallevel.sociales.R;

public class FlipView implements Animation.AnimationListener {

    private Context context;
    private ViewGroup initView, endView;
    private long timeToShow;
    private Runnable onEnd;

    public FlipView(Context context, ViewGroup initView, ViewGroup endView) {
        this.context = context;
        this.initView = initView;
        this.endView = endView;
    }

    public void flip(long timeToShow, @Nullable Runnable onEnd){
        this.timeToShow = timeToShow;
        this.onEnd = onEnd;

        // endView starts INVISIBLE, so it keeps its layout space but is not drawn until the second
        // half.
        endView.setVisibility(View.INVISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.to_middle);
        animation.setAnimationListener(this);
        initView.clearAnimation();
        initView.setAnimation(animation);
        initView.startAnimation(animation);
        initView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This callback fires when to_middle on initView ends and starts the second half.
        endView.setVisibility(View.VISIBLE);

        Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.from_middle);
        endView.setAnimation(animation2);
        endView.clearAnimation();
        endView.startAnimation(animation2);

        if (onEnd != null) {
            // The delay counts from the start of the second half, not its end. For example, 2000
            // runs onEnd two seconds after from_middle begins.
            new Handler(Looper.getMainLooper()).postDelayed(onEnd, timeToShow);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
