/*
 * Measures every child to the same black-key size and places the i-th child at boundaryOf(i), so
 * children must be added in keyboard order. whiteWidth starts at zero, so keys have no width until
 * setWhiteWidth is called; that call requests a new layout.
 */
package com.lordavia.panotron.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the 36 black keys, in keyboard order, over the white-key row: each is centred on the
 * boundary between its two white keys, 0.6 of a white key wide and 0.62 of the row high.
 */
public class BlackLayout extends ViewGroup {
    /**
     * Boundaries inside an octave from C, counted in white keys: C#, D#, F#, G#, A#.
     */
    private static final int[] OCTAVE_BOUNDARIES = {1, 2, 4, 5, 6};
    private int whiteWidth;

    public BlackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWhiteWidth(int whiteWidth) {
        this.whiteWidth = whiteWidth;
        requestLayout();
    }

    /**
     * A#0 sits after the first white key; from C1 (white key 2) on, each octave adds seven.
     */
    static int boundaryOf(int blackIndex) {
        if (blackIndex == 0) {
            return 1;
        }
        // Index 1 is C#1, at 2 + 1 = 3. Index 6 is C#2, at 2 + 1 + 7 = 10. The last key, index 35,
        // lands on boundary 50.
        return 2 + OCTAVE_BOUNDARIES[(blackIndex - 1) % 5] + 7 * ((blackIndex - 1) / 5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int blackWidth = (int) Math.round(whiteWidth * 0.6);
        // A row 200 px high gives black keys 124 px high, and white keys 100 px wide give black
        // keys 60 px wide.
        int blackHeight = (int) Math.round(height * 0.62);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(blackWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(blackHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Centres the key on the boundary: index 0, with white keys 100 px wide and black keys
            // 60 px wide, starts at 100 - 30 = 70.
            int left = boundaryOf(i) * whiteWidth - child.getMeasuredWidth() / 2;
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}
