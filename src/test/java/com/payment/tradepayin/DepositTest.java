/*
 * Robolectric tests for the deposit screen and the pay-page entry point. Each test loads
 * config.json from the app assets into AppState.config, and tests may change it to hide payment
 * tabs or break pictures. The deposit tests drive gp_tradepayin2: tabs, copying to the clipboard,
 * a notice frame put on the trade client's send queue, and saving QR pictures with permission
 * requests that depend on the SDK level. The pay-page tests call StockMain.openPayPage, and a
 * WebView dialog's back handling is reached by reflection.
 */
package com.payment.tradepayin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import AppData.AppState;
import com.example.camera.RegisterActivity;
import com.example.mystruct.JniStruct;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DepositTest {
    /**
     * The two storage permissions, used to build permission results for request code 85.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void config() throws Exception {
        // Reloaded before every test, so edits a test makes to AppState.config do not reach other
        // tests.
        AppState.config = new JSONObject(new String(RuntimeEnvironment.getApplication().getAssets().open("config.json").readAllBytes(), "UTF-8"));
        AppState.languageCode = "zh_cn";
        AppState.funds = "500";
    }

    gp_tradepayin2 open() {
        gp_tradepayin2 pay = Robolectric.buildActivity(gp_tradepayin2.class).setup().get();
        // Registered as the current activity for code that reads it from AppState.
        AppState.currentActivity = pay;
        return pay;
    }

    String text(gp_tradepayin2 pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    @Test
    public void depositShowsMethodsCopiesAndSendsNotice() {
        gp_tradepayin2 pay = open();
        for (int id : pay.tabButtonIds) assertEquals(View.VISIBLE, pay.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tradepayin_page0).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.tradepayin_page1).getVisibility());
        assertEquals("中国工商银行", text(pay, R.id.tradepayin_bankname));
        // The funds set in config() appear with a yuan sign.
        assertEquals("￥500", text(pay, R.id.qh_payin_funds));

        pay.findViewById(R.id.tradepayin_copy_bankno).performClick();
        ClipboardManager clip = (ClipboardManager) pay.getSystemService(ClipboardManager.class);
        assertEquals("6222020200112233445", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Port 0 and a null handler: the client is never started and serves only as a send queue
        // the test can inspect.
        AppState.tradeClient = new TradeClient("127.0.0.1", 0, null);
        pay.findViewById(R.id.gp_tradepayin_ok).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        byte[] frame = (byte[]) AppState.tradeClient.sendQueue.poll();
        // Only byte 5, the first byte of the little-endian packet id, is compared with the command
        // code.
        assertEquals(AppData.CommandCode.DEPOSIT.getCode(), frame[5]);
        JniStruct.In body = new JniStruct.In(Arrays.copyOfRange(frame, 13, frame.length - 1));
        assertEquals(pay.orderNumber, body.s());
        assertEquals("500", body.s());
        // The notice carries the order number, the amount and a line with the bank account.
        assertEquals("银联账号:6222020200112233445", body.s());
    }

    @Test
    public void qrPictureSavedWhenGrantedSettingsPromptWhenRefused() {
        gp_tradepayin2 pay = open();
        pay.findViewById(R.id.qh_payin_mk1).performClick();
        // Android 13 and later grant no storage permission and need none
        pay.findViewById(R.id.tradepayin_pic_zfb).performClick();
        assertNull(shadowOf(pay).getLastRequestedPermission());
        java.io.File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertEquals(1, pictures.list().length);

        int sdk = Build.VERSION.SDK_INT;
        // At SDK 32 the same click asks for storage permission with request code 85.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            pay.findViewById(R.id.tradepayin_pic_zfb).performClick();
            assertEquals(85, shadowOf(pay).getLastRequestedPermission().requestCode);
            // A refusal saves nothing, and a grant saves a second picture.
            pay.onRequestPermissionsResult(85, STORAGE, new int[]{-1, -1});
            assertEquals(1, pictures.list().length);
            pay.onRequestPermissionsResult(85, STORAGE, new int[]{0, 0});
            assertEquals(2, pictures.list().length);

            // Once a rationale should be shown, the click opens an alert instead of saving.
            shadowOf(pay.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
            pay.findViewById(R.id.tradepayin_pic_zfb).performClick();
        } finally {
            // Restores the real SDK level even if an assertion fails, so other tests see it
            // unchanged.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(pay).getNextStartedActivity();
        // The alert's positive button opens this app's details in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + pay.getPackageName(), settings.getDataString());
    }

    @Test
    public void bankTextPerLanguageAndTabsOnlyForConfiguredMethods() throws Exception {
        AppState.languageCode = "zh_tw";
        assertEquals("中國工商銀行", text(open(), R.id.tradepayin_bankname));
        AppState.languageCode = "en_us";
        gp_tradepayin2 pay = open();
        assertEquals("Industrial and Commercial Bank of China", text(pay, R.id.tradepayin_bankname));
        assertEquals("Payee: Simulated Futures Co., Ltd.", text(pay, R.id.qh_payin_line1));

        // A blank bank entry and an empty picture hide their tabs, and a later tab's page is shown
        // instead.
        AppState.config.put("BankInfo1", " ").put("pic2", "");
        pay = open();
        assertEquals(View.GONE, pay.findViewById(R.id.qh_payin_mk0).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.qh_payin_mk2).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.qh_payin_mk3).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tradepayin_page1).getVisibility());

        // a picture that does not decode leaves its tab's account and copy button working
        AppState.config.put("pic1", "QUJD").put("pic3", "QUJD");
        pay = open();
        // The account copy button still works on the tab whose picture does not decode.
        pay.findViewById(R.id.tradepayin_copy_zfb).performClick();
        ClipboardManager clip = (ClipboardManager) pay.getSystemService(ClipboardManager.class);
        assertEquals("pay@futures.example", clip.getPrimaryClip().getItemAt(0).getText().toString());
        pay.findViewById(R.id.qh_payin_mk3).performClick();
        pay.findViewById(R.id.tradepayin_copy_usdt).performClick();
        assertEquals(AppState.config.getString("BankInfo8"), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // Robolectric's WebView hands no keys to its OnKeyListener: call the listener the dialog set
    static void back(WebView web) throws Exception {
        // Reads the listener the dialog set on the WebView through View's hidden getListenerInfo
        // and calls it with a back key-down.
        java.lang.reflect.Method info = View.class.getDeclaredMethod("getListenerInfo");
        info.setAccessible(true);
        Object listeners = info.invoke(web);
        java.lang.reflect.Field key = listeners.getClass().getDeclaredField("mOnKeyListener");
        key.setAccessible(true);
        ((View.OnKeyListener) key.get(listeners)).onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    WebView openWeb(StockMain main) {
        main.openPayPage();
        // The WebView is looked up in the newest dialog, which openPayPage just opened.
        return ShadowDialog.getLatestDialog().findViewById(R.id.qh_url_reg_web);
    }

    @Test
    public void payPageInBrowserOrWebDialogBackCloses() throws Exception {
        StockMain main = Robolectric.buildActivity(StockMain.class).get();
        AppState.payUrl = "https://pay.example/m";
        // Pay mode 1 sends the URL to an outside activity, and mode 0 loads it in the WebView
        // dialog.
        AppState.payMode = 1;
        main.openPayPage();
        assertEquals(AppState.payUrl, shadowOf(main).getNextStartedActivity().getDataString());
        AppState.payMode = 0;
        WebView web = openWeb(main);
        assertEquals(AppState.payUrl, shadowOf(web).getLastLoadedUrl());
        // With no history to go back to, back closes the dialog.
        back(web);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void payPageWithoutUrlUsesServerPageOrProfileForm() throws Exception {
        StockMain main = Robolectric.buildActivity(StockMain.class).get();
        AppState.appContext = main;
        AppState.payUrl = "";
        AppState.tradeHost = "127.0.0.1";
        AppState.tradeRegPort = "17003";
        WebView web = openWeb(main);
        // With no pay URL, the page comes from the trade host and register port, with the language
        // code appended.
        assertEquals("http://127.0.0.1:17003/pay=mob&lang=zh_cn", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        // When the WebView can go back, back goes back one page and leaves the dialog open.
        back(web);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // A tel: link is left for the WebView to handle; a payin link is taken over, sets the
        // funds from its query and opens the deposit screen.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008000000"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:17003/payin?funds=800"));
        assertEquals("800", AppState.funds);
        assertEquals(gp_tradepayin2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With no register port either, openPayPage opens RegisterActivity and clears
        // registerFlag.
        AppState.tradeRegPort = "";
        AppState.registerFlag = true;
        main.openPayPage();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppState.registerFlag);
    }
}
