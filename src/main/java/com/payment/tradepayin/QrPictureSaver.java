/*
 * Writes the bitmap shown in a clicked ImageView as a PNG into the public Pictures directory and
 * reports success or failure by toast.
 */
package com.payment.tradepayin;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 存储权限到位后, 把点击的收款码图片存到相册目录(Pictures)
 */
public final class QrPictureSaver {
	public final gp_tradepayin2 activity;
	public final View view;

	public QrPictureSaver(gp_tradepayin2 activity,View view,int mode){
		this.activity=activity;
		this.view=view;
	}

	public void save(){
		// The view must be an ImageView holding a BitmapDrawable, otherwise the cast throws here,
		// outside the try.
		Bitmap bitmap=((BitmapDrawable)((ImageView)view).getDrawable()).getBitmap();
		File dir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The millisecond timestamp gives each save its own file name.
		File file=new File(dir,"qr_"+System.currentTimeMillis()+".png");
		try{
			FileOutputStream out=new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
			out.close();
			AppData.AppState.showToast(activity,"二维码已保存到相册");
		}catch(Exception e){
			AppData.AppState.showToast(activity,"保存失败");
		}
	}
}
