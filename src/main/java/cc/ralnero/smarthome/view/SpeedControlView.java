/*
 * Draws a half-circle speedometer dial on a software layer and can animate its value from a
 * background thread. onDraw paints, in order, two white outline arcs, a filled band whose sweep
 * follows speed, a ring of tick marks made by rotating the canvas, and four numeric labels placed
 * with trigonometry at the major ticks. When run executes on its own thread, it steps speed every
 * 50 ms according to type and calls setSpeed, which uses postInvalidate so the redraw is scheduled
 * on the UI thread. All geometry is fixed in the constructor from the screen width, not from the
 * view's measured size.
 */
package cc.ralnero.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class SpeedControlView extends View implements Runnable{
    private Context mContext;
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 屏幕高度
     */
    private int screenHeight;

    /**
     * 屏幕分辨率
     */
    private float mDensityDpi;

    /**
     * 画笔
     */
    private Paint mPaint;

    /**
     * 圆盘半径
     */
    private float raduis;
    /**
     * x
     */
    private int pointX;
    /**
     * y
     */
    private int pointY;
    /**
     * 中间实际速度
     */
    private int speed;

    /**
     * 画数字需要的半径
     */
    private float sRaduis;

    private Paint textPaint;
    private Paint speedAreaPaint;

    /**
     * 外圆
     */
    private RectF speedRectF;
    /**
     * 内圆
     */
    private RectF speedRectFInner;

    /**
     * 测量字体大小
     */
    private float textScale;

    /**
     * Shared scratch coordinates that drawText and drawCenter overwrite just before each
     * canvas.drawText call.
     */
    private int baseX;
    private int baseY;

    /**
     * 线条指向的x和y的位置
     */
    private float linePointerX;
    private float linePointerY;

    /**
     * Volatile so that setStart(false) from another thread is seen by the loop in run, which
     * checks it once per 50 ms step and then exits.
     */
    private volatile boolean start = true;


    public void setType(int type) {
        this.type = type;
    }

    /**
     * Selects the step run applies on each pass: 1 adds 2, 2 subtracts 5, 3 resets to 0, and any
     * other value subtracts 2.
     */
    private int type;

    public SpeedControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Scale factor relative to 320 dpi: a 480 dpi screen gives 1.5, so every "n * mDensityDpi"
        // size grows by half.
        mDensityDpi = dm.densityDpi / 320f;
        //关闭硬件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(5 * mDensityDpi);
        // Integer division happens before the subtraction, so a 1080 px wide screen gives raduis
        // 460 and a centre of (540, 540); both centre coordinates come from the screen width.
        raduis = screenWidth / 2 - 80;
        pointX = pointY = screenWidth / 2;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFFFFFF);

        speedAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        speedAreaPaint.setAntiAlias(true);
        speedAreaPaint.setStyle(Paint.Style.FILL);

        // The gradient spans the dial's full diameter from left to right, so the band's colour
        // shifts as its sweep grows; CLAMP repeats the end colours outside that span.
        Shader mShader = new LinearGradient(pointX - raduis, pointY, pointX + raduis, pointY,
                new int[]{0xFF445EED, 0xFF072AE9, 0xFF0625CE}, null,
                Shader.TileMode.CLAMP);

        speedAreaPaint.setShader(mShader);

        speedRectF = new RectF(pointX - raduis + 1.0f * mDensityDpi, pointY - raduis + 1.0f * mDensityDpi,
                pointX + raduis - 1.0f * mDensityDpi, pointY + raduis - 1.0f * mDensityDpi);

        // Half the outer radius, so the two outline arcs bound a ring between raduis / 2 and
        // raduis.
        speedRectFInner = new RectF(pointX - raduis / 2, pointY - raduis / 2, pointX + raduis / 2,
                pointY + raduis / 2);
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    /**
     * Safe to call off the UI thread because it only stores the value, resets the text colour and
     * calls postInvalidate; no range check is applied here.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
        textPaint.setColor(0xFFFFFFFF);
        postInvalidate();
    }

    public SpeedControlView(Context context) {
        this(context, null);
    }

    public SpeedControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //清屏操作方法，移植性较好
        canvas.drawColor(Color.TRANSPARENT);
        //画内圆和外圆
        drawCicle(canvas);
        // Set again on every frame because drawSpeedArea leaves this paint's colour at 0xFF343434.
        speedAreaPaint.setColor(0x7E3F51B5);
        //画速率的区域
        drawSpeedArea(canvas);
        //刻度的宽度
        mPaint.setStrokeWidth(16 * mDensityDpi);
        //画刻度,也就是中心外面的那一圈
        drawScale(canvas);
        //设置字体的大小
        textPaint.setTextSize(30 * mDensityDpi);
        mPaint.setColor(0xffffffff);
        // Labels sit 50 * mDensityDpi in from the edge, where the long major ticks end, so the
        // numbers land just inside them.
        sRaduis = raduis - 50 * mDensityDpi;
        // Ascent is negative and descent positive, so the absolute sum approximates the text
        // height used by drawText as an offset.
        textScale = textPaint.descent() + textPaint.ascent();
        textScale = Math.abs(textScale);
        //循环画四个数字
        for (int i = 6; i <= 9; i++) {
            // i * 3 yields 18, 21, 24 and 27, the only values drawText has positions for.
            drawText(canvas, i * 3);
        }
    }

    /**
     * 画内圆和外圆
     *
     * @param canvas
     */
    private void drawCicle(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(20 * mDensityDpi);
        //这里圆的第一个点，默认在圆的最左边
        canvas.drawArc(speedRectF, 180, 180, false, mPaint);
        canvas.drawArc(speedRectFInner, 180, 180, false, mPaint);
        mPaint.setStrokeWidth(3 * mDensityDpi);
    }

    private void drawSpeedArea(Canvas canvas) {
        int rotNum;
        if (speed < 150) {
            // Integer maths maps speed to degrees at 1.2 per unit: speed 50 gives 1800 / 30 = 60
            // degrees, 149 gives 178, and anything from 150 up is capped at 180.
            rotNum = speed * 36 / 30;
        } else {
            rotNum = 180;
        }
        RectF speedRectF = new RectF(pointX - raduis + 10 * mDensityDpi, pointY - raduis + 10 * mDensityDpi,
                pointX + raduis - 10 * mDensityDpi, pointY + raduis - 10 * mDensityDpi);

        RectF speedRectFInner = new RectF(pointX - raduis / 2 + 10 * mDensityDpi, pointY - raduis / 2 + 10 * mDensityDpi,
                pointX + raduis / 2 - 10 * mDensityDpi, pointY + raduis / 2 - 10 * mDensityDpi);

        // With useCenter true this fills a pie wedge from the left edge clockwise by rotNum
        // degrees, inset 10 * mDensityDpi from the outline.
        canvas.drawArc(speedRectF, 180, rotNum, true, speedAreaPaint);

        speedAreaPaint.setColor(0xFF343434);
        mPaint.setColor(0xFF31303A);
        mPaint.setStyle(Paint.Style.FILL);
        // Overpainting the same angle with a smaller dark wedge hollows out the centre, leaving a
        // ring-shaped band between the two radii.
        canvas.drawArc(speedRectFInner, 180, rotNum, true, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);

    }

    /**
     * 画刻度
     *
     * @param canvas
     */
    private void drawScale(Canvas canvas) {
        //循环画刻度
        for (int i = 0; i < 30; i++) {
            //判断是为了去掉部分刻度
            if (i < 15 && i > 0) {
                //判断初始点
                //特别的时候
                if (i % 3 == 0) {
                    // Earlier passes have rotated the canvas 12 * i degrees clockwise, so this
                    // horizontal line at 9 o'clock appears at that angle; i of 3, 6, 9 and 12 give
                    // white major ticks at 36, 72, 108 and 144 degrees.
                    mPaint.setColor(0xffffffff);
                    canvas.drawLine(pointX - raduis + 10 * mDensityDpi, pointY, pointX - raduis + 50 * mDensityDpi, pointY, mPaint);
                } else {
                    // Minor ticks are half as long; indices 0 and 15 to 29 draw nothing, so only
                    // the upper half is marked, and the 30 rotations of 12 degrees total 360,
                    // restoring the canvas orientation for drawText.
                    mPaint.setColor(0xff1c86ee);
                    canvas.drawLine(pointX - raduis + 10 * mDensityDpi, pointY, pointX - raduis + 30 * mDensityDpi, pointY, mPaint);
                }
            }
            //整体旋转的角度和方式
            canvas.rotate(12, pointX, pointY);
        }
    }

    /**
     * 画数字
     *
     * @param canvas
     * @param i
     */
    private void drawText(Canvas canvas, int i) {
        //要画的数字
        String TEXT = String.valueOf(i);
        //这里是三角函数一些运算
        switch (i) {
            // Each case puts a label on the circle of radius sRaduis at one major-tick angle
            // measured from the left: 36 degrees for 18, 72 for 21, 108 for 24 and 144 for 27; the
            // textScale terms nudge the baseline inward.
            case 18:
                baseX = (int) (pointX - sRaduis * Math.cos(2 * Math.PI / 10) + textScale);
                baseY = (int) (pointY - sRaduis * Math.sin(2 * Math.PI / 10) + textScale * 2);
                break;
            case 21:
                baseX = (int) (pointX - sRaduis * Math.cos(4 * Math.PI / 10) - textScale / 2);
                baseY = (int) (pointY - sRaduis * Math.sin(4 * Math.PI / 10) + textScale * 2);
                break;
            case 24:
                // Subtracting half the measured width centres this label on its tick point.
                baseX = (int) (pointX + sRaduis * Math.sin(2 * Math.PI / 20) - textPaint.measureText(TEXT) / 2);
                baseY = (int) (pointY - sRaduis * Math.cos(2 * Math.PI / 20) + textScale * 2);
                break;
            case 27:
                // Subtracting the full width makes the label end at its tick point on the right
                // side.
                baseX = (int) (pointX + sRaduis * Math.cos(2 * Math.PI / 10) - textPaint.measureText(TEXT) - textScale / 2);
                //这里是求正弦
                baseY = (int) (pointY - sRaduis * Math.sin(2 * Math.PI / 10) + textScale * 2);
                break;
            default:
                // Any other value reuses the baseX and baseY left by the previous call.
                break;
        }
        //画出数字
        canvas.drawText(TEXT, baseX, baseY, textPaint);
    }

    /**
     * 画中间
     *
     * @param canvas
     */
    private void drawCenter(Canvas canvas) {
        // 画数字
        textPaint.setTextSize(60 * mDensityDpi);
        float textWidth = textPaint.measureText(String.valueOf(speed));
        baseX = (int) (pointX - textWidth / 2);
        // A quarter of the text height below pointY puts the large number's baseline just under
        // the centre.
        baseY = (int) (pointY + Math.abs(textPaint.descent() + textPaint.ascent()) / 4);
        canvas.drawText(String.valueOf(speed), baseX, baseY, textPaint);

        // 画Km/h
        textPaint.setTextSize(30 * mDensityDpi);
        textWidth = textPaint.measureText("Km/h");
        baseX = (int) (pointX - textWidth / 2);
        // The unit label goes a quarter radius lower, centred the same way at the smaller size.
        baseY = (int) (pointY + raduis / 4 + Math.abs(textPaint.descent() + textPaint.ascent()) / 4);
        canvas.drawText("Km/h", baseX, baseY, textPaint);
    }

    @Override
    public void run() {
        int change=-2;
        while (start) {
            switch (type) {
                case 1:
                    change=2;
                    break;
                case 2:
                    change=-5;
                    break;
                case 3:
                    // Zeroes the speed and restores both paint colours, then continues into the
                    // default branch, whose step of -2 the clamp below turns back into 0.
                    speed=0;
                    speedAreaPaint.setColor(0x7E3F51B5);
                    textPaint.setColor(0xFFFFFFFF);
                default:
                    change=-2;
                    break;
            }

            speed+=change;
            // Clamped from below only; there is no upper limit, and drawSpeedArea caps the drawn
            // sweep at 180 degrees.
            if (speed<1){
                speed=0;
            }
            try {
                // Pausing before publishing gives about 20 updates a second; an interrupt during
                // the pause ends the loop without a final update.
                Thread.sleep(50);
                setSpeed(speed);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }

}
