/*
 * Builds the contract screen in code: a top bar with back and favourite controls, a row of four
 * tab labels, and four stacked pages of which showPage leaves one visible. bind takes a contract
 * from a quote, stores the quote in AppState.quoteSource and fills the texts through showQuote.
 * refresh re-reads that shared quote and, on the K-line page, asks orderClient for daily bars;
 * setHistory turns the reply into a bitmap drawn by StockChart. Page and tab indexes follow the
 * order of the addPage and pageButtons.add calls.
 */
package com.payment.tradepayin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHDayInfo;
import com.example.mystruct.QHStockBase;
import com.example.mystruct.QHStockType;

import java.util.ArrayList;
import java.util.Calendar;

import AppData.AppState;
import AppData.ServerItem;
import chart.StockChart;

/**
 * 合约页面. 子页面: 0 行情, 1 下单, 2 K线, 3 资料
 */
public final class WH_mainpage extends LinearLayout {
	public final StockMain main;
	public String contract="";
	public QHStockBase stock;
	public ImageView favIcon;
	public TextView favText;
	public EditText priceText;
	public EditText qtyText;
	public TradeClient orderClient;
	public final TextView title;
	public final TextView quoteText;
	public final ImageView chart;
	public final TextView infoText;
	/**
	 * Views of pages 0 to 3 in addPage order; showPage walks this list and pageButtons by the same
	 * index, so both must keep the same length and order.
	 */
	public final ArrayList pages=new ArrayList();
	public final ArrayList pageButtons=new ArrayList();
	public int page=0;

