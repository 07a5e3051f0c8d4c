/*
 * Builds and runs a custom alert dialog with up to two buttons inside a given Window. AlertParams
 * collects settings, and apply() copies them onto the controller. installLayout then sets one of
 * three layouts, sizes the window and runs setupContent, which reads the stored fields and pushes
 * them into views found by id. Most styling fields are read only during that pass, so they must be
 * set before installLayout; title, message, icon, title colour and home arrow also update live
 * views afterwards. Button clicks go through buttonListener, which posts the stored click Message
 * and then a dismiss Message to ButtonHandler.
 */
package com.mivevik.cleaner.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.ads.R;
import com.mivevik.cleaner.SecurityApplication;
import com.evralio.wakeup.battery.support.DeviceUtils;

import java.lang.ref.WeakReference;

public class AlertController {
	private final DialogInterface dialog;
	private final Window window;

	private CharSequence title;
	private CharSequence message;
	private View customView;
	private int iconId;
	private ImageView titleIcon;
	private ImageView homeArrow;
	private boolean homeArrowVisible;

	private Button positiveButton;
	private CharSequence positiveText;
	/**
	 * Template for the positive click, built by setButton; buttonListener sends a copy of it on
	 * each click, never the template itself.
	 */
	private Message positiveMessage;
	private Button negativeButton;
	private CharSequence negativeText;
	private Message negativeMessage;
	/**
	 * Read by buttonListener only when the clicked button has a click message; a button with no
	 * message always dismisses.
	 */
	private boolean negativeDismiss = true;
	private boolean positiveDismiss = true;

	private TextView titleView;
	private TextView messageView;
	private ScrollView scrollView;
	private Handler handler;

	private int contentBackground;
	private View.OnClickListener contentClickListener;

	private ColorStateList positiveTextColorStateList;
	private ColorStateList negativeTextColorStateList;
	private int positiveBackground;
	private int negativeBackground;
	private int positiveTextColor;
	private int negativeTextColor;
	private boolean negativeBold;
	private boolean positiveBold;
	private int titleColor;
	/**
	 * -1000 marks the colour as unset because 0 (transparent) is a meaningful value; as a
	 * consequence, the opaque colour 0xFFFFFC18, whose int value is -1000, cannot be requested.
	 */
	private int customPanelColor = -1000;

	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	/**
	 * True only after setCustomView; setCustomViewOnly resets it, so customPanel then keeps its
	 * layout padding.
	 */
	private boolean hasCustomPadding = false;

	public AlertController(DialogInterface dialog, Window window) {
		this.dialog = dialog;
		this.window = window;
		// The handler is created without a Looper argument, so it binds to the Looper of the
		// thread running this constructor, and click and dismiss messages are handled there;
		// constructing on a thread without a Looper throws.
		handler = new ButtonHandler(dialog);
	}

