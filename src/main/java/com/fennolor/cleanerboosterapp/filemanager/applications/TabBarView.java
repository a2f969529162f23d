/*
 * Draws a three-tab strip for installed apps, backup apps and archive files, and turns touches
 * into a tab choice. onLayout splits the width into three equal columns. onDraw paints the
 * background, a highlight behind a tab while it is pressed, and an underline and bold label for
 * the selected tab, with smaller labels for the others. A press highlights the touched column and
 * any move clears it; lifting the finger selects the column under it and passes the index to the
 * subclass through setSelectedTabOnPager.
 */
package com.fennolor.cleanerboosterapp.filemanager.applications;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;

public abstract class TabBarView extends View {

    private String installedLabel = "Installed Apps";
    private String backupLabel = "BackUp Apps";
    private String apkLabel = "Apk Files";
    private Paint textPaint;
    /**
     * Left edges of the three columns, set in onLayout. They stay zero until the first layout, so
     * until then every touch with x above zero lands on tab two.
     */
    private int tab0Left, tab1Left, tab2Left;
    private int tabWidth;
    private int selectedTab;
    /**
     * onTouchEvent sets at most one of these at a time, and onDraw checks them in order.
     */
    private boolean pressedTab0, pressedTab1, pressedTab2;
    private Paint highlightPaint;

    public TabBarView(Context context) {
        super(context);
        textPaint = new Paint();
        tab0Left = 0;
        tab1Left = 0;
        tab2Left = 0;
        tabWidth = 0;
        selectedTab = 0;
        pressedTab0 = pressedTab1 = pressedTab2 = false;
        highlightPaint = new Paint();
        initPaints();
    }

    private void initPaints() {
        textPaint.setTextSize(FileUtils.spToPx(getContext(), 14f));
        textPaint.setColor(Color.WHITE);
        // The stroke width matters only for the underline, which is drawn with this same paint.
        textPaint.setStrokeWidth(FileUtils.dpToPx(getContext(), 6f));
        textPaint.setAntiAlias(true);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(0xFF3845A3);
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFF4F5FD9);
        // The last column's highlight runs to the full view width, so it also covers the few
        // pixels left over when the width does not divide by three.
        if (pressedTab0) {
            canvas.drawRect(tab0Left, 0, tab1Left, getHeight(), highlightPaint);
        } else if (pressedTab1) {
            canvas.drawRect(tab1Left, 0, tab2Left, getHeight(), highlightPaint);
        } else if (pressedTab2) {
            canvas.drawRect(tab2Left, 0, getWidth(), getHeight(), highlightPaint);
        }

        // textPaint is shared and changed in each branch, so colour, weight and size are set again
        // before every draw. The selected label is drawn bold at 14sp and the other two at 13.5sp.
        if (getSelectedTab() == 0) {
            textPaint.setColor(0xFFF0FF00);
            canvas.drawLine(tab0Left, getHeight(), tab1Left, getHeight(), textPaint);
            textPaint.setColor(Color.WHITE);
            textPaint.setFakeBoldText(true);
            textPaint.setTextSize(FileUtils.spToPx(getContext(), 14f));
            // Text is centred in its column: x is the column's left edge plus half the column
            // width minus half the text width. For y, ascent is negative, so subtracting the mean
            // of ascent and descent moves the baseline down and centres the glyphs on
            // getHeight()/2.
            canvas.drawText(installedLabel, tabWidth / 2f - textPaint.measureText(installedLabel) / 2,
                    getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            textPaint.setFakeBoldText(false);
            textPaint.setTextSize(FileUtils.spToPx(getContext(), 13.5f));

            canvas.drawText(backupLabel, tab1Left + tabWidth / 2f - textPaint.measureText(backupLabel) / 2,
                    getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            canvas.drawText(apkLabel, tab2Left + tabWidth / 2f - textPaint.measureText(apkLabel) / 2,
                    getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        } else if (getSelectedTab() == 1) {
            textPaint.setColor(0xFFF0FF00);
            canvas.drawLine(tab1Left, getHeight(), tab2Left, getHeight(), textPaint);
            textPaint.setColor(Color.WHITE);
            textPaint.setFakeBoldText(true);
            textPaint.setTextSize(FileUtils.spToPx(getContext(), 14f));
            canvas.drawText(backupLabel, tab1Left + tabWidth / 2f - textPaint.measureText(backupLabel) / 2,
                    getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            textPaint.setFakeBoldText(false);
            textPaint.setTextSize(FileUtils.spToPx(getContext(), 13.5f));

            canvas.drawText(installedLabel, tabWidth / 2f - textPaint.measureText(installedLabel) / 2,
                    getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            canvas.drawText(apkLabel, tab2Left + tabWidth / 2f - textPaint.measureText(apkLabel) / 2,
                    getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        } else {
            textPaint.setColor(0xFFF0FF00);
            canvas.drawLine(tab2Left, getHeight(), getWidth(), getHeight(), textPaint);
            textPaint.setColor(Color.WHITE);
            textPaint.setFakeBoldText(true);
            textPaint.setTextSize(FileUtils.spToPx(getContext(), 14f));
            canvas.drawText(apkLabel, tab2Left + tabWidth / 2f - textPaint.measureText(apkLabel) / 2,
                    getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            textPaint.setFakeBoldText(false);
            textPaint.setTextSize(FileUtils.spToPx(getContext(), 13.5f));
            canvas.drawText(installedLabel, tabWidth / 2f - textPaint.measureText(installedLabel) / 2,
                    getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            canvas.drawText(backupLabel, tab1Left + tabWidth / 2f - textPaint.measureText(backupLabel) / 2,
                    getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A view 1080 px wide gives a tabWidth of 360, so the columns start at 0, 360 and 720. A
        // width of 1000 gives 333, and the last column takes the extra pixel.
        tabWidth = (int) ((getWidth()) / (3f));
        tab0Left = 0;
        tab1Left = tabWidth * 1;
        tab2Left = tabWidth * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is 7% of the height the superclass measured, while the width is the spec's
        // size whatever its mode.
        int pixelHeight = (int) (getMeasuredHeight() * .07f);
        int pixelWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(pixelWidth, pixelHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The column tests use <=, so a touch exactly on a boundary belongs to the left column:
        // with 360 px columns, x = 360 picks tab 0 and x = 361 picks tab 1.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) (event.getX());
            if (x <= tab1Left) {
                pressedTab0 = true;
            } else if (x <= tab2Left) {
                pressedTab1 = true;
            } else {
                pressedTab2 = true;
            }
            invalidate();
        }
        // Any movement clears the press highlight, but ACTION_UP still selects the column under
        // the finger.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            pressedTab0 = pressedTab1 = pressedTab2 = false;
            invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            pressedTab0 = pressedTab1 = pressedTab2 = false;
            int x = (int) (event.getX());
            if (x <= tab1Left) {
                setSelectedTab(0);
            } else if (x <= tab2Left) {
                setSelectedTab(1);
            } else {
                setSelectedTab(2);
            }
            // The subclass is told after selectedTab and the redraw request are updated, so it can
            // read getSelectedTab.
            setSelectedTabOnPager(getSelectedTab());
        }
        // Returning true claims the whole gesture, so move and up events keep arriving here.
        return true;
    }

    public void setSelectedTab(int index) {
        selectedTab = index;
        invalidate();

    }

    /**
     * Called after every tap with the new index 0, 1 or 2, even if that tab was already selected.
     */
    protected abstract void setSelectedTabOnPager(int selectedTab);

}
