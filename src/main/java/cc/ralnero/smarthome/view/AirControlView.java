/*
 * Draws a half-circle gauge in the top half of a square centred at half the screen width, with
 * values 19 to 28 mapped to 0 to 180 degrees at 20 degrees per step. setSpeed and setAssignSpeed
 * hold the current value and a target value, and onDraw paints one wedge per value from the left
 * edge. run, used as a thread body, changes speed every 50 ms by a step chosen by type and passes
 * it to setSpeed, which clamps it and triggers a redraw. The field start, set from another thread,
 * ends the loop.
 */
package cc.ralnero.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class AirControlView extends View implements Runnable {

	private Context mContext;

	// 画笔
	private Paint mPaint;
	private RectF speedRectF;
	private RectF speedRectFInner;

	// 圆心x
	private int pointX;
	// 圆心y
	private int pointY;

	// 半径
	private float raduis;
	private float mDensityDpi;
	private int screenWidth;
	private int screenHeight;

	int[] speedColors =  {Color.parseColor("#3FB830"),Color.parseColor("#FFC107"),Color.parseColor("#FF5722")};
	private Paint speedAreaPaint;


	private int speed = -1;

	private Paint textPaint;
	private float sRaduis;
	private float textScale;
	private int baseX;
	private int baseY;
	private float linePointerX;
	private float linePointerY;
	private int assignSpeed = -1;


	private int type;
	public void setType(int type) {
		this.type = type;
	}

	private volatile boolean start = true;
	public void setStart(boolean start) {
		this.start = start;
	}

	public AirControlView(Context context) {
		this(context, null);
	}

	public AirControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}


	/**
	 * Clamps to 19..28. While a target is pending, the smaller value is shown and the larger is
	 * kept as the target, e.g. target 25 and input 27 show 25 and keep 27. The target is cleared
	 * once the input equals it.
	 */
	public void setSpeed(int speed) {
		if (speed<19) {
			speed = 19;
		}
		if (speed>28) {
			speed = 28;
		}
		if (assignSpeed!=-1) {
			if (speed==assignSpeed) {
				this.speed = speed;
				assignSpeed = -1;
			}else {
				int minSpeed = Math.min(speed,assignSpeed);
				assignSpeed = Math.max(speed,assignSpeed);
				this.speed = minSpeed;
			}
		}else {
			this.speed = speed;
		}

		textPaint.setColor(Color.WHITE);
		// postInvalidate rather than invalidate because run calls this from a worker thread.
		postInvalidate();
	}

	public void setAssignSpeed(int speed) {
		if (speed<19) {
			speed = 19;
		}
		if (speed>28) {
			speed = 28;
		}
		assignSpeed = speed;
	}

	public AirControlView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Scales relative to 320 dpi, so 480 dpi gives 1.5, 640 gives 2 and 240 gives 0.75.
		mDensityDpi = dm.densityDpi/320f;


		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// 初始化画笔
		mPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(5*mDensityDpi);

		// Integer halving happens before the subtraction, so a 1080 px wide screen gives a radius
		// of 460 around centre (540, 540).
		raduis = screenWidth/2-80;
		pointY = pointX = screenWidth/2;



		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);


		speedAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		speedAreaPaint.setAntiAlias(true);
		speedAreaPaint.setStyle(Paint.Style.FILL);

		speedAreaPaint.setShader(generateSweepGradient(speedColors));

		// The outer rectangle is inset by one scaled pixel, and the inner one uses half the
		// radius. The 20-unit strokes drawn on them outline the band.
		speedRectF = new RectF(pointX-raduis+1*mDensityDpi,pointY-raduis+1*mDensityDpi,pointX+raduis-1*mDensityDpi,pointY+raduis-1*mDensityDpi);
		speedRectFInner = new RectF(pointX-raduis/2,pointY-raduis/2,pointX+raduis/2,pointY+raduis/2);


	}
	/**
	 * A SweepGradient starts at the 3 o'clock angle. Rotating it 180 degrees around the centre
	 * moves its first colour to the left, where every arc here starts.
	 */
	private SweepGradient generateSweepGradient(int[] colors) {

		SweepGradient sweepGradient = new SweepGradient(pointX, pointY, colors, null);
		Matrix matrix = new Matrix();
		matrix.setRotate(180.0f, pointX, pointY);
		sweepGradient.setLocalMatrix(matrix);

		return sweepGradient;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);

		drawCicle(canvas);
		drawSpeedArea(canvas);

		mPaint.setStrokeWidth(16*mDensityDpi);

		drawScale(canvas);

		textPaint.setTextSize(30*mDensityDpi);
		mPaint.setColor(Color.WHITE);
		sRaduis = raduis-50*mDensityDpi;
		textScale = Math.abs(textPaint.descent() + textPaint.ascent());
		for (int i = 19; i <= 28; i++) {
			drawText(canvas, i);
		}

	}

	private void drawCicle(Canvas canvas) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(20*mDensityDpi);
		// A start angle of 180 with a sweep of 180 traces the top half clockwise from the left.
		canvas.drawArc(speedRectF,180,180,false,mPaint);
		canvas.drawArc(speedRectFInner,180,180,false,mPaint);

		mPaint.setStrokeWidth((3*mDensityDpi));
	}

	private void drawSpeedArea(Canvas canvas) {


		int degree = 0;
		int assignDegree = 0;

		RectF speedRectF = new RectF(pointX-raduis+10*mDensityDpi,pointY-raduis+10*mDensityDpi,pointX+raduis-10*mDensityDpi,pointY+raduis-10*mDensityDpi);
		RectF speedRectFInner = new RectF(pointX-raduis/2+10*mDensityDpi,pointY-raduis/2+10*mDensityDpi,pointX+raduis/2-10*mDensityDpi,pointY+raduis/2-10*mDensityDpi);

		if (speed != -1) {

			// Each step is 20 degrees, so 19 gives 0 and 28 gives 180. Speed 22, for example,
			// sweeps 60 degrees.
			degree = (speed-19)*20;
			canvas.drawArc(speedRectF,180,degree,true,speedAreaPaint);
		}

		if (assignSpeed!=-1) {
			speedAreaPaint.setColor(0x7E3F51B5);
			assignDegree = (assignSpeed-19)*20;
			canvas.drawArc(speedRectF,180,assignDegree,true,speedAreaPaint);

		}


		speedAreaPaint.setColor(0xFF343434);
		mPaint.setColor(0xFF31303A);
		mPaint.setStyle(Paint.Style.FILL);
		// A filled wedge of the inner radius covers the centre of the wedges already drawn,
		// leaving only a band. The extra degree covers the edge of the larger wedge.
		canvas.drawArc(speedRectFInner,180,(degree >assignDegree? degree:assignDegree)+1,true,mPaint);

		mPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 画刻度
	 * @param canvas
	 */
	private void drawScale(Canvas canvas) {

		// Eighteen 20-degree turns add up to 360 degrees, which returns the canvas to its starting
		// orientation before the labels are drawn. Only steps 1 to 8 draw a tick. Steps 3 and 6,
		// at 60 and 120 degrees, get long white ticks that line up with the labels 22 and 25.
		for (int i = 0; i < 18; i++) {
			if (i<9 && i>0) {
				if (i%3 ==0) {
					mPaint.setColor(Color.WHITE);
					canvas.drawLine(pointX - raduis+10*mDensityDpi, pointY, pointX
									- raduis + 50 * mDensityDpi,
							pointY, mPaint);
				}else {
					mPaint.setColor(0xFF1C86EE);
					canvas.drawLine(pointX - raduis+10*mDensityDpi, pointY, pointX
									- raduis + 30 * mDensityDpi,
							pointY, mPaint);
				}
			}

			canvas.rotate(20, pointX, pointY);
		}
	}


	private void drawText(Canvas canvas,int textId){
		String TEXT = String.valueOf(textId);
		// Only 22 and 25 get a label. They sit at 60 degrees from the left and from the right on
		// radius sRaduis, using cos(pi/3)=0.5 and sin(pi/3)≈0.866.
		switch (textId) {
			case 22:
					baseX = (int) (pointX - sRaduis * Math.cos(Math.PI / 3)+textPaint.measureText(TEXT)/2-textScale/2);
					baseY = (int) (pointY - sRaduis * Math.sin(Math.PI / 3)+2*textScale);
					canvas.drawText(TEXT, baseX, baseY, textPaint);

				break;

			case 25:

				baseX = (int) (pointX + sRaduis * Math.cos(Math.PI / 3)-textPaint.measureText(TEXT)/2-textScale/2);
				baseY = (int) (pointY - sRaduis * Math.sin(Math.PI / 3)+2*textScale);
				canvas.drawText(TEXT, baseX, baseY, textPaint);

				break;
		}
	}

	/**
	 * 绘制文字
	 * @param canvas
	 */
	private void drawCenter(Canvas canvas) {
		textPaint.setTextSize(60*mDensityDpi);
		float tw = textPaint.measureText(String.valueOf(speed));
		 baseX = (int) (pointX-tw/2);
		 baseY = (int) (pointY + Math.abs(textPaint.descent() + textPaint.ascent())/4);
		canvas.drawText(String.valueOf(speed), baseX, baseY, textPaint);

		textPaint.setTextSize(30*mDensityDpi);
		tw = textPaint.measureText("Km/h");
		baseX = (int) (pointX-tw/2);
		baseY = (int) (pointY +  raduis/4 + Math.abs(textPaint.descent() + textPaint.ascent())/4);
		canvas.drawText("Km/h", baseX, baseY, textPaint);
	}



	@Override
	public void run() {



		while (start) {
			int changstep = -2;
			// Type 1 raises by 2 and type 2 lowers by 5. Type 3 sets 0 and then still applies the
			// default -2, ending at 0, which setSpeed lifts to 19.
			switch (type) {
				case 1:
					changstep = 2;
					break;
				case 2:
					changstep = -5;
					break;
				case 3:
					speed = 0;
					speedAreaPaint.setColor(0x7E3F51B5);
					textPaint.setColor(Color.WHITE);
					break;

				default:
					break;
			}
			speed = speed + changstep;
			if (speed<1) {
				speed=0;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt ends the loop, as does start becoming false.
				break;
			}
			setSpeed(speed);

		}
	}

}
