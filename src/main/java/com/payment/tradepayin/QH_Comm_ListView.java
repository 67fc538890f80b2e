/*
 * Draws quotes as rows of text views inside a vertical ScrollView: contract id and name, last
 * price, and percentage change against the previous settlement. QuoteList holds the quotes in
 * display order, and refresh rebuilds every row from it, skipping rows the optional Filter
 * rejects. Each cell carries its quote as tag and gets a click listener chosen by mode plus a
 * long-press listener.
 */
package com.payment.tradepayin;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.mystruct.MiniTapAPIQuoteWhole;

import java.util.ArrayList;

import AppData.AppState;

/**
 * 行情列表: 每个合约一行(合约, 最新价, 涨跌幅), 行的文字带着行情作为tag.
 * mode 0 行情列表, 1 自选列表
 */
public final class QH_Comm_ListView extends ScrollView {
	public interface Filter {
		boolean filter(Object item,String key);
	}

	/** items 列表里的行情; filter 不为空时只显示它认可的行 */
	public static final class QuoteList {
		public final ArrayList items=new ArrayList();
		public Filter filter;

		/**
		 * Linear scan that returns the first quote with the given ContractNoId, or null if none
		 * matches.
		 */
		public Object find(String contract){
			for(int i=0;i<items.size();i++){
				if(((MiniTapAPIQuoteWhole)items.get(i)).ContractNoId.equals(contract)) return items.get(i);
			}
			return null;
		}
	}

	public final QuoteList quoteList=new QuoteList();
	public final MainPage page;
	public final int mode;
	public final LinearLayout rows;

	public QH_Comm_ListView(MainPage page,int mode){
		super(page.getContext());
		this.page=page;
		this.mode=mode;
		rows=new LinearLayout(page.getContext());
		rows.setOrientation(LinearLayout.VERTICAL);
		addView(rows);
	}

	public void refresh(){
		rows.removeAllViews();
		for(int i=0;i<quoteList.items.size();i++){
			MiniTapAPIQuoteWhole q=(MiniTapAPIQuoteWhole)quoteList.items.get(i);
			// The filter gets the quote and its contract id; a false answer skips the row
			// entirely.
			if(quoteList.filter!=null&&!quoteList.filter.filter(q,q.ContractNoId)) continue;
			LinearLayout row=new LinearLayout(getContext());
			// 选中行: 打开过的合约
			if(page.whMain!=null&&q.ContractNoId.equals(page.whMain.contract)) row.setBackgroundColor(AppState.selectedColor&0x40FFFFFF);
			LinearLayout name=new LinearLayout(getContext());
			name.setOrientation(LinearLayout.VERTICAL);
			name.addView(cell(q,q.ContractNoId));
			name.addView(cell(q,q.ContractName));
			row.addView(name,new LinearLayout.LayoutParams(0,AppState.dp(getContext(),48),2));
			row.addView(cell(q,String.format("%.2f",q.QLastPrice)),new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1));
			// Percent change from the previous settlement, e.g. last 105 against 100 gives
			// (105-100)*100/100 = 5.00%.
			double change=(q.QLastPrice-q.QPreSettlePrice)*100.0/q.QPreSettlePrice;
			row.addView(cell(q,String.format("%.2f%%",change)),new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1));
			rows.addView(row);
		}
	}

	TextView cell(MiniTapAPIQuoteWhole q,String s){
		TextView t=new TextView(getContext());
		t.setText(s);
		t.setTextColor(AppState.subTextColor);
		t.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		t.setPadding(AppState.dp(getContext(),8),0,0,0);
		t.setTag(q);
		if(mode==0){
			t.setOnClickListener(new MainPageTabListener(page,3));
		}else{
			t.setOnClickListener(new PageActionListener(3));
		}
		t.setOnLongClickListener(new LongPressListener(mode));
		return t;
	}

	/** 合约的状态(自选)变了: 重画 */
	public void updateItem(MiniTapAPIQuoteWhole quote){
		// The argument is not read; the whole list is redrawn.
		refresh();
	}

	public void addItem(MiniTapAPIQuoteWhole quote){
		// Appended at the end without sorting; the next setQuotes clears and resorts items.
		quoteList.items.add(quote);
		refresh();
	}
}
