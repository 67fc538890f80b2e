package com.example.mystruct;

/**
 * 历史数据周期, 以分钟计
 */
public enum QHStockType {
	DAY(1440);

	private final int minutes;

	QHStockType(int minutes){
		this.minutes=minutes;
	}

	public int getMinutes(){
		return minutes;
	}
}
