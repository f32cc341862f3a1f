/*
 * Draws a translucent speedometer on a SurfaceView: 131 ticks and 14 number labels over a
 * 260-degree dial, a rotating pointer bitmap, an arc and dots for two further values, a date line,
 * the speed text and GPS satellite icons. Two inner threads share the view's fields. UpdateThread
 * reads the GPS tracker once a second and calls updateSpeed, which turns speed into target angles
 * and per-frame steps. DrawThread runs about every 30 ms while holding the view's monitor, eases
 * the current angles toward those targets and repaints. surfaceChanged must run first: it scales
 * every layout value from a 640-pixel-wide base design, builds the bitmaps, sets ready and starts
 * both threads, which surfaceDestroyed stops.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.res.ResourcesCompat;
import app.base.SpeedUnit;
import app.gps.GpsSnapshot;
import app.gps.GpsTracker;
import app.track.TrackStats;
import app.utils.AppHelper;
import luo.app.App;
import luo.speedometergpspro.R;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Callback target for its own SurfaceHolder; layout, bitmaps and threads exist only between
 * surfaceChanged and surfaceDestroyed.
 */
public class SurfaceViewSpeedPanel extends SurfaceView implements SurfaceHolder.Callback
{

	/**
	 * Surface width in pixels from the last surfaceChanged; used to compute scale and to center
	 * the date text.
	 */
	public float viewWidth = 1.0f;
	/**
	 * viewWidth / 640, applied to every base coordinate and size; for example a 1080-pixel surface
	 * gives 1.6875.
	 */
	public float scale = 1.0f;
	public Resources resources;
	/**
	 * Canvas locked by DrawThread for the current frame; drawSatelliteIcons draws on this field,
	 * so it is only valid inside DrawThread's lock/unlock window.
	 */
	public Canvas canvas;
	public SurfaceHolder surfaceHolder;
	/**
	 * Both thread fields are null while no surface exists; surfaceChanged starts a thread only
	 * when its field is null, so repeated size changes do not create a second pair.
	 */
	public DrawThread drawThread = null;
	public UpdateThread updateThread = null;
	/*判断 画布是否已初始化*/
	public boolean ready = false;

	/**
	 * Taken from App.instance in the constructor, so the application object must be set up before
	 * this view is inflated.
	 */
	public SpeedUnit mapManager;
	public GpsTracker gpsReceiver;
	public TrackStats speedInfo;
	/**
	 * Latest satellite snapshot from gpsReceiver, replaced by UpdateThread every second; null
	 * means no satellites are counted.
	 */
	public GpsSnapshot satellites = null;

	/*刻度盘 文本 尺寸/颜色*/
	public DateFormat dateFormat = null;
	public Paint paint;
	public PaintFlagsDrawFilter drawFilter;
	public Typeface digitalTypeface;
	public Typeface numberTypeface;
	public int whiteColor;
	public int grayColor;
	public int redColor;
	public int orangeRedColor;
	/**
	 * Static, so every instance shares the value last read in a constructor; used for the dot at
	 * the end of the totalAngle arc.
	 */
	public static int crimsonColor;
	public int customScaleColor;//用户自定义色

	public static int dodgerBlueColor;
	public int arcBackColor;// 弧线背景色

	/*移动速度*/
	public float pointerTargetAngle = 0.0f;//指针目标角度
	/**
	 * Written by UpdateThread as 0 when there is no fix, otherwise the tracker's speed;
	 * updateSpeed multiplies it by 3.6 for km/h.
	 */
	public float currentSpeed = 0.0f;//当前速度 m/s
	/**
	 * Degrees the pointer moves per frame in normal mode: one tenth (animSteps) of the gap between
	 * target and current angle at the last update.
	 */
	public float angleStep = 1.0f;//移动角度增量
	public float pointerAngle = 0.0f;//指针当前角度
	/**
	 * Step DrawThread actually applies to pointerAngle; 25 during the start-up sweep, then
	 * angleStep.
	 */
	public float animStep = 1.0f;// 每帧移动的角度
	/**
	 * Speed mapped onto 0..260 degrees by updateSpeed; the pointer heads for it once the start-up
	 * sweep is over.
	 */
	public float targetAngle = 0.0f;
	public float horizontalSpacing = 20.0f;// 卫星水平间距
	public float baseHorizontalSpacing = 20.0f;// 卫星水平间距基准

	/*弧线绘制区域*/
	public RectF arcBounds;

	/*卫星 速度 时间 日期*/
	public Bitmap gpsBitmap;
	public Bitmap arrowBitmap;
	/**
	 * Base-design position of the first satellite icon; startX/startY hold it multiplied by scale.
	 */
	public float baseStartX = 270.0f;
	public float baseStartY = 172.0f;
	public float startX = 270.0f;
	public float startY = 172.0f;
	/**
	 * Right edge and baseline of the speed number after scaling; the unit text starts unitTextGap
	 * to the right of it.
	 */
	public float speedTextX = 328.0f;
	public float speedTextY = 412.0f;
	public String speedText = "0.0";
	public String unitText = "KM/H";
	public float unitTextGap = 5.0f;
	/**
	 * Size used for the speed number this frame, switched by updateSpeed between the two sizes
	 * below.
	 */
	public float speedTextSize = 50.0f;
	public float speedTextSizeSmall = 50.0f;
	/**
	 * Despite its name this is 0.85 of the small size, chosen when the shown speed is 1000 or
	 * more.
	 */
	public float speedTextSizeLarge = 50.0f;
	public float unitTextSize = 38.0f;
	public float dateY = 237.0f;
	public float dateSize = 30.0f;
	public int satelliteCount = 0;// 卫星数量
	/**
	 * 1 KMH, 2 MPH, 3 fixed-scale KMH, 4 fixed-scale MPH, 5 KNOT, 6 fixed-scale KNOT, as set by
	 * setUnitMode.
	 */
	public int unitMode = 1;//单位
	/**
	 * 11, 12 and 13 pick the first, second or third label set of the unit; 10 lets updateSpeed
	 * pick one per speed and store it in scaleStep.
	 */
	public int scaleTier = 10;//刻度等级 10为自动
	/**
	 * Only read when scaleTier is 10; updateSpeed writes the chosen tier here so drawScaleByMode
	 * draws the matching labels.
	 */
	public int scaleStep = 11;//自动模式下选中的刻度等级
	public long currentTime;

	public float baseRadius = 240.0f;          // 基础刻度半径
	/**
	 * Degrees to radians, e.g. 180 gives PI; all dial angles are measured clockwise from the
	 * positive x axis because canvas y grows downward.
	 */
	public final double toRadians(double degrees) {
		return degrees * Math.PI / 180.0;
	}

	/**
	 * Dial center in base-design units; centerXPx/centerYPx hold the scaled pixel values actually
	 * drawn with.
	 */
	public float centerX;          // 中心X
	public float centerY;          // 中心Y
	/**
	 * Scaled dial radius; ticks reach outward from it and the arc and dots sit just inside it.
	 */
	public float dialRadius;       // 刻度半径

	public float centerXPx;        // 实际中心X
	public float centerYPx;        // 实际中心Y
	public float baseTextSize;     // 基础文字尺寸
	public float scaledTextSize;   // 缩放后文字尺寸

	// 刻度标签数组（按单位/刻度等级组织）
	public final int[] scaleLabels0, scaleLabels1, scaleLabels2;   // KMH 模式
	/**
	 * Each set has 14 labels, one every 20 degrees, so index 13 is the full-scale value that maps
	 * to 260 degrees; sets 9 to 11 are used by the fixed-scale modes 3, 4 and 6.
	 */
	public final int[] scaleLabels3, scaleLabels4, scaleLabels5;   // MPH 模式
	public final int[] scaleLabels6, scaleLabels7, scaleLabels8;   // KNOT 模式
	public final int[] scaleLabels9, scaleLabels10, scaleLabels11; // 固定刻度模式

	// 数字标签 位置
	public float baseLabelX0, baseLabelY0, labelX0, labelY0;
	/**
	 * Only positions 0 to 6 are stored; drawLabels mirrors them across the vertical center line to
	 * place labels 7 to 13.
	 */
	public float baseLabelX1, baseLabelY1, labelX1, labelY1;
	public float baseLabelX2, baseLabelY2, labelX2, labelY2;
	public float baseLabelX3, baseLabelY3, labelX3, labelY3;
	public float baseLabelX4, baseLabelY4, labelX4, labelY4;
	public float baseLabelX5, baseLabelY5, labelX5, labelY5;
	public float baseLabelX6, baseLabelY6, labelX6, labelY6;

