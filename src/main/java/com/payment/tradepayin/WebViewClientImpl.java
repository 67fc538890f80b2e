package com.payment.tradepayin;

import android.webkit.WebViewClient;

public final class WebViewClientImpl extends WebViewClient {
	public final StockMain main;

	public WebViewClientImpl(StockMain main){
		this.main=main;
		// TODO(Deposit screen and pay page)
	}
}
