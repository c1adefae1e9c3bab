import java.io.IOException;
import java.io.InputStream;

// Stands in for the phone game's physics engine (not available): a level file, read as text.
// One body a line, in the pixels of the phone's screen, fields split by spaces:
//   tag kind x y vx vy shape size...
// kind is s (static), d (dynamic) or k (moves at its own velocity and is never pushed: movers
// and gates); (vx, vy) is the start velocity in px/s; shape is "circle r", "box w h" (around
// x, y) or "poly x1 y1 x2 y2 ..." (convex corners around x, y). "joint a b" draws a line from
// body a to body b (counted from 0 in the file) and holds them at that distance.
// Lines starting with # are comments.
public class LevelResource {
	String text = "";

	public LevelResource(String path) {
		InputStream in = getClass().getResourceAsStream(path);
		StringBuffer sb = new StringBuffer();
		try {
			int c;
			while ((c = in.read()) != -1) {
				sb.append((char) c);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		text = sb.toString();
	}

	static String[] words(String line) {
		String[] w = new String[line.length() / 2 + 1];
		int n = 0;
		int i = 0;
		while (i < line.length()) {
			while (i < line.length() && line.charAt(i) <= ' ') {
				i++;
			}
			int j = i;
			while (j < line.length() && line.charAt(j) > ' ') {
				j++;
			}
			if (j > i) {
				w[n++] = line.substring(i, j);
			}
			i = j;
		}
		String[] r = new String[n];
		System.arraycopy(w, 0, r, 0, n);
		return r;
	}
}
