/*
 * Custom view that draws the control panel bitmap scaled to fit the window and maps taps back to
 * button indices. The constructor fixes the destination rectangle and the scale mPictureRatio
 * once. CheckButton and onDraw both use them to convert between screen and picture coordinates,
 * and they share the tapped index in button_no.
 */
package com.ixronix.flashair.GPIOCon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

public class Screen extends View {

	// 静的値
	private static final int   mergin = 32;
	private static final int   picture_width  = 288;
	private static final int   picture_height = 604;

	private static final int   top_mergin = 64;
	private static final float button_range = 20.0f;

	/**
	 * Holds 21 x,y pairs in picture coordinates for the button centres. The index of each pair is
	 * the button number passed to SendFlashAir.
	 */
	float		button_pos[] = new float[]{
					116.0f, 545.0f, 
					 66.0f,  77.0f, 146.0f,  77.0f, 225.0f,  77.0f,
					 66.0f, 140.0f, 146.0f, 141.0f, 225.0f, 140.0f,
					 66.0f, 205.0f, 146.0f, 205.0f, 225.0f, 205.0f, 
					 66.0f, 270.0f, 145.0f, 270.0f, 225.0f, 270.0f, 
					 66.0f, 334.0f, 145.0f, 334.0f, 225.0f, 334.0f, 
					 66.0f, 398.0f, 145.0f, 398.0f, 225.0f, 398.0f, 
					 66.0f, 464.0f, 145.0f, 464.0f, 225.0f, 464.0f, 
	};
	// 実行時入力値
	Paint		paint = new Paint();
    Bitmap		img;
	int			button_no;

	GPIOCon		mParent;
	Rect		mSrcRect = new Rect();
	Rect		mDestRect = new Rect();
	float		mPictureRatio;

	public Screen(Context context) {
		super(context);

		// 親を取得
		mParent = (GPIOCon)context;

		// ボタン情報初期化
		button_no = -1;
		
		// 画像読み込み
        img = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.control);

		// ソース位置設定
		mSrcRect.left   = 0;
		mSrcRect.top    = 0;
		mSrcRect.right  = img.getWidth();
		mSrcRect.bottom = img.getHeight();

		// 画面サイズ取得
		Window	wind = mParent.getWindow();
		Rect 	frame = new Rect();
		View	view = wind.getDecorView();
		view.getWindowVisibleDisplayFrame(frame);

		// 描画領域設定
		int max_width = frame.right  - mergin*2;
		int max_height = frame.bottom - mergin*2 - top_mergin;
		int height, width;
		// Cross-multiplying the aspect ratios picks the limiting side. For example, a 1080x1920
		// frame gives a maximum of 1016x1792; 1792*288=516096 is not greater than 1016*604=613664,
		// so height is 1792 and width is 1792*288/604=854.
		if( max_height*picture_width > max_width*picture_height ){
			width = max_width;
			height = max_width*picture_height/picture_width;
		} else {
			height = max_height;
			width = max_height*picture_width/picture_height;
		}
		// Centres the picture. In that example, left is (1080-854)/2=113, top is
		// (1920-64-1792)/2=32, and mPictureRatio becomes 854/288, about 2.97.
		mDestRect.left = (frame.right - width)/2;
		mDestRect.top  = (frame.bottom - top_mergin - height)/2;
		mDestRect.right = mDestRect.left + width;
		mDestRect.bottom = mDestRect.top + height;

		mPictureRatio = (float)(mDestRect.right - mDestRect.left)/(float)picture_width;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if( ev.getAction() == MotionEvent.ACTION_DOWN ){
			if( CheckButton(ev.getX(), ev.getY()) ){
				invalidate();
				// When sending is disabled, the index is cleared before the redraw runs, so no
				// highlight circle appears.
				if( mParent.mEnable ){
					mParent.SendFlashAir(button_no);
				}
				else{
					button_no = -1;
				}
			}
		}
		// Returning true for every event keeps this view receiving the rest of the gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 背景色設定
		canvas.drawColor(img.getPixel(0, 0));

		// 画像の描画
		if( mParent.mEnable == true )
			paint.setARGB(0xFF, 0x00, 0x00, 0x00);
		else
			paint.setARGB(0x80, 0x00, 0x00, 0x00);
		canvas.drawBitmap(img, mSrcRect, mDestRect, paint);

		// ボタンが押された場合には、円を追記
		if( button_no != -1 ){
			paint.setARGB(0x80, 0x64, 0x64, 0xFF);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4.0f);
			canvas.drawCircle(
				(int)(button_pos[button_no*2]*mPictureRatio)+mDestRect.left, 
				(int)(button_pos[button_no*2+1]*mPictureRatio)+mDestRect.top, 
				(int)(button_range*mPictureRatio), paint);
		}
	}
	private boolean CheckButton(float x, float y)
	{
		float xpos = (x - mDestRect.left)/mPictureRatio;
		float ypos = (y - mDestRect.top)/mPictureRatio;

		// 範囲内にある最初のスイッチを調べる
		for(int i = 0;i < button_pos.length/2;i++){
			// Comparing squared distances avoids a square root. A tap counts when it lies strictly
			// within 20 picture units of a centre, and the first matching pair wins.
			if( (button_pos[i*2]-xpos)*(button_pos[i*2]-xpos)+(button_pos[i*2+1]-ypos)*(button_pos[i*2+1]-ypos) < button_range*button_range ){
				button_no = i;
				Log.d("RBCon", "CheckButton button=" + String.valueOf(button_no));
				return true;
			}
		}
		button_no = -1;
		return false;
	}
}
