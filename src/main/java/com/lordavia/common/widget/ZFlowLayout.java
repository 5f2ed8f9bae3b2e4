/*
 * Measures each child against the full width it is given, then runs the same flow pass twice:
 * during measure, to add up the line heights into its own height, and during layout, to place each
 * child. Both passes must see the same child sizes and the same width, or the placed lines would
 * not match the measured height. Children need MarginLayoutParams, which the generate and check
 * overrides supply.
 */
package com.lordavia.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right, wrapping to a new line when one does not fit, with each child's
 * margins.
 */
public class ZFlowLayout extends ViewGroup {
    public ZFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            // No used width or height is passed, so each child is measured against the full spec
            // even when it will share a line; measureChildWithMargins takes off this view's
            // padding and the child's margins.
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        // The width given to flow leaves out the horizontal padding; the height returned is the
        // sum of the line heights, with the vertical padding added back.
        int height = flow(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(), false)
                + getPaddingTop() + getPaddingBottom();
        // The width is always the spec size, so a wrap_content width still takes all the width it
        // is offered; resolveSize clamps the height to an AT_MOST spec or replaces it with an
        // EXACTLY one.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // r - l is the width the parent gave; when that equals the measured width, the lines break
        // exactly as they did in onMeasure.
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Lines the measured children up left to right, starting a new line when one does not fit,
     * places them when asked, and returns the height of the lines.
     */
    private int flow(int maxWidth, boolean place) {
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Example: with maxWidth 300 and each child 120 wide including margins, the first
            // child goes at x 0 and the second at 120; the third would reach 360, so it starts a
            // new line whose y is the tallest height of the first line. The x > 0 test puts a
            // child wider than the whole line on its own line, with no empty line before it.
            if (x + w > maxWidth && x > 0) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            if (place) {
                int left = getPaddingLeft() + x + lp.leftMargin;
                int top = getPaddingTop() + y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // The last line never triggers a wrap, so its height is added here; with no children the
        // result is 0.
        return y + lineHeight;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Only margin params pass this check, so other params are converted by
        // generateLayoutParams(LayoutParams) before flow casts them.
        return p instanceof MarginLayoutParams;
    }
}
