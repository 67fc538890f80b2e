/*
 * Closes the photo picker dialog on a tap; the activity and mode given to the constructor are not
 * kept, so no photo or other state changes.
 */
package ui;

import android.app.Dialog;
import android.view.View;

import com.example.camera.RegisterActivity;

/**
 * 选照片对话框的"取消"
 */
public final class PickerCancelListener implements View.OnClickListener {
    public final Dialog dialog;

    public PickerCancelListener(RegisterActivity activity, Dialog dialog, int mode) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
