/*
 * Builds a layout animation that fades each child out while sliding it left by one parent width,
 * starting the children one after another.
 */
package com.mivevik.cleaner.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class LayoutAnimations {

	public static LayoutAnimationController createLayoutAnimation(Animation.AnimationListener listener) {
		AnimationSet set = new AnimationSet(true);
		float fromAlpha = 1.0F;
		float toAlpha = 0.0F;
		Animation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(500);
		set.addAnimation(alphaAnimation);

		// X moves from 0 to -1 parent widths while Y stays fixed, and the slide ends at 400 ms,
		// before the 500 ms fade.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
		animation.setDuration(400);
		set.addAnimation(animation);
		// The set's duration is its longest child, 500 ms, so a 0.3 delay starts each child 150 ms
		// after the previous one.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.3F);
		set.setInterpolator(new DecelerateInterpolator());
		set.setAnimationListener(listener);
		return controller;
	}
}
