/*
 * Draws a filled circle carrying a count in its text, placed near the top right of its bounds, and
 * draws nothing unless updateCount was given a positive number. Sizes and offsets are scaled by
 * the display density once, in the constructor.
 */
package at.dalmetix.gui.navdrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class NavigationBadgeDrawable extends Drawable {

    private Paint mBadgePaint;
    private Paint mTextPaint;
    /**
     * Reused on each draw to measure the text, which avoids allocating a new Rect per frame.
     */
    private Rect mTxtRect = new Rect();

    private String mCount = "";
    private boolean mShouldDraw = false;

    /**
     * Added to the size-derived radius; xSeparator and ySeparator shift the center right and up.
     */
    private final float mRadiusAmplifier;
    private final int xSeparator;
    private final int ySeparator;

    public NavigationBadgeDrawable(Context context) {
        // Scales the dp values by density; for example, density 2 gives an amplifier of 7,
        // xSeparator (int)20.5 = 20, ySeparator (int)4.5 = 4 and a text size of 20.
        float density = context.getResources().getDisplayMetrics().density;
        mRadiusAmplifier = 3.5f * density;
        xSeparator = (int) (10.0f*density +0.5f);
        ySeparator = (int) (2.0f*density +0.5f);
        // Field initializers run before the constructor body, so the 0 declared at the end is
        // overwritten here.
        mTextSize = 10.0f * density;

        mBadgePaint = new Paint();
        mBadgePaint.setColor(Color.parseColor("#ec6502"));
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mShouldDraw) {
            return;
        }

        Rect bounds = getBounds();
        // Only the size of the bounds is used; the circle is drawn from the canvas origin, not
        // from bounds.left or bounds.top.
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // Position the badge in the top-right quadrant of the icon.
        float radius = ((Math.min(width, height) / 2) - 1)/2 + mRadiusAmplifier;
        // For 48 by 48 bounds at density 2, radius = (24 - 1) / 2 + 7 = 18.5, centerX = 48 - 18.5
        // + 20 = 49.5 and centerY = 18.5 - 4 = 14.5, so the circle extends past the right edge.
        float centerX = (width - radius) + xSeparator;
        float centerY = radius - ySeparator;

        // Draw badge circle.
        canvas.drawCircle(centerX, centerY, radius, mBadgePaint);

        // Draw badge count text inside the circle.
        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
        float textHeight = mTxtRect.bottom - mTxtRect.top;
        // Shifting the baseline down by half the measured text height roughly centers the digits
        // vertically in the circle.
        float textY = centerY + (textHeight / 2f);
        canvas.drawText(mCount, centerX, textY, mTextPaint);
    }

    /*
     Sets the count (i.e notifications) to display.
      */
    public void updateCount(int count) {
        // Zero and negative counts are still stored as text but hidden through mShouldDraw.
        mCount = Integer.toString(count);
        // Only draw a badge if there are notifications.
        mShouldDraw = count > 0;
        // Requests a redraw, so the host layer shows the new count.
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // do nothing
    }

    @Override
    public int getOpacity() {
        // UNKNOWN reports no opacity information to callers.
        return PixelFormat.UNKNOWN;
    }

    private float mTextSize = 0;
}
