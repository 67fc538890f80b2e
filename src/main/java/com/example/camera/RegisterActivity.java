/*
 * Runs a registration (or profile-completion) screen that collects typed details plus three
 * photos: an ID front, an ID back and a bank card. Each photo ends up as Base64 JPEG text in one
 * of three string fields. Photo results come back through onActivityResult. A gallery pick (160)
 * or a camera shot (161) is decoded, a camera shot is rotated from EXIF, and the bitmap is parked
 * in the static pendingBitmap before CropImageUI is started with request 163. The crop result
 * (163), or a direct picker result (164), is then scaled, compressed and stored. The slot it fills
 * is chosen by picType. showPickerDialog resets picType to -1, so a result is stored only if
 * picType holds 0, 1 or 2 by the time the result arrives.
 */
package com.example.camera;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.payment.tradepayin.R;
import com.payment.tradepayin.TradeClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ui.ActionClickListener;
import base.BaseActivity;
import ui.DialogCancelListener;
import ui.DialogKeyListener;
import ui.PickerCancelListener;
import ui.PickerOptionListener;

import AppData.AppState;

@SuppressLint("NewApi")
public class RegisterActivity extends BaseActivity {
    /**
     * Fixed file at the root of external storage. The camera branch reads EXIF orientation from
     * this file, not from the URI the camera returns.
     */
    public final File photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    public TradeClient requestHelper = null;
    public Uri photoUri;
    /**
     * Bitmap handed to CropImageUI. It is assigned just before each launch with request 163 and,
     * being static, is not tied to this instance.
     */
    public static Bitmap pendingBitmap;
    /**
     * These start empty and are only replaced by the 163 or 164 branches, using the slot picked by
     * picType.
     */
    public String idFrontBase64 = "";
    public String idBackBase64 = "";
    public String bankPicBase64 = "";

    public ScrollView boardScroll = null;
    public ImageView pic1View;
    public ImageView pic2View;
    public ImageView bankPicView;

    public EditText refEdit;
    public EditText userIdEdit;
    public EditText userNameEdit;
    public EditText tradePassEdit;
    public EditText fundPassEdit;
    public EditText idNumberEdit;
    public EditText bankIdEdit;
    public EditText bankNameEdit;
    public TextView idFrontLabel;
    public TextView idBackLabel;
    public TextView bankPicLabel;
    public ImageView eye1View;
    public ImageView eye2View;

    /**
     * -1 means no callback is pending. Otherwise the id is copied from AppState in onCreate and
     * dispatched when the back key is pressed.
     */
    public int callbackId = -1;

