/*
 * Fits the font to the view's inner box by stepping down one pixel at a time from the size read at
 * construction; setTextFixed and every size change rerun this search from that ceiling, so a short
 * text grows back after a long one.
 */
package com.valroro.destroy.worldsimulator;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks until it fits the view, never above the size that the layout
 * gives.
 */
public class AutoResizeTextView extends TextView
{
    private final float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Read after super has applied the layout attributes, so this is the layout's text size in
        // pixels.
        maxTextSize = getTextSize();
    }

    public void setTextFixed(String text)
    {
        setText(text);
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w, h);
    }

    /**
     * Takes the largest size up to the layout's at which every line is narrower than the view and
     * all lines together are lower than it. Before the view has a size nothing is measured.
     */
    private void fitText(int w, int h)
    {
        int width  = w - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = h - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0)
            return;

        String[] lines = getText().toString().split("\n");
        // Searches on a copy, so the view's own paint changes only once, through the final
        // setTextSize.
        Paint paint    = new Paint(getPaint());
        float size     = maxTextSize;
        while (size > 1)
        {
            paint.setTextSize(size);
            boolean fits = paint.getFontSpacing() * lines.length <= height;
            for (String line : lines)
                fits = fits && paint.measureText(line) <= width;
            if (fits)
                break;
            // If no size above 1 fits, the last decrement ends the loop and that size is set
            // without being tested.
            size--;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
