package AppData;

/**
 * 包编号: 请求和应答用同一个编号
 */
public enum CommandCode {
	HEARTBEAT(1),
	LOGIN(2),
	QUOTES(10),
	MARKETS(11),
	NOTICE(20),
	RANK(21),
	VERSION(22),
	ORDER(30),
	DEPOSIT(40),
	REGISTER(50),
	HISTORY(263);

	private final int code;

	CommandCode(int code){
		this.code=code;
	}

	public int getCode(){
		return code;
	}

	/** 包编号对应的命令, 未知编号返回null */
	public static CommandCode find(int code){
		for(CommandCode c:values()){
			if(c.code==code) return c;
		}
		return null;
	}
}
