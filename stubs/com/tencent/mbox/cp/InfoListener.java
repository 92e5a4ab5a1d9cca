package com.tencent.mbox.cp;

/**
 * Stand-in for the QQ community client's listener, which can't be had: hears the answers
 * of MBoxClient (3: an upload, 12: a ranking).
 */
public interface InfoListener {

	void notify(int type, ResponseInfo info);
}
