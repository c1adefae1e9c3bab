/*
 * Runs one score-server GET per start call on a new thread and reports the outcome through
 * GameState's volatile flags, which the canvas polls. start takes a new id and sets loading. run
 * reads the whole body and then, under the class lock, drops the result if a later start has
 * happened or loading was cleared. Otherwise it stores the leaderboard, marks a submitted score or
 * records a failure, and clears loading.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// One GET to the score server on its own thread. The reply is plain text: an optional line
// "RANK|n", then up to 20 lines "name|score|country", best first.
public class HttpRequest implements Runnable {
	/**
	 * Id of the newest request. Only touched under the class lock, so run can tell whether it is
	 * still the latest.
	 */
	private static int lastId;
	private String url;
	private int mode;
	private int id;

	public HttpRequest(String url, boolean flag) {
		this.url = url;
	}

	// 0 fetches the leaderboard, 1 submits the score, 2 sends feedback.
	public void start(int mode) {
		this.mode = mode;
		synchronized (HttpRequest.class) {
			id = ++lastId;
		}
		GameState.requestDone = false;
		GameState.noConnection = false;
		// Set before the thread starts so the canvas sees loading at once; the run that is still
		// current clears it.
		GameState.loading = true;
		new Thread(this).start();
	}

	public void run() {
		String reply = null;
		try {
			HttpConnection c = (HttpConnection) Connector.open(url);
			try {
				if (c.getResponseCode() == HttpConnection.HTTP_OK) {
					InputStream in = c.openInputStream();
					StringBuffer text = new StringBuffer();
					int b;
					while ((b = in.read()) != -1) {
						// Each byte becomes one char, so only single-byte text reads back as sent.
						text.append((char) b);
					}
					in.close();
					reply = text.toString();
				}
			} finally {
				c.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		synchronized (HttpRequest.class) {
			// The canvas cancels a request by clearing loading; a newer request replaces this one.
			if (id != lastId || !GameState.loading) {
				return;
			}
			// A non-200 status or any exception leaves reply null, which counts as no connection.
			if (reply == null) {
				GameState.scoreSubmitted = false;
				GameState.requestIdle = true;
				GameState.noConnection = true;
			} else {
				if (mode == 0) {
					readLeaderboard(reply);
				} else if (mode == 1) {
					GameState.scoreSubmitted = true;
				}
				GameState.requestDone = true;
				GameState.requestIdle = false;
			}
			GameState.loading = false;
		}
	}

	private static void readLeaderboard(String reply) {
		Vector rows = new Vector();
		String rank = null;
		int start = 0;
		while (start < reply.length()) {
			int end = reply.indexOf('\n', start);
			if (end == -1) {
				end = reply.length();
			}
			String line = reply.substring(start, end).trim();
			start = end + 1;
			int bar = line.indexOf('|');
			int bar2 = line.indexOf('|', bar + 1);
			// RANK| is tested first so a rank line is never taken as a row; if several appear, the
			// last one wins.
			if (line.startsWith("RANK|")) {
				rank = line.substring(5);
			} else if (bar > 0 && bar2 > bar && rows.size() < 20) {
				rows.addElement(new String[] { line.substring(0, bar), line.substring(bar + 1, bar2),
						line.substring(bar2 + 1) });
			}
		}
		String[] names = new String[rows.size()];
		String[] scores = new String[rows.size()];
		String[] countries = new String[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			String[] row = (String[]) rows.elementAt(i);
			names[i] = row[0];
			scores[i] = row[1];
			countries[i] = row[2];
		}
		// The count is zeroed first and set last, so it is never larger than the new arrays once
		// they are in place.
		GameState.leaderCount = 0;
		GameState.leaderNames = names;
		GameState.leaderScores = scores;
		GameState.leaderCountries = countries;
		GameState.playerRank = rank;
		GameState.leaderCount = rows.size();
	}
}