	private void setupContent() {
		// setupMessage runs first and also applies button backgrounds, colours and bold type; if
		// the layout has no message view, it returns early and none of that styling is applied.
		setupMessage();
		// The results of setupTitle and setupIcon are not used; only whether any button has text
		// decides whether the button panel is shown.
		boolean hasText = setupButtons();
		setupTitle();
		setupIcon();
		setupHomeArrow();

		View buttonPanel = window.findViewById(R.id.buttonPanel);
		if (!hasText) {
			buttonPanel.setVisibility(View.GONE);
		}
		if (customView != null) {
			FrameLayout customPanel = (FrameLayout) window
					.findViewById(R.id.customPanel);
			// A View can have only one parent and addView would throw, so a view that is already
			// attached elsewhere is not added; customPanel then stays empty but visible.
			if (customView.getParent() == null) {
				customPanel.addView(customView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			if (hasCustomPadding) {
				customPanel.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			}
			// A custom view replaces the plain message text; messageView is null when the layout
			// has no message id.
			if (messageView != null) {
				messageView.setVisibility(View.GONE);
			}
		} else {
			window.findViewById(R.id.customPanel).setVisibility(View.GONE);
		}
	}

	/**
	 * Depth-first search for a view that accepts text input: it checks the view itself, then its
	 * children from last to first, and returns at the first match. A leaf that is not an editor
	 * yields false.
	 */
	static boolean hasTextEditor(View view) {
		if (view.onCheckIsTextEditor()) {
			return true;
		}

		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int i = vg.getChildCount();
			while (i > 0) {
				i--;
				view = vg.getChildAt(i);
				if (hasTextEditor(view)) {
					return true;
				}
			}
		}

		return false;
	}

	private void setupHomeArrow() {
		homeArrow = (ImageView) window
				.findViewById(com.smarttap.allcleaner.R.id.iv_arrow_go_home);
		// Only ever shows the arrow; when the flag is false, the layout's own visibility is left
		// as it is.
		if (homeArrowVisible) {
			homeArrow.setVisibility(View.VISIBLE);
		}
	}

	private boolean setupIcon() {
		titleIcon = (ImageView) window
				.findViewById(com.smarttap.allcleaner.R.id.iv_dlg_title_icon);
		boolean hasIcon = true;
		// Zero means no icon, so the ImageView is hidden. Otherwise, the resource is set as the
		// view's background, not as its image.
		if (iconId == 0) {
			titleIcon.setVisibility(View.GONE);
			hasIcon = false;
		} else {
			titleIcon.setBackgroundResource(iconId);
		}
		return hasIcon;
	}

	private boolean setupTitle() {
		titleView = (TextView) window.findViewById(R.id.alertTitle);
		boolean hasTitle = true;
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		} else {
			// An empty or null title hides not only the title text but also the whole
			// content_layout.
			titleView.setVisibility(View.GONE);
			hasTitle = false;
			window.findViewById(
					com.smarttap.allcleaner.R.id.content_layout).setVisibility(
					View.GONE);
		}
		// Zero means keep the layout's colour, so a fully transparent value cannot be applied
		// here.
		if (titleColor != 0) {
			titleView.setTextColor(titleColor);
		}

		return hasTitle;
	}

