/*
 * Downloads url on a new thread into AppState.downloadDir, then on the main thread opens the file
 * as an APK through a FileProvider content URI. A failed download is logged and no install is
 * started.
 */
package com.payment.tradepayin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 后台下载新版本到 downloadDir, 下载完成后打开安装
 */
public final class UpdateInstaller {
	public final Context context;
	public final String url;

	public UpdateInstaller(Context context,String url){
		this.context=context;
		this.url=url;
	}

	public void execute(){
		new Thread(new Runnable(){
			@Override
			public void run(){
				// Named after the text following the URL's last slash.
				final File file=new File(AppData.AppState.downloadDir,url.substring(url.lastIndexOf('/')+1));
				try(InputStream in=new URL(url).openStream();FileOutputStream out=new FileOutputStream(file)){
					byte[] buf=new byte[8192];
					int n;
					while((n=in.read(buf))>0) out.write(buf,0,n);
				}catch(Exception e){
					AppData.AppState.log("下载失败:"+url+" "+e);
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable(){
					@Override
					public void run(){
						Intent intent=new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(FileProvider.getUriForFile(context,"com.payment.tradepayin.fileprovider",file),"application/vnd.android.package-archive");
						// NEW_TASK lets a non-activity context start the installer; the read grant
						// lets it open the content URI.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(intent);
					}
				});
			}
		}).start();
	}
}
