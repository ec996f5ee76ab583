package com.ralreno.oncon.api;

/**
 * SUCCESS is 0 and INIT is -1, so compare against these constants rather than by numeric order.
 */
public interface SIXmppConnectionListener {
	// 初始化状态，未初始化
	int INIT = -1;
	// 登录失败
	int FAILED = 1;
	// 成功
	int SUCCESS = 0;
	// 登录中
	int CONNECTTING =2;

	String Err_Msg_PingFailed = "ping_failed";

	/**
	 * 状态改变时，会进行回调
	 * @param status one of {@link #INIT}, {@link #FAILED}, {@link #SUCCESS}, {@link #CONNECTTING}
	 * @param desc  status detail description
	 */
	void loginStatusChanged(int status, String desc);

}