	private void setupMessage() {
		scrollView = (ScrollView) window.findViewById(R.id.scrollView);
		// Kept out of focus; key scrolling comes instead from handleKeyDown and handleKeyUp
		// forwarding events to this view.
		scrollView.setFocusable(false);

		// Special case for users that only want to display a String
		messageView = (TextView) window
				.findViewById(com.smarttap.allcleaner.R.id.message);
		// Returning here also skips every styling step below, including content background, panel
		// colour and all button styling.
		if (messageView == null) {
			return;
		}

		if (message != null) {
			messageView.setText(message);
			// The scroll view's background is cleared only when there is message text.
			window.findViewById(R.id.scrollView).setBackgroundDrawable(null);
		}

		if (contentBackground != 0) {
			LinearLayout llContent = (LinearLayout) window
					.findViewById(com.smarttap.allcleaner.R.id.content_layout);
			llContent.setBackgroundResource(contentBackground);
			// Padding from DeviceUtils.dpToPx with 15 is applied only together with a content
			// background; top and bottom padding become zero.
			int padding = DeviceUtils.dpToPx(
					SecurityApplication.getInstance(), 15.0F);
			llContent.setPadding(padding, 0, padding, 0);
		}
		if (contentClickListener != null) {
			window.findViewById(com.smarttap.allcleaner.R.id.content_layout)
					.setOnClickListener(contentClickListener);
		}
		// Any value other than -1000 paints customPanel in that colour, and 0 (transparent) also
		// content_layout_ll.
		if (customPanelColor != -1000) {
			window.findViewById(R.id.customPanel).setBackgroundColor(customPanelColor);
			if (customPanelColor == 0) {
				window.findViewById(
						com.smarttap.allcleaner.R.id.content_layout_ll)
						.setBackgroundColor(customPanelColor);
			}
		}
		// Backgrounds and plain colours use 0 as the unset value. button2 is the negative button
		// and button1 the positive one, matching setupButtons.
		if (negativeBackground != 0) {
			window.findViewById(com.smarttap.allcleaner.R.id.button2)
					.setBackgroundResource(negativeBackground);
		}
		if (positiveBackground != 0) {
			window.findViewById(com.smarttap.allcleaner.R.id.button1)
					.setBackgroundResource(positiveBackground);
		}
		Button negativeBtn = (Button) this.window
				.findViewById(com.smarttap.allcleaner.R.id.button2);
		Button positiveBtn = (Button) this.window
				.findViewById(com.smarttap.allcleaner.R.id.button1);
		if (negativeTextColor != 0) {
			negativeBtn.setTextColor(negativeTextColor);
		}
		if (positiveTextColor != 0) {
			positiveBtn.setTextColor(positiveTextColor);
		}
		// State lists are applied after the plain colours, so when both are set, the state list
		// wins.
		if (positiveTextColorStateList != null) {
			positiveBtn.setTextColor(positiveTextColorStateList);
		}
		if (negativeTextColorStateList != null) {
			negativeBtn.setTextColor(negativeTextColorStateList);
		}
		if (negativeBold) {
			negativeBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		if (positiveBold) {
			positiveBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
	}

	private boolean setupButtons() {
		// Bit 1 marks a shown positive button and bit 2 a negative one. For example, positive text
		// only gives 1, both give 3, and neither gives 0, which makes setupContent hide the button
		// panel.
		int BIT_BUTTON_POSITIVE = 1;
		int BIT_BUTTON_NEGATIVE = 2;
		int whichButtons = 0;
		positiveButton = (Button) window
				.findViewById(com.smarttap.allcleaner.R.id.button1);
		// Both buttons share buttonListener, which tells them apart by comparing the clicked view
		// with these fields.
		positiveButton.setOnClickListener(buttonListener);

		// Null and empty text both hide the button.
		if (TextUtils.isEmpty(positiveText)) {
			positiveButton.setVisibility(View.GONE);
		} else {
			positiveButton.setText(positiveText);
			positiveButton.setVisibility(View.VISIBLE);
			whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
		}

		negativeButton = (Button) window
				.findViewById(com.smarttap.allcleaner.R.id.button2);
		negativeButton.setOnClickListener(buttonListener);

		if (TextUtils.isEmpty(negativeText)) {
			negativeButton.setVisibility(View.GONE);
		} else {
			negativeButton.setText(negativeText);
			negativeButton.setVisibility(View.VISIBLE);

			whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
		}
		if (whichButtons == BIT_BUTTON_POSITIVE) {
			negativeButton.setVisibility(View.GONE);
		} else if (whichButtons == BIT_BUTTON_NEGATIVE) {
			positiveButton.setVisibility(View.GONE);
		}
		return whichButtons != 0;
	}

	public void installLayout(int layoutid) {
		if (layoutid == 0) {
			// requestFeature has to come before setContentView, because a window rejects feature
			// requests once its content is set.
			window.requestFeature(Window.FEATURE_NO_TITLE);
			// The flag is set when there is no custom view or it contains no text editor, so the
			// soft keyboard is not brought up for this dialog.
			if (customView == null || !hasTextEditor(customView)) {
				window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
			window.setContentView(com.smarttap.allcleaner.R.layout.my_alert_dialog);

			DisplayMetrics dm = new DisplayMetrics();
			window.getWindowManager().getDefaultDisplay().getMetrics(dm);
			final float scale = dm.density;
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			WindowManager.LayoutParams lp = window.getAttributes();

			// Screens at most 240 pixels wide or 320 high use the full width; otherwise the width
			// is 300 dp, e.g. density 2.0 gives 600 pixels.
			if (width <= 240 || height <= 320) {
				lp.width = width;
			} else {

				lp.width = (int) (scale * 300);
			}
			lp.gravity = Gravity.CENTER;
			window.setAttributes(lp);

			// setupContent looks up views that only exist once setContentView above has run.
			setupContent();
		}

		// Same steps with alert_dialog and a 280 dp width, e.g. 840 pixels at density 3.0. Any id
		// other than 0, 1 or 2 changes nothing at all.
		if (layoutid == 1) {
			window.requestFeature(Window.FEATURE_NO_TITLE);

			if (customView == null || !hasTextEditor(customView)) {
				window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}

			window.setContentView(com.smarttap.allcleaner.R.layout.alert_dialog);

			DisplayMetrics dm = new DisplayMetrics();
			window.getWindowManager().getDefaultDisplay().getMetrics(dm);
			final float scale = dm.density;
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			WindowManager.LayoutParams lp = window.getAttributes();
			if (width <= 240 || height <= 320) {
				lp.width = width;
			} else {

				lp.width = (int) (scale * 280);
			}
			lp.gravity = Gravity.CENTER;
			window.setAttributes(lp);

			setupContent();
		}
		// Uses alert_dialogs and, on larger screens, the screen width minus 40 raw pixels not
		// scaled by density, e.g. 1080 becomes 1040.
		if (layoutid == 2) {
			window.requestFeature(Window.FEATURE_NO_TITLE);

			if (customView == null || !hasTextEditor(customView)) {
				window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}

			window.setContentView(com.smarttap.allcleaner.R.layout.alert_dialogs);

			DisplayMetrics dm = new DisplayMetrics();
			window.getWindowManager().getDefaultDisplay().getMetrics(dm);
			final float scale = dm.density;
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			WindowManager.LayoutParams lp = window.getAttributes();
			if (width <= 240 || height <= 320) {
				lp.width = width;
			} else {
				lp.width = width - 40;
			}
			lp.gravity = Gravity.CENTER;
			window.setAttributes(lp);
			setupContent();
		}
	}

	/**
	 * A listener without a Message is wrapped into one whose what is the button id and whose obj
	 * is the listener, the form ButtonHandler expects. With neither, the button has no message and
	 * a click only dismisses. Any id other than positive or negative throws.
	 */
	public void setButton(int whichButton, CharSequence text,
			DialogInterface.OnClickListener listener, Message msg) {

		if (msg == null && listener != null) {
			msg = handler.obtainMessage(whichButton, listener);
		}

		switch (whichButton) {

		case DialogInterface.BUTTON_POSITIVE:
			positiveText = text;
			positiveMessage = msg;
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			negativeText = text;
			negativeMessage = msg;
			break;

		default:
			throw new IllegalArgumentException("Button does not exist");
		}
	}

	public void setPositiveTextColorStateList(ColorStateList colorStateList) {
		this.positiveTextColorStateList = colorStateList;
	}

	public void setContentClickListener(View.OnClickListener onClickListener) {
		contentClickListener = onClickListener;
	}

	/**
	 * The padding is applied to customPanel and the view is added, both only when installLayout
	 * runs.
	 */
	public void setCustomView(View view, int viewSpacingLeft,
			int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
		customView = view;
		hasCustomPadding = true;
		paddingLeft = viewSpacingLeft;
		paddingTop = viewSpacingTop;
		paddingRight = viewSpacingRight;
		paddingBottom = viewSpacingBottom;
	}

	/**
	 * Before installLayout, only the field is stored. Afterwards, the text changes in place, but a
	 * title hidden for being empty is not shown again.
	 */
	public void setTitle(CharSequence title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Only switches the arrow on; passing false after installLayout does not hide an arrow that is
	 * already visible.
	 */
	public void setHomeArrowVisible(boolean visible) {
		homeArrowVisible = visible;
		if (visible && homeArrow != null) {
			homeArrow.setVisibility(View.VISIBLE);
		}
	}

	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// The scroll view gets to consume scrolling keys first. Before installLayout there is no
		// scroll view, so the key is left to the dialog.
		return scrollView != null && scrollView.executeKeyEvent(event);
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
		if (titleView != null) {
			titleView.setTextColor(titleColor);
		}
	}

	public void setNegativeTextColorStateList(ColorStateList colorStateList) {
		this.negativeTextColorStateList = colorStateList;
	}

	/**
	 * Clears any padding requested through setCustomView, so the panel keeps its layout padding.
	 */
	public void setCustomViewOnly(View view) {
		customView = view;
		hasCustomPadding = false;
	}

	/**
	 * Updates the live text after installLayout; before that, setupMessage applies the stored
	 * value.
	 */
	public void setMessage(CharSequence message) {
		this.message = message;
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	public void setNegativeBold(boolean negBold) {
		this.negativeBold = negBold;
	}

	public boolean handleKeyUp(int keyCode, KeyEvent event) {
		return scrollView != null && scrollView.executeKeyEvent(event);
	}

	/**
	 * Runs click listeners and dismissals on the Looper the controller was created on.
	 */
	private static final class ButtonHandler extends Handler {

		/**
		 * Value 1 cannot clash with the button ids in the same switch, which are -1, -2 and -3.
		 */
		private static final int MSG_DISMISS_DIALOG = 1;

		/**
		 * Held weakly. If the dialog has been collected, get() returns null and the listener
		 * receives a null dialog; the dismiss message carries the dialog in obj instead.
		 */
		private WeakReference<DialogInterface> dialog;

		public ButtonHandler(DialogInterface dialog) {
			this.dialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			// what picks the action: a button id means obj is the click listener, and
			// MSG_DISMISS_DIALOG means obj is the dialog.
			switch (msg.what) {

			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				((DialogInterface.OnClickListener) msg.obj).onClick(
						dialog.get(), msg.what);
				break;

			case MSG_DISMISS_DIALOG:
				((DialogInterface) msg.obj).dismiss();
			}
		}
	}

	public void setIcon(int iconId) {
		// Zero before installLayout hides the icon; a later call changes the background, but a
		// hidden icon stays hidden.
		this.iconId = iconId;

		if (titleIcon != null) {
			titleIcon.setBackgroundResource(iconId);
		}
	}

	public void setPositiveBold(boolean positiveBold) {
		this.positiveBold = positiveBold;
	}

	public void setContentBackground(int contentBackground) {
		// Read only in setupMessage, so it must be set before installLayout; 0 leaves the layout's
		// background and padding as they are.
		this.contentBackground = contentBackground;
	}

	public void setCustomPanelColor(int color) {
		this.customPanelColor = color;
	}

	View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Message m = null;
			// Stays true unless the clicked button has a click message, in which case that
			// button's dismiss flag decides.
			boolean dismiss = true;
			if ((v == positiveButton) && positiveMessage != null) {
				// A copy is sent because a sent Message is recycled after dispatch; this keeps the
				// stored template usable for the next click.
				m = Message.obtain(positiveMessage);
				dismiss = positiveDismiss;
			} else if ((v == negativeButton) && negativeMessage != null) {
				m = Message.obtain(negativeMessage);
				dismiss = negativeDismiss;
			}
			if (m != null) {
				m.sendToTarget();
			}

			// Posted after the click message to the same handler, so the listener runs before the
			// dialog is dismissed.
			if (dismiss) {
				handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialog)
						.sendToTarget();
			}
		}
	};

	/**
	 * Holder for builder settings. apply copies them onto a controller, and it must run before
	 * installLayout for the styling values to take effect.
	 */
	public static class AlertParams {

		public boolean positiveDismiss = true;
		public boolean negativeDismiss = true;
		public ColorStateList positiveTextColorStateList;
		public ColorStateList negativeTextColorStateList;
		public boolean negativeBold;
		public boolean positiveBold;
		public int contentBackground = 0;
		public boolean homeArrowVisible = false;
		public int titleColor = 0;
		public View.OnClickListener contentClickListener;
		public int customPanelColor = -1000;

		public int negativeBackground = 0;
		public int positiveBackground = 0;
		public int negativeTextColor = 0;
		public int positiveTextColor = 0;
		public int paddingLeft;
		public int paddingTop;
		public int paddingRight;
		public int paddingBottom;
		public final Context context;
		public int iconId = 0;
		public CharSequence title;
		public CharSequence message;
		public CharSequence positiveText;
		public CharSequence negativeText;
		public final LayoutInflater inflater;
		public View customView;
		public boolean useCustomView = false;
		public DialogInterface.OnClickListener positiveListener;
		public DialogInterface.OnClickListener negativeListener;
		public DialogInterface.OnCancelListener cancelListener;
		public DialogInterface.OnKeyListener keyListener;
		public boolean cancelable;

		public boolean dialogFlag = true;

		public AlertParams(Context context) {
			this.context = context;
			cancelable = true;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void apply(AlertController dialog) {

			// Zero and null values are skipped, so the controller keeps its own defaults for them.
			if (iconId != 0) {
				dialog.setIcon(iconId);
			}
			if (titleColor != 0) {
				dialog.setTitleColor(titleColor);
			}
			if (title != null) {
				dialog.setTitle(title);
			}
			if (message != null) {
				dialog.setMessage(message);
			}
			if (positiveText != null) {
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText,
						positiveListener, null);
				// The dismiss flag is written straight into the controller's private field, and
				// only when the button has text.
				dialog.positiveDismiss = positiveDismiss;
			}
			if (negativeText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText,
						negativeListener, null);
				dialog.negativeDismiss = negativeDismiss;
			}
			if (negativeBackground != 0) {
				dialog.setNegativeBackground(negativeBackground);
			}
			if (positiveBackground != 0) {
				dialog.setPositiveBackground(positiveBackground);
			}
			if (negativeTextColor != 0) {
				dialog.setNegativeTextColor(negativeTextColor);
			}
			if (positiveTextColor != 0) {
				dialog.setPositiveTextColor(positiveTextColor);
			}

			if (positiveTextColorStateList != null) {
				dialog.setPositiveTextColorStateList(positiveTextColorStateList);
			}
			if (negativeTextColorStateList != null) {
				dialog.setNegativeTextColorStateList(negativeTextColorStateList);
			}
			if (contentClickListener != null) {
				dialog.setContentClickListener(contentClickListener);
			}

			// These four are copied unconditionally, including false and 0.
			dialog.setHomeArrowVisible(homeArrowVisible);
			dialog.setNegativeBold(this.negativeBold);
			dialog.setPositiveBold(this.positiveBold);
			dialog.setContentBackground(contentBackground);
			if (customView != null) {
				// useCustomView selects the padded setCustomView; otherwise the view goes in with
				// no padding.
				if (useCustomView) {
					dialog.setCustomView(customView, paddingLeft, paddingTop,
							paddingRight, paddingBottom);
				} else {
					dialog.setCustomViewOnly(customView);
				}
			}
			if (customPanelColor != -1000) {
				dialog.setCustomPanelColor(customPanelColor);
			}
		}
	}

	public void setNegativeBackground(int negativeBackground) {
		this.negativeBackground = negativeBackground;
	}

	public void setPositiveBackground(int positiveBackground) {
		this.positiveBackground = positiveBackground;
	}

	public void setNegativeTextColor(int negativeTextColor) {
		this.negativeTextColor = negativeTextColor;
	}

	public void setPositiveTextColor(int positiveTextColor) {
		this.positiveTextColor = positiveTextColor;
	}
}
