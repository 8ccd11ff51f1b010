/*
 * Builds a stack of three same-sized images at a touch point and runs them through timed alpha
 * animations that swap seed, small tree and yellow tree before removing them from the container.
 * addViews must be called before animate, because animate starts animations on the views addViews
 * creates. Each stage is chained through animation listeners and container.postDelayed. The only
 * outside state touched is ScoreCounter, decremented once at the end.
 */
package com.zaltanex.games.happybaby.effects;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltanex.games.happybaby.R;
import com.zaltanex.games.happybaby.ScoreCounter;
import com.zaltanex.games.happybaby.dialogs.DensityUtil;

/**
 * Manage a set of views: seeding, small tree, big tree
 */
public class GrowthEffect {

    private ViewGroup container;

    private ImageView seedView;
    private ImageView smallTreeView;
    private ImageView yellowTreeView;

    private int touchX;
    private int touchY;

    /**
     * Only stores the container and the point; nothing is added until addViews.
     */
    public GrowthEffect(final ViewGroup _cont, final int _touchX, final int _touchY) {
        container = _cont;
        touchX = _touchX;
        touchY = _touchY;
    }

    /**
     * Adds the seed, small tree and yellow tree views at the touch point;
     * both trees start hidden.
     */
    public void addViews(){
        seedView = new ImageView(container.getContext());
        seedView.setImageResource(R.drawable.seed);
        // 42 by 75 dp converted to pixels; all three views share this size, so they overlap
        // exactly.
        int w = DensityUtil.dpToPx(container.getContext(), 42);
        int h = DensityUtil.dpToPx(container.getContext(), 75);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(w, h);
        // Left and top margins center the view on the touch point, e.g. at density 1 a touch at
        // (200, 300) gives left 179 and top 262 after truncation.
        fl.setMargins((int) (touchX - w * 0.5), (int) (touchY - h * 0.5),
                (int) (touchX + w * 0.5), (int) (touchY + h * 0.5));
        seedView.setLayoutParams(fl);
        container.addView(seedView);

        smallTreeView = new ImageView(container.getContext());
        smallTreeView.setImageResource(R.drawable.small_tree);
        smallTreeView.setVisibility(View.INVISIBLE);
        fl = new FrameLayout.LayoutParams(w, h);
        fl.setMargins((int) (touchX - w * 0.5), (int) (touchY - h * 0.5),
                (int) (touchX + w * 0.5), (int) (touchY + h * 0.5));
        smallTreeView.setLayoutParams(fl);
        container.addView(smallTreeView);

        yellowTreeView = new ImageView(container.getContext());
        yellowTreeView.setImageResource(R.drawable.yellow_tree);
        yellowTreeView.setVisibility(View.INVISIBLE);
        fl = new FrameLayout.LayoutParams(w, h);
        fl.setMargins((int) (touchX - w * 0.5), (int) (touchY - h * 0.5),
                (int) (touchX + w * 0.5), (int) (touchY + h * 0.5));
        yellowTreeView.setLayoutParams(fl);
        // Added last, so it draws above the other two.
        container.addView(yellowTreeView);
    }

    /**
     *  animate:
     *  1 show seeding
     *  2 stop seeding, show small tree
     *  3 stop small tree, show yellow tree
     *  4 fade out the yellow tree and remove all views
     */
    public void animate() {

        // One Animation object per stage. Rough timeline from the call: the seed fades from 2000
        // to 3000 ms and the small tree fades in from 2300 to 3300 ms. The crossfade to the yellow
        // tree starts about 10 s later, and the yellow tree fades out 2 s after it is fully shown,
        // so the views are removed around 18.3 s.
        final Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        final Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        final Animation yellowFadeIn = new AlphaAnimation(0.0f, 1.0f);
        final Animation smallFadeOut = new AlphaAnimation(1.0f, 0.0f);
        final Animation yellowFadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(1000);
        fadeOut.setStartOffset(2000);
        fadeIn.setDuration(1000);
        fadeIn.setStartOffset(2300);
        smallFadeOut.setDuration(1000);
        yellowFadeIn.setDuration(1000);
        yellowFadeOut.setDuration(2000);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // No fill-after is set, so without hiding the view it would snap back to full
                // opacity once the fade ends.
                seedView.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                smallTreeView.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Holds the small tree for 10 seconds before crossfading it into the yellow tree.
                container.postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              yellowTreeView.startAnimation(yellowFadeIn);
                                              smallTreeView.startAnimation(smallFadeOut);
                                          }
                                      },
                        10000);
            }
        });

        yellowFadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                yellowTreeView.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Hidden for the same reason as the seed: the finished fade-out would otherwise be
                // undone.
                smallTreeView.setVisibility(View.GONE);
                container.postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              yellowTreeView.startAnimation(yellowFadeOut);
                                          }
                                      },
                        2000);
            }
        });
        yellowFadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // Removes all three views so the effect leaves nothing in the container; the
                // decrement pairs with the increment made when the effect was planted.
                smallTreeView.setVisibility(View.GONE);
                seedView.setVisibility(View.GONE);
                yellowTreeView.setVisibility(View.GONE);
                container.removeView(smallTreeView);
                container.removeView(seedView);
                container.removeView(yellowTreeView);
                ScoreCounter.getInstance().decrement();
                ScoreCounter.getInstance().refresh();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        // Both start at once; their start offsets, not separate posts, create the delays before
        // the first stage.
        seedView.startAnimation(fadeOut);
        smallTreeView.startAnimation(fadeIn);
    }
}
