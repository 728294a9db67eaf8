package com.samsung.multiscreen.msf20.frameTv.ui.settingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;

/**
 * SeekBar whose track is drawn as coloured segments, one per {@link ProgressItem}: each takes its
 * progressItemPercentage of the track width, in its colour resource; the bar itself (thumb) is drawn on top.
 */
public class CustomSeekBar extends SeekBar {
    private ArrayList<ProgressItem> mProgressItemsList;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initData(ArrayList<ProgressItem> progressItemsList) {
        mProgressItemsList = progressItemsList;
        invalidate();
    }

    /**
     * Gives segment idx the selected colour and every other segment the unselected one (colour
     * resources). An index outside the list leaves every segment unselected.
     */
    public void highlightSelectedItem(int idx, int selColorRes, int unselColorRes) {
        if (mProgressItemsList == null) {
            return;
        }
        for (int i = 0; i < mProgressItemsList.size(); i++) {
            mProgressItemsList.get(i).setColor(i == idx ? selColorRes : unselColorRes);
        }
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (mProgressItemsList != null && !mProgressItemsList.isEmpty()) {
            int left = getPaddingLeft();
            int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float top = getHeight() / 2f - getHeight() / 8f;
            float bottom = getHeight() / 2f + getHeight() / 8f;
            float start = left;
            for (ProgressItem item : mProgressItemsList) {
                float end = Math.min(start + trackWidth * item.progressItemPercentage / 100f, left + trackWidth);
                mPaint.setColor(ContextCompat.getColor(getContext(), item.color));
                canvas.drawRect(start, top, end, bottom, mPaint);
                start = end;
            }
        }
        // The layout gives the bar a transparent progress drawable, so only the thumb shows over the segments.
        super.onDraw(canvas);
    }
}
