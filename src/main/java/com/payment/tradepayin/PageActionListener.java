/*
 * Runs the same dispatch as MainPageTabListener, without its tab-highlight and sort modes. Modes 0
 * and 1 switch tabs, and mode 2 closes whMain if it exists. Any other mode opens the quote held in
 * the view's tag: it makes whMain the selected panel and its order client the shared tradeClient,
 * moves to tab 2, binds the quote and shows page 1.
 */
package com.payment.tradepayin;

import android.view.View;

import com.example.mystruct.MiniTapAPIQuoteWhole;

public final class PageActionListener implements View.OnClickListener {
    public final int mode;

    public PageActionListener(int mode) {
        this.mode = mode;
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
                if (AppData.AppState.mainPage.whMain != null) {
                    AppData.AppState.mainPage.whMain.close();
                    return;
                }
                return;
            default:
                MiniTapAPIQuoteWhole quote = (MiniTapAPIQuoteWhole) view.getTag();
                if (quote != null) {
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
