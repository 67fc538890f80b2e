/*
 * Robolectric tests for the contract page, which opens when a quote row is tapped: tabs, going
 * back, favourites that are kept across restarts, switching language while the page is open,
 * orders and the K-line chart. Activities are started, fed quotes, logged in and tapped through
 * helpers imported from MainPageTest. Outgoing requests are checked by taking frames off the trade
 * client's send queue with sent, and the chart test delivers a history reply back through the
 * activity's handler.
 */
package com.payment.tradepayin;

import static com.payment.tradepayin.MainPageTest.click;
import static com.payment.tradepayin.MainPageTest.feed;
import static com.payment.tradepayin.MainPageTest.find;
import static com.payment.tradepayin.MainPageTest.login;
import static com.payment.tradepayin.MainPageTest.packet;
import static com.payment.tradepayin.MainPageTest.quotes;
import static com.payment.tradepayin.MainPageTest.rows;
import static com.payment.tradepayin.MainPageTest.start;
import static com.payment.tradepayin.MainPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import AppData.AppState;
import AppData.CommandCode;
import chart.StockChart;
import com.example.mystruct.JniStruct;
import com.example.mystruct.QHDayInfo;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContractPageTest {
    /** The next queued frame: its packet id, then its body. */
    static JniStruct.In sent(TradeClient client, CommandCode code) {
        // Takes the oldest queued frame: the little-endian int at byte 5 is its packet id, and the
        // body runs from byte 13 to just before the final byte.
        byte[] frame = (byte[]) client.sendQueue.poll();
        assertEquals(code.getCode(), ByteBuffer.wrap(frame, 5, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        return new JniStruct.In(Arrays.copyOfRange(frame, 13, frame.length - 1));
    }

    @Test
    public void quoteTapOpensContractPageAndBackReturns() throws Exception {
        StockMain main = start();
        feed(main, quotes(190));
        login(main);
        click(main, "cu");
        WH_mainpage page = main.whmainpage;
        // Tapping a quote shows page 2 for that contract and makes the tapped quote the page's
        // quote source.
        assertEquals(2, main.ShowPage);
        assertEquals("cu", page.contract);
        assertSame(AppState.quotes.get(1), AppState.quoteSource);
        assertTrue(page.priceText.isShown());
        click(main, "行情");
        // With the quotes fed at 190, the quote tab opens with the last price and a change of
        // -5.00%.
        assertTrue(text(page.quoteText).startsWith("最新价: 190.00\n涨跌幅: -5.00%"));
        click(main, "资料");
        assertTrue(page.infoText.isShown());
        // The back key returns to page 1 and hides the contract page.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, main.ShowPage);
        assertEquals(View.GONE, page.getVisibility());
        // the opened contract's row stays highlighted
        QH_Comm_ListView market = main.mainpage.listPanel.marketList.quoteListView;
        // The mask keeps the RGB of the selected colour and only bit 0x40 of its alpha, so an
        // opaque 0xFF alpha becomes 0x40, a faint tint.
        assertEquals(AppState.selectedColor & 0x40FFFFFF, ((ColorDrawable) market.rows.getChildAt(0).getBackground()).getColor());
        assertNull(market.rows.getChildAt(1).getBackground());
        click(main, "FU");
        // The page's own back button also returns to page 1.
        click(main, "返回");
        assertEquals(1, main.ShowPage);
    }

    @Test
    public void favouriteUpdatesBothListsAndSurvivesRestart() throws Exception {
        StockMain main = start();
        feed(main, quotes(190));
        login(main);
        click(main, "AU");
        click(main, "加自选");
        assertEquals("删自选", text(main.whmainpage.favText));
        assertEquals(Arrays.asList("AU"), rows(main.mainpage.listPanel.selfList.quoteListView));
        // Adding a favourite fills the self-select list, and the market list keeps all 4 rows.
        assertEquals(4, rows(main.mainpage.listPanel.marketList.quoteListView).size());

        // Calling start again stands for a restart: the favourite is read back into
        // AppState.selfSelect.
        main = start();
        assertEquals(Arrays.asList("AU"), AppState.selfSelect);
        feed(main, quotes(190));
        login(main);
        click(main, "自选");
        click(main, "AU");
        click(main, "删自选");
        assertEquals("加自选", text(main.whmainpage.favText));
        assertEquals(Collections.emptyList(), rows(main.mainpage.listPanel.selfList.quoteListView));
        assertEquals(4, rows(main.mainpage.listPanel.marketList.quoteListView).size());
        SharedPreferences prefs = main.getSharedPreferences("Stock", 0);
        // Removing the last favourite stores a count of 0 under zxCount in the Stock prefs.
        assertEquals(0, prefs.getInt("zxCount", -1));
    }

    @Test
    public void languageChangeOverContractPageKeepsItsContract() throws Exception {
        StockMain main = start();
        feed(main, quotes(190));
        login(main);
        click(main, "AU");
        click(main, "资料");
        // Opens the trade login over the contract page, on the page currently shown.
        main.showTradeLogin(main.ShowPage); // as when the trade connection is lost
        ShadowDialog.getLatestDialog().findViewById(R.id.login_language).performClick();
        Dialog langs = ShadowDialog.getLatestDialog();
        // The language picker's option views use ids from 1; choosing id 1 and confirming switches
        // the labels to English.
        langs.findViewById(1).performClick();
        langs.findViewById(R.id.qh_select_code_ok).performClick();
        WH_mainpage page = main.whmainpage;
        assertTrue(page.isShown());
        assertTrue(page.infoText.isShown());
        // The page stays open on the info tab with the same contract, and its labels are now in
        // English.
        assertTrue(text(page.title).endsWith(" AU"));
        assertTrue(text(page.quoteText).startsWith("Last: "));
        click(main, "Add favourite");
        assertEquals("Remove favourite", text(page.favText));
        assertEquals(Arrays.asList("AU"), AppState.selfSelect);
    }

    @Test
    public void orderSendsPriceTypeAndQuantityAndRefusesZero() throws Exception {
        StockMain main = start();
        feed(main, quotes(190));
        TradeClient client = login(main);
        click(main, "cu");
        main.whmainpage.qtyText.setText("2");
        click(main, "买入");
        JniStruct.In order = sent(client, CommandCode.ORDER);
        assertEquals("cu", order.s());
        // The body is the contract, five ints and a double price; with no price typed, the fourth
        // int is 1 and the price is 0.0, and the last int is the quantity.
        int[] fields = {order.i(), order.i(), order.i(), order.i(), order.i()};
        assertEquals("[0, 0, 0, 1, 2]", Arrays.toString(fields));
        assertEquals(0.0, order.d(), 0);
        main.whmainpage.priceText.setText("195.5");
        click(main, "卖出");
        order = sent(client, CommandCode.ORDER);
        order.s();
        fields = new int[] {order.i(), order.i(), order.i(), order.i(), order.i()};
        // A sell sets the second int to 1, and a typed price clears the fourth int and is sent as
        // the double.
        assertEquals("[0, 1, 0, 0, 2]", Arrays.toString(fields));
        assertEquals(195.5, order.d(), 0);
        main.whmainpage.qtyText.setText("0");
        click(main, "买入");
        // A zero quantity and an empty quantity get different toasts, and neither queues a frame.
        assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast());
        main.whmainpage.qtyText.setText("");
        click(main, "买入");
        assertEquals("请输入正确的价格和数量", ShadowToast.getTextOfLatestToast());
        assertTrue(client.sendQueue.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chartPageDrawsHistoryBars() throws Exception {
        StockMain main = start();
        feed(main, quotes(190));
        TradeClient client = login(main);
        click(main, "cu");
        click(main, "K线");
        // Opening the chart queues a history request for the contract, with 1440 as its last int.
        JniStruct.In request = sent(client, CommandCode.HISTORY);
        request.i();
        assertEquals("cu", request.s());
        request.s();
        assertEquals(1440, request.i());
        ArrayList<QHDayInfo> bars = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            QHDayInfo bar = new QHDayInfo();
            bar.time = 1700000000 + i * 86400;
            bar.open = 100 + i;
            // Bars alternate between closing 5 above and 5 below their open, so about half draw in
            // each colour.
            bar.close = bar.open + (i % 2 == 0 ? 5 : -5);
            bar.high = bar.open + 8;
            bar.low = bar.open - 8;
            bars.add(bar);
        }
        // The reply is delivered through the activity's trade handler, which draws the chart
        // bitmap.
        packet(main.tradeMessageHandler, client, CommandCode.HISTORY, JniStruct.DayInfoByte(bars));
        Bitmap chart = ((BitmapDrawable) main.whmainpage.chart.getDrawable()).getBitmap();
        int rise = 0, fall = 0;
        for (int x = 0; x < chart.getWidth(); x++) {
            for (int y = 0; y < chart.getHeight(); y++) {
                rise += chart.getPixel(x, y) == StockChart.riseColor ? 1 : 0;
                fall += chart.getPixel(x, y) == StockChart.fallColor ? 1 : 0;
            }
        }
        // Each colour has to fill more than 500 pixels, so both kinds of bar were drawn.
        assertTrue(rise + " " + fall, rise > 500 && fall > 500);
        assertTrue(find(main.main1, "K线").isShown());
    }
}
