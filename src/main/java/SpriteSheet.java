import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A .AF sheet: an int length and the PNG bytes, then three tables of big-endian shorts: parts
// (x, y, w, h in the image), frames (part, dx, dy for each part drawn) and anims (frame indices).
// Each table is a row count, and each row its length and that many shorts.
public class SpriteSheet {
	private Image image;
	private short[][] parts = new short[0][];
	private short[][] frames = new short[0][];
	short[][] anims = new short[0][];

	public static byte[] loadData(String path) {
		InputStream in = SpriteSheet.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			in.close();
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}

	public void load(byte[] data, boolean flag) {
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			byte[] png = new byte[in.readInt()];
			in.readFully(png);
			image = Image.createImage(png, 0, png.length);
			parts = readTable(in);
			frames = readTable(in);
			anims = readTable(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static short[][] readTable(DataInputStream in) throws IOException {
		short[][] rows = new short[in.readShort()][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new short[in.readShort()];
			for (int k = 0; k < rows[i].length; k++) {
				rows[i][k] = in.readShort();
			}
		}
		return rows;
	}

	public void paintFrame(Graphics g, int frame, int x, int y, int flags) {
		if (frame < 0 || frame >= frames.length) {
			return;
		}
		short[] f = frames[frame];
		for (int i = 0; i < f.length; i += 3) {
			drawPart(g, f[i], x + f[i + 1], y + f[i + 2]);
		}
	}

	public void paintAnimFrame(Graphics g, int anim, int frame, int x, int y, int flags) {
		if (anim >= 0 && anim < anims.length && frame >= 0 && frame < anims[anim].length) {
			paintFrame(g, anims[anim][frame], x, y, flags);
		}
	}

	// Draws one part of a frame with its top-left corner at (x, y), without the frame's offset.
	public void paintPart(Graphics g, int frame, int part, int x, int y, int flags) {
		if (frame >= 0 && frame < frames.length && part >= 0 && part * 3 < frames[frame].length) {
			drawPart(g, frames[frame][part * 3], x, y);
		}
	}

	private void drawPart(Graphics g, int part, int x, int y) {
		if (part < 0 || part >= parts.length) {
			return;
		}
		short[] p = parts[part];
		g.drawRegion(image, p[0], p[1], p[2], p[3], 0, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public int getFrameWidth(int frame) {
		return extent(frame, 1, 2);
	}

	public int getFrameHeight(int frame) {
		return extent(frame, 2, 3);
	}

	// Bounding box of the frame's parts along one axis: the largest far edge less the smallest offset.
	private int extent(int frame, int offset, int size) {
		if (frame < 0 || frame >= frames.length || frames[frame].length == 0) {
			return 0;
		}
		short[] f = frames[frame];
		int lo = Integer.MAX_VALUE;
		int hi = Integer.MIN_VALUE;
		for (int i = 0; i < f.length; i += 3) {
			lo = Math.min(lo, f[i + offset]);
			hi = Math.max(hi, f[i + offset] + parts[f[i]][size]);
		}
		return hi - lo;
	}

	public void release() {
		image = null;
		parts = new short[0][];
		frames = new short[0][];
		anims = new short[0][];
	}
}
