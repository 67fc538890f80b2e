package com.payment.tradepayin;

import android.widget.LinearLayout;

import java.util.ArrayList;

public final class MainPage extends LinearLayout {
	public ArrayList sList=new ArrayList();
	public WH_mainpage whMain;
	public ListPanel listPanel=new ListPanel();
	public int selectedIndex=-1;
	public final ArrayList textViews=new ArrayList();
	public final ArrayList backgroundViews=new ArrayList();
	public QH_Comm_ListView adapter;

	public static final class QuotePanel {
		public QH_Comm_ListView quoteListView;
	}

	public static final class ListPanel {
		public QuotePanel selfList=new QuotePanel();
		public QuotePanel marketList=new QuotePanel();
	}

	public MainPage(StockMain main){
		super(main);
		// TODO(Main page: market and self-select lists, categories and sorting)
	}

	public void refreshList(ArrayList list){ // TODO(Main page: market and self-select lists, categories and sorting)
	}
	public void showTabOne(){ // TODO(Main page: market and self-select lists, categories and sorting)
	}
	public void showTabTwo(){ // TODO(Main page: market and self-select lists, categories and sorting)
	}
	public void setTab(int tab){ // TODO(Main page: market and self-select lists, categories and sorting)
	}
	public void switchPage(int page){ // TODO(Main page: market and self-select lists, categories and sorting)
	}
	public void setQuotes(ArrayList quotes){ // TODO(Main page: market and self-select lists, categories and sorting)
	}
}
