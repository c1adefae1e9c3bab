import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

// Stand-in for the game maker's score server, run on the desktop: java -cp target/classes ScoreServer PORT
// The emulator reaches it as an HTTP proxy, so it answers any host and path. It keeps the best
// score per uid and the feedback for as long as it runs. Reply to data=show: an optional line
// "RANK|n" for a known uid, then up to 20 lines "name|score|country", best first.
public class ScoreServer implements HttpHandler {
	private final Hashtable names = new Hashtable();
	private final Hashtable scores = new Hashtable();
	final Vector feedback = new Vector();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", new ScoreServer());
		server.start();
		System.out.println("score server on port " + args[0]);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		Hashtable params = new Hashtable();
		String[] pairs = (query == null ? "" : query).split("&+");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0) {
				params.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
			}
		}
		String reply = answer(params);
		byte[] body = reply.getBytes("ISO-8859-1");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized String answer(Hashtable params) {
		String data = (String) params.get("data");
		String uid = (String) params.get("uid");
		if ("submit".equals(data) && uid != null) {
			int score = Integer.parseInt((String) params.get("score"));
			Integer best = (Integer) scores.get(uid);
			if (best == null || score > best.intValue()) {
				scores.put(uid, new Integer(score));
			}
			names.put(uid, params.get("player"));
			return "OK";
		}
		if ("feed".equals(data)) {
			feedback.addElement(params.get("player") + ": " + params.get("msg"));
			return "OK";
		}
		if (!"show".equals(data)) {
			return "";
		}
		Vector ranked = new Vector();
		for (Enumeration e = scores.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			int score = ((Integer) scores.get(key)).intValue();
			int at = 0;
			while (at < ranked.size() && ((Integer) scores.get(ranked.elementAt(at))).intValue() >= score) {
				at++;
			}
			ranked.insertElementAt(key, at);
		}
		StringBuffer reply = new StringBuffer();
		if (ranked.contains(uid)) {
			reply.append("RANK|").append(ranked.indexOf(uid) + 1).append('\n');
		}
		for (int i = 0; i < ranked.size() && i < 20; i++) {
			Object key = ranked.elementAt(i);
			reply.append(names.get(key)).append('|').append(scores.get(key)).append("|-\n");
		}
		return reply.toString();
	}
}
