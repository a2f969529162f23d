/*
 * Draws a tab label centred in the view, with an optional line along the bottom edge. setUnderline
 * switches the line and the text colour together, so a selected tab shows bright text with the
 * line and an unselected one shows dim text without it.
 */
package com.fennolor.cleanerboosterapp.filemanager.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;

public class TabTextCustomView extends View{

    private String text = "";
    private Paint underlinePaint=null, textPaint=null;
    private boolean underlined = false;

    public TabTextCustomView(Context context) {
        super(context);
        init();
    }

    public TabTextCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabTextCustomView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        underlinePaint = new Paint();
        textPaint = new Paint();

        // Sizes are converted from sp and dp through FileUtils, so they scale with the display
        // settings.
        textPaint.setTextSize(FileUtils.spToPx(getContext(), 14f));
        textPaint.setAntiAlias(true);
        textPaint.setColor(0x60FFFFFF);

        underlinePaint.setStrokeWidth(FileUtils.dpToPx(getContext(),2.5f));
        underlinePaint.setAntiAlias(true);
        underlinePaint.setColor(0xFFF0FF00);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The horizontal position subtracts half the measured text width. Vertically, subtracting
        // the mean of ascent and descent puts the middle of the glyphs at the middle of the view,
        // and adding 2% of the height shifts the text slightly down.
        if (text!=null)
            canvas.drawText(text,
                    getWidth()/2f - textPaint.measureText(text)/2,
                    getHeight()/2f - (textPaint.ascent() + textPaint.descent()) / 2 + getHeight()*0.02f
                    , textPaint);

        // The line's centre sits one stroke width above the bottom edge.
        if (underlined)
            canvas.drawLine(0,
                    getHeight() - underlinePaint.getStrokeWidth(),
                    getWidth(), getHeight() - underlinePaint.getStrokeWidth(),
                    underlinePaint);
    }

    public void setText(String str) {
        this.text = str;
        invalidate();

    }

    public void setUnderline(boolean value) {
        this.underlined = value;
        // Unselected text uses the same white at a lower alpha.
        textPaint.setColor(value ? Color.WHITE : 0x60FFFFFF);
        invalidate();
    }
}
