/*
 * ImageView whose measuring, when adjustViewBounds is on and the parent fixes exactly one
 * dimension, derives the other from the image's aspect ratio. setAdjustViewBounds mirrors the flag
 * into a field that onMeasure reads. setOriginalSize supplies dimensions that take precedence over
 * the drawable's intrinsic size. Inside an ancestor that delays pressed state, the derived
 * dimension is not capped by the parent's limit.
 */
package tellatia.imgdownloader.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AdjustableImageView extends ImageView {

    /**
     * Holds the value last passed to setAdjustViewBounds; onMeasure only does its own sizing when
     * this is true.
     */
    boolean adjustViewBounds;
    /**
     * Zero means unset; if either this or originalHeight is zero, onMeasure uses the drawable's
     * intrinsic size instead.
     */
    private int originalWidth = 0;
    private int originalHeight = 0;

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOriginalSize(int w, int h) {
        // we only need these if adjustViewBounds is enabled
        originalWidth = w;
        originalHeight = h;
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        this.adjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable d = getDrawable();
        if (d != null && adjustViewBounds) {
            int w = 0;
            int h = 0;
            // The intrinsic size is used unless both original dimensions are non-zero; setting
            // only one is ignored.
            if (originalWidth == 0 || originalHeight == 0) {
                w = d.getIntrinsicWidth();
                h = d.getIntrinsicHeight();
            } else {
                // Use the original image size so aspect ratio is maintained.
                w = originalWidth;
                h = originalHeight;
            }

            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            // Height is fixed, so width follows the ratio: heightSize 300 with a 400x200 image
            // gives width 300*400/200 = 600, which an AT_MOST width of 500 caps to 500.
            if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY){
                int width = (heightSize * w / h);
                // Under an ancestor that delays pressed state, the width spec is not applied as a
                // cap.
                if (shouldDelayPressedState()) {
                    setMeasuredDimension(width, heightSize);
                } else {
                    setMeasuredDimension(Math.min(width, widthSize), heightSize);
                }
            } else if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                // Width is fixed: widthSize 300 with a 400x200 image gives height 200*300/400 =
                // 150, capped by heightSize unless an ancestor delays pressed state.
                int height = (h * widthSize / w);
                if (shouldDelayPressedState()) {
                    setMeasuredDimension(widthSize, height);
                } else {
                    setMeasuredDimension(widthSize, Math.min(height, heightSize));
                }
            } else {
                // With both dimensions exact, or neither, the ratio cannot be derived from one
                // side, so standard measuring applies.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Walks up the ancestors until a non-ViewGroup parent (the view root or null) and returns true
     * as soon as any one delays child pressed state.
     */
    private boolean shouldDelayPressedState() {
        ViewParent p = getParent();
        while (p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }

            p = p.getParent();
        }

        return false;
    }
}
