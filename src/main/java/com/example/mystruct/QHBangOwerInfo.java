package com.example.mystruct;

/**
 * 排行榜一项: 账号, 昵称, 盈亏, 成交笔数
 */
public final class QHBangOwerInfo {
	public String UserName="";
	public String UserNick="";
	public double yk;
	public int num;
}
