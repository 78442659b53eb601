/*
 * Envelope whose data field carries the Start; getData is null when it is unset.
 */
package com.lordalia.ysdk.model;

public class StartResp {

	private Start data;

	public Start getData() {
		return data;
	}
}