	/**
	 * Line widths and lengths are fractions of dialRadius and are recomputed in surfaceChanged;
	 * the lengths exceed 1.0 so each tick runs from outside the dial circle in to the circle.
	 */
	public float tickLongWidth;      // 长刻度线宽
	public float tickShortWidth;     // 短刻度线宽
	public float minorTickWidth;     // 极小刻度线宽
	public float longTickLen;        // 长刻度线长
	public float shortTickLen;       // 短刻度线长
	public float minorTickLen;       // 极小刻度线长

	/**
	 * Reused every frame by setBitmapMatrix to place and rotate the pointer bitmap.
	 */
	public Matrix arrowMatrix = new Matrix();// 欲画指针矩阵

	/**
	 * Scaled pivot of the pointer; equals the dial center after surfaceChanged.
	 */
	public float arrowX = 320.0f;
	public float arrowY = 301.0f;
	/**
	 * Base dial center on the 640-wide design; every other base coordinate is laid out around it.
	 */
	public float centerXBase = 320.0f;      // 表盘中心 基准X
	public float centerYBase = 301.0f;      // 表盘中心 基准Y
	public float dialTextSizeA = 38.0f;
	public float dialTextGap = 5.0f;// 文本间隔
	public float dialTextXA = 328.0f;
	public float dialTextYA = 412.0f;
	public float dialTextSizeB = 50.0f;
	public float dateTextSize = 30.0f;
	public float dateBaseline = 237.0f;//日期基准行
	/**
	 * Shader applied to ticks the pointer has passed; null when the scale color is plain white
	 * without the gradient.
	 */
	public SweepGradient sweepGradient;//画笔扫描渐变
	/**
	 * Radius of the two dots in base units; dotRadius is its scaled value and also sets the arc's
	 * inset and stroke width.
	 */
	public float dotRadiusBase;// 圆点半径基准
	public float dotRadius;//圆点半径
	public float arcStrokeWidth;// 圆弧线宽
	/**
	 * The total and average values each use the same four fields as the pointer: a target from
	 * updateSpeed, a goal copied by DrawThread, a step, and the current drawn angle.
	 */
	public float totalAngleTarget;// 目标角度
	public float totalAngleGoal;// 动画目标角度
	public float totalAngleStep;// 移动角度增量
	public float totalAngle;// 当前角度

	public float totalAngleStepUsed;// 总角度增量(=totalAngleStep)
	public float avgAngleTarget;// 目标角度
	public float avgAngleGoal;// 动画目标角度
	public float avgAngleStep;// 移动角度增量
	public float avgAngle;// 当前角度

	public float avgAngleStepUsed;// 均角度增量(=avgAngleStep)
	/**
	 * Number of frames a move should take; a step is gap / animSteps, so with the 30 ms frame
	 * delay a change settles in about ten frames.
	 */
	public int animSteps;//动画总步数

	/**
	 * Starts the one-time sweep: DrawThread sets it false on its first ready frame and no code in
	 * this class sets it back to true.
	 */
	public boolean firstFrame = true;//是否新绘制
	public boolean rampUpDone = false;//加速完成
	public boolean rampDownDone = false;//减速完成
	public boolean gradientEnabled = false;//彩色渐变开关

