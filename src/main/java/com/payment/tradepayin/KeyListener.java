/*
 * Cancels the given dialog when the back key goes down, so the dialog's cancel listener runs, and
 * consumes that event; every other key and the key-up are passed on.
 */
package com.payment.tradepayin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class KeyListener implements DialogInterface.OnKeyListener {
	public final StockMain main;
	public final Dialog dialog;
	public final int mode;

	public KeyListener(StockMain main,Dialog dialog,int mode){
		this.main=main;
		this.dialog=dialog;
		this.mode=mode;
	}

	@Override
	public boolean onKey(DialogInterface d,int keyCode,KeyEvent event){
		//返回键关闭对话框, 各对话框的取消监听器做其余的事
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			dialog.cancel();
			return true;
		}
		return false;
	}
}
