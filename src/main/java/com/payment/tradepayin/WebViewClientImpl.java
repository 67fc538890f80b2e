/*
 * Intercepts navigation: a link whose path is exactly /payin puts its funds query value into
 * AppState.funds and starts gp_tradepayin2. Returning false lets every other link load in the
 * WebView.
 */
package com.payment.tradepayin;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 充值网页里选好金额的链接(/payin?funds=金额)打开充值界面; 其他链接留在网页里打开
 */
public final class WebViewClientImpl extends WebViewClient {
	public final StockMain main;

	public WebViewClientImpl(StockMain main){
		this.main=main;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view,String url){
		Uri uri=Uri.parse(url);
		if(!"/payin".equals(uri.getPath())) return false;
		// A link without funds stores null.
		AppData.AppState.funds=uri.getQueryParameter("funds");
		main.startActivity(new Intent(main,gp_tradepayin2.class));
		return true;
	}
}
