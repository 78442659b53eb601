/*
 * Holds one start decision behind getters only; the int fields stay 0 when unset.
 */
package com.lordalia.ysdk.model;

/**
 * 启动方式: startType 1 为云游戏, forced 1 为强制
 */
public class Start {

	private String startSessionId;
	private int startType;
	private int forced;

	public String getStartSessionId() {
		return startSessionId;
	}

	public int getStartType() {
		return startType;
	}

	public int getForced() {
		return forced;
	}
}
