/*
 * Plays the app's in and out animations on a view, loading each one from the ids in AnimRes.
 */
package app.res2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper {

    public static void animateIn(View view) {
        Animation anim = AnimationUtils.loadAnimation(
            view.getContext(),
            AnimRes.animIn
        );

        // Leaves the view in its final animated state when the animation ends, instead of letting
        // it snap back.
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    public static void animateOut(View view) {
        Animation anim = AnimationUtils.loadAnimation(
            view.getContext(),
            AnimRes.animOut
        );

        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

}
