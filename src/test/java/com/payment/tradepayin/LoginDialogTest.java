/*
 * Drives the login dialogs that StockMain opens from its first page and main page, and checks what
 * the user sees and what ends up in the shared AppState and its preferences. Each test builds a
 * fresh StockMain through Started.start and then reads the newest dialog from ShadowDialog. The
 * tests rely on preferences written before a later Started.start being read again by it. The
 * dialog behaviours covered are the password eye, the remember-account box, the trade login's save
 * toggle, back handling with the first page's login link and status bar colour, and the register
 * link.
 */
package com.payment.tradepayin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import AppData.AppState;
import com.example.camera.RegisterActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    /**
     * Taking the newest dialog only works because showLoginDialog creates and shows its dialog
     * before it returns.
     */
    static Dialog login(StockMain main) {
        main.showLoginDialog();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void eyeShowsAndHidesPassword() throws Exception {
        Dialog d = login(Started.start());
        EditText pass = d.findViewById(R.id.login_userpass);
        pass.setText("secret");
        // Each click on the eye flips the password field between plain text and masked text,
        // starting from masked.
        d.findViewById(R.id.login_eye).performClick();
        assertFalse(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        d.findViewById(R.id.login_eye).performClick();
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void rememberedAccountIsFilledAfterRestartOnlyWhenChecked() throws Exception {
        StockMain main = Started.start();
        // The account id is written between two starts, so the second start finds it and fills the
        // username field from it.
        AppState.prefs.edit().putString("UserId", "u100").commit();
        Dialog d = login(Started.start());
        assertEquals("u100", ((EditText) d.findViewById(R.id.login_username)).getText().toString());
        d.findViewById(R.id.login_remember).performClick();
        // The default of true means this assertion only passes if the click really stored false
        // under ReMember, not if the key is missing.
        assertFalse(AppState.prefs.getBoolean("ReMember", true));
        // After restarting with ReMember false, the form opens with an empty username and an
        // unchecked box, even though UserId was written earlier.
        d = login(Started.start());
        assertEquals("", ((EditText) d.findViewById(R.id.login_username)).getText().toString());
        assertFalse(((CheckBox) d.findViewById(R.id.login_remember)).isChecked());
    }

    @Test
    public void tradeLoginSaveToggleKeepsRememberInStep() throws Exception {
        StockMain main = Started.start();
        main.showTradeLogin(1);
        Dialog d = ShadowDialog.getLatestDialog();
        ImageView ji = d.findViewById(R.id.login_ji);
        CheckBox remember = d.findViewById(R.id.login_remember);
        // One click on the save image turns remembering off in four places at once:
        // AppState.rememberUser, the ReMember preference, the checkbox and the image's drawable.
        ji.performClick();
        assertFalse(AppState.rememberUser);
        assertFalse(AppState.prefs.getBoolean("ReMember", true));
        assertFalse(remember.isChecked());
        // getCreatedFromResId tells which drawable resource the image was last set from, so the
        // unchecked picture can be told apart from the checked one.
        assertEquals(R.drawable.pb_trade_login_save_unchecked, shadowOf(ji.getDrawable()).getCreatedFromResId());
        // The login_ji1 view turns remembering back on, and the image and checkbox follow it.
        d.findViewById(R.id.login_ji1).performClick();
        assertTrue(AppState.prefs.getBoolean("ReMember", false));
        assertTrue(remember.isChecked());
        assertEquals(R.drawable.pb_trade_login_save_checked, shadowOf(ji.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backClosesLoginDialogsAndRestoresPage() throws Exception {
        StockMain main = Started.start();
        Dialog d = login(main);
        assertEquals(View.GONE, main.firstPage.loginLink.getVisibility());
        // Back is dispatched through the dialog's decor view as a real key press would arrive, and
        // idling the looper runs any dismissal posted from it.
        d.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Started.idle(0);
        assertFalse(d.isShowing());
        assertEquals(View.VISIBLE, main.firstPage.loginLink.getVisibility());
        main.firstPage.loginLink.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A distinctive colour is set first so the test can tell that the trade login switches to
        // the theme colour and later restores exactly this value.
        main.setStatusBarColor(0x11223344);
        main.showTradeLogin(2);
        d = ShadowDialog.getLatestDialog();
        assertEquals(AppState.themeColor, AppState.currentStatusColor);
        d.findViewById(R.id.select_back).performClick();
        assertFalse(d.isShowing());
        assertEquals(0x11223344, AppState.currentStatusColor);
        main.showTradeLogin(2);
        d = ShadowDialog.getLatestDialog();
        d.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Started.idle(0);
        assertFalse(d.isShowing());
        assertEquals(0x11223344, AppState.currentStatusColor);
    }

    @Test
    public void registerLinkOpensNewAccountForm() throws Exception {
        StockMain main = Started.start();
        // The flag is cleared first so that the next assertion proves the click set it.
        AppState.registerFlag = false;
        login(main).findViewById(R.id.login_Register).performClick();
        assertTrue(AppState.registerFlag);
        // The intent StockMain started for the register link must name RegisterActivity.
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
