package com.baidu.roocontroller.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Ripple around a centre point: circles grow from it and fade out while started.
 */
public class WaterWaveView extends View {
    private static final int WAVE_INTERVAL = 600;
    private static final int WAVE_DURATION = 2000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Long> waves = new ArrayList<>();
    private int centerX;
    private int centerY;
    private int color = Color.WHITE;
    private boolean running;
    private long lastWave;

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    public void setColor(int argb) {
        color = argb;
    }

    public void start() {
        if (!running) {
            running = true;
            lastWave = 0;
            invalidate();
        }
    }

    public void stop() {
        running = false;
        waves.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastWave >= WAVE_INTERVAL) {
            waves.add(now);
            lastWave = now;
        }
        float maxRadius = (float) Math.hypot(Math.max(centerX, getWidth() - centerX),
                Math.max(centerY, getHeight() - centerY));
        for (int i = waves.size() - 1; i >= 0; i--) {
            float fraction = (now - waves.get(i)) / (float) WAVE_DURATION;
            if (fraction >= 1) {
                waves.remove(i);
                continue;
            }
            paint.setColor(color);
            paint.setAlpha((int) (Color.alpha(color) * (1 - fraction) * 0.5f));
            canvas.drawCircle(centerX, centerY, maxRadius * fraction, paint);
        }
        postInvalidateOnAnimation();
    }
}
