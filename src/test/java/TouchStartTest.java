/*
 * On the touch device the MIDlet builds a GameCanvas with pointer events, reaches state 2 and
 * shows it, and the menu's fourth button animates into place. pixel paints the canvas into a fresh
 * 640x360 image and returns one ARGB value, so samples taken at different times can be compared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TouchStartTest {
	@Test
	public void touchPhoneShowsTheTouchCanvasAndReachesTheMenu() throws Exception {
		GameMIDlet midlet = MicroEmuHarness.start("devices/touch/device.xml");
		assertSame(GameCanvas.class, midlet.canvas.getClass());
		assertTrue(midlet.canvas.hasPointerEvents());
		MicroEmuHarness.waitForState(2);
		assertSame(midlet.canvas, Display.getDisplay(midlet).getCurrent());
		// the fourth menu button drops in last and settles at its place
		int background = pixel(midlet, 500, 250);
		Thread.sleep(1500);
		int button = pixel(midlet, 500, 250);
		assertTrue(button != background);
		// A second sample 300 ms later must match the first, showing the button has stopped
		// moving.
		Thread.sleep(300);
		assertEquals(button, pixel(midlet, 500, 250));
	}

	private static int pixel(GameMIDlet midlet, int x, int y) {
		Image img = Image.createImage(640, 360);
		((GameCanvas) midlet.canvas).paint(img.getGraphics());
		int[] argb = new int[1];
		img.getRGB(argb, 0, 1, x, y, 1, 1);
		return argb[0];
	}
}
