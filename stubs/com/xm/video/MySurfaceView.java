// Stand-in for part of the XM NetSdk camera SDK (its Java side is partly missing and its native
// libraries cannot be had here): only what this app calls. A plain stand-in: the frames come
// from NetSdk's native side, which cannot run here, so the view shows only its window's state.
package com.xm.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int wndNo;
    private String state = "无视频";

    public MySurfaceView(Context context) {
        this(context, null);
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        getHolder().addCallback(this);
    }

    /**
     * wndNo: the play window this view shows.
     */
    public void init(Context context, int wndNo) {
        this.wndNo = wndNo;
        drawState();
    }

    public void initData() {
        state = "等待视频";
        drawState();
    }

    public void onStop() {
        state = "已停止";
        drawState();
    }

    private void drawState() {
        if (!getHolder().getSurface().isValid()) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.BLACK);
        canvas.drawText("窗口" + (wndNo + 1) + " " + state, canvas.getWidth() / 2f, canvas.getHeight() / 2f, textPaint);
        getHolder().unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawState();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawState();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
