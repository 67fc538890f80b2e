package com.example.mystruct;

/**
 * 历史数据周期
 */
public enum QHStockType {
	DAY(1440);

	private final int i;

	QHStockType(int i){
		this.i=i;
	}

	public int getI(){
		return i;
	}
}
