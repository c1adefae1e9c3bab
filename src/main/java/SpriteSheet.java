import javax.microedition.lcdui.Graphics;
public class SpriteSheet {
	public static byte[] loadData(String path) { return null; }
	public void load(byte[] data, boolean flag) {}
	public void paintFrame(Graphics g, int frame, int x, int y, int flags) {}
	public void paintAnimFrame(Graphics g, int anim, int frame, int x, int y, int flags) {}
	public void paintPart(Graphics g, int frame, int part, int x, int y, int flags) {}
	public int getFrameWidth(int frame) { return 0; }
	public int getFrameHeight(int frame) { return 0; }
	public void release() {}
}
