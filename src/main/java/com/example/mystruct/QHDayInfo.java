package com.example.mystruct;

// One bar: time in Unix seconds, and its prices
public class QHDayInfo {
	public int time;
	public float open;
	public float high;
	public float low;
	public float close;
}
