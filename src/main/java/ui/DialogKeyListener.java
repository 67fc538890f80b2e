/*
 * Dismisses the stored dialog, not the interface passed to onKey, when the back key goes down, and
 * consumes that event; other keys and the back key's release return false.
 */
package ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 返回键关闭对话框
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final Dialog dialog;

    public DialogKeyListener(Dialog dialog, int mode) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
