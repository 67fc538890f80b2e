package androidx.appcompat.app;

import com.example.camera.RegisterActivity;

public final class h_2 {
	public h_2(int mode,RegisterActivity activity){
		// TODO(Register screen, photo picking and crop)
	}
}