	public WH_mainpage(StockMain main){
		super(main);
		this.main=main;
		// Registers this view with the main page as soon as it exists, before any of its children
		// are built.
		main.mainpage.whMain=this;
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(AppState.showMode==0?R.color.r_aa_back:R.color.w_aa_back));
		// 顶栏: 返回, 合约, 自选
		LinearLayout top=new LinearLayout(main);
		top.setBackgroundColor(AppState.themeColor);
		top.setGravity(Gravity.CENTER_VERTICAL);
		TextView back=text("返回",Color.WHITE);
		back.setOnClickListener(new PageActionListener(2));
		top.addView(back,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
		title=text("",Color.WHITE);
		title.setGravity(Gravity.CENTER);
		top.addView(title,new LayoutParams(0,LayoutParams.MATCH_PARENT,1));
		favIcon=new ImageView(main);
		favIcon.setImageResource(R.drawable.ix004);
		// Icon and text both get code 0, so a tap on either acts the same.
		favIcon.setOnClickListener(new WhMainClickListener(this,0));
		top.addView(favIcon,new LayoutParams(AppState.dp(main,24),AppState.dp(main,24)));
		favText=text("加自选",Color.WHITE);
		favText.setOnClickListener(new WhMainClickListener(this,0));
		top.addView(favText,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
		addView(top,new LayoutParams(LayoutParams.MATCH_PARENT,AppState.dp(main,48)));
		// 子页面按钮
		LinearLayout buttons=new LinearLayout(main);
		String[] names={"行情","下单","K线","资料"};
		for(int i=0;i<names.length;i++){
			TextView b=text(names[i],AppState.normalColor);
			b.setGravity(Gravity.CENTER);
			// Tab i gets listener code i+1, so codes 1 to 4 go with pages 0 to 3.
			b.setOnClickListener(new WhMainClickListener(this,i+1));
			buttons.addView(b,new LayoutParams(0,AppState.dp(main,40),1));
			pageButtons.add(b);
		}
		addView(buttons);
		// 0 行情
		quoteText=text("",AppState.subTextColor);
		quoteText.setGravity(Gravity.TOP);
		addPage(quoteText);
		// 1 下单: 价格为空时市价
		LinearLayout order=new LinearLayout(main);
		order.setOrientation(VERTICAL);
		order.addView(text("价格",AppState.subTextColor));
		priceText=new EditText(main);
		priceText.setId(R.id.wh_main_price);
		priceText.setHint(AppState.translate("市价"));
		priceText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		order.addView(priceText);
		order.addView(text("数量",AppState.subTextColor));
		qtyText=new EditText(main);
		qtyText.setId(R.id.wh_main_qty);
		qtyText.setText("1");
		qtyText.setInputType(InputType.TYPE_CLASS_NUMBER);
		order.addView(qtyText);
		LinearLayout trade=new LinearLayout(main);
		Button buy=new Button(main);
		buy.setText(AppState.translate("买入"));
		buy.setOnClickListener(new WhMainClickListener(this,5));
		trade.addView(buy,new LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
		Button sell=new Button(main);
		// Sell shares code 5 with buy and differs from it only by this id.
		sell.setId(R.id.wh_main_sell);
		sell.setText(AppState.translate("卖出"));
		sell.setOnClickListener(new WhMainClickListener(this,5));
		trade.addView(sell,new LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
		order.addView(trade);
		addPage(order);
		// 2 K线
		chart=new ImageView(main);
		chart.setScaleType(ImageView.ScaleType.FIT_START);
		addPage(chart);
		// 3 资料
		infoText=text("",AppState.subTextColor);
		infoText.setGravity(Gravity.TOP);
		addPage(infoText);
		showPage(0);
	}

	/**
	 * Every label, even the empty placeholders, passes through AppState.translate, and gets 8 dp
	 * side and 4 dp vertical padding.
	 */
	TextView text(String s,int color){
		TextView t=new TextView(getContext());
		t.setText(AppState.translate(s));
		t.setTextColor(color);
		t.setGravity(Gravity.CENTER_VERTICAL);
		t.setPadding(AppState.dp(getContext(),8),AppState.dp(getContext(),4),AppState.dp(getContext(),8),AppState.dp(getContext(),4));
		return t;
	}

	void addPage(View v){
		pages.add(v);
		// Height 0 with weight 1: the one visible page takes all height left under the tab row,
		// while GONE pages take none.
		addView(v,new LayoutParams(LayoutParams.MATCH_PARENT,0,1));
	}

	/** 合约页面按返回键: 回到列表 */
	public void handleBack(){
		close();
	}

	public void bind(MiniTapAPIQuoteWhole quote){
		// Stored globally: showQuote, and so refresh, read the quote from here rather than from an
		// argument.
		AppState.quoteSource=quote;
		contract=quote.ContractNoId;
		stock=AppState.stockMap.get(contract);
		title.setText(quote.ContractName+" "+contract);
		if(stock.zx){
			favIcon.setImageResource(R.drawable.ix006);
			favText.setText(AppState.translate("删自选"));
		}else{
			favIcon.setImageResource(R.drawable.ix004);
			favText.setText(AppState.translate("加自选"));
		}
		// Drops the previous contract's K-line until setHistory draws the new bars.
		chart.setImageBitmap(null);
		showQuote();
	}

	/** 行情和资料页的文字 */
	public void showQuote(){
		MiniTapAPIQuoteWhole q=AppState.quoteSource;
		if(q==null) return;
		quoteText.setText(AppState.translate("最新价")+": "+String.format("%.2f",q.QLastPrice)
				+"\n"+AppState.translate("涨跌幅")+": "+String.format("%.2f%%",(q.QLastPrice-q.QPreSettlePrice)*100.0/q.QPreSettlePrice)
				+"\n"+AppState.translate("开盘价")+": "+String.format("%.2f",q.QOpeningPrice)
				+"\n"+AppState.translate("最高价")+": "+String.format("%.2f",q.QHighPrice)
				+"\n"+AppState.translate("最低价")+": "+String.format("%.2f",q.QLowPrice)
				+"\n"+AppState.translate("昨结算")+": "+String.format("%.2f",q.QPreSettlePrice)
				+"\n"+AppState.translate("成交量")+": "+q.QTotalQty);
		String category="";
		// No break: if several servers share the quote's market port, the last one's name wins;
		// with no match the category stays empty.
		for(int i=0;i<AppState.serverList.size();i++){
			if(AppState.serverList.get(i).port==q.market) category=AppState.serverList.get(i).name;
		}
		infoText.setText(AppState.translate("合约")+": "+q.ContractNoId
				+"\n"+AppState.translate("名称")+": "+q.ContractName
				+"\n"+AppState.translate("分类")+": "+AppState.translate(category));
	}

	public void showPage(int page){
		this.page=page;
		// An index outside 0 to 3 hides every page and leaves every tab in normalColor.
		for(int i=0;i<pages.size();i++){
			((View)pages.get(i)).setVisibility(i==page?View.VISIBLE:View.GONE);
			((TextView)pageButtons.get(i)).setTextColor(i==page?AppState.selectedColor:AppState.normalColor);
		}
	}

	/** K线页: 向交易服务器要最近的日线 */
	public void refresh(){
		showQuote();
		// Only the K-line page asks for history; orderClient is not assigned in this class, so a
		// caller must set it before refresh runs on page 2.
		if(page==2){
			int end=(int)(System.currentTimeMillis()/1000);
			// Times are seconds since the epoch: 200*86400 is 17,280,000 s, so the request spans
			// the last 200 days.
			orderClient.requestHistory(contract,QHStockType.DAY,end-200*86400,end);
		}
	}

	public void close(){
		main.showPage(1);
	}

	/**
	 * 历史数据应答: 用StockChart画K线和均线
	 */
	public void setHistory(ArrayList<QHDayInfo> bars){
		int n=bars.size();
		double[] close=new double[n],open=new double[n],high=new double[n],low=new double[n],date=new double[n];
		Calendar day=Calendar.getInstance();
		for(int i=0;i<n;i++){
			QHDayInfo bar=bars.get(i);
			close[i]=bar.close;
			open[i]=bar.open;
			high[i]=bar.high;
			low[i]=bar.low;
			// bar.time is in seconds; the long 1000L keeps the product from overflowing int.
			day.setTimeInMillis(bar.time*1000L);
			// Encodes the local date as yyyymmdd; MONTH counts from 0, hence +1, so the 5th of
			// March gives year*10000 + 3*100 + 5.
			date[i]=day.get(Calendar.YEAR)*10000+(day.get(Calendar.MONTH)+1)*100+day.get(Calendar.DAY_OF_MONTH);
		}
		// Full screen width and 300 dp high, whatever the ImageView's size; FIT_START places it at
		// the top left.
		Bitmap bitmap=Bitmap.createBitmap(AppState.screenWidth,AppState.dp(getContext(),300),Bitmap.Config.ARGB_8888);
		StockChart sc=new StockChart(chart);
		sc.put("close",close,n);
		sc.put("open",open,n);
		sc.put("high",high,n);
		sc.put("low",low,n);
		sc.put("date",date,n);
		sc.backgroundColor=AppState.showMode==0?Color.BLACK:Color.WHITE;
		sc.showRightAxis=true;
		sc.showBottomAxis=true;
		// Skips the oldest bars so the newest fill the plot: with n=150, width 1080, axisWidth 80
		// and barWidth 10, 100 bars fit and the offset is 50; fewer bars than fit give 0.
		sc.scrollOffset=Math.max(0,n-(int)((bitmap.getWidth()-sc.axisWidth)/sc.barWidth));
		// The series go in before the formula loads, since the averages are computed from them.
		sc.loadFormula("ma");
		sc.drawChart(bitmap);
		chart.setImageBitmap(bitmap);
	}
}
