package com.example.mystruct;

/**
 * 登录应答带回的用户信息
 */
public final class QHUserInfo {
	public int AgentId;
	public String UserName="";
	public String UserNick="";
	public String UserPass="";
	public String safe_pass="";
}
