/*
 * Handles the back key for a web page shown in a dialog: each press goes one page back in the
 * WebView's history and, once there is none, closes the dialog. Only the key-down is consumed.
 */
package com.payment.tradepayin;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

public final class WebKeyListener implements View.OnKeyListener {
	public final WebView webView;
	public final Dialog dialog;

	public WebKeyListener(WebView webView,Dialog dialog){
		this.webView=webView;
		this.dialog=dialog;
	}

	@Override
	public boolean onKey(View v,int keyCode,KeyEvent event){
		// 返回键: 网页能后退就后退, 否则关闭对话框
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				dialog.dismiss();
			}
			return true;
		}
		return false;
	}
}
