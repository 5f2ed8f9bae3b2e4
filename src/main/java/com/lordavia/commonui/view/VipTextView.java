/*
 * Draws its text with a horizontal three-color gradient instead of a solid color, by putting a
 * shader on the text paint before each normal draw.
 */
package com.lordavia.commonui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * @Description VIP字体
 */

public class VipTextView extends AppCompatTextView {
    private static final int[] gradientColors = new int[]{
            0xfff28412,
            0xffffc700,
            0xfff38a18
    };

    public VipTextView(Context context) {
        super(context);
    }

    public VipTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient is rebuilt on every draw so it spans the current measured width. Null
        // positions spread the colors evenly. It must come before super.onDraw, which paints the
        // text with this paint.
        getPaint().setShader(new LinearGradient(0, 0, getMeasuredWidth(), 0, gradientColors,
                null, Shader.TileMode.REPEAT));
        super.onDraw(canvas);
    }
}
