package com.project.aimotech.basicres.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads a view animation resource. An anim file whose root is {@code <set>} comes back as an
 * AnimationSet, which the animated dialogs cast to.
 */
public class OptAnimationLoader {

    public static Animation loadAnimation(Context context, int animResId) {
        return AnimationUtils.loadAnimation(context, animResId);
    }
}
