package com.example.mystruct;

/**
 * 合约的本地信息; zx为是否在自选中
 */
public final class QHStockBase {
	public boolean zx;
}
