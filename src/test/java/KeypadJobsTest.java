/*
 * Drives the keypad canvas through MicroEmuHarness. Each test starts a fresh MIDlet on the keypad
 * device and waits for state 2. It then sends raw key codes straight to keyPressed and checks
 * GameState, ScoreStore and the URLs the harness records. The canvas runs its own thread, so
 * timing rests on sleeps and on the harness polling GameState.state. The server tests point the
 * HTTP proxy at a local ScoreServer, and one test points it at port 9 instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

// The jobs of the keypad phone, through the MIDlet and its keys.
public class KeypadJobsTest {
	/**
	 * These are the raw key codes the canvas reads. The soft keys match the values KeyMap returns.
	 */
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	private GameMIDlet midlet;
	private FrozenPenguinCanvas canvas;

	@Before
	public void start() throws Exception {
		midlet = MicroEmuHarness.start("devices/keypad/device.xml");
		canvas = (FrozenPenguinCanvas) midlet.canvas;
		// The intro (state 1) must give way to state 2 first, and the sleep lets the canvas settle
		// before keys arrive.
		MicroEmuHarness.waitForState(2);
		Thread.sleep(1500);
	}

	/**
	 * Menu items are 1-based: this presses DOWN item - 1 times, then FIRE.
	 */
	private void pick(int item) {
		for (int i = 1; i < item; i++) {
			canvas.keyPressed(DOWN);
		}
		canvas.keyPressed(FIRE);
	}

	private Displayable current() throws Exception {
		// The sleep and the harness's round trip through the event thread let a queued setCurrent
		// land before the screen is read.
		Thread.sleep(300);
		return MicroEmuHarness.current(midlet);
	}

	// Types into the form the canvas shows and presses its OK.
	private void answer(String... fields) throws Exception {
		MicroEmuHarness.answer((Form) current(), canvas, fields);
	}

	@Test
	public void mainMenuButtonsOpenTheirScreensAndEachGoesBack() throws Exception {
		// Each menu item maps to the state it should open. A 0 marks one of the two link items,
		// which this test skips, and backKeys gives the key that leaves each screen.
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
		// The harness's platformRequest records each URL instead of opening it.
		MicroEmuHarness.platformRequests.clear();
		pick(5);
		pick(6);
		assertEquals("[http://social.example/page, http://games.example/more]",
				MicroEmuHarness.platformRequests.toString());
	}

	@Test
	public void helpPagesScrollAndComeBack() throws Exception {
		pick(3);
		// The test goes three pages forward and three back, and each sleep lets a page change
		// finish before the next key.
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
		// RIGHT then FIRE starts a level, which first shows its tutorial pages (state 14). Two
		// right soft keys pass them and begin play (state 4).
		canvas.keyPressed(RIGHT);
		canvas.keyPressed(FIRE);
		assertEquals(14, GameState.state);
		canvas.keyPressed(SOFT_RIGHT);
		canvas.keyPressed(SOFT_RIGHT);
		assertEquals(4, GameState.state);
	}

	@Test
	public void resultsButtonsLinkRetryAndLeaveAfterAWinOrAFail() throws Exception {
		MicroEmuHarness.win(midlet, 1, 288);
		int stars = ScoreStore.getStars(0);
		assertTrue(stars >= 1 && stars <= 3);
		MicroEmuHarness.platformRequests.clear();
		// After a win, FIRE on the results opens the social link and one DOWN then FIRE retries.
		// After a failed level, FIRE retries, and one DOWN then FIRE returns to the menu.
		canvas.keyPressed(FIRE);
		assertEquals("[http://social.example/page]", MicroEmuHarness.platformRequests.toString());
		moveAndFire(1);
		assertEquals(4, GameState.state);
		MicroEmuHarness.missEveryShot(canvas);
		canvas.keyPressed(FIRE);
		assertEquals(4, GameState.state);
		MicroEmuHarness.missEveryShot(canvas);
		moveAndFire(1);
		assertEquals(2, GameState.state);
	}

	@Test
	public void progressKeepsTheBestResultAndUnlocksTheNextLevel() throws Exception {
		assertFalse(ScoreStore.isUnlocked(1));
		MicroEmuHarness.win(midlet, 1, 288);
		int best = ScoreStore.getBestScore(0);
		assertTrue(ScoreStore.isUnlocked(1));
		assertEquals(best, ScoreStore.levelScores[0]);
		moveAndFire(1);
		Thread.sleep(3000);
		// The replay drops its penguin only after a three-second wait and scores less than the
		// first win. The best score stays, and the player store gets no record.
		MicroEmuHarness.dropAt(canvas, 288);
		MicroEmuHarness.waitForState(5);
		assertTrue(((Integer) MicroEmuHarness.field(canvas, "totalScore")).intValue() < best);
		assertEquals(best, ScoreStore.getBestScore(0));
		assertEquals(0, ScoreStore.store.getNumRecords());
	}

	@Test
	public void anAchievementNeedsNineStarsPerThreeLevels() throws Exception {
		// Levels 1 and 2 start with 3 and 2 stars, so winning level 3 gives at most 8, one short
		// of the nine needed for achievement 0. With level 2 raised to 3 and level 3 replayed to 3
		// stars, the total reaches nine.
		ScoreStore.setStars(3, 0);
		ScoreStore.setStars(2, 1);
		MicroEmuHarness.win(midlet, 3, 288);
		Thread.sleep(2000);
		assertFalse(ScoreStore.isAchievementShown(0));
		ScoreStore.setStars(3, 1);
		moveAndFire(1);
		MicroEmuHarness.dropAt(canvas, 288);
		MicroEmuHarness.waitForState(5);
		Thread.sleep(2000);
		assertEquals(3, ScoreStore.getStars(2));
		assertTrue(ScoreStore.isAchievementShown(0));
	}

	@Test
	public void pauseMenuResumesRestartsAndLeaves() throws Exception {
		MicroEmuHarness.enterLevel(midlet, 1);
		// These are the expected states after pause choices 1 to 4. The first two stay in play,
		// the third goes to the menu and the fourth to state 3, and any choice that left the level
		// re-enters it.
		int[] states = { 4, 4, 2, 3 };
		for (int choice = 0; choice < 4; choice++) {
			canvas.keyPressed(SOFT_RIGHT);
			assertEquals(12, GameState.state);
			Thread.sleep(1000);
			moveAndFire(choice);
			assertEquals("choice " + (choice + 1), states[choice], GameState.state);
			if (GameState.state != 4) {
				MicroEmuHarness.enterLevel(midlet, 1);
			}
		}
		// Showing another screen over the canvas leaves the game in the pause state, 12.
		Display.getDisplay(midlet).setCurrent(new Form("call"));
		Thread.sleep(500);
		assertEquals(12, GameState.state);
	}

	// Moves down a menu of the pause or results screen and picks.
	private void moveAndFire(int steps) {
		for (int i = 0; i < steps; i++) {
			canvas.keyPressed(DOWN);
		}
		canvas.keyPressed(FIRE);
	}

	@Test
	public void submitChecksTheNameAndTheLeaderboardShowsTheRow() throws Exception {
		MicroEmuHarness.serveScores();
		MicroEmuHarness.win(midlet, 1, 288);
		canvas.keyPressed(SOFT_RIGHT);
		// A two-letter name is refused with an Alert and nothing is saved. "Alex" is accepted, the
		// score is submitted, and the name and uid records are both written.
		answer("Al");
		assertTrue(current() instanceof Alert);
		assertEquals(0, ScoreStore.store.getNumRecords());
		Display.getDisplay(midlet).setCurrent(canvas);
		canvas.keyPressed(SOFT_RIGHT);
		answer("Alex");
		MicroEmuHarness.waitWhileLoading();
		assertTrue(GameState.scoreSubmitted);
		assertEquals(2, ScoreStore.store.getNumRecords());
		canvas.keyPressed(SOFT_LEFT);
		// Two DOWNs and FIRE leave the results for the menu. Menu item 2 sets loading at once and
		// fetches a leaderboard with Alex as the only row, ranked 1.
		moveAndFire(2);
		assertEquals(2, GameState.state);
		pick(2);
		assertTrue(GameState.loading);
		MicroEmuHarness.waitWhileLoading();
		assertEquals(1, GameState.leaderCount);
		assertEquals("Alex", GameState.leaderNames[0]);
		assertEquals("1", GameState.playerRank);
	}

	@Test
	public void feedbackNeedsTextAndReachesTheServer() throws Exception {
		ScoreServer server = MicroEmuHarness.serveScores();
		MicroEmuHarness.win(midlet, 1, 288);
		canvas.keyPressed(SOFT_LEFT);
		// Feedback takes a name and a text, and an empty text gets an Alert. The server keeps the
		// text URL-encoded, so the space arrives as %20.
		answer("Alex", "");
		assertTrue(current() instanceof Alert);
		Display.getDisplay(midlet).setCurrent(canvas);
		canvas.keyPressed(SOFT_LEFT);
		answer("Alex", "great game");
		MicroEmuHarness.waitWhileLoading();
		assertTrue(GameState.requestDone && GameState.feedbackSubmitted);
		assertEquals("[Alex: great%20game]", server.feedback.toString());
	}

	@Test
	public void withNoServerTheResultsSayThereIsNoConnection() throws Exception {
		// With the proxy at port 9 on the local host the submit fails, which must set
		// noConnection.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		MicroEmuHarness.win(midlet, 1, 288);
		canvas.keyPressed(SOFT_RIGHT);
		answer("Alex");
		MicroEmuHarness.waitWhileLoading();
		assertTrue(GameState.noConnection);
	}

	@Test
	public void theEndAdEndsTheGame() throws Exception {
		// From the menu the right soft key shows the end ad, a Form. When it closes, resumeMainApp
		// sees state 2 and destroys the MIDlet, which clears its context.
		canvas.keyPressed(SOFT_RIGHT);
		assertTrue(current() instanceof Form);
		// Polls for up to five seconds for the context to go.
		for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
			Thread.sleep(50);
		}
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}

	@Test
	public void theMidAdAfterLevelThreeLeadsToLevelFour() throws Exception {
		// After winning level 3, the fourth results button shows the mid ad. Once it closes,
		// resumeMainApp loads level 4 and shows the canvas again.
		MicroEmuHarness.win(midlet, 3, 288);
		moveAndFire(3);
		assertTrue(current() instanceof Form);
		Thread.sleep(3500);
		assertEquals(4, GameState.state);
		assertEquals(4, ((Integer) MicroEmuHarness.field(canvas, "currentLevel")).intValue());
		assertEquals(canvas, current());
	}

	private void waitForBanner() throws Exception {
		// Polls for up to five seconds for the canvas's bonusInfo field to turn true, then checks
		// the game is still in state 4.
		for (int i = 0; i < 100 && !((Boolean) MicroEmuHarness.field(canvas, "bonusInfo")).booleanValue(); i++) {
			Thread.sleep(50);
		}
		assertEquals(4, GameState.state);
	}

	@Test
	public void bannersAfterLevelTenAndTheFinaleAfterLevelThirty() throws Exception {
		MicroEmuHarness.enterLevel(midlet, 10);
		// The level 10 win raises a banner with two link buttons. RIGHT then FIRE, twice, opens
		// both, and the left soft key leaves it for the results.
		MicroEmuHarness.dropAt(canvas, 160);
		waitForBanner();
		MicroEmuHarness.platformRequests.clear();
		canvas.keyPressed(RIGHT);
		canvas.keyPressed(FIRE);
		canvas.keyPressed(RIGHT);
		canvas.keyPressed(FIRE);
		canvas.keyPressed(SOFT_LEFT);
		assertEquals(5, GameState.state);
		assertTrue(MicroEmuHarness.platformRequests.contains("http://games.example/frozen"));
		assertTrue(MicroEmuHarness.platformRequests.contains("http://games.example/greedy"));
		MicroEmuHarness.platformRequests.clear();
		// enterLevel advances from the current level, so after level 10 this enters level 10 + 20
		// = 30.
		MicroEmuHarness.enterLevel(midlet, 20);
		// Level 30 takes two drops. Its banner leads, by FIRE and the left soft key, to state 13,
		// where FIRE and the right soft key open two more links and reach the results.
		MicroEmuHarness.dropAt(canvas, 22);
		MicroEmuHarness.dropAt(canvas, 300);
		waitForBanner();
		canvas.keyPressed(FIRE);
		canvas.keyPressed(SOFT_LEFT);
		assertEquals(13, GameState.state);
		canvas.keyPressed(FIRE);
		canvas.keyPressed(SOFT_RIGHT);
		assertEquals(5, GameState.state);
		assertEquals("[http://games.example/flummox, https://www.facebook.com/ExampleStudio]",
				MicroEmuHarness.platformRequests.toString());
	}
}
