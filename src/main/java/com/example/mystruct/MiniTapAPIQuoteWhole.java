package com.example.mystruct;

/**
 * 一个合约的行情
 */
public final class MiniTapAPIQuoteWhole {
	public int market;
	public String ContractNoId="";
	public String ContractName="";
	public double QPreSettlePrice;
	public double QOpeningPrice;
	public double QHighPrice;
	public double QLowPrice;
	public double QLastPrice;
	public int QTotalQty;
}
