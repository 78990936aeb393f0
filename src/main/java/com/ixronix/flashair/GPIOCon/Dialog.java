/*
 * Builds and shows a modal alert over the GPIOCon activity, with buttons chosen by type, and those
 * buttons may close the activity. The context passed in must be a GPIOCon, because it is cast to
 * one.
 */
package com.ixronix.flashair.GPIOCon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialog {
	private GPIOCon mParent;
	private boolean mFinish;

	public Dialog(Context context)
	{
		mParent = (GPIOCon)context;
	}
	public void show(String msg, int type, boolean finish)
	{
		// Kept in a field that the listeners read at click time, so a later show call also changes
		// what an already open dialog does.
		mFinish = finish;

		// アラーとダイアログ インスタンス生成
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mParent);

		// アラートダイアログのタイトルを設定します
		alertDialogBuilder.setTitle(R.string.title_activity_rxbtcon);

		// アラートダイアログのメッセージを設定します
		alertDialogBuilder.setMessage(msg);

		// Type 0 gives a single OK button, type 1 gives a yes/no pair where yes always finishes
		// the activity, and any other type adds no buttons.
		if( type == 0 ){
			// アラートダイアログの肯定ボタンがクリックされた時に呼び出されます
			alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if( mFinish )
						mParent.finish();
				}
			});
		} else if( type == 1 ){
			// アラートダイアログの肯定ボタンがクリックされた時に呼び出されます
			alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mParent.finish();
				}
			});
			// アラートダイアログの否定ボタンがクリックされた時に呼び出されます
			alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if( mFinish )
						mParent.finish();
				}
			});
		}
		// アラートダイアログのキャンセルが可能かどうかを設定します
		alertDialogBuilder.setCancelable(false);
		AlertDialog alertDialog = alertDialogBuilder.create();

		// アラートダイアログを表示します
		alertDialog.show();
	}
}
