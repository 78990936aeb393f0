/*
 * Activity that shows a touch panel and turns each tap into a GPIO output value sent to the
 * FlashAir card over HTTP. Screen passes the tapped button index to SendFlashAir, which updates
 * the bit pattern in mStatus and hands a command.cgi URL to flashair_get. flashair_get runs the
 * request on a background thread and, on failure, calls the static ResultFlashAir, which shows the
 * error through the static mDialog created in onCreate.
 */
package com.ixronix.flashair.GPIOCon;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.Locale;

public class GPIOCon extends Activity {
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_DEFINE_BUTTON = 2;
	public 	static Dialog mDialog;
	public 	static int file_mode = 0;
	public	static int botton_count = 22;
	
	private static String REMOTE_FILENAME    = "REMOTE.LOG";
	private static String REMOTE_FOLDERNAME = "ADDON";
	private static String UPLOAD_URL        = "http://flashair/upload.cgi";

	private static int REMOTE_PROGRAM_ID = 904;
	private static int REMOTE_SIZE       = 16;

	private static int[] remote_id = new int[botton_count];
	static {
		 remote_id[ 1] = 911;
		 remote_id[ 2] = 913;
		 remote_id[ 3] = 917;
		 remote_id[ 4] = 915;
		 remote_id[ 5] = 51;
		 remote_id[ 6] = 916;
		 remote_id[ 8] = 914;
		 remote_id[ 9] = 918;
		 remote_id[10] = 1;
		 remote_id[11] = 2;
		 remote_id[12] = 3;
		 remote_id[13] = 4;
		 remote_id[14] = 5;
		 remote_id[15] = 6;
		 remote_id[16] = 7;
		 remote_id[17] = 8;
		 remote_id[18] = 9;
		 remote_id[19] = 919;
		 remote_id[20] = 920;
		 remote_id[21] = 921;
		} 

	protected 	Screen 		mScreen;
    protected 	boolean  	mEnable = true;

	private boolean		mToruque = false;
	private int			mNinshikiNo = 0;
	private int			mStatus = 0;
	public 	int			mDefine = 0;
	public 	int			mFailButton = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 画面の設定
		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		setContentView(linear);

		// Screen作成
		mScreen = new Screen(this);
		linear.addView(mScreen);
			
		// ダイアログの設定
		mDialog = new Dialog(this);

		// Flash Air Interface初期化
		if( InitFlashAir() != true ){
			// Screen reads this flag both to dim the image and to block taps from being sent.
			mEnable = false;
		}
	}
	/**
	 * Called by onCreate. When it fails, mEnable becomes false and taps send nothing.
	 */
	private boolean InitFlashAir(){
		return true;
	}
	protected void SendFlashAir(int button_no)
	{
		// ボタンに応じてGPIO出力値を更新
		switch(button_no){
		// Buttons 7 and 10 to 13 each set one bit (0x01, 0x02, 0x04, 0x08, 0x10), buttons 14 to 18
		// clear those same bits, and the remaining cases assign a whole value. For example, from
		// 0, button 10 gives 2, and then button 15 (mask 0x1D) gives 0 again.
		case 2:		mStatus  =   5;					break;
		case 4:		mStatus  =   6;					break;
		case 5:		mStatus  =  15;					break;

		case 6:		mStatus  =   9;					break;
		case 7:		mStatus |= 0x01;				break;
		case 8:		mStatus  =   10;				break;

		case 10:	mStatus |= 0x02;				break;
		case 11:	mStatus |= 0x04;				break;
		case 12:	mStatus |= 0x08;				break;
		case 13:	mStatus |= 0x10;				break;

		case 14:	mStatus &= 0x1E;				break;
		case 15:	mStatus &= 0x1D;				break;
		case 16:	mStatus &= 0x1B;				break;
		case 17:	mStatus &= 0x17;				break;
		case 18:	mStatus &= 0x0F;				break;

		case 19:	mStatus = 31;					break;
		case 21:	mStatus =  0;					break;
		// Indices with no case (0, 1, 3, 9, 20) return here, so no request is sent.
		default : return;
		}
		Log.d("RBCon", "SendFlashAir:mStatus=" + String.valueOf(mStatus));
		// CTRL=0x1F covers the same five bits that the set and clear cases work on.
		String URL = "http://flashair/command.cgi?op=190&CTRL=0x1F&DATA=" + String.valueOf(mStatus);
		flashair_get(URL);
		mNinshikiNo = 0;
	}
	private boolean flashair_get(String URL)
	{
	    // コマンドURLをバックグラウンドで送信する
	    AsyncTask<byte[], Void, Integer> taskPut = new AsyncTask<byte[], Void, Integer>() {
	        @Override
			protected Integer doInBackground(byte[]... params) {
	        	// The URL arrives as the bytes from getBytes and is rebuilt here with the default
	        	// charset. Any reply that lacks OK, in any letter case, counts as a failure and
	        	// yields -1.
	        	String rtnStr = FlashAirRequest.getString(new String(params[0]));
	    		Log.d("FlashAir", "getString rtnStr="+rtnStr);
	    		if(rtnStr.toUpperCase(Locale.getDefault()).indexOf("OK") == -1 ){
	    			Log.d("FlashAir", "Cannot rtnStr="+rtnStr);
	    			return -1;
	    		}
	        	return 1;
			}

	        // Runs on the UI thread, which is why the dialog can be shown from here. Successful
	        // results are ignored.
	        @Override
	        protected void onPostExecute(Integer result) {
        		// リターン値に応じて処理を行う
        		if( result < 0 )
            		GPIOCon.ResultFlashAir(result);
	        }
	    };
	    taskPut.execute(URL.getBytes());
		return true;
	}
	public static void 	ResultFlashAir(Integer result)
	{
		if( 0 > result ){
			String errMsg;
			// -2 selects the upload-failure text. Every other negative value, including the -1
			// from flashair_get, selects the connection text, and the dialog leaves the activity
			// open.
			if( -2 == result )
				errMsg = "Flash Airへのアップロードに失敗しました";
			else
				errMsg = "Flash Airと接続できません。\nWi-Fi設定を確認してください。";
			// アラートダイアログを既定する
			mDialog.show(errMsg, 0, false);
		}
	}
}
