package com.payment.tradepayin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import AppData.AppState;
import java.io.File;
import java.util.function.BooleanSupplier;
import stubs.StandInServer;

/** Test helper: the stand-in on the ports the app's settings name, started once, and a wait that runs the main looper. */
final class TestServer {
    static StandInServer server;

    /** Starts the stand-in unless one already serves the ports, and clears what the app keeps between starts. */
    static void start() throws Exception {
        if (server == null) {
            server = new StandInServer(new File("stubs"));
            try {
                server.start();
            } catch (java.net.BindException e) {
                server.stop();  // a stand-in started by hand already serves these ports
            }
        }
        newProcess();
    }

    /** What a new process of the app starts with: no connections, and the app's statics as first loaded. */
    static void newProcess() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof TradeClient) {  // an earlier app would still update the shared state
                ((TradeClient) t).handler = null;
                ((TradeClient) t).disconnect();
            }
        }
        AppState.quotes = null;
        AppState.stockMap.clear();
        AppState.selfSelect.clear();
        AppState.serverItems.clear();
        AppState.serverList.clear();
        AppState.languageMap.clear();
        AppState.languageCode = "zh_cn";
        AppState.userId = "";
        AppState.userInfo = new com.example.mystruct.QHUserInfo();
        AppState.registerFlag = true;
        AppState.tradeClient = null;
        AppState.marketClient = null;
    }

    /** The newest shown dialog that holds the view id, or null. */
    static android.app.Dialog dialogWith(int id) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    /** The newest shown alert with the message, or null. */
    static android.app.AlertDialog alertWith(String message) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof android.app.AlertDialog && shown.get(i).isShowing()
                    && message.equals(String.valueOf(shadowOf((android.app.AlertDialog) shown.get(i)).getMessage()))) {
                return (android.app.AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    static void stop() throws Exception {
        if (server != null) server.stop();
        server = null;
    }

    static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
