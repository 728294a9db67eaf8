/*
 * Lays its children out in one row by rewriting each child's left margin after every measure pass.
 * The mode string and item count come from the lineGridLayout styleable. "bound", the default,
 * spreads the children so the first touches the left edge and the last the right. "centered"
 * leaves equal gaps before, between and after them, and any other value leaves margins untouched.
 * A non-zero item count sizes the gaps as if that many slots, each as wide as the first child,
 * were present.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;

public class LineGridLayout extends RelativeLayout {

    private static final String BOUND = "bound";
    private static final String CENTERED = "centered";
    private String mMethod;
    private final int mItemsCount;

    public LineGridLayout(final Context context,
                          final AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray typedArray = context.obtainStyledAttributes(
                attributeSet, R.styleable.lineGridLayout);

        // Attributes are read by position, so the styleable must list the method string first and
        // the item count second.
        mMethod = typedArray.getString(0);
        if (null == mMethod || mMethod.isEmpty()) {
            mMethod = BOUND;
        }

        mItemsCount = typedArray.getInt(1, 0);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Margins are derived from the sizes super.onMeasure has just measured.
        drawLayout();
    }

    private void drawLayout() {
        int childCount = this.getChildCount();

        // Width available inside the padding; both modes spread the children across this span.
        int parentWidth = this.getMeasuredWidth() - this.getPaddingLeft()
                - this.getPaddingRight();

        if (mMethod.equalsIgnoreCase(CENTERED)) {
            drawCenteredLayout(childCount, parentWidth);
        } else if (mMethod.equalsIgnoreCase(BOUND)) {
            drawBoundLayout(childCount, parentWidth);
        }

    }

    /**
     * With zero or one child this does nothing. Example with item count 0: a parent 300 wide and
     * three children 60 wide give a spare width of 120 and a gap of 60. The margins come out as 0,
     * 120 and 240, so the last child ends at 300.
     */
    private void drawBoundLayout(int childCount, int parentWidth) {

        if (childCount > 1) {
            int sumWidth = 0;
            // Since childCount > 1 here, this reduces to mItemsCount != 0; the children are then
            // taken as all being as wide as the first.
            if (childCount == mItemsCount || mItemsCount != 0) {
                sumWidth = getChildAt(0).getMeasuredWidth() * mItemsCount;
            } else {
                for (int i = 0; i < childCount; i++) {
                    sumWidth += getChildAt(i).getMeasuredWidth();
                }
            }
            int widthDifference = parentWidth - sumWidth;
            int marginLeft = 0;
            // With an item count above 1 that differs from childCount, gaps are sized for that
            // many slots. Example: count 4, two children 50 wide and a parent 400 wide give 200 /
            // 3 = 66, so the margins are 0 and 116. A count of 1 leaves the gap at 0, packing the
            // children side by side.
            if (childCount == mItemsCount || mItemsCount == 0) {
                marginLeft = widthDifference / (childCount - 1);
            } else if (mItemsCount > 1) {
                marginLeft = widthDifference / (mItemsCount - 1);
            }

            int sum = 0;
            for (int i = 0; i < childCount; ++i) {

                View view = getChildAt(i);

                LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                // Left offset of child i is its share of gaps plus the widths of the children
                // before it.
                int margin = i * marginLeft + sum;
                layoutParams.setMargins(margin, 0, 0, 0);
                if (childCount != mItemsCount && mItemsCount == 0)
                    sum += view.getMeasuredWidth();
                else
                    sum += getChildAt(0).getMeasuredWidth();
            }
        }
    }

    /**
     * Example with item count 0: a parent 300 wide and three children 60 wide give a spare width
     * of 120 and a gap of 120 / 4 = 30. The margins come out as 30, 120 and 210, leaving 30 on
     * every side. With no children the loop below never runs.
     */
    private void drawCenteredLayout(int childCount, int parentWidth) {

        int sumWidth = 0;

        if (childCount != 0 && childCount != mItemsCount && mItemsCount != 0) {
            sumWidth = getChildAt(0).getMeasuredWidth() * mItemsCount;
        } else {
            for (int i = 0; i < childCount; i++) {
                sumWidth += getChildAt(i).getMeasuredWidth();
            }
        }

        int widthDifference = parentWidth - sumWidth;
        int marginLeft = 0;
        // Divides by slots + 1 so there is a gap before the first child and after the last as well
        // as between them.
        if (childCount != mItemsCount && mItemsCount != 0) {
            marginLeft = widthDifference / (mItemsCount + 1);
        } else {
            marginLeft = widthDifference / (childCount + 1);
        }
        int sum = 0;

        for (int i = 0; i < this.getChildCount(); ++i) {
            View view = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) view
                    .getLayoutParams();
            int margin = (i + 1) * marginLeft + sum;

            layoutParams.setMargins(margin, 0, 0, 0);

            sum += view.getMeasuredWidth();
        }
    }
}
