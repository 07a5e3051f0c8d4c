/*
 * Builds the layout animation used for the result list's rows.
 */
package com.mivevik.cleaner.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class ListAnimations {

	/**
	 * Entrance of the result rows: each child fades in while sliding up by its own height, over
	 * 300 ms. delay is the gap between children in tenths of the duration.
	 */
	public static LayoutAnimationController createLayoutAnimation(int delay) {
		AnimationSet set = new AnimationSet(true);
		Animation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		alphaAnimation.setDuration(300);
		set.addAnimation(alphaAnimation);

		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		animation.setDuration(300);
		set.addAnimation(animation);
		set.setInterpolator(new DecelerateInterpolator());
		// Example: delay 2 gives 0.2 of the set's 300 ms, so each row starts 60 ms after the
		// previous one. AnimationSet(true) makes the decelerate curve apply to both the fade and
		// the slide.
		return new LayoutAnimationController(set, delay / 10.0F);
	}
}
