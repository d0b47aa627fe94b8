/*
 * Draws a speed gauge: a stroked arc whose sweep grows with the measured speed, round caps at its
 * start and end, and a needle bitmap rotated to match and handed to a separate ImageView.
 * onMeasure scales the stroke and inset from the view width. setProgress maps a speed string onto
 * a sweep angle and a needle angle. onDraw rebuilds the paints and geometry from those fields on
 * each draw. SetHand and SetText must be called before the needle or speed text can be shown.
 */
package com.fenvilin.smart.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.smart.activity.R;

public class ArcProgressbar extends View {
	//进度条宽度
	private float barStrokeWidth = 20.0f;
	//颜色
	private int barColor = Color.parseColor("#ff015dab");
	//当前进度
	private float progress = 0;
	//扇形区域外接矩形直径
	private float diameter;
    //扇形开始角度
	private int startAngle = 149;// 开始角度
	//扇形结束角度
	private int endAngle = 242;// 结束角度
	//移动圈运动角度
	private float angleOfMoveCircle=startAngle;// 移动圈运动角度
	/**
	 * The end cap is drawn at this base plus the sweep, so it follows the tip of the arc; endAngle
	 * above is used as the largest sweep, not as an absolute angle.
	 */
	private float firstAngleOfMoveCircle=startAngle;// 移动圈起始角度
	private int outCircleWidth;//最外圈圆环宽度
	private Paint mPaintBar = null;
	private Paint mPaintCircle = null;
	private RectF rectBg = null;
	private boolean showMoveCircle = true;
	/**
	 * Needle rotation in degrees: -120 at zero speed, rising one degree for each degree of sweep.
	 */
	private float angleOfImgRote = -120;// 箭头角度
	private final static int Kb = 1024;
	private ImageView img;
	private Bitmap handBitmap;
	private TextView speed;
	private int widthSpecSize;
	private int  heightSpecSize;
	@SuppressWarnings("deprecation")
	public ArcProgressbar(Context context) {
		super(context);
		// The hand drawable must be a BitmapDrawable; it is kept unrotated, and a rotated copy is
		// made on each draw.
		handBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.check_speed_hand)).getBitmap();
	}

	@SuppressWarnings("deprecation")
	public ArcProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		handBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.check_speed_hand)).getBitmap();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init(canvas);
		
	}

	private void init(Canvas canvas) {
		// The rect is centred on (width/2, height/2); (height - width)/2 shifts it down so a
		// square gauge sits in the middle of a taller view. Width 472 and height 600 give left 26,
		// top 90, right 446, bottom 510.
		rectBg = new RectF(outCircleWidth, outCircleWidth + (heightSpecSize-widthSpecSize)/2,
				diameter, diameter + (outCircleWidth + (heightSpecSize-widthSpecSize)/2)-outCircleWidth);
		int x = widthSpecSize / 2; // 圆心的x坐标
		int y = heightSpecSize / 2; // 圆心的y坐标
		// The radius is half the rect side, so the caps sit on the centreline of the stroke.
		float radius= (diameter - outCircleWidth) / 2;
		mPaintCircle = new Paint();
		mPaintCircle.setAntiAlias(true);
		mPaintCircle.setColor(barColor);
		// Both caps are drawn only while progress is non-zero; showMoveCircle is reset here on
		// every draw, so a value set from outside lasts only until the next draw.
		if (progress != 0) {
			canvas.drawCircle((float) (x + radius * Math.cos(startAngle * 3.14 / 180)),
					(float) (y + radius * Math.sin(startAngle * 3.14 / 180)), barStrokeWidth / 2, mPaintCircle);
			setShowMoveCircle(true);
		} else {
			setShowMoveCircle(false);
		}
        mPaintBar = new Paint();
        mPaintBar.setAntiAlias(true);
        mPaintBar.setStyle(Paint.Style.STROKE);
        mPaintBar.setStrokeWidth(barStrokeWidth);
        mPaintBar.setColor(barColor);
        //绘制进度条
        canvas.drawArc(rectBg, startAngle, progress, false, mPaintBar);
		// The sweep is progress degrees clockwise from startAngle, so progress 120 ends at 269
		// degrees, where this cap is drawn.
		if(showMoveCircle){
			canvas.drawCircle((float) (x + radius * Math.cos(angleOfMoveCircle * 3.14 / 180)),
					(float) (y + radius * Math.sin(angleOfMoveCircle * 3.14 / 180)), barStrokeWidth / 2, mPaintCircle);
		}
		// The ImageView receives the rotated copy only after SetHand has been called.
		Matrix matrix = new Matrix();
        matrix.postRotate(angleOfImgRote);
        Bitmap b = Bitmap.createBitmap(handBitmap, 0, 0,handBitmap.getWidth(),handBitmap.getHeight(),matrix,true);
		if(img!=null){
		  img.setImageBitmap(b);
		}
		// Calling invalidate here schedules another draw, so the view keeps redrawing and keeps
		// pushing the needle bitmap.
		invalidate();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		  // Sizes scale from a 472-unit reference width: width 472 gives inset 26, stroke 22 and
		  // diameter 446, and width 944 gives 53, 44 and 891. The stroke is computed in integer
		  // arithmetic before it becomes a float.
		  widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)    ;
		 heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		 double d = 26.6;
		outCircleWidth = (int) ((widthSpecSize*d/472));
		barStrokeWidth = 22*widthSpecSize/472;
		diameter = widthSpecSize-outCircleWidth;// 圆弧的直径
		
		setMeasuredDimension(widthSpecSize, heightSpecSize);
		
		
		
	}
	public void setProgress(String currentSpeed) {
		// A bad string throws NumberFormatException. The value is multiplied by 8, divided by 1024
		// and mapped piecewise: 0–1 to 0–60 degrees, then 30 degrees for each span 1–2, 2–4, 4–8,
		// 8–12, 12–20 and 20–100. For "512": 4096/1024 = 4, giving 90 + (4-2)/2*30 = 120.
		float currentProgress = Float.parseFloat(currentSpeed);
		currentProgress*=8;
		float currentAngle=currentProgress;
		float temp = currentProgress/Kb;
		if(temp<=1){
			currentAngle = temp/1*60;
		}else if(temp<=2){
			currentAngle =60+ (temp -1)/1*30;
		}else if(temp<=4){
			currentAngle =90+ (temp -2)/2*30;
		}else if(temp<=8){
			currentAngle =120+ (temp -4)/4*30;
		}else if(temp<=12){
			currentAngle =150+ (temp -8)/4*30;
		}else if(temp<=20){
			currentAngle =180+ (temp -12)/8*30;
		}else if(temp<=100){
			currentAngle =210+ (temp -20)/80*30;
		}
		progress=0+currentAngle;
		// Above 100 no branch runs, so the angle stays at the raw scaled value and is capped at
		// 242; exactly 100 gives 240.
		if(progress>endAngle){
			progress = endAngle;
			currentAngle = endAngle;
		}
		// With a sweep of 120, the end cap sits at 149+120 = 269 degrees and the needle turns to
		// -120+120 = 0.
		angleOfMoveCircle = firstAngleOfMoveCircle + progress;
		angleOfImgRote=-120 +currentAngle;
		invalidate();
	}
	
	public void SetHand(ImageView img){
		this.img = img;
	}
	public void SetText(TextView tv){
		this.speed = tv; 
    }
	public void setSpeed(String speed) {
    	// SetText must have been called first, or this throws a NullPointerException.
    	this.speed.setText(Util.KbTranform(speed));
    }

	/**
	 * onMeasure overwrites this on the next measure pass.
	 */
	public void setBarStrokeWidth(int barStrokeWidth) {
		this.barStrokeWidth = barStrokeWidth;
	}


	public void setBarColor(int barColor) {
		this.barColor = barColor;
	}


	/**
	 * onMeasure overwrites this on the next measure pass.
	 */
	public void setDiameter(int diameter) {
		this.diameter = diameter;
	}


	public void setShowMoveCircle(boolean showMoveCircle) {
		this.showMoveCircle = showMoveCircle;
	}

}
