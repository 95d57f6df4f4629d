/*
 * A horizontal row holding a bold text label followed by an image, both centered in their slots,
 * plus a selected flag that callers set and read themselves. Every constructor path runs init
 * once, so both children exist as soon as the view does. Callers fill the label and image through
 * the two getters.
 */
package at.dalmetix.gui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CFCustomToggle extends LinearLayout {

	private ImageView mImageView;
	private TextView mTextView;

	private boolean isClicked;

	public CFCustomToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CFCustomToggle(Context context) {
		super(context);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CFCustomToggle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CFCustomToggle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		// Delegates to the two-argument constructor, so the style arguments are not passed on and
		// init still runs exactly once.
		this(context, attrs);
	}

	private void init() {
		isClicked = false;
		mImageView = new ImageView(this.getContext());
		mTextView = new TextView(this.getContext());
		mTextView.setTypeface(Typeface.DEFAULT_BOLD);
		// The plain float overload uses scaled pixels, so the label follows the user's font size
		// setting.
		mTextView.setTextSize(18);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams root = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		params.gravity = Gravity.CENTER;

		this.setOrientation(HORIZONTAL);

		this.setLayoutParams(root);
		mTextView.setLayoutParams(params);
		mImageView.setLayoutParams(params);

		this.addView(mTextView);
		this.addView(mImageView);

	}

	public TextView getTextView() {
		return mTextView;
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public boolean isClicked() {
		return isClicked;
	}

	public void setIsClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}
}
