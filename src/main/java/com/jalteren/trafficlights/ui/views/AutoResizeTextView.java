package com.jalteren.trafficlights.ui.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckedTextView;

/*! \brief TextView which resizes its text to fit its bounds.
 */
public class AutoResizeTextView extends CheckedTextView {
    public interface OnResizeListener {
    }

    private boolean needsLayout = false;
    private float maxTextSize = 0;
    private float minTextSize = 10;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingAdd = 0.0f;
    private boolean addEllipsis = true;
    private OnResizeListener resizeListener;
    // Original text size
    private float originalTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attributeSet, int moreStyles) {
        super(context, attributeSet, moreStyles);
        // getTextSize returns pixels, so originalTextSize is always in px whatever unit the layout
        // used.
        this.originalTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int previous, int current) {
        // Any text change forces the next onLayout to re-fit.
        this.needsLayout = true;

        // This should reset the size of the text back to the original size.
        // Otherwise when onLayout is called it will initially try and scale the text from its current size.
        if(this.originalTextSize > 0) {
            // Calls super directly so originalTextSize is not overwritten by this reset.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.originalTextSize);
            this.maxTextSize = this.originalTextSize;
        }
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        // Only a real change in size triggers a re-fit.
        if(newWidth != oldWidth || newHeight != oldHeight) {
            this.needsLayout = true;
        }
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.resizeListener = listener;
    }

    @Override
    public void setTextSize(float textSize) {
        super.setTextSize(textSize);
        // Stored in px, the unit onLayout compares against minTextSize and maxTextSize.
        this.originalTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float textSize) {
        super.setTextSize(unit, textSize);
        this.originalTextSize = getTextSize();
    }

    @Override
    public void setLineSpacing(float add, float multiplier) {
        super.setLineSpacing(add, multiplier);
        // Kept because StaticLayout needs them for measuring and they are not read back from the
        // view.
        this.lineSpacingMultiplier = multiplier;
        this.lineSpacingAdd = add;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public void setAddEllipsis(boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    public boolean getAddEllipsis() {
        return addEllipsis;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int width, int height) {
        if(changed || needsLayout) {
            // width and height here receive the right and bottom edges, so subtracting left and
            // top gives the actual size.
            int widthLimit = width - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = height - top - getCompoundPaddingBottom() - getCompoundPaddingTop();
            CharSequence text = getText();

            // Do not resize if the view does not have dimensions or there is no text
            // or if text size has not been initialized
            if(text == null || text.length() == 0 || heightLimit <= 0 || widthLimit <= 0 || originalTextSize == 0) {
                super.onLayout(changed, left, top, width, height);
                return;
            }

            // Get the desired text after all transformations were applied
            TransformationMethod transformationMethod = getTransformationMethod();
            if(transformationMethod != null) {
                text = transformationMethod.getTransformation(text, this);
            }

            TextPaint workPaint = getPaint();

            workPaint.getTextSize();

            // Start with the original text size
            float targetTextSize;
            // A maxTextSize of 0 or less means no cap.
            if(maxTextSize > 0) {
                targetTextSize = Math.min(originalTextSize, maxTextSize);
            } else {
                targetTextSize = originalTextSize;
            }

            // Resize text while it is more than we can fit in the view
            int textHeight = 0;
            // Shrinks by 2px per pass down to minTextSize. Example: 24px start, min 11 tries 24,
            // 22, ..., 12, then 11 and stops even if still too tall.
            do {
                // Set the new text size
                TextPaint paint = new TextPaint(workPaint);
                paint.setTextSize(targetTextSize);
                StaticLayout layout = new StaticLayout(text, paint, widthLimit, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingAdd, true);
                // Calculate the resulting text height
                textHeight = layout.getHeight();
                // If text is too long then reduce text size
                if(textHeight > heightLimit && targetTextSize > minTextSize) {
                    targetTextSize = Math.max(targetTextSize - 2.0f, minTextSize);
                } else {
                    break;
                }
            } while(true);

            // If we could not reduce the text size enough to make it fit the view,
            // and add ellipsis is enabled, then make it fit using ellipsis
            if(addEllipsis && targetTextSize == minTextSize && textHeight > heightLimit) {
                // First, figure out dimensions for our text label
                TextPaint paint = new TextPaint(workPaint);
                paint.setTextSize(targetTextSize);
                StaticLayout layout = new StaticLayout(text, paint, widthLimit, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingAdd, false);
                if(layout.getLineCount() > 0) {
                    // Takes the line above the one crossing the bottom edge, dropping the partly
                    // visible line; -1 means not even one line fits.
                    int lineNumber = layout.getLineForVertical(heightLimit) - 1;
                    if(lineNumber < 0) {
                        setText("");
                    } else {
                        int lineStart = layout.getLineStart(lineNumber);
                        int lineEnd = layout.getLineEnd(lineNumber);
                        float lineWidth = layout.getLineWidth(lineNumber);
                        float ellipsisWidth = paint.measureText("...");
                        // Shorten the last visible line until it fits together with the ellipsis
                        while(widthLimit < lineWidth + ellipsisWidth) {
                            // Drops one character per pass from the end of the last visible line.
                            lineWidth = paint.measureText(text.subSequence(lineStart, --lineEnd + 1).toString());
                        }

                        // Create new text label string with ellipsis
                        setText(text.subSequence(0, lineEnd) + "...");
                    }
                }
            }

            // Calls super directly so originalTextSize keeps the configured size.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
            setLineSpacing(this.lineSpacingAdd, this.lineSpacingMultiplier);

            // Cleared last, because setText above sets it again through onTextChanged.
            this.needsLayout = false;
        }

        super.onLayout(changed, left, top, width, height);
    }
}
