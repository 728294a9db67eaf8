/*
 * Provides one-shot view animations driven by cubic Bezier curves drawn on a 0..100 grid, plus a
 * progress bar that hides itself after a delay. Each animation runs a ValueAnimator from 0 to 1
 * and maps the fraction through calculateBezierPoint. It then uses the curve's y coordinate
 * divided by 100 as alpha or scale; the computed x is never read. When the animation ends, the
 * view's properties are reset to 1 and the optional AnimationListener is called.
 */
package com.samsung.multiscreen.msf20.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;

import com.samsung.multiscreen.msf20.R;

public class AnimationHelper {

    /**
     * Shimmer curve: starts and ends at y=100 (alpha 1) and dips in between; at t=0.5 it yields
     * y=46, so alpha 0.46.
     */
    private static final Point shimmerStartPoint = new Point(0, 100);
    private static final Point shimmerEndPoint = new Point(100, 100);
    private static final Point shimmerCurvePoint1 = new Point(20, 0);
    private static final Point shimmerCurvePoint2 = new Point(60, 60);

    /**
     * Scale curve, also starting and ending at y=100, dips less: at t=0.5 it yields y=92, so scale
     * 0.92.
     */
    private static final Point scaleStartPoint = new Point(0, 100);
    private static final Point scaleEndPoint = new Point(100, 100);
    private static final Point scaleCurvePoint1 = new Point(10, 90);
    private static final Point scaleCurvePoint2 = new Point(60, 95);

    /**
     * Fades the view along the shimmer curve over 1000 ms.
     */
    public static void startAlphaShimmerAnimation(final View view, @Nullable final AnimationListener animationListener) {
        ValueAnimator shimmerAnimator = ValueAnimator.ofFloat(0, 1);
        shimmerAnimator.setDuration(1000L);
        shimmerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                Point p = AnimationHelper.calculateBezierPoint((Float) animation.getAnimatedValue(),
                        shimmerStartPoint,
                        shimmerCurvePoint1,
                        shimmerCurvePoint2,
                        shimmerEndPoint);

                view.setAlpha(p.y /100f);
            }
        });

        shimmerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Leaves the view fully opaque whatever value was last sampled, then notifies the
                // listener if one was given.
                view.setAlpha(1);
                if (animationListener != null)
                    animationListener.onComplete();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        shimmerAnimator.start();
    }

    /**
     * Runs the shimmer alpha over 500 ms and, from the same fraction, scales both axes along the
     * scale curve, so the fade and the shrink move together.
     */
    public static void startScaleShimmerAnimation(final View view, @Nullable final AnimationListener animationListener) {
        ValueAnimator shimmerAnimator = ValueAnimator.ofFloat(0, 1);
        shimmerAnimator.setDuration(500L);
        shimmerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                Point p = AnimationHelper.calculateBezierPoint((Float) animation.getAnimatedValue(),
                        shimmerStartPoint,
                        shimmerCurvePoint1,
                        shimmerCurvePoint2,
                        shimmerEndPoint);

                view.setAlpha(p.y /100f);

                Point p2 = AnimationHelper.calculateBezierPoint((Float) animation.getAnimatedValue(),
                        scaleStartPoint,
                        scaleCurvePoint1,
                        scaleCurvePoint2,
                        scaleEndPoint);

                view.setScaleX(p2.y /100f);
                view.setScaleY(p2.y /100f);
            }
        });

        shimmerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores alpha and both scales together, then invalidates so the final state is
                // drawn before the listener runs.
                view.setAlpha(1);
                view.setScaleX(1);
                view.setScaleY(1);
                view.invalidate();
                if (animationListener != null)
                    animationListener.onComplete();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        shimmerAnimator.start();
    }

    private static Point calculateBezierPoint(float t, Point s, Point c1, Point c2, Point e) {
        /* the coordinates (xt,yt) of the Bezier curve with
     points P1, P2, P3 and P4 in function of t are calculated
    as follows:
             (xt,yt)
	     P2___P3
	     /	  \
	    /	   \
	  P1	     \
	 (x1,y1)    \P4
	    (x4,y4)
  its start point in P1 and its end point in P4
*/

        float u = 1 - t;
        // Computes B(t) = u³·s + 3u²t·c1 + 3ut²·c2 + t³·e with u = 1 - t.
        float tt = t * t;
        float uu = u * u;
        float uuu = uu * u;
        float ttt = tt * t;

        // Point fields are int, so the first term is truncated and each += narrows back to int,
        // truncating after every step: for y on the shimmer curve at t=0.5 the running value goes
        // 12, 12, 34, 46.
        Point p = new Point((int) (uuu * s.x), (int) (uuu * s.y));
        p.x += 3 * uu * t * c1.x;
        p.y += 3 * uu * t * c1.y;
        p.x += 3 * u * tt * c2.x;
        p.y += 3 * u * tt * c2.y;
        p.x += ttt * e.x;
        p.y += ttt * e.y;
        return p;
    }

    /**
     * Tints the progress bar found under view with the white color and shows it, then hides it
     * after time milliseconds. Nothing happens if view has no child with that id.
     */
    public static void showLoadProgress(int time, Context context, View view ) {
        if (view.findViewById(R.id.eden_progressBar) != null) {
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.eden_progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.settings_white),
                    PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.VISIBLE);

            // The hide is posted on the view's own queue, so it runs on the UI thread once the
            // delay passes.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, time);

        }
    }

    /**
     * Called after an animation ends and the view's alpha (and scale) have been reset.
     */
    public interface AnimationListener {
        void onComplete();
    }
}
