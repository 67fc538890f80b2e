package AppData;

/**
 * 注册界面返回时的回调. 打开注册界面的登录框在它下面一直开着, 返回就回到登录框,
 * 所以现在没有打开者设置AppState.pendingCallbackId(保持-1), 这里只记下编号.
 */
public final class CallbackDispatcher {
	public void dispatch(int id){
		AppState.log("注册界面返回, 回调:"+id);
	}
}
