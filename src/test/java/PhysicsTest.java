/*
 * Drives the keypad build through MicroEmuHarness and checks what its physics decides: a win and a
 * loss on level 1, a bomb's debris, a switch releasing its gate, and one drop's effect on the shot
 * counter of every level. Each test calls MicroEmuHarness.start again and keeps the MIDlet in the
 * static midlet field, which the harness helpers take. Results are read from the static state in
 * ScoreStore and GameState. Tests that wait on the simulation poll in 100 ms steps for at most
 * five seconds, then assert, so a slow run is not failed early.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PhysicsTest {
	/**
	 * Key code sent to keyPressed to let the waiting penguin fall on the keypad canvas.
	 */
	private static final int FIRE = -5;

	private static GameMIDlet midlet;

	/**
	 * The cast throws ClassCastException if the device file gives the game a canvas of another
	 * class.
	 */
	private static FrozenPenguinCanvas start() {
		midlet = MicroEmuHarness.start("devices/keypad/device.xml");
		return (FrozenPenguinCanvas) midlet.canvas;
	}

	@Test
	public void slidingOverTheGoalAndFiringWinsLevelOne() throws Exception {
		start();
		MicroEmuHarness.win(midlet, 1, 288);
		// ScoreStore indexes levels from zero: index 0 holds level 1's stars and index 1 is level
		// 2's lock.
		assertTrue(ScoreStore.getStars(0) > 0);
		assertTrue(ScoreStore.isUnlocked(1));
	}

	@Test
	public void missingWithEveryShotFailsTheLevel() throws Exception {
		FrozenPenguinCanvas c = start();
		// Clears progress that another test in the same run may have stored, so only this run's
		// misses decide the asserts below.
		ScoreStore.setStars(0, 0);
		ScoreStore.setUnlocked(1, false);
		MicroEmuHarness.enterLevel(midlet, 1);
		MicroEmuHarness.missEveryShot(c);
		assertEquals(-1, GameState.shotsLeft);
		assertEquals(0, ScoreStore.getStars(0));
		assertFalse(ScoreStore.isUnlocked(1));
	}

	// Level 28's pre-placed bomb sits above the goal; a penguin dropped on it sets it off.
	@Test
	public void aBombBlastAddsItsDebris() throws Exception {
		FrozenPenguinCanvas c = start();
		MicroEmuHarness.enterLevel(midlet, 28);
		PhysicsWorld world = (PhysicsWorld) MicroEmuHarness.field(c, "world");
		int before = world.getBodyCount();
		MicroEmuHarness.dropAt(c, 288);
		// Stops as soon as the body count changes, or after 50 × 100 ms = 5 s.
		for (int t = 0; t < 50 && world.getBodyCount() == before; t++) {
			Thread.sleep(100);
		}
		// Compared with the count before the drop, so the level's own bodies don't matter: the
		// blast adds exactly nine.
		assertEquals(before + 9, world.getBodyCount());
	}

	// Level 11's switch is at the left edge: a penguin dropped there frees the right-moving gate.
	@Test
	public void aSwitchFreesItsGate() throws Exception {
		FrozenPenguinCanvas c = start();
		MicroEmuHarness.enterLevel(midlet, 11);
		PhysicsWorld world = (PhysicsWorld) MicroEmuHarness.field(c, "world");
		Body gate = null;
		// The last body whose shape type matches is kept; if none matches, gate stays null and the
		// next read of its position throws.
		for (int i = 0; i < world.getBodyCount(); i++) {
			if (world.getBodies()[i].getShape().getType() == GameState.rightGateType) {
				gate = world.getBodies()[i];
			}
		}
		int x = gate.getPosition().getX();
		MicroEmuHarness.dropAt(c, 12);
		// Waits until the gate has moved at least 20 px to the right, for up to five seconds.
		for (int t = 0; t < 50 && gate.getPosition().getX() < x + 20; t++) {
			Thread.sleep(100);
		}
		assertTrue(gate.getPosition().getX() >= x + 20);
	}

	// staticBodyCounts is right for a level when paint finds every actor and a drop finds the
	// waiting penguin. Each phone's test run checks the level files of its own folder.
	@Test
	public void everyLevelCountsItsBodies() throws Exception {
		// The device file comes from the "device" system property, defaulting to the keypad phone,
		// so one run can check either canvas.
		midlet = MicroEmuHarness.start(System.getProperty("device", "devices/keypad/device.xml"));
		Image img = Image.createImage(640, 360);
		if (midlet.canvas instanceof GameCanvas) {
			// The touch canvas must reach state 2 before advanceLevel can be driven.
			MicroEmuHarness.waitForState(2);
		}
		for (int level = 1; level <= GameState.levelCount; level++) {
			if (midlet.canvas instanceof GameCanvas) {
				final GameCanvas c = (GameCanvas) midlet.canvas;
				// advanceLevel runs on the event thread, where the game's own input handling runs.
				MicroEmuHarness.onEventThread(midlet, new Runnable() {
					public void run() {
						c.advanceLevel();
					}
				});
				MicroEmuHarness.closeNotice(c);
				// Levels 1 and 30 open with a hint box that must be tapped away before a drop
				// counts.
				if (level == 1 || level == 30) {
					MicroEmuHarness.tapBoxButton(c);
				}
				c.paint(img.getGraphics());
				// A press, a drag and a release at the same point drop the penguin without moving
				// it.
				c.pointerPressed(300, 200);
				c.pointerDragged(300, 200);
				c.pointerReleased(300, 200);
			} else {
				FrozenPenguinCanvas c = (FrozenPenguinCanvas) midlet.canvas;
				MicroEmuHarness.enterLevel(midlet, 1);
				c.paint(img.getGraphics());
				c.keyPressed(FIRE);
			}
			// One drop leaves two fewer than the level's count: a level with 5 shots expects 3.
			assertEquals("level " + level, LevelData.shotCounts[level - 1] - 2, GameState.shotsLeft);
		}
	}
}
