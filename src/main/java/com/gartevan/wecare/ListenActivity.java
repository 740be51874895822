package com.gartevan.wecare;

/**
 * Listening in (page 1 of remote.RemoteListenActivity): the watch calls this phone and the call is
 * kept silent here; see TyphonActivity.
 */
public class ListenActivity extends TyphonActivity {
	public ListenActivity() {
		quiet = true;
	}
}
