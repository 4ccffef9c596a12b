// Stand-in for Nachos' ChipSpan (com.hootsuite.nachos.chip): a span drawn in place of its text as
// a rounded chip with an optional icon.
package com.hootsuite.nachos.chip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

public class ChipSpan extends ReplacementSpan implements Chip {

    private static final int DEFAULT_BACKGROUND = 0xFFE0E0E0;

    private final CharSequence text;
    private final Drawable icon;
    private final Object data;
    private final float density;
    private boolean showIconOnLeft = true;
    private ColorStateList backgroundColor = ColorStateList.valueOf(DEFAULT_BACKGROUND);
    private int textColor = 0xDE000000;
    private int textSize = -1;
    private int chipHeight = -1;
    /** Width last measured, or -1 when a setting changed since. */
    private int cachedSize = -1;

    public ChipSpan(Context context, CharSequence text, Drawable icon, Object data) {
        this.text = text;
        this.icon = icon;
        this.data = data;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public Object getData() {
        return data;
    }

    /** Draws the icon before the label (true) or after it (false). */
    public void setShowIconOnLeft(boolean showIconOnLeft) {
        this.showIconOnLeft = showIconOnLeft;
        cachedSize = -1;
    }

    public void setBackgroundColor(ColorStateList backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        cachedSize = -1;
    }

    public void setChipHeight(int chipHeight) {
        this.chipHeight = chipHeight;
        cachedSize = -1;
    }

    private float textSize(Paint paint) {
        return textSize > 0 ? textSize : paint.getTextSize();
    }

    private int height(Paint paint) {
        return chipHeight > 0 ? chipHeight : Math.round(textSize(paint) * 1.8f);
    }

    private int padding(Paint paint) {
        return height(paint) / 3;
    }

    private int spacing() {
        return Math.round(4 * density);
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fm) {
        int height = height(paint);
        if (fm != null) {
            // make the line tall enough for the chip, centred on the text
            Paint.FontMetricsInt own = paint.getFontMetricsInt();
            int extra = Math.max(0, height - (own.descent - own.ascent));
            fm.ascent = own.ascent - extra / 2;
            fm.top = fm.ascent;
            fm.descent = own.descent + extra - extra / 2;
            fm.bottom = fm.descent;
        }
        if (cachedSize == -1) {
            float oldSize = paint.getTextSize();
            paint.setTextSize(textSize(paint));
            // The label is measured at full length and never shortened. Nachos' ChipSpan
            // ellipsizes a label that would exceed its maximum available width, but here a long
            // label makes the chip as wide as it needs.
            int textWidth = Math.round(paint.measureText(text, 0, text.length()));
            paint.setTextSize(oldSize);
            int iconWidth = icon != null ? height : 0;
            cachedSize = padding(paint) * 2 + textWidth + iconWidth + spacing();
        }
        return cachedSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        int width = getSize(paint, charSequence, start, end, null) - spacing();
        int height = height(paint);
        float chipTop = top + (bottom - top - height) / 2f;
        int oldColor = paint.getColor();
        float oldSize = paint.getTextSize();
        Paint.Style oldStyle = paint.getStyle();

        paint.setStyle(Paint.Style.FILL);
        // Only the list's default colour is used. Nachos' ChipSpan picks the colour for its
        // current state set, but here a pressed or activated chip looks the same as an idle one.
        paint.setColor(backgroundColor.getDefaultColor());
        canvas.drawRoundRect(new RectF(x, chipTop, x + width, chipTop + height), height / 2f, height / 2f, paint);

        float textX = x + padding(paint);
        if (icon != null) {
            int iconLeft = showIconOnLeft ? Math.round(x) : Math.round(x + width - height);
            icon.setBounds(iconLeft, Math.round(chipTop), iconLeft + height, Math.round(chipTop) + height);
            icon.draw(canvas);
            if (showIconOnLeft) {
                textX += height;
            }
        }
        paint.setColor(textColor);
        paint.setTextSize(textSize(paint));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = chipTop + height / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, 0, text.length(), textX, baseline, paint);

        paint.setColor(oldColor);
        paint.setTextSize(oldSize);
        paint.setStyle(oldStyle);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
