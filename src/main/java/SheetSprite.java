import javax.microedition.lcdui.Graphics;

// Plays one anim of a sheet, one frame per paint. A non-looping anim stays on its last frame.
public class SheetSprite {
	private SpriteSheet sheet;
	private int anim;
	private int frame;
	private boolean finished;

	public SheetSprite(SpriteSheet sheet, int anim) {
		this.sheet = sheet;
		this.anim = anim;
	}

	public void paint(Graphics g, int x, int y, int flags, boolean loop) {
		if (sheet == null) {
			return;
		}
		sheet.paintAnimFrame(g, anim, frame, x, y, flags);
		int length = anim < sheet.anims.length ? sheet.anims[anim].length : 0;
		if (frame < length - 1) {
			frame++;
		} else if (loop) {
			frame = 0;
		} else {
			finished = true;
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public void reset() {
		frame = 0;
		finished = false;
	}
}
