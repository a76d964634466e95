package com.prilanix.handwriter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Page text field that can rule a line under every text line.
 */
public class MyEditText extends AppCompatEditText {
    private final Paint linePaint = new Paint();
    private int lineColor;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Extra space between lines, in pixels.
     */
    public void setLineSpacing(int spacing) {
        setLineSpacing(spacing, 1f);
    }

    /**
     * Colour of the ruled lines; 0 draws none.
     */
    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lineColor != 0) {
            linePaint.setColor(lineColor);
            int lineHeight = getLineHeight();
            int baseline = getLineBounds(0, null);
            int lines = Math.max(getLineCount(), getHeight() / Math.max(lineHeight, 1));
            for (int i = 0; i < lines; i++) {
                canvas.drawLine(0, baseline + 1, getWidth(), baseline + 1, linePaint);
                baseline += lineHeight;
            }
        }
        super.onDraw(canvas);
    }
}
