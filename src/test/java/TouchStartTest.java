import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class TouchStartTest {
	@Test
	public void touchPhoneShowsTheTouchCanvasAndReachesTheMenu() throws Exception {
		GameMIDlet midlet = MicroEmuHarness.start("devices/touch/device.xml");
		assertSame(GameCanvas.class, midlet.canvas.getClass());
		assertTrue(midlet.canvas.hasPointerEvents());
		for (int i = 0; i < 100 && GameState.state == 1; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, GameState.state);
		assertSame(midlet.canvas, Display.getDisplay(midlet).getCurrent());
	}
}
