/*
 * Clicks on main-page views go to tab switching, tab highlighting, column sorting or opening a
 * quote for trading, depending on mode. A tab-selection click keeps page.selectedIndex in step
 * with the one text view and background view that carry selectedColor, then refreshes the adapter
 * and reapplies the shared quotes. Opening a quote first changes shared AppState (selectedWh and
 * tradeClient) and only then binds the quote. As a result, orders placed afterwards go through
 * whMain's order client.
 */
package com.payment.tradepayin;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.example.mystruct.MiniTapAPIQuoteWhole;

import java.util.ArrayList;

/**
 * Each view gets its own instance; mode is fixed at construction and decides what a click does.
 * Modes 2 and 4 to 6 need page, the others use only the shared mainPage.
 */
public final class MainPageTabListener implements View.OnClickListener {
    public final int mode;
    public final MainPage page;

    public MainPageTabListener(MainPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                AppData.AppState.mainPage.showTabOne();
                return;
            case 1:
                AppData.AppState.mainPage.showTabTwo();
                return;
            case 2:
                // In this mode the view id is used as the tab index into textViews and
                // backgroundViews, so it must be a valid index in both lists or get throws.
                // View.NO_ID means close the whMain panel instead.
                int id = view.getId();
                if (id == View.NO_ID) {
                    if (AppData.AppState.mainPage.whMain != null) {
                        AppData.AppState.mainPage.whMain.close();
                        return;
                    }
                    return;
                } else if (id != this.page.selectedIndex) {
                    ArrayList backgrounds = this.page.backgroundViews;
                    ArrayList list = this.page.textViews;
                    // A selectedIndex of -1 means no tab is highlighted yet, so there are no old
                    // colors to reset. For example, going from tab 0 to tab 2 sets tab 0's text to
                    // normalColor and clears its background, then gives tab 2 selectedColor for
                    // both.
                    if (this.page.selectedIndex > -1) {
                        ((TextView) list.get(this.page.selectedIndex)).setTextColor(AppData.AppState.normalColor);
                        ((TextView) backgrounds.get(this.page.selectedIndex)).setBackgroundColor(Color.TRANSPARENT);
                    }
                    ((TextView) list.get(id)).setTextColor(AppData.AppState.selectedColor);
                    ((TextView) backgrounds.get(id)).setBackgroundColor(AppData.AppState.selectedColor);
                    this.page.selectedIndex = id;
                    this.page.adapter.refresh();
                    // With no quotes loaded yet, the page keeps only the adapter refresh.
                    // Otherwise the shared quotes are applied again for the new tab.
                    if (AppData.AppState.quotes != null) {
                        this.page.setQuotes(AppData.AppState.quotes);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 4:
                // The header cells sort by contract, last price and change.
                this.page.sortBy(1);
                return;
            case 5:
                this.page.sortBy(3);
                return;
            case 6:
                this.page.sortBy(5);
                return;
            default:
                // Mode 3 and every mode from 7 up land here. The view's tag must hold the quote; a
                // view with no tag is ignored.
                MiniTapAPIQuoteWhole quote = (MiniTapAPIQuoteWhole) view.getTag();
                if (quote != null) {
                    // The chained assignment makes whMain the selected panel and its orderClient
                    // the shared tradeClient. This happens before the switch to tab 2 and the
                    // bind.
                    AppData.AppState.tradeClient = (AppData.AppState.selectedWh = AppData.AppState.mainPage.whMain).orderClient;
                    AppData.AppState.mainPage.setTab(2);
                    AppData.AppState.selectedWh.bind(quote);
                    AppData.AppState.selectedWh.showPage(1);
                    return;
                }
                return;
        }
    }
}
