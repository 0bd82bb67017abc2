package com.evbemex.zkq.dialog;

/**
 * 任务密码输入窗口的回调
 * */
public interface PasswordWindowInterface {

	/** 输入满6位密码 */
	void passWordHasSet(String password);

	/** 窗口关闭 */
	void dismiss();

	/** 看看其他任务 */
	void seeOther();
}
