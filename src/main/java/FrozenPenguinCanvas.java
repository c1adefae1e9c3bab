import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class FrozenPenguinCanvas extends Canvas implements Runnable,
		CommandListener, AppLifecycle {

	// Number of frames per quarter turn in the rotation strips.
	private static int divisions = 10;
	/**
	 * Static, so the teleport sheet is loaded once and shared by every canvas instance; the
	 * constructor only loads it while it is null.
	 */
	private static SpriteSheet teleportSheet;
	private PhysicsWorld world;
	private LevelResource levelResource;
	private MIDlet midlet;
	/**
	 * Set once every goal is hit; while it is set, paintGame advances levelTicks, which saves the
	 * result at tick 5 and leaves play at tick 40.
	 */
	private boolean levelEnding = false;
	/**
	 * Set by checkLevelEnd after the last shot; while it is set, paintGame advances penguinTicks,
	 * and checkLevelEnd ends the attempt when that reaches 50.
	 */
	private boolean timerRunning = false;
	private boolean levelAborted = false;
	private int levelTicks;
	private int penguinTicks;
	/**
	 * Sub-tick accumulator shared by the two timers above: the timerRunning branch adds 3 and
	 * wraps at 10, while the levelEnding branch adds 4 and does not wrap.
	 */
	private int animTicks;
	/**
	 * Counts stars that have landed in their result-screen slots.
	 */
	private int collected;
	/**
	 * Frames the achievement banner has been shown; at 30 it is hidden and marked as shown.
	 */
	private int starFrames = 0;
	/**
	 * X of the launcher. The waiting penguin is kept under it, and LEFT and RIGHT move it 4 px per
	 * frame within about 12 to 308.
	 */
	private int slideX = 55;
	/**
	 * Penguins, bombs and clones in the order they are created, sized maxActors × multiplier by
	 * loadLevel. actorCount is the index of the newest entry, not the number filled.
	 */
	private Actor[] actors;
	private Goal[] goals;
	/**
	 * Nine bodies per exploding bomb; debrisSets decides how many bombs' worth of slots exist.
	 */
	private Debris[] debris;
	private int actorCount = 0;
	private int slabHitCount = 0;
	private int currentLevel = 0;
	/**
	 * Top-left of each of the nine main menu items as last drawn: indices 0 to 3 are the sliding
	 * column and 4 to 8 the bottom row.
	 */
	private int[][] menuBounds;
	/**
	 * Top-left of each pause item as last drawn.
	 */
	private int[][] pauseBounds;
	/**
	 * Highlight per pause item. paintPauseMenu lights the item at pauseIndex and the key handler
	 * clears the old one.
	 */
	private boolean[] pauseHighlight;
	private int menuItemHeight;
	private int buttonHeight;
	private int buttonWidth;
	private boolean slidingRight;
	private boolean slidingLeft;
	private boolean swipeLeft;
	private boolean swipeRight;
	private boolean startupFlag;
	/**
	 * One flag per tutorial level (1, 2, 6, 7, 11, 14, 17, 19, 24, 28), cleared when that tutorial
	 * is dismissed.
	 */
	private boolean[] tutorialPending;
	private HttpRequest request;
	private SpriteSheet introSprite;
	private SheetSprite logoSprite;
	private SheetSprite breakingCubeSprite;
	private SpriteSheet splashSprite;
	private SpriteSheet levelScreenSprite;
	private SpriteSheet backgroundSprite;
	private BitmapFont levelFont;
	private SpriteSheet winLostSprite;
	private SpriteSheet menuBgSprite;
	private SpriteSheet pauseSprite;
	private SpriteSheet menuButtonSprite;
	private SheetSprite[] emptySlots;
	private SheetSprite[] starIcons;
	private SpriteSheet congratSprite;
	private Image fbLikeImage;
	private SpriteSheet buttonSprite;
	private SpriteSheet aboutSprite;
	private SpriteSheet achievementSprite;
	private BitmapFont menuFont;
	private SpriteSheet slabSprite;
	private SpriteSheet breakingCubeSheet;
	private SpriteSheet help1Sprite;
	private SpriteSheet help8Sprite;
	private SpriteSheet help2Sprite;
	private SpriteSheet help3Sprite;
	private SpriteSheet help4Sprite;
	private SpriteSheet help6Sprite;
	private SpriteSheet help5Sprite;
	private SpriteSheet help7Sprite;
	private SpriteSheet bunnySprite;
	private SpriteSheet bombSprite;
	private SheetSprite teleportGate;
	private SheetSprite teleportGateAlt;
	private SheetSprite teleportPad;
	private SpriteSheet sparkSprite;
	private SheetSprite smallPowerup;
	private SheetSprite gravityUpPowerup;
	private SheetSprite gravityDownPowerup;
	/**
	 * Top-left of each level cell on the select screen, filled in as the cells are drawn.
	 */
	private int[][] cellPositions = new int[GameState.levelCount][2];
	/**
	 * Select-screen highlight per level; the cell at focusIndex is lit on each paint.
	 */
	private boolean[] levelHighlight = new boolean[GameState.levelCount];
	private PhysicsWorld levelPhysics;
	private boolean[] menuSelected;
	private LayerManager layerManager = null;
	private TiledLayer tileLayer = null;
	/**
	 * Tiles are 10 × 10 px, so loadLevel builds a 32 × 24 grid that covers the 320 × 240 screen.
	 */
	private int tileW = 10;
	private int tileH = 10;
	private int mapRows = 24;
	private int mapCols = 32;
	private Image tilesetImage;
	private Image penguinRotation1;
	private Image penguinRotation2;
	private Image blackPenguin;
	private Image bombImage;
	private Image smallPenguin;
	private Image downloadImage;
	/**
	 * Five promotion banners that paintLevelBanner shows after levels 10, 20 and 30.
	 */
	private Image[] bannerImages = new Image[5];
	/**
	 * Text of newArr.txt. Each tile row sits under a "levelN:row:" key and ends at "#".
	 */
	private String levelText;
	/**
	 * Scratch index written by the counting loop of splitString.
	 */
	private int matchIndex;
	private boolean isSolid;
	private boolean ready;
	private static SpriteSheet switchSprite;
	private SpriteSheet arrowSprite;
	private int transitionOffset;
	private int scrollOffset;
	private int baseX;
	private int baseY;
	/**
	 * Time of the last score tick during play.
	 */
	private long lastTickTime;
	/**
	 * Score that counts down from 1000, one step for each elapsed span of more than 150 ms. Its
	 * value when the last goal breaks becomes levelScore.
	 */
	private long timeLeft = 1000L;
	private int levelScore = 0;
	private ScoreStore scores;
	/**
	 * Rank shown in the first leaderboard row, starting at 1.
	 */
	private int leaderPage = 1;
	/**
	 * Index of the first of the three achievements shown, 0 to 7, so all ten can be reached.
	 */
	private int achievementTicker = 0;
	/**
	 * Earned flag per achievement, recomputed from stored stars by updateAchievements.
	 */
	private boolean[] achievements;
	private boolean slabBreaking;
	private int slabFrame;
	private SheetSprite teleportExit;
	private int teleportW = 0;
	private int teleportH = 0;
	private int exitW = 0;
	private int exitH = 0;
	private SpriteSheet multifireSprite;
	private String playerName;
	private String feedbackName;
	private String platformName;
	private String deviceModel;
	private int slashIndex;
	private boolean scrollingLeft;
	private boolean scrollingRight;
	private int introTicks = 0;
	private int menuRowGap;
	private int menuColGap;
	private int menuX;
	private int menuY;
	/**
	 * Sprite animation per menu slot. Slots 4 and 5 both hold 0: the first is drawn from
	 * buttonSprite and the second from menuButtonSprite.
	 */
	private int[] menuOrder = { 4, 5, 6, 7, 0, 0, 1, 2, 3 };
	private int mainSlideIndex = 0;
	private int menuItemX;
	/**
	 * Y at which the current main menu item stops; it grows by the item height plus 16 as each
	 * item lands.
	 */
	private int mainSlideTarget = 30;
	/**
	 * Y of each of the four sliding main menu items, starting above the screen.
	 */
	private int[] mainSlideY = { -50, -50, -50, -50 };
	private boolean navRightLit;
	private boolean navLeftLit;
	private boolean navMidLit;
	/**
	 * Page of the level select or help screen now shown, starting at 1.
	 */
	private int screenPage = 1;
	/**
	 * Index of the focused level cell, 0 to 29.
	 */
	private int focusIndex = 0;
	private int cursorX;
	private int cursorY;
	private int titleX;
	private int titleY;
	private int centerX;
	private int centerY;
	private int levelHeight;
	private int levelWidth;
	private boolean menuSliding;
	private int[] menuColumns = { 0, 1, 2, 3 };
	/**
	 * Y of the four pause items, starting above the screen; resetMenuSlide restores these values.
	 */
	private int[] menuSlideY = { -50, -50, -50, -50 };
	private int menuCenterX;
	/**
	 * Y at which the current pause item stops.
	 */
	private int menuSlideLimit = 50;
	private int menuSlideIdx = 0;
	private boolean facebookLit = false;
	private boolean retryLit = false;
	private boolean option3Lit = false;
	private boolean option4Lit = false;
	private boolean[] optionLit = new boolean[5];
	/**
	 * Result panel box. resultY starts above the screen and paintLevelComplete drops it in.
	 */
	private int resultX = scaleX(23);
	private int resultY = -300;
	/**
	 * Y of the ribbon image on the result screen, dropped in from above.
	 */
	private int badgeY = -300;
	private int resultW = scaleX(50);
	private int resultH = scaleX(50);
	private int iconX;
	private int iconY;
	private int pieceW;
	private int pieceH;
	private int gapSmall;
	private int lineGap;
	private int overallX;
	private int overallY;
	private int starX;
	private int starY;
	private int buttonsX;
	private int buttonsY;
	private boolean collectingStars;
	private int totalScore;
	private int bonusScore;
	private int starCount;
	/**
	 * Landing spot of each of the three result stars, written while the empty slots are drawn.
	 */
	private int[][] starSlots = new int[3][2];
	private int msgX = scaleX(26);
	private int msgY = scaleY(29);
	private int msgW = scaleX(46);
	private int msgH = scaleY(41);
	private int textX;
	private int barX;
	private int barW;
	private boolean connecting;
	private int collectIndex = 0;
	/**
	 * Landed position of each star. resetLevelState moves the x values to -500, so stars that have
	 * not landed are drawn off screen.
	 */
	private int[] starXs = { 500, 500, 500 };
	private int[] starYs = { -100, -100, -100 };
	private int markerStart;
	private int markerEnd;
	private String storeText;
	private Form nameForm;
	private Form feedbackForm;
	private TextField nameField;
	private TextField feedbackNameField;
	private TextField feedbackField;
	private Command okCommand;
	private boolean feedbackMode;
	private boolean nameSkipped;
	private boolean submitFlag;
	private int tutorialPage = 0;
	private int spawnX = 55;
	private int spawnY = 15;
	private int actorSize = 25;
	private boolean pendingSubmit = false;
	private boolean pendingFeedback = false;
	private boolean bonusLevel = false;
	private int maxActors = 0;
	private int goalCount = 0;

	/**
	 * Goal centres per level, indexed by level minus one, in percent of the 320 px width. Each row
	 * must hold at least goalCount entries: four for level 7, two for levels 8, 15, 17, 23, 29 and
	 * 30, and one elsewhere.
	 */
	private int[][] goalX = { { scaleX(90) }, { scaleX(25) }, { scaleX(90) }, { scaleX(85) }, { scaleX(48) },
			{ scaleX(90) }, { scaleX(8), scaleX(90), scaleX(15), scaleX(85) }, { scaleX(83), scaleX(60) },
			{ scaleX(10) }, { scaleX(50) }, { scaleX(57) }, { scaleX(90) }, { scaleX(89) }, { scaleX(15) },
			{ scaleX(93), scaleX(12) }, { scaleX(90) }, { scaleX(70), scaleX(33) }, { scaleX(47) }, { scaleX(10) },
			{ scaleX(90) }, { scaleX(50) }, { scaleX(76) }, { scaleX(92), scaleX(48) }, { scaleX(17) },
			{ scaleX(88) }, { scaleX(40) }, { scaleX(50) }, { scaleX(90) }, { scaleX(74), scaleX(74) },
			{ scaleX(7), scaleX(94) } };

	/**
	 * Goal centre heights in percent of the 240 px height, matched entry for entry with goalX.
	 */
	private int[][] goalY = { { scaleY(88) }, { scaleY(88) }, { scaleY(88) }, { scaleY(88) }, { scaleY(59) },
			{ scaleY(88) }, { scaleY(38), scaleY(38), scaleY(84), scaleY(84) }, { scaleY(88), scaleY(88) },
			{ scaleY(38) }, { scaleY(72) }, { scaleY(88) }, { scaleY(88) }, { scaleY(88) }, { scaleY(88) },
			{ scaleY(88), scaleY(88) }, { scaleY(90) }, { scaleY(88), scaleY(88) }, { scaleY(97) }, { scaleY(85) },
			{ scaleY(88) }, { scaleY(85) }, { scaleY(88) }, { scaleY(45), scaleY(97) }, { scaleY(34) },
			{ scaleY(62) }, { scaleY(35) }, { scaleY(68) }, { scaleY(63) }, { scaleY(42), scaleY(67) },
			{ scaleY(71), scaleY(71) } };

	/**
	 * Actors the level places itself rather than fires: one on several levels, two on level 5.
	 */
	private int extraActors = 0;
	/**
	 * Bombs whose debris the level must make room for; each set is nine debris slots.
	 */
	private int debrisSets = 0;
	/**
	 * Doubles the actor array on levels 17, 23 and 30, which have a cloning portal.
	 */
	private int multiplier = 1;
	private boolean smallShotMode = false;
	/**
	 * Set while the spark of the shrink powerup plays.
	 */
	private boolean smallPowerupActive;
	/**
	 * Gravity-up pad state, 0 waiting and 1 used; gravityDownState works the same way for the
	 * other pad.
	 */
	private int gravityUpState = 0;
	private int gravityDownState = 0;
	/**
	 * Frame counter for the current spark animation, shared by all three pad kinds.
	 */
	private int sparkTicks = 0;
	/**
	 * Shrink pad state: 0 waiting, 1 sparking, 2 spent.
	 */
	private int smallPowerupState = 0;
	/**
	 * Corner soft-key button position. drawPanel recomputes softKeyX from the button width.
	 */
	private int softKeyX = scaleX(88);
	private int softKeyY = scaleY(0);
	private int dialogW = scaleX(70);
	private int dialogH = scaleY(85);
	private int dialogX;
	private int dialogY;
	private int backX;
	private int backY;
	private int upX;
	private int upY;
	private int downX;
	private int downY;
	private boolean scrollUpHeld;
	private boolean scrollDownHeld;
	/**
	 * Built-in rows that paintScores shows while no leaderboard request is out.
	 */
	private String[] columnNames = { "RANK", "NAME", "SCORE", "COUNTRY" };
	private String[] leaderNames = { "ALEX", "ROBIN", "SAM", "HOLLIS", "KING" };
	private int[] leaderScores = { 15200, 12898, 10099, 6000, 4500 };
	private String[] leaderCountries = { "IND", "IND", "IND", "IND", "IND" };
	private int navX;
	private int navY;
	private int achievementsHeight = 220;
	private int starSum = 0;
	private int imageX;
	private int imageY;
	private int cardX = scaleX(15);
	private int cardY = -300;
	private int cardW = scaleX(64);
	private int cardH = scaleX(64);
	private int creditsX = scaleX(50);
	/**
	 * Random id saved with the player name.
	 */
	private static long playerUid;
	private boolean levelStarted = false;
	private boolean achievementPending;
	/**
	 * Switch position for the current level, set each frame before drawSwitch and paintGates read
	 * it.
	 */
	private int switchX = 0;
	private int switchY = 0;
	/**
	 * Latches true once any actor touches the switch; switchPressed copies it for drawing.
	 */
	private boolean switchTouched = false;
	private boolean switchPressed = false;
	private int boxX = scaleX(12);
	private int boxY = scaleY(15);
	private int boxW = scaleX(75);
	private int boxH = scaleY(70);
	/**
	 * Source x into downloadImage, which picks its left or right half for each banner's button.
	 */
	private int leftIconOffset = 0;
	private int rightIconOffset = 0;
	private boolean leftBanner = true;
	private boolean rightBanner = false;
	/**
	 * Angles in degrees from the pivots of type 10 and 11 to their linked bodies, used to aim
	 * bumper launches.
	 */
	private double leftAngle;
	private double rightAngle;
	/**
	 * Result of the last bumper collision test.
	 */
	private Contact overlap;
	private boolean overlapped;
	/**
	 * Launch velocity from a bumper: 500 units along the bumper angle.
	 */
	private int forceX = 0;
	private int forceY = 0;
	/**
	 * Block coordinates captured on a key press during play. paintGame pins blocks to them while
	 * holdingBlocks is set.
	 */
	private int heldY;
	private int heldAltY;
	private int heldX;
	private boolean holdingBlocks = false;
	/**
	 * Frame counters for the burst of a crashed actor and for a bomb blast.
	 */
	private int burstFrame = 0;
	private int blastFrame = 0;
	private int radius;
	private boolean gravityDownHit;
	private boolean gravityUpHit;
	private boolean bombExploding;
	/**
	 * Frames since a bomb was hit; debris spawns when this is 1.
	 */
	private int explodeTicks = 0;
	/**
	 * Frames since the explosion flag was raised; at 1 the debris is disabled.
	 */
	private int explodeClear = 0;
	/**
	 * Trigonometry scratch for bumper and debris directions.
	 */
	private double cosA = 0.0;
	private double sinA = 0.0;
	private double cosB = 0.0;
	private double sinB = 0.0;
	private int debrisVelX = 0;
	private int debrisVelY = 0;
	/**
	 * Bombs exploded this attempt; selects which block of nine debris slots to fill.
	 */
	private int bombCount = 0;
	/**
	 * Debris bodies added to the world, nine per bomb. Loops over actors subtract it from the body
	 * count.
	 */
	private int debrisCount = 0;
	/**
	 * Clones made by the portal this attempt, capped at maxActors.
	 */
	private int portalClones = 0;
	/**
	 * Goals broken this attempt; equals goalCount when the level is won.
	 */
	private int goalsHit = 0;
	/**
	 * Set when a level that is a multiple of 10 is won, so the promotion banner shows in place of
	 * the result screen.
	 */
	private boolean bonusInfo = false;
	Displayable displayable;
	/**
	 * Lets one showNotify call pass without pausing.
	 */
	private boolean skipNextShow;
	private boolean levelComplete = false;
	/**
	 * Set after a launch while shots remain; the next key press during play spawns the next shot.
	 */
	private boolean pendingSpawn = false;
	/**
	 * Shots fired this attempt, used as the index into the level's shot types.
	 */
	private int fireCount = 0;
	private boolean inRange = false;
	/**
	 * 1-based cursors for the main menu, pause and result screens.
	 */
	private int menuIndex = 1;
	private int pauseIndex = 1;
	private int resultIndex = 1;
	private int tapCount = 0;
	private boolean mainSliding;
	/**
	 * Size of the next shot: 15 normally, 9 after the shrink powerup. shotKind is its shape type.
	 */
	private int shotSize = 15;
	private int shotKind = 3;
	private int overallScore;

	/**
	 * Loads every sprite sheet, font and image the game uses, reads the store configuration and
	 * stored progress, and precomputes the strip offsets that rotation drawing uses. An image that
	 * fails to load is printed and leaves its field null.
	 */
	public FrozenPenguinCanvas(MIDlet midlet) {
		this.midlet = midlet;
		introSprite = loadSprite("/logo.AF");
		logoSprite = new SheetSprite(loadSprite("/logo.AF"), 0);
		splashSprite = loadSprite("/splash.AF");
		menuBgSprite = loadSprite("/menubg.AF");
		menuButtonSprite = loadSprite("/menubtn.AF");
		backgroundSprite = loadSprite("/bg.AF");
		breakingCubeSheet = loadSprite("/breaking-cube.AF");
		breakingCubeSprite = new SheetSprite(loadSprite("/breaking-cube.AF"), 0);
		pauseSprite = loadSprite("/pause screen.AF");
		congratSprite = loadSprite("/congratulation.AF");
		loadSprite("/powerup.AF");
		sparkSprite = loadSprite("/spark.AF");
		smallPowerup = new SheetSprite(loadSprite("/powerup.AF"), 0);
		gravityUpPowerup = new SheetSprite(loadSprite("/powerup.AF"), 1);
		gravityDownPowerup = new SheetSprite(loadSprite("/powerup.AF"), 2);
		switchSprite = loadSprite("/switch.AF");
		arrowSprite = loadSprite("/direction_arrow.AF");
		levelScreenSprite = loadSprite("/levelscreen.AF");
		winLostSprite = loadSprite("/win&lost.AF");
		help1Sprite = loadSprite("/help1.AF");
		help2Sprite = loadSprite("/help2.AF");
		help7Sprite = loadSprite("/help7.AF");
		help5Sprite = loadSprite("/help5.AF");
		help3Sprite = loadSprite("/help3.AF");
		help6Sprite = loadSprite("/help6.AF");
		help4Sprite = loadSprite("/help4.AF");
		help8Sprite = loadSprite("/help8.AF");
		achievementSprite = loadSprite("/achievement.AF");
		buttonSprite = loadSprite("/globle.AF");
		aboutSprite = loadSprite("/aboutus.AF");
		slabSprite = loadSprite("/breaking slab.AF");
		multifireSprite = loadSprite("/multifire.AF");
		bunnySprite = loadSprite("/bunnyblast.AF");
		bombSprite = loadSprite("/bombblast.AF");

		if (teleportSheet == null) {
			teleportSheet = new SpriteSheet();
			teleportSheet.load(SpriteSheet.loadData("/teleport.AF"), true);
		}
		// The gate (frame 8), alternate gate (11), pad (9) and exit (12) sprites all come from the
		// shared teleport sheet.
		if (teleportSheet != null) {
			teleportGate = new SheetSprite(teleportSheet, 8);
			new SheetSprite(teleportSheet, 10);
			teleportGateAlt = new SheetSprite(teleportSheet, 11);
			teleportPad = new SheetSprite(teleportSheet, 9);
			new SheetSprite(teleportSheet, 13);
			new SheetSprite(teleportSheet, 15);
			teleportExit = new SheetSprite(teleportSheet, 12);
			new SheetSprite(teleportSheet, 14);
			new SheetSprite(teleportSheet, 13);
			new SheetSprite(teleportSheet, 14);
			// Frames 48 and 49 give the entry and exit box sizes that applyTeleport uses.
			teleportW = teleportSheet.getFrameWidth(48);
			teleportH = teleportSheet.getFrameHeight(48);
			exitW = teleportSheet.getFrameWidth(49);
			exitH = teleportSheet.getFrameHeight(49);
		}
		setFullScreenMode(true);
		ready = false;
		// Nine main menu items, four pause items and ten achievements; the index ranges in the key
		// handlers depend on these sizes.
		menuBounds = new int[9][2];
		achievements = new boolean[10];
		pauseBounds = new int[4][2];
		pauseHighlight = new boolean[4];
		menuSelected = new boolean[9];
		// Origin of the level select grid and the help pages.
		baseX = 20;
		baseY = 33;
		buttonWidth = menuButtonSprite.getFrameWidth(0);
		buttonHeight = menuButtonSprite.getFrameHeight(0);
		slidingLeft = false;
		slidingRight = false;
		// Height of one main menu item, the spacing unit for the sliding menus.
		menuItemHeight = menuButtonSprite.getFrameHeight(10);
		tutorialPending = new boolean[10];
		scores = new ScoreStore();
		// Level 1 is unlocked on every start, so the select screen always has an open cell.
		ScoreStore.setUnlocked(0, true);
		// Achievements come from stored stars, so earned ones show before any level is played.
		updateAchievements();
		// deviceModel is sent with score submissions and tested by paintGame and loadLevel. For
		// two vendor names the whole platform string is kept; otherwise it keeps the part before
		// the first slash, so "Model/1.0" gives "Model".
		platformName = System.getProperty("microedition.platform");
		if (platformName.indexOf("Sony") != -1) {
			deviceModel = platformName;
		} else if (platformName.indexOf("Samsung") != -1) {
			deviceModel = platformName;
		} else {
			slashIndex = platformName.indexOf("/");
			platformName.indexOf("N");
			deviceModel = platformName.substring(0, slashIndex);
		}
		startupFlag = false;
		// Every tutorial is pending at start, so each one shows once per run.
		for (int k = 0; k < 10; k++) {
			tutorialPending[k] = true;
		}
		// Fills the GameState link and store fields before any screen can use them.
		loadStoreConfig();
		// Both fonts read the same strip; the character string gives the order of the glyphs in
		// it.
		levelFont = new BitmapFont(SpriteSheet.loadData("/fontstrip.AF"),
				"0123456789!@$%&(),:.+=-abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", true);
		menuFont = new BitmapFont(SpriteSheet.loadData("/fontstrip.AF"),
				"0123456789!@$%&(),:.+=-abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", true);
		// Three copies of the star animation for the result screen, one per star.
		starIcons = new SheetSprite[3];
		for (int k = 0; k < 3; k++) {
			starIcons[k] = new SheetSprite(winLostSprite, 1);
		}
		emptySlots = new SheetSprite[5];
		for (int m = 0; m < 5; m++) {
			emptySlots[m] = new SheetSprite(null, m);
		}

		// Each image loads on its own, so one missing file leaves only that field null.
		try {
			tilesetImage = Image.createImage("/tileset.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			penguinRotation1 = Image.createImage("/penguin-rotation1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int m = 0; m < 5; m++) {
			try {
				bannerImages[m] = Image.createImage("/banner" + (m + 1) + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			downloadImage = Image.createImage("/download.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			penguinRotation2 = Image.createImage("/penguin-rotation2.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		try {
			bombImage = Image.createImage("/bomb.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		try {
			smallPenguin = Image.createImage("/SmallPenguin.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		try {
			blackPenguin = Image.createImage("/black-penguin.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		try {
			fbLikeImage = Image.createImage("/fblike.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		levelText = readTextResource("newArr");
		// Frame offsets for a ten-frame strip: frame i starts at i × width / 10, so a 400 px strip
		// gives 0, 40, ..., 360. penguinFrames is assigned twice, and the second, taken from
		// penguinRotation2, is what both penguin images use.
		GameState.penguinFrames = new int[][] { { 0, 1 * penguinRotation1.getWidth() / 10,
				2 * penguinRotation1.getWidth() / 10, 3 * penguinRotation1.getWidth() / 10,
				4 * penguinRotation1.getWidth() / 10, 5 * penguinRotation1.getWidth() / 10,
				6 * penguinRotation1.getWidth() / 10, 7 * penguinRotation1.getWidth() / 10,
				8 * penguinRotation1.getWidth() / 10, 9 * penguinRotation1.getWidth() / 10 } };
		GameState.penguinFrames = new int[][] { { 0, 1 * penguinRotation2.getWidth() / 10,
				2 * penguinRotation2.getWidth() / 10, 3 * penguinRotation2.getWidth() / 10,
				4 * penguinRotation2.getWidth() / 10, 5 * penguinRotation2.getWidth() / 10,
				6 * penguinRotation2.getWidth() / 10, 7 * penguinRotation2.getWidth() / 10,
				8 * penguinRotation2.getWidth() / 10, 9 * penguinRotation2.getWidth() / 10 } };
		GameState.smallPenguinFrames = new int[][] { { 0, 1 * smallPenguin.getWidth() / 10,
				2 * smallPenguin.getWidth() / 10, 3 * smallPenguin.getWidth() / 10, 4 * smallPenguin.getWidth() / 10,
				5 * smallPenguin.getWidth() / 10, 6 * smallPenguin.getWidth() / 10, 7 * smallPenguin.getWidth() / 10,
				8 * smallPenguin.getWidth() / 10, 9 * smallPenguin.getWidth() / 10 } };
		GameState.bombFrames = new int[][] { { 0, 1 * bombImage.getWidth() / 10, 2 * bombImage.getWidth() / 10,
				3 * bombImage.getWidth() / 10, 4 * bombImage.getWidth() / 10, 5 * bombImage.getWidth() / 10,
				6 * bombImage.getWidth() / 10, 7 * bombImage.getWidth() / 10, 8 * bombImage.getWidth() / 10,
				9 * bombImage.getWidth() / 10 } };
	}

	/**
	 * Draws frame 0 of the sheet at x 100, y 0 as the screen background.
	 */
	private static void drawBackdrop(SpriteSheet bg, Graphics g) {
		bg.paintFrame(g, 0, 100, 0, 0);
	}

	private SpriteSheet loadSprite(String pathStr) {
		SpriteSheet spriteImage = new SpriteSheet();
		spriteImage.load(SpriteSheet.loadData(pathStr), true);
		return spriteImage;
	}

	// Converts a percentage of the 320 pixel screen width into pixels.
	private static int scaleX(int i) {
		return i * 320 / 100;
	}

	// Converts a percentage of the 240 pixel screen height into pixels.
	private static int scaleY(int i) {
		return i * 240 / 100;
	}

	/**
	 * Returns the level select to page 1 with level 1 focused. centerX and centerY use levelHeight
	 * from the last select-screen paint.
	 */
	private void resetLayout() {
		transitionOffset = 0;
		cursorX = baseX;
		cursorY = baseY;
		titleX = cursorX + 37;
		titleY = cursorY + 5;
		centerX = titleX + levelHeight / 2;
		centerY = titleY + levelHeight / 3;
		focusIndex = 0;
		screenPage = 1;
	}

	/**
	 * Returning to the canvas during play opens the pause menu, except while the promotion banner
	 * is up.
	 */
	public final void showNotify() {
		if (GameState.state == 4 && !bonusInfo) {
			if (skipNextShow) {
				skipNextShow = false;
				return;
			}
			menuSliding = true;
			GameState.state = 12;
		}
	}

	/**
	 * Leaving the canvas during play also opens the pause menu and stops both end-of-level timers,
	 * so they do not run on in the background.
	 */
	public final void hideNotify() {
		if (GameState.state == 4 && !bonusInfo) {
			menuSliding = true;
			GameState.state = 12;
			levelEnding = false;
			timerRunning = false;
		}
	}

	/**
	 * Puts the pause items back above the screen so the next pause replays the drop-in.
	 */
	private void resetMenuSlide() {
		menuSlideY[0] = -50;
		menuSlideY[1] = -50;
		menuSlideY[2] = -50;
		menuSlideY[3] = -50;
		menuSlideIdx = 0;
		menuSlideLimit = 50;
	}

	/**
	 * Draws the four pause items from the bottom up and records where they are. While menuSliding
	 * is set, one item at a time falls 10 px per frame to its stop y. The next item starts where
	 * the last one stopped, and its stop is the item height plus 16 lower.
	 */
	private void paintPauseMenu(Graphics g) {
		drawBackdrop(backgroundSprite, g);
		pauseHighlight[pauseIndex - 1] = true;
		menuCenterX = scaleX(50) - pauseSprite.getFrameWidth(2) / 2;
		for (int item = 3; item >= 0; item--) {
			if (item > 1) {
				pauseSprite.paintAnimFrame(g, menuColumns[item], pauseHighlight[item] ? 1 : 0, menuCenterX - 10,
						menuSlideY[item], 0);
				pauseBounds[item][0] = menuCenterX - 10;
				pauseBounds[item][1] = menuSlideY[item];
			} else {
				pauseSprite.paintAnimFrame(g, menuColumns[item], pauseHighlight[item] ? 1 : 0, menuCenterX,
						menuSlideY[item], 0);
				pauseBounds[item][0] = menuCenterX;
				pauseBounds[item][1] = menuSlideY[item];
			}
		}
		if (menuSliding) {
			if (menuSlideIdx < 4) {
				// The stop test is an equality, so -50 to 50 takes ten frames, and each gap of
				// menuItemHeight + 16 must be a multiple of 10 for later items to stop.
				menuSlideY[menuSlideIdx] += 10;
				if (menuSlideY[menuSlideIdx] == menuSlideLimit) {
					menuSlideIdx++;
					if (menuSlideIdx < 4) {
						menuSlideY[menuSlideIdx] = menuSlideY[menuSlideIdx - 1];
						menuSlideLimit = menuSlideLimit + menuItemHeight + 16;
					}
				}
			} else {
				menuSliding = false;
			}
		}
	}

	/**
	 * Draws the result screen for a win or a loss. The panel drops in first; once it settles, the
	 * verdict, scores, star fly-in and any request message are drawn.
	 */
	private void paintLevelComplete(Graphics g) {
		gapSmall = 15;
		lineGap = 5;
		iconX = resultX + scaleX(4);
		iconY = resultY + scaleY(4);
		pieceW = winLostSprite.getFrameWidth(0);
		pieceH = winLostSprite.getFrameHeight(0);
		overallX = scaleX(65);
		overallY = scaleY(89);
		starX = scaleX(2);
		starY = scaleY(89);
		buttonsX = resultX - scaleX(2);
		buttonsY = resultY + scaleY(60);

		// resultY runs -300, -280, ..., 0 in steps of 20, then 10, 20, 30 in steps of 10, and
		// stops there because scaleY(9) is 21. The content below waits for resultY to equal
		// scaleY(13) - 1, which is 30.
		if (resultY < scaleY(0)) {
			resultY += 20;
		}
		if (resultY >= scaleY(0) && resultY < scaleY(9)) {
			resultY += 10;
		}
		drawBackdrop(backgroundSprite, g);
		drawCircleBadge(resultX, resultY, resultW, resultH, g);
		if (levelComplete && resultIndex == 1) {
			facebookLit = true;
			retryLit = false;
		}
		// Three empty star slots, the middle one 30 px higher. Their positions become the landing
		// spots for the stars.
		if (levelComplete) {
			winLostSprite.paintAnimFrame(g, 0, 0, iconX, iconY, 0);
			starSlots[0][0] = iconX;
			starSlots[0][1] = iconY;
			winLostSprite.paintAnimFrame(g, 0, 0, iconX + (pieceW + gapSmall), iconY - 30, 0);
			starSlots[1][0] = iconX + (pieceW + gapSmall);
			starSlots[1][1] = iconY - 30;
			// (pieceW + gapSmall << 1) means (pieceW + gapSmall) × 2, because + binds tighter than
			// <<.
			winLostSprite.paintAnimFrame(g, 0, 0, iconX + (pieceW + gapSmall << 1), iconY, 0);
			starSlots[2][0] = iconX + (pieceW + gapSmall << 1);
			starSlots[2][1] = iconY;
		}
		buttonSprite.paintAnimFrame(g, 1, retryLit ? 1 : 0, buttonsX + buttonWidth, buttonsY, 0);
		buttonSprite.paintAnimFrame(g, 2, navMidLit ? 1 : 0,
				buttonsX + (buttonWidth << 1) + buttonSprite.getFrameWidth(3) / 2, buttonsY, 0);
		if (levelComplete) {
			buttonSprite.paintAnimFrame(g, 0, facebookLit ? 1 : 0, buttonsX, buttonsY - 35, 0);
			buttonSprite.paintAnimFrame(g, 3, navRightLit ? 1 : 0,
					buttonsX + buttonWidth * 3 + buttonSprite.getFrameWidth(3) / 2, buttonsY - 35, 0);
		}
		if (resultY == scaleY(13) - 1) {
			winLostSprite.paintAnimFrame(g, levelComplete ? 3 : 2, 0, scaleX(38), scaleY(25), 0);

			if (!levelComplete) {
				levelFont.drawString(g, "Don't give up Bravo!", scaleX(48), scaleY(40), 1);
				levelFont.drawString(g, "You can do it.....", scaleX(48), scaleY(50), 1);
			}
			if (levelComplete) {
				// Starting from -200, the ribbon lands at 40 after eight 30 px steps, since
				// scaleY(12) is 28.
				if (badgeY < scaleY(12)) {
					badgeY += 30;
				}
				// With the ribbon shown, the score column moves right and the divider shortens.
				if (GameState.showRibbon) {
					winLostSprite.paintAnimFrame(g, 6, 0, scaleX(0), badgeY, 0);
					textX = scaleX(52);
					barX = scaleX(35);
					barW = 110;
				} else {
					textX = scaleX(49);
					barX = scaleX(28);
					barW = 130;
				}
				if (levelComplete) {
					if (collectingStars) {
						// Stars fly into their slots one after another.
						if (starIcons[collectIndex].isFinished()) {
							// A finished star is pinned to its slot. The last one clears
							// collectingStars, so the fly-in stops after starCount stars.
							starXs[collectIndex] = starSlots[collectIndex][0];
							starYs[collectIndex] = starSlots[collectIndex][1];
							collected++;
							if (collectIndex < starCount - 1) {
								collectIndex++;
							} else {
								collectingStars = false;
							}
						} else if (collectIndex == starCount) {
							collectingStars = false;
						}
						starIcons[collectIndex].paint(g, starSlots[collectIndex][0], starSlots[collectIndex][1], 0,
								false);
					}

					// Landed stars are drawn every frame at their pinned spots; stars that have
					// not landed sit at x -500.
					for (int i = 0; i < starCount; i++) {
						winLostSprite.paintAnimFrame(g, 1, 2, starXs[i], starYs[i], 0);
					}
				}

				// The best score is read for the level just played; currentLevel - 1 is its
				// zero-based index.
				levelFont.drawString(g, "Best Score  " + ScoreStore.getBestScore(currentLevel - 1), textX,
						scaleY(30) + levelFont.getHeight(), 1);
				levelFont.drawString(g, "Level Score " + levelScore, textX, scaleY(31) + (levelFont.getHeight() << 1),
						1);
				levelFont.drawString(g, "Bonus Score " + bonusScore, textX, scaleY(31) + levelFont.getHeight() * 3, 1);
				levelFont.drawString(g, "Total Score " + totalScore, textX, scaleY(33) + (levelFont.getHeight() << 2),
						1);
				levelFont.drawString(g, "Overall Score ", overallX, overallY - (levelFont.getHeight() << 1), 0);
				levelFont.drawString(g, "" + overallScore, overallX + winLostSprite.getFrameWidth(6) / 2,
						overallY - levelFont.getHeight(), 1);
				g.setColor(255, 255, 255);
				g.fillRect(barX, scaleY(25) + levelFont.getHeight() * 5 + 5, barW, 2);

				// Message panels: no connection, connecting, and score or feedback sent. The sent
				// messages show only while the request is not idle, and a soft key clears these
				// flags in keyPressed.
				if (GameState.noConnection) {
					drawPanel(g, msgX, msgY, msgW, msgH, true);
					levelFont.drawString(g, "  Data connection  ", scaleX(50), scaleY(40), 1);
					levelFont.drawString(g, "  not available.", scaleX(50), scaleY(50), 1);
				} else if (GameState.loading) {
					connecting = true;
					if (connecting) {
						drawPanel(g, msgX, msgY, msgW, msgH, true);
						menuFont.drawString(g, "Connecting.....",
								msgX + msgW / 2 - levelFont.stringWidth("Connecting.....") / 2,
								msgY + msgH / 2 - levelFont.stringHeight("LOADING....."), 0);
					}
				}
				if (GameState.state == 5 && GameState.requestDone && GameState.scoreSubmitted
						&& !GameState.requestIdle) {
					drawPanel(g, msgX, msgY, msgW, msgH, true);
					levelFont.drawString(g, "SCORE SUBMITTED",
							msgX + msgW / 2 - levelFont.stringWidth("SCORE SUBMITTED") / 2,
							msgY + msgH / 2 - (levelFont.stringHeight("SCORE SUBMITTED") << 1), 0);
					levelFont.drawString(g, "SUCCESSFULLY", msgX + msgW / 2 - levelFont.stringWidth("SUCCESSFULLY") / 2,
							msgY + msgH / 2 - levelFont.stringHeight("SUCCESSFULLY") + lineGap, 0);
				}
				if (GameState.state == 5 && GameState.requestDone && GameState.feedbackSubmitted
						&& !GameState.requestIdle) {
					drawPanel(g, msgX, msgY, msgW, msgH, true);
					levelFont.drawString(g, "FEEDBACK SUBMITTED",
							msgX + msgW / 2 - levelFont.stringWidth("FEEDBACK SUBMITTED") / 2,
							msgY + msgH / 2 - (levelFont.stringHeight("SCORE SUBMITTED") << 1), 0);
					levelFont.drawString(g, "SUCCESSFULLY", msgX + msgW / 2 - levelFont.stringWidth("SUCCESSFULLY") / 2,
							msgY + msgH / 2 - levelFont.stringHeight("SUCCESSFULLY") + lineGap, 0);
				}
			}
			if (levelComplete) {
				winLostSprite.paintAnimFrame(g, 5, 0, overallX, overallY, 0);
				winLostSprite.paintAnimFrame(g, 4, 0, starX, starY, 0);
			}
		}
	}

	/**
	 * Two filled circles, the inner one inset by 2 px, make a round panel with a dark rim.
	 */
	private static void drawCircleBadge(int x, int y, int w, int h, Graphics g) {
		g.setColor(3, 69, 121);
		g.fillArc(x, y, w, h, 0, 360);
		g.setColor(7, 170, 251);
		g.fillArc(x + 2, y + 2, w - 4, h - 4, 0, 360);
	}

	/**
	 * Sends the overall score once no other request is out. The query carries the stored player
	 * name, the score, an id built from the name and the stored uid, the store name, a fixed
	 * resolution and deviceModel. HttpRequest.start gets 0 for the leaderboard, 1 here and 2 for
	 * feedback.
	 */
	private void submitScore() {
		if (GameState.requestIdle) {
			ScoreStore.open();
			String url = "http://scores.example/ScoreCenter/index.php?gamename=FrozenPenguin2&&player="
					+ ScoreStore.getPlayerName() + "&&score=" + overallScore + "&&data=submit&&uid="
					+ ScoreStore.getPlayerName() + "" + ScoreStore.getUid() + "&&store=" + GameState.storeName
					+ "&&res=" + 240 + "x" + 320 + "Model" + deviceModel;
			request = new HttpRequest(url, false);
			request.start(1);
			ScoreStore.close();
		}
	}

	/**
	 * Reads store.txt byte by byte, one char per byte. It then takes each value from between its
	 * "KEY-" marker and the next "#", so "STORE-abc#" gives the store name "abc". Marker matching
	 * is case-sensitive, so "GREEDY-" and "GReedy-" are separate entries.
	 */
	private void loadStoreConfig() {
		InputStream storeConfigStream = getClass().getResourceAsStream("/store.txt");
		StringBuffer buffer = new StringBuffer();
		try {
			int read;
			while ((read = storeConfigStream.read()) != -1) {
				buffer.append((char) read);
			}
			storeText = buffer.toString();
			storeConfigStream.close();
		} catch (Exception ignored) {
		}
		markerStart = storeText.indexOf("STORE-");
		markerStart = markerStart + "STORE-".length();
		markerEnd = storeText.indexOf("#", markerStart);
		GameState.storeName = storeText.substring(markerStart, markerEnd);
		markerStart = storeText.indexOf("FACEBOOK-");
		markerStart = markerStart + "FACEBOOK-".length();
		markerEnd = storeText.indexOf("#", markerStart);
		GameState.facebookUrl = storeText.substring(markerStart, markerEnd);
		markerStart = storeText.indexOf("LEADER-");
		markerStart = markerStart + "LEADER-".length();
		markerEnd = storeText.indexOf("#", markerStart);
		storeText.substring(markerStart, markerEnd);
		markerStart = storeText.indexOf("MOREGAMES-");
		markerStart = markerStart + "MOREGAMES-".length();
		markerEnd = storeText.indexOf("#", markerStart);
		GameState.moreGamesUrl = storeText.substring(markerStart, markerEnd);
		markerStart = storeText.indexOf("SPARKY-");
		markerStart = markerStart + "SPARKY-".length();
		markerEnd = storeText.indexOf("#", markerStart);
		GameState.sparkyUrl = storeText.substring(markerStart, markerEnd);
		markerStart = storeText.indexOf("GREEDY-");
		markerStart = markerStart + "GREEDY-".length();
		markerEnd = storeText.indexOf("#", markerStart);
		GameState.greedyUrl = storeText.substring(markerStart, markerEnd);
		markerStart = storeText.indexOf("GReedy-");
		markerStart = markerStart + "GReedy-".length();
		markerEnd = storeText.indexOf("#", markerStart);
		GameState.greedyAltUrl = storeText.substring(markerStart, markerEnd);
		markerStart = storeText.indexOf("FLUMMOX-");
		markerStart = markerStart + "FLUMMOX-".length();
		markerEnd = storeText.indexOf("#", markerStart);
		GameState.flummoxUrl = storeText.substring(markerStart, markerEnd);
		markerStart = storeText.indexOf("SNAP-");
		markerStart = markerStart + "SNAP-".length();
		markerEnd = storeText.indexOf("#", markerStart);
		GameState.snapUrl = storeText.substring(markerStart, markerEnd);
		markerStart = storeText.indexOf("Frozen-");
		markerStart = markerStart + "Frozen-".length();
		markerEnd = storeText.indexOf("#", markerStart);
		GameState.frozenUrl = storeText.substring(markerStart, markerEnd);
	}

	/**
	 * Clears every highlight and selection flag on the menu, select and result screens. Callers
	 * run it before switching screens so no stale button stays lit.
	 */
	private void resetFlags() {
		for (int m = 0; m < GameState.levelCount; m++) {
			levelHighlight[m] = false;
		}
		for (int index = 0; index < 9; index++) {
			menuSelected[index] = false;
		}
		navRightLit = false;
		navLeftLit = false;
		navMidLit = false;
		facebookLit = false;
		option4Lit = false;
		retryLit = false;
		option3Lit = false;
		submitFlag = false;
		for (int m = 0; m < 5; m++) {
			optionLit[m] = false;
		}
	}

	/**
	 * Draws one powerup pad and applies it to the first actor that touches it: mode 1 turns
	 * gravity upward, mode 2 downward, and mode 3 shrinks that actor and later shots. The state
	 * fields keep the pad from being drawn or firing again.
	 */
	private void paintPowerup(Graphics g, int padX, int padY, int mode) {
		for (int m = 0; m < world.getBodyCount() - (LevelData.staticBodyCounts[currentLevel - 1] + debrisCount); m++) {
			switch (mode) {
			case 1:
				if (gravityUpState == 0) {
					// While the pad is unused, the hit flag is recomputed for each actor. Once an
					// actor hits, the state becomes 1 and later actors cannot clear the flag.
					gravityUpHit = isNearActor(padX, padY, m, 20, 20);
					gravityUpPowerup.paint(g, padX, padY, 0, true);
				}
				if (gravityUpHit) {
					animateSpark(g, padX, padY, mode);
					world.setGravity(Vec2.of(0, -200));
					gravityUpState = 1;
				}
				break;
			case 2:
				if (gravityDownState == 0) {
					gravityDownHit = isNearActor(padX, padY, m, 20, 20);
					gravityDownPowerup.paint(g, padX, padY, 0, true);
				}
				if (gravityDownHit) {
					animateSpark(g, padX, padY, mode);
					world.setGravity(Vec2.of(0, 200));
					gravityDownState = 1;
				}
				break;
			case 3:
				if (smallPowerupState == 0) {
					smallPowerup.paint(g, padX, padY, 0, true);
				}
				if (isNearActor(padX, padY, m, 20, 20) && smallPowerupState == 0) {
					// The touching actor becomes a radius-9 circle of shape type 3, the small
					// penguin. smallShotMode makes later shots small as well.
					actors[m].body.setShape(Shape.circle(9));
					actors[m].body.getShape().setType(3);
					smallShotMode = true;
					smallPowerupActive = true;
				}
				if (smallPowerupActive) {
					animateSpark(g, padX, padY, mode);
					smallPowerupState = 1;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Plays the 20-frame spark over a used pad and then closes that pad's trigger. The shrink pad
	 * also moves to state 2, so it is neither drawn nor triggered again.
	 */
	private void animateSpark(Graphics g, int cx, int cy, int type) {
		switch (type) {
		case 1:
			// Sparks last 20 frames, showing sprite frames 0 to 3 for five frames each. sparkTicks
			// is shared by all powerup types.
			if (sparkTicks < 20 && gravityUpHit && gravityUpState == 1) {
				sparkSprite.paintAnimFrame(g, 0, sparkTicks / 5, cx, cy, 0);
				sparkTicks++;
			}
			if (sparkTicks >= 20) {
				sparkTicks = 0;
				gravityUpHit = false;
			}
			break;
		case 2:
			if (sparkTicks < 20 && gravityDownHit && gravityDownState == 1) {
				sparkSprite.paintAnimFrame(g, 0, sparkTicks / 5, cx, cy, 0);
				sparkTicks++;
			}
			if (sparkTicks >= 20) {
				sparkTicks = 0;
				gravityDownHit = false;
			}
			break;
		case 3:
			if (sparkTicks < 20 && smallPowerupActive && smallPowerupState == 1) {
				sparkSprite.paintAnimFrame(g, 0, sparkTicks / 5, cx, cy, 0);
				sparkTicks++;
			}
			if (sparkTicks >= 20) {
				sparkTicks = 0;
				smallPowerupActive = false;
				smallPowerupState = 2;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws four help pages side by side, 320 px apart, and shifts them left by scrollOffset, so
	 * page n is in view when scrollOffset is 320 × (n − 1). A swipe ends when the offset lands on
	 * a page boundary in the swipe direction, and screenPage is set to that page.
	 */
	private void paintHelpScreens(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 640, 360);

		cursorX = baseX;
		cursorY = baseY - 5;
		titleX = cursorX + 37;
		titleY = cursorY + scaleY(2);

		cursorX = cursorX - scrollOffset;
		drawBackdrop(backgroundSprite, g);
		if (scrollOffset == 320 && swipeLeft) {
			swipeLeft = false;
			screenPage = 2;
		}
		if (scrollOffset == 640 && swipeLeft) {
			swipeLeft = false;
			screenPage = 3;
		}
		if (scrollOffset == 960 && swipeLeft) {
			swipeLeft = false;
			screenPage = 4;
		}
		if (scrollOffset == 0 && swipeRight) {
			swipeRight = false;
			screenPage = 1;
		}
		if (scrollOffset == 320 && swipeRight) {
			swipeRight = false;
			screenPage = 2;
		}
		if (scrollOffset == 640 && swipeRight) {
			swipeRight = false;
			screenPage = 3;
		}

		// Each pass of the loop draws one page and then moves cursorX and titleX 320 px right for
		// the next.
		for (int page = 0; page < 4; page++) {
			// Page 0 shows the back button and the other pages an arrow; only the page 0 button
			// follows navMidLit.
			buttonSprite.paintAnimFrame(g, page == 0 ? 2 : 4, page == 0 ? navMidLit ? 1 : 0 : 0,
					cursorX - scaleX(6), 120 - buttonHeight / 2, 0);

			if (screenPage == 1) {
				buttonSprite.paintAnimFrame(g, 3, navRightLit ? 1 : 0, 320 - (cursorX + scaleX(6)),
						120 - buttonHeight / 2, 0);
			}
			if (screenPage == 2) {
				buttonSprite.paintAnimFrame(g, 3, navRightLit ? 1 : 0, 320 - (cursorX + scaleX(6)),
						120 - buttonHeight / 2, 0);
			}
			if (screenPage == 3) {
				buttonSprite.paintAnimFrame(g, 3, navRightLit ? 1 : 0, 320 - (cursorX + scaleX(6)),
						120 - buttonHeight / 2, 0);
			}

			drawPanel(g, 0 + cursorX + scaleX(7), 0 + cursorY, dialogW + 10, dialogH, false);
			if (page == 0) {
				help1Sprite.paintAnimFrame(g, 0, 0, cursorX + scaleX(10), 0 + cursorY + scaleY(2), 0);
				help1Sprite.paintAnimFrame(g, 1, 0, 0 + cursorX + scaleX(50), 0 + cursorY + scaleY(6), 0);
				menuButtonSprite.paintAnimFrame(g, 6, 0, scaleX(30) + cursorX, scaleY(2), 0);
			}
			if (page == 1) {
				help2Sprite.paintFrame(g, 0, 0 + cursorX + scaleX(10), 0 + cursorY + scaleY(8), 0);
				help3Sprite.paintFrame(g, 0, 0 + cursorX + scaleX(15) + help2Sprite.getFrameWidth(0),
						0 + cursorY + scaleY(8), 0);
				help7Sprite.paintFrame(g, 0, 0 + cursorX + scaleX(10),
						0 + cursorY + help5Sprite.getFrameHeight(0) + scaleY(25), 0);
				help8Sprite.paintFrame(g, 0, 0 + cursorX + scaleX(56),
						0 + cursorY + help5Sprite.getFrameHeight(0) + scaleY(25), 0);
				help8Sprite.paintFrame(g, 1, 0 + cursorX + scaleX(45), 0 + cursorY + help5Sprite.getFrameHeight(0)
						+ scaleY(25) + help8Sprite.getFrameHeight(0) + 10, 0);
				menuButtonSprite.paintAnimFrame(g, 6, 0, scaleX(30) + cursorX, scaleY(2), 0);
			}
			if (page == 2) {
				help4Sprite.paintFrame(g, 0, 0 + cursorX + scaleX(8), 0 + cursorY + scaleY(4), 0);
				help6Sprite.paintFrame(g, 0, 0 + cursorX + scaleX(47), 0 + cursorY + scaleY(54), 0);
				help5Sprite.paintFrame(g, 0, 0 + cursorX + scaleX(8),
						0 + cursorY + help5Sprite.getFrameHeight(0) + scaleY(25), 0);
				help6Sprite.paintPart(g, 1, 0, 0 + cursorX + scaleX(58), 0 + cursorY + scaleY(8), 0);
				help6Sprite.paintPart(g, 1, 1, 0 + cursorX + scaleX(42), 0 + cursorY + scaleY(20), 0);
				menuButtonSprite.paintAnimFrame(g, 6, 0, scaleX(30) + cursorX, scaleY(2), 0);
			}
			if (page == 3) {
				help8Sprite.paintFrame(g, 2, 0 + cursorX + scaleX(20), 0 + cursorY + scaleY(8), 0);
				help8Sprite.paintFrame(g, 3, 0 + cursorX + scaleX(10),
						0 + cursorY + scaleY(8) + help8Sprite.getFrameHeight(2), 0);
				help8Sprite.paintFrame(g, 4, 0 + cursorX + scaleX(55), 0 + cursorY + scaleY(8), 0);
				help8Sprite.paintFrame(g, 5, 0 + cursorX + scaleX(45),
						0 + cursorY + scaleY(8) + help8Sprite.getFrameHeight(2), 0);
				help8Sprite.paintFrame(g, 6, 0 + cursorX + scaleX(20), 0 + cursorY + scaleY(45), 0);
				help8Sprite.paintFrame(g, 7, 0 + cursorX + scaleX(10),
						0 + cursorY + scaleY(45) + help8Sprite.getFrameHeight(2), 0);
				help8Sprite.paintFrame(g, 8, 0 + cursorX + scaleX(55), 0 + cursorY + scaleY(45), 0);
				help8Sprite.paintFrame(g, 9, 0 + cursorX + scaleX(45),
						0 + cursorY + scaleY(45) + help8Sprite.getFrameHeight(2), 0);
				menuButtonSprite.paintAnimFrame(g, 6, 0, scaleX(30) + cursorX, scaleY(2), 0);
			}

			cursorX = cursorX + 320;
			titleX = titleX + 320;
		}
	}

	/**
	 * Moves the help pages 40 px per frame, so a page turn takes eight frames.
	 */
	private void scrollHelp() {
		if (swipeLeft) {
			scrollOffset = scrollOffset + 40;
		}
		if (swipeRight) {
			scrollOffset = scrollOffset - 40;
		}
	}

	/**
	 * Draws a rounded panel with a 3 px dark rim and, if asked, a button (frame 8) at dialogX,
	 * dialogY, which come from the panel size and the screen centre. It also resets lineGap and
	 * gapSmall to 5 and recomputes softKeyX, dialogX and dialogY, which other screens read, so
	 * callers that need other gaps set them after this call.
	 */
	private void drawPanel(Graphics g, int px, int py, int pw, int ph, boolean hasButton) {
		lineGap = 5;
		gapSmall = 5;
		softKeyX = 320 - buttonWidth - gapSmall;
		dialogX = 160 - pw / 2 - buttonWidth / 2;
		dialogY = 120 - ph / 2 - buttonHeight / 2;
		g.setColor(3, 69, 121);
		g.fillRoundRect(px - 3, py - 3, pw + 6, ph + 6, 20, 20);
		g.setColor(7, 170, 251);
		g.fillRoundRect(px, py, pw, ph, 20, 20);
		if (hasButton) {
			buttonSprite.paintAnimFrame(g, 8, 0, dialogX, dialogY, 0);
		}
	}

	/**
	 * Draws the leaderboard. While no request is out and nothing is loading, it shows the built-in
	 * rows. Once a request is out, it shows up to five fetched rows starting at leaderPage and
	 * numbered from it, plus the player's rank or a prompt.
	 */
	private void paintScores(Graphics g) {
		navX = 160;
		navY = 120;
		lineGap = 5;
		gapSmall = 5;
		backX = scaleX(0);
		backY = navY - buttonHeight / 2;
		upX = scaleX(89);
		upY = scaleY(20);
		downX = scaleX(89);
		downY = scaleY(70);
		drawBackdrop(backgroundSprite, g);
		drawPanel(g, scaleX(13), scaleY(10), scaleX(70) + 15, scaleY(85), false);
		menuButtonSprite.paintFrame(g, 9, navX - menuButtonSprite.getFrameWidth(11) / 2, scaleY(3), 0);
		buttonSprite.paintAnimFrame(g, 2, navMidLit ? 1 : 0, backX, backY, 0);
		if (GameState.requestIdle && !GameState.loading) {
			menuFont.drawString(g, "" + columnNames[0] + "   " + columnNames[1] + "   " + columnNames[2] + "   "
					+ columnNames[3], scaleX(13), upY + lineGap, 0);
			for (int i = 0; i < 5; i++) {
				// Rows are 30 px apart (lineGap 5 × 6) below the header.
				menuFont.drawString(g, "" + (i + 1), scaleX(18), upY + buttonHeight * 3 / 4 + lineGap * 6 * i, 1);
				menuFont.drawString(g, leaderNames[i], scaleX(29), upY + buttonHeight * 3 / 4 + lineGap * 6 * i, 0);
				menuFont.drawString(g, "" + leaderScores[i], scaleX(54), upY + buttonHeight * 3 / 4 + lineGap * 6 * i,
						1);
				menuFont.drawString(g, leaderCountries[i], scaleX(73) + gapSmall * 3,
						upY + buttonHeight * 3 / 4 + lineGap * 6 * i, 1);
			}
			// Drawing the built-in table also clears any no-connection flag.
			GameState.noConnection = false;
		} else if (GameState.loading) {
			menuFont.drawString(g, "LOADING.....", navX - levelFont.stringWidth("LOADING.....") / 2,
					navY - levelFont.stringHeight("LOADING....."), 0);
		}
		if (!GameState.requestIdle) {
			menuFont.drawString(g, "" + columnNames[0] + "   " + columnNames[1] + "   " + columnNames[2] + "  "
					+ columnNames[3], scaleX(14), upY + lineGap, 0);
			for (int i = 0; i < 5; i++) {
				if (i < GameState.leaderCount) {
					menuFont.drawString(g, (leaderPage + i) + "", scaleX(18),
							upY + buttonHeight * 3 / 4 + lineGap * 6 * i, 1);
					menuFont.drawString(g, GameState.leaderNames[leaderPage + i - 1], scaleX(31),
							upY + buttonHeight * 3 / 4 + lineGap * 6 * i, 0);
					menuFont.drawString(g, GameState.leaderScores[leaderPage + i - 1], scaleX(56),
							upY + buttonHeight * 3 / 4 + lineGap * 6 * i, 1);
					menuFont.drawString(g, GameState.leaderCountries[leaderPage + i - 1], scaleX(71) + gapSmall * 3,
							upY + buttonHeight * 3 / 4 + lineGap * 6 * i, 1);
				}
			}
			try {
				// The rank line needs both a fetched rank and a stored player record.
				if (GameState.playerRank != null && ScoreStore.store.getNumRecords() != 0) {
					menuFont.drawString(g, "Your Rank : " + GameState.playerRank, scaleX(13), scaleY(14), 0);
				} else {
					menuFont.drawString(g, "Submit your score", scaleX(13), scaleY(14), 0);
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			}
		}
		buttonSprite.paintAnimFrame(g, 7, scrollUpHeld ? 1 : 0, upX, upY, 0);
		buttonSprite.paintAnimFrame(g, 6, scrollDownHeld ? 1 : 0, downX, downY, 0);
	}

	/**
	 * Draws three achievements starting at achievementTicker, each covered by a lock overlay
	 * (frame 10) until earned. Achievement k is for 9(k + 1) stars, so the first needs 9 and the
	 * last 90.
	 */
	private void paintAchievements(Graphics g) {
		navX = 160;
		navY = 120;
		gapSmall = 5;
		lineGap = 55;
		backX = scaleX(1);
		backY = navY - buttonHeight / 2;
		upX = scaleX(88);
		upY = scaleY(20);
		downX = scaleX(88);
		downY = scaleY(70);
		drawBackdrop(backgroundSprite, g);
		drawPanel(g, scaleX(15), scaleY(10), dialogW, dialogH, false);
		menuButtonSprite.paintFrame(g, 11, navX - menuButtonSprite.getFrameWidth(11) / 2, scaleY(3), 0);
		buttonSprite.paintAnimFrame(g, 2, navMidLit ? 1 : 0, backX, backY, 0);
		buttonSprite.paintAnimFrame(g, 7, scrollUpHeld ? 1 : 0, upX, upY, 0);
		buttonSprite.paintAnimFrame(g, 6, scrollDownHeld ? 1 : 0, downX, downY, 0);
		for (int k = 0; k < 3; k++) {
			achievementSprite.paintFrame(g, achievementTicker + k, scaleX(18), navY - achievementsHeight / 2
					+ (lineGap << 3) + (achievementSprite.getFrameHeight(3) + (lineGap << 2)) * k, 0);
			if (!achievements[achievementTicker + k]) {
				achievementSprite.paintFrame(g, 10, scaleX(18), navY - achievementsHeight / 2
						+ (achievementSprite.getFrameHeight(3) - achievementSprite.getFrameHeight(1)) + (lineGap << 3)
						+ (achievementSprite.getFrameHeight(3) + (lineGap << 2)) * k, 0);
			}
			if (achievements[achievementTicker + k]) {
				menuFont.drawString(g, "Collected " + 9 * (achievementTicker + k + 1) + " Stars ",
						scaleX(24) + achievementSprite.getFrameWidth(0),
						scaleY(24) + (15 + (achievementSprite.getFrameHeight(0) + lineGap)) * k, 0);
				menuFont.drawString(g, "Consecutively", scaleX(24) + achievementSprite.getFrameWidth(0),
						scaleY(29) + (15 + (achievementSprite.getFrameHeight(0) + lineGap)) * k, 0);
			} else {
				menuFont.drawString(g, "Collect " + 9 * (achievementTicker + k + 1) + " Stars",
						scaleX(24) + achievementSprite.getFrameWidth(0),
						scaleY(24) + (15 + (achievementSprite.getFrameHeight(0) + lineGap)) * k, 0);
				menuFont.drawString(g, "Consecutively", scaleX(24) + achievementSprite.getFrameWidth(0),
						scaleY(29) + (15 + (achievementSprite.getFrameHeight(0) + lineGap)) * k, 0);
			}
		}
	}

	// An achievement is earned when every level up to it has three stars.
	private void updateAchievements() {
		for (int k = 0; k < 10; k++) {
			// Achievement k sums the stars of the first 3(k + 1) levels and needs all of them at
			// three stars. For k = 1, levels 1 to 6 must total 18. starSum must start at 0 and
			// is cleared after each k.
			for (int j = 0; j < (k + 1) * 3; j++) {
				starSum = starSum + ScoreStore.getStars(j);
			}
			if (starSum == 9 * (k + 1)) {
				achievements[k] = true;
			}
			starSum = 0;
		}
	}

	/**
	 * Ignores min and max. It seeds a new Random with the current time and returns 1 to 1,000,000,
	 * since nextDouble is below 1. Two calls in the same millisecond return the same value.
	 */
	private static long randomLong(int min, int max) {
		Random rand = new Random();
		rand.setSeed(System.currentTimeMillis());
		long value = (long) (1E06 * rand.nextDouble());
		return value + 1L;
	}

	/**
	 * Reads /filename.txt one byte per char. A missing resource or a read error returns null,
	 * because the null stream throws inside the try.
	 */
	private String readTextResource(String filename) {
		InputStream raw = getClass().getResourceAsStream("/" + filename + ".txt");
		StringBuffer text = new StringBuffer();
		try {
			int content;
			while ((content = raw.read()) != -1) {
				text.append((char) content);
			}
			raw.close();
			return text.toString();
		} catch (Exception e) {
			return null;
		}
	}

	// Returns the pieces that follow each delimiter; text before the first delimiter is skipped.
	private String[] splitString(String input, String delim) {
		// The first pass counts delimiters to size the array; the second takes the text after each
		// delimiter up to the next one.
		int count = 0;
		String rest = input;
		while ((matchIndex = rest.indexOf(delim)) != -1) {
			rest = rest.substring(matchIndex + delim.length());
			count++;
		}
		String[] output = new String[count];
		int n = 0;
		String tail = input;
		int index;
		while ((index = tail.indexOf(delim)) != -1) {
			int next;
			if ((next = tail.indexOf(delim, index + 1)) != -1) {
				// For ",0,18,19" the pieces are "0", "18" and "19". For "5,6" the leading "5" is
				// dropped, so tile rows must start with a comma.
				output[n++] = tail.substring(index + delim.length(), next);
				tail = tail.substring(next);
				continue;
			}
			output[n++] = tail.substring(index + delim.length());
			tail = tail.substring(index + 1);
		}
		return output;
	}

	/**
	 * Draws a penguin strip using the shared penguinFrames offsets.
	 */
	private static void drawRotatingPenguin(Graphics g, Image sheet, int pX, int pY, int angle) {
		drawRotatedFrame(g, sheet, GameState.penguinFrames[0], pX, pY, angle);
	}

	// Angles are fixed point with a full turn of 105414356; one quarter picks the
	// strip frame and the other three are drawn with mirrored or rotated frames.
	private static void drawRotatedFrame(Graphics g, Image sheet, int[] frameOffsets, int pX, int pY, int angle) {
		// Adds half a frame step (52707178 / 40 = 1317679) so the angle rounds to the nearest of
		// the 40 images per full turn. Angle 0 gives rounded = 1317679, quadrant 0, step 0, so
		// frame 0 is drawn untransformed. A quarter turn (26353589) gives quadrant 1, step 0, so
		// frame 9 is drawn mirrored and rotated 180.
		int rounded = angle + 52707178 / (4 * divisions);
		if (rounded > 105414356) {
			rounded -= 105414356;
		}
		// quadrant is 0 to 3 for angles within one turn.
		int quadrant = rounded / 26353589;
		// step counts the whole 2635358-unit slices into the quarter, so an angle 6000000 units
		// into a quarter gives step 2.
		int step = (rounded - quadrant * 26353589) / (52707178 / (2 * divisions));
		int animFrameIdx = step;
		int transform = Sprite.TRANS_NONE;
		switch (quadrant) {
		case 1:
			transform = Sprite.TRANS_MIRROR_ROT180;
			// Mirrored quadrants run the strip backwards, so the pose keeps turning the same way.
			animFrameIdx = divisions - 1 - step;
			break;
		case 2:
			animFrameIdx = step;
			transform = Sprite.TRANS_ROT180;
			break;
		case 3:
			animFrameIdx = divisions - 1 - step;
			transform = Sprite.TRANS_MIRROR;
			break;
		default:
			break;
		}
		// Cuts one tenth of the sheet, starting at the frame offset, and centres it on (pX, pY).
		g.drawRegion(sheet, frameOffsets[animFrameIdx], 0, sheet.getWidth() / 10, sheet.getHeight(), transform, pX,
				pY, Graphics.VCENTER | Graphics.HCENTER);
	}

	/**
	 * Marks an actor-operated switch and, once it is pressed, drives every body of gateType away
	 * in one direction. direction 0 is left, 1 up, 2 right and 3 down, for both the arrow frame
	 * and the velocity.
	 */
	private void paintGates(Graphics g, int switchFrame, int gateType, int direction) {
		Body[] bodies = world.getBodies();
		int s = world.getBodyCount();
		for (int l = 0; l < world.getBodyCount() - (LevelData.staticBodyCounts[currentLevel - 1] + debrisCount); l++) {
			int actorX = actors[l].body.getPosition().getX();
			int actorY = actors[l].body.getPosition().getY();
			int switchWidth = switchSprite.getFrameWidth(switchFrame);
			int switchHeight = switchSprite.getFrameHeight(switchFrame);
			// The switch box runs from switchX to switchX plus the frame width, and vertically ±half
			// the frame height around switchY. The actor counts when its centre or a point 12 px to
			// either side is inside.
			if ((actorX - 12 > switchX && actorX - 12 < switchX + switchWidth
					|| actorX + 12 > switchX && actorX + 12 < switchX + switchWidth
					|| actorX > switchX && actorX < switchX + switchWidth)
					&& (actorY - 12 > switchY - switchHeight / 2 && actorY - 12 < switchY + switchHeight / 2
							|| actorY + 12 > switchY - switchHeight / 2 && actorY + 12 < switchY + switchHeight / 2
							|| actorY > switchY - switchHeight / 2 && actorY < switchY + switchHeight / 2)) {
				// switchTouched is cleared only by resetLevelState, so a switch stays pressed for the
				// rest of the attempt.
				switchTouched = true;
			}
			switchPressed = switchTouched;
		}
		// Arrow frames are drawn on every gate body, whether the switch is pressed or not.
		for (int k = 0; k < s; k++) {
			if (bodies[k].getShape().getType() == gateType) {
				arrowSprite.paintFrame(g, direction,
						bodies[k].getPosition().getX() - arrowSprite.getFrameWidth(direction) / 2,
						bodies[k].getPosition().getY() - arrowSprite.getFrameHeight(direction) / 2, 0);
			}
		}
		if (switchPressed) {
			for (int j = 0; j < s; j++) {
				if (bodies[j].getShape().getType() == gateType) {
					// The gate becomes dynamic without gravity and gets its velocity set again
					// each frame, so it keeps sliding at 90.
					bodies[j].setDynamic(true);
					bodies[j].setGravityEnabled(false);
					switch (direction) {
					case 0:
						bodies[j].getVelocity().set(Vec2.of(-90, 0));
						break;
					case 1:
						bodies[j].getVelocity().set(Vec2.of(0, -90));
						break;
					case 2:
						bodies[j].getVelocity().set(Vec2.of(90, 0));
						break;
					case 3:
						bodies[j].getVelocity().set(Vec2.of(0, 90));
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Draws and updates one frame of play. It draws the tiles and actors, then runs every body
	 * through the level rules for each actor, checks goals and level end, and finally draws static
	 * geometry, the HUD and the level's special features. The actor loops run to the world body
	 * count minus the level's static bodies and debris.
	 */
	private void paintGame(Graphics g) {
		drawBackdrop(backgroundSprite, g);
		// LayerManager.append first removes the layer if it is already present, so calling it
		// every frame keeps a single copy.
		layerManager.paint(g, 0, 0);
		int count = world.getBodyCount();
		Body[] bodies = world.getBodies();
		layerManager.setViewWindow(0, 0, 320, 240);
		layerManager.append(tileLayer);
		buttonSprite.paintAnimFrame(g, 5, 0, scaleX(88), scaleY(0), 0);
		buttonSprite.paintAnimFrame(g, 1, 0, scaleX(1), scaleY(0), 0);
		// Picks the image by shape type: two penguin types, the bomb and the small penguin (type
		// 3), each with its own strip offsets.
		for (int i = 0; i < world.getBodyCount() - (LevelData.staticBodyCounts[currentLevel - 1] + debrisCount); i++) {
			Body actor = actors[i].body;
			if (actor.getShape().getType() == GameState.penguinType) {
				drawRotatingPenguin(g, penguinRotation1, actor.getPosition().getX(), actor.getPosition().getY(),
						actor.getAngle());
			}
			if (actor.getShape().getType() == GameState.penguinAltType) {
				drawRotatingPenguin(g, penguinRotation2, actor.getPosition().getX(), actor.getPosition().getY(),
						actor.getAngle());
			}
			if (actor.getShape().getType() == GameState.bombType) {
				drawRotatedFrame(g, bombImage, GameState.bombFrames[0], actor.getPosition().getX(),
						actor.getPosition().getY(), actor.getAngle());
			}
			if (actor.getShape().getType() == 3) {
				drawRotatedFrame(g, smallPenguin, GameState.smallPenguinFrames[0], actor.getPosition().getX(),
						actor.getPosition().getY(), actor.getAngle());
			}
		}
		int jointCount = world.getJointCount();
		Joint[] joints = world.getJoints();
		g.setColor(0, 0, 0);
		g.setColor(0, 0, 0);
		// Line joints are drawn as black lines between their end points.
		for (int i = 0; i < jointCount; i++) {
			if (joints[i] instanceof LineJoint) {
				LineJoint line = (LineJoint) joints[i];
				g.drawLine(line.getStart().getX(), line.getStart().getY(), line.getEnd().getX(),
						line.getEnd().getY());
			}
		}
		// explodeClear counts frames since a bomb hit; the check after the loops disables the
		// debris when it reads 1.
		if (bombExploding) {
			explodeClear++;
		}
		// Each actor is checked against every body, so the block speeds set here are written once
		// per actor per frame, with the same value each time.
		for (int i = 0; i < count - (LevelData.staticBodyCounts[currentLevel - 1] + debrisCount); i++) {
			for (int j = 0; j < world.getBodyCount(); j++) {
				bodies[j].getVertices();
				Body body = bodies[j];
				int blockSpeed;
				// Two listed device models move blocks at 70; all others move them at 60.
				if (deviceModel.indexOf("Nokia305") == -1 && deviceModel.indexOf("Nokia306") == -1) {
					blockSpeed = 60;
				} else {
					blockSpeed = 70;
				}
				// Level 30's blocks patrol: they are pushed right while between 70 and 88 and left
				// while between 230 and 260. The other levels pair bands the same way on x or y.
				if (currentLevel == 30 && body.getShape().getType() == GameState.movingBlockType) {
					applyRightForce(body, 70, 88, blockSpeed);
					applyLeftForce(body, 230, 260, blockSpeed);
				}
				if (currentLevel == 12 && body.getShape().getType() == GameState.movingBlockType) {
					// Every applyUpForce call passes 150 and 180, the band that method tests.
					applyDownForce(body, 50, 70, blockSpeed);
					applyUpForce(body, 150, 180, blockSpeed);
				}
				if (currentLevel == 8 && body.getShape().getType() == GameState.movingBlockType) {
					applyRightForce(body, 160, 185, blockSpeed);
					applyLeftForce(body, 295, 320, blockSpeed);
				}
				if (currentLevel == 25 && body.getShape().getType() == GameState.movingBlockType) {
					applyDownForce(body, 60, 75, blockSpeed);
					applyUpForce(body, 150, 180, blockSpeed);
				}
				if (currentLevel == 27) {
					if (body.getShape().getType() == GameState.movingBlockAltType) {
						// Level 27's blocks bounce along diagonals: the alternate block turns in
						// bands near the left edge, the other one in bands near the right.
						if (body.getPosition().getX() > scaleX(0) && body.getPosition().getX() < scaleX(9)) {
							body.getVelocity().set(Vec2.of(60, 60));
						}
						if (body.getPosition().getX() > scaleX(25) && body.getPosition().getX() < scaleX(29)) {
							body.getVelocity().set(Vec2.of(-60, -60));
						}
					}
					if (body.getShape().getType() == GameState.movingBlockType) {
						if (body.getPosition().getX() > scaleX(93) && body.getPosition().getX() < scaleX(100)) {
							body.getVelocity().set(Vec2.of(-50, 50));
						}
						if (body.getPosition().getX() > scaleX(70) && body.getPosition().getX() < scaleX(76)) {
							body.getVelocity().set(Vec2.of(50, -50));
						}
					}
				}
				if (currentLevel == 16 && body.getShape().getType() == GameState.movingBlockType) {
					applyRightForce(body, scaleX(34), scaleX(45), blockSpeed);
					applyLeftForce(body, scaleX(67), scaleX(77), blockSpeed);
				}

				// Slab shape types 50, 51 and 52 break under a penguin when either side edge (x ±
				// 15) is within 36 px of the slab centre and the bottom edge (y + 15) is within 8
				// px of its centre height. A slab at (100, 150) and a penguin at (90, 137) give
				// 105 and 152, so the slab breaks.
				if (bodies[j].getShape().getType() == 50 || bodies[j].getShape().getType() == 51
						|| bodies[j].getShape().getType() == 52) {
					Body actor = actors[i].body;
					Body slab = bodies[j];
					int slabX = bodies[j].getPosition().getX();
					int slabY = bodies[j].getPosition().getY();
					if ((actor.getShape().getType() == GameState.penguinType
							|| actor.getShape().getType() == GameState.penguinAltType)
							&& (actor.getPosition().getX() + 15 >= slabX - 36
									&& actor.getPosition().getX() + 15 <= slabX + 36
									|| actor.getPosition().getX() - 15 >= slabX - 36
											&& actor.getPosition().getX() - 15 <= slabX + 36)
							&& actor.getPosition().getY() + 15 >= slabY - 8
							&& actor.getPosition().getY() + 15 <= slabY + 8) {
						// The slab stops colliding at once and becomes type 17, the breaking
						// state.
						slabHitCount++;
						slab.setEnabled(false);
						slab.getShape().setType(17);
						slabBreaking = true;
						slabFrame = 0;
					}
					if (slab.getShape().getType() == 50 || slab.getShape().getType() == 51
							|| slab.getShape().getType() == 52) {
						slabSprite.paintAnimFrame(g, 0, 0, slabX - 36, slabY - 8, 0);
					}
				}
				if (bodies[j].getShape().getType() == 17 || bodies[j].getShape().getType() == 16) {
					Body slab = bodies[j];
					int slabX = bodies[j].getPosition().getX();
					int slabY = bodies[j].getPosition().getY();
					// slabFrame is shared, so one break animation plays at a time, over five
					// frames. The slab then becomes type 23 and stops being drawn.
					if (slab.getShape().getType() == 17 && slabBreaking) {
						if (slabFrame < 5) {
							slabSprite.paintAnimFrame(g, 0, slabFrame, slabX - 36, slabY - 8, 0);
							slabFrame++;
						} else {
							slabFrame = 0;
							slabBreaking = false;
							slabHitCount = 0;
							slab.getShape().setType(23);
						}
					}
				}
				// After any key press during play, moving blocks are pinned: on levels 12, 13 and
				// 25 to the captured x, elsewhere to the captured y. Level 27 moves the alternate
				// block to its own position.
				if (holdingBlocks) {
					Body other = bodies[j];
					Body actor = actors[i].body;
					boolean isPenguin = actor.getShape().getType() == GameState.penguinType
							|| actor.getShape().getType() == GameState.penguinAltType;
					if (currentLevel == 12) {
						if (isPenguin && other.getShape().getType() == GameState.movingBlockType
								&& other.getPosition().getX() != heldX) {
							other.moveTo(Vec2.of(heldX, other.getPosition().getY()));
						}
					} else if (currentLevel == 25) {
						if (isPenguin && other.getShape().getType() == GameState.movingBlockType
								&& other.getPosition().getX() != heldX) {
							other.moveTo(Vec2.of(heldX, other.getPosition().getY()));
						}
					} else if (currentLevel == 13) {
						if (isPenguin && other.getShape().getType() == GameState.movingBlockType
								&& other.getPosition().getX() != heldX) {
							other.moveTo(Vec2.of(heldX, other.getPosition().getY()));
						}
					} else if (currentLevel == 27) {
						if (isPenguin && other.getShape().getType() == GameState.movingBlockAltType
								&& other.getPosition().getX() != heldX && other.getPosition().getY() != heldY) {
							other.moveTo(Vec2.of(other.getPosition().getX(), other.getPosition().getY()));
						}
					} else if (isPenguin && other.getShape().getType() == GameState.movingBlockType
							&& other.getPosition().getY() != heldY) {
						other.moveTo(Vec2.of(other.getPosition().getX(), heldY));
					}
					// heldAltY is read from movingBlockType bodies too, so both block types are
					// pinned to the same captured height.
					if (currentLevel != 27 && isPenguin
							&& other.getShape().getType() == GameState.movingBlockAltType
							&& other.getPosition().getY() != heldAltY) {
						other.moveTo(Vec2.of(other.getPosition().getX(), heldAltY));
					}
				}
				// An actor fully 10 px inside the screen crashes when its centre, or either
				// diagonal point 10 px away, lies in a solid tile. The screen test keeps the cell
				// indices of isSolidAt in range.
				Body crashing = actors[i].body;
				if ((crashing.getShape().getType() == GameState.penguinType
						|| crashing.getShape().getType() == GameState.penguinAltType
						|| crashing.getShape().getType() == 3 || crashing.getShape().getType() == GameState.bombType)
						&& crashing.getPosition().getX() - 10 > 0 && crashing.getPosition().getX() + 10 < 320
						&& crashing.getPosition().getY() - 10 > 0 && crashing.getPosition().getY() + 10 < 240
						&& (isSolidAt(crashing.getPosition().getX(), crashing.getPosition().getY())
								|| isSolidAt(crashing.getPosition().getX() - 10, crashing.getPosition().getY() - 10)
								|| isSolidAt(crashing.getPosition().getX() + 10,
										crashing.getPosition().getY() + 10))) {
					burstFrame = 0;
					crashing.setEnabled(false);
					crashing.setDynamic(false);
					// Type 111 marks a crashed actor; it is no longer simulated and plays the
					// burst animation below.
					crashing.getShape().setType(111);
				}

				// The burst (type 111) shows frames 0 to 6, three counts each, and a bomb blast
				// (type 900) shows four frames. The body then becomes 112 and stops being drawn.
				// The counters advance once per actor per frame, and burstFrame also advances
				// while a blast plays.
				if (bodies[j].getShape().getType() == 111 || bodies[j].getShape().getType() == 900) {
					Body blasted = bodies[j];
					if (++burstFrame < 21 && blasted.getShape().getType() == 111) {
						bunnySprite.paintFrame(g, burstFrame / 3, blasted.getPosition().getX(),
								blasted.getPosition().getY(), 0);
					} else if (++blastFrame < 5 && blasted.getShape().getType() == 900) {
						bombSprite.paintFrame(g, blastFrame, blasted.getPosition().getX(),
								blasted.getPosition().getY(), 0);
					} else {
						blasted.getShape().setType(112);
					}
				}

				for (int k = 0; k < count; k++) {
					Body pivot = bodies[k];
					Body other = bodies[j];
					// The pivots of types 10 and 11 set leftAngle and rightAngle in degrees
					// (57.2958 is 180/π), pointing toward their linked bodies of types 2 and 4.
					if (pivot.getShape().getType() == 10 && other.getShape().getType() == 2) {
						leftAngle = Debris.atan2(other.getPosition().getY() - pivot.getPosition().getY(),
								other.getPosition().getX() - pivot.getPosition().getX()) * 57.29577951308232;
					} else if (pivot.getShape().getType() == 11 && other.getShape().getType() == 4) {
						rightAngle = Debris.atan2(other.getPosition().getY() - pivot.getPosition().getY(),
								other.getPosition().getX() - pivot.getPosition().getX()) * 57.29577951308232;
					}
				}

				if (bodies[j].getShape().getType() == 10 || bodies[j].getShape().getType() == 11) {
					Body bumper = bodies[j];
					Body actor = actors[i].body;
					overlap = Collision.test(bumper, actor);
					if (overlap != null) {
						overlapped = true;
					}
					// An actor touching a bumper leaves at 500 units along that bumper's angle. At
					// 90 degrees cos is nearly 0, so the actor gets (0, 500), straight down the
					// screen.
					if (bumper.getShape().getType() == 10) {
						sinA = Math.sin(leftAngle * 0.017453292519943295);
						cosA = Math.cos(leftAngle * 0.017453292519943295);
					} else if (bumper.getShape().getType() == 11) {
						sinA = Math.sin(rightAngle * 0.017453292519943295);
						cosA = Math.cos(rightAngle * 0.017453292519943295);
					}
					forceX = (int) (cosA * 500.0);
					forceY = (int) (sinA * 500.0);
					if (overlapped) {
						actor.getVelocity().set(Vec2.of(forceX, forceY));
						overlapped = false;
					}
				}
			}

			// A non-bomb actor below y 60 sets off any bomb below y 60 whose 15 px box overlaps
			// the actor's 17 px box.
			if (actors[i].body.getShape().getType() != GameState.bombType
					&& actors[i].body.getShape().getType() != 900 && actors[i].body.getPosition().getY() >= 60) {
				Body actor = actors[i].body;
				for (int n = 0; n < world.getBodyCount()
						- (LevelData.staticBodyCounts[currentLevel - 1] + debrisCount); n++) {
					if (actors[n].body.getShape().getType() == GameState.bombType
							&& actors[n].body.getPosition().getY() >= 60) {
						Body bomb = actors[n].body;
						if ((bomb.getPosition().getX() - 17 > actor.getPosition().getX() - 17
								&& bomb.getPosition().getX() - 15 < actor.getPosition().getX() + 17
								|| bomb.getPosition().getX() + 15 > actor.getPosition().getX() - 17
										&& bomb.getPosition().getX() + 15 < actor.getPosition().getX() + 17)
								&& (bomb.getPosition().getY() - 15 > actor.getPosition().getY() - 17
										&& bomb.getPosition().getY() - 15 < actor.getPosition().getY() + 17
										|| bomb.getPosition().getY() + 15 > actor.getPosition().getY() - 17
												&& bomb.getPosition().getY() + 15 < actor.getPosition().getY() + 17)) {
							bombExploding = true;
							bombCount++;
							explodeClear = 0;
							blastFrame = 0;
						}
						if (bombExploding) {
							explodeTicks++;
						}
						// On the first explosion frame, nine debris bodies fan out from the bomb,
						// filling slot block 0, 9 or 18 according to bombCount. debrisCount grows
						// by nine so the actor loops skip them, and the bomb becomes type 900, the
						// blast, and stops colliding.
						if (explodeTicks == 1) {
							debrisCount = 9 * bombCount;
							if (bombCount == 1) {
								for (int k = 0; k < 9; k++) {
									if (k < 10) {
										// The first set leaves at angles 0, 40, ..., 320 degrees
										// with speed 1000.
										cosB = Math.cos(k * 40 * 0.017453292519943295);
										sinB = Math.sin(k * 40 * 0.017453292519943295);
										debrisVelX = (int) (cosB * 1000.0);
										debrisVelY = (int) (sinB * 1000.0);
									} else {
										cosB = Math.cos((10 - k) * 40 * 0.017453292519943295);
										sinB = Math.sin((10 - k) * 40 * 0.017453292519943295);
										debrisVelX = (int) (cosB * 1000.0);
										debrisVelY = (int) (sinB * 1000.0);
									}
									debris[k] = new Debris(bomb.getPosition().getX(), bomb.getPosition().getY(),
											Vec2.of(debrisVelX, debrisVelY));
									world.addBody(debris[k].body);
								}
							} else if (bombCount == 2) {
								for (int k = 9; k < 18; k++) {
									if (k < 10) {
										cosB = Math.cos(k * 40 * 0.017453292519943295);
										sinB = Math.sin(k * 40 * 0.017453292519943295);
										debrisVelX = (int) (cosB * 1000.0);
										debrisVelY = (int) (sinB * 1000.0);
									} else {
										cosB = Math.cos((10 - k) * 40 * 0.017453292519943295);
										sinB = Math.sin((10 - k) * 40 * 0.017453292519943295);
										debrisVelX = (int) (cosB * 1000.0);
										debrisVelY = (int) (sinB * 1000.0);
									}
									debris[k] = new Debris(bomb.getPosition().getX(), bomb.getPosition().getY(),
											Vec2.of(debrisVelX, debrisVelY));
									world.addBody(debris[k].body);
								}
							} else if (bombCount == 3) {
								for (int k = 18; k < 27; k++) {
									if (k < 10) {
										cosB = Math.cos(k * 40 * 0.017453292519943295);
										sinB = Math.sin(k * 40 * 0.017453292519943295);
										debrisVelX = (int) (cosB * 700.0);
										debrisVelY = (int) (sinB * 700.0);
									} else {
										cosB = Math.cos((10 - k) * 40 * 0.017453292519943295);
										sinB = Math.sin((10 - k) * 40 * 0.017453292519943295);
										debrisVelX = (int) (cosB * 700.0);
										debrisVelY = (int) (sinB * 700.0);
									}
									debris[k] = new Debris(bomb.getPosition().getX(), bomb.getPosition().getY(),
											Vec2.of(debrisVelX, debrisVelY));
									world.addBody(debris[k].body);
								}
							}
							bomb.getShape().setType(900);
							bomb.setEnabled(false);
							bomb.setDynamic(false);
						}
					}
				}
			}

			Body actor = actors[i].body;
			// Shape radii are stored in 20.12 fixed point.
			int actorRadius = actor.getShape().getRadius() >> 12;
			for (int k = 0; k < goalCount; k++) {
				Body goal = goals[k].body;
				// A goal of type 7 or 9 breaks when an actor edge (centre ± radius) falls within
				// 15 px of the goal centre on both axes. It then becomes type 8 and counts once.
				if ((goal.getShape().getType() == 7 || goal.getShape().getType() == 9)
						&& actor.getShape().getType() != 900
						&& (actor.getPosition().getX() - actorRadius >= goal.getPosition().getX() - 15
								&& actor.getPosition().getX() - actorRadius <= goal.getPosition().getX() + 15
								|| actor.getPosition().getX() + actorRadius >= goal.getPosition().getX() - 15
										&& actor.getPosition().getX() + actorRadius <= goal.getPosition().getX() + 15)
						&& (actor.getPosition().getY() - actorRadius >= goal.getPosition().getY() - 15
								&& actor.getPosition().getY() - actorRadius <= goal.getPosition().getY() + 15
								|| actor.getPosition().getY() + actorRadius >= goal.getPosition().getY() - 15
										&& actor.getPosition().getY() + actorRadius <= goal.getPosition().getY() + 15)) {
					goal.getShape().setType(8);
					goalsHit++;
				}
				// The win is declared when the count matches goalCount, and the score at that
				// moment is the time left.
				if (goalsHit == goalCount) {
					levelComplete = true;
					levelScore = (int) timeLeft;
				}
			}

			// Runs each frame after the win. With only levelEnding set, animTicks goes 4, 8, 12,
			// so levelTicks starts counting on the third frame and then rises every frame: at 5
			// the stars and scores are saved, at 40 play ends.
			if (levelComplete) {
				timerRunning = false;
				levelStarted = false;
				collectingStars = true;
				levelEnding = true;
				if (levelTicks == 5) {
					if (currentLevel < GameState.levelCount) {
						ScoreStore.setUnlocked(currentLevel, true);
					}
					overallScore = 0;
					// Stars come from levelScore against the level threshold: at or above it gives
					// 3, up to 20 below gives 2, anything lower gives 1. With a threshold of 900,
					// scores of 905, 885 and 870 give 3, 2 and 1.
					if (levelScore >= GameState.starThresholds[currentLevel - 1]) {
						starCount = 3;
						ScoreStore.setStars(3, currentLevel - 1);
					} else if (levelScore < GameState.starThresholds[currentLevel - 1]
							&& levelScore >= GameState.starThresholds[currentLevel - 1] - 20) {
						starCount = 2;
						ScoreStore.setStars(2, currentLevel - 1);
					} else {
						starCount = 1;
						ScoreStore.setStars(1, currentLevel - 1);
					}

					// Each shot not yet fired is worth 500. shotsLeft is the shots remaining minus
					// one, so two remaining shots give a bonus of 1000.
					bonusScore = (GameState.shotsLeft + 1) * 500;
					totalScore = levelScore + bonusScore;
					ScoreStore.saveScore(currentLevel - 1, totalScore);
					// overallScore is the sum of every stored level score.
					for (int m = 0; m < GameState.levelCount; m++) {
						overallScore = overallScore + ScoreStore.levelScores[m];
					}
					updateAchievements();
					// Every third level can announce the achievement for its group of three
					// levels.
					if (currentLevel % 3 == 0 && achievements[currentLevel / 3 - 1]) {
						achievementPending = true;
					}
				} else if (levelTicks == 40) {
					levelEnding = false;
					timerRunning = false;
					// Levels 10, 20 and 30 show the promotion banner in place of the result
					// screen.
					if (currentLevel % 10 != 0) {
						GameState.state = 5;
					} else {
						bonusInfo = true;
					}
				}
			}
		}
		// Static geometry is drawn after the actors.
		paintTriangles(g);

		drawCircles(g);
		drawGoals(g);
		// For the first or second bomb, the frame after the explosion disables that bomb's debris
		// and resets the explosion flags.
		if (explodeClear == 1) {
			if (bombCount == 1) {
				for (int i = 0; i < 9; i++) {
					debris[i].body.setEnabled(false);
				}
			} else if (bombCount == 2) {
				for (int i = 9; i < 18; i++) {
					debris[i].body.setEnabled(false);
				}
			}
			bombExploding = false;
			explodeTicks = 0;
			explodeClear = 0;
		}
		// HUD: level, remaining score, and shots left counting the waiting one (shotsLeft + 1),
		// floored at 0.
		menuFont.drawString(g, "Level : " + currentLevel, scaleX(40), 5, 0);
		levelFont.drawString(g, "score:" + timeLeft, scaleX(70), scaleY(93), 0);
		g.drawImage(blackPenguin, scaleX(80), 5, 0);
		if (currentLevel > 0) {
			if (GameState.shotsLeft >= -1) {
				menuFont.drawString(g, "X" + (GameState.shotsLeft + 1), scaleX(85), 5, 0);
			} else {
				menuFont.drawString(g, "X0", scaleX(85), 5, 0);
			}
		}

		if (levelEnding) {
			animTicks += 4;
			if (animTicks >= 10) {
				levelTicks++;
			}
		}

		// animTicks goes 3, 6, 9, 12 and wraps, so penguinTicks rises every fourth frame and the
		// 50 that checkLevelEnd waits for takes 200 frames.
		if (timerRunning) {
			animTicks += 3;
			if (animTicks >= 10) {
				penguinTicks++;
				animTicks = 0;
			}
		}

		// Level features follow, each at fixed positions given in percent of the screen.
		if (currentLevel == 6) {
			// Level 6's gate sends a penguin to the exit, falling at 200 (exit kind 3).
			applyTeleport(g, teleportGate, scaleX(88), scaleY(25), teleportExit, scaleX(80), scaleY(58), 3,
					teleportW, teleportH, exitW, exitH);
		}

		if (currentLevel == 30) {
			switchX = scaleX(93);
			switchY = scaleY(25);
			// drawSwitch reads switchPressed from the previous frame, because paintGates updates it
			// afterwards, so the pressed image appears one frame late.
			drawSwitch(g, switchX, switchY, 0, switchPressed);
			paintGates(g, 0, GameState.upGateType, 1);
			// The portal and powerup are drawn after the gates each frame.
			paintPortal(g, multifireSprite, scaleX(50), scaleY(83), 3);
			paintPowerup(g, scaleX(90), scaleY(50), 1);
		}

		if (currentLevel == 17) {
			applyDirectionalForce(g, multifireSprite, scaleX(5), scaleY(47), 1);
			applyDirectionalForce(g, multifireSprite, scaleX(95), scaleY(45), 1);
			applyDirectionalForce(g, multifireSprite, scaleX(5), scaleY(85), 2);
			applyDirectionalForce(g, multifireSprite, scaleX(95), scaleY(85), 3);
			paintPortal(g, multifireSprite, scaleX(50), scaleY(45), 3);
		}
		if (currentLevel == 11) {
			switchX = scaleX(3);
			switchY = scaleY(35);
			drawSwitch(g, switchX, switchY, 2, switchPressed);
			paintGates(g, 2, GameState.rightGateType, 2);
		}

		if (currentLevel == 12) {
			switchX = scaleX(3);
			switchY = scaleY(35);
			drawSwitch(g, switchX, switchY, 2, switchPressed);
			paintGates(g, 2, GameState.upGateType, 1);
			applyTeleport(g, teleportGate, scaleX(88), scaleY(25), teleportExit, scaleX(80), scaleY(60), 3,
					teleportW, teleportH, exitW, exitH);
		}
		if (currentLevel == 19) {
			paintPowerup(g, scaleX(95), scaleY(80), 3);
		}

		if (currentLevel == 20) {
			paintPowerup(g, scaleX(25), scaleY(90), 3);
			applyTeleport(g, teleportGate, scaleX(93), scaleY(40), teleportPad, scaleX(5), scaleY(70), 1, teleportW,
					teleportH, teleportW, teleportH);
		}
		if (currentLevel == 25) {
			switchX = scaleX(94);
			switchY = scaleY(30);
			drawSwitch(g, switchX, switchY, 0, switchPressed);
			paintGates(g, 0, GameState.rightGateType, 2);
			paintPowerup(g, scaleX(73), scaleY(58), 1);
		}

		if (currentLevel == 22) {
			paintPowerup(g, scaleX(48), scaleY(30), 3);
		}

		if (currentLevel == 8) {
			applyTeleport(g, teleportGate, scaleX(40), scaleY(25), teleportExit, scaleX(50), scaleY(25), 3,
					teleportW, teleportH, exitW, exitH);
			applyTeleport(g, teleportGate, scaleX(40), scaleY(65), teleportExit, scaleX(75), scaleY(25), 3,
					teleportW, teleportH, exitW, exitH);
		}
		if (currentLevel == 23) {
			paintPortal(g, multifireSprite, scaleX(27), scaleY(85), 3);
			paintPowerup(g, scaleX(92), scaleY(65), 3);
			applyTeleport(g, teleportGateAlt, scaleX(5), scaleY(75), teleportPad, scaleX(70), scaleY(23), 1,
					teleportW, teleportH, exitW, exitH);
		}

		if (currentLevel == 18) {
			applyTeleport(g, teleportGate, scaleX(95), scaleY(66), teleportPad, scaleX(29), scaleY(78), 1,
					teleportW, teleportH, exitW, exitH);
			applyDirectionalForce(g, multifireSprite, scaleX(37), scaleY(33), 1);
		}
		if (currentLevel == 27) {
			applyDirectionalForce(g, multifireSprite, scaleX(5), scaleY(86) + 1, 2);
			paintPowerup(g, scaleX(41), scaleY(40), 3);
			paintPowerup(g, scaleX(59), scaleY(40), 1);
		}

		if (currentLevel == 24) {
			paintPowerup(g, scaleX(17), scaleY(78), 1);
		}

		if (currentLevel == 26) {
			paintPowerup(g, scaleX(93), scaleY(26), 1);
			switchX = scaleX(93);
			switchY = scaleY(45);
			drawSwitch(g, switchX, switchY, 0, switchPressed);
			paintGates(g, 0, GameState.leftGateType, 0);
		}

		if (currentLevel == 28) {
			applyDirectionalForce(g, multifireSprite, scaleX(5), scaleY(85), 2);
			switchX = scaleX(88);
			switchY = scaleY(25);
			drawSwitch(g, switchX, switchY, 6, switchPressed);
			paintGates(g, 6, GameState.rightGateType, 2);
			paintPowerup(g, scaleX(65), scaleY(88), 1);
			paintPowerup(g, scaleX(75), scaleY(30), 2);
		}
		if (currentLevel == 16) {
			switchX = scaleX(96);
			switchY = scaleY(35);
			drawSwitch(g, switchX, switchY, 0, switchPressed);
			paintGates(g, 0, GameState.downGateType, 3);
			applyTeleport(g, teleportGate, scaleX(55), scaleY(70), teleportExit, scaleX(80), scaleY(60), 3,
					teleportW, teleportH, exitW, exitH);
		}

		if (currentLevel == 21) {
			paintPowerup(g, scaleX(20), scaleY(32), 3);
		}

		if (currentLevel == 13) {
			switchX = scaleX(85);
			switchY = scaleY(48);
			drawSwitch(g, switchX, switchY, 4, switchPressed);
			paintGates(g, 4, GameState.downGateType, 3);
			applyTeleport(g, teleportGate, scaleX(55), scaleY(70), teleportExit, scaleX(82), scaleY(25), 4,
					teleportW, teleportH, exitW, exitH);
		}

		if (currentLevel == 29) {
			applyDirectionalForce(g, multifireSprite, scaleX(20), scaleY(35), 1);
			applyDirectionalForce(g, multifireSprite, scaleX(65), scaleY(85), 0);
		}

		// checkLevelEnd can leave play for the result screen after the last shot or when the score
		// reaches 0.
		checkLevelEnd();

		if (currentLevel % 10 == 0 && bonusInfo) {
			paintLevelBanner(g);
		}
		// The achievement banner shows for 30 frames, then is marked as shown in the store so it
		// appears only once.
		if (levelComplete && currentLevel % 3 == 0 && achievementPending && achievements[currentLevel / 3 - 1]
				&& !ScoreStore.isAchievementShown(currentLevel / 3 - 1)) {
			starFrames++;
			drawPanel(g, 0, 0, 320, scaleY(20), false);
			achievementSprite.paintAnimFrame(g, currentLevel / 3 - 1, 0, scaleX(3), scaleY(3), 0);
			levelFont.drawString(g, "Collected " + currentLevel * 3 + " Stars Consecutively", scaleX(20), scaleY(8),
					0);
			if (starFrames == 30) {
				achievementPending = false;
				ScoreStore.setAchievementShown(currentLevel / 3 - 1, true);
				starFrames = 0;
			}
		}

		// The launcher moves 4 px per frame while the key is held, stopping once x is 12 or lower
		// on the left or 308 or higher on the right.
		if (slideX > 12 && scrollingLeft) {
			slideX = slideX - 4;
		}
		if (slideX < 308 && scrollingRight) {
			slideX = slideX + 4;
		}

		// Star animations restart every frame of play, so the result screen starts them from the
		// beginning.
		for (int k = 0; k < 3; k++) {
			starIcons[k].reset();
		}
	}

	/**
	 * Draws the promotion banners after levels 10, 20 and 30, each with a download button under
	 * it. The selected banner's button uses the right half of downloadImage and the other button
	 * the left half.
	 */
	private void paintLevelBanner(Graphics g) {
		if (leftBanner) {
			leftIconOffset = downloadImage.getWidth() / 2;
		} else {
			leftIconOffset = 0;
		}
		if (rightBanner) {
			rightIconOffset = downloadImage.getWidth() / 2;
		} else {
			rightIconOffset = 0;
		}

		drawPanel(g, boxX, boxY, boxW, boxH, true);

		if (currentLevel == 10) {
			g.drawImage(bannerImages[0], scaleX(13), scaleY(25), 0);
			g.drawRegion(downloadImage, leftIconOffset, 0, downloadImage.getWidth() / 2, downloadImage.getHeight(), 0,
					scaleX(21), scaleY(28) + bannerImages[0].getHeight(), 0);
			g.drawImage(bannerImages[1], scaleX(55), scaleY(25), 0);
			g.drawRegion(downloadImage, rightIconOffset, 0, downloadImage.getWidth() / 2, downloadImage.getHeight(), 0,
					scaleX(63), scaleY(28) + bannerImages[0].getHeight(), 0);
		}

		if (currentLevel == 20) {
			g.drawImage(bannerImages[2], scaleX(13), scaleY(25), 0);
			g.drawRegion(downloadImage, leftIconOffset, 0, downloadImage.getWidth() / 2, downloadImage.getHeight(), 0,
					scaleX(21), scaleY(28) + bannerImages[0].getHeight(), 0);
			g.drawImage(bannerImages[3], scaleX(55), scaleY(25), 0);
			g.drawRegion(downloadImage, rightIconOffset, 0, downloadImage.getWidth() / 2, downloadImage.getHeight(), 0,
					scaleX(63), scaleY(28) + bannerImages[0].getHeight(), 0);
		}

		if (currentLevel == 30) {
			g.drawImage(bannerImages[4], scaleX(35), scaleY(25), 0);
			g.drawRegion(downloadImage, leftIconOffset, 0, downloadImage.getWidth() / 2, downloadImage.getHeight(), 0,
					scaleX(43), scaleY(28) + bannerImages[0].getHeight(), 0);
		}
	}

	/**
	 * Fills polygon bodies as a fan of triangles from the last vertex: triangle i joins vertices
	 * i, i + 1 and the last vertex. Colour depends on shape type: pale for ice, broken goals,
	 * gates and type 2; dark for blocks, walls and types 6, 12 and 40; pink for type 34.
	 */
	private void paintTriangles(Graphics g) {
		Body[] targetBodies = world.getBodies();
		for (int k = 0; k < world.getBodyCount(); k++) {
			Vec2[] vertices;
			if ((vertices = targetBodies[k].getVertices()).length > 0
					&& (targetBodies[k].getShape().getType() == GameState.iceType
							|| targetBodies[k].getShape().getType() == 8 || targetBodies[k].getShape().getType() == 24
							|| targetBodies[k].getShape().getType() == GameState.downGateType
							|| targetBodies[k].getShape().getType() == GameState.leftGateType
							|| targetBodies[k].getShape().getType() == GameState.rightGateType
							|| targetBodies[k].getShape().getType() == GameState.upGateType)) {
				for (int ii = 0; ii < vertices.length - 1; ii++) {
					g.setColor(200, 224, 242);
					g.fillTriangle(vertices[ii].getX(), vertices[ii].getY(), vertices[ii + 1].getX(), vertices[ii + 1].getY(),
							vertices[vertices.length - 1].getX(), vertices[vertices.length - 1].getY());
				}
			}
			if ((vertices.length > 0 && targetBodies[k].getShape().getType() == 40)
					|| targetBodies[k].getShape().getType() == GameState.movingBlockType
					|| targetBodies[k].getShape().getType() == GameState.movingBlockAltType
					|| targetBodies[k].getShape().getType() == 6
					|| targetBodies[k].getShape().getType() == GameState.wallType) {
				for (int ii = 0; ii < vertices.length - 1; ii++) {
					g.setColor(0, 86, 159);
					g.fillTriangle(vertices[ii].getX(), vertices[ii].getY(), vertices[ii + 1].getX(), vertices[ii + 1].getY(),
							vertices[vertices.length - 1].getX(), vertices[vertices.length - 1].getY());
				}
			}
			if (vertices.length > 0 && targetBodies[k].getShape().getType() == 12) {
				for (int ii = 0; ii < vertices.length - 1; ii++) {
					g.setColor(0, 86, 159);
					g.fillTriangle(vertices[ii].getX(), vertices[ii].getY(), vertices[ii + 1].getX(), vertices[ii + 1].getY(),
							vertices[vertices.length - 1].getX(), vertices[vertices.length - 1].getY());
				}
			}
			if (vertices.length > 0 && targetBodies[k].getShape().getType() == 2) {
				for (int ii = 0; ii < vertices.length - 1; ii++) {
					g.setColor(200, 224, 242);
					g.fillTriangle(vertices[ii].getX(), vertices[ii].getY(), vertices[ii + 1].getX(), vertices[ii + 1].getY(),
							vertices[vertices.length - 1].getX(), vertices[vertices.length - 1].getY());
				}
			}
			if (vertices.length > 0 && targetBodies[k].getShape().getType() == 34) {
				for (int ii = 0; ii < vertices.length - 1; ii++) {
					g.setColor(248, 34, 136);
					g.fillTriangle(vertices[ii].getX(), vertices[ii].getY(), vertices[ii + 1].getX(), vertices[ii + 1].getY(),
							vertices[vertices.length - 1].getX(), vertices[vertices.length - 1].getY());
				}
			}
		}
	}

	/**
	 * Returns whether the actor at index is near a pad. Across, the actor's centre must lie
	 * between baseX and baseX + 20, or a point 20 px to either side between baseX − 10 and baseX +
	 * 20. Down, the centre or either of those points must lie within baseY ± 10.
	 */
	private boolean isNearActor(int baseX, int baseY, int index, int w, int h) {
		if (((actors[index].body.getPosition().getX() - 20 > baseX - 10
				&& actors[index].body.getPosition().getX() - 20 < baseX + 20)
				|| (actors[index].body.getPosition().getX() + 20 > baseX - 10
						&& actors[index].body.getPosition().getX() + 20 < baseX + 20)
				|| (actors[index].body.getPosition().getX() > baseX
						&& actors[index].body.getPosition().getX() < baseX + 20))
				&& ((actors[index].body.getPosition().getY() - 20 > baseY - 10
						&& actors[index].body.getPosition().getY() - 20 < baseY + 10)
						|| (actors[index].body.getPosition().getY() + 20 > baseY - 10
								&& actors[index].body.getPosition().getY() + 20 < baseY + 10)
						|| (actors[index].body.getPosition().getY() > baseY - 10
								&& actors[index].body.getPosition().getY() < baseY + 10))) {
			return true;
		}
		return false;
	}

	/**
	 * An actor inside a 20 px box around the portal is split: a clone of its type appears 20 px to
	 * the right with 200 added to its rightward speed, and the actor is put 20 px to the left
	 * moving left at 200. maxActors caps clones per attempt, and the doubled actor array on portal
	 * levels leaves room for them. The clone lands exactly on the box edge, so it is not split
	 * again in the same pass.
	 */
	private void paintPortal(Graphics g, SpriteSheet portal, int portalX, int portalY, int anim) {
		portal.paintFrame(g, 4, portalX, portalY, 0);
		for (int m = 0; m < world.getBodyCount() - (LevelData.staticBodyCounts[currentLevel - 1] + debrisCount); m++) {
			if (actors[m].body.getPosition().getX() > portalX - 20 && actors[m].body.getPosition().getX() < portalX + 20
					&& actors[m].body.getPosition().getY() > portalY - 20
					&& actors[m].body.getPosition().getY() < portalY + 20 && portalClones < maxActors) {
				portalClones++;
				actors[actorCount + 1] = new Actor(portalX + 20, portalY, actors[m].body.getShape().getType(), shotSize,
						true, true, actorSize);
				actors[m].body.getPosition().set(Vec2.of(portalX - 20, portalY));
				actors[actorCount + 1].body.getVelocity().add(Vec2.of(200, 0));
				actors[m].body.getVelocity().set(Vec2.of(-200, 0));
				world.addBody(actors[actorCount + 1].body);
				actorCount = actorCount + 1;
			}
		}
	}

	/**
	 * After the last shot it waits 50 penguinTicks (200 frames) for goals before showing the
	 * result; a score of 0 ends the attempt at once.
	 */
	private void checkLevelEnd() {
		if (GameState.shotsLeft < 0) {
			timerRunning = true;
			if (penguinTicks == 50) {
				GameState.state = 5;
				timerRunning = false;
			}
		} else if (timeLeft == 0L) {
			GameState.state = 5;
			timerRunning = false;
		}
	}

	/**
	 * Launches an ad at the end placement; the zone settings are passed in the table.
	 */
	private void showAd() {
		Hashtable zoneData = new Hashtable();
		zoneData.put("zoneId", "YOUR_ZONE_ID");
		zoneData.put("showAt", "end");
		new AdLauncher(midlet, zoneData);
	}

	/**
	 * Moves to the next level, showing its tutorial first when one is pending; at the last level
	 * it does nothing.
	 */
	public final void nextLevel() {
		if (currentLevel < GameState.levelCount) {
			currentLevel++;
			// Each tutorialPending entry stands for one tutorial level: 1, 2, 6, 7, 11, 14, 17, 19,
			// 24 and 28. The constructor sets all of them, so each tutorial shows once per run
			// before its level loads.
			if ((currentLevel == 1 && tutorialPending[0]) || (currentLevel == 2 && tutorialPending[1])
					|| (currentLevel == 6 && tutorialPending[2]) || (currentLevel == 7 && tutorialPending[3])
					|| (currentLevel == 11 && tutorialPending[4]) || (currentLevel == 14 && tutorialPending[5])
					|| (currentLevel == 17 && tutorialPending[6]) || (currentLevel == 19 && tutorialPending[7])
					|| (currentLevel == 24 && tutorialPending[8]) || (currentLevel == 28 && tutorialPending[9])) {
				GameState.state = 14;
				GameState.scoreSubmitted = false;
				return;
			}
			loadLevel();
			GameState.scoreSubmitted = false;
		}
	}

	// Keeps the waiting penguin under the launcher as it slides along the top edge.
	private void moveWaitingPenguin() {
		for (int k = 0; k < world.getBodyCount() - (LevelData.staticBodyCounts[currentLevel - 1] + debrisCount); k++) {
			Vec2[] vertices = actors[k].body.getVertices();
			int actorRadius = actors[k].body.getShape().getRadius() >> 12;
			if (vertices.length == 1 && actors[k].body.getPosition().getY() - actorRadius == 0 && levelStarted
					&& k <= actorCount) {
				actors[k].body.moveTo(Vec2.of(slideX, actors[k].body.getPosition().getY()));
			}
		}
	}

	/**
	 * Switch frames come in pairs: type for released and type + 1 for pressed.
	 */
	private static void drawSwitch(Graphics g, int x, int y, int type, boolean hit) {
		if (!hit) {
			switchSprite.paintFrame(g, type, x, y, 0);
			return;
		}
		switchSprite.paintFrame(g, type + 1, x, y, 0);
	}

	private boolean isSolidAt(double cx, double cy) {
		// row holds the tile row (from cy) and col the tile column (from cx), because
		// TiledLayer.getCell takes the column first. With 10 px tiles, the point (105, 47) reads
		// cell column 10, row 4. Callers must keep the point inside 0..319 by 0..239, or getCell
		// throws.
		int row = (int) Math.floor(cy / tileH);
		int col = (int) Math.floor(cx / tileW);
		// Only the listed tile indices are solid; any other index, including 0 for an empty cell,
		// is open.
		if (tileLayer.getCell(col, row) == 54 || tileLayer.getCell(col, row) == 55 || tileLayer.getCell(col, row) == 56
				|| tileLayer.getCell(col, row) == 57 || tileLayer.getCell(col, row) == 58 || tileLayer.getCell(col, row) == 59
				|| tileLayer.getCell(col, row) == 60 || tileLayer.getCell(col, row) == 61 || tileLayer.getCell(col, row) == 62
				|| tileLayer.getCell(col, row) == 63 || tileLayer.getCell(col, row) == 18 || tileLayer.getCell(col, row) == 19
				|| tileLayer.getCell(col, row) == 20 || tileLayer.getCell(col, row) == 21 || tileLayer.getCell(col, row) == 75
				|| tileLayer.getCell(col, row) == 76 || tileLayer.getCell(col, row) == 77 || tileLayer.getCell(col, row) == 78
				|| tileLayer.getCell(col, row) == 79 || tileLayer.getCell(col, row) == 80 || tileLayer.getCell(col, row) == 81
				|| tileLayer.getCell(col, row) == 82 || tileLayer.getCell(col, row) == 83 || tileLayer.getCell(col, row) == 84
				|| tileLayer.getCell(col, row) == 39 || tileLayer.getCell(col, row) == 40 || tileLayer.getCell(col, row) == 41
				|| tileLayer.getCell(col, row) == 42 || tileLayer.getCell(col, row) == 96 || tileLayer.getCell(col, row) == 97
				|| tileLayer.getCell(col, row) == 98 || tileLayer.getCell(col, row) == 99 || tileLayer.getCell(col, row) == 100
				|| tileLayer.getCell(col, row) == 101 || tileLayer.getCell(col, row) == 102
				|| tileLayer.getCell(col, row) == 103 || tileLayer.getCell(col, row) == 104
				|| tileLayer.getCell(col, row) == 105 || tileLayer.getCell(col, row) == 117
				|| tileLayer.getCell(col, row) == 118 || tileLayer.getCell(col, row) == 119
				|| tileLayer.getCell(col, row) == 120 || tileLayer.getCell(col, row) == 121
				|| tileLayer.getCell(col, row) == 122 || tileLayer.getCell(col, row) == 123
				|| tileLayer.getCell(col, row) == 124 || tileLayer.getCell(col, row) == 125
				|| tileLayer.getCell(col, row) == 126) {
			isSolid = true;
		} else {
			isSolid = false;
		}
		return isSolid;
	}

	/**
	 * x1 + (x2 - x1) is x2, so the push applies strictly between y1 and y2.
	 */
	private static void applyDownForce(Body body, int y1, int y2, int force) {
		if (body.getPosition().getY() > y1 && body.getPosition().getY() < y1 + (y2 - y1)) {
			body.getVelocity().set(Vec2.of(0, force));
		}
	}

	/**
	 * The band is fixed at 150 to 180, whatever y1 and y2 are.
	 */
	private static void applyUpForce(Body body, int y1, int y2, int force) {
		if (body.getPosition().getY() > 150 && body.getPosition().getY() < 180) {
			body.getVelocity().set(Vec2.of(0, -force));
		}
	}

	/**
	 * The same open band test on x, from x1 to x2.
	 */
	private static void applyLeftForce(Body body, int x1, int x2, int force) {
		if (body.getPosition().getX() > x1 && body.getPosition().getX() < x1 + (x2 - x1)) {
			body.getVelocity().set(Vec2.of(-force, 0));
		}
	}

	private static void applyRightForce(Body body, int x1, int x2, int force) {
		if (body.getPosition().getX() > x1 && body.getPosition().getX() < x1 + (x2 - x1)) {
			body.getVelocity().set(Vec2.of(force, 0));
		}
	}

	/**
	 * Draws a gate pair and moves any penguin or small penguin whose centre is within 10 px of the
	 * entry frame to the exit centre. exitKind sets the new velocity: 0 left at 100, 1 right at
	 * 200, 2 vertical at minus twice the current vertical speed, 3 down at 200, 4 up at 500.
	 */
	private void applyTeleport(Graphics g, SheetSprite entryGate, int entryX, int entryY, SheetSprite exitGate,
			int exitX, int exitY, int exitKind, int entryWidth, int entryHeight, int exitWidth,
			int exitHeight) {
		entryGate.paint(g, entryX, entryY, 0, true);
		exitGate.paint(g, exitX, exitY, 0, true);
		for (int k = 0; k < world.getBodyCount() - (LevelData.staticBodyCounts[currentLevel - 1] + debrisCount); k++) {
			if (actors[k].body.getShape().getType() == GameState.penguinType
					|| actors[k].body.getShape().getType() == GameState.penguinAltType
					|| actors[k].body.getShape().getType() == 3) {
				if (actors[k].body.getPosition().getX() > entryX - 10
						&& actors[k].body.getPosition().getX() < entryX + entryWidth + 10
						&& actors[k].body.getPosition().getY() > entryY - 10
						&& actors[k].body.getPosition().getY() < entryY + entryHeight + 10) {
					inRange = true;
				} else {
					inRange = false;
				}
				if (inRange) {
					switch (exitKind) {
					case 0:
						actors[k].body.getPosition().set(Vec2.of(exitX + exitWidth / 2, exitY + exitHeight / 2));
						actors[k].body.getVelocity().set(Vec2.of(-100, 0));
						break;
					case 1:
						actors[k].body.getPosition().set(Vec2.of(exitX + exitWidth / 2, exitY + exitHeight / 2));
						// On levels 18, 20 and 21 the method returns after the first teleport, so
						// later actors wait for the next frame.
						if (currentLevel != 20 && currentLevel != 21 && currentLevel != 18) {
							actors[k].body.getVelocity().set(Vec2.of(200, 0));
							break;
						}
						actors[k].body.getVelocity().set(Vec2.of(200, 0));
						return;
					case 2:
						actors[k].body.getPosition().set(Vec2.of(exitX + exitWidth / 2, exitY + exitHeight / 2));
						actors[k].body.getVelocity().set(Vec2.of(0, -2 * actors[k].body.getVelocity().getY()));
						break;
					case 3:
						actors[k].body.getPosition().set(Vec2.of(exitX + exitWidth / 2, exitY + exitHeight / 2));
						actors[k].body.getVelocity().set(Vec2.of(0, 200));
						break;
					case 4:
						actors[k].body.getPosition().set(Vec2.of(exitX + exitWidth / 2, exitY + exitHeight / 2));
						actors[k].body.getVelocity().set(Vec2.of(0, -500));
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * A booster: a penguin, bomb or small penguin within 20 px of it gets its speed set to 400,
	 * where direction 0 is up, 1 down, 2 right and 3 left. These codes differ from paintGates,
	 * where 1 means up.
	 */
	private void applyDirectionalForce(Graphics g, SpriteSheet arrows, int arrowX, int arrowY,
			int direction) {
		arrows.paintFrame(g, direction, arrowX, arrowY, 0);
		for (int i = 0; i < world.getBodyCount() - (LevelData.staticBodyCounts[currentLevel - 1] + debrisCount); i++) {
			if ((actors[i].body.getShape().getType() == GameState.penguinType
					|| actors[i].body.getShape().getType() == GameState.penguinAltType
					|| actors[i].body.getShape().getType() == GameState.bombType
					|| actors[i].body.getShape().getType() == 3)
					&& actors[i].body.getPosition().getX() > arrowX - 20
					&& actors[i].body.getPosition().getX() < arrowX + 20
					&& actors[i].body.getPosition().getY() > arrowY - 20
					&& actors[i].body.getPosition().getY() < arrowY + 20) {
				switch (direction) {
				case 0:
					actors[i].body.getVelocity().set(Vec2.of(0, -400));
					break;
				case 1:
					actors[i].body.getVelocity().set(Vec2.of(0, 400));
					break;
				case 2:
					actors[i].body.getVelocity().set(Vec2.of(400, 0));
					break;
				case 3:
					actors[i].body.getVelocity().set(Vec2.of(-400, 0));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Clears everything one attempt changes: timers, powerups, bombs, switches, star positions and
	 * counters. It sets shotsLeft to 0 for loadLevel to fill, and detaches the old tile layer.
	 */
	private void resetLevelState() {
		timeLeft = 1000L;
		goalsHit = 0;
		gravityDownHit = false;
		gravityUpHit = false;
		slideX = 55;
		shotSize = 15;
		smallPowerupState = 0;
		sparkTicks = 0;
		gravityUpState = 0;
		gravityDownState = 0;
		fireCount = 0;
		portalClones = 0;
		debrisCount = 0;
		explodeTicks = 0;
		bombCount = 0;
		bombExploding = false;
		levelAborted = false;
		smallShotMode = false;
		holdingBlocks = false;
		levelComplete = false;
		levelEnding = false;
		timerRunning = false;
		pendingSpawn = false;
		levelTicks = 0;
		penguinTicks = 0;
		starXs[0] = -500;
		starXs[1] = -500;
		starXs[2] = -500;
		collectIndex = 0;
		actorCount = 0;
		GameState.shotsLeft = 0;
		resultY = -300;
		badgeY = -200;
		switchTouched = false;
		switchPressed = false;
		if (tileLayer != null) {
			layerManager.remove(tileLayer);
		}
		for (int k = 0; k < 3; k++) {
			starIcons[k].reset();
		}
	}

	/**
	 * Builds the world for currentLevel: per-level counts, arrays, tiles, static bodies, goals and
	 * the first shot, then starts the score timer and enters play. It calls resetLevelState first
	 * because actorCount and the other counters index the new arrays from zero.
	 */
	private void loadLevel() {
		resetLevelState();
		world = new PhysicsWorld();
		new Vec2();
		GameState.showRibbon = false;

		if (currentLevel == 6 || currentLevel == 25 || currentLevel == 22 || currentLevel == 23 || currentLevel == 28
				|| currentLevel == 16 || currentLevel == 29) {
			extraActors = 1;
		} else if (currentLevel == 5) {
			extraActors = 2;
		} else {
			extraActors = 0;
		}
		if (currentLevel == 2 || currentLevel == 3 || currentLevel == 25 || currentLevel == 22 || currentLevel == 23
				|| currentLevel == 4 || currentLevel == 29 || currentLevel == 9 || currentLevel == 28) {
			debrisSets = 1;
		} else if (currentLevel == 5) {
			debrisSets = 2;
		} else {
			debrisSets = 0;
		}
		if (currentLevel == 30 || currentLevel == 17 || currentLevel == 23) {
			multiplier = 2;
		} else {
			multiplier = 1;
		}

		// maxActors is the level's shot count plus its pre-placed actors.
		maxActors = LevelData.shotCounts[currentLevel - 1] + extraActors;
		if (currentLevel == 30 || currentLevel == 17 || currentLevel == 8 || currentLevel == 23 || currentLevel == 15
				|| currentLevel == 29) {
			goalCount = 2;
		} else if (currentLevel == 7) {
			goalCount = 4;
		} else {
			goalCount = 1;
		}
		if (currentLevel == 10) {
			bonusLevel = true;
		} else {
			bonusLevel = false;
		}

		GameState.showRibbon = false;
		maxActors = LevelData.shotCounts[currentLevel - 1] + extraActors;
		if (currentLevel == 30 || currentLevel == 17 || currentLevel == 8 || currentLevel == 23 || currentLevel == 15
				|| currentLevel == 29) {
			goalCount = 2;
		} else if (currentLevel == 7) {
			goalCount = 4;
		} else {
			goalCount = 1;
		}
		if (currentLevel == 10) {
			bonusLevel = true;
		} else {
			bonusLevel = false;
		}
		actors = new Actor[maxActors * multiplier];
		debris = new Debris[debrisSets * 9];
		goals = new Goal[goalCount];
		layerManager = new LayerManager();
		// 240 / 10 and 320 / 10 give 24 rows and 32 columns.
		mapRows = 240 / tileH;
		mapCols = 320 / tileW;
		levelText = readTextResource("newArr");
		if (tilesetImage != null) {
			tileLayer = new TiledLayer(mapCols, mapRows, tilesetImage, tileW, tileH);
			for (int row = 0; row < mapRows; row++) {
				// A row's text sits between "levelN:row:" and the next "#". With
				// "level7:3:,0,18,19#", row 3 gets 0, 18 and 19 in columns 0 to 2.
				String key = "level" + currentLevel + ":" + row + ":";
				int start = levelText.indexOf(key) + key.length();
				String[] parts = splitString(levelText.substring(start, levelText.indexOf("#", start)), ",");
				for (int col = 0; col < parts.length; col++) {
					tileLayer.setCell(col, row, Integer.parseInt(parts[col]));
				}
			}
			tileLayer.setPosition(0, 0);
			layerManager.setViewWindow(0, 0, 320, 240);
			layerManager.append(tileLayer);
		}

		// Static bodies come from /Level_N.phy and go into the new world before the actors.
		levelResource = new LevelResource("/Level_" + currentLevel + ".phy");
		levelPhysics = PhysicsWorld.load(levelResource);

		if (deviceModel.indexOf("Nokia5288") == -1 && deviceModel.indexOf("Nokia5230") == -1
				&& deviceModel.indexOf("Nokia5233") == -1) {
			deviceModel.indexOf("Nokia5235");
		}
		world.addWorld(levelPhysics);

		// The HUD shows shotsLeft + 1, so this starts the display at the level's shot count.
		GameState.shotsLeft = LevelData.shotCounts[currentLevel - 1] - 1;

		for (int k = 0; k < goalCount; k++) {
			goals[k] = new Goal(goalX[currentLevel - 1][k], goalY[currentLevel - 1][k], bonusLevel);
		}

		spawnX = 55;
		spawnY = 15;
		pendingSubmit = false;
		pendingFeedback = false;

		if (currentLevel == 25 || currentLevel == 27 || currentLevel == 16 || currentLevel == 21) {
			actorSize = 80;
		} else {
			actorSize = 25;
		}

		// Levels with a pre-placed actor add it first, then the first shot at the launcher spawn,
		// and actorCount ends as the shot's index. Level 5 places a bomb and a penguin before the
		// shot.
		if (currentLevel == 6) {
			actors[actorCount] = new Actor(scaleX(65), scaleY(38), GameState.penguinType, 15, true, true, actorSize);
			world.addBody(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], 15, false,
					false, actorSize);
			world.addBody(actors[actorCount + 1].body);
			actorCount++;
		} else if (currentLevel == 22) {
			actors[actorCount] = new Actor(scaleX(90), scaleY(68), GameState.bombType, 15, true, true, actorSize);
			world.addBody(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], 15, false,
					false, actorSize);
			world.addBody(actors[actorCount + 1].body);
			actorCount++;
		} else if (currentLevel == 25) {
			actors[actorCount] = new Actor(290, 220, GameState.penguinType, 15, true, true, actorSize);
			world.addBody(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], 15, false,
					false, actorSize);
			world.addBody(actors[actorCount + 1].body);
			actorCount++;
		} else if (currentLevel == 5) {
			actors[actorCount] = new Actor(scaleX(5), scaleY(83), GameState.bombType, 15, true, true, actorSize);
			world.addBody(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(scaleX(38), scaleY(30), GameState.penguinType, 15, true, true,
					actorSize);
			world.addBody(actors[actorCount + 1].body);
			actorCount++;
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], 15, false,
					false, actorSize);
			world.addBody(actors[actorCount + 1].body);
			actorCount++;
		} else if (currentLevel == 23) {
			actors[actorCount] = new Actor(135, 165, GameState.bombType, 15, true, true, actorSize);
			world.addBody(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], 15, false,
					false, actorSize);
			world.addBody(actors[actorCount + 1].body);
			actorCount++;
		} else if (currentLevel == 28) {
			actors[actorCount] = new Actor(scaleX(90), scaleY(45), GameState.bombType, 15, true, true, actorSize);
			world.addBody(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], 15, false,
					false, actorSize);
			world.addBody(actors[actorCount + 1].body);
			actorCount++;
		} else if (currentLevel == 29) {
			actors[actorCount] = new Actor(scaleX(15), scaleY(70), GameState.bombType, 15, true, true, actorSize);
			world.addBody(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], 15, false,
					false, actorSize);
			world.addBody(actors[actorCount + 1].body);
			actorCount++;
		} else {
			actors[actorCount] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], 15, false, false,
					actorSize);
			world.addBody(actors[actorCount].body);
		}
		for (int k = 0; k < goalCount; k++) {
			world.addBody(goals[k].body);
		}

		// Score ticks are counted from here.
		lastTickTime = System.currentTimeMillis();
		levelStarted = true;
		GameState.state = 4;
	}

	/**
	 * Clips to 320 × 240 and draws the screen for the current state. Screens with animations
	 * advance them here, once per paint.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, 320, 240);
		switch (GameState.state) {
		case 1:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 320, 240);
			// Shows the logo for ticks 1 to 69 and the splash for 71 to 169; then the intro sheets
			// are released and the main menu slides in.
			introTicks++;
			if (introTicks < 70) {
				logoSprite.paint(g, (320 - introSprite.getFrameWidth(0)) / 5,
						(240 - introSprite.getFrameHeight(0)) / 2, 0, false);
			}
			if (introTicks > 70 && introTicks < 170) {
				splashSprite.paintAnimFrame(g, 0, 0, 0, 0, 0);
			}
			if (introTicks == 170) {
				introTicks = 0;
				introSprite.release();
				splashSprite.release();
				GameState.state = 2;
				mainSliding = true;
			}
			return;
		case 2:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 320, 240);
			g.setColor(0, 0, 0);
			menuBgSprite.paintFrame(g, 0, 100, 0, 0);
			menuRowGap = 10;
			menuColGap = 15;
			menuX = 12;
			menuY = 240 - (menuButtonSprite.getFrameHeight(0) + menuRowGap / 2);
			// Re-lights the current item on every paint.
			menuSelected[menuIndex - 1] = true;
			for (int k = 3; k >= 0; k--) {
				if (k % 2 == 0) {
					menuItemX = scaleX(67);
				} else {
					menuItemX = scaleX(65);
				}
				menuButtonSprite.paintAnimFrame(g, menuOrder[k], menuSelected[k] ? 1 : 0, menuItemX, mainSlideY[k], 0);
				menuBounds[k][0] = menuItemX;
				menuBounds[k][1] = mainSlideY[k];
			}
			// The four right-hand items drop in as in the pause menu; the first stops at 30 after
			// eight 10 px steps from -50.
			if (mainSliding) {
				if (mainSlideIndex < 4) {
					mainSlideY[mainSlideIndex] += 10;
					if (mainSlideY[mainSlideIndex] == mainSlideTarget) {
						mainSlideIndex++;
						if (mainSlideIndex < 4) {
							mainSlideY[mainSlideIndex] = mainSlideY[mainSlideIndex - 1];
							mainSlideTarget = mainSlideTarget + menuItemHeight + 16;
						}
					}
				} else {
					mainSliding = false;
				}
			}
			// Bottom row: item 4 from buttonSprite, items 5 to 7 spaced by the button width plus
			// 15, and item 8 at the right edge.
			for (int i = 0; i < 5; i++) {
				if (i == 0) {
					buttonSprite.paintAnimFrame(g, menuOrder[4], menuSelected[4] ? 1 : 0, menuX, menuY, 0);
					menuBounds[4][0] = menuX;
					menuBounds[4][1] = menuY;
					menuX = menuX + buttonWidth + menuColGap;
				}
				if (i > 0 && i < 4) {
					menuButtonSprite.paintAnimFrame(g, menuOrder[i + 4], menuSelected[i + 4] ? 1 : 0, menuX, menuY, 0);
					menuBounds[i + 4][0] = menuX;
					menuBounds[i + 4][1] = menuY;
					menuX = menuX + buttonWidth + menuColGap;
				}
				if (i == 4) {
					menuButtonSprite.paintAnimFrame(g, 3, menuSelected[8] ? 1 : 0,
							320 - (menuButtonSprite.getFrameWidth(0) + 15), menuY, 0);
					menuBounds[i + 4][0] = 320 - (menuButtonSprite.getFrameWidth(0) + 2);
					menuBounds[i + 4][1] = menuY;
				}
			}
			return;
		case 3:
			// Page slides move 40 px per frame; page 2 lies 320 px to the right.
			if (slidingLeft || slidingRight) {
				if (slidingLeft) {
					transitionOffset = transitionOffset + 40;
				}
				if (slidingRight) {
					transitionOffset = transitionOffset - 40;
				}
			}
			drawBackdrop(backgroundSprite, g);
			cursorX = baseX;
			cursorY = baseY;
			titleX = cursorX + 4;
			titleY = cursorY - 10;
			levelHeight = levelScreenSprite.getFrameHeight(0);
			levelWidth = levelScreenSprite.getFrameWidth(0);
			centerX = titleX + levelHeight / 2;
			centerY = titleY + levelHeight / 3;
			int levelNumber = 0;

			cursorX = cursorX - transitionOffset;
			titleX = titleX - transitionOffset;
			centerX = centerX - transitionOffset;

			if (transitionOffset == 320 && slidingLeft) {
				slidingLeft = false;
				screenPage = 2;
			}
			if (transitionOffset == 0 && slidingRight) {
				slidingRight = false;
				screenPage = 1;
			}
			// A transitionOffset of 320 always means page 2, so entering from pause with a level
			// above 15 opens on that page.
			if (transitionOffset == 320) {
				slidingRight = false;
				screenPage = 2;
			}

			levelHighlight[focusIndex] = true;
			for (int page = 0; page < 2; page++) {
				if (page == 0) {
					buttonSprite.paintAnimFrame(g, 2, navMidLit ? 1 : 0, cursorX - scaleX(4), 240 - buttonHeight, 0);
					buttonSprite.paintAnimFrame(g, 3, navRightLit ? 1 : 0, 320 - (cursorX + scaleX(6)),
							240 - buttonHeight, 0);
				}
				if (page == 1) {
					buttonSprite.paintAnimFrame(g, 4, 0, cursorX - scaleX(4), 240 - buttonHeight, 0);
				}

				// Each page has 3 rows of 5 cells. levelNumber runs on across pages, so page 2
				// holds levels 16 to 30. Cells are levelWidth + 20 apart across and levelHeight +
				// 10 apart down.
				for (int row = 0; row < 3; row++) {
					for (int k = 0; k < 5; k++) {
						levelNumber++;
						// Locked cells show the lock frame; unlocked ones show the highlight,
						// three empty stars, the earned stars and the level number.
						if (!ScoreStore.isUnlocked(levelNumber - 1)) {
							cellPositions[levelNumber - 1][0] = titleX + (levelWidth + 20) * k;
							cellPositions[levelNumber - 1][1] = titleY + (levelHeight + 10) * row;
							levelScreenSprite.paintAnimFrame(g, 1, 0, titleX + (levelWidth + 20) * k,
									titleY + (levelHeight + 10) * row, 0);
						} else {
							cellPositions[levelNumber - 1][0] = titleX + (levelWidth + 20) * k;
							cellPositions[levelNumber - 1][1] = titleY + (levelHeight + 10) * row;
							levelScreenSprite.paintAnimFrame(g, 0, levelHighlight[levelNumber - 1] ? 1 : 0,
									titleX + (levelWidth + 20) * k, titleY + (levelHeight + 10) * row, 0);
							levelScreenSprite.paintAnimFrame(g, 3, 0, titleX + (levelWidth + 20) * k,
									titleY + (levelHeight + 10) * row, 0);
							levelScreenSprite.paintAnimFrame(g, 3, 1, titleX + (levelWidth + 20) * k,
									titleY + (levelHeight + 10) * row, 0);
							levelScreenSprite.paintAnimFrame(g, 3, 2, titleX + (levelWidth + 20) * k,
									titleY + (levelHeight + 10) * row, 0);
							for (int m = 0; m < ScoreStore.getStars(levelNumber - 1); m++) {
								levelScreenSprite.paintAnimFrame(g, 2, m, titleX + (levelWidth + 20) * k,
										titleY + (levelHeight + 10) * row, 0);
							}
							levelFont.drawString(g, "" + levelNumber, centerX - 5 + (levelWidth + 20) * k,
									centerY + 3 + (levelHeight + 10) * row, 1);
						}
					}
				}
				cursorX = cursorX + 320;
				titleX = titleX + 320;
				centerX = centerX + 320;
			}
			return;
		case 4:
			// The score drops by one for each paint more than 150 ms after the last tick, so from
			// 1000 it lasts at least 150 s of play.
			long now = System.currentTimeMillis();
			if (now - lastTickTime > 150L && levelStarted) {
				if (timeLeft > 0L) {
					timeLeft -= 1L;
				}
				lastTickTime = now;
			}
			// moveWaitingPenguin runs after the draw, so the launcher move shows on the next
			// frame.
			paintGame(g);
			moveWaitingPenguin();
			return;
		case 5:
			paintLevelComplete(g);
			return;
		case 6:
			paintHelpScreens(g);
			// While no swipe runs, the help pages are drawn without moving.
			if (!swipeLeft && !swipeRight) {
				break;
			}
			scrollHelp();
			return;
		case 7:
			paintScores(g);
			return;
		case 8:
			paintAchievements(g);
			return;
		case 9:
			lineGap = 5;
			gapSmall = 5;
			drawBackdrop(backgroundSprite, g);
			aboutSprite.paintAnimFrame(g, 0, 0, scaleX(5), scaleY(15), 0);
			buttonSprite.paintAnimFrame(g, 2, 0, softKeyX, softKeyY, 0);
			return;
		case 10:
			lineGap = 5;
			gapSmall = 5;
			drawBackdrop(backgroundSprite, g);
			menuFont.drawString(g, "CONCEPT BY:", creditsX, scaleY(10), 1);
			menuFont.drawString(g, "NORTHWIND STUDIO", creditsX, scaleY(13) + levelFont.getHeight() + lineGap, 1);
			menuFont.drawString(g, "ART & DESIGN BY:", scaleX(25), scaleY(40), 1);
			menuFont.drawString(g, "TERRY LANE WEBB", scaleX(25), scaleY(43) + levelFont.getHeight() + lineGap, 1);
			menuFont.drawString(g, "NOEL GRANT", scaleX(25), scaleY(43) + (levelFont.getHeight() + lineGap << 1), 1);
			menuFont.drawString(g, "DEVELOPED BY:", scaleX(75), scaleY(40), 1);
			menuFont.drawString(g, "PAT DUNN", scaleX(75), scaleY(43) + (levelFont.getHeight() + lineGap), 1);
			menuFont.drawString(g, "SAM HOLLIS", scaleX(75), scaleY(43) + (levelFont.getHeight() + lineGap) * 3, 1);
			menuFont.drawString(g, "ROBIN MORROW", scaleX(75), scaleY(43) + (levelFont.getHeight() + lineGap << 2),
					1);
			menuFont.drawString(g, "ALEX MORROW", scaleX(75), scaleY(43) + (levelFont.getHeight() + lineGap << 1), 1);
			menuFont.drawString(g, "MORGAN REED", scaleX(75), scaleY(43) + (levelFont.getHeight() + lineGap) * 5, 1);
			buttonSprite.paintAnimFrame(g, 2, 0, softKeyX, softKeyY, 0);
			return;
		case 12:
			timerRunning = false;
			levelEnding = false;
			paintPauseMenu(g);
			return;
		case 13:
			imageX = scaleX(36);
			imageY = scaleY(85);
			drawBackdrop(backgroundSprite, g);
			drawCircleBadge(cardX, cardY, cardW, cardH, g);
			congratSprite.paintFrame(g, 0, cardX + 6, cardY + 2, 0);
			congratSprite.paintFrame(g, 1, cardX + cardW - congratSprite.getFrameWidth(1) / 4,
					cardY + congratSprite.getFrameHeight(0), 0);

			// The closing card drops in like the result panel; its text and the like button appear
			// once cardY passes 10.
			if (cardY < scaleY(0)) {
				cardY = cardY + 20;
			}
			if (cardY >= scaleY(0) && cardY < scaleY(9)) {
				cardY = cardY + 10;
			}
			if (cardY > 10) {
				levelFont.drawString(g, "MISSION ", scaleX(46), scaleY(24), 1);
				levelFont.drawString(g, "ACCOMPLISHED.", scaleX(46), scaleY(30), 1);
				levelFont.drawWrapped(g,
						"That was a colossal effort. This mission would not have been possible without the shear genius & superhero like you.",
						scaleX(21), scaleY(39), scaleX(47), scaleY(42), 1);
				levelFont.drawString(g, "Like us", scaleX(46), scaleY(78), 1);
				g.drawImage(fbLikeImage, imageX, imageY, 0);
				buttonSprite.paintAnimFrame(g, 8, 0, softKeyX, softKeyY, 0);
			}
			return;
		case 14:
			drawBackdrop(backgroundSprite, g);
			// Tutorials: level 1 has two pages, the others one each.
			if (currentLevel == 1) {
				if (tutorialPage == 0) {
					drawPanel(g, scaleX(14), scaleY(12), dialogW, dialogH - 16, false);
					help1Sprite.paintAnimFrame(g, 0, 0, scaleX(14), 0 + cursorY, 0);
					help1Sprite.paintAnimFrame(g, 1, 0, scaleX(45), 0 + cursorY, 0);
					buttonSprite.paintFrame(g, 16, softKeyX, softKeyY, 0);
				} else if (tutorialPage == 1) {
					drawPanel(g, scaleX(14), scaleY(12), dialogW, dialogH - 16, false);
					help2Sprite.paintFrame(g, 0, scaleX(14), scaleY(35), 0);
					help3Sprite.paintFrame(g, 0, scaleX(50), scaleY(36) + 5, 0);
					buttonSprite.paintFrame(g, 16, softKeyX, softKeyY, 0);
				}
			}
			if (currentLevel == 2) {
				drawPanel(g, scaleX(14), scaleY(12), dialogW, dialogH - 16, false);
				help8Sprite.paintFrame(g, 0, scaleX(45), scaleY(35), 0);
				help8Sprite.paintFrame(g, 1, scaleX(34), scaleY(55), 0);
				buttonSprite.paintFrame(g, 16, softKeyX, softKeyY, 0);
			}
			if (currentLevel == 6) {
				drawPanel(g, scaleX(14), scaleY(12), dialogW, dialogH - 16, false);
				help4Sprite.paintFrame(g, 0, scaleX(30), scaleY(35), 0);
				buttonSprite.paintFrame(g, 16, softKeyX, softKeyY, 0);
			}
			if (currentLevel == 7) {
				drawPanel(g, scaleX(14), scaleY(12), dialogW, dialogH - 16, false);
				help8Sprite.paintFrame(g, 8, scaleX(45), scaleY(35), 0);
				help8Sprite.paintFrame(g, 9, scaleX(34), scaleY(50), 0);
				buttonSprite.paintFrame(g, 16, softKeyX, softKeyY, 0);
			}
			if (currentLevel == 11) {
				drawPanel(g, scaleX(14), scaleY(12), dialogW, dialogH - 16, false);
				help7Sprite.paintFrame(g, 0, scaleX(37), scaleY(35), 0);
				buttonSprite.paintFrame(g, 16, softKeyX, softKeyY, 0);
			}
			if (currentLevel == 14) {
				drawPanel(g, scaleX(14), scaleY(12), dialogW, dialogH - 16, false);
				help5Sprite.paintFrame(g, 0, scaleX(30), scaleY(40), 0);
				buttonSprite.paintFrame(g, 16, softKeyX, softKeyY, 0);
			}
			if (currentLevel == 17) {
				drawPanel(g, scaleX(14), scaleY(12), dialogW, dialogH - 16, false);
				help6Sprite.paintFrame(g, 0, scaleX(37), scaleY(33), 0);
				help6Sprite.paintFrame(g, 1, scaleX(39), scaleY(60), 0);
				buttonSprite.paintFrame(g, 16, softKeyX, softKeyY, 0);
			}
			if (currentLevel == 19) {
				drawPanel(g, scaleX(14), scaleY(12), dialogW, dialogH - 16, false);
				help8Sprite.paintFrame(g, 2, scaleX(45), scaleY(35), 0);
				help8Sprite.paintFrame(g, 3, scaleX(34), scaleY(50), 0);
				buttonSprite.paintFrame(g, 16, softKeyX, softKeyY, 0);
			}
			if (currentLevel == 24) {
				drawPanel(g, scaleX(14), scaleY(12), dialogW, dialogH - 16, false);
				help8Sprite.paintFrame(g, 4, scaleX(45), scaleY(35), 0);
				help8Sprite.paintFrame(g, 5, scaleX(34), scaleY(50), 0);
				buttonSprite.paintFrame(g, 16, softKeyX, softKeyY, 0);
			}
			if (currentLevel == 28) {
				drawPanel(g, scaleX(14), scaleY(12), dialogW, dialogH - 16, false);
				help8Sprite.paintFrame(g, 6, scaleX(45), scaleY(35), 0);
				help8Sprite.paintFrame(g, 7, scaleX(34), scaleY(50), 0);
				buttonSprite.paintFrame(g, 16, softKeyX, softKeyY, 0);
			}
			break;
		default:
			break;
		}
	}

	public final void keyRepeated(int keyCode) {
	}

	/**
	 * Handles a key press for the current state. Menus move a 1-based cursor that wraps and act on
	 * FIRE; during play, keys move the launcher, drop penguins and open the pause menu. States 7
	 * and 8 fall through to the shared scrolling code at the end.
	 */
	public final void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		switch (GameState.state) {
		case 2:
			// The right soft key launches an ad from the main menu, even during the slide.
			if (keyCode == KeyMap.rightSoftKey(this)) {
				showAd();
			}
			if (!mainSliding) {
				switch (gameAction) {
				case UP:
					// The nine items form one cycle: UP and LEFT go back, RIGHT and DOWN go
					// forward, wrapping between 1 and 9.
					menuSelected[menuIndex - 1] = false;
					menuIndex--;
					if (menuIndex == 0) {
						menuIndex = 9;
					}
					menuSelected[menuIndex - 1] = true;
					break;
				case LEFT:
					menuSelected[menuIndex - 1] = false;
					menuIndex--;
					if (menuIndex == 0) {
						menuIndex = 9;
					}
					menuSelected[menuIndex - 1] = true;
					break;
				case RIGHT:
					menuSelected[menuIndex - 1] = false;
					menuIndex++;
					if (menuIndex == 10) {
						menuIndex = 1;
					}
					menuSelected[menuIndex - 1] = true;
					break;
				case DOWN:
					menuSelected[menuIndex - 1] = false;
					menuIndex++;
					if (menuIndex == 10) {
						menuIndex = 1;
					}
					menuSelected[menuIndex - 1] = true;
					break;
				case FIRE:
					handleSoftKey(menuIndex);
					menuIndex = 1;
					break;
				default:
					break;
				}
			}
			return;
		case 3:
			if (slidingLeft || slidingRight) {
				return;
			}
			// The right soft key slides to page 2 with level 16 (index 15) focused.
			if (keyCode == KeyMap.rightSoftKey(this) && screenPage == 1) {
				levelHighlight[focusIndex] = false;
				focusIndex = 15;
				slidingLeft = true;
			}
			if (keyCode == KeyMap.leftSoftKey(this)) {
				if (screenPage == 1) {
					levelHighlight[focusIndex] = false;
					focusIndex = 0;
					GameState.state = 2;
				} else if (screenPage == 2) {
					levelHighlight[focusIndex] = false;
					focusIndex = 0;
					slidingRight = true;
				}
			}

			switch (gameAction) {
			case UP:
				// Moves stay on the current page (indices 0 to 14 or 15 to 29) and only enter
				// unlocked levels; UP from index 7 goes to 2.
				if (focusIndex > (screenPage == 1 ? 4 : 19) && ScoreStore.isUnlocked(focusIndex - 5)) {
					levelHighlight[focusIndex] = false;
					focusIndex = focusIndex - 5;
				}
				break;
			case LEFT:
				if (focusIndex > (screenPage == 1 ? 0 : 15) && ScoreStore.isUnlocked(focusIndex - 1)) {
					levelHighlight[focusIndex] = false;
					focusIndex--;
				}
				break;
			case RIGHT:
				if (focusIndex < (screenPage == 1 ? 14 : 29) && ScoreStore.isUnlocked(focusIndex + 1)) {
					levelHighlight[focusIndex] = false;
					focusIndex++;
				}
				break;
			case DOWN:
				if (focusIndex < (screenPage == 1 ? 10 : 25) && ScoreStore.isUnlocked(focusIndex + 5)) {
					levelHighlight[focusIndex] = false;
					focusIndex = focusIndex + 5;
				}
				break;
			case FIRE:
				// A tutorial due for the chosen level shows first, and the state 14 key handler
				// then loads the level.
				if (ScoreStore.isUnlocked(focusIndex)) {
					levelHighlight[focusIndex] = false;
					currentLevel = focusIndex + 1;
					if (currentLevel <= GameState.levelCount && ScoreStore.isUnlocked(currentLevel - 1)) {
						if ((currentLevel == 1 && tutorialPending[0]) || (currentLevel == 2 && tutorialPending[1])
								|| (currentLevel == 6 && tutorialPending[2]) || (currentLevel == 7 && tutorialPending[3])
								|| (currentLevel == 11 && tutorialPending[4]) || (currentLevel == 14 && tutorialPending[5])
								|| (currentLevel == 17 && tutorialPending[6]) || (currentLevel == 19 && tutorialPending[7])
								|| (currentLevel == 24 && tutorialPending[8]) || (currentLevel == 28 && tutorialPending[9])) {
							GameState.state = 14;
							return;
						}
						loadLevel();
						resetFlags();
					}
				}
				break;
			default:
				break;
			}
			return;
		case 4:
			// The next shot appears on the first key press after a launch, whichever key it is. It
			// is small if the shrink powerup was used.
			if (pendingSpawn && GameState.shotsLeft >= 0) {
				if (smallShotMode) {
					shotSize = 9;
					shotKind = 3;
				} else {
					shotSize = 15;
					shotKind = LevelData.shotTypes[currentLevel - 1][fireCount];
				}
				if (!bonusInfo) {
					actors[actorCount + 1] = new Actor(55, shotSize, shotKind, shotSize, false, false, actorSize);
					actors[actorCount + 1].body.moveTo(Vec2.of(55, shotSize));
					world.addBody(actors[actorCount + 1].body);
					actorCount = actorCount + 1;
					pendingSpawn = false;
				}
			}
			int bodyCount = world.getBodyCount();
			Body[] blockBodies = world.getBodies();
			// The block position is captured before holdingBlocks is set below. This ensures
			// paintGame never pins a block to an unset coordinate. When several bodies match, the
			// last one wins.
			if (currentLevel == 12) {
				for (int k2 = 0; k2 < bodyCount; k2++) {
					if (blockBodies[k2].getShape().getType() == GameState.movingBlockType) {
						heldX = blockBodies[k2].getPosition().getX();
					}
				}
			} else if (currentLevel == 25) {
				for (int k2 = 0; k2 < bodyCount; k2++) {
					if (blockBodies[k2].getShape().getType() == GameState.movingBlockType) {
						heldX = blockBodies[k2].getPosition().getX();
					}
				}
			} else if (currentLevel == 13) {
				for (int k2 = 0; k2 < bodyCount; k2++) {
					if (blockBodies[k2].getShape().getType() == GameState.movingBlockType) {
						heldX = blockBodies[k2].getPosition().getX();
					}
				}
			} else if (currentLevel == 27) {
				for (int k2 = 0; k2 < bodyCount; k2++) {
					if (blockBodies[k2].getShape().getType() == GameState.movingBlockAltType) {
						heldX = blockBodies[k2].getPosition().getX();
						heldY = blockBodies[k2].getPosition().getY();
					}
				}
			} else {
				for (int k2 = 0; k2 < bodyCount; k2++) {
					if (blockBodies[k2].getShape().getType() == GameState.movingBlockType) {
						heldY = blockBodies[k2].getPosition().getY();
					}
				}
				for (int k2 = 0; k2 < bodyCount; k2++) {
					if (blockBodies[k2].getShape().getType() == GameState.movingBlockType) {
						heldAltY = blockBodies[k2].getPosition().getY();
					}
				}
			}

			// Any key during play turns on block pinning for the rest of the attempt;
			// resetLevelState turns it off.
			holdingBlocks = true;
			// The right soft key pauses, except while the banner is up.
			if (keyCode == KeyMap.rightSoftKey(this) && !bonusInfo) {
				menuSliding = true;
				scrollingRight = false;
				scrollingLeft = false;
				GameState.state = 12;
			}
			// The left soft key restarts the level. On the banner it goes on to the closing card
			// after level 30, or to the result screen after levels 10 and 20.
			if (keyCode == KeyMap.leftSoftKey(this)) {
				if (!bonusInfo) {
					loadLevel();
					resetMenuSlide();
					scrollingRight = false;
					scrollingLeft = false;
					GameState.state = 4;
				} else if (currentLevel != 10 && currentLevel != 20) {
					if (currentLevel == 30) {
						bonusInfo = false;
						GameState.state = 13;
					}
				} else {
					bonusInfo = false;
					GameState.state = 5;
				}
			}
			switch (gameAction) {
			case UP:
			case DOWN:
				return;
			case LEFT:
				// On the banner, taps switch the highlight between the two promotions: tapCount 1
				// picks the left one and 2 the right one, then it wraps to 0.
				tapCount++;
				if (bonusInfo && (currentLevel == 10 || currentLevel == 20)) {
					if (tapCount == 1) {
						leftBanner = true;
						rightBanner = false;
					} else {
						leftBanner = false;
						rightBanner = true;
					}
					if (tapCount > 1) {
						tapCount = 0;
					}
				} else if (bonusInfo && currentLevel == 30) {
					leftBanner = true;
				} else {
					scrollingLeft = true;
					scrollingRight = false;
				}
				break;
			case RIGHT:
				tapCount++;
				if (bonusInfo && (currentLevel == 10 || currentLevel == 20)) {
					if (tapCount == 1) {
						leftBanner = true;
						rightBanner = false;
					} else {
						leftBanner = false;
						rightBanner = true;
					}
					if (tapCount > 1) {
						tapCount = 0;
					}
				} else if (bonusInfo && currentLevel == 30) {
					leftBanner = true;
				} else if (!bonusInfo) {
					scrollingRight = true;
					scrollingLeft = false;
				}
				break;
			// FIRE on the banner opens the highlighted promotion; otherwise it drops the waiting
			// penguin.
			case FIRE:
				if (bonusInfo && (currentLevel == 10 || currentLevel == 20)) {
					if (tapCount == 1) {
						if (currentLevel == 10) {
							try {
								midlet.platformRequest(GameState.frozenUrl);
							} catch (ConnectionNotFoundException e) {
							}
						}
						if (currentLevel == 20) {
							try {
								midlet.platformRequest(GameState.sparkyUrl);
							} catch (ConnectionNotFoundException e) {
							}
						}
					} else {
						if (currentLevel == 10) {
							try {
								midlet.platformRequest(GameState.greedyUrl);
							} catch (ConnectionNotFoundException e) {
							}
						}
						if (currentLevel == 20) {
							try {
								midlet.platformRequest(GameState.greedyAltUrl);
							} catch (ConnectionNotFoundException e) {
							}
						}
					}
				} else if (bonusInfo && currentLevel == 30) {
					try {
						midlet.platformRequest(GameState.flummoxUrl);
					} catch (ConnectionNotFoundException e) {
					}
				} else {
					// Drop the penguin waiting under the launcher.
					for (int k = 0; k < world.getBodyCount()
							- (LevelData.staticBodyCounts[currentLevel - 1] + debrisCount); k++) {
						int actorRadius = actors[k].body.getShape().getRadius() >> 12;
						Vec2[] vertices = actors[k].body.getVertices();
						// The waiting penguin is the circle whose top touches y 0. It becomes
						// dynamic and falls at 200, and a new shot is queued only while shots
						// remain.
						if (actors[k].body.getPosition().getY() - actorRadius == 0 && vertices.length == 1 && levelStarted
								&& k <= actorCount) {
							actors[k].body.setDynamic(true);
							actors[k].body.setGravityEnabled(true);
							actors[k].body.setEnabled(true);
							actors[k].body.getVelocity().set(Vec2.of(0, 200));
							GameState.shotsLeft--;
							fireCount++;
							if (GameState.shotsLeft >= 0) {
								pendingSpawn = true;
							}
						}
					}
				}
				break;
			default:
				break;
			}
			return;
		case 5:
			// These keys act only while no message panel is up. When one is up, either soft key
			// dismisses it and resets the request flags.
			if (!GameState.noConnection && !GameState.scoreSubmitted && !GameState.feedbackSubmitted
					&& !GameState.loading) {
				resetFlags();
				// The right soft key submits the score, asking for a name first when the store
				// holds no record.
				if (keyCode == KeyMap.rightSoftKey(this) && levelComplete && GameState.requestIdle) {
					try {
						if (ScoreStore.store.getNumRecords() == 0) {
							nameForm = new Form("Please enter atleast three Words");
							nameField = new TextField("Your Name:", "", 7, 0);
							okCommand = new Command("OK", Command.OK, 1);
							feedbackMode = false;
							nameForm.append(nameField);
							nameForm.addCommand(okCommand);
							nameForm.setCommandListener(this);
							Display.getDisplay(midlet).setCurrent(nameForm);
						} else {
							playerName = ScoreStore.getPlayerName();
							submitScore();
						}
					} catch (RecordStoreNotOpenException e) {
						e.printStackTrace();
					}
				}
				// The left soft key opens the feedback form; the name field is added only when no
				// name is stored.
				if (keyCode == KeyMap.leftSoftKey(this) && levelComplete && GameState.requestIdle) {
					ScoreStore.open();
					try {
						if (ScoreStore.store.getNumRecords() == 0) {
							feedbackMode = true;
							feedbackForm = new Form("Please Fill The Details");
							feedbackNameField = new TextField("Your Name:", "", 7, 0);
							feedbackField = new TextField("FEEDBACK:", "", 150, 0);
							okCommand = new Command("OK", Command.OK, 1);
							feedbackForm.append(feedbackNameField);
							feedbackForm.append(feedbackField);
							feedbackForm.addCommand(okCommand);
							feedbackForm.setCommandListener(this);
							Display.getDisplay(midlet).setCurrent(feedbackForm);
						} else {
							feedbackName = ScoreStore.getPlayerName();
							nameSkipped = true;
							feedbackMode = true;
							feedbackForm = new Form("Please Fill The Details");
							feedbackField = new TextField("FEEDBACK:", "", 150, 0);
							okCommand = new Command("OK", Command.OK, 1);
							feedbackForm.append(feedbackField);
							feedbackForm.addCommand(okCommand);
							feedbackForm.setCommandListener(this);
							Display.getDisplay(midlet).setCurrent(feedbackForm);
						}
					} catch (RecordStoreNotOpenException e) {
						e.printStackTrace();
					}
				}
				switch (gameAction) {
				case UP:
					// The cursor cycles through 1 to 4 after a win and 1 to 2 after a loss.
					resultIndex--;
					if (resultIndex == 0) {
						resultIndex = levelComplete ? 4 : 2;
					}
					break;
				case LEFT:
					resultIndex--;
					if (resultIndex == 0) {
						resultIndex = levelComplete ? 4 : 2;
					}
					break;
				case RIGHT:
					resultIndex++;
					if (resultIndex == (levelComplete ? 5 : 3)) {
						resultIndex = 1;
					}
					break;
				case DOWN:
					resultIndex++;
					if (resultIndex == (levelComplete ? 5 : 3)) {
						resultIndex = 1;
					}
					break;
				case FIRE:
					handleSoftKey(resultIndex);
					resultIndex = 1;
					break;
				default:
					break;
				}
			} else if (keyCode == KeyMap.leftSoftKey(this) || keyCode == KeyMap.rightSoftKey(this)) {
				GameState.requestIdle = true;
				GameState.requestDone = false;
				GameState.loading = false;
				GameState.scoreSubmitted = false;
				GameState.feedbackSubmitted = false;
				GameState.noConnection = false;
				connecting = false;
			}

			// Lights the button under the cursor; resetFlags above cleared the others.
			switch (resultIndex) {
			case 1:
				if (levelComplete) {
					facebookLit = true;
				} else {
					retryLit = true;
				}
				break;
			case 2:
				if (levelComplete) {
					retryLit = true;
				} else {
					navMidLit = true;
				}
				break;
			case 3:
				if (levelComplete) {
					navMidLit = true;
				}
				break;
			case 4:
				if (levelComplete) {
					navRightLit = true;
					scrollingRight = false;
					scrollingLeft = false;
				}
				break;
			default:
				break;
			}
			return;
		case 6:
			// Soft keys start a swipe only when none is running; the left soft key on page 1
			// returns to the menu.
			if (!swipeLeft && !swipeRight) {
				if (keyCode == KeyMap.rightSoftKey(this)) {
					if (screenPage == 1) {
						swipeLeft = true;
					}
					if (screenPage == 2) {
						swipeLeft = true;
						scrollHelp();
					}
					if (screenPage == 3) {
						swipeLeft = true;
						scrollHelp();
					}
				}
				if (keyCode == KeyMap.leftSoftKey(this)) {
					if (screenPage == 1) {
						GameState.state = 2;
					}
					if (screenPage == 2) {
						swipeRight = true;
						scrollHelp();
					}
					if (screenPage == 3) {
						swipeRight = true;
						scrollHelp();
					}
					if (screenPage == 4) {
						swipeRight = true;
						scrollHelp();
					}
				}
			}
			return;
		case 7:
			// The left soft key marks the request idle and resets paging before leaving.
			if (keyCode == KeyMap.leftSoftKey(this)) {
				GameState.requestIdle = true;
				GameState.loading = false;
				leaderPage = 1;
				GameState.state = 2;
			}
			switch (gameAction) {
			case UP:
				scrollUpHeld = true;
				if (leaderPage != 1) {
					leaderPage--;
				}
				break;
			case DOWN:
				scrollDownHeld = true;
				// Paging down needs more than four rows after leaderPage and stops at 16.
				if (leaderPage + 4 < GameState.leaderCount && leaderPage <= 15) {
					leaderPage++;
				}
				break;
			default:
				break;
			}
			// This break reaches the shared scrolling code below, so leaderboard keys also move
			// achievementTicker.
			break;
		case 8:
			break;
		case 9:
			if (keyCode == KeyMap.rightSoftKey(this)) {
				GameState.state = 2;
			}
			return;
		case 10:
			if (keyCode == KeyMap.rightSoftKey(this)) {
				GameState.state = 2;
			}
			return;
		case 12:
			// Keys wait for the slide to finish; the cursor cycles through 1 to 4.
			if (!menuSliding) {
				switch (gameAction) {
				case UP:
					pauseHighlight[pauseIndex - 1] = false;
					pauseIndex--;
					if (pauseIndex == 0) {
						pauseIndex = 4;
					}
					pauseHighlight[pauseIndex - 1] = true;
					break;
				case DOWN:
					pauseHighlight[pauseIndex - 1] = false;
					pauseIndex++;
					if (pauseIndex == 5) {
						pauseIndex = 1;
					}
					pauseHighlight[pauseIndex - 1] = true;
					break;
				case FIRE:
					handleSoftKey(pauseIndex);
					pauseIndex = 1;
					break;
				default:
					break;
				}
			}
			return;
		case 13:
			// The right soft key goes to the result screen; FIRE opens a fixed web page.
			if (keyCode == KeyMap.rightSoftKey(this)) {
				GameState.state = 5;
			}
			if (gameAction == FIRE) {
				try {
					midlet.platformRequest("https://www.facebook.com/ExampleStudio");
				} catch (ConnectionNotFoundException e) {
				}
			}
			return;
		case 14:
			if (keyCode == KeyMap.rightSoftKey(this)) {
				// Level 1's tutorial needs two presses, and the second loads the level. Every
				// other tutorial clears its flag and loads the level at once.
				if (currentLevel == 1) {
					tutorialPage = tutorialPage + 1;
					if (tutorialPage == 2) {
						tutorialPending[0] = false;
						loadLevel();
						resetFlags();
					}
				}
				if (currentLevel == 2) {
					tutorialPending[1] = false;
					loadLevel();
					resetFlags();
				}
				if (currentLevel == 6) {
					tutorialPending[2] = false;
					loadLevel();
					resetFlags();
				}
				if (currentLevel == 7) {
					tutorialPending[3] = false;
					loadLevel();
					resetFlags();
				}
				if (currentLevel == 11) {
					tutorialPending[4] = false;
					loadLevel();
					resetFlags();
				}
				if (currentLevel == 14) {
					tutorialPending[5] = false;
					loadLevel();
					resetFlags();
				}
				if (currentLevel == 17) {
					tutorialPending[6] = false;
					loadLevel();
					resetFlags();
				}
				if (currentLevel == 19) {
					tutorialPending[7] = false;
					loadLevel();
					resetFlags();
				}
				if (currentLevel == 24) {
					tutorialPending[8] = false;
					loadLevel();
					resetFlags();
				}
				if (currentLevel == 28) {
					tutorialPending[9] = false;
					loadLevel();
					resetFlags();
				}
			}
			return;
		default:
			return;
		}
		// Leaderboard and achievement screens share this scrolling.
		if (keyCode == KeyMap.leftSoftKey(this)) {
			achievementTicker = 0;
			GameState.state = 2;
		}
		// achievementTicker moves between 0 and 7, so the three rows shown never go past
		// achievement 9.
		switch (gameAction) {
		case UP:
			scrollUpHeld = true;
			if (achievementTicker > 0) {
				achievementTicker--;
			}
			break;
		case DOWN:
			scrollDownHeld = true;
			if (achievementTicker < 7) {
				achievementTicker++;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Releasing any key clears the scroll arrow highlights; during play it also stops the
	 * launcher.
	 */
	public final void keyReleased(int keyCode) {
		int gameAction = getGameAction(keyCode);
		scrollUpHeld = false;
		scrollDownHeld = false;
		switch (GameState.state) {
		case 4:
			switch (gameAction) {
			case RIGHT:
				scrollingRight = false;
				break;
			case LEFT:
				scrollingLeft = false;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the item chosen on the main menu, result or pause screen, by index and state.
	 */
	private void handleSoftKey(int index) {
		switch (GameState.state) {
		case 2:
			switch (index) {
			case 1:
				resetLayout();
				resetFlags();
				GameState.state = 3;
				break;
			case 2:
				resetFlags();
				GameState.state = 7;
				// Fetches the leaderboard only when no request is out. With no stored player it
				// asks as a guest; otherwise it uses the name plus the uid.
				if (GameState.requestIdle) {
					try {
						if (ScoreStore.store.getNumRecords() == 0) {
							request = new HttpRequest(
									"http://scores.example/ScoreCenter/index.php?gamename=FrozenPenguin2&&player=guest&&score=1250&&data=show&&uid=1587122",
									false);
							request.start(0);
							GameState.state = 7;
						} else {
							ScoreStore.getPlayerName();
							String uid = ScoreStore.getPlayerName().concat("" + ScoreStore.getUid());
							String url = "http://scores.example/ScoreCenter/shownew.php?gamename=FrozenPenguin2&&player="
									+ ScoreStore.getPlayerName() + "&&score=1250&&data=show&&uid=" + uid;
							request = new HttpRequest(url, false);
							request.start(0);
							GameState.state = 7;
						}
					} catch (RecordStoreNotOpenException e) {
						e.printStackTrace();
					}
				}
				break;
			case 3:
				resetFlags();
				GameState.state = 6;
				break;
			case 4:
				resetFlags();
				GameState.state = 8;
				break;
			case 5:
				resetFlags();
				try {
					midlet.platformRequest(GameState.facebookUrl);
				} catch (ConnectionNotFoundException e) {
				}
				break;
			case 6:
				resetFlags();
				try {
					midlet.platformRequest(GameState.moreGamesUrl);
				} catch (ConnectionNotFoundException e) {
				}
				break;
			case 7:
				resetFlags();
				GameState.state = 9;
				break;
			case 8:
				resetFlags();
				GameState.state = 10;
				break;
			case 9:
				resetFlags();
				showAd();
				break;
			default:
				break;
			}
			break;
		case 4:
			break;
		case 5:
			// After a win the items are 1 social page, 2 replay, 3 menu and 4 next level. After a
			// loss they are 1 retry, 2 menu, and 3 and 4 store links.
			resetFlags();
			switch (index) {
			case 1:
				if (levelComplete) {
					try {
						midlet.platformRequest(GameState.facebookUrl);
					} catch (ConnectionNotFoundException e) {
					}
				} else {
					loadLevel();
				}
				break;
			case 2:
				if (levelComplete) {
					loadLevel();
				} else {
					resetLayout();
					resetLevelState();
					GameState.state = 2;
				}
				break;
			case 3:
				if (levelComplete) {
					resetLayout();
					resetLevelState();
					GameState.state = 2;
				} else {
					try {
						midlet.platformRequest(GameState.greedyAltUrl);
					} catch (ConnectionNotFoundException e) {
					}
				}
				break;
			case 4:
				if (levelComplete) {
					// Levels that are not a multiple of 3 advance, showing a pending tutorial
					// first; after the last level it returns to the menu.
					if (currentLevel % 3 != 0) {
						if (currentLevel < GameState.levelCount) {
							currentLevel++;
							if ((currentLevel == 1 && tutorialPending[0]) || (currentLevel == 2 && tutorialPending[1])
									|| (currentLevel == 6 && tutorialPending[2]) || (currentLevel == 7 && tutorialPending[3])
									|| (currentLevel == 11 && tutorialPending[4]) || (currentLevel == 14 && tutorialPending[5])
									|| (currentLevel == 17 && tutorialPending[6]) || (currentLevel == 19 && tutorialPending[7])
									|| (currentLevel == 24 && tutorialPending[8]) || (currentLevel == 28 && tutorialPending[9])) {
								GameState.state = 14;
								break;
							}
							loadLevel();
							break;
						}
						GameState.state = 2;
						levelComplete = false;
						break;
					}
					// Every third level shows an ad; the canvas comes back through showNotify.
					skipNextShow = true;
					displayable = this;
					Hashtable zoneData = new Hashtable();
					zoneData.put("zoneId", "YOUR_ZONE_ID");
					zoneData.put("showAt", "mid");
					new AdLauncher(midlet, zoneData);
				} else {
					try {
						midlet.platformRequest(GameState.greedyUrl);
					} catch (ConnectionNotFoundException e) {
					}
				}
				break;
			case 5:
				if (levelComplete) {
					try {
						midlet.platformRequest(GameState.greedyAltUrl);
					} catch (Exception e) {
					}
				} else {
					try {
						midlet.platformRequest(GameState.sparkyUrl);
					} catch (ConnectionNotFoundException e) {
					}
				}
				break;
			case 6:
				if (levelComplete) {
					try {
						midlet.platformRequest(GameState.greedyUrl);
					} catch (ConnectionNotFoundException e) {
					}
				} else {
					try {
						midlet.platformRequest(GameState.flummoxUrl);
					} catch (ConnectionNotFoundException e) {
					}
				}
				break;
			case 7:
				if (levelComplete) {
					try {
						midlet.platformRequest(GameState.sparkyUrl);
					} catch (ConnectionNotFoundException e) {
					}
				} else {
					try {
						midlet.platformRequest(GameState.snapUrl);
					} catch (ConnectionNotFoundException e) {
					}
				}
				break;
			case 8:
				try {
					midlet.platformRequest(GameState.flummoxUrl);
				} catch (ConnectionNotFoundException e) {
				}
				break;
			case 9:
				try {
					midlet.platformRequest(GameState.snapUrl);
				} catch (ConnectionNotFoundException e) {
				}
				break;
			default:
				break;
			}
			break;
		// Pause items: 1 resume, 2 restart, 3 menu, 4 level select.
		case 12:
			switch (index) {
			case 1:
				pauseHighlight[0] = false;
				resetMenuSlide();
				GameState.state = 4;
				break;
			case 2:
				pauseHighlight[1] = false;
				loadLevel();
				resetMenuSlide();
				break;
			case 3:
				pauseHighlight[2] = false;
				resetLevelState();
				resetMenuSlide();
				resetLayout();
				GameState.state = 2;
				break;
			case 4:
				pauseHighlight[3] = false;
				resetLevelState();
				resetFlags();
				resetMenuSlide();
				// The level select opens on the page that holds the current level; levels 16 to 30
				// are on page 2.
				if (currentLevel > 15 && currentLevel <= GameState.levelCount) {
					transitionOffset = 320;
				} else {
					transitionOffset = 0;
				}
				GameState.state = 3;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Game loop on its own thread: it steps physics while a level is being played, sleeps 30 ms
	 * and requests a repaint. paint runs later on the UI thread, so one frame may see several
	 * steps or none.
	 */
	public final void run() {
		while (true) {
			try {
				System.currentTimeMillis();
				if (GameState.state == 4 && currentLevel != 0) {
					System.currentTimeMillis();
					world.step();
				}
				Thread.sleep(30L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			repaint();
		}
	}

	/**
	 * Handles OK on the name or feedback form. The name form accepts 3 to 7 characters with no
	 * leading space; it saves the name with a new uid, submits the score and returns to the
	 * canvas. Otherwise it shows an alert over the form and clears the field.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (!feedbackMode) {
			new Alert("INFO", "  PLEASE ENTER YOUR NAME  ", null, AlertType.INFO);
			new Alert("INFO", "  CHARACTER LIMIT EXCEEDED MAX 7 CHARACTERS ALLOWED  ", null, AlertType.INFO);
			new Alert("INFO", "  PLEASE ENTER ATLEAST 3  CHARACTERS ", null, AlertType.INFO);
			Alert alert = new Alert("INFO", "Please enter valid name ", null, AlertType.INFO);

			playerName = nameField.getString();

			// The test reduces to a length of 3 to 7 with no leading space.
			if ((playerName.length() >= 3 || playerName.length() == 0) && playerName.length() <= 7
					&& playerName.length() != 0 && !playerName.startsWith(" ")) {
				if (playerName.length() != 0 && command.getLabel().equals("OK")) {
					playerName = nameField.getString();
					if (!playerName.equals("")) {
						playerUid = randomLong(1, 1000000);
						ScoreStore.savePlayerName(playerName);
						ScoreStore.saveUid(playerUid);
						submitScore();
						Display.getDisplay(midlet).setCurrent(this);
					}
				}
				return;
			}
			// The timeout is set after the alert is shown; FOREVER keeps it up until it is
			// dismissed.
			Display.getDisplay(midlet).setCurrent(alert, nameForm);
			alert.setTimeout(Alert.FOREVER);
			nameField.setString("");
		} else {
			new Alert("INFO", " PLEASE ENTER YOUR NAME ", null, AlertType.INFO);
			Alert alert = new Alert("INFO", " Please fill all fields proparly  ", null, AlertType.INFO);
			new Alert("INFO", " CHARACTER LIMIT EXCEEDED MAX 7 CHARACTERS ALLOWED ", null, AlertType.INFO);
			new Alert("INFO", " YOU CANT LEAVE FEEDBACK  FIELD EMPTY  ", null, AlertType.INFO);
			new Alert("INFO", " CHARACTER LIMIT EXCEEDED MAX 150  CHARACTERS ALLOWED ", null, AlertType.INFO);

			// A name typed on the feedback form must be 3 to 15 characters with no leading space;
			// a bad one shows an alert and clears both fields.
			if (!nameSkipped) {
				feedbackName = feedbackNameField.getString();
				if ((feedbackName.length() < 3 && feedbackName.length() != 0) || feedbackName.length() > 15
						|| feedbackName.length() == 0 || feedbackName.startsWith(" ")) {
					Display.getDisplay(midlet).setCurrent(alert, feedbackForm);
					alert.setTimeout(Alert.FOREVER);
					feedbackNameField.setString("");
					feedbackField.setString("");
				}
			}

			// Feedback must be 1 to 150 characters with no leading space.
			if (feedbackField.getString().length() == 0 || feedbackField.getString().startsWith(" ")
					|| feedbackField.getString().length() > 150) {
				Display.getDisplay(midlet).setCurrent(alert, feedbackForm);
				alert.setTimeout(Alert.FOREVER);
				return;
			}
			// Saves the name with a new uid, turns spaces in the feedback into %20, and sends the
			// request only when none is out. feedbackSubmitted makes the result screen show the
			// confirmation.
			if (feedbackName.length() != 0 && command.getLabel().equals("OK") && !feedbackName.equals("")) {
				playerUid = randomLong(1, 1000000);
				ScoreStore.savePlayerName(feedbackName);
				ScoreStore.saveUid(playerUid);
				String feedback = replaceAll(feedbackField.getString(), " ", "%20");
				String email = "user@mail.example";

				if (email.length() > 0 && feedback.length() > 0 && GameState.requestIdle) {
					request = new HttpRequest(
							"http://scores.example/ScoreCenter/index.php?gamename=FrozenPenguin2&&player="
									+ ScoreStore.getPlayerName() + "&&msg=" + feedback + "&&email=" + email
									+ "&&data=feed", false);
					request.start(2);
					GameState.feedbackSubmitted = true;
					feedbackMode = false;
				}
				Display.getDisplay(midlet).setCurrent(this);
			}
		}
	}

	/**
	 * Replaces each occurrence of pattern, so "a b c" with " " and "%20" gives "a%20b%20c".
	 * pattern must not be empty, since indexOf("") is 0 and the loop would not advance.
	 */
	private static String replaceAll(String source, String pattern, String replacement) {
		StringBuffer output = new StringBuffer();
		int position;
		while ((position = source.indexOf(pattern)) != -1) {
			output.append(source.substring(0, position) + replacement);
			source = source.substring(position + pattern.length());
		}
		output.append(source);
		return output.toString();
	}

	/**
	 * Draws circle bodies (one vertex) as filled discs coloured by shape type, and draws type 5 as
	 * a penguin. Radii are 20.12 fixed point, so >> 12 gives pixels.
	 */
	private void drawCircles(Graphics g) {
		Body[] bodies = world.getBodies();
		for (int m = 0; m < world.getBodyCount(); m++) {
			Vec2[] vertices;
			if ((vertices = bodies[m].getVertices()).length == 1
					&& (bodies[m].getShape().getType() == 25 || bodies[m].getShape().getType() == 31
							|| bodies[m].getShape().getType() == 24 || bodies[m].getShape().getType() == 99
							|| bodies[m].getShape().getType() == 98 || bodies[m].getShape().getType() == 97)) {
				radius = bodies[m].getShape().getRadius() >> 12;
				g.setColor(255, 241, 232);
				g.fillArc(bodies[m].getPosition().getX() - radius, bodies[m].getPosition().getY() - radius,
						radius << 1, radius << 1, 0, 360);
			}
			if (vertices.length == 1 && bodies[m].getShape().getType() == 30) {
				radius = bodies[m].getShape().getRadius() >> 12;
				g.setColor(0, 86, 159);
				g.fillArc(bodies[m].getPosition().getX() - radius, bodies[m].getPosition().getY() - radius,
						radius << 1, radius << 1, 0, 360);
			}
			if (vertices.length == 1 && bodies[m].getShape().getType() == 10) {
				radius = bodies[m].getShape().getRadius() >> 12;
				g.setColor(183, 221, 254);
				g.fillArc(bodies[m].getPosition().getX() - radius, bodies[m].getPosition().getY() - radius,
						radius << 1, radius << 1, 0, 360);
			}
			if (vertices.length == 1 && bodies[m].getShape().getType() == 15) {
				radius = bodies[m].getShape().getRadius() >> 12;
				g.setColor(0, 86, 159);
				g.fillArc(bodies[m].getPosition().getX() - radius, bodies[m].getPosition().getY() - radius,
						radius << 1, radius << 1, 0, 360);
			}
			if (vertices.length == 1 && bodies[m].getShape().getType() == 5) {
				drawRotatingPenguin(g, penguinRotation1, bodies[m].getPosition().getX(),
						bodies[m].getPosition().getY(), bodies[m].getAngle());
			}
		}
	}

	/**
	 * Broken goals (type 8) are fixed in place and play the break animation; intact ones (type 7
	 * or 9) show the still frame. Both are drawn 20 px left of and 22 px above the body centre.
	 */
	private void drawGoals(Graphics g) {
		for (int i = 0; i < goalCount; i++) {
			Body goal = goals[i].body;
			if (goal.getShape().getType() == 8) {
				goal.setDynamic(false);
				breakingCubeSprite.paint(g, goal.getPosition().getX() - 20, goal.getPosition().getY() - 22, 0, false);
			} else if (goal.getShape().getType() == 7 || goal.getShape().getType() == 9) {
				breakingCubeSheet.paintAnimFrame(g, 0, 0, goal.getPosition().getX() - 20,
						goal.getPosition().getY() - 22, 0);
			}
		}
	}

	/**
	 * AppLifecycle hooks; the canvas does nothing in them.
	 */
	public final void constructorMainApp() {
	}

	public final void startMainApp() {
	}

	public final void resumeMainApp() {
	}
}
