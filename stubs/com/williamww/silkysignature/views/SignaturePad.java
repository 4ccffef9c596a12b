// Stand-in for SilkySignature's SignaturePad (com.williamww.silkysignature.views): a view that
// records touch strokes as paths, draws them, and gives them back as a bitmap on white.
package com.williamww.silkysignature.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SignaturePad extends View {

    public interface OnSignedListener {
        void onStartSigning();

        void onSigned();

        void onClear();
    }

    private final List<Path> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path current;
    private OnSignedListener listener;

    public SignaturePad(Context context) {
        this(context, null);
    }

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // Every stroke here has this one fixed width and is made of straight segments between
        // touch points, unlike the library, which varies the width with the finger's speed and
        // smooths strokes into curves.
        paint.setStrokeWidth(6f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        this.listener = listener;
    }

    public void clear() {
        strokes.clear();
        current = null;
        invalidate();
        if (listener != null) {
            listener.onClear();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                current = new Path();
                current.moveTo(x, y);
                // a tap alone leaves a dot
                current.lineTo(x + 0.1f, y);
                strokes.add(current);
                if (listener != null) {
                    listener.onStartSigning();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.lineTo(x, y);
                    current = null;
                    if (listener != null) {
                        listener.onSigned();
                    }
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
    }

    /** The strokes drawn on a white background, at the view's size. */
    public Bitmap getSignatureBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
        return bitmap;
    }
}
