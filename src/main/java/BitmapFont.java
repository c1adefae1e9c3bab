import javax.microedition.lcdui.Graphics;
public class BitmapFont {
	public BitmapFont(byte[] data, String charset, boolean flag) {}
	public void drawString(Graphics g, String s, int x, int y, int align) {}
	public void drawWrapped(Graphics g, String s, int x, int y, int w, int h, int align) {}
	public int getHeight() { return 0; }
	public int stringWidth(String s) { return 0; }
	public int stringHeight(String s) { return 0; }
}
