package com.payment.tradepayin;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class First extends LinearLayout {
	public TextView loginLink;

	public First(StockMain main){
		super(main);
		loginLink=new TextView(main);
		// TODO(Start-up, settings, languages and StockMain's dialogs)
	}

	public void showStatus(int mode,String text){
		// TODO(Start-up, settings, languages and StockMain's dialogs)
	}
}
