package AppData;

/**
 * 一个服务器(交易服务器列表)或一个行情分类(serverList, port为分类号)
 */
public final class ServerItem {
	public String name="";
	public String host="";
	public int port=0;
	public String regPort="";
}
