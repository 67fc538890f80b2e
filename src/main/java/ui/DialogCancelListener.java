/*
 * Logs that picking a photo was cancelled; the dialog and mode given to the constructor are not
 * kept and nothing else changes.
 */
package ui;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * 选照片对话框取消时只记一笔: 取消本身已关闭对话框, 之前的照片不变
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public DialogCancelListener(Dialog dialog, int mode) {
    }

    @Override
    public void onCancel(DialogInterface d) {
        AppData.AppState.log("取消选择照片");
    }
}
