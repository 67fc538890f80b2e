/*
 * Starts the camera or the gallery for one photo slot. The slot goes into activity.picType before
 * the dialog closes and the picker starts, so the activity can place the picture when the result
 * comes back; mode 1 opens the camera, any other mode picks from external-storage images.
 */
package ui;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.example.camera.RegisterActivity;

/**
 * 选照片对话框: 1 拍照(结果161), 0 从相册选择(结果160). 照片回来时按picType放到对应位置
 */
public final class PickerOptionListener implements View.OnClickListener {
    public final RegisterActivity activity;
    public final int picType;
    public final Dialog dialog;
    public final int mode;

    public PickerOptionListener(RegisterActivity activity, int picType, Dialog dialog, int mode) {
        this.activity = activity;
        this.picType = picType;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // Set first: the result arrives later in the activity, which reads this field to know
        // which photo it is.
        activity.picType = this.picType;
        dialog.dismiss();
        switch (this.mode) {
            case 1:
                activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 161);
                return;
            default:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, 160);
                return;
        }
    }
}
