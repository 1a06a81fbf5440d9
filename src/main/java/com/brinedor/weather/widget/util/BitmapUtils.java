/*
 * Turns a colour string into an int and paints ARGB_8888 bitmaps for image views: a solid square,
 * or one line of text in a given typeface.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BitmapUtils {

    /**
     * 颜色字符串转颜色值，如 "#B0303F9F"
     */
    public static int parse(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        return Color.parseColor(color);
    }

    /**
     * 纯色图片，由ImageView拉伸
     */
    public static Bitmap toBitmap(int color, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * 把文字画成图片，用于自定义字体
     */
    public static Bitmap textToBitmap(Context context, String text, Typeface typeface, int textSizePx, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSizePx);
        paint.setColor(color);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width is at least 1, as for an empty string, because createBitmap rejects a zero width.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        //字体度量为0时按文字大小
        int height = Math.max(textSizePx, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Ascent is negative, so drawing at -ascent puts the top of the tallest glyph at row 0.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
