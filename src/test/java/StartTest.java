import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
	@Test
	public void keypadPhoneShowsTheKeypadCanvasAndReachesTheMenu() throws Exception {
		GameMIDlet midlet = MicroEmuHarness.start("devices/keypad/device.xml");
		assertSame(FrozenPenguinCanvas.class, midlet.canvas.getClass());
		assertFalse(midlet.canvas.hasPointerEvents());
		for (int i = 0; i < 100 && GameState.state == 1; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, GameState.state);
		assertSame(midlet.canvas, Display.getDisplay(midlet).getCurrent());
	}
}
