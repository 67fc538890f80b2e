/*
 * Checks what StockMain does around startup and the dialogs reachable from its first page and main
 * page. Each test builds a fresh activity with Started.start and works through dialogs taken from
 * ShadowDialog and ShadowAlertDialog. The areas covered are the settings loaded at start, the
 * language and trade server choices saved in preferences and applied after a restart, the notice
 * and rank dialogs, and an update download served by a local HttpServer behind a permission
 * request. The remaining checks cover exiting, caught by a temporary SecurityManager that turns
 * System.exit into an exception, and the service phone dial intent.
 */
package com.payment.tradepayin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import AppData.AppState;
import com.example.mystruct.QHBangOwerInfo;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.security.Permission;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click lets work posted by the button's handler, such as a dismissal, run
     * before the caller asserts.
     */
    static void press(AlertDialog d, int which) throws Exception {
        d.getButton(which).performClick();
        Started.idle(0);
    }

    /**
     * Returns the newest dialog, which is the one the click opened if it opened one, otherwise
     * whatever dialog was newest before.
     */
    static Dialog click(Dialog d, int id) {
        d.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startReadsSettingsAndConnectsToMarket() throws Exception {
        StockMain main = Started.start();
        assertEquals(View.VISIBLE, main.firstPage.getVisibility());
        // Start has loaded two server entries, and the second one's port 17012 is the one chosen
        // later in chosenTradeServerIsSavedAndUsed.
        assertEquals(2, AppState.serverItems.size());
        assertEquals(17012, AppState.serverItems.get(1).port);
        assertEquals("期货交易", AppState.loginTitle);
        assertEquals("4008000000", AppState.servicePhone);
        assertEquals(View.GONE, AppState.loadingView.getVisibility());
        assertEquals("127.0.0.1:17001", AppState.marketClient.endpoint);
    }

    @Test
    public void languageChosenIsKeptAcrossRestartAndCanBeUndone() throws Exception {
        StockMain main = Started.start();
        main.showLoginDialog();
        Dialog login = ShadowDialog.getLatestDialog();
        Dialog langs = click(login, R.id.login_language);
        // The row with view id 1 selects English, which is stored as "en_us". Id 0 selects
        // Chinese, which brings back "登录".
        langs.findViewById(1).performClick();
        langs.findViewById(R.id.qh_select_code_ok).performClick();
        assertFalse(langs.isShowing());
        assertEquals("en_us", AppState.prefs.getString("Language", ""));
        assertEquals("Login", text(login, R.id.login_link));
        assertEquals("Futures Trading", text(login, R.id.login_title));
        assertEquals("Login", main.firstPage.loginLink.getText().toString());

        // Only the Language preference carries the choice across this restart, and the first page
        // already shows "Login" before any dialog opens.
        main = Started.start();
        assertEquals("Login", main.firstPage.loginLink.getText().toString());
        main.showLoginDialog();
        login = ShadowDialog.getLatestDialog();
        assertEquals("Account", ((TextView) login.findViewById(R.id.login_username)).getHint().toString());
        langs = click(login, R.id.login_language);
        langs.findViewById(0).performClick();
        langs.findViewById(R.id.qh_select_code_ok).performClick();
        assertEquals("登录", text(login, R.id.login_link));
        assertEquals("登录", main.firstPage.loginLink.getText().toString());

        main.showPage(1); // from the trade login over the main page, which stays shown
        main.showTradeLogin(1);
        Dialog trade = ShadowDialog.getLatestDialog();
        langs = click(trade, R.id.login_language);
        langs.findViewById(1).performClick();
        langs.findViewById(R.id.qh_select_code_ok).performClick();
        assertEquals("Trade login", text(trade, R.id.login_title));
        assertEquals(View.VISIBLE, main.mainpage.getVisibility());
    }

    @Test
    public void chosenTradeServerIsSavedAndUsed() throws Exception {
        StockMain main = Started.start();
        main.showLoginDialog();
        Dialog login = ShadowDialog.getLatestDialog();
        // Before any choice the trade port is 17002.
        assertEquals(17002, AppState.tradePort);
        Dialog servers = click(login, R.id.qh_select_server);
        servers.findViewById(R.id.qh_select_code_ok).performClick(); // no row picked: nothing changes
        assertFalse(servers.isShowing());
        assertEquals(17002, AppState.tradePort);
        servers = click(login, R.id.qh_trade_name);
        // The row tagged 1 is the second server entry, so choosing it saves port 17012 and shows
        // its name "模拟交易二" in the form.
        servers.getWindow().getDecorView().findViewWithTag(1).performClick();
        servers.findViewById(R.id.qh_select_code_ok).performClick();
        assertEquals("模拟交易二", text(login, R.id.qh_trade_name));
        assertEquals(17012, AppState.prefs.getInt("trade_port", 0));

        main = Started.start();
        main.showLoginDialog();
        // After the restart the trade connection is opened to the saved port; it is disconnected
        // at the end so the thread does not carry over into other tests.
        main.startTradeConnection();
        assertEquals("127.0.0.1:17012", main.tradeThread.endpoint);
        main.tradeThread.disconnect();
    }

    @Test
    public void noticeAndRankShown() throws Exception {
        StockMain main = Started.start();
        main.showNotice("明天休市");
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("明天休市", shadowOf(notice).getMessage().toString());
        press(notice, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(notice.isShowing());

        QHBangOwerInfo a = new QHBangOwerInfo(), b = new QHBangOwerInfo();
        // yk 1234.5 is displayed with two decimals as "1234.50", and the list gets one row per
        // entry.
        a.UserName = "zhangsan"; a.UserNick = "张"; a.yk = 1234.5; a.num = 7;
        b.UserName = "li"; b.UserNick = "李";
        main.showRankDialog(new QHBangOwerInfo[] {a, b});
        Dialog rank = ShadowDialog.getLatestDialog();
        // The owner name "zhangsan" is shown with its beginning replaced by "***" and only "san"
        // kept, whereas the two-letter "li" is shown unchanged.
        assertEquals("榜主: ***san", text(rank, R.id.zz_title1));
        assertEquals(2, ((android.view.ViewGroup) rank.findViewById(R.id.qh_rank_inf_list)).getChildCount());
        assertEquals("1234.50", text(rank, R.id.qh_cc3));
        click(rank, R.id.zz_ok);
        assertFalse(rank.isShowing());
        main.showRankDialog(new QHBangOwerInfo[] {b});
        assertEquals("榜主: li", text(ShadowDialog.getLatestDialog(), R.id.zz_title1));
    }

    @Test
    public void acceptedUpdateIsDownloadedAndInstalled() throws Exception {
        // Port 0 lets the system pick a free port. The handler replies with the five bytes
        // "apk!!", which is why the saved file must be 5 bytes long.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/app.apk", ex -> {
            ex.sendResponseHeaders(200, 5);
            ex.getResponseBody().write("apk!!".getBytes());
            ex.close();
        });
        http.start();
        try {
            StockMain main = Started.start();
            AppState.updateUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/app.apk";
            File apk = new File(AppState.downloadDir, "app.apk");
            // The file is deleted first so that its absence after the denial, and its length
            // later, reflect only this test.
            apk.delete();
            main.showUpdateDialog();
            press(main.updateDialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals(111, shadowOf(main).getLastRequestedPermission().requestCode);
            // Denying request 111 closes the update dialog and downloads nothing.
            main.onRequestPermissionsResult(111, new String[0], new int[] {PackageManager.PERMISSION_DENIED});
            assertFalse(main.updateDialog.isShowing());
            assertFalse(apk.exists());
            // Intents started so far are cleared so that the polling below can only pick up the
            // install intent.
            shadowOf(main).clearNextStartedActivities();

            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            main.showUpdateDialog();
            press(main.updateDialog, AlertDialog.BUTTON_POSITIVE);
            Intent install = null;
            // The install intent appears only after the download has finished, so the loop polls
            // for up to 300 rounds of 10 ms each, idling the looper in between.
            for (int i = 0; i < 300 && install == null; i++) {
                Started.idle(10);
                install = shadowOf(main).getNextStartedActivity();
            }
            assertEquals(5, apk.length());
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The downloaded file is exposed through the app's file provider as a content URI, and
            // the intent grants read access to it.
            assertEquals("content://com.payment.tradepayin.fileprovider/download/app.apk", install.getData().toString());
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void backTwiceAndConfirmedExitLeave() throws Exception {
        StockMain main = Started.start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast, and the second one exits.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertExits(main, () -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back));

        StockMain other = Started.start();
        // The exit button opens a confirmation, and its negative button leaves the app running.
        other.mainpage.findViewById(R.id.main_exit).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(other.isFinishing());
        other.confirmExit();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertExits(other, () -> press(exit, AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Runs the step under a SecurityManager that allows everything except System.exit, which it
     * turns into a SecurityException carrying the exit status. The old manager is put back whether
     * or not the step throws. The test then expects status 0, a finishing activity and a stopped
     * market client.
     */
    static void assertExits(StockMain main, ThrowingRunnable step) throws Exception {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission lets the step run normally and lets the finally block
            // restore the old manager.
            @Override public void checkPermission(Permission p) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        Throwable thrown = null;
        try {
            step.run();
        } catch (Throwable t) {
            thrown = t;
        } finally {
            System.setSecurityManager(old);
        }
        while (thrown != null && !(thrown instanceof SecurityException)) thrown = thrown.getCause();
        // If nothing was thrown, the message compared is "no exit", which makes the failure read
        // plainly.
        assertEquals("exit 0", thrown == null ? "no exit" : thrown.getMessage());
        assertTrue(main.isFinishing());
        assertFalse(AppState.marketClient.running);
    }

    @Test
    public void callServiceDialsTheConfiguredPhone() throws Exception {
        StockMain main = Started.start();
        // The service button dials the phone number read at start, 4008000000, as a tel: URI.
        main.mainpage.findViewById(R.id.main_service).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4008000000", call.getDataString());
    }
}