	/**
	 * 构造函数
	 */
	public SurfaceViewSpeedPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Start with base values so scaled fields hold usable numbers before surfaceChanged
		// rescales them.
		centerX = centerXBase;// 320
		centerY = centerYBase;// 301
		dialRadius = baseRadius;// 240
		centerXPx = centerX;// 中心x
		centerYPx = centerY;// 中心y
		baseTextSize = 30;
		scaledTextSize = 30;
		// Every array must keep 14 entries: drawLabels reads indexes 0 to 13 and updateSpeed uses
		// index 13 as the full-scale value.
		scaleLabels0 = new int[]{0, 20, 40, 60, 80, 100, 120, 140, 160, 180, 200, 220, 240, 260};
		scaleLabels1 = new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330, 360, 390};
		scaleLabels2 = new int[]{0, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300};
		scaleLabels3 = new int[]{0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130};
		scaleLabels4 = new int[]{0, 20, 40, 60, 80, 100, 120, 140, 160, 180, 200, 220, 240, 260};
		scaleLabels5 = new int[]{0, 60, 120, 180, 240, 300, 360, 420, 480, 540, 600, 660, 720, 780};
		scaleLabels6 = new int[]{0, 7, 14, 21, 28, 35, 42, 49, 56, 63, 70, 77, 84, 91};
		scaleLabels7 = new int[]{0, 16, 32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208};
		scaleLabels8 = new int[]{0, 50, 100, 150, 200, 250, 300, 350, 400, 450, 500, 550, 600, 650};
		scaleLabels9 = new int[]{0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65};
		scaleLabels10 = new int[]{0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 36, 39};
		scaleLabels11 = new int[]{0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26};

		// 刻度 刻度长 线宽
		tickLongWidth = dialRadius * 0.022f;
		// Same formulas as in surfaceChanged, computed here with the unscaled radius of 240.
		tickShortWidth = dialRadius * 0.005f;
		minorTickWidth = dialRadius * 0.005f;
		longTickLen = dialRadius * 1.16f;
		shortTickLen = dialRadius * 1.1f;
		minorTickLen = dialRadius * 1.06f;

		// 刻度盘坐标值
		baseLabelX0 = 143;
		// Base label positions; surfaceChanged multiplies each by scale into labelX/labelY.
		baseLabelY0 = 456;
		labelX0 = 143;
		labelY0 = 456;

		baseLabelX1 = 105;
		baseLabelY1 = 390;
		labelX1 = 105;
		labelY1 = 390;

		baseLabelX2 = 90;
		baseLabelY2 = 315;
		labelX2 = 90;
		labelY2 = 315;

		baseLabelX3 = 105;
		baseLabelY3 = 241;
		labelX3 = 105;
		labelY3 = 241;

		baseLabelX4 = 143;
		baseLabelY4 = 174;
		labelX4 = 143;
		labelY4 = 174;

		baseLabelX5 = 192;
		baseLabelY5 = 127;
		labelX5 = 192;
		labelY5 = 127;

		baseLabelX6 = 278;
		baseLabelY6 = 101;
		labelX6 = 278;
		labelY6 = 101;

		totalAngleTarget = 0;
		totalAngleGoal = 0;
		totalAngleStep = 0;
		totalAngle = 0;
		totalAngleStepUsed = 0;
		avgAngleTarget = 0;
		avgAngleGoal = 0;
		avgAngleStep = 0;
		avgAngle = 0;
		avgAngleStepUsed = 0;
		animSteps = 10;

		dotRadiusBase = 4;
		dotRadius = 4;
		arcStrokeWidth = 1;

		// 画笔
		resources = getResources();
		// Places the surface above the window so its transparent pixels show the content behind
		// it.
		this.setZOrderOnTop(true);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		// PixelFormat.TRANSLUCENT gives the surface an alpha channel, which the per-frame CLEAR
		// relies on.
		surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);//像素格式 -3指半透明
		setFocusable(true);
		paint = new Paint();
		paint.setSubpixelText(true);
		paint.setDither(true);
		paint.setAntiAlias(true);//抗锯齿
		paint.setFilterBitmap(true);
		// Applied to the locked canvas each frame so text, lines and the rotated bitmap are drawn
		// anti-aliased and filtered.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);//3指ANTI_ALIAS_FLAG|FILTER_BITMAP_FLAG

		digitalTypeface = ResourcesCompat.getFont(context, R.font.digital);//数字
		numberTypeface = ResourcesCompat.getFont(context, R.font.roboto_regular_number);
		whiteColor = resources.getColor(R.color.white);
		grayColor = resources.getColor(R.color.gray);
		redColor = resources.getColor(R.color.red);
		orangeRedColor = resources.getColor(R.color.orangered);
		arcBackColor = resources.getColor(R.color.gray);

		crimsonColor = resources.getColor(R.color.crimson);
		dodgerBlueColor = resources.getColor(R.color.dodgerblue);

		customScaleColor = whiteColor;

		// 日期格式
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, resources.getConfiguration().locale);

		// 获取SpeedUnit实例
		mapManager = App.instance.getMapManager();

		// Track statistics and GPS tracker both come from the manager; UpdateThread and
		// updateSpeed read them without null checks.
		speedInfo = mapManager.getTrackStats();
		gpsReceiver =mapManager.getGpsTracker();

	}


	/**
	 * 绘制刻度标签，根据速度单位/刻度预设选择
	 */
	public final void drawScaleByMode(Canvas canvas, Paint outlinePaint) {
		// Chooses the label set from unitMode and scaleTier; in auto tier 10 it follows scaleStep,
		// and any unlisted combination draws no labels.
		switch (unitMode) {
			case 1:// KMH
				switch (scaleTier) {
					case 11:
						drawLabels(canvas, outlinePaint, scaleLabels0);
						break;
					case 12:
						drawLabels(canvas, outlinePaint, scaleLabels1);
						break;
					case 13:
						drawLabels(canvas, outlinePaint, scaleLabels2);
						break;
					// scaleStep is written by updateSpeed, so before the first update this draws
					// the first KMH set.
					case 10: // 自动选择
						switch (scaleStep) {
							case 11:
								drawLabels(canvas, outlinePaint, scaleLabels0);
								break;
							case 12:
								drawLabels(canvas, outlinePaint, scaleLabels1);
								break;
							case 13:
								drawLabels(canvas, outlinePaint, scaleLabels2);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			case 2:// MPH
				switch (scaleTier) {
					case 11:
						drawLabels(canvas, outlinePaint, scaleLabels3);
						break;
					case 12:
						drawLabels(canvas, outlinePaint, scaleLabels4);
						break;
					case 13:
						drawLabels(canvas, outlinePaint, scaleLabels5);
						break;
					case 10: // 自动选择
						switch (scaleStep) {
							case 11:
								drawLabels(canvas, outlinePaint, scaleLabels3);
								break;
							case 12:
								drawLabels(canvas, outlinePaint, scaleLabels4);
								break;
							case 13:
								drawLabels(canvas, outlinePaint, scaleLabels5);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			// Fixed-scale modes ignore scaleTier and always draw their single set.
			case 3://AKMH
				drawLabels(canvas, outlinePaint, scaleLabels9);
				break;
			case 4://AMPH
				drawLabels(canvas, outlinePaint, scaleLabels10);
				break;
			case 5://KNOT
				switch (scaleTier) {
					case 11:
						drawLabels(canvas, outlinePaint, scaleLabels6);
						break;
					case 12:
						drawLabels(canvas, outlinePaint, scaleLabels7);
						break;
					case 13:
						drawLabels(canvas, outlinePaint, scaleLabels8);
						break;
					case 10: // 自动选择
						// After this inner switch control continues into the outer default, which
						// only breaks, so the result matches the other units.
						switch (scaleStep) {
							case 11:
								drawLabels(canvas, outlinePaint, scaleLabels6);
								break;
							case 12:
								drawLabels(canvas, outlinePaint, scaleLabels7);
								break;
							case 13:
								drawLabels(canvas, outlinePaint, scaleLabels8);
								break;
							default:
								break;
						}
					default:
						break;
				}
				break;
			case 6://AKNOT
				drawLabels(canvas, outlinePaint, scaleLabels11);
				break;
			default:
				break;
		}
	}


	/**
	 * 绘制刻度线
	 */
	public final void drawTicks(Canvas canvas, Paint paint) {
		// 刻度线绘制循环
		paint.setStyle(android.graphics.Paint.Style.FILL);
		// Alpha can be left at 100 by the arc drawn in the previous frame, so it is reset here.
		paint.setAlpha(255);// 透明度
		//  每2度一个刻度
		for (int tickIndex = 0; tickIndex <= 130; tickIndex++) {
			// 131 ticks, 2 degrees apart, cover 260 degrees starting at 140 degrees. Tick i stands
			// for angle 2i, which is compared with pointerAngle because that field holds the
			// pointer angle.
			int speedLimit = tickIndex * 2;// 刻度角度偏移
			// Screen angle of the tick: 140 degrees is lower left, 270 is straight up and 400 (40)
			// is lower right.
			double tickScaleAngle = speedLimit + 140;// 刻度角度
			// Cleared each iteration so a shader set for a passed tick does not carry over to
			// later ticks.
			paint.setShader((android.graphics.Shader) null);// 清除Shader

			float tickLength;
			// Indexes 0 to 119 cover the first 240 degrees in white and gray; 120 to 130 form the
			// last 20 degrees in red.
			if (tickIndex < 120) {
				if (tickIndex % 5 == 0) {
					// Ticks at an offset below the pointer's angle take the sweep gradient, so the
					// passed part of the scale is colored; e.g. pointer at 72 colors indexes 0 to
					// 35.
					if (pointerAngle > speedLimit) {
						paint.setShader(sweepGradient);// 刻度线渐变
					}
					paint.setColor(whiteColor);// 刻度线颜色
					if (tickIndex % 10 == 0) {
						paint.setStrokeWidth(tickLongWidth);// 画笔宽度
						tickLength = longTickLen;// 长度
					} else {
						paint.setStrokeWidth(tickShortWidth);
						tickLength = shortTickLen;
					}
				} else {
					if (pointerAngle > speedLimit) {
						paint.setShader(sweepGradient);
					}
					paint.setColor(grayColor);
					paint.setStrokeWidth(minorTickWidth);
					tickLength = minorTickLen;
				}
			} else if (tickIndex % 5 == 0) {
				if (pointerAngle > speedLimit) {
					paint.setShader(sweepGradient);
				}
				// Red zone: every fifth tick is longer, every tenth longest, as in the white part.
				paint.setColor(redColor);
				if (tickIndex % 10 == 0) {
					paint.setStrokeWidth(tickLongWidth);
					tickLength = longTickLen;
				} else {
					paint.setStrokeWidth(tickShortWidth);
					tickLength = shortTickLen;
				}
			} else {
				// The color set here is replaced by redColor on the next line, so minor red ticks
				// stay red whatever the pointer angle.
				if (pointerAngle > speedLimit) {
					paint.setColor(orangeRedColor);
				}
				paint.setColor(redColor);
				paint.setStrokeWidth(minorTickWidth);
				tickLength = minorTickLen;
			}

			// 计算刻度线端点坐标
			double xStart = (double) centerXPx + (double) tickLength * Math.cos(toRadians(tickScaleAngle));
			double yStart = (double) centerYPx + (double) tickLength * Math.sin(toRadians(tickScaleAngle));
			double xEnd = (double) centerXPx + (double) dialRadius * Math.cos(toRadians(tickScaleAngle));
			double yEnd = (double) centerYPx + (double) dialRadius * Math.sin(toRadians(tickScaleAngle));
			canvas.drawLine((float) xStart, (float) yStart, (float) xEnd, (float) yEnd, paint);
		}
	}

	/**
	 * 绘制刻度标签
	 */
	public final void drawLabels(Canvas canvas, Paint paint, int[] labels) {
		// 设置字体样式
		paint.setTypeface(numberTypeface);
		// Label size, typeface and bold are set here because DrawThread changes the same shared
		// paint for other text.
		paint.setTextSize(scaledTextSize);
		paint.setFakeBoldText(true);
		paint.setColor(whiteColor);
		paint.setTextAlign(android.graphics.Paint.Align.LEFT);

		// 绘制刻度数字
		canvas.drawText("" + labels[0], labelX0, labelY0, paint);
		// Labels 0 to 5 run up the left side at 20-degree spacing, left-aligned at their stored
		// points.
		canvas.drawText("" + labels[1], labelX1, labelY1, paint);
		canvas.drawText("" + labels[2], labelX2, labelY2, paint);
		canvas.drawText("" + labels[3], labelX3, labelY3, paint);
		canvas.drawText("" + labels[4], labelX4, labelY4, paint);
		canvas.drawText("" + labels[5], labelX5, labelY5, paint);

		// 绘制中点数字
		paint.setTextAlign(android.graphics.Paint.Align.CENTER);
		// Labels 6 and 7 sit either side of the top, centered; 7 is mirrored from 6 with x' = 2 *
		// centerXPx - x.
		canvas.drawText("" + labels[6], labelX6, labelY6, paint);
		canvas.drawText("" + labels[7], 2.0f * centerXPx - labelX6, labelY6, paint);

		paint.setTextAlign(android.graphics.Paint.Align.RIGHT);
		// Right-side labels mirror the left ones in reverse order and are right-aligned so their
		// text grows away from the dial; label 13 mirrors label 0.
		canvas.drawText("" + labels[13], 2.0f * centerXPx - labelX0, labelY0, paint);
		canvas.drawText("" + labels[12], 2.0f * centerXPx - labelX1, labelY1, paint);
		canvas.drawText("" + labels[11], 2.0f * centerXPx - labelX2, labelY2, paint);
		canvas.drawText("" + labels[10], 2.0f * centerXPx - labelX3, labelY3, paint);
		canvas.drawText("" + labels[9], 2.0f * centerXPx - labelX4, labelY4, paint);
		canvas.drawText("" + labels[8], 2.0f * centerXPx - labelX5, labelY5, paint);

		paint.setFakeBoldText(false);
	}

	/**
	 * 绘制卫星图标
	 */
	public final void drawSatelliteIcons(int col, Bitmap bitmap) {
		// Draws col icons in a row starting at (startX, startY), horizontalSpacing apart; uses the
		// canvas field, so it must run while DrawThread holds the locked canvas.
		for(int c = 0;c < col;++c){
			this.canvas.drawBitmap(bitmap, c * horizontalSpacing + startX, startY, paint);
		}
	}

	// 获取自定义颜色
	public int getCustomScaleColor() {
		return this.customScaleColor;
	}

	/**
	 * 更新速度，获取速度单位
	 */
	public void updateSpeed() {
		// m/s to km/h, then km/h to miles per hour and to knots; e.g. 20 m/s gives 72 km/h, about
		// 44.7 mph and 38.9 knots.
		float speedKmh = this.currentSpeed * 3.6f;
		float speedMph = speedKmh * 0.62137f;
		float speedKnots = speedKmh * 0.53996f;
		// Stays 1.0 if scaleTier is not 10 to 13 in a tiered mode, so any speed of 1 or more then
		// maps to the full 260 degrees.
		float speedLimit = 1.0f;

		// Both track values get the same 3.6 factor as the speed and are drawn on the same scale
		// as the pointer.
		float totalKmh = speedInfo.totalDistance * 3.6f;
		float averageMovingSpeed = speedInfo.avgSpeed * 3.6f;


		switch (this.unitMode) {
			case 1:// KMH
				// A shown value of 1000 or more has four digits before the decimal point, so the
				// 0.85 size is used.
				if (speedKmh >= 1000.0f) {
					speedTextSize = speedTextSizeLarge;
				} else {
					speedTextSize = speedTextSizeSmall;
				}

				// Locale.ENGLISH keeps a dot as decimal separator whatever the device locale; one
				// decimal place, e.g. "72.0".
				speedText = String.format(Locale.ENGLISH, "%.1f", new Object[]{speedKmh});
				unitText = "KM/H";

				// 根据速度值自动选择刻度等级
				switch (scaleTier) {
					case 10:
						// Auto tier picks the smallest set whose top value covers the speed: 72
						// km/h fits 260 (tier 11), 300 km/h fits 390 (tier 12), above 390 uses
						// 1300 (tier 13).
						if (speedKmh <= scaleLabels0[13]) {
							speedLimit = scaleLabels0[13];
							scaleStep = 11;
						} else if (speedKmh > scaleLabels0[13] && speedKmh <= scaleLabels1[13]) {
							speedLimit = scaleLabels1[13];
							scaleStep = 12;
						} else if (speedKmh > scaleLabels1[13]) {
							speedLimit = scaleLabels2[13];
							scaleStep = 13;
						}
						break;
					case 11:
						speedLimit = scaleLabels0[13];
						break;
					case 12:
						speedLimit = scaleLabels1[13];
						break;
					case 13:
						speedLimit =  scaleLabels2[13];
						break;
				}
				// 计算角度
				this.targetAngle =  scaleAngle(speedKmh > speedLimit ? speedLimit : speedKmh, speedLimit);
				// The total and average values are not clamped before mapping; the 0..260 clamp
				// below bounds them.
				this.totalAngleTarget = scaleAngle(totalKmh,speedLimit);
				this.avgAngleTarget=scaleAngle(averageMovingSpeed,speedLimit);
				break;

			case 2: // MPH
				if (speedMph >= 1000.0f) {
					speedTextSize = speedTextSizeLarge;
				} else {
					speedTextSize = speedTextSizeSmall;
				}

				speedText = String.format(Locale.ENGLISH, "%.1f", new Object[]{speedMph});
				unitText = " MPH";

				switch (scaleTier) {
					case 10: // 自动
						if (speedMph <= scaleLabels3[13]) {
							speedLimit = scaleLabels3[13];
							scaleStep = 11; // 预设1
						} else if (speedMph > scaleLabels3[13] && speedMph <= scaleLabels4[13]) {
							speedLimit = scaleLabels4[13];
							scaleStep = 12; // 预设2
						} else if (speedMph > scaleLabels4[13]) {
							speedLimit = scaleLabels5[13];
							scaleStep = 13; // 预设3
						}
						break;
					case 11:
						speedLimit = scaleLabels3[13];
						break;
					case 12:
						speedLimit = scaleLabels4[13];
						break;
					case 13:
						speedLimit = scaleLabels5[13];
						break;
				}

				// Speed above the chosen full scale is first limited to it, so the pointer stops
				// at 260 degrees; e.g. fixed tier 11 at 150 mph gives 260.
				this.targetAngle = scaleAngle(speedMph > speedLimit ? speedLimit : speedMph, speedLimit);
				this.totalAngleTarget = scaleAngle(totalKmh * 0.62137f, speedLimit);
				this.avgAngleTarget = scaleAngle(averageMovingSpeed * 0.62137f, speedLimit);

				break;

			case 3: // AKmh
				if (speedKmh >= 1000.0f) {
					speedTextSize = speedTextSizeLarge;
				} else {
					speedTextSize = speedTextSizeSmall;
				}

				speedText = String.format(Locale.ENGLISH, "%.1f", new Object[]{speedKmh});
				unitText = "KM/H";
				// Fixed-scale KMH uses only the 0..65 set, so for example 30 km/h maps to 260 / 65
				// * 30 = 120 degrees.
				this.targetAngle = scaleAngle(speedKmh > scaleLabels9[13] ? scaleLabels9[13] : speedKmh, scaleLabels9[13]);
				this.totalAngleTarget = scaleAngle(totalKmh,scaleLabels9[13]);
				this.avgAngleTarget=scaleAngle(averageMovingSpeed,scaleLabels9[13]);

				break;
			case 4: //AMPH
				if (speedMph >= 1000.0f) {
					speedTextSize = speedTextSizeLarge;
				} else {
					speedTextSize = speedTextSizeSmall;
				}

				speedText = String.format(Locale.ENGLISH, "%.1f", new Object[]{speedMph});
				unitText = " MPH";
				this.targetAngle = scaleAngle(speedMph > scaleLabels10[13] ? scaleLabels10[13] : speedMph, scaleLabels10[13]);
				this.totalAngleTarget= scaleAngle(totalKmh*0.62137f,scaleLabels10[13]);
				this.avgAngleTarget=scaleAngle(averageMovingSpeed*0.62137f,scaleLabels10[13]);
				break;
			case 5: // KNOT
				if (speedKnots >= 1000.0f) {
					speedTextSize = speedTextSizeLarge;
				} else {
					speedTextSize = speedTextSizeSmall;
				}

				speedText = String.format(Locale.ENGLISH, "%.1f", new Object[]{speedKnots});
				unitText = "KNOT";
				switch (scaleTier) {
					case 10: // 自动
						if (speedKnots <= scaleLabels6[13]) {
							speedLimit = scaleLabels6[13];
							scaleStep = 11;
						} else if (speedKnots > scaleLabels6[13] && speedKnots <= scaleLabels7[13]) {
							speedLimit = scaleLabels7[13];
							scaleStep = 12;
						} else if (speedKnots > scaleLabels7[13]) {
							speedLimit = scaleLabels8[13];
							scaleStep = 13;
						}
						break;
					case 11:
						speedLimit = scaleLabels6[13];
						break;
					case 12:
						speedLimit = scaleLabels7[13];
						break;
					case 13:
						speedLimit = scaleLabels8[13];
						break;
				}

				this.targetAngle = scaleAngle(speedKnots > speedLimit ? speedLimit : speedKnots, speedLimit);
				this.totalAngleTarget = scaleAngle(totalKmh*0.53996f,speedLimit);
				this.avgAngleTarget=scaleAngle(averageMovingSpeed * 0.53996f, speedLimit);
				break;
			case 6://AKNOT
				if (speedKnots >= 1000.0f) {
					speedTextSize = speedTextSizeLarge;
				} else {
					speedTextSize = speedTextSizeSmall;
				}

				speedText = String.format(Locale.ENGLISH, "%.1f", new Object[]{speedKnots});
				unitText = "KNOT";
				this.targetAngle = scaleAngle(speedKnots > scaleLabels11[13] ? scaleLabels11[13] : speedKnots, scaleLabels11[13]);
				this.totalAngleTarget = scaleAngle(totalKmh*0.53996f,scaleLabels11[13]);
				this.avgAngleTarget=scaleAngle(averageMovingSpeed * 0.53996f, scaleLabels11[13]);
				break;

		}

		if (this.targetAngle > 260.0f) {
			this.targetAngle = 260.0f;
		} else if (this.targetAngle < 0.0f) {
			this.targetAngle = 0.0f;
		}

		// 速度动画步长
		this.angleStep = Math.abs((this.targetAngle - this.pointerAngle) / this.animSteps);

		// 总角度动画
		if (this.totalAngleTarget > 260.0f) {
			// Same 0..260 clamp for the total angle, then a step that closes the gap in animSteps
			// frames.
			this.totalAngleTarget = 260.0f;
		} else if (this.totalAngleTarget < 0.0f) {
			this.totalAngleTarget = 0.0f;
		}
		// Math.abs keeps the step positive; DrawThread decides the direction by comparing goal and
		// current angle.
		this.totalAngleStep = Math.abs((this.totalAngleTarget - this.totalAngle) / this.animSteps);

		// 均角度动画
		if (this.avgAngleTarget > 260.0f) {
			this.avgAngleTarget = 260.0f;
		} else if (this.avgAngleTarget < 0.0f) {
			this.avgAngleTarget = 0.0f;
		}
		// Example: average target 130, current 100, animSteps 10 gives 3 degrees per frame.
		this.avgAngleStep = Math.abs((this.avgAngleTarget - this.avgAngle) / this.animSteps);
	}


	/**
	 * 释放图形
	 */
	public final synchronized void releaseBitmaps() {
		// Clearing ready under the view's monitor makes DrawThread skip frames before the bitmaps
		// below are recycled.
		this.ready = false;
		recycleBitmap(this.gpsBitmap);
		recycleBitmap(this.arrowBitmap);
		// Requests a collection after freeing the bitmaps; the runtime may ignore it.
		System.gc();
	}


	/**
	 * 释放Bitmap
	 */
	public void recycleBitmap(Bitmap bitmap) {
		// Skips null and already-recycled bitmaps, so releaseBitmaps can run on a view that never
		// built them or run twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 设置指针Matrix
	 */
	public void setBitmapMatrix(Matrix matrix, Bitmap bitmap, float rotateDegree, float centerX, float centerY) {
		// The translation puts the bitmap's center on (centerX, centerY).
		matrix.setTranslate(centerX - bitmap.getWidth() / 2.0f, centerY - bitmap.getHeight() / 2.0f);
		// preRotate applies the rotation in bitmap space first, turning the image about its own
		// center before it is moved, so the pointer spins in place on the dial center.
		matrix.preRotate(rotateDegree, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
	}


	// 设置刻度颜色方案
	public void setScaleColor(int color, boolean useGradient) {
		this.customScaleColor = color;
		this.gradientEnabled = useGradient;
		updateSweepGradient(color, useGradient);
	}

	// 设置速度单位和刻度方案
	public void setUnitMode(int vehicleMode, int speedUnit) {
		// vehicleMode 1 selects the single fixed scale of the unit; any other value selects the
		// tiered modes. speedUnit 2 is MPH, 1 is KMH and any other value knots.
		if (vehicleMode == 1) {
			// 固定刻度
			if (speedUnit == 2) {
				this.unitMode = 4; // AMPH
			} else if (speedUnit == 1) {
				this.unitMode = 3; // AKMH
			} else {
				this.unitMode = 6; // AKNOT
			}
		} else {
			// 按刻度等级
			if (speedUnit == 2) {
				this.unitMode = 2; // MPH
			} else if (speedUnit == 1) {
				this.unitMode = 1; // KMH
			} else {
				this.unitMode = 5; // KNOT
			}
		}
	}

	/**
	 * 更新扫描渐变
	 */
	public final void updateSweepGradient(int color, boolean useGradient) {
		// With the gradient on, passed ticks go from lime through yellow and orange to firebrick
		// along the sweep.
		if (useGradient) {
			int[] gradientColors = new int[]{resources.getColor(R.color.lime),
					resources.getColor(R.color.greenyellow),
					resources.getColor(R.color.yellow),
					resources.getColor(R.color.gold),
					resources.getColor(R.color.orange),
					resources.getColor(R.color.orangered),
					resources.getColor(R.color.red),
					resources.getColor(R.color.firebrick)};
			// SweepGradient positions are fractions of a full turn measured from its start angle,
			// which the rotation below moves to 45 degrees.
			float[] positions = new float[]{0.35f, 0.45f, 0.55f, 0.65f, 0.75f, 0.85f, 0.95f, 1.0f};
			this.sweepGradient = new SweepGradient(centerXPx, centerYPx, gradientColors, positions);
		} else if (color != whiteColor) {
			// A custom non-white color holds until 0.9 of the turn, then blends to red by 1.0.
			int[] singleColors = new int[]{color, resources.getColor(R.color.red)};
			float[] positions = new float[]{0.9f, 1.0f};
			this.sweepGradient = new SweepGradient(centerXPx, centerYPx, singleColors, positions);
		} else {
			this.sweepGradient = null;
		}

		// Rotating 45 degrees clockwise about the dial center moves the gradient start to 45
		// degrees, so 0.9 falls at 45 + 324 = 369 degrees, 229 degrees into the 140..400 dial.
		if (this.sweepGradient != null) {
			android.graphics.Matrix rotateMatrix = new android.graphics.Matrix();
			rotateMatrix.setRotate(45.0f, centerXPx, centerYPx);
			this.sweepGradient.setLocalMatrix(rotateMatrix);
		}
	}

	/**
	 * Only writes pointerTargetAngle; DrawThread overwrites that field on every normal frame with
	 * targetAngle.
	 */
	public void setTargetSpeedAngle(float targetAngle) {
		this.pointerTargetAngle = targetAngle;
	}

	/**
	 * 更新 刻度 标签 位置
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Stored before the size check, so viewWidth can hold a zero width while the rest keeps
		// the old layout.
		this.viewWidth = (float) width;
		// Zero-sized surfaces skip all layout, bitmap and thread work.
		if (width > 0 && height > 0) {
			// Runs before the synchronized block and is synchronized itself, so DrawThread sees
			// ready false and stops drawing with the old bitmaps first.
			this.releaseBitmaps();
			synchronized (SurfaceViewSpeedPanel.this) {
				// 屏幕宽度/640（基准宽度）得到缩放
				this.scale = this.viewWidth / 640.0f;
				// Every layout value below is a base-design value times scale, computed while
				// holding the monitor so DrawThread never draws a half-updated layout.
				this.speedTextX = this.dialTextXA * this.scale;//文本x
				this.speedTextY = this.dialTextYA * this.scale;
				this.unitTextGap = this.dialTextGap * this.scale;//文本间隔
				this.speedTextSize = this.dialTextSizeB * this.scale;//文本尺寸
				// Small is the normal size; large is 0.85 of it, for four-digit speeds.
				this.speedTextSizeSmall = this.speedTextSize;
				this.speedTextSizeLarge = this.speedTextSize * 0.85f;// 字号缩小0.85
				this.unitTextSize = this.dialTextSizeA * this.scale;
				this.startX = this.baseStartX * this.scale;//卫星图标位置
				this.startY = this.baseStartY * this.scale;
				this.horizontalSpacing = this.baseHorizontalSpacing * this.scale;
				this.dateY = this.dateBaseline * this.scale;//日期

				this.dateSize = this.dateTextSize * this.scale;
				this.arrowX = this.centerXBase * this.scale;//指针中心x
				this.arrowY = this.centerYBase * this.scale;//指针中心y
				// Radius and center must be rescaled before the tick sizes, arc bounds, gradient
				// and labels, which all derive from them.
				this.dialRadius = baseRadius * this.scale;//刻盘尺寸
				this.centerXPx = this.centerX * this.scale;//中心x
				this.centerYPx = this.centerY * this.scale;//中心y

				// Same fractions of the radius as in the constructor, now in pixels.
				this.tickLongWidth = dialRadius * 0.022f;//长刻度宽
				this.minorTickWidth = this.tickShortWidth = dialRadius * 0.005f;//短刻度宽
				this.longTickLen = dialRadius * 1.16f;//长刻度长
				this.shortTickLen = dialRadius * 1.1f;// 短刻度长
				this.minorTickLen = dialRadius * 1.06f;// 极小刻度长

				//动画
				this.dotRadius = this.dotRadiusBase * this.scale;
				/*左上和右下角*/
				this.arcBounds = new RectF((float)((double)this.centerXPx + (double)(this.dialRadius - this.dotRadius) * Math.sqrt(2.0D) * Math.cos(this.toRadians(225.0D))),
						(float)((double)this.centerYPx + (double)(this.dialRadius - this.dotRadius) * Math.sqrt(2.0D) * Math.sin(this.toRadians(225.0D))),
						(float)((double)this.centerXPx + (double)(this.dialRadius - this.dotRadius) * Math.sqrt(2.0D) * Math.cos(this.toRadians(45.0D))),
						(float)((double)this.centerYPx + (double)(this.dialRadius - this.dotRadius) * Math.sqrt(2.0D) * Math.sin(this.toRadians(45.0D))));
				// Arc bounds are a square whose corners lie at 225 and 45 degrees at distance (R -
				// d) * sqrt(2), i.e. the bounding box of a circle of radius R - d, the same circle
				// the dots are placed on; e.g. R 405 and d 6.75 give half-side 398.25.
				this.arcStrokeWidth = this.dotRadius * 0.8F;

				/*扫描线*/
				this.updateSweepGradient(this.customScaleColor, this.gradientEnabled);
				// The gradient is rebuilt above because its center depends on the new
				// centerXPx/centerYPx.
				this.scaledTextSize = this.baseTextSize * this.scale;

				// Label points are scaled here; drawLabels mirrors them about the scaled center.
				this.labelX0 = this.baseLabelX0 * this.scale;//标签位置x0
				this.labelY0 = this.baseLabelY0 * this.scale;// 标签位置y0
				this.labelX1 = this.baseLabelX1 * this.scale;

				this.labelY1 = this.baseLabelY1 * this.scale;
				this.labelX2 = this.baseLabelX2 * this.scale;
				this.labelY2 = this.baseLabelY2 * this.scale;
				this.labelX3 = this.baseLabelX3 * this.scale;
				this.labelY3 = this.baseLabelY3 * this.scale;
				this.labelX4 = this.baseLabelX4 * this.scale;
				this.labelY4 = this.baseLabelY4 * this.scale;
				this.labelX5 = this.baseLabelX5 * this.scale;
				this.labelY5 = this.baseLabelY5 * this.scale;
				this.labelX6 = this.baseLabelX6 * this.scale;
				this.labelY6 = this.baseLabelY6 * this.scale;

				// One scaling matrix serves both bitmaps so they keep their proportions to the
				// dial.
				Matrix matrix = new Matrix();
				matrix.postScale(this.scale, this.scale);//缩放

				android.graphics.Bitmap bitmap = BitmapFactory.decodeResource(this.resources, R.drawable.gpssignal);

				// Produces a scaled, filtered copy of the decoded resource.
				this.gpsBitmap = Bitmap.createBitmap(bitmap,//原
						0,//开始采样点x
						0,//开始采样点y
						bitmap.getWidth(),//原宽
						bitmap.getHeight(),//原高
						matrix, true);//缩放矩阵

				// createBitmap may hand back the source itself, e.g. when scale is 1; recycling it
				// then would destroy the bitmap just stored, so only a distinct source is freed.
				if (this.gpsBitmap != bitmap) {
					this.recycleBitmap(bitmap);//清除原图
				}


				bitmap = BitmapFactory.decodeResource(this.resources, R.drawable.arrow);
				this.arrowBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

				if (this.arrowBitmap != bitmap) {
					this.recycleBitmap(bitmap);
				}

				// Asks for a collection after dropping the two decoded sources.
				System.gc();

				// Set last, inside the lock, so DrawThread only draws once every scaled value and
				// bitmap is in place.
				this.ready = true;
			}


			// 启动绘制
			if (this.drawThread == null) {
				// Frame delay of 30 ms between frames, plus drawing time.
				this.drawThread = new DrawThread(30);
				this.drawThread.start();
			}
			/*启动数据更新线程*/
			if (this.updateThread == null) {
				// Speed and satellite data are refreshed once per second, ten times slower than
				// the frames, which is why updateSpeed spreads each change over animSteps frames.
				this.updateThread = new UpdateThread(1000);
				this.updateThread.start();
			}
		}
	}

	/**
	 * Setup waits for surfaceChanged, which has the surface size.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Threads are only asked to stop; each ends at its next loop check, and clearing the
		// fields lets the next surfaceChanged start fresh ones.
		if (this.drawThread != null) {
			this.drawThread.shouldStop = true;
			this.drawThread = null;
		}

		if (this.updateThread != null) {
			this.updateThread.shouldStop = true;
			this.updateThread = null;
		}

		// Bitmaps are freed and ready cleared so a draw thread still finishing its loop skips
		// drawing.
		this.releaseBitmaps();
	}

	/**
	 * 按量程把数值换算为 0~260 度的角度
	 */
	public final float scaleAngle(float value, float scale) {
		// Linear mapping of value onto 0..260 degrees with scale as full range; e.g. 72 on a 260
		// range gives 72 degrees, 300 on 390 gives 200. A scale of 0 would give an infinite or NaN
		// angle.
		return 260.0F / scale * value;
	}

	/**
	 * 速度计算和角度更新
	 */
	public class UpdateThread extends Thread {
		/**
		 * True means stop: the loop runs while this is false, and
		 * surfaceDestroyed sets it to true.
		 */
		public boolean shouldStop = false;// 为true时线程退出
		/**
		 * Sleep in ms between updates; the constructor argument replaces this default.
		 */
		public int delay = 1000;//ms

		public UpdateThread(int delay) {
			this.delay = delay;
		}


		@Override
		public void run() {
			// Printed to standard output, which Android routes to the log.
			System.out.println("SurfaceViewSpeedPanel:thread start");//线程开始

			// Runs until surfaceDestroyed sets shouldStop; the check happens once per iteration,
			// so a stop request takes effect after the current sleep.
			while (!this.shouldStop) {
				long currentTime = System.currentTimeMillis();
				SurfaceViewSpeedPanel.this.currentTime = currentTime;

				// Without a fix the speed is forced to 0 so the pointer falls back to zero instead
				// of showing a stale value.
				if (!gpsReceiver.hasFix) {
					SurfaceViewSpeedPanel.this.currentSpeed = 0;
				} else {
					SurfaceViewSpeedPanel.this.currentSpeed = gpsReceiver.speed;
				}
				SurfaceViewSpeedPanel.this.satellites = gpsReceiver.satelliteInfo;
				SurfaceViewSpeedPanel.this.satelliteCount = 0;


				// 统计参与定位的卫星数
				if (SurfaceViewSpeedPanel.this.satellites != null) {
					// Counts only satellites marked as used in the fix among the first
					// satelliteCount entries; DrawThread shows icons only when this is above zero
					// and there is a fix.
					int total = SurfaceViewSpeedPanel.this.satellites.satelliteCount;
					boolean[] usedInFix = SurfaceViewSpeedPanel.this.satellites.usedInFix;
					for (int i = 0; i < total; ++i) {
						if (usedInFix[i]) {
							SurfaceViewSpeedPanel.this.satelliteCount++;
						}
					}
				}

				// Called outside the view's monitor, so DrawThread can read targets that are
				// written while it draws.
				SurfaceViewSpeedPanel.this.updateSpeed();

				try {
					// Interruptions are swallowed and the loop goes on until shouldStop is set.
					Thread.sleep((long) this.delay);
				} catch (Exception e) {
				}
			}

			System.out.println("SurfaceViewSpeedPanel:thread exit");//结束
		}
	}


	/**
	 * 起始 加速
	 * 终点速度变化 减速
	 */
	public class DrawThread extends Thread {
		/**
		 * True means stop; surfaceDestroyed sets it, and the loop ends after the
		 * current frame and sleep.
		 */
		public boolean shouldStop = false;// 为true时线程退出
		/**
		 * Sleep in ms between frames; surfaceChanged passes 30.
		 */
		public int delay = 1000;//ms

		public DrawThread(int delay) {
			this.delay = delay;
		}

		@Override
		public void run() {
			while (!this.shouldStop) {
				// All frame work holds the view's monitor, the same lock surfaceChanged and
				// releaseBitmaps use, so layout and bitmaps cannot change mid-frame.
				synchronized (SurfaceViewSpeedPanel.this) {
					// While ready is false nothing is animated or drawn; the loop only sleeps.
					if (SurfaceViewSpeedPanel.this.ready) {
						if (SurfaceViewSpeedPanel.this.firstFrame) {
							// 初始化加速阶段 (0 -> 260度)
							SurfaceViewSpeedPanel.this.pointerTargetAngle = 260.0F;
							// Start-up sweep: 25 degrees per frame reaches 260 in 11 frames (0,
							// 25, ..., 250, then clamped to 260).
							SurfaceViewSpeedPanel.this.animStep = 25.0F;// 每次移动25度
							SurfaceViewSpeedPanel.this.firstFrame = false;
							SurfaceViewSpeedPanel.this.rampUpDone = false;
							SurfaceViewSpeedPanel.this.rampDownDone = false;
						}

						// The phase is read from the two flags: neither set is the rise to 260,
						// only rampUpDone is the fall to 0, both set is normal tracking.
						if (SurfaceViewSpeedPanel.this.rampUpDone && SurfaceViewSpeedPanel.this.rampDownDone) {//已完成
							// 正常更新
							SurfaceViewSpeedPanel.this.pointerTargetAngle = SurfaceViewSpeedPanel.this.targetAngle;
							// Normal mode copies the latest targets and steps from updateSpeed
							// each frame, so the pointer follows new data within the next frame.
							SurfaceViewSpeedPanel.this.animStep = SurfaceViewSpeedPanel.this.angleStep;
							// The total and average values only begin to animate in normal mode;
							// during the sweep their goals stay at 0.
							SurfaceViewSpeedPanel.this.totalAngleGoal = SurfaceViewSpeedPanel.this.totalAngleTarget;
							SurfaceViewSpeedPanel.this.totalAngleStepUsed = SurfaceViewSpeedPanel.this.totalAngleStep;
							SurfaceViewSpeedPanel.this.avgAngleGoal = SurfaceViewSpeedPanel.this.avgAngleTarget;
							SurfaceViewSpeedPanel.this.avgAngleStepUsed = SurfaceViewSpeedPanel.this.avgAngleStep;
						} else if (!SurfaceViewSpeedPanel.this.rampUpDone && !SurfaceViewSpeedPanel.this.rampDownDone) {
							// 加速阶段 到达260度后回落到0
							if (SurfaceViewSpeedPanel.this.pointerTargetAngle == SurfaceViewSpeedPanel.this.pointerAngle) {
								// Exact equality works because the stepping below assigns the
								// target itself once the next step would pass it.
								SurfaceViewSpeedPanel.this.rampUpDone = true;
								SurfaceViewSpeedPanel.this.pointerTargetAngle = 0.0F;
							}
						} else if (SurfaceViewSpeedPanel.this.pointerTargetAngle == SurfaceViewSpeedPanel.this.pointerAngle) {
							// 减速阶段 回到0后转向目标角度
							SurfaceViewSpeedPanel.this.rampDownDone = true;
							// Once back at 0, the pointer heads for the real speed angle; it still
							// moves by 25 this frame and by angleStep from the next.
							SurfaceViewSpeedPanel.this.pointerTargetAngle = SurfaceViewSpeedPanel.this.targetAngle;
						}

						// 速度指针动画
						if (SurfaceViewSpeedPanel.this.pointerTargetAngle - SurfaceViewSpeedPanel.this.pointerAngle >= 0.0F) {
							// Moves up by animStep without passing the target; e.g. at 250 with
							// step 25 and target 260 the result is 260.
							SurfaceViewSpeedPanel.this.pointerAngle = SurfaceViewSpeedPanel.this.pointerAngle + SurfaceViewSpeedPanel.this.animStep <= SurfaceViewSpeedPanel.this.pointerTargetAngle ? SurfaceViewSpeedPanel.this.pointerAngle + SurfaceViewSpeedPanel.this.animStep : SurfaceViewSpeedPanel.this.pointerTargetAngle;
						} else {
							SurfaceViewSpeedPanel.this.pointerAngle = SurfaceViewSpeedPanel.this.pointerAngle - SurfaceViewSpeedPanel.this.animStep >= SurfaceViewSpeedPanel.this.pointerTargetAngle ? SurfaceViewSpeedPanel.this.pointerAngle - SurfaceViewSpeedPanel.this.animStep : SurfaceViewSpeedPanel.this.pointerTargetAngle;
						}

						// 总角度动画
						if (SurfaceViewSpeedPanel.this.totalAngleGoal - SurfaceViewSpeedPanel.this.totalAngle >= 0.0F) {
							// Same clamped stepping for the total angle; e.g. current 95, step 10,
							// goal 100 gives 100, not 105.
							SurfaceViewSpeedPanel.this.totalAngle = SurfaceViewSpeedPanel.this.totalAngle + SurfaceViewSpeedPanel.this.totalAngleStepUsed <= SurfaceViewSpeedPanel.this.totalAngleGoal ? SurfaceViewSpeedPanel.this.totalAngle + SurfaceViewSpeedPanel.this.totalAngleStepUsed : SurfaceViewSpeedPanel.this.totalAngleGoal;
						} else {
							SurfaceViewSpeedPanel.this.totalAngle = SurfaceViewSpeedPanel.this.totalAngle - SurfaceViewSpeedPanel.this.totalAngleStepUsed >= SurfaceViewSpeedPanel.this.totalAngleGoal ? SurfaceViewSpeedPanel.this.totalAngle - SurfaceViewSpeedPanel.this.totalAngleStepUsed : SurfaceViewSpeedPanel.this.totalAngleGoal;
						}

						// 均角度动画
						if (SurfaceViewSpeedPanel.this.avgAngleGoal - SurfaceViewSpeedPanel.this.avgAngle >= 0.0F) {
							// Same clamped stepping for the average angle.
							SurfaceViewSpeedPanel.this.avgAngle = SurfaceViewSpeedPanel.this.avgAngle + SurfaceViewSpeedPanel.this.avgAngleStepUsed <= SurfaceViewSpeedPanel.this.avgAngleGoal ? SurfaceViewSpeedPanel.this.avgAngle + SurfaceViewSpeedPanel.this.avgAngleStepUsed : SurfaceViewSpeedPanel.this.avgAngleGoal;
						} else {
							SurfaceViewSpeedPanel.this.avgAngle = SurfaceViewSpeedPanel.this.avgAngle - SurfaceViewSpeedPanel.this.avgAngleStepUsed >= SurfaceViewSpeedPanel.this.avgAngleGoal ? SurfaceViewSpeedPanel.this.avgAngle - SurfaceViewSpeedPanel.this.avgAngleStepUsed : SurfaceViewSpeedPanel.this.avgAngleGoal;
						}


						// Exceptions while drawing are caught so the finally block still posts
						// whatever canvas was locked.
						try {
							//申请一个画布对象
							canvas = SurfaceViewSpeedPanel.this.surfaceHolder.lockCanvas();
							//抗锯齿
							SurfaceViewSpeedPanel.this.canvas.setDrawFilter(SurfaceViewSpeedPanel.this.drawFilter);
							// CLEAR writes fully transparent pixels over the whole surface, which
							// is needed because each frame is drawn from scratch on a translucent
							// surface.
							SurfaceViewSpeedPanel.this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清除上一帧
							//画表盘-刻度
							drawTicks(canvas, paint);
							// Draws labels after ticks with the same paint; drawLabels changes its
							// typeface, size and alignment.
							drawScaleByMode(canvas, paint);
							/*画 totalAngle 弧线与圆点*/
							if (SurfaceViewSpeedPanel.this.totalAngle > 0.0F) {
								// Nothing is drawn for an angle of 0, so a zero value shows
								// neither arc nor dot.
								SurfaceViewSpeedPanel.this.paint.setStrokeWidth(SurfaceViewSpeedPanel.this.arcStrokeWidth);
								SurfaceViewSpeedPanel.this.paint.setStyle(Paint.Style.STROKE);
								SurfaceViewSpeedPanel.this.paint.setColor(SurfaceViewSpeedPanel.this.arcBackColor);
								SurfaceViewSpeedPanel.this.paint.setAlpha(100);
								// Arc starts at 140 degrees, the dial's zero, and sweeps clockwise
								// by totalAngle on the R - d circle set up in surfaceChanged.
								SurfaceViewSpeedPanel.this.canvas.drawArc(SurfaceViewSpeedPanel.this.arcBounds, 140.0F, SurfaceViewSpeedPanel.this.totalAngle, false, SurfaceViewSpeedPanel.this.paint);
								// The dot marks the arc's end: angle totalAngle + 140 at radius
								// dialRadius - dotRadius, the same circle the arc follows.
								SurfaceViewSpeedPanel.this.paint.setColor(SurfaceViewSpeedPanel.crimsonColor);
								SurfaceViewSpeedPanel.this.paint.setAlpha(255);
								SurfaceViewSpeedPanel.this.paint.setStyle(Paint.Style.FILL);
								// Uses the FILL style and full alpha set just above.
								SurfaceViewSpeedPanel.this.canvas.drawCircle((float)((double)SurfaceViewSpeedPanel.this.centerXPx + (double)(SurfaceViewSpeedPanel.this.dialRadius - SurfaceViewSpeedPanel.this.dotRadius) * Math.cos(SurfaceViewSpeedPanel.this.toRadians((double)(SurfaceViewSpeedPanel.this.totalAngle + 140.0F)))), (float)((double)SurfaceViewSpeedPanel.this.centerYPx + (double)(SurfaceViewSpeedPanel.this.dialRadius - SurfaceViewSpeedPanel.this.dotRadius) * Math.sin(SurfaceViewSpeedPanel.this.toRadians((double)(SurfaceViewSpeedPanel.this.totalAngle + 140.0F)))), SurfaceViewSpeedPanel.this.dotRadius, SurfaceViewSpeedPanel.this.paint);
							}

							/*画 avgAngle 圆点*/
							if (SurfaceViewSpeedPanel.this.avgAngle > 0.0F) {
								// The average dot uses the same radius and angle rule as the
								// crimson dot, offset by 140 degrees.
								SurfaceViewSpeedPanel.this.paint.setColor(SurfaceViewSpeedPanel.dodgerBlueColor);
								SurfaceViewSpeedPanel.this.canvas.drawCircle((float)((double)SurfaceViewSpeedPanel.this.centerXPx + (double)(SurfaceViewSpeedPanel.this.dialRadius - SurfaceViewSpeedPanel.this.dotRadius) * Math.cos(SurfaceViewSpeedPanel.this.toRadians((double)(SurfaceViewSpeedPanel.this.avgAngle + 140.0F)))), (float)((double)SurfaceViewSpeedPanel.this.centerYPx + (double)(SurfaceViewSpeedPanel.this.dialRadius - SurfaceViewSpeedPanel.this.dotRadius) * Math.sin(SurfaceViewSpeedPanel.this.toRadians((double)(SurfaceViewSpeedPanel.this.avgAngle + 140.0F)))), SurfaceViewSpeedPanel.this.dotRadius, SurfaceViewSpeedPanel.this.paint);
							}

							// Style and alpha are reset here because the arc branch may have been
							// skipped or left them changed.
							SurfaceViewSpeedPanel.this.paint.setAlpha(255);
							SurfaceViewSpeedPanel.this.paint.setStyle(Paint.Style.FILL);
							SurfaceViewSpeedPanel.this.paint.setTypeface(SurfaceViewSpeedPanel.this.digitalTypeface);

							SurfaceViewSpeedPanel.this.paint.setTextSize(SurfaceViewSpeedPanel.this.dateSize);
							SurfaceViewSpeedPanel.this.paint.setColor(SurfaceViewSpeedPanel.this.whiteColor);
							SurfaceViewSpeedPanel.this.paint.setTextAlign(Paint.Align.CENTER);

							// The date text comes from currentTime, written by UpdateThread, so
							// the clock shown advances once per second.
							SurfaceViewSpeedPanel.this.canvas.drawText(SurfaceViewSpeedPanel.this.dateFormat.format(SurfaceViewSpeedPanel.this.currentTime), SurfaceViewSpeedPanel.this.viewWidth / 2.0F, SurfaceViewSpeedPanel.this.dateY, SurfaceViewSpeedPanel.this.paint);
							SurfaceViewSpeedPanel.this.paint.setTextSize(SurfaceViewSpeedPanel.this.speedTextSize);
							SurfaceViewSpeedPanel.this.paint.setColor(Color.BLACK);
							// Right-aligned number and left-aligned unit meet at speedTextX,
							// separated by unitTextGap, so the number grows leftward as digits are
							// added.
							SurfaceViewSpeedPanel.this.paint.setTextAlign(Paint.Align.RIGHT);//右对齐
							SurfaceViewSpeedPanel.this.canvas.drawText(SurfaceViewSpeedPanel.this.speedText, SurfaceViewSpeedPanel.this.speedTextX, SurfaceViewSpeedPanel.this.speedTextY, SurfaceViewSpeedPanel.this.paint);
							SurfaceViewSpeedPanel.this.paint.setTextSize(SurfaceViewSpeedPanel.this.unitTextSize);
							SurfaceViewSpeedPanel.this.paint.setTextAlign(Paint.Align.LEFT);// 左对齐
							// unitText is drawn with the same baseline as the speed.
							SurfaceViewSpeedPanel.this.canvas.drawText(SurfaceViewSpeedPanel.this.unitText, SurfaceViewSpeedPanel.this.speedTextX + SurfaceViewSpeedPanel.this.unitTextGap, SurfaceViewSpeedPanel.this.speedTextY, SurfaceViewSpeedPanel.this.paint);
							// Icons appear only with a fix and at least one satellite used in it.
							if (SurfaceViewSpeedPanel.this.satelliteCount > 0 && SurfaceViewSpeedPanel.this.gpsReceiver.hasFix) {
								// At most 10 satellites are counted and one icon stands for two,
								// rounded up: 7 gives 4 icons, 10 or more gives 5.
								int shownCount = SurfaceViewSpeedPanel.this.satelliteCount <= 10 ? SurfaceViewSpeedPanel.this.satelliteCount : 10;
								SurfaceViewSpeedPanel.this.drawSatelliteIcons((int) Math.ceil((double) ((float) shownCount / 2.0F)), SurfaceViewSpeedPanel.this.gpsBitmap);
							}
							// Pointer rotation equals pointerAngle in degrees about the dial
							// center, drawn last so it lies above every other element.
							SurfaceViewSpeedPanel.this.setBitmapMatrix(SurfaceViewSpeedPanel.this.arrowMatrix, SurfaceViewSpeedPanel.this.arrowBitmap, SurfaceViewSpeedPanel.this.pointerAngle, SurfaceViewSpeedPanel.this.arrowX, SurfaceViewSpeedPanel.this.arrowY);
							//绘制速度指针
							SurfaceViewSpeedPanel.this.canvas.drawBitmap(SurfaceViewSpeedPanel.this.arrowBitmap, SurfaceViewSpeedPanel.this.arrowMatrix, SurfaceViewSpeedPanel.this.paint);
						} catch (Exception e) {
							// 绘制异常忽略，画布仍在 finally 中提交
						} finally {
							// Same unlock-and-post in both branches, and only when a canvas was
							// locked and the surface is still valid; on Android 4.3 an exception
							// from posting is caught and logged.
							if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
								try {
									if (SurfaceViewSpeedPanel.this.canvas != null && SurfaceViewSpeedPanel.this.surfaceHolder != null && SurfaceViewSpeedPanel.this.surfaceHolder.getSurface() != null && SurfaceViewSpeedPanel.this.surfaceHolder.getSurface().isValid()) {
										SurfaceViewSpeedPanel.this.surfaceHolder.unlockCanvasAndPost(SurfaceViewSpeedPanel.this.canvas);
									}
								} catch (Exception e) {
									AppHelper.printPair("SurfaceViewSpeedPanel", e.toString());
									e.printStackTrace();
								}
							} else if (SurfaceViewSpeedPanel.this.canvas != null && SurfaceViewSpeedPanel.this.surfaceHolder != null && SurfaceViewSpeedPanel.this.surfaceHolder.getSurface() != null && SurfaceViewSpeedPanel.this.surfaceHolder.getSurface().isValid()) {
								// Posting shows the frame and releases the canvas locked at the
								// start of the frame.
								SurfaceViewSpeedPanel.this.surfaceHolder.unlockCanvasAndPost(SurfaceViewSpeedPanel.this.canvas);
							}
						}

					}
				}

				// Sleeping outside the synchronized block lets surfaceChanged and releaseBitmaps
				// take the monitor between frames.
				try {
					Thread.sleep((long) this.delay);
				} catch (Exception e) {
				}
			}

		}
	}


}
