/*
 * Builds the main screen in code: a title bar with three action buttons, two tabs that swap
 * between the market list and the self-selected list, a scrollable category bar and a sortable
 * header. refreshList rebuilds the category tabs from a server list. setQuotes refills both lists
 * from the quote array, filtering the market list by the chosen category's port and sorting both
 * with QuoteComparator. The self list gets every quote and relies on this page as its Filter.
 * Category and sort state live in selectedIndex and sortMode, and each change calls setQuotes
 * again once AppState.quotes exists.
 */
package com.payment.tradepayin;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mystruct.MiniTapAPIQuoteWhole;

import java.util.ArrayList;

import AppData.AppState;
import AppData.ServerItem;

/**
 * 主页面: 行情列表和自选列表, 分类标签, 按表头排序
 */
public final class MainPage extends LinearLayout implements QH_Comm_ListView.Filter {
	public final StockMain main;
	/**
	 * Holds the AppState.serverList reference taken at construction; setQuotes reads the selected
	 * category's port through it by selectedIndex, so the list handed to refreshList must index
	 * the same way.
	 */
	public ArrayList sList=AppState.serverList;
	public WH_mainpage whMain;
	public ListPanel listPanel=new ListPanel();
	/** 选中的分类, -1 未选(全部) */
	public int selectedIndex=-1;
	/**
	 * Category name views and their underline views in tab order, refilled by refreshList so index
	 * i of each list matches category i.
	 */
	public final ArrayList textViews=new ArrayList();
	public final ArrayList backgroundViews=new ArrayList();
	public QH_Comm_ListView adapter;
	/** QuoteComparator的排序方式, 0按市场 */
	public int sortMode=0;
	public final TextView tabOne;
	public final TextView tabTwo;
	public final HorizontalScrollView categoryScroll;
	public final LinearLayout categoryBar;

	public static final class QuotePanel {
		public QH_Comm_ListView quoteListView;
	}

	public static final class ListPanel {
		public QuotePanel selfList=new QuotePanel();
		public QuotePanel marketList=new QuotePanel();
	}

	public MainPage(StockMain main){
		super(main);
		this.main=main;
		// Set first, so AppState.mainPage refers to this page from construction on.
		AppState.mainPage=this;
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(AppState.showMode==0?R.color.r_aa_back:R.color.w_aa_back));
		// 顶栏: 充值 客服 退出
		LinearLayout top=new LinearLayout(main);
		top.setBackgroundColor(AppState.themeColor);
		top.setGravity(Gravity.CENTER_VERTICAL);
		TextView title=text(AppState.loginTitle,1);
		title.setTextColor(Color.WHITE);
		top.addView(title,new LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
		topButton(top,"充值",R.id.main_payin).setOnClickListener(new ButtonClickListener(main,null,11));
		topButton(top,"客服",R.id.main_service).setOnClickListener(new ButtonClickListener(main,null,12));
		topButton(top,"退出",R.id.main_exit).setOnClickListener(new ButtonClickListener(main,null,13));
		addView(top,new LayoutParams(LayoutParams.MATCH_PARENT,AppState.dp(main,48)));
		// 行情 / 自选
		LinearLayout tabs=new LinearLayout(main);
		tabOne=text("行情",1);
		tabOne.setOnClickListener(new MainPageTabListener(this,0));
		tabs.addView(tabOne,new LayoutParams(0,AppState.dp(main,40),1));
		tabTwo=text("自选",1);
		tabTwo.setOnClickListener(new MainPageTabListener(this,1));
		tabs.addView(tabTwo,new LayoutParams(0,AppState.dp(main,40),1));
		addView(tabs);
		categoryScroll=new HorizontalScrollView(main);
		categoryBar=new LinearLayout(main);
		categoryScroll.addView(categoryBar);
		addView(categoryScroll);
		// 表头, 点击排序
		LinearLayout header=new LinearLayout(main);
		header.addView(text("合约",0),new LayoutParams(0,AppState.dp(main,32),2));
		// Header children are indexed in insertion order, so getChildAt(0), (1) and (2) are the
		// three column titles just added; each passes its own sort code to the listener.
		header.getChildAt(0).setOnClickListener(new MainPageTabListener(this,4));
		header.addView(text("最新价",0),new LayoutParams(0,AppState.dp(main,32),1));
		header.getChildAt(1).setOnClickListener(new MainPageTabListener(this,5));
		header.addView(text("涨跌幅",0),new LayoutParams(0,AppState.dp(main,32),1));
		header.getChildAt(2).setOnClickListener(new MainPageTabListener(this,6));
		addView(header);
		listPanel.marketList.quoteListView=new QH_Comm_ListView(this,0);
		addView(listPanel.marketList.quoteListView,new LayoutParams(LayoutParams.MATCH_PARENT,0,1));
		listPanel.selfList.quoteListView=new QH_Comm_ListView(this,1);
		// Only the self list gets a filter; its refresh then drops rows whose contract is not in
		// AppState.selfSelect.
		listPanel.selfList.quoteListView.quoteList.filter=this;
		addView(listPanel.selfList.quoteListView,new LayoutParams(LayoutParams.MATCH_PARENT,0,1));
		adapter=listPanel.marketList.quoteListView;
		// Starts on the market tab: category bar and market list shown, self list hidden.
		showTabOne();
	}

