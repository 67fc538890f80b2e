/*
 * Handles clicks on the trade panel held in holder, with mode choosing the action. Mode 0 toggles
 * the contract in the shared self-select set and saves it. It then flips the stock's zx flag,
 * updates the self and market list views to match, and sets the button icon and label from
 * holder.stock.zx. Modes 1 to 4 switch the panel's page; mode 4 switches the main page instead
 * when there is no quote source. Other modes read price and quantity from the panel and place a
 * buy or sell through AppState.tradeClient, which must already be set.
 */
package com.payment.tradepayin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mystruct.MiniTapAPIQuoteWhole;

public final class WhMainClickListener implements View.OnClickListener {
    public final int mode;
    public final WH_mainpage holder;

    public WhMainClickListener(WH_mainpage holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                // stockMap must hold the contract, or the zx update below throws
                // NullPointerException.
                if (AppData.AppState.selfSelect.contains(this.holder.contract)) {
                    AppData.AppState.selfSelect.remove(this.holder.contract);
                    AppData.AppState.saveSelfSelect();
                    AppData.AppState.showToast("删除自选: " + this.holder.contract);
                    AppData.AppState.stockMap.get(this.holder.contract).zx = false;
                    QH_Comm_ListView selfListView = AppData.AppState.mainPage.listPanel.selfList.quoteListView;
                    MiniTapAPIQuoteWhole quote = (MiniTapAPIQuoteWhole) selfListView.quoteList.find(this.holder.contract);
                    AppData.AppState.mainPage.listPanel.selfList.quoteListView.updateItem(quote);
                    QH_Comm_ListView marketListView = AppData.AppState.mainPage.listPanel.marketList.quoteListView;
                    // If the market list view does not exist yet, it is left alone.
                    if (marketListView != null) {
                        String contract = this.holder.contract;
                        int i = 0;
                        // Removes only the first item whose filter matches the contract, then
                        // stops. With no filter set, nothing is removed.
                        while (true) {
                            if (i >= marketListView.quoteList.items.size()) {
                                break;
                            } else if (marketListView.quoteList.filter == null || !marketListView.quoteList.filter.filter(marketListView.quoteList.items.get(i), contract)) {
                                i++;
                            } else {
                                marketListView.quoteList.items.remove(i);
                                break;
                            }
                        }
                    }
                } else {
                    AppData.AppState.selfSelect.add(this.holder.contract);
                    AppData.AppState.saveSelfSelect();
                    AppData.AppState.stockMap.get(this.holder.contract).zx = true;
                    AppData.AppState.showToast("添加 " + this.holder.contract + "到自选");
                    QH_Comm_ListView selfListView = AppData.AppState.mainPage.listPanel.selfList.quoteListView;
                    MiniTapAPIQuoteWhole whole = (MiniTapAPIQuoteWhole) selfListView.quoteList.find(this.holder.contract);
                    AppData.AppState.mainPage.listPanel.selfList.quoteListView.updateItem(whole);
                    // Adds the quote to the market list only if it is not found there, and
                    // otherwise updates it in place, so this click never adds a second copy.
                    if (AppData.AppState.mainPage.listPanel.marketList.quoteListView.quoteList.find(this.holder.contract) == null) {
                        AppData.AppState.mainPage.listPanel.marketList.quoteListView.addItem(whole);
                    } else {
                        AppData.AppState.mainPage.listPanel.marketList.quoteListView.updateItem(whole);
                    }
                }
                // After the toggle, a selected stock shows ix006 with the remove label; an
                // unselected one shows ix004 with the add label.
                if (this.holder.stock.zx) {
                    this.holder.favIcon.setImageResource(R.drawable.ix006);
                    this.holder.favText.setText(AppData.AppState.translate("删自选"));
                    return;
                }
                this.holder.favIcon.setImageResource(R.drawable.ix004);
                this.holder.favText.setText(AppData.AppState.translate("加自选"));
                return;
            case 1:
                this.holder.showPage(0);
                return;
            case 2:
                this.holder.showPage(1);
                return;
            case 3:
                this.holder.showPage(2);
                this.holder.refresh();
                return;
            case 4:
                // With no quote source, the main page switches to page 2 instead of showing the
                // panel's page 3.
                if (AppData.AppState.quoteSource == null) {
                    AppData.AppState.mainPage.switchPage(2);
                    return;
                } else {
                    this.holder.showPage(3);
                    return;
                }
            default:
                // The clicked view decides the side: only wh_main_sell sells, and any other id
                // buys.
                int id = view.getId();
                String priceStr = this.holder.priceText.getText().toString();
                // An empty price becomes 0.0 and so gets price type 1 below. A price or quantity
                // that does not parse, such as an empty quantity, is refused with a message.
                double price;
                int quantity;
                try {
                    price = priceStr.length() > 0 ? Double.parseDouble(priceStr) : 0.0d;
                    quantity = Integer.parseInt(this.holder.qtyText.getText().toString());
                } catch (NumberFormatException e) {
                    AppData.AppState.showToast("请输入正确的价格和数量");
                    return;
                }
                // Only zero is refused here; any other parsed quantity goes into the order as it
                // is.
                if (quantity == 0) {
                    AppData.AppState.showToast("数量不能为0");
                    return;
                }
                // A price of 0.0001 or less, including an empty field, sends price type 1; a price
                // of 3500 sends type 0.
                int priceType = price > 0.0001d ? 0 : 1;
                String actionText = AppData.AppState.translate("买入");
                int direction = 0;
                if (id == R.id.wh_main_sell) {
                    actionText = AppData.AppState.translate("卖出");
                    direction = 1;
                }
                // Market and offset are sent as 0 for every order from here.
                AppData.AppState.tradeClient.placeOrder(actionText, this.holder.contract, 0, direction, 0, priceType, quantity, price);
                return;
        }
    }
}
