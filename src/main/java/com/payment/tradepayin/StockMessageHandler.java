package com.payment.tradepayin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class StockMessageHandler extends Handler {
	public final StockMain main;
	public final int mode;

	public StockMessageHandler(StockMain main,int mode){
		super(Looper.getMainLooper());
		this.main=main;
		this.mode=mode;
	}

	@Override
	public void handleMessage(Message msg){
		// TODO(Connection codec, the stand-in market and trade server, and the message handlers)
	}
}
