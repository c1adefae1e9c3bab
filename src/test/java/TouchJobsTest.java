/*
 * Every test restarts the MIDlet in @Before and waits for state 2 plus 1.5 s, so the menu
 * animations have settled before the first tap. A tap calls the canvas pointer handlers directly
 * and then sleeps; screens that slide in get longer sleeps before their buttons are tapped.
 * Results are read from GameState.state, ScoreStore, the current Displayable and the harness's
 * list of platform requests. Network jobs first start the harness score server with startServer
 * and query it over HTTP with get.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

// The jobs of the touch phone, through the MIDlet and taps on the 640x360 canvas.
public class TouchJobsTest {
	/**
	 * Canvas coordinates of the buttons the tests tap, each as { x, y }.
	 */
	static final int[] PLAY = { 500, 70 }, SCORES = { 500, 130 }, HELP = { 500, 190 }, GOALS = { 500, 250 },
			LIKE = { 49, 340 }, MORE = { 112, 340 }, ABOUT = { 175, 340 }, CREDITS = { 238, 340 }, EXIT = { 600, 340 },
			RETRY = { 258, 311 }, MENU = { 326, 311 }, NEXT = { 385, 276 }, SHARE = { 190, 276 }, SUBMIT = { 520, 325 },
			FEEDBACK = { 100, 325 }, PAUSE = { 610, 16 };
	private GameMIDlet midlet;
	private GameCanvas canvas;
	/**
	 * Set only by startServer; tests that read it must call that first.
	 */
	private ScoreServer scores;

	@Before
	public void start() throws Exception {
		midlet = MicroEmuHarness.start("devices/touch/device.xml");
		canvas = (GameCanvas) midlet.canvas;
		MicroEmuHarness.waitForState(2);
		Thread.sleep(1500);
	}

	/**
	 * The 300 ms pause gives the game time to act on the tap before the next one or an assert.
	 */
	private void tap(int x, int y) throws InterruptedException {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
		Thread.sleep(300);
	}

	private void tap(int[] at) throws InterruptedException {
		tap(at[0], at[1]);
	}

	// Opens level 1 from level select, pages through its tutorial and closes the hint box.
	private void startLevel1() throws InterruptedException {
		tap(PLAY);
		tap(130, 85);
		tap(112, 45);
		tap(112, 45);
		// Play (state 4) is reached once the two tutorial pages are passed; the tap after it
		// closes the hint box.
		assertEquals(4, GameState.state);
		tap(148, 108);
	}

	// Slides the penguin at the top to x and lets it fall; the press first brings on the next one.
	private void drop(int x) throws InterruptedException {
		canvas.pointerPressed(300, 200);
		canvas.pointerDragged(x, 200);
		canvas.pointerReleased(x, 200);
		// 1.5 s lets the penguin fall and the bodies settle.
		Thread.sleep(1500);
	}

	// Waits for the results panel to slide in and settle.
	private void results() throws InterruptedException {
		MicroEmuHarness.waitForState(5);
		Thread.sleep(1000);
	}

	private void winLevel1() throws InterruptedException {
		startLevel1();
		drop(608);
		results();
	}

	/**
	 * Throws ClassCastException if the current screen is not a Form.
	 */
	private Form form() throws InterruptedException {
		return (Form) MicroEmuHarness.current(midlet);
	}

	private void ok(Form f, String[] texts) {
		MicroEmuHarness.answer(f, canvas, texts);
	}

	private void waitForReply() throws InterruptedException {
		// Waits up to 100 × 50 ms = 5 s; the assert then fails a request that never finished.
		for (int i = 0; i < 100 && !GameState.requestDone; i++) {
			Thread.sleep(50);
		}
		assertTrue(GameState.requestDone);
	}

	private String get(String query) throws Exception {
		InputStream in = new URL("http://scores.example/ScoreCenter/index.php?" + query).openStream();
		StringBuffer text = new StringBuffer();
		// Each byte becomes one char, so only single-byte text is read back intact.
		for (int b = in.read(); b != -1; b = in.read()) {
			text.append((char) b);
		}
		in.close();
		return text.toString();
	}

	private void startServer() throws Exception {
		scores = MicroEmuHarness.serveScores();
	}

	/**
	 * Paints the whole canvas offscreen and returns one row of ARGB values, which is enough to
	 * tell one screen from another.
	 */
	private int[] screenRow(int y) {
		Image img = Image.createImage(640, 360);
		canvas.paint(img.getGraphics());
		int[] row = new int[640];
		img.getRGB(row, 0, 640, 0, y, 640, 1);
		return row;
	}

	// Paints until the point (x, y) shows colour, for up to five seconds, and returns what it shows.
	private int colourAt(int x, int y, int colour) throws InterruptedException {
		// Checks up to 50 times, 100 ms apart; the last read is returned even if it never matched,
		// so the caller's assert shows the colour found.
		for (int i = 0; i < 50 && screenRow(y)[x] != colour; i++) {
			Thread.sleep(100);
		}
		return screenRow(y)[x];
	}

	// The lower arrow scrolls the list, so row y changes, and the upper arrow brings it back.
	private void scrollsDownAndBack(int y) throws InterruptedException {
		int[] before = screenRow(y);
		tap(569, 274);
		// The whole row must differ after scrolling down and match exactly after scrolling back
		// up.
		assertFalse(Arrays.equals(before, screenRow(y)));
		tap(569, 100);
		assertTrue(Arrays.equals(before, screenRow(y)));
	}

	@Test
	public void mainMenuButtonsOpenTheirScreensAndEachGoesBack() throws Exception {
		// Parallel arrays: buttons[i] opens screens[i], and backs[i] must return to state 2; About
		// and Credits close from the top right.
		int[][] buttons = { PLAY, SCORES, HELP, GOALS, ABOUT, CREDITS };
		int[] screens = { 3, 7, 6, 8, 9, 10 };
		int[][] backs = { { 55, 180 }, { 66, 180 }, { 50, 180 }, { 66, 180 }, { 611, 16 }, { 611, 16 } };
		for (int i = 0; i < buttons.length; i++) {
			tap(buttons[i]);
			assertEquals("button " + i, screens[i], GameState.state);
			tap(backs[i]);
			assertEquals(2, GameState.state);
		}
	}

	@Test
	public void levelSelectPagesSkipsLockedLevelsAndShowsTheTutorialFirst() throws Exception {
		tap(PLAY);
		// Tapping this slot leaves the game in level select (state 3).
		tap(510, 265);
		assertEquals(3, GameState.state);
		tap(586, 180);
		Thread.sleep(800);
		tap(55, 180);
		Thread.sleep(800);
		// Level 1's slot leads to state 14 rather than play, since the tutorial comes first.
		tap(130, 85);
		assertEquals(14, GameState.state);
	}

	@Test
	public void helpPagesAndAchievementsScrollAndComeBack() throws Exception {
		tap(HELP);
		for (int page = 0; page < 2; page++) {
			tap(610, 180);
			Thread.sleep(800);
		}
		// The first two back taps only page back through help, staying in state 6; the third
		// leaves to the menu.
		for (int page = 0; page < 2; page++) {
			tap(50, 180);
			Thread.sleep(800);
			assertEquals(6, GameState.state);
		}
		tap(50, 180);
		assertEquals(2, GameState.state);
		tap(GOALS);
		scrollsDownAndBack(95);
	}

	@Test
	public void leaderboardShowsTheServersRowsBestFirstWithTheRankOrTheBuiltInTable() throws Exception {
		// A proxy on port 1 makes the request fail, so the leaderboard falls back to its built-in
		// table.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		tap(SCORES);
		MicroEmuHarness.waitWhileLoading();
		// no server: the built-in table
		assertTrue(GameState.requestIdle);
		// Painting once shows that the built-in table draws without throwing.
		screenRow(0);
		tap(66, 180);
		startServer();
		String[] names = { "BOB", "ANN", "CAROLINE", "DI", "EVELYN", "FRANKIE" };
		// Six scores from 900 down to 400, in steps of 100.
		for (int i = 0; i < names.length; i++) {
			get("data=submit&&uid=" + names[i] + "1&&player=" + names[i] + "&&score=" + (900 - 100 * i));
		}
		// ANN holds the second best score, 800, so the rank shown is "2".
		ScoreStore.savePlayerName("ANN");
		ScoreStore.saveUid(1);
		tap(SCORES);
		waitForReply();
		assertEquals(6, GameState.leaderCount);
		assertEquals("BOB", GameState.leaderNames[0]);
		assertEquals("ANN", GameState.leaderNames[1]);
		assertEquals("2", GameState.playerRank);
		scrollsDownAndBack(152);
	}

	@Test
	public void level1IsLostWhenThePenguinsMissAndWonWhenOneHitsTheGoal() throws Exception {
		startLevel1();
		// Three misses use every shot, leaving the counter at -1.
		for (int shot = 0; shot < 3; shot++) {
			drop(400);
		}
		assertEquals(-1, GameState.shotsLeft);
		results();
		// NEXT does nothing on a lost level; the game stays on results (state 5).
		tap(NEXT);
		assertEquals(5, GameState.state);
		tap(RETRY);
		assertEquals(4, GameState.state);
		drop(608);
		results();
		tap(MENU);
		assertEquals(2, GameState.state);
	}

	@Test
	public void aSwitchFreesItsGateAndAPenguinBreaksASlab() throws Exception {
		// Index i unlocks level i + 1, so these open levels 11 and 3.
		ScoreStore.setUnlocked(10, true);
		ScoreStore.setUnlocked(2, true);
		tap(PLAY);
		tap(130, 265);
		tap(216, 113);
		// level 11: the gate at (272, 165) moves off when a penguin lands on the switch at the left
		int background = screenRow(100)[600];
		assertTrue(screenRow(165)[272] != background);
		drop(34);
		assertEquals(background, colourAt(272, 165, background));
		// After the pause panel slides in, its fourth choice leads back to level select.
		tap(PAUSE);
		Thread.sleep(1500);
		tap(320, 270);
		// level 3: the slab at (320, 210)
		tap(320, 85);
		assertTrue(screenRow(210)[320] != background);
		drop(320);
		assertEquals(background, colourAt(320, 210, background));
	}

	@Test
	public void resultsOfAWinShowStarsAndScoresAndTheirButtonsWork() throws Exception {
		winLevel1();
		// One drop onto the goal earns all three stars and a best score above 1500.
		assertEquals(3, ScoreStore.getStars(0));
		assertTrue(ScoreStore.getBestScore(0) > 1500);
		MicroEmuHarness.platformRequests.clear();
		tap(SHARE);
		// SHARE hands exactly one URL to the phone.
		assertEquals("[http://social.example/page]", MicroEmuHarness.platformRequests.toString());
		tap(NEXT);
		assertEquals(14, GameState.state);
	}

	@Test
	public void progressIsKeptForTheNextStart() throws Exception {
		winLevel1();
		int best = ScoreStore.getBestScore(0);
		// a start builds its ScoreStore from the record stores
		new ScoreStore();
		assertTrue(ScoreStore.isUnlocked(1));
		assertEquals(3, ScoreStore.getStars(0));
		assertEquals(best, ScoreStore.getBestScore(0));
	}

	@Test
	public void submitAsksForAValidNameAndSendsTheScore() throws Exception {
		startServer();
		winLevel1();
		tap(SUBMIT);
		Form f = form();
		// An empty name and a two-letter name each raise an Alert; "alice" is accepted and sent.
		ok(f, new String[] { "" });
		assertTrue(MicroEmuHarness.current(midlet) instanceof Alert);
		ok(f, new String[] { "ab" });
		assertTrue(MicroEmuHarness.current(midlet) instanceof Alert);
		ok(f, new String[] { "alice" });
		waitForReply();
		assertTrue(GameState.scoreSubmitted);
		assertSame(canvas, MicroEmuHarness.current(midlet));
		// The server's list must now start with alice's row.
		assertTrue(get("data=show").startsWith("alice|"));
	}

	@Test
	public void feedbackAsksForNameAndTextAndSendsIt() throws Exception {
		startServer();
		winLevel1();
		tap(FEEDBACK);
		Form f = form();
		// A name without feedback text is refused with an Alert.
		ok(f, new String[] { "bob", "" });
		assertTrue(MicroEmuHarness.current(midlet) instanceof Alert);
		ok(f, new String[] { "bob", "good game" });
		waitForReply();
		assertTrue(GameState.feedbackSubmitted);
		// The text reaches the server URL-encoded, its space as %20.
		assertEquals("[bob: good%20game]", scores.feedback.toString());
	}

	@Test
	public void menuLinkButtonsHandTheirStoreUrlsToThePhone() throws Exception {
		MicroEmuHarness.platformRequests.clear();
		tap(LIKE);
		tap(MORE);
		// Each button adds exactly one request, in the order tapped.
		assertEquals("[http://social.example/page, http://games.example/more]",
				MicroEmuHarness.platformRequests.toString());
	}

	@Test
	public void pauseMenuSlidesInOnTheArrowOrWhenHiddenAndItsFourChoicesWork() throws Exception {
		startLevel1();
		// The first two choices return to play (state 4), the third to the menu (state 2).
		int[][] choices = { { 320, 90 }, { 320, 150 }, { 320, 210 } };
		int[] screens = { 4, 4, 2 };
		for (int i = 0; i < 3; i++) {
			// On the second round another screen hides the canvas and then gives it back, which
			// must bring the pause menu (state 12) without a tap.
			if (i == 1) {
				Display.getDisplay(midlet).setCurrent(new Form("call"));
				Thread.sleep(300);
				Display.getDisplay(midlet).setCurrent(canvas);
				Thread.sleep(300);
			} else {
				tap(PAUSE);
			}
			assertEquals(12, GameState.state);
			// The panel slides in for 1.5 s before its choices can be tapped.
			Thread.sleep(1500);
			tap(choices[i]);
			assertEquals(screens[i], GameState.state);
		}
		tap(PLAY);
		tap(130, 85);
		assertEquals(4, GameState.state);
		tap(PAUSE);
		Thread.sleep(1500);
		tap(320, 270);
		assertEquals(3, GameState.state);
	}

	@Test
	public void levels10And30EndWithTheirBannersAndLevel30WithTheFinale() throws Exception {
		// Unlocks levels 10 and 30.
		ScoreStore.setUnlocked(9, true);
		ScoreStore.setUnlocked(29, true);
		MicroEmuHarness.platformRequests.clear();
		tap(PLAY);
		tap(510, 175);
		drop(320);
		Thread.sleep(1500);
		tap(208, 188);
		tap(432, 188);
		tap(96, 54);
		results();
		tap(MENU);
		tap(PLAY);
		tap(586, 180);
		Thread.sleep(800);
		tap(510, 265);
		// level 30 opens with its hint box, and play starts when its button is tapped
		assertEquals(0xff07aafb, colourAt(320, 230, 0xff07aafb));
		tap(96, 105);
		drop(51);
		drop(560);
		Thread.sleep(1500);
		tap(301, 188);
		tap(96, 54);
		// After level 30's banners the finale screen (state 13) opens.
		assertEquals(13, GameState.state);
		Thread.sleep(1000);
		tap(318, 326);
		// The finale's tap hands these four URLs to the phone, in this order.
		assertEquals("[http://games.example/frozen, http://games.example/greedy, http://games.example/flummox, "
				+ "https://www.facebook.com/ExampleStudio]", MicroEmuHarness.platformRequests.toString());
		tap(611, 16);
		// Closing the finale returns to results (state 5).
		assertEquals(5, GameState.state);
	}

	@Test
	public void aPenguinOnTheLevel28BombBlastsItAndTheLevelEnds() throws Exception {
		ScoreStore.setUnlocked(27, true);
		tap(PLAY);
		tap(586, 180);
		Thread.sleep(800);
		tap(320, 265);
		MicroEmuHarness.closeNotice(canvas);
		PhysicsWorld world = (PhysicsWorld) MicroEmuHarness.field(canvas, "world");
		int before = world.getBodyCount();
		drop(576);
		results();
		// By the time results show, the blast has added 18 bodies.
		assertEquals(before + 18, world.getBodyCount());
	}

	@Test
	public void theMidAdStartsTheNextLevelAndTheEndAdEndsTheGame() throws Exception {
		ScoreStore.setUnlocked(2, true);
		tap(PLAY);
		tap(320, 85);
		drop(576);
		results();
		tap(NEXT);
		// NEXT first shows the ad screen; the loop then waits up to 5 s for the canvas to come
		// back.
		assertTrue(MicroEmuHarness.current(midlet) instanceof Form);
		for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() != canvas; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(300);
		assertEquals(4, GameState.state);
		tap(PAUSE);
		Thread.sleep(1500);
		tap(320, 210);
		tap(EXIT);
		// EXIT shows an ad screen before quitting.
		assertTrue(MicroEmuHarness.current(midlet) instanceof Form);
		for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
			Thread.sleep(50);
		}
		// Once the end ad closes, MIDletBridge holds no context for the MIDlet, which shows the
		// game has ended.
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