    public final RegisterMessageHandler replyHandler = new RegisterMessageHandler(1, this);
    public boolean loadingFlag = false;
    /**
     * 0 selects the ID front, 1 the ID back and 2 the bank card. Any other value makes a finished
     * photo update nothing.
     */
    public int picType = -1;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppState.log("requestCode=" + requestCode + " resultCode=" + resultCode);
        // A cancelled pick, shot or crop returns here, so earlier photos and strings are kept
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        Bitmap bitmap = null;
        switch (requestCode) {
            // The gallery image is decoded at full size. On IOException only a log line is
            // written, the bitmap stays null and no crop is started.
            case 160: // 从手机中选择照片
                Uri originalUri = data.getData();
                if (originalUri != null) {
                    AppState.log(originalUri.toString());
                    try (InputStream in = getContentResolver().openInputStream(originalUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        AppState.log("ok21");
                    }
                }

                if (bitmap != null) {
                    pendingBitmap = bitmap;
                    startActivityForResult(new Intent(RegisterActivity.this, CropImageUI.class), 163);
                }

                break;
            // Camera result: MediaStore decoding is tried first. If it yields nothing,
            // decodeScaledBitmap downsamples and recompresses the same URI.
            case 161:
                AppState.log("拍照完成");
                photoUri = data.getData();
                ContentResolver contentResolver = getContentResolver();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(contentResolver, photoUri);
                    if (bitmap != null) {
                        AppState.log("photo OK w:" + bitmap.getWidth() + " h:" + bitmap.getHeight());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bitmap == null) {
                    try {
                        bitmap = decodeScaledBitmap(photoUri);
                        if (bitmap != null) {
                            AppState.log("OK w:" + bitmap.getWidth() + " h:" + bitmap.getHeight());
                        }
                    } catch (FileNotFoundException e) {
                        AppState.log("Error");
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }

                // If both decoders fail, the shot is dropped without any message.
                if (bitmap == null) {
                    break;
                }

                // Stays 0 for orientation tags other than the four listed (for example mirrored
                // ones), and also when the EXIF file cannot be read.
                int rangle = 0;
                String file = photoFile.getAbsolutePath();
                try {
                    ExifInterface exifInterface = new ExifInterface(file);
                    int tag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (tag) {
                        case ExifInterface.ORIENTATION_NORMAL:
                            rangle = 0;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rangle = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rangle = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rangle = 270;
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (rangle > 0) {  // 如果需要旋转
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rangle, bitmap.getWidth(), bitmap.getHeight());
                    try {
                        // createBitmap can return the very same instance. The old bitmap is
                        // recycled only when a new one was made. On OutOfMemoryError the unrotated
                        // bitmap is kept.
                        Bitmap copy = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        if (bitmap != copy) {
                            bitmap.recycle();
                            bitmap = copy;
                        }
                    } catch (OutOfMemoryError ex) {
                    }
                }


                AppState.log("mode=" + picType + " rangle=" + rangle);

                if (bitmap != null) {
                    pendingBitmap = bitmap;
                    startActivityForResult(new Intent(RegisterActivity.this, CropImageUI.class), 163);
                }
                break;
            // The crop screen reports a file path. A null path or an undecodable file ends this
            // branch and leaves the slots untouched.
            case 163:
                String cropImagePath = data.getStringExtra("cropImagePath");
                bitmap = BitmapFactory.decodeFile(cropImagePath);
                if (bitmap == null) {
                    break;
                }
                int w = 480;
                int h = 340;

                // Scaling ignores the aspect ratio. A 960x680 crop is halved exactly, but a
                // 1000x1000 crop is squashed to 480x340. The view shows the full-size crop, while
                // only this small copy at quality 40 is encoded.
                Bitmap target = Bitmap.createScaledBitmap(bitmap, w, h, true);
                ByteArrayOutputStream curr_baos = new ByteArrayOutputStream();
                target.compress(Bitmap.CompressFormat.JPEG, 40, curr_baos);
                byte[] arr = curr_baos.toByteArray();
                // Base64.DEFAULT wraps lines every 76 characters, so the stored strings contain
                // newlines.
                String newOne = Base64.encodeToString(arr, Base64.DEFAULT);
                if (picType == 0) {
                    pic1View.setImageBitmap(bitmap);
                    idFrontBase64 = newOne;
                }
                if (picType == 1) {
                    pic2View.setImageBitmap(bitmap);
                    idBackBase64 = newOne;
                }
                if (picType == 2) {
                    bankPicView.setImageBitmap(bitmap);
                    bankPicBase64 = newOne;
                }
                break;
            // The picker path skips cropping. Its image is forced to 360x226, and that same scaled
            // copy is both displayed and encoded.
            case 164: //from Piker
                AppState.log("Piker拍照完成");
                photoUri = data.getData();
                ContentResolver pickerResolver = getContentResolver();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(pickerResolver, photoUri);
                    if (bitmap != null) {
                        AppState.log("photo OK w:" + bitmap.getWidth() + " h:" + bitmap.getHeight());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    int width = 360;
                    int height = 226;

                    Bitmap target2 = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    ByteArrayOutputStream pickerBaos = new ByteArrayOutputStream();
                    target2.compress(Bitmap.CompressFormat.JPEG, 40, pickerBaos);
                    byte[] pickerArr = pickerBaos.toByteArray();
                    String newOnePiker = Base64.encodeToString(pickerArr, Base64.DEFAULT);
                    if (picType == 0) {
                        pic1View.setImageBitmap(target2);
                        idFrontBase64 = newOnePiker;
                    }
                    if (picType == 1) {
                        pic2View.setImageBitmap(target2);
                        idBackBase64 = newOnePiker;
                    }
                    if (picType == 2) {
                        bankPicView.setImageBitmap(target2);
                        bankPicBase64 = newOnePiker;
                    }
                }
                else{
                    // On failure only a log line is written, and the current slot keeps its old
                    // image and string.
                    AppState.log("Piker拍照  失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prepares the static AppDirs folders, picks the dark or light layout from showMode, binds the
     * views and attaches ActionClickListener codes 0 to 6 to the eye icons, photo labels, back and
     * submit. When registerFlag is false, the screen turns into a profile-completion form.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.content.Context context = getApplication();
        if (context != null) {
            AppDirs.cacheDir = context.getCacheDir();
            AppDirs.filesDir = context.getFilesDir();
            if (!AppDirs.cacheDir.exists()) {
                AppDirs.cacheDir.mkdirs();
            }

            if (!AppDirs.filesDir.exists()) {
                AppDirs.filesDir.mkdirs();
            }


            // The result is cacheDir followed by "/photo/". The trailing separator lets other code
            // append file names directly.
            AppDirs.photoDir = AppDirs.cacheDir + File.separator + "photo" + File.separator;

            File photoDir = new File(AppDirs.photoDir);

            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
        }

        // Read once here. A value set in AppState after the screen opens is not seen.
        callbackId = AppState.pendingCallbackId;

        if (AppState.showMode == 0) {
            setContentView(R.layout.qhreg_b);
        } else {
            setContentView(R.layout.qhreg_w);
        }

        Window window = getWindow();
        window.setWindowAnimations(R.style.NoAnimationDialog);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(AppState.themeColor);

        AppState.applyTheme(getWindow().getDecorView());

        boardScroll = findViewById(R.id.reg_board);
        pic1View = findViewById(R.id.reg_pic1);
        pic2View = findViewById(R.id.reg_pic2);
        bankPicView = findViewById(R.id.reg_bankpic);

        refEdit = findViewById(R.id.reg_ref);
        userIdEdit = findViewById(R.id.reg_userid);
        userNameEdit = findViewById(R.id.reg_username);
        tradePassEdit = findViewById(R.id.reg_tradepass);
        eye1View = findViewById(R.id.reg_eye1);
        eye1View.setOnClickListener(new ActionClickListener(this, 0));
        fundPassEdit = findViewById(R.id.reg_fundpass);
        eye2View = findViewById(R.id.reg_eye2);
        eye2View.setOnClickListener(new ActionClickListener(this, 1));

        idNumberEdit = findViewById(R.id.reg_sfz);
        bankIdEdit = findViewById(R.id.reg_bankid);
        bankNameEdit = findViewById(R.id.reg_bankname);
        // Profile-completion mode hides the referral row, pre-fills account fields from
        // AppState.userInfo and locks them. Text is greyed only in showMode 1.
        if (!AppState.registerFlag) {
            TextView titleTextView = findViewById(R.id.reg_title);
            titleTextView.setText(AppState.translate("完善信息"));

            findViewById(R.id.reg_ref_board).setVisibility(View.GONE);

            // Concatenating with an empty string turns AgentId into text whatever its type.
            String AgentId = "" + AppState.userInfo.AgentId;

            refEdit.setText(AgentId);
            userIdEdit.setText(AppState.userInfo.UserName);
            userNameEdit.setText(AppState.userInfo.UserNick);
            tradePassEdit.setText(AppState.userInfo.UserPass);
            fundPassEdit.setText(AppState.userInfo.safe_pass);
            tradePassEdit.setEnabled(false);
            fundPassEdit.setEnabled(false);
            userNameEdit.setEnabled(false);
            userIdEdit.setEnabled(false);
            if(AppState.showMode==1){
                tradePassEdit.setTextColor(Color.GRAY);
                fundPassEdit.setTextColor(Color.GRAY);
                userNameEdit.setTextColor(Color.GRAY);
                userIdEdit.setTextColor(Color.GRAY);
            }
        }

        idFrontLabel = findViewById(R.id.reg_sfzpic1);
        idFrontLabel.setOnClickListener(new ActionClickListener(this, 2));
        idBackLabel = findViewById(R.id.reg_sfzpic2);
        idBackLabel.setOnClickListener(new ActionClickListener(this, 3));
        bankPicLabel = findViewById(R.id.reg_bankpic1);
        bankPicLabel.setOnClickListener(new ActionClickListener(this, 4));

        findViewById(R.id.reg_back).setOnClickListener(new ActionClickListener(this, 5));
        findViewById(R.id.reg_submit).setOnClickListener(new ActionClickListener(this, 6));
    }

    /**
     * Back dispatches the pending callback (if any), closes the screen and consumes the event. All
     * other keys keep the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (callbackId != -1) {
                AppState.callbackDispatcher.dispatch(callbackId);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens a bottom sheet with two choices and a cancel item. The camera item gets option 1 and
     * the photo item option 0, and both carry modeIn and the dialog.
     */
    public final void showPickerDialog(final int modeIn) {
        // Clearing picType here means a result arriving before a listener sets a new slot is
        // discarded.
        picType = -1;
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        if (AppState.showMode == 0) {
            dialog.setContentView(R.layout.qhpicmode);
        } else {
            dialog.setContentView(R.layout.qhpicmode_w);
        }

        final Window window = dialog.getWindow();

        AppState.applyTheme(window.getDecorView());

        TextView cameraView = dialog.findViewById(R.id.pic_camera);
        cameraView.setOnClickListener(new PickerOptionListener(this, modeIn, dialog, 1));

        TextView photoView = dialog.findViewById(R.id.pic_photo);
        photoView.setOnClickListener(new PickerOptionListener(this, modeIn, dialog, 0));

        TextView cancelView = dialog.findViewById(R.id.pic_cancel);
        cancelView.setOnClickListener(new PickerCancelListener(this, dialog, 3));

        WindowManager.LayoutParams windowAttrs = window.getAttributes();
        // The dialog sits at the bottom, spans the full screen width and
        // dims what is behind it by half.
        window.setGravity(Gravity.BOTTOM);
        windowAttrs.x = 0;
        windowAttrs.y = 0;
        DisplayMetrics dp = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dp);
        // The width comes from the default display's metrics, so the sheet spans the screen edge
        // to edge.
        windowAttrs.width = dp.widthPixels;
        windowAttrs.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowAttrs.dimAmount = 0.5f;
        window.setAttributes(windowAttrs);

        dialog.setOnKeyListener(new DialogKeyListener(dialog, 0));

        dialog.setOnCancelListener(new DialogCancelListener(dialog, 0));

        // Taps outside do not close the sheet. It closes through the cancel item or the attached
        // key and cancel listeners.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Decodes the image in two passes, a bounds-only read and then a subsampled decode. It then
     * re-encodes the result as JPEG at falling quality until it is about 100 KB or less, and
     * returns a bitmap decoded from those bytes.
     */
    public final Bitmap decodeScaledBitmap(Uri uri) throws IOException {
        Bitmap bitmap = null;
        InputStream in = null;
        int maxWidth = 480;
        int maxHeight = 800;

        // 第一次获取bitmap并不加载相应的bitmap，而是仅仅获取有关数据
        in = getContentResolver().openInputStream(uri);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        opts.inJustDecodeBounds = true;
        opts.inDither = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeStream(in, null, opts);
        in.close();

        int w = opts.outWidth;
        int h = opts.outHeight;

        // A size of -1 means the header could not be read, so the caller gets null and falls back
        // to dropping the shot.
        if (w == -1 || h == -1) {
            return null;
        }

        // Integer subsampling factor. For 1920x1080, landscape gives 1920/480 = 4. For 1080x1920,
        // portrait gives 1920/800 = 2.4, cut to 2. A square image matches neither branch and keeps
        // scale 1 at any size.
        int scale = 1;
        if (w > h && w > maxWidth) {
            scale = (int) (w / (float) maxWidth);
        } else if (w < h && h > maxHeight) {
            scale = (int) (h / (float) maxHeight);
        }

        // Ensures the factor is at least 1 before it is used as inSampleSize.
        if (scale <= 0) {
            scale = 1;
        }
        opts.inSampleSize = scale;// 设置缩放比例
        // Turned off so the second decode, over a freshly opened stream, really loads the pixels.
        opts.inJustDecodeBounds = false;

        // 重新读入照片，并且把它缩放到合适的大小
        in = getContentResolver().openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(in, null, opts);
        in.close();

        // 压缩图片的时候必须要有输入输出流同时对应一个才行
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Integer division allows up to 100*1024+1023 bytes. Inside the loop the qualities tried
        // are 100, 90 and so on down to 10. After quality 10, options reaches 0 and the loop stops
        // even if the size is still too large.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
            if (options <= 0) {
                break;
            }
        }
        // Decoding the compressed bytes makes the returned bitmap carry the JPEG loss, not the
        // subsampled original.
        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
        return bitmap;
    }
}
