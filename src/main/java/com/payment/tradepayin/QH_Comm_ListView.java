package com.payment.tradepayin;

import com.example.mystruct.MiniTapAPIQuoteWhole;

import java.util.ArrayList;

public final class QH_Comm_ListView {
	public interface Filter {
		boolean filter(Object item,String key);
	}

	public static final class QuoteList {
		public final ArrayList items=new ArrayList();
		public Filter filter;

		public Object find(String contract){
			// TODO(Main page: market and self-select lists, categories and sorting)
			return null;
		}
	}

	public final QuoteList quoteList=new QuoteList();

	public void refresh(){ // TODO(Main page: market and self-select lists, categories and sorting)
	}
	public void updateItem(MiniTapAPIQuoteWhole quote){ // TODO(Main page: market and self-select lists, categories and sorting)
	}
	public void addItem(MiniTapAPIQuoteWhole quote){ // TODO(Main page: market and self-select lists, categories and sorting)
	}
}
