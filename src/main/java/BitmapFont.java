import javax.microedition.lcdui.Graphics;

// Frame i of the strip is the glyph of charset.charAt(i). A character outside the charset, such
// as a space, draws nothing and advances by the width of glyph 0.
public class BitmapFont {
	private SpriteSheet glyphs = new SpriteSheet();
	private String charset;

	public BitmapFont(byte[] data, String charset, boolean flag) {
		glyphs.load(data, flag);
		this.charset = charset;
	}

	private int advance(int glyph) {
		return glyphs.getFrameWidth(glyph < 0 ? 0 : glyph);
	}

	public void drawString(Graphics g, String s, int x, int y, int align) {
		if (align == 1) {
			x -= stringWidth(s) / 2;
		}
		for (int i = 0; i < s.length(); i++) {
			int glyph = charset.indexOf(s.charAt(i));
			glyphs.paintFrame(g, glyph, x, y, 0);
			x += advance(glyph);
		}
	}

	// Breaks s at spaces into lines no wider than w, one getHeight() apart, while they fit in h.
	// With align 1 each line is centred on x + w / 2.
	public void drawWrapped(Graphics g, String s, int x, int y, int w, int h, int align) {
		int lineX = align == 1 ? x + w / 2 : x;
		int bottom = y + h;
		String line = null;
		int start = 0;
		while (start <= s.length()) {
			int end = s.indexOf(' ', start);
			if (end < 0) {
				end = s.length();
			}
			String word = s.substring(start, end);
			start = end + 1;
			if (line == null) {
				line = word;
			} else if (stringWidth(line + " " + word) <= w) {
				line = line + " " + word;
			} else {
				if (y + getHeight() > bottom) {
					return;
				}
				drawString(g, line, lineX, y, align);
				y += getHeight();
				line = word;
			}
		}
		if (y + getHeight() <= bottom) {
			drawString(g, line, lineX, y, align);
		}
	}

	public int getHeight() {
		return glyphs.getFrameHeight(0);
	}

	public int stringWidth(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			w += advance(charset.indexOf(s.charAt(i)));
		}
		return w;
	}

	public int stringHeight(String s) {
		return getHeight();
	}
}
