/*
 * Tests the main page's two quote lists by handing packets straight to StockMain's handlers,
 * bypassing any network. start empties the shared quote, market and server state and cuts the
 * market connection, so only fed packets change the lists. feed encodes quotes with JniStruct and
 * sends them as a QUOTES message, and login sends a LOGIN reply that brings up page 1. The lists
 * are then read back by walking their row views, and clicks go to the shown TextView carrying a
 * given label. Together these cover sorting by QuoteComparator mode, category tabs, switching
 * between lists and live price updates.
 */
package com.payment.tradepayin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import AppData.AppState;
import AppData.CommandCode;
import com.example.mystruct.JniStruct;
import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHUserInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    /**
     * Builds a quote with only market, id, pre-settle and last price set, which is all the lists
     * and comparator read in these tests; for example q(1, "AU", 100, 110) shows a change of
     * +10.00%.
     */
    static MiniTapAPIQuoteWhole q(int market, String id, double pre, double last) {
        MiniTapAPIQuoteWhole q = new MiniTapAPIQuoteWhole();
        q.market = market;
        q.ContractNoId = id;
        q.QPreSettlePrice = pre;
        q.QLastPrice = last;
        return q;
    }

    /** Server order; changes +10%, -5%, +4%, +7%. */
    static ArrayList<MiniTapAPIQuoteWhole> quotes(double cuLast) {
        // The list's order is the arrival order. AU and Sc are in market 1 and cu and FU in market
        // 2, so a mode that puts higher markets first gives cu, FU, AU, Sc. With cuLast 190 cu
        // moves (190-200)/200 = -5%, and with 195 it moves -2.5%.
        return new ArrayList<>(Arrays.asList(q(1, "AU", 100, 110), q(2, "cu", 200, cuLast), q(1, "Sc", 50, 52), q(2, "FU", 300, 321)));
    }

    /** The app started with its market connection cut (and what it had queued dropped), what earlier runs kept cleared. */
    static StockMain start() throws Exception {
        AppState.quotes = null;
        AppState.stockMap.clear();
        AppState.selfSelect.clear();
        AppState.serverList.clear();
        StockMain main = Started.start();
        main.marketThread.handler = null;
        // join waits until the market thread has ended, so it cannot post anything after the
        // handler's queue is emptied on the next line.
        main.marketThread.join();
        main.marketMessageHandler.removeCallbacksAndMessages(null);
        return main;
    }

    /**
     * Builds a message the way a connection thread would hand it over: the command code in what,
     * the sending client in obj and the raw body under "recv". handleMessage is called directly,
     * so its effects are visible as soon as this returns, without idling the looper.
     */
    static void packet(Handler handler, Object client, CommandCode code, byte[] body) {
        Message msg = Message.obtain();
        msg.what = code.getCode();
        msg.obj = client;
        Bundle data = new Bundle();
        data.putByteArray("recv", body);
        msg.setData(data);
        handler.handleMessage(msg);
    }

    static void feed(StockMain main, ArrayList<MiniTapAPIQuoteWhole> quotes) {
        packet(main.marketMessageHandler, main.marketThread, CommandCode.QUOTES, JniStruct.QuoteByte(quotes));
    }

    /** The trade server's login reply, on a client that is never started: what it sends stays in its sendQueue. */
    static TradeClient login(StockMain main) {
        TradeClient client = new TradeClient("127.0.0.1", 1, main.tradeMessageHandler);
        // The reply body is an int 0 and the text "ok", followed by the fields of an empty
        // QHUserInfo.
        JniStruct.Out out = new JniStruct.Out().i(0).s("ok");
        JniStruct.UserInfoOut(out, new QHUserInfo());
        packet(main.tradeMessageHandler, client, CommandCode.LOGIN, out.bytes());
        return client;
    }

    static List<String> rows(QH_Comm_ListView list) {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < list.rows.getChildCount(); i++) {
            // Each row's first child is a group whose first view is the TextView holding the
            // contract id, and that is the text collected for the row.
            ids.add(text(((ViewGroup) ((ViewGroup) list.rows.getChildAt(i)).getChildAt(0)).getChildAt(0)));
        }
        return ids;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The shown TextView with this text. */
    static View find(View v, String s) {
        // Depth-first search that skips any subtree that is not shown. Because of this, a list
        // hidden behind another tab is never matched, and the first match in child order wins. It
        // returns null when nothing matches, and click would then fail with a
        // NullPointerException.
        if (!v.isShown()) return null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), s);
                if (f != null) return f;
            }
        }
        return v instanceof TextView && text(v).equals(s) ? v : null;
    }

    static void click(StockMain main, String s) {
        find(main.main1, s).performClick();
    }

    @Test
    public void quotesShowInBothListsWithLivePrices() throws Exception {
        // The stored preferences list one self-selected contract, "cu", so after start the self
        // list holds only that row.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Stock", 0).edit()
                .putInt("zxCount", 1).putString("zxList0", "cu").commit();
        StockMain main = start();
        feed(main, quotes(190));
        login(main);
        assertEquals(1, main.ShowPage);
        QH_Comm_ListView market = main.mainpage.listPanel.marketList.quoteListView, self = main.mainpage.listPanel.selfList.quoteListView;
        // mode 0: highest market first, same market in server order
        assertEquals(Arrays.asList("cu", "FU", "AU", "Sc"), rows(market));
        assertEquals(Arrays.asList("cu"), rows(self));
        // The cu row shows its last price 190.00 and its change (190-200)/200 = -5.00%.
        assertTrue(find(market, "190.00") != null && find(market, "-5.00%") != null);
        // A second packet with cu at 195 updates the row in place to 195.00 and (195-200)/200 =
        // -2.50%.
        feed(main, quotes(195));
        assertTrue(find(market, "195.00") != null && find(market, "-2.50%") != null);
        click(main, "自选");
        assertEquals(View.GONE, market.getVisibility());
        assertTrue(find(self, "195.00") != null);
        click(main, "行情");
        assertTrue(market.isShown());
    }

    @Test
    public void categoryTabFiltersTheMarketList() throws Exception {
        StockMain main = start();
        // The MARKETS body pairs market ids with names, separated by "|", so market 2 gets the tab
        // "能源". Choosing that tab keeps only cu and FU, in arrival order.
        packet(main.marketMessageHandler, main.marketThread, CommandCode.MARKETS, JniStruct.StringToUtf8("1,金属|2,能源"));
        feed(main, quotes(190));
        login(main);
        QH_Comm_ListView market = main.mainpage.listPanel.marketList.quoteListView;
        click(main, "能源");
        assertEquals(Arrays.asList("cu", "FU"), rows(market));
        assertEquals(AppState.selectedColor, ((TextView) find(main.main1, "能源")).getCurrentTextColor());
        // A later quote packet must keep the chosen category's filter and not bring back all four
        // rows.
        feed(main, quotes(195));
        assertEquals(Arrays.asList("cu", "FU"), rows(market));
        // The "主力合约" tab shows every quote again and gives the "能源" tab its normal colour back.
        click(main, "主力合约");
        assertEquals(4, rows(market).size());
        assertEquals(AppState.normalColor, ((TextView) find(main.main1, "能源")).getCurrentTextColor());
    }

    @Test
    public void headersSortByEachComparatorMode() throws Exception {
        StockMain main = start();
        feed(main, quotes(190));
        login(main);
        QH_Comm_ListView market = main.mainpage.listPanel.marketList.quoteListView;
        // Each click on a header moves to the next sort mode. Three clicks on "合约" give names
        // descending, then ascending, ignoring case (Sc, FU, cu, AU and back), then the market
        // order. "最新价" sorts last prices 321, 190, 110, 52 high to low, then low to high. "涨跌幅"
        // sorts changes +10, +7, +4, -5 high to low, then the reverse. After seven clicks the mode
        // is 6.
        String[][] expected = {
                {"合约", "Sc", "FU", "cu", "AU"}, {"合约", "AU", "cu", "FU", "Sc"}, {"合约", "cu", "FU", "AU", "Sc"},
                {"最新价", "FU", "cu", "AU", "Sc"}, {"最新价", "Sc", "AU", "cu", "FU"},
                {"涨跌幅", "AU", "FU", "Sc", "cu"}, {"涨跌幅", "cu", "Sc", "FU", "AU"}};
        for (String[] e : expected) {
            click(main, e[0]);
            assertEquals(e[0], Arrays.asList(e).subList(1, 5), rows(market));
        }
        assertEquals(6, main.mainpage.sortMode);
    }

    @Test
    public void comparatorTiesAndZeroPreSettle() {
        MiniTapAPIQuoteWhole a = q(1, "AU", 100, 110), b = q(1, "au", 100, 110);
        for (int mode = 0; mode <= 6; mode++) {
            // AU and au with equal prices compare as 0 both ways in every mode, so name comparison
            // here ignores case.
            assertEquals(0, new QuoteComparator(mode).compare(a, b));
            assertEquals(0, new QuoteComparator(mode).compare(b, a));
        }
        // a pre-settle price of 0 gives NaN, which still has one place in the order
        MiniTapAPIQuoteWhole nan = q(1, "X", 0, 0);
        // Swapping the arguments must negate the result even when one side is NaN, or a sort could
        // see an inconsistent order and throw.
        assertEquals(-new QuoteComparator(5).compare(a, nan), new QuoteComparator(5).compare(nan, a));
        assertEquals(-new QuoteComparator(6).compare(a, nan), new QuoteComparator(6).compare(nan, a));
        // Two NaN changes compare equal even across different markets and names, so modes 5 and 6
        // order only by the change value.
        assertEquals(0, new QuoteComparator(5).compare(nan, q(2, "Y", 0, 0)));
    }
}
