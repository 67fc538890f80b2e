package com.payment.tradepayin;

public final class StartupTask implements Runnable {
	public final StockMain main;

	public StartupTask(StockMain main){
		this.main=main;
	}

	@Override
	public void run(){
		// TODO(Start-up, settings, languages and StockMain's dialogs)
	}
}
