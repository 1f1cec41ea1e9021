/*
 * Lets the user draw a connected polyline by touch and marks the start of the current segment with
 * a blinking image. handlingEvent stores each touch point in mPoints as a map holding Id, PointX,
 * PointY and NextId, where the ids match list indexes. draw walks that chain from index 0 through
 * drawEachLine, which draws a segment to each next point and lays out the marker child. count is
 * the index of the point the current gesture edits, so the touch handler and the drawing walk must
 * agree on it.
 */
package com.xm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RuleArea extends ViewGroup {

	private float downX, downY, moveX, moveY, upX, upY;
	/**
	 * Becomes true on the first touch down; from then on each new gesture continues from the last
	 * stored point instead of adding a fresh start point.
	 */
	private boolean bStart;
	private Paint mPaint;
	private List<HashMap<String, Object>> mPoints;
	/**
	 * Index in mPoints of the point the current gesture moves; it grows by one on each touch down
	 * and also picks which segment gets the marker.
	 */
	private int count;
	private ImageView mPointIV;
	private int mPointImgWidth, mPointImgHeight;
	private AlphaAnimation mAlphaAnimation;
	int width, height;
	
	public RuleArea(Context context) {
		this(context, null);
	}
	
	public RuleArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(5);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(Color.RED);
		
		mPoints = new ArrayList<HashMap<String, Object>>();
		
		// Without this a ViewGroup may skip draw, and the lines would not appear.
		setWillNotDraw(false);
		
		mPointIV = new ImageView(context);
		
		// The marker fades between 10% and full opacity over one second, reversing and repeating
		// forever; it starts on the first touch down.
		mAlphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		mAlphaAnimation.setDuration(1000);
		mAlphaAnimation.setRepeatCount(Animation.INFINITE);
		mAlphaAnimation.setRepeatMode(Animation.REVERSE);
		mPointIV.setAnimation(mAlphaAnimation);
		addView(mPointIV);
	}
	
	public void setPointImageResource(Bitmap bitmap) {
		mPointIV.setImageBitmap(bitmap);
		// The stored size centers the marker on its point in drawEachLine; until this is called
		// both are 0 and the marker is laid out with no size.
		mPointImgWidth = bitmap.getWidth();
		mPointImgHeight = bitmap.getHeight();
	}
	@Override
	public void draw(Canvas canvas) {
		// Lines are painted before super.draw, so the marker child, drawn inside super.draw, lands
		// on top of them.
		if (mPoints.size() > 0) {
			drawEachLine(canvas, mPoints.get(0));
		}
		super.draw(canvas);
	}
	
	/**
	 * Left empty because the marker is positioned only by the layout call in drawEachLine.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {	
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// These read the size from the previous layout pass, so they are 0 before the first
		// layout.
		width = this.getWidth();
		height = this.getHeight();
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		handlingEvent(event);
		// Returning true keeps this view receiving the move and up events of each gesture.
		return true;
	}
	
	private void handlingEvent(MotionEvent event) {		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!bStart) {	
				downX = event.getX();
				downY = event.getY();
				HashMap<String, Object> pointItem = new HashMap<String, Object>();
				pointItem.put("Id", count);
				pointItem.put("PointX", downX);
				pointItem.put("PointY", downY);
				pointItem.put("NextId", count + 1);
				mPoints.add(pointItem);
				bStart = true;
				mAlphaAnimation.start();
			} else {
				// Later gestures ignore where the finger lands and restart from the stored point
				// at index count, which is the end of the previous stroke; after the first stroke
				// that is index 1.
				if (count > 0) {
					downX = (Float) mPoints.get(count).get("PointX");
					downY = (Float) mPoints.get(count).get("PointY");
				}
			}
			// Moves to the slot that the next move or up fills: 1 after the first down, 2 after
			// the second.
			count++;
			invalidate();
			break;
		
		case MotionEvent.ACTION_MOVE:
			moveX = event.getX();
			moveY = event.getY();
			// The first move of a gesture appends the new endpoint; later moves overwrite it in
			// place.
			if (mPoints.size() == count) {
				HashMap<String, Object> pointItem = new HashMap<String, Object>();
				pointItem.put("Id", count);
				pointItem.put("PointX", moveX);
				pointItem.put("PointY", moveY);
				pointItem.put("NextId", count + 1);
				mPoints.add(pointItem);
			} else {
				mPoints.get(count).put("PointX", moveX);
				mPoints.get(count).put("PointY", moveY);
			}
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			upX = event.getX();
			upY = event.getY();
			// A gesture with no move appends its endpoint here; otherwise the up position replaces
			// the last moved one.
			if (count >= mPoints.size()) {
				HashMap<String, Object> pointItem = new HashMap<String, Object>();
				pointItem.put("Id", count);
				pointItem.put("PointX", upX);
				pointItem.put("PointY", upY);
				pointItem.put("NextId", count + 1);
				mPoints.add(pointItem);
			} else {
				mPoints.get(count).put("PointX", upX);
				mPoints.get(count).put("PointY", upY);
			}
			invalidate();
			break;
		}
	}
	
	private void drawEachLine(Canvas canvas, HashMap<String, Object> hashPoint) {
		int nextId;
		
		if (hashPoint == null) return;
		nextId = (Integer) hashPoint.get("NextId");
		// Stops at the last point, whose NextId has no entry yet; the recursion depth equals the
		// number of points.
		if (nextId > 0 && mPoints.size() > nextId) {
			float x = (Float) hashPoint.get("PointX");
			float y = (Float) hashPoint.get("PointY");
			canvas.drawLine(
					(Float) hashPoint.get("PointX"), 
					(Float) hashPoint.get("PointY"), 
					(Float) mPoints.get(nextId).get("PointX"), 
					(Float) mPoints.get(nextId).get("PointY"),
					mPaint);
			// The segment ending at index count belongs to the current gesture, so the marker is
			// centered on its start point, for example point 0 while the first stroke is drawn.
			if ((Integer) hashPoint.get("NextId") == count) {
				mPointIV.layout((int) x - mPointImgWidth / 2, (int) y - mPointImgHeight / 2, 
						(int) x + mPointImgWidth / 2, (int) y + mPointImgHeight / 2);
			}
			drawEachLine(canvas, mPoints.get(nextId));
		}
		
	}
}
