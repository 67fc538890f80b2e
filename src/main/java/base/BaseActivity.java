package base;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import com.payment.tradepayin.QrPictureSaver;

public class BaseActivity extends AppCompatActivity {
	public QrPictureSaver permissionCallback=null;

	// 权限请求85全部授权后执行等待的操作
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		if(requestCode!=85||grantResults.length==0) return;
		for(int result:grantResults){
			if(result!=PackageManager.PERMISSION_GRANTED) return;
		}
		permissionCallback.save();
	}
}
