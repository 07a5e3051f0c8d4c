/*
 * Maps status codes 1, 2 and 4 to fixed ARGB colours and fades from the last finished colour to
 * the new one over 3000 ms. With sticky set, the fade goes to the background view's colour;
 * without it, the fade goes to the text view's text colour. setState acts only when the state
 * changes. currentColor moves to the target only when a fade ends. So a state change during a
 * running fade starts again from the older colour. Both views must be set before the matching
 * setState calls, since the update callbacks use them directly.
 */
package com.mivevik.cleaner.util;

import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

public class StatusColorAnimator {
	private View backgroundView;
	private TextView textView;
	/**
	 * Starts as the state 1 green, though state starts at 0.
	 */
	private int currentColor = 0xff60b45a;
	private OnColorAnimationEndListener listener = null;
	/**
	 * 0 matches none of the mapped codes, so the first setState(1) still animates, from green to
	 * green.
	 */
	private int state = 0;

	public void setState(int state, boolean sticky) {
		int color;
		if (sticky) {
			// Repeating the current state returns without starting a fade.
			if (state != this.state) {
				this.state = state;
				switch (state) {
				case 1:
					color = 0xff60b45a;
					break;
				case 2:
					color = 0xffec731b;
					break;
				case 4:
					color = 0xffed4023;
					break;
				default:
					// Any code other than 1, 2 or 4 fades to 0, which is fully transparent.
					color = 0;
					break;
				}

				animateColor(color, sticky);
			}
		} else {
			if (state != this.state) {
				this.state = state;
				switch (state) {
				case 1:
					color = 0xff60b45a;
					break;
				case 2:
					color = 0xffec731b;
					break;
				case 4:
					color = 0xffed4023;
					break;
				default:
					color = 0;
					break;
				}

				animateColor(color, sticky);
			}
		}

	}

	public void setBackgroundView(View backgroundView) {
		this.backgroundView = backgroundView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	// Animates the background view when sticky is true, otherwise the text color
	protected void animateColor(int color, final boolean sticky) {
		if (sticky) {
			final int finalColor = color;
			// Interpolates ints; the ArgbEvaluator set below blends each colour channel on its own
			// instead of counting through raw integer values.
			ValueAnimator colorAnimation = ValueAnimator.ofInt(currentColor,
					color);
			colorAnimation
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(
								ValueAnimator animation) {
							backgroundView.setBackgroundColor((Integer) animation
									.getAnimatedValue());
						}
					});
			colorAnimation.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Only a finished fade updates the start colour; cancel leaves it unchanged.
					currentColor = finalColor;
					if (listener != null) {
						// Passes state as read when the fade ends, which may be a newer state set
						// while this fade was running.
						listener.onColorAnimationEnd(state);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});

			colorAnimation.setDuration(3000);
			colorAnimation.setEvaluator(new ArgbEvaluator());
			colorAnimation.start();
		} else {
			// Same flow as the sticky branch, but each frame sets the text colour instead of the
			// background.
			final int finalColor = color;
			ValueAnimator colorAnimation = ValueAnimator.ofInt(currentColor,
					color);
			colorAnimation
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(
								ValueAnimator animation) {
							textView.setTextColor((Integer) animation
									.getAnimatedValue());
						}
					});
			colorAnimation.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The sticky and text fades share currentColor, so either kind of fade ending
					// sets where the next one starts.
					currentColor = finalColor;
					if (listener != null) {
						listener.onColorAnimationEnd(state);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});

			colorAnimation.setDuration(3000);
			colorAnimation.setEvaluator(new ArgbEvaluator());
			colorAnimation.start();
		}
	}

	/**
	 * Receives the state after each fade finishes, and only when a listener is held.
	 */
	public interface OnColorAnimationEndListener {
		void onColorAnimationEnd(int state);
	}
}
