package AppData;

/**
 * 注册界面返回时的回调
 */
public final class CallbackDispatcher {
	public void dispatch(int id){
		// TODO(Register screen, photo picking and crop)
	}
}
