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
		// TODO(Deposit screen and pay page)
		return false;
	}
}
