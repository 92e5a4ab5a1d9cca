package com.tencent.mbox;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;

/**
 * Stand-in for the QQ community client (MBox) and its server, which can't be had.
 * Opening the community signs the player in for the rest of the run; uploaded scores are
 * kept here, and the ranking lists them, highest first. Answers come on the stand-in's own
 * thread, after the call has returned, as from a network.
 */
public class MBoxClient {

	private static final String NICKNAME = "player";
	private static boolean signedIn = false;
	private static Vector scores = new Vector();
	private final InfoListener listener;

	public MBoxClient(MIDlet midlet, Display display, Displayable displayable, InfoListener listener, int width, int height,
			int leftSoftKey, int rightSoftKey, int gameId, int channelId, String extra) {
		this.listener = listener;
	}

	public void startMBox(int page, int count) {
		signedIn = true;
	}

	public void uploadUserData(int score, String data, int type, int mode, String a, String b, String c) {
		if (signedIn) {
			synchronized (scores) {
				scores.addElement(new Integer(score));
			}
		}
		answer(3, signedIn ? 0 : -1, "");
	}

	public void requestData(int type) {
		if (!signedIn) {
			answer(12, -1, "");
			return;
		}
		StringBuffer message = new StringBuffer();
		synchronized (scores) {
			Vector sorted = new Vector();
			for (int i = 0; i < scores.size(); i++) {
				int j = 0;
				while (j < sorted.size() && ((Integer) sorted.elementAt(j)).intValue() >= ((Integer) scores.elementAt(i)).intValue()) {
					j++;
				}
				sorted.insertElementAt(scores.elementAt(i), j);
			}
			for (int i = 0; i < sorted.size() && i < 10; i++) {
				message.append(sorted.elementAt(i)).append('|').append(NICKNAME).append("|\r\n");
			}
		}
		answer(12, 0, message.toString());
	}

	private void answer(final int type, final int code, final String message) {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				listener.notify(type, new ResponseInfo(code, message));
			}
		}.start();
	}
}
