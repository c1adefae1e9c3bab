/*
 * On the keypad device the MIDlet builds a FrozenPenguinCanvas without pointer events, reaches
 * state 2 and makes that canvas the current screen.
 */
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
		MicroEmuHarness.waitForState(2);
		assertSame(midlet.canvas, Display.getDisplay(midlet).getCurrent());
	}
}
