package com.lordavia.commonui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Places items left to right and starts a new line when the next item doesn't fit. All positions
 * are computed in onMeasure; onLayoutChildren only applies them.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    private final String logTag = getClass().getName();
    private SparseArray<View> childViews = new SparseArray<>();
    private SparseArray<Rect> childRects = new SparseArray<>();
    private int totalHeight;
    private int availableWidth;
    private int usableHeight;
    private int scrollOffset;
    private boolean isVertical;
    public FlowLayoutManager(Context context, boolean isVertical) {
        this.isVertical = isVertical;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scrolling is possible only when content is taller than the visible area. The offset is
        // clamped to 0..totalHeight - usableHeight. For example, total 1000, usable 400, offset
        // 550, dy 100: 650 is clamped to 600, children move up 50, and the offset becomes 600.
        if (totalHeight - usableHeight > 0) {
            int delta;
            int scrolled = scrollOffset + dy;
            if (scrolled < 0) {
                delta = 0;
            } else if (scrolled > totalHeight - usableHeight) {
                delta = totalHeight - usableHeight;
            } else {
                delta = scrolled;
            }
            int toDelta = delta - scrollOffset;
            offsetChildrenVertical(-toDelta);
            scrollOffset = delta;
            // In vertical mode the full requested dy is reported as consumed; otherwise only the
            // clamped amount.
            return isVertical?dy:toDelta;
        } else {
            return isVertical?dy:0;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Uses the views and rects stored by the last onMeasure, indexed by child position, moved
        // up by the current scroll offset.
        for (int i = 0; i < childViews.size(); i++) {
            View view = childViews.get(i);
            Rect rect = childRects.get(i);
            layoutDecorated(view, rect.left, rect.top - scrollOffset, rect.right, rect.bottom - scrollOffset);
        }
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        int wSpecMode = View.MeasureSpec.getMode(widthSpec);
        int hSpecMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        if (wSpecMode == View.MeasureSpec.UNSPECIFIED) {
            Log.d(logTag, "WidthMode is unspecified.");
        }

        // All views are scrapped and re-added on every measure, so position data is always rebuilt
        // from scratch.
        detachAndScrapAttachedViews(recycler);
        recycler.clear();
        childViews.clear();

        totalHeight = 0;
        availableWidth = widthSize - getPaddingLeft() - getPaddingRight();

        // x position where the next item on the current line starts. Lines begin at
        // getPaddingLeft().
        int linePaddingWidth = getPaddingLeft();
        //已放置的子view中最靠下的位置
        int maxBottom = getPaddingTop();
        //将所有的孩子view进行测量, 存放到map
        // Every item of the adapter, since the children were just scrapped.
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            // Measured with no used space, so each child gets its full wrap-content size.
            measureChild(child, 0, 0);
            childViews.put(i, child);
        }

        //当前行的顶部位置
        int availHeight = maxBottom;
        //一行一行确定位置
        for (int index = 0; index < childViews.size(); index++) {
            View child = childViews.get(index);
            int viewWidth = getDecoratedMeasuredWidth(child);
            int viewHeight = getDecoratedMeasuredHeight(child);
            // Wraps when the item would pass the right padding. For example, width 300, no
            // padding, x 250, item 80: 330 > 300, so it goes to a new line. The new line's top is
            // the lowest bottom so far.
            if (linePaddingWidth - getPaddingLeft() + viewWidth > availableWidth) {
                linePaddingWidth = getPaddingLeft();
                availHeight = maxBottom;
            }
            Rect rect = new Rect(linePaddingWidth, availHeight, linePaddingWidth + viewWidth, availHeight + viewHeight);
            childRects.put(index, rect);

            // maxBottom tracks the lowest edge of any item so far, so a tall item pushes the next
            // line down.
            if (availHeight + viewHeight >= maxBottom) {
                maxBottom = availHeight + viewHeight;
            }

            linePaddingWidth = linePaddingWidth + viewWidth;
        }
        // Content height without the top padding; scrolling limits use it.
        totalHeight = maxBottom - getPaddingTop();
        //高度测量
        int finalHeight = totalHeight + getPaddingTop() + getPaddingBottom();
        // EXACTLY keeps the given height. AT_MOST shrinks to the content if it fits. UNSPECIFIED
        // takes the full content height.
        if (hSpecMode != View.MeasureSpec.EXACTLY) {
            if (hSpecMode == View.MeasureSpec.AT_MOST) {
                if (finalHeight <= heightSize) {
                    heightSize = finalHeight;
                }
            } else {
                heightSize = finalHeight;
            }
        }
        // Visible content height. Scrolling compares it against totalHeight.
        usableHeight = heightSize - getPaddingTop() - getPaddingBottom();
        // A list that shrank keeps no scroll past its new end.
        scrollOffset = Math.max(0, Math.min(scrollOffset, totalHeight - usableHeight));
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Horizontal scroll reports dx as consumed without moving any child.
        return dx;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Clears all child views when the adapter changes.
        removeAllViews();
    }

    /**
     * Off, since onMeasure measures and places the items itself. With auto-measure on, RecyclerView
     * calls onMeasure before it updates its item count, so a changed list was measured with the old
     * count.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }
    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }
}
