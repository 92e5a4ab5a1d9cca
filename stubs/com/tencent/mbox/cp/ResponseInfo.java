package com.tencent.mbox.cp;

/**
 * Stand-in for the QQ community client's answer, which can't be had: a code (0 done,
 * -1 not signed in) and a message.
 */
public class ResponseInfo {

	private final int code;
	private final String message;

	public ResponseInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
