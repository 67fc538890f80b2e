package com.payment.tradepayin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.robolectric.Robolectric;

/** Starts StockMain as a fresh process would and waits for StartupTask. */
final class Started {
    static StockMain start() throws Exception {
        TestServer.newProcess();
        StockMain main = Robolectric.buildActivity(StockMain.class).setup().get();
        for (int i = 0; i < 500 && main.mainpage == null; i++) idle(10);
        AppData.AppState.marketClient.disconnect(); // no quotes from a stand-in that may be running
        return main;
    }

    static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
