/*
 * Full-screen splash overlay. Init stores the context, which must be an Activity, then builds a
 * RelativeLayout holding a stretched background image with a SnowView above it, adds the layout to
 * the window's root view and shows it. Show and Hide post to a Handler and then run show or hide
 * on the shared _loading instance, each as a 500 ms alpha fade. getInstance lazily creates that
 * shared instance, which Show and Hide depend on.
 */
package com.daldaza.hotgame;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Loading {
    public RelativeLayout mLayoutSplash;
    public ImageView mImageView;
    public Context mMainActivity;
    public SnowView mSnow;
    /**
     * new Handler() binds to the looper of the thread that constructs Loading and throws on a
     * thread without a looper, so getInstance should first be called on the main thread.
     */
    private Handler mHandler = new Handler();
    public static Loading _loading;

    public static Loading getInstance() {
        if (_loading == null) {
            _loading = new Loading();
        }
        return _loading;
    }

    public void Init(Context context) {
        mMainActivity = context;
        InitLoading();
    }

    private void InitLoading() {
        // The cast requires an Activity. The layout is added as the last child of the root view,
        // so it draws over the existing content.
        ViewGroup rootView = (ViewGroup) ((Activity) mMainActivity).findViewById(android.R.id.content).getRootView();
        mLayoutSplash = new RelativeLayout(mMainActivity);
        mLayoutSplash.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Starts invisible; show() makes it visible first, then fades it in from 0.1 to full
        // opacity.
        mLayoutSplash.setVisibility(View.INVISIBLE);

        mImageView = new ImageView(mMainActivity);
        mImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mImageView.setImageResource(Common.getDrawable(mMainActivity, "hotgamebg"));
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mLayoutSplash.addView(mImageView);

        mSnow = new SnowView(mMainActivity);
        mSnow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mLayoutSplash.addView(mSnow);
        rootView.addView(mLayoutSplash);
        Show();
    }

    public void hide() {
        // Fades from 1.0 to 0.1 over 500 ms; only the end callback sets INVISIBLE, so the view
        // counts as visible while it fades.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.1f);
        anim.setDuration(500);
        mLayoutSplash.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLayoutSplash.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void show() {
        mLayoutSplash.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
        anim.setDuration(500);
        mLayoutSplash.startAnimation(anim);
    }

    public void Show() {
        // Acts on the static _loading rather than this, which is the same object only when this
        // instance came from getInstance.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                _loading.show();
            }
        });
    }

    public void Hide() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                _loading.hide();
            }
        });
    }
}
