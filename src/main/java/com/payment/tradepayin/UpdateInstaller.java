package com.payment.tradepayin;

import android.content.Context;

public final class UpdateInstaller {
	public final Context context;
	public final String url;

	public UpdateInstaller(Context context,String url){
		this.context=context;
		this.url=url;
	}

	public void execute(){
		// TODO(Start-up, settings, languages and StockMain's dialogs)
	}
}
