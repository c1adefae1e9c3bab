/*
 * Paints sprite sheet frames, a looping-free sprite and a bitmap font onto a white 320x240 image
 * and reads back single pixels to check where they land. The win&lost sheet is loaded once in
 * @BeforeClass and shared by the tests. The colour each frame or glyph should paint is taken from
 * pixel (0, 0) of the PNG stored inside the same sheet file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {
	private static final int WHITE = 0xFFFFFF;
	private static SpriteSheet winLost;

	@BeforeClass
	public static void start() {
		MicroEmuHarness.start("devices/keypad/device.xml");
		winLost = new SpriteSheet();
		winLost.load(SpriteSheet.loadData("/win&lost.AF"), true);
	}

	private static Image blank() {
		Image img = Image.createImage(320, 240);
		Graphics g = img.getGraphics();
		g.setColor(WHITE);
		g.fillRect(0, 0, 320, 240);
		return img;
	}

	/**
	 * The alpha byte is masked off so the result compares directly with RGB constants such as
	 * WHITE.
	 */
	private static int px(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	// The PNG inside a sheet, read past its length prefix.
	private static int sheetColour(String path) throws Exception {
		byte[] data = SpriteSheet.loadData(path);
		// The sheet starts with a four-byte big-endian length, and the PNG bytes follow it at
		// offset 4.
		int len = new DataInputStream(new ByteArrayInputStream(data)).readInt();
		return px(Image.createImage(data, 4, len), 0, 0);
	}

	@Test
	public void aFrameIsCutFromItsImageAndPlacedByItsPartOffset() throws Exception {
		int c = sheetColour("/win&lost.AF");
		Image img = blank();
		// frame 1: one 50x50 part at (-10, -10)
		winLost.paintFrame(img.getGraphics(), 1, 100, 100, 0);
		// From (100, 100) the offset (-10, -10) puts the 50 px part at 90..139 on both axes; 89
		// and 140 lie just outside it.
		assertEquals(c, px(img, 90, 90));
		assertEquals(c, px(img, 139, 139));
		assertEquals(WHITE, px(img, 89, 90));
		assertEquals(WHITE, px(img, 140, 139));
		winLost.paintAnimFrame(img.getGraphics(), 1, 3, 0, 0, 0);
		assertEquals(WHITE, px(img, 0, 0));
	}

	@Test
	public void aNonLoopingSpriteStopsOnItsLastFrame() {
		// anim 1 is frames 1, 2, 3; frame 3 is 30x30 at (0, 0)
		SheetSprite star = new SheetSprite(winLost, 1);
		Image img = blank();
		// Each paint steps one frame: the first three paints show frames 1, 2 and 3, and only the
		// third marks the sprite finished.
		star.paint(img.getGraphics(), 100, 100, 0, false);
		star.paint(img.getGraphics(), 100, 100, 0, false);
		assertFalse(star.isFinished());
		star.paint(img.getGraphics(), 100, 100, 0, false);
		assertTrue(star.isFinished());
		// A fourth paint on a fresh image must show frame 3 again: 30x30 at (100, 100) covers
		// 100..129, so 99 and 130 stay white.
		img = blank();
		star.paint(img.getGraphics(), 100, 100, 0, false);
		assertEquals(WHITE, px(img, 99, 99));
		assertFalse(WHITE == px(img, 100, 100));
		assertFalse(WHITE == px(img, 129, 129));
		assertEquals(WHITE, px(img, 130, 130));
	}

	@Test
	public void fontCentresOnXAndAdvancesAnUnknownCharacterByASpace() throws Exception {
		// The space is not in the glyph list, so it is the unknown character that advances by a
		// space width.
		BitmapFont font = new BitmapFont(SpriteSheet.loadData("/fontstrip.AF"), "0123456789", true);
		int c = sheetColour("/fontstrip.AF");
		Image img = blank();
		// three 6 px advances centred on 100: glyph 91..96, space 97..102, glyph 103..108
		font.drawString(img.getGraphics(), "0 0", 100, 0, 1);
		// Three 6 px advances give 3 × 6 = 18.
		assertEquals(18, font.stringWidth("0 0"));
		assertEquals(WHITE, px(img, 90, 5));
		assertEquals(c, px(img, 91, 5));
		// Pixel 99 falls in the space's 97..102 gap, so nothing is drawn there.
		assertEquals(WHITE, px(img, 99, 5));
		assertEquals(c, px(img, 108, 5));
		assertEquals(WHITE, px(img, 109, 5));
	}
}
