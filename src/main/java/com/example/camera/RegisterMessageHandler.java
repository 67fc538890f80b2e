package com.example.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.mystruct.JniStruct;
import com.payment.tradepayin.TradeClient;

import AppData.AppState;
import AppData.CommandCode;

/**
 * 注册界面requestHelper的消息: 连上后发出表单, 应答成功时提示并关闭界面, 被拒时提示原因并保留表单
 */
public final class RegisterMessageHandler extends Handler {
    public final int mode;
    public final RegisterActivity activity;
    /** 待发的REGISTER包体 */
    public byte[] form = null;

    public RegisterMessageHandler(int mode, RegisterActivity activity) {
        super(Looper.getMainLooper());
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        TradeClient client = (TradeClient) msg.obj;
        switch (msg.what) {
            case -100:
                client.sendCommandBytes(CommandCode.REGISTER, form);
                return;
            case -5:
                client.sendCommand(CommandCode.HEARTBEAT);
                return;
            case -1:
                activity.loadingFlag = false;
                AppState.showToast(activity, "连接失败");
                return;
            case -2:
                activity.loadingFlag = false;
                AppState.log("注册连接断开");
                return;
            default:
                if (msg.what != CommandCode.REGISTER.getCode()) {
                    return;
                }
                JniStruct.In in = new JniStruct.In(msg.getData().getByteArray("recv"));
                int result = in.i();
                String message = in.s();
                client.disconnect();
                activity.loadingFlag = false;
                AppState.showToast(activity, message);
                if (result == 0) {
                    activity.finish();
                }
        }
    }
}
