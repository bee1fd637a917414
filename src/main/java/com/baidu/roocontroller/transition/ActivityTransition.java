/*
 * Static helpers for animated Activity transitions. The caller's ActivityTransitionOption supplies
 * a list of ViewAttrs (id, start position and size), which is stored as an Intent extra. In the
 * started Activity, enter reads that list back and animates each matching view from its recorded
 * bounds to its laid-out place, starting at the first pre-draw. The animation resource ids passed
 * to overridePendingTransition are process-wide static state set by setAnimResId. enterView and
 * exitView separately slide a single view vertically by its own screen Y.
 */
package com.baidu.roocontroller.transition;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

public class ActivityTransition {
    /**
     * Extra key shared by the start methods that write the list and by enter/exit that read it
     * back.
     */
    public final static String TRANSITION_OPTIONS = "transition_options";

    /**
     * Shared by every call; until setAnimResId runs they stay 0, which overridePendingTransition
     * treats as no animation.
     */
    private static int enterAnimStart = 0;
    private static int exitAnimStart = 0;
    private static int enterAnimClose = 0;
    private static int exitAnimClose = 0;

    public static void setAnimResId(int enterStart, int exitStart, int enterClose, int exitClose) {
        enterAnimStart = enterStart;
        exitAnimStart = exitStart;
        enterAnimClose = enterClose;
        exitAnimClose = exitClose;
    }

    public static void startActivity(Intent intent, ActivityTransitionOption option) {
        // update runs before getAttrs, so whatever it refreshes is what gets written into the
        // extra.
        option.update();
        intent.putParcelableArrayListExtra(TRANSITION_OPTIONS, option.getAttrs());
        Activity activity = option.getActivity();
        activity.startActivity(intent);
        // Must follow startActivity so the open animation pair applies to this launch.
        activity.overridePendingTransition(enterAnimStart, exitAnimStart);
    }

    public static void startActivityForResult(Intent intent,
                                              int requestCode, ActivityTransitionOption option) {
        option.update();
        intent.putParcelableArrayListExtra(TRANSITION_OPTIONS, option.getAttrs());
        Activity activity = option.getActivity();
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(enterAnimStart, exitAnimStart);

    }

    public static void enter(Activity activity, long duration,
                             TimeInterpolator interpolator, Animator.AnimatorListener animatorListener) {
        // The list is null if the Activity was not started through this class; runEnterAnimation
        // then does nothing.
        ArrayList<ActivityTransitionOption.ViewAttrs> attrsList = activity.getIntent()
                .getParcelableArrayListExtra(TRANSITION_OPTIONS);
        runEnterAnimation(activity, attrsList, duration, interpolator, animatorListener);
    }

    public static void enterView(final View view, final int duration,
                                 final TimeInterpolator interpolator) {
        // Layout and screen location are only reliable at the first pre-draw; the listener removes
        // itself so the setup runs once.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] locations = new int[2];
                view.getLocationOnScreen(locations);
                // Starts the view offset by its own screen Y, so a view at 200 px begins drawn 200
                // px lower and slides back up to translation 0.
                view.setTranslationY(locations[1]);
                view.animate()
                        .translationY(0)
                        .setDuration(duration)
                        .setInterpolator(interpolator);
                // Returning true lets this frame draw with the start offset already applied.
                return true;
            }
        });
    }

    public static void exitView(View view, int duration, TimeInterpolator
            interpolator) {
        int[] locations = new int[2];
        // Reads the location immediately, with no pre-draw wait, so the view must already be laid
        // out; it slides down by its screen Y without hiding or finishing anything.
        view.getLocationOnScreen(locations);
        view.animate()
                .translationY(locations[1])
                .setInterpolator(interpolator)
                .setDuration(duration);
    }

    private static void runEnterAnimation(Activity activity,
                                          ArrayList<ActivityTransitionOption.ViewAttrs> attrsList, final long duration,
                                          final TimeInterpolator interpolator, final Animator.AnimatorListener animatorListener) {
        // A missing or empty list means there is nothing to animate.
        if (attrsList == null || attrsList.size() == 0) {
            return;
        }
        for (final ActivityTransitionOption.ViewAttrs attrs : attrsList) {
            final View view = activity.findViewById(attrs.id);
            // Recorded ids that are absent from this layout are skipped, so the lists need not
            // match exactly.
            if (view == null) {
                continue;
            }
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    view.getViewTreeObserver().removeOnPreDrawListener(this);

                    //与其第一个视图的差距
                    int[] locations = new int[2];
                    view.getLocationOnScreen(locations);

                    // A top-left pivot keeps the scaled view's corner on the translated start
                    // point, so the size and position changes line up.
                    view.setPivotX(0);
                    view.setPivotY(0);
                    // Views start fully transparent and fade in while moving.
                    view.setAlpha(0);

                    //设置起始的scale
                    view.setScaleX(attrs.width / view.getWidth());
                    view.setScaleY(attrs.height / view.getHeight());

                    //设置起始的偏移
                    view.setTranslationX(attrs.startX - locations[0]);
                    view.setTranslationY(attrs.startY - locations[1]);

                    //开始执行动画
                    view.animate()
                            .scaleX(1)
                            .scaleY(1)
                            .alpha(1)
                            .translationX(0)
                            .translationY(0)
                            .setDuration(duration)
                            .setInterpolator(interpolator)
                            .setListener(animatorListener);
                    return true;
                }
            });
        }
    }

    public static void exit(Activity activity, long duration, TimeInterpolator interpolator) {
        ArrayList<ActivityTransitionOption.ViewAttrs> attrsList = activity.getIntent()
                .getParcelableArrayListExtra(TRANSITION_OPTIONS);
        runExitAnimation(activity, attrsList, duration, interpolator);
    }

    private static void runExitAnimation(Activity activity,
                                         ArrayList<ActivityTransitionOption.ViewAttrs> attrsList,
                                         final long duration, final TimeInterpolator interpolator) {
        // Finishes first, then overrides the pending transition so the close animation pair
        // applies to this finish.
        activity.finish();
        activity.overridePendingTransition(enterAnimClose, exitAnimClose);
    }
}
