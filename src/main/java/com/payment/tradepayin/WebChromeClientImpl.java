package com.payment.tradepayin;

import android.webkit.WebChromeClient;

/**
 * 网页的alert等对话框按系统默认方式显示
 */
public final class WebChromeClientImpl extends WebChromeClient {
}