	TextView text(String s,int gravity){
		TextView t=new TextView(getContext());
		t.setText(AppState.translate(s));
		t.setTextColor(AppState.subTextColor);
		// gravity 1 centres the text horizontally, any other value left-aligns it; both are
		// vertically centred.
		t.setGravity(Gravity.CENTER_VERTICAL|(gravity==1?Gravity.CENTER_HORIZONTAL:Gravity.LEFT));
		t.setPadding(AppState.dp(getContext(),8),0,AppState.dp(getContext(),8),0);
		return t;
	}

	TextView topButton(LinearLayout top,String s,int id){
		TextView t=text(s,1);
		t.setId(id);
		t.setTextColor(Color.WHITE);
		top.addView(t,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
		return t;
	}

	/**
	 * 按分类表重建分类标签和列表; 每次显示本页时调用
	 */
	public void refreshList(ArrayList list){
		categoryBar.removeAllViews();
		textViews.clear();
		backgroundViews.clear();
		// Resets a selection the new list no longer covers, e.g. index 4 after the list shrinks to
		// 3 entries, back to -1 (all markets).
		if(selectedIndex>=list.size()) selectedIndex=-1;
		for(int i=0;i<list.size();i++){
			LinearLayout tab=new LinearLayout(getContext());
			tab.setOrientation(VERTICAL);
			TextView name=text(((ServerItem)list.get(i)).name,1);
			// The view id carries the category index i for the tab listener.
			name.setId(i);
			name.setTextColor(i==selectedIndex?AppState.selectedColor:AppState.normalColor);
			name.setOnClickListener(new MainPageTabListener(this,2));
			tab.addView(name,new LayoutParams(LayoutParams.WRAP_CONTENT,AppState.dp(getContext(),34)));
			TextView line=new TextView(getContext());
			line.setBackgroundColor(i==selectedIndex?AppState.selectedColor:Color.TRANSPARENT);
			tab.addView(line,new LayoutParams(LayoutParams.MATCH_PARENT,AppState.dp(getContext(),3)));
			categoryBar.addView(tab);
			textViews.add(name);
			backgroundViews.add(line);
		}
		// Lists are refiltered at once if quotes have arrived; before the first quote packet this
		// step is skipped.
		if(AppState.quotes!=null) setQuotes(AppState.quotes);
	}

	public void showTabOne(){
		tabOne.setTextColor(AppState.selectedColor);
		tabTwo.setTextColor(AppState.normalColor);
		categoryScroll.setVisibility(View.VISIBLE);
		listPanel.marketList.quoteListView.setVisibility(View.VISIBLE);
		listPanel.selfList.quoteListView.setVisibility(View.GONE);
	}

	public void showTabTwo(){
		tabOne.setTextColor(AppState.normalColor);
		tabTwo.setTextColor(AppState.selectedColor);
		categoryScroll.setVisibility(View.GONE);
		listPanel.marketList.quoteListView.setVisibility(View.GONE);
		listPanel.selfList.quoteListView.setVisibility(View.VISIBLE);
	}

	/** 自选列表只显示自选的合约 */
	@Override
	public boolean filter(Object item,String key){
		// Ignores item and decides on the contract id alone.
		return AppState.selfSelect.contains(key);
	}

	/** 2: 合约页面 */
	public void setTab(int tab){
		main.showPage(tab);
	}

	public void switchPage(int page){
		main.showPage(page);
	}

	/**
	 * 同一表头再点一次反向, 第三次回到按市场排序
	 */
	public void sortBy(int mode){
		// Cycles per header: from any other mode a click sets mode, a second click sets mode+1
		// (reversed), a third resets to 0. Starting at 0 with code m: 0 → m → m+1 → 0.
		sortMode=sortMode==mode?mode+1:(sortMode==mode+1?0:mode);
		if(AppState.quotes!=null) setQuotes(AppState.quotes);
	}

	/**
	 * 每个行情包后调用: 按分类和排序重填两个列表
	 */
	public void setQuotes(ArrayList quotes){
		// market is the selected category's port, or 0 when nothing is selected or the index lies
		// outside sList; 0 keeps every quote.
		int market=selectedIndex>=0&&selectedIndex<sList.size()?((ServerItem)sList.get(selectedIndex)).port:0;
		QuoteComparator comparator=new QuoteComparator(sortMode);
		ArrayList items=listPanel.marketList.quoteListView.quoteList.items;
		items.clear();
		for(int i=0;i<quotes.size();i++){
			if(market==0||((MiniTapAPIQuoteWhole)quotes.get(i)).market==market) items.add(quotes.get(i));
		}
		items.sort(comparator);
		listPanel.marketList.quoteListView.refresh();
		items=listPanel.selfList.quoteListView.quoteList.items;
		items.clear();
		// The self list takes all quotes unfiltered here; its Filter trims rows when refresh draws
		// them.
		items.addAll(quotes);
		items.sort(comparator);
		listPanel.selfList.quoteListView.refresh();
		// whMain may be null; when set, its quote display is redrawn with the new prices.
		if(whMain!=null) whMain.showQuote();
	}
}
