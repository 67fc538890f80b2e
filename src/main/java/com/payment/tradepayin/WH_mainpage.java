package com.payment.tradepayin;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHStockBase;

public final class WH_mainpage extends LinearLayout {
	public String contract="";
	public QHStockBase stock;
	public ImageView favIcon;
	public TextView favText;
	public TextView priceText;
	public TextView qtyText;
	public TradeClient orderClient;

	public WH_mainpage(StockMain main){
		super(main);
		// TODO(Contract page: favourites, orders and the history chart)
	}

	public void handleBack(){ // TODO(Contract page: favourites, orders and the history chart)
	}
	public void bind(MiniTapAPIQuoteWhole quote){ // TODO(Contract page: favourites, orders and the history chart)
	}
	public void showPage(int page){ // TODO(Contract page: favourites, orders and the history chart)
	}
	public void refresh(){ // TODO(Contract page: favourites, orders and the history chart)
	}
	public void close(){ // TODO(Contract page: favourites, orders and the history chart)
	}
}
