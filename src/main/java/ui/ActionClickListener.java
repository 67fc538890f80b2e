/*
 * Handles the registration screen's buttons by the mode fixed at construction: 0 and 1 toggle
 * password visibility, 2 to 4 open the photo picker, 5 acts as the back key and any other mode
 * submits. submit checks the four required fields, packs the form into bytes on the activity's
 * reply handler and starts a TradeClient with that handler. While loadingFlag is set, further taps
 * on submit do nothing.
 */
package ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.example.camera.RegisterActivity;
import com.example.mystruct.JniStruct;
import com.payment.tradepayin.EyeToggleListener;
import com.payment.tradepayin.TradeClient;

import AppData.AppState;

/**
 * 注册界面的按钮: 0/1 显示或隐藏交易密码、资金密码, 2/3/4 选身份证正面、反面、银行卡照片, 5 返回, 6 提交
 */
public final class ActionClickListener implements View.OnClickListener {
    public final RegisterActivity activity;
    public final int mode;

    public ActionClickListener(RegisterActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                EyeToggleListener.toggle(activity.tradePassEdit);
                return;
            case 1:
                EyeToggleListener.toggle(activity.fundPassEdit);
                return;
            // Modes 2, 3 and 4 fall through to one call that passes mode minus 2, giving picker
            // types 0 to 2.
            case 2:
            case 3:
            case 4:
                // picType 0 身份证正面, 1 反面, 2 银行卡
                activity.showPickerDialog(this.mode - 2);
                return;
            case 5:
                // the same as the back key
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                return;
            default:
                submit();
                return;
        }
    }

    /**
     * 账号、姓名和两个密码必填; 表单连同三张照片的base64交给requestHelper, 连上后由RegisterMessageHandler发出
     */
    public void submit() {
        if (activity.loadingFlag) {
            return;
        }
        EditText[] required = {activity.userIdEdit, activity.userNameEdit, activity.tradePassEdit, activity.fundPassEdit};
        String[] prompts = {"请输入账号", "请输入姓名", "请输入交易密码", "请输入资金密码"};
        for (int i = 0; i < required.length; i++) {
            // Fields are checked in order; the first blank one, with spaces counting as blank,
            // gets its prompt and focus, and nothing is sent.
            if (required[i].getText().toString().trim().isEmpty()) {
                AppState.showToast(activity, prompts[i]);
                required[i].requestFocus();
                return;
            }
        }
        // The form is a fixed sequence of one int then eleven strings, so the order of calls
        // matters; the passwords are not trimmed, unlike the other text fields.
        activity.replyHandler.form = new JniStruct.Out()
                .i(AppState.registerFlag ? 0 : 1)
                .s(activity.refEdit.getText().toString().trim())
                .s(activity.userIdEdit.getText().toString().trim())
                .s(activity.userNameEdit.getText().toString().trim())
                .s(activity.tradePassEdit.getText().toString())
                .s(activity.fundPassEdit.getText().toString())
                .s(activity.idNumberEdit.getText().toString().trim())
                .s(activity.bankIdEdit.getText().toString().trim())
                .s(activity.bankNameEdit.getText().toString().trim())
                .s(activity.idFrontBase64)
                .s(activity.idBackBase64)
                .s(activity.bankPicBase64)
                .bytes();
        // Set before start() so that a second tap during the connection returns at the top of
        // submit.
        activity.loadingFlag = true;
        activity.requestHelper = new TradeClient(AppState.tradeHost, AppState.tradePort, activity.replyHandler);
        activity.requestHelper.label = "注册";
        activity.requestHelper.start();
    }
}
