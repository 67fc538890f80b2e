package com.payment.tradepayin;

import android.webkit.WebChromeClient;

public final class WebChromeClientImpl extends WebChromeClient {
	// TODO(Deposit screen and pay page)
}
