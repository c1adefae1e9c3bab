import javax.microedition.lcdui.Graphics;
public class SheetSprite {
	public SheetSprite(SpriteSheet sheet, int anim) {}
	public void paint(Graphics g, int x, int y, int flags, boolean loop) {}
	public boolean isFinished() { return false; }
	public void reset() {}
}
