import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.junit.Test;

// The jobs of the keypad phone, through the MIDlet and its keys.
public class KeypadJobsTest {
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	private GameMIDlet midlet;
	private FrozenPenguinCanvas canvas;

	@Before
	public void start() throws Exception {
		midlet = MicroEmuHarness.start("devices/keypad/device.xml");
		canvas = (FrozenPenguinCanvas) midlet.canvas;
		MicroEmuHarness.waitForState(2);
		Thread.sleep(1500);
	}

	private void pick(int menuItem) {
		for (int i = 1; i < menuItem; i++) {
			canvas.keyPressed(DOWN);
		}
		canvas.keyPressed(FIRE);
	}

	@Test
	public void mainMenuButtonsOpenTheirScreensAndEachGoesBack() throws Exception {
		int[] screens = { 3, 7, 6, 8, 0, 0, 9, 10 };
		int[] backKeys = { SOFT_LEFT, SOFT_LEFT, SOFT_LEFT, SOFT_LEFT, 0, 0, SOFT_RIGHT, SOFT_RIGHT };
		for (int item = 1; item <= 8; item++) {
			if (screens[item - 1] == 0) {
				continue;
			}
			pick(item);
			assertEquals("menu item " + item, screens[item - 1], GameState.state);
			Thread.sleep(300);
			canvas.keyPressed(backKeys[item - 1]);
			assertEquals(2, GameState.state);
		}
	}

	@Test
	public void linkButtonsHandTheirStoreUrlsToThePhone() {
		MicroEmuHarness.platformRequests.clear();
		pick(5);
		pick(6);
		assertEquals("[http://social.example/page, http://games.example/more]",
				MicroEmuHarness.platformRequests.toString());
	}

	@Test
	public void helpPagesScrollAndComeBack() throws Exception {
		pick(3);
		for (int page = 0; page < 3; page++) {
			canvas.keyPressed(SOFT_RIGHT);
			Thread.sleep(500);
		}
		for (int page = 0; page < 3; page++) {
			canvas.keyPressed(SOFT_LEFT);
			Thread.sleep(500);
		}
		canvas.keyPressed(SOFT_LEFT);
		assertEquals(2, GameState.state);
	}

	@Test
	public void levelSelectSkipsLockedLevelsAndStartsTheTutorialFirst() throws Exception {
		pick(1);
		canvas.keyPressed(RIGHT);
		canvas.keyPressed(FIRE);
		assertEquals(14, GameState.state);
	}

	@Test
	public void theEndAdEndsTheGame() throws Exception {
		canvas.keyPressed(SOFT_RIGHT);
		Thread.sleep(500);
		assertTrue(Display.getDisplay(midlet).getCurrent() instanceof Form);
		for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
			Thread.sleep(50);
		}
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
