package base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.a0_2;

public class BaseActivity extends AppCompatActivity {
	public a0_2 permissionCallback=null;
	// TODO(Deposit screen and pay page)
}
