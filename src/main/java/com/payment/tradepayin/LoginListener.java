package com.payment.tradepayin;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/**
 * Modes 0 and 3 belong to the login dialog, 1 and 2 to the full-screen trade login. The handler
 * reads the fields from main.dialog once the trade server connects, and after a good answer goes
 * to the main page, or for the trade login to the page main.selectedIndex names.
 */
public final class LoginListener implements View.OnClickListener {
    public final StockMain main;
    public final EditText username;
    public final EditText userpass;
    public final Dialog dialog;
    public final int mode;

    public LoginListener(StockMain main, EditText username, EditText userpass, Dialog dialog, int mode) {
        this.main = main;
        this.username = username;
        this.userpass = userpass;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        String user = this.username.getText().toString().trim();
        if (user.length() == 0) {
            AppData.AppState.showToast("请输入账号");
            return;
        }
        if (this.userpass.getText().toString().trim().length() == 0) {
            AppData.AppState.showToast("请输入密码");
            return;
        }
        AppData.AppState.userId = user;
        this.main.dialog = this.dialog;
        this.main.LoginTag = this.mode;
        this.main.startTradeConnection();
    }
}
