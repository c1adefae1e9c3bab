/*
 * Runs a 640 by 360 physics puzzle game on one full-screen canvas: paint, pointerPressed and
 * pointerReleased each switch on GameState.state to draw or serve the splash, menus, level grid,
 * play field, results, help, score and notice screens. The run loop steps the PhysicsWorld only in
 * state 4, sleeps 20 or 30 ms and asks for a repaint. paint also acts as the per-frame update, and
 * paintWorld tests power-ups, teleports, bombs, switches and goals there. startLevel resets,
 * builds tiles and bodies, then adds actors before goals. Presses light buttons, and releases act
 * on hit boxes that painting records.
 */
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
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * A single canvas that draws and handles input for every screen, switching on GameState.state.
 * Touch handling for the game's canvas. Every screen keeps its state in GameState.state, and each
 * release is routed by that value. Hit boxes use strict comparisons, so a touch exactly on a
 * button edge misses.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener, AppLifecycle {
	private static int			stepSize			= 10;
	/**
	 * Static, so it is loaded from /teleport.AF only while still null and is then shared by every
	 * canvas built later. The constructor cuts the teleport icons and the gate and exit sizes from
	 * it.
	 */
	private static SpriteSheet		teleportSheet;
	private MIDlet				midlet;
	private boolean				gameStarted			= false;
	private int					gameState;
	private int					previousState;
	private int					subMenuIndex;
	private boolean				musicEnabled		= false;
	private boolean				vibrationEnabled	= false;
	private int					pointerX;
	private int					pointerY;
	/** last dragged pointer position */
	private int					dragX;
	private int					dragY;
	/**
	 * Counts painted splash frames. The logo shows below 70, the splash pair from 71 to 129, and
	 * at 130 the state becomes the main menu. Frame 70 itself paints only the white fill.
	 */
	private int					frameCounter		= 0;
	/**
	 * Sized in startLevel to actorSlots times actorMultiplier. Fixed actors and each dropped shot
	 * fill it in order, and paintPortal clones also go into the next free slot.
	 */
	private Actor[]				actors;
	private Goal[]			goals;
	/**
	 * Reset to 0 by resetLevelState. Spawns and portal clones write to actorCount + 1 and then
	 * increment it, so it points at the newest actor.
	 */
	private int					actorCount			= 0;
	private int					score				= 0;
	/**
	 * Height of menu button frame 10. It spaces the main and pause menu drop-ins and is the hit
	 * height of the pause buttons and of the two lower corner buttons on the results screen.
	 */
	private int					menuItemHeight;
	private int					buttonHeight;
	private int					buttonWidth;
	/**
	 * Set in the constructor and cleared only by tapping the dialog button on level 30. Until then
	 * paintWorld keeps levelStarted false on that level, which stops the timer and blocks drops.
	 */
	private boolean				level30HintPending;
	/**
	 * Set by checkGoals once goalsHit reaches goalCount, and cleared by resetLevelState. While
	 * set, the results screen shows stars, scores and the next-level and submit buttons.
	 */
	private boolean				levelComplete;
	private boolean				levelFailed;
	private SpriteSheet				logoSprite;
	/**
	 * Built on its own load of /logo.AF, so releasing logoSprite after the splash does not touch
	 * the sheet behind this icon.
	 */
	private SheetSprite				logoIcon;
	private SheetSprite				breakingCubeIcon;
	private SpriteSheet				splashSprite;
	private SpriteSheet				levelScreenSprite;
	private SpriteSheet				burstSprite;
	private SpriteSheet				backgroundSprite;
	private SpriteSheet				resultSprite;
	private SpriteSheet				menuSprite;
	private SpriteSheet				pauseSprite;
	private SpriteSheet				menuButtonSprite;
	private SheetSprite[]				bannerIcons;
	private SheetSprite[]				starIcons;
	private SpriteSheet				congratSprite;
	private Image				facebookImage;
	private SpriteSheet				achievementSprite;
	private BitmapFont		textRenderer;
	private SpriteSheet				breakingSlabSprite;
	private SpriteSheet				breakingCubeSprite;
	private SpriteSheet				helpPage1Sprite;
	private SpriteSheet				helpPage2Sprite;
	private SpriteSheet				helpPage3Sprite;
	private SpriteSheet				helpPage4Sprite;
	private SpriteSheet				helpPage6Sprite;
	private SpriteSheet				helpPage5Sprite;
	private SpriteSheet				helpPage7Sprite;
	private SpriteSheet				helpPage8Sprite;
	private SpriteSheet				bunnyBlastSprite;
	private int					cameraX				= 0;
	/**
	 * The length is fixed from GameState.levelCount when the canvas is built. Changing that value
	 * later does not resize this array.
	 */
	private int[][]				hitBoxes		= new int[GameState.levelCount][2];
	/**
	 * Press highlights for the main menu, indexed by slot. The bottom-left button lights entry 8
	 * and the right-edge button lights entry 4. hitMainMenuButton writes this swap and paint reads
	 * it.
	 */
	private boolean[]			buttonPressed;
	/**
	 * Rebuilt by every startLevel. resetLevelState first removes the old tile layer from the
	 * manager it holds.
	 */
	private LayerManager		layerManager		= null;
	private TiledLayer			tiledLayer			= null;
	private Image				tilesetImage;
	private Image				penguinImage;
	private Image				penguinAltImage;
	private Image				bombImage;
	private Image				smallPenguinImage;
	private Image				blackPenguinImage;
	private Image				titleImage;
	/**
	 * Five promotion images. Levels 10 and 20 each show two and level 30 shows the fifth. The
	 * height of entry 0 sets the download buttons' y for all three banners.
	 */
	private Image[]				bannerImages		= new Image[5];
	private int					savedLevel;
	private boolean				loading;
	/**
	 * Static because drawSwitch is static. Each constructor call loads it again.
	 */
	private static SpriteSheet		switchSprite;
	private SpriteSheet				directionArrowSprite;
	private int					touchStartX;
	private int					touchStartY;
	/**
	 * Set to 50 in the constructor. It is the origin of the level grid, the help pages and their
	 * arrow hit boxes.
	 */
	private int					baseX;
	private int					baseY;
	private int					elapsedSeconds		= 0;
	private ScoreStore			playerStore;
	private int					levelPage			= 0;
	private boolean				levelLoaded;
	private int					moveCount;
	private int					bonusCount			= 0;
	private SpriteSheet				sparkSprite;
	private SheetSprite				smallPowerup;
	private SheetSprite				gravityUpPowerup;
	private SheetSprite				gravityDownPowerup;
	/**
	 * Filled with 640 random points by the constructor. randomInt returns 0 to max inclusive, so x
	 * spans 0 to 640 and y spans 0 to 360.
	 */
	private int[]				starXPositions;
	private int[]				starYPositions;
	private int[]				lanePositions;
	private String				playerName;
	private String				playerCountry;
	private String				platformProperty;
	/**
	 * Either the platform string or its part before the first slash. Four model substrings in it
	 * switch gate speed, block speed, drop speed, frame delay and star thresholds.
	 */
	private String				deviceModel;
	private int					slashIndex;
	private int					selectedRow			= 0;
	private int					sliderX;
	private int					sliderY;
	private int					sliderWidth;
	private int					sliderHeight;
	private int[]				directionMap		= { 4, 5, 6, 7, 7, 0, 1, 2, 3 };
	private int					directionIndex		= 0;
	private int					direction;
	private int					speed				= 50;
	private int[]				trailX				= { -50, -50, -50, -50 };
	private boolean				moving;
	private boolean				rotating;
	private boolean				falling;
	private int					lives				= 1;
	private int					bombCount			= 0;
	private int					targetX;
	private int					targetY;
	private int					startX;
	private int					startY;
	private int					offsetX;
	private int					offsetY;
	private int					deltaX;
	private int					deltaY;
	private boolean				snapping;
	private int[]				laneOrder			= { 0, 1, 2, 3 };
	private int[]				trailY				= { -50, -50, -50, -50 };
	private int					animationFrame;
	private int					animationDelay		= 70;
	private int					animationTimer		= 0;
	private boolean				showPopup			= false;
	private boolean				showAchievement		= false;
	private boolean				showCongrats		= false;
	private boolean				showPause			= false;
	/**
	 * Field initializers call the static scaleX and scaleY, so these hold fixed pixel values:
	 * scaleX(27) is 17280 / 100, truncated to 172.
	 */
	private int					popupX				= scaleX(27);
	private int					popupSlideX			= -300;
	private int					popupSlideY			= -300;
	private int					titleX				= scaleX(43);
	private int					titleY				= scaleY(76);
	private int					gridX;
	private int					gridY;
	private int					cellWidth;
	private int					cellHeight;
	private int					gridColumns;
	private int					gridRows;
	private int					cursorColumn;
	private int					cursorRow;
	private int					scrollX;
	private int					scrollSpeed;
	private int					scrollLimit;
	private boolean				scrolling;
	private int					swipeStartX;
	private int					swipeStartY;
	private int					swipeDistance;
	private int[][]				starPositions		= new int[3][2];
	private int					levelPanelX			= scaleX(26);
	private int					levelPanelY			= scaleY(29);
	private int					levelPanelWidth		= scaleX(46);
	private int					levelPanelHeight	= scaleY(41);
	private int					starCount			= 0;
	private int[]				starDelays			= { 500, 500, 500 };
	private int[]				starOffsets			= { -100, -100, -100 };
	private String				statusMessage;
	private TextField			emailField;
	private boolean				formShown;
	private boolean				submitted;
	private boolean				submitFailed;
	private int					loadingProgress		= 0;
	private int					loadingX;
	private int					loadingY;
	private int					loadingWidth;
	private int					progressBarWidth	= 75;
	private int					progressBarHeight	= 20;
	private int					progressBarStep		= 25;
	private boolean				submitLit		= false;
	private boolean				resumeRequested		= false;
	private boolean				restartRequested	= false;
	private int					tutorialStep		= 0;
	private int					tutorialTimer		= 0;
	// hint positions per level, as percentages of the screen
	private int[][]				goalX				= { { scaleX(95) }, { scaleX(25) }, { scaleX(90) }, { scaleX(70) },
			{ scaleX(43) }, { scaleX(90) }, { scaleX(8), scaleX(90), scaleX(15), scaleX(85) },
			{ scaleX(87), scaleX(58) }, { scaleX(7) }, { scaleX(50) }, { scaleX(50) }, { scaleX(90) }, { scaleX(89) },
			{ scaleX(10) }, { scaleX(90), scaleX(15) }, { scaleX(90) }, { scaleX(65), scaleX(36) }, { scaleX(30) },
			{ scaleX(10) }, { scaleX(93) }, { scaleX(50) }, { scaleX(78) }, { scaleX(92), scaleX(43) },
			{ scaleX(10) }, { scaleX(88) }, { scaleX(50) }, { scaleX(51) }, { scaleX(90) },
			{ scaleX(74), scaleX(75) }, { scaleX(8), scaleX(92) } };
	/**
	 * Must mirror goalX: 30 rows, one per level, with the same number of points
	 * in each row. The seventh row has four.
	 */
	private int[][]				goalY				= { { scaleY(78) }, { scaleY(83) }, { scaleY(78) }, { scaleY(83) },
			{ scaleY(55) }, { scaleY(78) }, { scaleY(33), scaleY(33), scaleY(78), scaleY(78) },
			{ scaleY(83), scaleY(83) }, { scaleY(38) }, { scaleY(72) }, { scaleY(83) }, { scaleY(83) }, { scaleY(83) },
			{ scaleY(88) }, { scaleY(83), scaleY(83) }, { scaleY(90) }, { scaleY(83), scaleY(83) }, { scaleY(93) },
			{ scaleY(78) }, { scaleY(83) }, { scaleY(83) }, { scaleY(83) }, { scaleY(37), scaleY(93) },
			{ scaleY(33) }, { scaleY(61) }, { scaleY(40) }, { scaleY(68) }, { scaleY(67) },
			{ scaleY(33), scaleY(63) }, { scaleY(73), scaleY(73) } };
	private int					hintIndex			= 0;
	private int					hintTimer			= 0;
	private int					hintDirection		= 1;
	private boolean				hintVisible			= false;
	private boolean				hintShown			= false;
	private int					blinkTimer			= 0;
	private int					blinkState			= 0;
	/**
	 * Starts at scaleX(90) = 576. drawBox resets it to 640 - buttonWidth - 5 each time it runs,
	 * and the about and credits screens draw and hit-test their back arrow there. arrowY stays
	 * scaleY(0) = 0.
	 */
	private int					arrowX				= scaleX(90);
	private int					arrowY				= scaleY(0);
	/**
	 * Tutorial notice panel origin: panelX is 128 and panelY is 54 + 1 = 55. boxWidth 416 and
	 * boxHeight 270 also size the help pages.
	 */
	private int					panelX				= scaleX(20);
	private int					panelY				= scaleY(15) + 1;
	private int					boxWidth			= scaleX(65);
	private int					boxHeight			= scaleY(75);
	private int					bestScoreX;
	private int					bestScoreY;
	private int					coinX;
	private int					coinY;
	private int					timerX;
	private int					timerY;
	private boolean				newHighScore;
	private boolean				scoreSubmitted;
	private String[]			tableHeaders		= { "RANK", "NAME", "SCORE", "COUNTRY" };
	private String[]			topNames			= { "ROVER", "PIXEL", "NOVA", "BLAZE", "ACE" };
	private int[]				topScores			= { 15200, 12898, 10099, 6000, 4500 };
	private String[]			topCountries		= { "IND", "IND", "IND", "IND", "IND" };
	private int					tableX;
	private int					tableY;
	private int					tableWidth			= 440;
	private int					tableHeight			= 220;
	private int					tableScroll			= 0;
	private int					levelHeight;
	private int					columnWidth;
	private int					shareX				= scaleX(20);
	private int					shareY				= -300;
	private int					shareWidth			= scaleX(54);
	private int					downloadX			= scaleX(54);
	private int					downloadY			= scaleX(50);
	private static long			lastPressTime;
	private boolean				keyLocked			= false;
	private boolean				leftPressed;
	private boolean				rightPressed;
	private boolean				firePressed;
	private int					shakeX				= 0;
	private int					shakeY				= 0;
	private boolean				shaking				= false;
	private boolean				flashing			= false;
	private int					dialogOffsetX		= 0;
	private int					dialogOffsetY		= 0;
	private boolean				dialogOpening		= false;
	private boolean				dialogClosing		= false;
	private double				velocityX;
	private double				velocityY;
	private boolean				launched;
	private int					launchX				= 0;
	private int					launchY				= 0;
	private boolean				aiming				= false;
	private int					aimAngle;
	private int					aimX				= 0;
	private int					aimY				= 0;
	private int					power;
	private boolean				bouncing;
	private boolean				landed;
	private int					bounceCount			= 0;
	private int					landTimer			= 0;
	private boolean				teleporting;
	private int					teleportX			= 0;
	private int					teleportY			= 0;
	private double				positionX			= 0.0;
	private double				positionY			= 0.0;
	private double				accelerationX		= 0.0;
	private double				accelerationY		= 0.0;
	private int					blastX				= 0;
	private int					blastY				= 0;
	private int					blastFrame			= 0;
	private int					sparkX				= 0;
	private int					sparkY				= 0;
	private int					sparkFrame			= 0;
	private boolean				blastActive			= false;
	private boolean				interrupted;
	private boolean				hideNotified		= false;
	private boolean				showNotified		= false;
	private int					pauseTimer			= 0;
	private boolean				bannerVisible		= false;
	private boolean				bannerLoaded;
	private int					bannerIndex;
	private int					bannerHeight		= 22;
	private int					bannerCount			= 3;
	private int					bannerTimer;

	/**
	 * Loads every sheet, image and text resource at once, and the order matters. menuButtonSprite
	 * must exist before the button sizes are read, the achievements array before
	 * updateAchievements, and the penguin, small penguin and bomb images before the frame offset
	 * tables at the end. Each image load that fails prints its stack trace and leaves its field
	 * null.
	 */
	public GameCanvas(MIDlet midlet) {
		// Kept for platformRequest, Display lookups and the ad launcher.
		this.midlet = midlet;
		// The logo is loaded twice. logoSprite is released after the splash, while logoIcon keeps
		// its own copy.
		logoSprite = loadSprite("/logo.AF");
		logoIcon = new SheetSprite(loadSprite("/logo.AF"), 0);
		splashSprite = loadSprite("/splash.AF");

		menuSprite = loadSprite("/menubg.AF");

		menuButtonSprite = loadSprite("/menubtn.AF");
		backgroundSprite = loadSprite("/bg3.AF");

		// The cube sheet is loaded once for drawing live goals and again for the icon that shows
		// goals already hit.
		breakingCubeSprite = loadSprite("/breaking cube.AF");
		breakingCubeIcon = new SheetSprite(loadSprite("/breaking cube.AF"), 0);
		pauseSprite = loadSprite("/pause-screen.AF");
		congratSprite = loadSprite("/congratulation.AF");

		loadSprite("/powerup.AF");
		sparkSprite = loadSprite("/spark.AF");

		// Frames 0, 1 and 2 of the power-up sheet, each from its own loaded copy. paintPowerup
		// draws them for modes 3, 1 and 2 respectively.
		smallPowerup = new SheetSprite(loadSprite("/powerup.AF"), 0);
		gravityUpPowerup = new SheetSprite(loadSprite("/powerup.AF"), 1);
		gravityDownPowerup = new SheetSprite(loadSprite("/powerup.AF"), 2);
		new SheetSprite(loadSprite("/spark.AF"), 0);
		switchSprite = loadSprite("/switch.AF");
		directionArrowSprite = loadSprite("/direction_arrow.AF");
		levelScreenSprite = loadSprite("/levelscreen3.AF");
		resultSprite = loadSprite("/won&lost.AF");
		helpPage1Sprite = loadSprite("/help1.AF");
		helpPage8Sprite = loadSprite("/help8.AF");
		helpPage2Sprite = loadSprite("/help2.AF");
		helpPage7Sprite = loadSprite("/help7.AF");
		helpPage5Sprite = loadSprite("/help5.AF");
		helpPage3Sprite = loadSprite("/help3.AF");
		helpPage6Sprite = loadSprite("/help6.AF");
		helpPage4Sprite = loadSprite("/help4.AF");
		achievementSprite = loadSprite("/achievement.AF");
		// Shared button sheet. The sizes of its frames 0, 4 and 8 serve as hit boxes elsewhere,
		// and drawBox places frame 16 as the dialog button.
		arrowSprites = loadSprite("/globle-btn.AF");
		breakingSlabSprite = loadSprite("/breaking slab.AF");
		multifireSprite = loadSprite("/multifire.AF");
		bunnyBlastSprite = loadSprite("/bunnyblast.AF");
		burstSprite = loadSprite("/bombblast.AF");
		// The sheet is loaded once per process and reused by later canvases.
		if (teleportSheet == null) {
			teleportSheet = new SpriteSheet();
			teleportSheet.load(SpriteSheet.loadData("/teleport.AF"), true);
		}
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
			// Frame 48 gives the entry size and frame 49 the exit size. applyTeleport uses them
			// for the widened entry box and to centre the actor on the exit.
			teleportW = teleportSheet.getFrameWidth(48);
			teleportH = teleportSheet.getFrameHeight(48);
			exitW = teleportSheet.getFrameWidth(49);
			exitH = teleportSheet.getFrameHeight(49);
		}

		// Full-screen mode gives the canvas the whole display, which the fixed 640 by 360 layout
		// assumes.
		setFullScreenMode(true);
		// Pointer presses and releases are ignored until this is set.
		inputEnabled = true;
		// Nine slots, indexed 0 to 8 by hitMainMenuButton.
		buttonPositions = new int[9][2];
		// Ten achievements, one per three levels. The array must exist before updateAchievements
		// runs below.
		achievements = new boolean[10];
		// Bounds of the four pause buttons, refreshed by paintPauseMenu every frame.
		pauseBounds = new int[4][2];
		pauseHighlight = new boolean[4];
		buttonPressed = new boolean[9];

		baseX = 50;
		baseY = 50;
		// These sizes feed hitMainMenuButton, so the menu button sprite has to be loaded before this
		// point.
		buttonWidth = menuButtonSprite.getFrameWidth(0);
		buttonHeight = menuButtonSprite.getFrameHeight(0);

		// Page-slide flags for level select. While either is set, paint state 3 moves
		// transitionOffset 40 pixels per frame.
		slidingLeft = false;
		slidingRight = false;

		menuItemHeight = menuButtonSprite.getFrameHeight(10);
		starXPositions = new int[640];
		starYPositions = new int[640];
		// Four lane slots, each given a random value from 0 to 3 in the loop below.
		lanePositions = new int[4];

		playerStore = new ScoreStore();

		// The first level is unlocked on every start, so an empty store still offers one playable
		// level.
		ScoreStore.setUnlocked(0, true);
		// Reads saved stars, so the achievements screen reflects earlier sessions before any level
		// is played.
		updateAchievements();

		// Both in-game hints show again on every launch, because these flags are not stored.
		level1HintPending = true;
		level30HintPending = true;
		// Fills the store name and the link URLs in GameState from /store.txt.
		loadStore();
		// Ten notice flags, in order for levels 1, 2, 6, 7, 11, 14, 17, 19, 24 and 28. The loop
		// after the images sets all of them true.
		tutorialPending = new boolean[10];
		// randomInt(0, 640) can return 640 itself, one past the last pixel column.
		for (int i = 0; i < 640; ++i) {
			starXPositions[i] = randomInt(0, 640);
			starYPositions[i] = randomInt(0, 360);
			if (i < 4) {
				lanePositions[i] = randomInt(0, 3);
			}
		}

		textRenderer = new BitmapFont(SpriteSheet.loadData("/fontstrip.AF"),
				"0123456789!@$%&(),:.+=-abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ",
				true);
		// Three star animations on the same result frame. paintLevelComplete plays them one after
		// another, and resetLevelState rewinds them.
		starIcons = new SheetSprite[3];
		for (int i = 0; i < 3; ++i) {
			starIcons[i] = new SheetSprite(resultSprite, 1);
		}
		bannerIcons = new SheetSprite[5];
		for (int i = 0; i < 5; ++i) {
			bannerIcons[i] = new SheetSprite(null, i);
		}

		// Read once. The brand and model tests below, and the four model checks elsewhere, all
		// work on this string.
		platformProperty = System.getProperty("microedition.platform");

		// For the two brands tested here the whole platform string is kept. Any other value is cut
		// at the first slash, so ABC123/1.0 gives ABC123.
		if (platformProperty.indexOf("Sony") != -1) {
			deviceModel = platformProperty;
		} else {
			if (platformProperty.indexOf("Samsung") != -1) {
				deviceModel = platformProperty;
			} else {
				slashIndex = platformProperty.indexOf("/");

				// the model name is the part before the first '/', if there is one
				deviceModel = slashIndex != -1 ? platformProperty.substring(0, slashIndex) : platformProperty;
			}
		}

		// /banner1.png to /banner5.png fill slots 0 to 4. A failed load prints the trace and
		// leaves that slot null.
		for (int i = 0; i < 5; ++i) {
			try {
				bannerImages[i] = Image
						.createImage("/banner" + (i + 1) + ".png");

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// The download strip holds two halves side by side. bannerSrcLeft and bannerSrcRight pick
		// one half when a banner is shown.
		try {
			downloadImage = Image.createImage("/download.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			titleImage = Image.createImage("/title.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// startLevel cuts this sheet into 20 by 20 tiles. If it failed to load, no tile layer
			// is built.
			tilesetImage = Image.createImage("/tileset.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			penguinImage = Image.createImage("/penguin.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			penguinAltImage = Image.createImage("/rotation-character.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			bombImage = Image.createImage("/bomb1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			smallPenguinImage = Image.createImage("/SmallPenguin.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			blackPenguinImage = Image.createImage("/black penguin.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			facebookImage = Image.createImage("/fb.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Contents of /newArr.txt, or null if it cannot be read. startLevel finds each tile row in
		// it by its level and row key.
		this.levelText = readResource("newArr");
		for (int i = 0; i < 10; ++i) {
			tutorialPending[i] = true;
		}

		// x offsets of the ten frames in each horizontal sprite strip
		GameState.penguinFrames = new int[][] { { 0, 1 * penguinImage.getWidth() / 10,
				2 * penguinImage.getWidth() / 10, 3 * penguinImage.getWidth() / 10,
				4 * penguinImage.getWidth() / 10, 5 * penguinImage.getWidth() / 10,
				6 * penguinImage.getWidth() / 10, 7 * penguinImage.getWidth() / 10,
				8 * penguinImage.getWidth() / 10, 9 * penguinImage.getWidth() / 10, } };

		// This second assignment replaces the table built from penguinImage. drawRotatedFrame uses
		// it for both penguin images, so both strips need the same width.
		GameState.penguinFrames = new int[][] { { 0, 1 * penguinAltImage.getWidth() / 10,
				2 * penguinAltImage.getWidth() / 10, 3 * penguinAltImage.getWidth() / 10,
				4 * penguinAltImage.getWidth() / 10, 5 * penguinAltImage.getWidth() / 10,
				6 * penguinAltImage.getWidth() / 10, 7 * penguinAltImage.getWidth() / 10,
				8 * penguinAltImage.getWidth() / 10, 9 * penguinAltImage.getWidth() / 10, } };
		// With a 300 pixel wide strip the offsets are 0, 30, 60 and so on up to 270.
		GameState.smallPenguinFrames = new int[][] { { 0, 1 * smallPenguinImage.getWidth() / 10,
				2 * smallPenguinImage.getWidth() / 10, 3 * smallPenguinImage.getWidth() / 10,
				4 * smallPenguinImage.getWidth() / 10, 5 * smallPenguinImage.getWidth() / 10,
				6 * smallPenguinImage.getWidth() / 10, 7 * smallPenguinImage.getWidth() / 10,
				8 * smallPenguinImage.getWidth() / 10, 9 * smallPenguinImage.getWidth() / 10, } };

		// The bomb strip gets the same ten-column cut, which paintWorld draws with drawRegion.
		GameState.bombFrames = new int[][] { {
				0,
				1 * bombImage.getWidth() / 10,
				2 * bombImage.getWidth() / 10,
				3 * bombImage.getWidth() / 10,
				4 * bombImage.getWidth() / 10,
				5 * bombImage.getWidth() / 10,
				6 * bombImage.getWidth() / 10,
				7 * bombImage.getWidth() / 10,
				8 * bombImage.getWidth() / 10,
				9 * bombImage.getWidth() / 10, } };

	}

	/**
	 * Paints both halves of a backdrop sheet: frame 0 at (125, 125) and frame 1 at an x equal to
	 * frame 0's width. Every background in this class is drawn through here.
	 */
	private static void drawSpriteSet(SpriteSheet set, Graphics g) {
		set.paintFrame(g, 0, 125, 125, 0);
		set.paintFrame(g, 1, set.getFrameWidth(0), 125, 0);
	}

	/**
	 * Each call builds a new SpriteSheet, so loading one path twice, as with the logo and the cube,
	 * yields two separate objects.
	 */
	private SpriteSheet loadSprite(String atlasPath) {
		SpriteSheet sprite = new SpriteSheet();
		sprite.load(SpriteSheet.loadData(atlasPath), true);
		return sprite;
	}

	// percentage of the 640-pixel screen width
	private static int scaleX(int i) {
		// Integer division truncates, so scaleX(27) is 172 and scaleX(92) is 588.
		return (i * 640) / 100;
	}

	// percentage of the 360-pixel screen height
	private static int scaleY(int i) {
		// scaleY(6) is 21, so the results panel's resting y, scaleY(6) + 9, is 30.
		return (i * 360) / 100;
	}

	/**
	 * Returns slot + 1 for the upper four buttons and for bottom slots 3 to 7, 9 for the
	 * right-edge slot 8, or 11 when nothing is hit. A hit also sets its buttonPressed entry, and
	 * paint draws that button pressed until resetFlags clears it.
	 */
	private int hitMainMenuButton(int pointerX, int pointerY) {
		for (int i = 0; i < 4; ++i) {
			// Slots 0 and 2 use frame 10's width and slots 1 and 3 use frame 11's, all with frame
			// 10's height.
			int left = buttonPositions[i][0], top = buttonPositions[i][1], width = i % 2 == 0 ? menuButtonSprite
					.getFrameWidth(10) : menuButtonSprite.getFrameWidth(11);
			// All four edges are strict, so the button's outline pixels miss.
			if (pointerX > left
					&& pointerX < left + width
					&& pointerY > top
					&& pointerY < top + menuItemHeight) {
				buttonPressed[i] = true;
				return i + 1;
			}
		}
		// Starting at 3 tries slot 3 again, now against buttonWidth (frame 0) and
		// buttonHeight, so it can still hit when the first loop missed it.
		for (int i = 3; i < 9; ++i) {
			int left = buttonPositions[i][0], top = buttonPositions[i][1];
			// Slot 8 is painted 13 pixels left of the x stored for it. Its box here starts a third
			// of buttonWidth left of that stored x, so it reaches back over the drawn button.
			if (i == 8) {
				if (pointerX > buttonPositions[8][0] - buttonWidth / 3
						&& pointerX < buttonPositions[8][0] + buttonWidth
						&& pointerY > buttonPositions[8][1]
						&& pointerY < buttonPositions[8][1] + buttonHeight) {
					buttonPressed[4] = true;
					return 9;
				}
			} else {
				// Slot 4 is the bottom-left button. It lights buttonPressed[8], the entry paint
				// reads for it.
				if (i == 4) {
					if (pointerX > buttonPositions[4][0]
							&& pointerX < buttonPositions[4][0] + buttonWidth
							&& pointerY > buttonPositions[4][1]
							&& pointerY < buttonPositions[4][1] + buttonHeight) {
						buttonPressed[8] = true;
						return 5;
					}
				} else {
					if (pointerX > left
							&& pointerX < left + buttonWidth
							&& pointerY > top
							&& pointerY < top + buttonHeight) {
						buttonPressed[i] = true;
						return i + 1;
					}
				}
			}
		}
		// 11 matches no case in the release switch, so a miss does nothing.
		return 11;
	}

  private int selectedCell;

  /**
   * While set, paintWorld counts levelTicks up. checkGoals saves the results when levelTicks
   * reaches 5 and leaves the level at 40.
   */
  private boolean levelEnding = false;
  /**
   * Drives the game-over countdown in paintWorld. When penguinTicks reaches 50, play moves to the
   * results screen.
   */
  private boolean timerRunning = false;

  private int animTick;

  /**
   * 1-based while a level is loaded and 0 before one is chosen. Tables such as staticBodyCounts
   * and shotCounts are read at currentLevel - 1.
   */
  private int currentLevel = 0;

  private int[][] pauseBounds;


  private boolean initialized;
  private boolean soundStarted;
  private boolean comboActive;
  private boolean readyToActivate;
  private boolean tapPending;
  private boolean helpButtonLit;

  /**
   * The most recent request. Call sites start it with 0 to fetch the leaderboard, 1 to send a
   * score and 2 to send feedback.
   */
  private HttpRequest request;

  private SpriteSheet buttonSprite;


  private SpriteSheet sparkySprite;

  private boolean[] levelHighlight = new boolean[GameState.levelCount];


  /**
   * Horizontal scroll of the level select grid: 0 shows page 1 and 640 shows page 2.
   */
  private int transitionOffset;


  /**
   * The timeLeft value on the frame the last goal was hit. It decides the star rating.
   */
  private int levelScore = 0;

  private boolean navRightLit, navLeftLit;
  private boolean navMidLit;

  /**
   * 1-based page shown on the level select and help screens.
   */
  private int screenPage = 1;
  private int state = 0;

  private int boardX, boardY;
  private int midX, midY;


  /**
   * Drop-in flag for the pause menu. Presses on the pause menu are ignored while it is set.
   */
  private boolean menuSliding;

  private int[] frameOrder = { 0, 1, 2, 3 };

  /**
   * Current y of each pause button. resetMenuSlide puts them all back at -50, above the screen.
   */
  private int[] slideY = { -50, -50, -50, -50 };

  private int buttonX;

  /**
   * The first pause button stops at 70, and each later target adds menuItemHeight + 20. The stop
   * test is equality and the step is 10, so with menuItemHeight 40 the targets are 70, 130, 190
   * and 250, all reachable.
   */
  private int slideTarget = 70;

  private int slideIndex = 0;

  private boolean facebookLit = false;
  private boolean retryLit = false;
  private boolean feedbackLit = false;

  /**
   * Results ring at x 172, 275 wide and 273 tall. Its y is resultY, which slides in from -300.
   */
  private int resultX = scaleX(27);

  /**
   * Ribbon y on the results screen. resetLevelState sets it to -200, and paintLevelComplete slides
   * it down.
   */
  private int bannerY = -300;

  private int resultW = scaleX(43);
  private int resultH = scaleY(76);

  private int iconX, iconY;

  private int pieceW, pieceH, menuSpacing, lineGap;

  private int overallX, overallY;
  private int starX, starY;

  private int buttonsX, buttonsY;

  /**
   * Set by checkGoals on every frame after completion. paintLevelComplete clears it once the last
   * earned star is placed.
   */
  private boolean collectingStars;

  private int totalScore;
  private int bonus;

  /**
   * Star slot positions, written by paintLevelComplete every frame and read when a star finishes
   * its icon animation.
   */
  private int[][] starSlots = new int[3][2];

  /**
   * Dialog box for the connection and submit messages: x 166, y 104, 294 wide and 147 tall.
   */
  private int dialogX = scaleX(26);
  private int dialogY = scaleY(29);
  private int dialogWidth = scaleX(46);
  private int dialogHeight = scaleY(41);

  private int collectIndex = 0;

  /**
   * The stars start off screen and are only moved to a star slot once their icon animation has
   * finished.
   */
  private int[] starXs = { 500, 500, 500 };

  /**
   * resetLevelState sets only starXs back to -500. starYs keep the last values placed.
   */
  private int[] starYs = { -100, -100, -100 };

  private boolean backPressed;

  /**
   * State of the small-shot power-up. 0 shows the icon and can catch an actor, 1 means caught and
   * sparking, and 2 means the spark has finished.
   */
  private boolean smallPowerupActive = false;
  private int sparkTicks = 0;
  private int smallPowerupState = 0;

  private boolean gravityDownHit;
  private boolean gravityUpHit;

  /**
   * Each gravity power-up state latches at 1 once hit, which hides its icon for the rest of the
   * level.
   */
  private int gravityUpState = 0, gravityDownState = 0;

  /**
   * Set before the mid-level ad. showNotify then skips one automatic pause and clears the flag.
   */
  private boolean adShown;

  private int buttonHighlight;

  /**
   * Sum of the stored scores of all levels. It is recomputed after each completion and sent by
   * submitScore.
   */
  private int overallScore;

  /**
   * Derived from the base position: with levelHeight 40, midX = baseX + 75 and midY = baseY + 15.
   */
  private void resetLayout() {
    // Puts the level grid back on page 1 for the next visit.
    transitionOffset = 0;
    boardX = baseX;
    boardY = baseY;
    gridX = boardX + 55;
    gridY = boardY + 5;
    // levelHeight stays 0 until the level select screen has painted once, and until then midX
    // equals gridX.
    midX = gridX + levelHeight / 2;
    midY = gridY + levelHeight / 4;
    state = 0;
    screenPage = 1;
  }

  /**
   * Tests every level cell against the frame 0 size of the level screen sheet, locked cells
   * included.
   */
  private int hitCell(int x, int y) {
    int height = levelScreenSprite.getFrameHeight(0);
    int width = levelScreenSprite.getFrameWidth(0);
    int index = 0;
    // The first matching cell wins. With no match the loop ends with index equal to levelCount.
    for (index = 0; index < GameState.levelCount; index++) {

      int cellX = hitBoxes[index][0];
      int cellY = hitBoxes[index][1];
      // Edges are exclusive, so a tap exactly on a cell border misses.
      if ((x > cellX) && (x < cellX + width) && (y > cellY) && (y < cellY + height)) {
        // The highlight stays until resetFlags clears it.
        levelHighlight[index] = true;
        break;
      }
    }
    // Returns 30 when no cell was hit, and callers must treat 30 as "none". A hit also marks that
    // cell in levelHighlight.
    return index;
  }

  /**
   * The left arrow box starts at 50 - 19 = 31 and the right one at 50 + 512 = 562, both centred on
   * y 180. Returns 1 for left, 2 for right and 3 for neither.
   */
  private int hitPageButton(int x, int y) {
    int leftX = baseX - scaleX(3);

    int top = 180 - buttonHeight / 2;
    int rightX = baseX + scaleX(80);

    if ((x > leftX) && (x < leftX + buttonWidth) && (y > top) && (y < top + buttonHeight))
      return 1;
    if ((x > rightX) && (x < rightX + buttonWidth) && (y > top) && (y < top + buttonHeight))
      return 2;

    return 3;
  }

  /**
   * The platform calls this when the canvas is shown again. During play with no banner it opens
   * the pause menu with its drop-in. Once after the ad it only clears adShown instead.
   */
  public final void showNotify() {

    if (GameState.state != 4) {
      return;
    } else {
      if (!bannerVisible) {
        if (adShown) {
          adShown = false;
          return;
        }
        menuSliding = true;
        GameState.state = 12;

      }
    }
  }

  /**
   * When the canvas is hidden during play with no banner, the game switches to the pause menu.
   * Highlights are cleared and the level-end and game-over counters stop, so neither advances
   * until play resumes.
   */
  public final void hideNotify() {
    if (GameState.state != 4) {
      return;
    } else {

      if (!bannerVisible) {
        menuSliding = true;
        for (int i = 0; i < 4; i++) {
          pauseHighlight[i] = false;
        }

        GameState.state = 12;
        levelEnding = false;
        timerRunning = false;
      }
    }
  }

  /**
   * Draws the pause menu and advances its drop-in one step per call, so the slide speed follows
   * the repaint rate.
   */
  private void paintPauseMenu(Graphics g) {
    drawSpriteSet(backgroundSprite, g);

    // Centres frame 2 on x 320. Buttons 2 and 3 are drawn 15 pixels further left.
    buttonX = scaleX(50) - pauseSprite.getFrameWidth(2) / 2;
    // Counts down, so button 0 is painted last and lies on top. Bounds are stored every frame so
    // that hitPauseButton tracks the sliding position.
    for (int j = 3; j >= 0; j--) {
      if (j > 1)
        pauseSprite.paintAnimFrame(g, frameOrder[j], pauseHighlight[j] ? 1 : 0, buttonX - 15, slideY[j], 0);
      else
        pauseSprite.paintAnimFrame(g, frameOrder[j], pauseHighlight[j] ? 1 : 0, buttonX, slideY[j], 0);
      if (j > 1) {

        pauseBounds[j][0] = buttonX - 15;
        pauseBounds[j][1] = slideY[j];
      } else {
        pauseBounds[j][0] = buttonX;
        pauseBounds[j][1] = slideY[j];
      }
    }

    // Slides the buttons in one after another until each reaches its target row
    if (menuSliding)
      if (slideIndex < 4) {
        // Only the button at slideIndex moves, 10 pixels per frame.
        slideY[slideIndex] += 10;
        if (slideY[slideIndex] == slideTarget) {
          slideIndex++;
          if (slideIndex < 4) {
            // The next button starts where the previous one stopped and travels another
            // menuItemHeight + 20.
            slideY[slideIndex] = slideY[slideIndex - 1];

            slideTarget += 20 + menuItemHeight;
          }
        }
      } else {
        // This is reached only after all four buttons are placed, so input opens one frame after
        // the last button stops.
        menuSliding = false;
      }
  }

  /**
   * Uses frame 0's width for the first two buttons and frame 4's for the others, all
   * menuItemHeight tall, at the bounds the last paint recorded. Returns 1 to 4, which the release
   * handler reads as resume, restart, main menu and level select, or 10 for none. A hit also
   * lights the button.
   */
  private int hitPauseButton(int x, int y) {
    for (int i = 0; i < 4; i++) {
      int left = pauseBounds[i][0];
      int top = pauseBounds[i][1];

      int width;
      if (i < 2) {
        width = pauseSprite.getFrameWidth(0);
      } else {
        width = pauseSprite.getFrameWidth(4);
      }

      if (x > left && x < left + width && y > top && y < top + menuItemHeight) {
        pauseHighlight[i] = true;
        return i + 1;
      }
    }

    return 10;
  }

  /**
   * Called on each way out of the pause menu, so the next pause drops in from above again.
   */
  private void resetMenuSlide() {
    slideY[0] = -50;
    slideY[1] = -50;
    slideY[2] = -50;
    slideY[3] = -50;

    slideIndex = 0;
    slideTarget = 70;
  }

  /**
   * Called once per frame in state 5. It lays out the panel, slides the ring in, and draws stars
   * and buttons. Text and dialogs appear only after resultY has settled.
   */
  private void paintLevelComplete(Graphics g) {

    // hitResultButton reads menuSpacing and lineGap, and drawBox sets both to 5 if a dialog is
    // drawn later in this frame. The hit boxes therefore follow whatever values the last painted
    // frame left.
    menuSpacing = 15;
    lineGap = 5;

    iconX = resultX + menuSpacing * 3;
    iconY = resultY + lineGap;
    pieceW = resultSprite.getFrameWidth(0);
    pieceH = resultSprite.getFrameHeight(0);

    overallX = scaleX(68);
    overallY = scaleY(85);

    starX = scaleX(3);
    starY = scaleY(85);

    buttonsX = resultX - resultSprite.getFrameWidth(1) / 2 + buttonWidth / 2;
    // With a frame 1 height of 40 and resultY 30, buttonsY is 30 + 70 * 3 - 5 = 235.
    buttonsY = resultY + (resultSprite.getFrameHeight(1) + lineGap * 6) * 3 - 5;

    // From -300 the panel rises 20 per frame and reaches 0 on the 15th frame, where the second
    // test adds 10 in the same frame. It then goes to 20 and 30, and settles at 30 on frame 17
    // because 30 is not below scaleY(6) = 21.
    if (resultY < scaleY(0))
      resultY += 20;
    if ((resultY >= scaleY(0)) && (resultY < scaleY(6)))
      resultY += 10;

    drawSpriteSet(backgroundSprite, g);

    // drawRing's third and fourth arguments act as width and height.
    drawRing(resultX, resultY, resultW, resultH, g);

    if (levelComplete) {
      resultSprite.paintAnimFrame(g, 0, 0, iconX, iconY, 0);

      starSlots[0][0] = iconX;
      starSlots[0][1] = iconY;
      resultSprite.paintAnimFrame(g, 0, 0, iconX + (pieceW + menuSpacing), iconY - 30, 0);

      starSlots[1][0] = iconX + (pieceW + menuSpacing);
      starSlots[1][1] = iconY - 30;
      // "+" binds tighter than "<<", so this is (pieceW + menuSpacing) * 2. With pieceW 40 and
      // spacing 15 that gives iconX + 110.
      resultSprite.paintAnimFrame(g, 0, 0, iconX + (pieceW + menuSpacing << 1), iconY, 0);

      starSlots[2][0] = iconX + (pieceW + menuSpacing << 1);
      starSlots[2][1] = iconY;
    }

    // Retry sits one step right of buttonsX and main menu two steps. With buttonWidth 50 and
    // menuSpacing 15 the step is 70, giving +70 and +140.
    arrowSprites.paintAnimFrame(g, 0, retryLit ? 1 : 0, buttonsX + (buttonWidth + (menuSpacing << 1) - 10), buttonsY, 0);
    arrowSprites.paintAnimFrame(g, 1, navMidLit ? 1 : 0, buttonsX + (buttonWidth + (menuSpacing << 1) - 10 << 1), buttonsY, 0);

    if (levelComplete) {
      // Upper row, 35 pixels higher: frame 7 at buttonsX and next level at 3 * (buttonWidth + 17),
      // which is 201 for a 50 pixel button.
      arrowSprites.paintAnimFrame(g, 7, facebookLit ? 1 : 0, buttonsX, buttonsY - 35, 0);
      arrowSprites.paintAnimFrame(g, 2, navRightLit ? 1 : 0, buttonsX + (buttonWidth + (menuSpacing << 1) - 13) * 3,
          buttonsY - 35, 0);
    }

    // Panel contents appear only when resultY equals this value exactly, after the slide
    // above has stopped.
    if (resultY == scaleY(6) + 9) {

      // Frame 3 is drawn for a win and frame 2 otherwise.
      resultSprite.paintAnimFrame(g, levelComplete ? 3 : 2, 0, scaleX(40), scaleY(25), 0);

      if (!levelComplete) {
        textRenderer.drawString(g, "Don't give up Bravo!", scaleX(48), scaleY(40), 1);
        textRenderer.drawString(g, "You can do it.....", scaleX(48), scaleY(50), 1);
      }

      if (levelComplete) {
        if (collectingStars) {
          // When a star's icon animation finishes, the star snaps into its slot and the next star
          // starts. collectIndex never passes starRating - 1, so starRating must be 1 to 3.
          if (starIcons[collectIndex].isFinished()) {
            starXs[collectIndex] = starSlots[collectIndex][0];
            starYs[collectIndex] = starSlots[collectIndex][1];
            animTick++;
            if (collectIndex < starRating - 1)
              collectIndex++;
            else
              collectingStars = false;
          } else if (collectIndex == starRating)
            collectingStars = false;
          // The star being collected is painted at its slot each frame until its animation reports
          // finished.
          starIcons[collectIndex].paint(g, starSlots[collectIndex][0], starSlots[collectIndex][1], 0, false);
        }
        // Placed stars use starXs and starYs. The others sit off screen at the x that
        // resetLevelState gave them.
        for (int y = 0; y < starRating; y++)
          resultSprite.paintAnimFrame(g, 1, 3, starXs[y], starYs[y], 0);
      }

      if (levelComplete) {

        textRenderer.drawString(
            g,
            "Best Score  " + ScoreStore.getBestScore(currentLevel - 1),
            scaleX(49),
            scaleY(32) + textRenderer.getHeight(), 1);

        textRenderer.drawString(g,
            "Level Score " + levelScore, scaleX(49),
            scaleY(33) + (textRenderer.getHeight() << 1), 1);

        textRenderer.drawString(g,
            "Bonus Score " + bonus, scaleX(49),
            scaleY(34) + textRenderer.getHeight() * 3, 1);

        textRenderer.drawString(g,
            "Total Score " + totalScore, scaleX(49),
            scaleY(38) + (textRenderer.getHeight() << 2), 1);

        textRenderer.drawString(
            g,
            "Overall Score ",
            overallX + resultSprite.getFrameWidth(6) / 2,
            overallY - (textRenderer.getHeight() << 1), 1);

        textRenderer.drawString(g, "" + overallScore,
            overallX + resultSprite.getFrameWidth(6) / 2,
            overallY - textRenderer.getHeight(), 1);
        // A three pixel white rule under the total score line.
        g.setColor(255, 255, 255);
        g.fillRect(scaleX(39), scaleY(29)
            + textRenderer.getHeight() * 5 + 10, 130, 3);

        // From -200 the ribbon rises 30 per frame. After 8 frames it is at 40, still below
        // scaleY(14) = 50, so one more step leaves it at 70.
        if (bannerY < scaleY(14))
          bannerY += 30;

        if (GameState.showRibbon) {

          resultSprite.paintAnimFrame(g, 6, 0, scaleX(5), bannerY, 0);
        }
        // drawBox with its button records buttonX and buttonY, which the release handler uses as
        // this dialog's dismiss box.
        if (GameState.noConnection) {
          drawBox(g, dialogX, dialogY, dialogWidth, dialogHeight, true);
          textRenderer.drawString(g, "  Data connection  ", scaleX(50), scaleY(40), 1);
          textRenderer.drawString(g, "  not available.", scaleX(50), scaleY(50), 1);
        }
        if (GameState.loading) {
          drawBox(g, dialogX, dialogY, dialogWidth, dialogHeight, true);
          textRenderer.drawString(g, "Connecting....", dialogX + dialogWidth / 2 - textRenderer.stringWidth("Connecting....") / 2,
              dialogY + dialogHeight / 2 - (textRenderer.stringHeight("Connecting....") << 1), 0);
        }

        if (GameState.state == 5) {
          if (GameState.requestDone) {
            // The score success dialog needs scoreSubmitted with no feedback flag. Feedback
            // success has its own dialog below.
            if (GameState.scoreSubmitted && !GameState.requestIdle && !GameState.feedbackSubmitted) {
              drawBox(g, dialogX, dialogY, dialogWidth, dialogHeight, true);
              textRenderer.drawString(g, "SCORE SUBMITTED", dialogX + dialogWidth / 2 - textRenderer.stringWidth("SCORE SUBMITTED") / 2,
                  dialogY + dialogHeight / 2 - (textRenderer.stringHeight("SCORE SUBMITTED") << 1), 0);
              textRenderer.drawString(g, "SUCCESSFULLY", dialogX + dialogWidth / 2 - textRenderer.stringWidth("SUCCESSFULLY") / 2,
                  dialogY + dialogHeight / 2 - textRenderer.stringHeight("SUCCESSFULLY") + lineGap, 0);
            }
            if (GameState.feedbackSubmitted && !GameState.requestIdle) {
              drawBox(g, dialogX, dialogY, dialogWidth, dialogHeight, true);
              textRenderer.drawString(g, "FEEDBACK SUBMITTED", dialogX + dialogWidth / 2 - textRenderer.stringWidth("FEEDBACK SUBMITTED") / 2,
                  dialogY + dialogHeight / 2 - (textRenderer.stringHeight("SCORE SUBMITTED") << 1), 0);
              textRenderer.drawString(g, "SUCCESSFULLY", dialogX + dialogWidth / 2 - textRenderer.stringWidth("SUCCESSFULLY") / 2,
                  dialogY + dialogHeight / 2 - textRenderer.stringHeight("SUCCESSFULLY") + lineGap, 0);
            }
          }
        }
      }

      // Submit is frame 5 at overallX, overallY, and feedback is frame 4 at starX, starY.
      // hitResultButton returns 3 and 4 for these.
      if (resultY == scaleY(6) + 9 && levelComplete) {
        resultSprite.paintAnimFrame(g, 5, submitLit ? 1 : 0, overallX, overallY, 0);

        resultSprite.paintAnimFrame(g, 4, feedbackLit ? 1 : 0, starX, starY, 0);

      }
    }
  }

  /**
   * An outer dark ellipse, then an inner light one inset by 3 pixels on every side.
   */
  private static void drawRing(int x, int y, int h, int w, Graphics g) {

    g.setColor(3, 69, 121);
    g.fillArc(x, y, h, w, 0, 360);

    g.setColor(7, 170, 251);
    g.fillArc(x + 3, y + 3, h - 6, w - 6, 0, 360);

  }

  /**
   * Only while no request is running, sends the player name, overallScore, a uid formed from the
   * name and the stored number, the store name, a fixed resolution and the device model as query
   * parameters.
   */
  private void submitScore() {
    if (GameState.requestIdle) {

      String url = "http://scores.example/ScoreCenter/index.php?gamename=FrozenPenguin2&&player="
          + ScoreStore.getPlayerName() + "&&score=" + overallScore + "&&data=submit&&uid="
          + ScoreStore.getPlayerName() + "" + ScoreStore.getUid() + "&&store="
          + GameState.storeName + "&&res=" + 360 + "x" + 640
          + "Model" + deviceModel;
      // Start code 1 marks a score submission.
      request = new HttpRequest(url, false);
      request.start(1);
    }
  }

  private int scanPos;
  private int scanEnd;
  private String storeText;

  // Reads /store.txt and picks out the '#'-terminated value after each key
  private void loadStore() {

    // Each byte becomes one char, so the file is read as 8-bit text. Every key search below starts
    // again at index 0, so keys may appear in any order.
    InputStream is = (getClass().getResourceAsStream("/store.txt"));
    StringBuffer sb = new StringBuffer();
    try {
      int k = 0;
      while ((k = is.read()) != -1) {

        sb.append((char) k);
      }
      storeText = sb.toString();
      is.close();
    } catch (Exception e) {
    }

    scanPos = storeText.indexOf("STORE-");
    scanPos = scanPos + "STORE-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    GameState.storeName = storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("FACEBOOK-");
    scanPos = scanPos + "FACEBOOK-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    GameState.facebookUrl = storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("LEADER-");
    scanPos = scanPos + "LEADER-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("MOREGAMES-");
    scanPos = scanPos + "MOREGAMES-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    GameState.moreGamesUrl = storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("SPARKY-");
    scanPos = scanPos + "SPARKY-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    GameState.sparkyUrl = storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("GREEDY-");
    scanPos = scanPos + "GREEDY-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    GameState.greedyUrl = storeText.substring(scanPos, scanEnd);

    // indexOf is case-sensitive, so GReedy- is a separate key from GREEDY-.
    scanPos = storeText.indexOf("GReedy-");
    scanPos = scanPos + "GReedy-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    GameState.greedyAltUrl = storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("FLUMMOX-");
    scanPos = scanPos + "FLUMMOX-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    GameState.flummoxUrl = storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("SNAP-");
    scanPos = scanPos + "SNAP-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("Frozen-");
    scanPos = scanPos + "Frozen-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    GameState.frozenUrl = storeText.substring(scanPos, scanEnd);

  }

  /**
   * Returns 3 or 4 for the two lower corner buttons (checked only while levelComplete), 5 to 8 for the
   * four option buttons, or 10 for none.
   */
  private int hitResultButton(int x, int y) {

    if (levelComplete) {

      // These two boxes use inclusive right and bottom edges and menu button frame 10's width,
      // unlike the strict tests elsewhere.
      if (x >= overallX && x <= overallX + menuButtonSprite.getFrameWidth(10)
          && y > overallY && y <= overallY + menuItemHeight) {

        return 3;
      }

      if (x >= starX
          && x <= starX + menuButtonSprite.getFrameWidth(10)
          && y > starY && y <= starY + menuItemHeight) {

        return 4;
      }
    }

    // Box i runs from buttonsX + (buttonWidth + 10) * i to buttonsX + buttonWidth + (buttonWidth +
    // 30) * i when spacing is 15. For a 50 pixel button, i = 1 spans 60 to 130 and i = 2 spans 120
    // to 210. Where boxes overlap, the lower index wins.
    for (int i = 0; i < 4; i++) {

      // Buttons 0 and 3 sit in the upper row 35 px above buttonsY, matching where
      // paintLevelComplete draws arrow frames 7 and 2.
      if (i == 0 || i == 3) {
        if ((x > buttonsX +

        (buttonWidth + (lineGap << 1)) * i) && (x <= buttonsX + buttonWidth
            + (buttonWidth + (menuSpacing << 1))
            * i) && (y > buttonsY - 35)
            && (y <= buttonsY - 35 + arrowSprites.getFrameHeight(0))) {

          return i + 5;
        }
      } else {

        // The middle buttons use buttonHeight below buttonsY. The upper ones use the height of
        // arrow frame 0.
        if ((x > buttonsX +

        (buttonWidth + (lineGap << 1)) * i) && (x <= buttonsX + buttonWidth
            + (buttonWidth + (menuSpacing << 1)) * i)
            && (y > buttonsY) && (y <= buttonsY + buttonHeight)) {

          return i + 5;
        }
      }
    }
    return 10;
  }

  /**
   * Clears every highlight. Release handlers call it first, so each release undoes what the press
   * lit.
   */
  private void resetFlags() {

    for (int i = 0; i < GameState.levelCount; i++)
      levelHighlight[i] = false;
    // buttonPressed must hold at least 9 entries.
    for (int j = 0; j < 9; j++)
      buttonPressed[j] = false;
    navRightLit = false;
    navLeftLit = false;

    navMidLit = false;
    facebookLit = false;
    feedbackLit = false;

    retryLit = false;
    submitLit = false;

    backPressed = false;

    buttonHighlight = 0;
  }

  /**
   * Each type plays for 20 frames, showing sprite frames 0 to 3 for 5 frames each, then clears its
   * trigger. sparkTicks is shared, so only one effect can run at a time.
   */
  private void animateSpark(Graphics g, int cx, int cy,
      int type) {

    System.out.println("  power up test  ");

    switch (type) {
      case 1:
        // paintPowerup sets the state to 1 only after calling here, so nothing is drawn on the
        // first hit frame and the spark starts one frame later.
        if (sparkTicks < 20 && gravityUpHit && gravityUpState == 1) {
          sparkSprite.paintAnimFrame(g, 0, sparkTicks / 5, cx, cy, 0);
          sparkTicks++;
        }
        if (sparkTicks >= 20) {

          sparkTicks = 0;
          // Clearing the hit stops the spark and the per-frame gravity call. The state stays 1, so
          // the pad is not tested again.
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
          // Setting smallPowerupState to 2 keeps this effect from replaying until smallPowerupState
          // is set back to 1.
          smallPowerupState = 2;
        }

        break;
    }

  }

	private static SpriteSheet bmpFont;
	private PhysicsWorld world;
	private LevelResource levelFile;
	private int animTicks;
	private int[][] collisionMap;
	/**
	 * Slide direction for the help pages. The release handler sets it, and paintHelpScreens clears
	 * it when the offset lands on a page.
	 */
	private boolean swipeLeft;
	private boolean swipeRight;
	private int parseIndex;
	/**
	 * Help scroll offset in pixels: 0, 640 or 1280 for pages 1 to 3.
	 */
	private int scrollOffset;
	/**
	 * 1-based leaderboard row shown first.
	 */
	private int pageStart = 1;
	/**
	 * First achievement row shown. The release handler keeps it between 0 and 7.
	 */
	private int selectedIndex = 0;
	private boolean[] achievements;
	private int buttonY;
	private int backX;
	private int backY;
	private int upX;
	private int upY;
	private int downX;
	private int downY;
	private String[] headers = {"RANK", "NAME", "SCORE", "COUNTRY"};
	/**
	 * Placeholder rows, shown while no leaderboard request has run.
	 */
	private String[] leaderboardNames = {"ALPHA", "BRAVO", "COMET", "DELTA", "KING"};
	private int[] leaderboardScores = {15200, 12898, 10099, 6000, 4500};
	private String[] leaderboardCountries = {"IND", "IND", "IND", "IND", "IND"};
	private int centerX;
	private int centerY;
	private int panelWidth = 440;
	private int panelHeight = 220;
	private int starSum = 0;
	/**
	 * Set per level by paintWorld just before paintGates, which tests against them.
	 */
	private int switchX = 0;
	private int switchY = 0;
	/**
	 * Latches true once any actor touches the switch, and stays true until resetLevelState.
	 */
	private boolean switchTouched = false;
	private boolean switchPressed = false;
	private int debrisCount = 0;

	/**
	 * Draws the three help pages side by side, 640 pixels apart and shifted left by scrollOffset.
	 * It ends a slide when the offset lands on a page edge.
	 */
	private void paintHelpScreens(Graphics g)
	{
		boardX = baseX;
		boardY = baseY;
		gridX = boardX+55;
		gridY =	boardY-15;
		boardX -= scrollOffset;
		drawSpriteSet(backgroundSprite, g);
		// Each page is 640 px wide and scrollHelp moves 40 px a tick. The offset therefore lands
		// exactly on 0, 640 or 1280, where the screenPage changes and the slide flag clears.
		if(scrollOffset==640 && swipeLeft) 
		{	swipeLeft=false;
			screenPage=2;
		}
		if(scrollOffset==0 && swipeRight)	
		{			swipeRight=false;
			screenPage=1;
		}
		// Scrolling right from page 3 passes 640 and stops on page 2.
		if(scrollOffset==640 && swipeRight) 
		{			swipeRight=false;
			screenPage=2;
		}
		if(scrollOffset==1280 && swipeLeft)	
		{			swipeLeft=false;
			screenPage=3;
		}
		// boardX grows by 640 after each page, so page s is drawn at baseX - scrollOffset + 640 *
		// s.
		for(int s=0; s<3; s++)
		{
				g.setColor(18,200,248);
				drawBox(g, 0+boardX+70, 0+boardY, boxWidth, boxHeight, false);
				// Page 1's left arrow is frame 1, lit by navMidLit. The other pages use frame 3,
				// lit by navLeftLit.
				arrowSprites.paintAnimFrame(g,(s==0) ? 1:3,(s==0) ? (navMidLit?1:0):(navLeftLit?1:0),boardX-buttonWidth/2,180-buttonHeight/2,0);
				// Right arrows appear only while screenPage is 1 or 2. The slot matching the page
				// gets frame 2 and the other slots get frame 1.
				if(screenPage==1)
				{
					arrowSprites.paintAnimFrame(g, (s==0) ? 2:1,(s==0) ? (navRightLit?1:0):(navMidLit?1:0),boardX+(640-(buttonWidth<<1)),180-buttonHeight/2,0);
				}
				if(screenPage==2)
				{
					arrowSprites.paintAnimFrame(g, (s==1) ? 2:1,(s==1) ? (navRightLit?1:0):(navMidLit?1:0),boardX+(640-(buttonWidth<<1)),180-buttonHeight/2,0);
				}
				if(s==0)
				{
					helpPage1Sprite.paintAnimFrame(g, 0, 0, 0+boardX+35+40, (0+boardY), 0);
					helpPage1Sprite.paintAnimFrame(g, 1, 0, 0+boardX+35+220, (0+boardY+20), 0);
					helpPage1Sprite.paintAnimFrame(g, 2, 0, 0+boardX+35+80, (boxHeight), 0);
					menuButtonSprite.paintAnimFrame(g,6,0,scaleX(31)+boardX,scaleY(2),0);
				}
				if(s==1)
				{
					helpPage2Sprite.paintAnimFrame(g,0,0,0+boardX+35+40, (0+boardY),0);
					helpPage2Sprite.paintAnimFrame(g,1,0,0+boardX+35+40, (0+boardY+helpPage2Sprite.getFrameHeight(0)),0);
					helpPage3Sprite.paintAnimFrame(g,0,0,0+boardX+35+40+helpPage2Sprite.getFrameWidth(0)+70, (0+boardY+5),0);
					helpPage7Sprite.paintAnimFrame(g, 0, 0, 0+boardX+35+40, (0+boardY+(helpPage2Sprite.getFrameHeight(0)<<1)), 0);
					helpPage5Sprite.paintAnimFrame(g, 0, 0, 0+boardX+35+70+helpPage7Sprite.getFrameWidth(0)+60, (0+boardY+(helpPage2Sprite.getFrameHeight(0)<<1)), 0);
					helpPage4Sprite.paintAnimFrame(g, 0, 0, 0+boardX+35+40, 0+boardY+(helpPage2Sprite.getFrameHeight(0)<<1)+helpPage7Sprite.getFrameHeight(0), 0);
					helpPage6Sprite.paintPart(g, 0, 0, 0+boardX+40+35+helpPage4Sprite.getFrameWidth(0), 0+boardY+(helpPage2Sprite.getFrameHeight(0)<<1)+helpPage7Sprite.getFrameHeight(0), 0);
					helpPage6Sprite.paintPart(g, 0, 1, 0+boardX+40+35+helpPage4Sprite.getFrameWidth(0)+helpPage6Sprite.getFrameWidth(0), 0+boardY+(helpPage2Sprite.getFrameHeight(0)<<1)+helpPage7Sprite.getFrameHeight(0)-helpPage6Sprite.getFrameHeight(0)/2, 0);
					menuButtonSprite.paintAnimFrame(g,6,0,scaleX(31)+boardX,scaleY(2),0);
				}
				if(s==2)
				{
					helpPage6Sprite.paintFrame(g, 1, 0+boardX+scaleX(38),0+boardY+scaleY(30), 0);
					helpPage8Sprite.paintFrame(g, 2, 0+boardX+scaleX(18), 0+boardY+scaleY(8), 0);
					helpPage8Sprite.paintFrame(g, 3, 0+boardX+scaleX(15), 0+boardY+scaleY(8)+helpPage8Sprite.getFrameHeight(2), 0);
					helpPage8Sprite.paintFrame(g, 4, 0+boardX+scaleX(58), 0+boardY+scaleY(8), 0);
					helpPage8Sprite.paintFrame(g, 5, 0+boardX+scaleX(55), 0+boardY+scaleY(8)+helpPage8Sprite.getFrameHeight(2), 0);
					helpPage8Sprite.paintFrame(g, 6, 0+boardX+scaleX(18), 0+boardY+scaleY(45), 0);
					helpPage8Sprite.paintFrame(g, 7, 0+boardX+scaleX(15), 0+boardY+scaleY(45)+helpPage8Sprite.getFrameHeight(2), 0);
					helpPage8Sprite.paintFrame(g, 8, 0+boardX+scaleX(58), 0+boardY+scaleY(45), 0);
					helpPage8Sprite.paintFrame(g, 9, 0+boardX+scaleX(55), 0+boardY+scaleY(45)+helpPage8Sprite.getFrameHeight(2), 0);
					menuButtonSprite.paintAnimFrame(g,6,0,scaleX(33)+boardX,scaleY(2),0);
				}
				boardX+=640;
				gridX+=640;
		}
	}
	/**
	 * On the page being shown, boardX equals baseX, so these fixed boxes line up with that page's
	 * arrows: left at 50 - buttonWidth / 2 and right at 50 + 640 - 2 * buttonWidth.
	 */
	private int hitHelpButton(int x, int y)
	{
		int leftX = baseX-buttonWidth/2;
		int top = 180-buttonHeight/2;
		int rightX = baseX+(640-(buttonWidth<<1));
		if(x>leftX && x<leftX+buttonWidth && y>top && y<top+buttonHeight) return 1;
		if(x>rightX && x<rightX+buttonWidth && y>top && y<top+buttonHeight) return 2;
		else return 3;
	}
	/**
	 * Moves 40 pixels per call. The release handler calls it once and paint calls it every frame,
	 * so the offset stays a multiple of 40 and still lands on 640 and 1280.
	 */
	private void scrollHelp()
	{	if (swipeLeft)
		{	System.out.println("Sliding Left "+scrollOffset );
			scrollOffset+=40;
		}
		if (swipeRight)
		{	System.out.println("Sliding Right "+scrollOffset);
			scrollOffset-=40;
		}
	}
	/**
	 * Besides drawing, it sets lineGap and menuSpacing to 5, arrowX to the right edge, and buttonX
	 * and buttonY to where frame 16 sits. Release handlers use buttonX and buttonY as the dialog
	 * button's hit box, so the most recent call decides where it is.
	 */
	private void drawBox(Graphics g, int x, int y, int width, int height, boolean noButtons)
	{
		lineGap =5; menuSpacing =5;
		arrowX = 640-buttonWidth-menuSpacing;
		// With width 294 and a 40 pixel frame 16, buttonX is 320 - 147 - 20 = 153.
		buttonX=320-width/2-arrowSprites.getFrameWidth(16)/2;
		buttonY=180-height/2-arrowSprites.getFrameHeight(16)/2;
		g.setColor(3,69,121);
		// A 3 pixel dark border with 20 pixel rounded corners, then the light fill.
		g.fillRoundRect(x-3,y-3,width+6,height+6, 20, 20);
		g.setColor(7,170, 251);
		g.fillRoundRect(x,y,width,height, 20, 20);
		if(noButtons) arrowSprites.paintFrame(g,16,buttonX,buttonY,0);
	}
	/**
	 * Fixed layout around (320, 180) with a 440 by 220 panel. The up arrow is at (545, 85), the
	 * down arrow at x 545 and y 290 - buttonHeight, and the back arrow at x 90 - buttonWidth, left
	 * of the panel.
	 */
	private void paintHighScores(Graphics g)
	{
		centerX = 320;centerY=180;
		lineGap =5; menuSpacing =5;
		backX = centerX-panelWidth/2-buttonWidth-(menuSpacing<<1);
		backY = centerY-buttonHeight/2;
		upX = centerX+panelWidth/2+menuSpacing;
		upY = centerY-panelHeight/2+15;
		downX = centerX+panelWidth/2+menuSpacing;
		downY = centerY+panelHeight/2-buttonHeight;
		drawSpriteSet(backgroundSprite, g);
		drawBox(g, scaleX(17), scaleY(20), boxWidth, 240, false);
		menuButtonSprite.paintFrame(g, 9, centerX-menuButtonSprite.getFrameWidth(11)/2, centerY-panelHeight/2-menuButtonSprite.getFrameHeight(9)-lineGap,0);
		arrowSprites.paintAnimFrame(g, 1, (navMidLit ? 1 : 0), backX, backY,0);
		// Before any request, or after back was pressed, the placeholder rows show. This branch
		// also clears noConnection every frame.
		if (GameState.requestIdle && !GameState.loading)
		{
			textRenderer.drawString(g, "" + headers[0] + "   " + headers[1] + "   " + headers[2] + "   " + headers[3], scaleX(18), upY + lineGap + 15, 0);
			for (int i=0; i<5; i++)
			{
				// buttonHeight*3/3 equals buttonHeight, and rows are lineGap*6 = 30 px apart.
				textRenderer.drawString(g, i+1 + "", scaleX(21), upY + buttonHeight*3/3 + lineGap*6*i, 1);
				textRenderer.drawString(g, leaderboardNames[i], scaleX(37), upY+buttonHeight*3/3 + lineGap*6*i, 1);
				textRenderer.drawString(g, leaderboardScores[i] + "", scaleX(53), upY+buttonHeight*3/3 + lineGap*6*i, 1);
				textRenderer.drawString(g, leaderboardCountries[i], scaleX(70) + menuSpacing*3, upY + buttonHeight*3/3 + lineGap*6*i, 1);
			}
			GameState.noConnection =false;
		}
		else if (GameState.loading == true)
		{
			textRenderer.drawString(g, "LOADING.....", centerX - textRenderer.stringWidth("LOADING.....")/2, centerY - textRenderer.stringHeight("LOADING....."), 0);
		}
		// Once a request has run, the rows come from GameState and are paged by pageStart.
		if (!GameState.requestIdle)
		{
			textRenderer.drawString(g, "" + headers[0] + "    " + headers[1] + "    " + headers[2] + "    " + headers[3], scaleX(18), upY + lineGap + 15, 0);
			for (int i=0; i<5; i++)
			{
				if(i<GameState.leaderCount){
					textRenderer.drawString(g, pageStart + i  + "", scaleX(21), upY + buttonHeight*3/3 + lineGap*6*i, 1);
					// Entries are read from pageStart-1, so pageStart must be at least 1 and
					// pageStart+3 must be a valid index. Only rows below leaderCount are drawn.
					textRenderer.drawString(g, GameState.leaderNames[pageStart + i-1], scaleX(37), upY+buttonHeight*3/3 + lineGap*6*i, 1);
					textRenderer.drawString(g, GameState.leaderScores[pageStart + i-1], scaleX(53), upY+buttonHeight*3/3 + lineGap*6*i, 1);
					textRenderer.drawString(g, GameState.leaderCountries[pageStart + i-1], scaleX(70) + menuSpacing*3, upY + buttonHeight*3/3 + lineGap*6*i, 1);
				}
			}
			try{
			// A stored record means a name was saved, so the rank line shows; otherwise the player
			// is asked to submit. getNumRecords throws if the store is closed, and then neither
			// line is drawn.
			if (GameState.playerRank!=null && ScoreStore.store.getNumRecords()!=0)
			{
				textRenderer.drawString(g, "Your Rank : "+GameState.playerRank, scaleX(18), scaleY(20), 0);
			}
			else
			{
				textRenderer.drawString(g, "Submit your score", scaleX(18), scaleY(20), 0);
			}}	
			catch (RecordStoreNotOpenException e) 
			{e.printStackTrace();}
			arrowSprites.paintAnimFrame(g,5, (scrollUpHeld? 1 : 0), upX, upY,0);
			arrowSprites.paintAnimFrame(g,6, (scrollDownHeld ? 1 : 0), downX, downY,0);
		}
	}
	/**
	 * Shows three achievement rows starting at selectedIndex. Each row uses the achievement number
	 * as its frame, with frame 10 drawn over rows not yet earned.
	 */
	private void paintAchievements(Graphics g)
	{
		centerX = 320;centerY=180;
		lineGap =5; menuSpacing =5;
		backX = centerX-panelWidth/2-buttonWidth-(menuSpacing<<1);
		backY = centerY-buttonHeight/2;
		upX = centerX+panelWidth/2+menuSpacing;
		upY = centerY-panelHeight/2+15;
		downX = centerX+panelWidth/2+menuSpacing;
		downY = centerY+panelHeight/2-buttonHeight;
		drawSpriteSet(backgroundSprite, g);
		drawBox(g, scaleX(17), scaleY(20), boxWidth, 240, false);
		menuButtonSprite.paintFrame(g, 11, centerX-menuButtonSprite.getFrameWidth(11)/2, centerY-panelHeight/2-menuButtonSprite.getFrameHeight(9)-lineGap,0);
		arrowSprites.paintAnimFrame(g, 1, (navMidLit ? 1 : 0), backX, backY,0);
		arrowSprites.paintAnimFrame(g,5, (scrollUpHeld ? 1 : 0), upX, upY,0);
		arrowSprites.paintAnimFrame(g,6, (scrollDownHeld ? 1 : 0), downX, downY,0);
		for (int i=0; i<3; i++)
		{
			achievementSprite.paintFrame(g, selectedIndex + i, centerX-panelWidth/2+menuSpacing*3, centerY-panelHeight/2+(lineGap<<1)+(achievementSprite.getFrameHeight(3)+(lineGap<<1))*i,0);
			// Reads selectedIndex..selectedIndex+2, so selectedIndex must stay at most
			// achievements.length-3.
			if(!achievements[selectedIndex+i])
			achievementSprite.paintFrame(g, 10, centerX-panelWidth/2+(achievementSprite.getFrameWidth(3)-achievementSprite.getFrameWidth(1))+menuSpacing*3, centerY-panelHeight/2+(achievementSprite.getFrameHeight(3)-achievementSprite.getFrameHeight(1))+(lineGap<<1)+(achievementSprite.getFrameHeight(3)+(lineGap<<1))*i,0);
			// The 9*(n) goal text uses the same threshold that updateAchievements checks.
			if(achievements[selectedIndex+i])
			textRenderer.drawString(g, "Collected "+9*(selectedIndex+i+1)+" Stars Consecutively" , centerX-panelWidth/2+achievementSprite.getFrameWidth(3)+menuSpacing*6, centerY-panelHeight/2+(lineGap<<1)+(achievementSprite.getFrameHeight(3)/2-textRenderer.stringHeight("C")/2)+(achievementSprite.getFrameHeight(3)+(lineGap<<1))*i, 0);
			else
			textRenderer.drawString(g, "Collect "+9*(selectedIndex+i+1)+" Stars Consecutively" , centerX-panelWidth/2+achievementSprite.getFrameWidth(3)+menuSpacing*6, centerY-panelHeight/2+(lineGap<<1)+(achievementSprite.getFrameHeight(3)/2-textRenderer.stringHeight("C")/2)+(achievementSprite.getFrameHeight(3)+(lineGap<<1))*i, 0);
		}
	}
	/**
	 * Achievement i is earned when the stars of the first 3 * (i + 1) levels add up to 9 * (i +
	 * 1), which means three stars on each. Achievement 0 needs 9 stars over levels 1 to 3. Entries
	 * are only ever set true here.
	 */
	private void updateAchievements(){
		// achievements must have at least ten entries.
		for (int i=0; i<10; i++)
		{
			for(int j=0; j<(i+1)*3; j++)
			{
				starSum+=ScoreStore.getStars(j);
			}
			if(starSum==9*(i+1)) achievements[i]=true;
			// starSum is a field, so it is reset before the next achievement is summed.
			starSum=0;
	    }
	}
	private static long randomLong(int min, int max)
	{
		// Reseeding from the clock on every call means calls within the same millisecond return
		// the same value. The result is always in 1..1000000, and min and max do not affect it.
		Random rnd = new Random();
		rnd.setSeed(System.currentTimeMillis());
		long value = (long)(rnd.nextDouble() * 1000000L);
		return value+1L;
	}
	/**
	 * Reads /name.txt byte by byte. Any exception, including a missing resource, returns null.
	 */
	private String readResource(String name)
	{
		InputStream in = getClass().getResourceAsStream("/"+name+".txt");
		StringBuffer sb = new StringBuffer();
		try{
		int c=0;
		while((c=in.read())!=-1){
			sb.append((char)c);
		}
		in.close();
		return sb.toString();
		}catch(Exception e){return null;}
	}
	/**
	 * Returns only the text after each delimiter, so anything before the first one is dropped:
	 * ",1,2,3" gives 1, 2 and 3, while "1,2,3" gives 2 and 3. A tile row must therefore start with
	 * the delimiter for its first tile to be kept.
	 */
	private String[] splitString(String input, String delim)
	{
		int i=0;
		int index;
		String rest = input;
		// The first pass counts delimiters to size the array.
		while((parseIndex = rest.indexOf(delim)) != -1)
			{	rest = rest.substring(parseIndex+(delim.length()));
				i++; }
		String parts[] = new String[i];
		i=0;
		rest=input;
		while((parseIndex = rest.indexOf(delim)) != -1){
			// Takes the text up to the next delimiter and keeps the rest starting at that
			// delimiter, so the next pass finds it at index 0.
			if((index = rest.indexOf(delim, parseIndex + 1)) != -1){
				parts[i++] = rest.substring(parseIndex+delim.length(), index);
				rest = rest.substring(index);
			}
			else {
				parts[i++] = rest.substring(parseIndex+delim.length());
				rest = rest.substring(parseIndex+1);
			}
		}
		return parts;
	}
	/**
	 * Picks one of ten columns and a mirror or rotate transform from the body angle, and draws it
	 * centred on x, y. For example, 52707178 plus the half step 1317679 gives quadrant 2 and step
	 * 0, so frame 0 with transform 3.
	 */
	private static void drawRotatedFrame(Graphics g, Image sheet, int x, int y, int angle)
	{
		// Adds half a step so the division below rounds to the nearest frame, then wraps anything
		// past 105414356, twice 52707178, back to the start.
		int rounded = angle + 52707178/(4*divisions);
		if (rounded > 105414356) rounded -= 105414356;
		// The angle falls into one of four quadrants; each picks a frame and a
		// drawRegion transform (1 = mirror+rot180, 3 = rot180, 2 = mirror).
		int quadrant = rounded/(26353589);
		// Index within the quadrant, one step per 52707178/(2*divisions). Quadrants 1 and 3 count
		// it backwards, so the frames mirror across quadrant edges.
		int step = (rounded - (quadrant*26353589))/(52707178/(2*divisions));
		int frame = step;
		int transform = 0;
		switch(quadrant)
		{
			case 1:	transform = 1;
					frame = divisions - 1 - step;
				break;
			case 2:	frame = step;
					transform = 3;
				break;
			case 3:	frame = divisions - 1 - step;
					transform = 2;
				break;
			default:
				break;
		}
		// The source region is one tenth of the image width, so the sheet must hold ten equal
		// columns starting at the offsets in penguinFrames[0].
		g.drawRegion(sheet, GameState.penguinFrames[0][frame], 0, sheet.getWidth()/10, sheet.getHeight(), transform, x, y, Graphics.HCENTER|Graphics.VCENTER);
	}
	/**
	 * Runs every frame on switch levels. It tests actors against the switch at switchX, switchY,
	 * draws the arrow on every body of gateType, and once the switch is pressed sets those bodies
	 * moving in the given direction.
	 */
	private void paintGates(Graphics g, int switchFrame, int gateType, int direction)
	{
		Body allBodies[] = world.getBodies();
		int maxBodies = world.getBodyCount();
		// Gate speed is 100, or 200 on the four listed models.
		int gateSpeed;
		// These Nokia models get a stronger push
		if (deviceModel.indexOf("Nokia5288")==-1 && deviceModel.indexOf("Nokia5230")==-1
				&& deviceModel.indexOf("Nokia5233")==-1 && deviceModel.indexOf("Nokia5235")==-1)
			gateSpeed = 100;
		else
			gateSpeed = 200;
		// The body count is shortened by this level's length plus debrisCount. currentLevel must
		// be at least 1 here or the lookup fails, and actors must hold at least that many entries.
		for(int j=0; j<world.getBodyCount() - (LevelData.staticBodyCounts[currentLevel - 1]+debrisCount); j++)
		{
			int actorX = actors[j].body.getPosition().getX();
			int actorY = actors[j].body.getPosition().getY();
			// Sizes come from the switch frame in use, so the box matches what drawSwitch drew.
			int switchWidth = switchSprite.getFrameWidth(switchFrame); int switchHeight = switchSprite.getFrameHeight(switchFrame);

			// Tests the actor's centre and the points 20 px either side of it on each axis. It is a
			// hit when one x sample lies strictly inside [switchX, switchX+width] and one y sample
			// lies strictly inside switchY ± height/2.
			if(((actorX-20>switchX && actorX-20<switchX+switchWidth) || (actorX+20>switchX && actorX+20<switchX+switchWidth) || (actorX>switchX && actorX<switchX+switchWidth)) && ((actorY-20>switchY-switchHeight/2 && actorY-20<switchY+switchHeight/2) || (actorY+20>switchY-switchHeight/2 && actorY+20<switchY+switchHeight/2) || (actorY>switchY-switchHeight/2 && actorY<switchY+switchHeight/2)))
			switchTouched=true;

			// Copied on each pass, so switchPressed also stays true once set.
			switchPressed = switchTouched;
		}
		for (int i=0; i<maxBodies; i++){
			if (allBodies[i].getShape().getType() == gateType ){
				// Arrows are centred on each matching body's position.
				directionArrowSprite.paintFrame(g, direction, allBodies[i].getPosition().getX() - directionArrowSprite.getFrameWidth(direction)/2,
				allBodies[i].getPosition().getY() - directionArrowSprite.getFrameHeight(direction)/2, 0);
			}
		}

		// Every body whose type matches gateType is freed from the world, loses its gravity and is
		// pushed. Direction 0..3 gives left, up, right, down, since screen y grows downward.
		if (switchPressed)
		{
			// The velocity is set again every frame, so the gates keep a constant speed instead of
			// slowing.
			for (int i=0; i<maxBodies; i++){
				if (allBodies[i].getShape().getType() == gateType ){
					allBodies[i].setDynamic(true);
					allBodies[i].setGravityEnabled(false);
					switch(direction){
				case 0 : allBodies[i].getVelocity().set(Vec2.of(-gateSpeed, 0));break;
				case 1 : allBodies[i].getVelocity().set(Vec2.of(0, -gateSpeed));break;
				case 2 : allBodies[i].getVelocity().set(Vec2.of(gateSpeed, 0));break;
				case 3 : allBodies[i].getVelocity().set(Vec2.of(0, gateSpeed));break;
				default: break;}
				}}
		}
	}

    /**
     * In paintWorld this is the number of rotation frames per quarter turn. The small penguin and
     * bomb strips are cut as width / 10, so the two must stay equal.
     */
    private static int divisions = 10;
    private boolean started = false;
    private int screenWidth;
    private int screenHeight;
    private int mode;
    /**
     * Counted while levelEnding is set. checkGoals acts when it reaches 5 and 40.
     */
    private int levelTicks;
    /**
     * Game-over countdown. When it reaches 50 the level ends.
     */
    private int penguinTicks;
    private int counter;
    /**
     * Frames the achievement banner has been shown. It closes at 30.
     */
    private int starBannerTimer = 0;
    private int slabHitCount = 0;
    private int[][] levelGrid;
    private int[][] levelGridAlt;
    private int guideLineX;
    private boolean level1HintPending;
    private SheetSprite teleportGate;
    private SheetSprite teleportGateAlt;
    private SheetSprite teleportPad;
    private Debris[] debris;
    /**
     * 20 pixel tiles give 32 columns and 18 rows over the 640 by 360 screen.
     */
    private int tileWidth = 20;
    private int tileHeight = 20;
    private Image downloadImage;
    private boolean onSolid;
    /**
     * Score countdown for the level, starting at 1000.
     */
    private long timeLeft = 1000L;
    /**
     * One breaking-slab animation state, shared by all slabs.
     */
    private boolean slabBroken;
    private int slabFrame;
    private SheetSprite teleportExit;
    private int teleportW = 0;
    private int teleportH = 0;
    private int exitW = 0;
    private int exitH = 0;
    private SpriteSheet multifireSprite;
    private int touchX;
    private int touchY;
    private int heldY;
    private int heldAltY;
    /**
     * True only while a level is being played. It gates the timer, dragging and drops.
     */
    private boolean levelStarted = false;
    private boolean achievementPending;
    private int bannerBoxX = scaleX(15);
    private int bannerBoxY = scaleY(15);
    private int bannerBoxW = scaleX(70);
    private int bannerBoxH = scaleY(70);
    /**
     * 0 or half the download image width, which picks the normal or the pressed half.
     */
    private int bannerSrcLeft = 0;
    private int bannerSrcRight = 0;
    private boolean leftBannerHeld = false;
    private boolean rightBannerHeld = false;
    /**
     * Degrees, written by updateAimAngles.
     */
    private double leftAngle;
    private double rightAngle;
    private Contact contact;
    private boolean contactFound;
    private int forceX = 0;
    private int forceY = 0;
    /**
     * Set on every press during play and cleared by resetLevelState. While set, paintWorld pins
     * the movers at the positions read on that press.
     */
    private boolean holdingBlocks = false;
    private int blockSpeed;
    /**
     * Shared by every bursting body, so two bursts on screen advance it twice per frame.
     */
    private int burstFrame = 0;
    /**
     * Scratch radius in pixels, overwritten by each method that uses it.
     */
    private int radius;
    private boolean bombExploding;
    private int explodeTicks = 0;
    /**
     * Frames since a burst. paintWorld disables that burst's debris when it reaches 3.
     */
    private int explodeClear = 0;
    private double cosAngle = 0.0;
    private double sinAngle = 0.0;

    /**
     * Draws one frame of play in this order: background, tiles, corner icons and actors; per-actor
     * flipper, slab, mover, hazard, goal and bomb checks; goals, bursts and slab animations; band
     * pushes; fills, circles and HUD; then the level's switches, power-ups, teleports and pushers,
     * hints, countdowns and banners. Many of these steps change bodies, so the order matters.
     */
    private void paintWorld(Graphics graphics) {
        drawSpriteSet(this.backgroundSprite, graphics);
        this.layerManager.paint(graphics, 0, 0);
        int bodyCount = this.world.getBodyCount();
        Body[] bodies = this.world.getBodies();
        // The pause icon, frame 4, is at x 588, and the restart icon, frame 0, is in the top-left
        // corner. The release handler tests both with frame 0's size.
        this.arrowSprites.paintAnimFrame(graphics, 4, this.pauseIconHeld ? 1 : 0, this.scaleX(92), this.scaleY(0), 0);
        this.arrowSprites.paintAnimFrame(graphics, 0, this.restartIconHeld ? 1 : 0, this.scaleX(0), this.scaleY(0), 0);
        // bombExploding keeps explodeClear rising by one per frame, and at 3 the debris for that
        // hit is switched off below.
        if (this.bombExploding) {
            ++this.explodeClear;
        }
        // Actors occupy the first slots of the body list. The last staticBodyCounts[currentLevel -
        // 1] + debrisCount bodies are level scenery and are not drawn or tested as actors here.
        for (int i = 0; i < this.world.getBodyCount() - (LevelData.staticBodyCounts[this.currentLevel - 1] + this.debrisCount); ++i) {
            Image image;
            // Both penguin types go through drawRotatedFrame, which reads penguinFrames.
            if (this.actors[i].body.getShape().getType() == GameState.penguinType) {
                image = this.penguinImage;
                this.drawRotatedFrame(graphics, image, this.actors[i].body.getPosition().getX(), this.actors[i].body.getPosition().getY(), this.actors[i].body.getAngle());
            }
            if (this.actors[i].body.getShape().getType() == GameState.penguinAltType) {
                image = this.penguinAltImage;
                this.drawRotatedFrame(graphics, image, this.actors[i].body.getPosition().getX(), this.actors[i].body.getPosition().getY(), this.actors[i].body.getAngle());
            }
            // Type 3 is the small shot made by the small power-up.
            if (this.actors[i].body.getShape().getType() == 3) {
                image = this.smallPenguinImage;
                int x = this.actors[i].body.getPosition().getX();
                int y = this.actors[i].body.getPosition().getY();
                int angle = this.actors[i].body.getAngle();
                // Angles are fixed-point with 52707178 standing for pi; pick a frame and a mirror transform per quadrant.
                if ((angle = angle + 52707178 / (4 * divisions)) > 105414356) {
                    angle -= 105414356;
                }
                // Example with divisions 10: the half-step offset is 52707178 / 40 = 1317679 and
                // one step is 52707178 / 20 = 2635358, so the angle rounds to the nearest of ten
                // frames per quarter turn. An angle of 0 gives quadrant 0, frame 0, no transform.
                // An angle of 26353589 (a quarter turn) becomes 27671268, which gives quadrant 1
                // and step 0, so frame 9 with transform 1.
                int quadrant = angle / 26353589;
                int step;
                int frame = step = (angle - quadrant * 26353589) / (52707178 / (2 * divisions));
                int transform = 0;
                switch (quadrant) {
                    case 1: {
                        transform = 1;
                        frame = divisions - 1 - step;
                        break;
                    }
                    case 2: {
                        frame = step;
                        transform = 3;
                        break;
                    }
                    case 3: {
                        frame = divisions - 1 - step;
                        transform = 2;
                        break;
                    }
                    default:
                        break;
                }
                // Anchor 3 is HCENTER | VCENTER, so the frame is centred on the body.
                graphics.drawRegion(image, GameState.smallPenguinFrames[0][frame], 0, image.getWidth() / 10, image.getHeight(), transform, x, y, 3);
            }
            // Only bombs reach the drawing below; every other actor moves on to the next slot.
            if (this.actors[i].body.getShape().getType() != GameState.bombType) continue;
            image = this.bombImage;
            int x = this.actors[i].body.getPosition().getX();
            int y = this.actors[i].body.getPosition().getY();
            int angle = this.actors[i].body.getAngle();
            // Same quarter-turn frame selection as the small penguin's above, for the bomb strip.
            if ((angle = angle + 52707178 / (4 * divisions)) > 105414356) {
                angle -= 105414356;
            }
            int quadrant = angle / 26353589;
            int step;
            int frame = step = (angle - quadrant * 26353589) / (52707178 / (2 * divisions));
            int transform = 0;
            switch (quadrant) {
                case 1: {
                    transform = 1;
                    frame = divisions - 1 - step;
                    break;
                }
                case 2: {
                    frame = step;
                    transform = 3;
                    break;
                }
                case 3: {
                    frame = divisions - 1 - step;
                    transform = 2;
                    break;
                }
                default:
                    break;
            }
            graphics.drawRegion(image, GameState.bombFrames[0][frame], 0, image.getWidth() / 10, image.getHeight(), transform, x, y, 3);
        }
        // Only line joints are drawn, as black lines between their ends.
        int jointCount = this.world.getJointCount();
        Joint[] joints = this.world.getJoints();
        graphics.setColor(0, 0, 0);
        graphics.setColor(0, 0, 0);
        for (int j = 0; j < jointCount; ++j) {
            if (!(joints[j] instanceof LineJoint)) continue;
            LineJoint line = (LineJoint) joints[j];
            graphics.drawLine(line.getStart().getX(), line.getStart().getY(), line.getEnd().getX(), line.getEnd().getY());
        }
        // A second pass over the same actor slots, for the interactions that change bodies.
        for (int i = 0; i < bodyCount - (LevelData.staticBodyCounts[this.currentLevel - 1] + this.debrisCount); ++i) {
            Body body = this.actors[i].body;
            Body[] allBodies = this.world.getBodies();
            // Types 10 and 11 are the left and right anchor bodies. A contact with either marks
            // this actor for a push.
            for (int k = 0; k < this.world.getBodyCount(); ++k) {
                if (allBodies[k].getShape().getType() == 10 || allBodies[k].getShape().getType() == 11) {
                    this.contact = Collision.test(allBodies[k], body);
                    if (this.contact != null) {
                        this.contactFound = true;
                    }
                }
                // sinAngle and cosAngle are fields and keep their values from one body to the
                // next. After this loop, forceX and forceY hold the angle of the last type 10 or
                // 11 body in the list that this actor touches.
                if (this.contact != null && allBodies[k].getShape().getType() == 10) {
                    this.sinAngle = Math.sin(this.leftAngle * 0.017453292519943295);
                    this.cosAngle = Math.cos(this.leftAngle * 0.017453292519943295);
                } else if (this.contact != null && allBodies[k].getShape().getType() == 11) {
                    this.sinAngle = Math.sin(this.rightAngle * 0.017453292519943295);
                    this.cosAngle = Math.cos(this.rightAngle * 0.017453292519943295);
                }
                // The push has magnitude 500 along the anchor angle: 90 degrees gives (0, 500) and
                // 0 degrees gives (500, 0).
                this.forceX = (int) (this.cosAngle * 500.0);
                this.forceY = (int) (this.sinAngle * 500.0);
            }
            // The velocity is replaced, not added to, and the flag is cleared for the next actor.
            if (this.contactFound) {
                body.getVelocity().set(Vec2.of(this.forceX, this.forceY));
                this.contactFound = false;
            }
            for (int k = 0; k < this.world.getBodyCount(); ++k) {
                bodies[k].getVertices();
                // Slab types 50 to 52 break when a penguin or bomb has an edge, 23 pixels from its
                // centre, within 52 pixels across and 9 pixels up or down of the slab centre. A
                // broken slab is disabled and retyped 17 so it cannot break twice.
                if (bodies[k].getShape().getType() == 50 || bodies[k].getShape().getType() == 51 || bodies[k].getShape().getType() == 52) {
                    Body actorBody = this.actors[i].body;
                    Body slab = bodies[k];
                    int slabX = bodies[k].getPosition().getX();
                    int slabY = bodies[k].getPosition().getY();
                    if ((actorBody.getShape().getType() == GameState.penguinType || actorBody.getShape().getType() == GameState.penguinAltType || actorBody.getShape().getType() == GameState.bombType)
                            && (actorBody.getPosition().getX() + 23 >= slabX - 52 && actorBody.getPosition().getX() + 23 <= slabX + 52
                            || actorBody.getPosition().getX() - 23 >= slabX - 52 && actorBody.getPosition().getX() - 23 <= slabX + 52)
                            && (actorBody.getPosition().getY() + 23 >= slabY - 9 && actorBody.getPosition().getY() + 23 <= slabY + 9
                            || actorBody.getPosition().getY() - 23 >= slabY - 9 && actorBody.getPosition().getY() - 23 <= slabY + 9)) {
                        ++this.slabHitCount;
                        slab.setEnabled(false);
                        slab.getShape().setType(17);
                        this.slabBroken = true;
                        this.slabFrame = 0;
                    }
                    // Intact slabs of types 50 and 51 are drawn centred here. A broken one is
                    // drawn by the slab animation further down.
                    if (slab.getShape().getType() == 50 || slab.getShape().getType() == 51) {
                        int drawX = slabX - this.breakingSlabSprite.getFrameWidth(0) / 2;
                        int drawY = slabY - this.breakingSlabSprite.getFrameHeight(0) / 2;
                        this.breakingSlabSprite.paintAnimFrame(graphics, 0, 0, drawX, drawY, 0);
                        System.out.println(new StringBuffer().append("  breakin slab width and height   ").append(this.breakingSlabSprite.getFrameWidth(0)).append("          ").append(this.breakingSlabSprite.getFrameHeight(0)).toString());
                    }
                }
                // While holdingBlocks, movers on levels 12, 25 and 13 are pinned to x = heldX. On
                // other levels apart from 27, movingBlockType is pinned to y = heldY and
                // movingBlockAltType to y = heldAltY.
                if (this.holdingBlocks) {
                    Body actorBody = this.actors[i].body;
                    Body other = bodies[k];
                    if (this.currentLevel == 12) {
                        if ((actorBody.getShape().getType() == GameState.penguinType || actorBody.getShape().getType() == GameState.penguinAltType) && other.getShape().getType() == GameState.movingBlockType && other.getPosition().getX() != this.heldX) {
                            other.moveTo(Vec2.of(this.heldX, other.getPosition().getY()));
                        }
                    } else if (this.currentLevel == 25) {
                        if ((actorBody.getShape().getType() == GameState.penguinType || actorBody.getShape().getType() == GameState.penguinAltType) && other.getShape().getType() == GameState.movingBlockType && other.getPosition().getX() != this.heldX) {
                            other.moveTo(Vec2.of(this.heldX, other.getPosition().getY()));
                        }
                    } else if (this.currentLevel == 13) {
                        if ((actorBody.getShape().getType() == GameState.penguinType || actorBody.getShape().getType() == GameState.penguinAltType) && other.getShape().getType() == GameState.movingBlockType && other.getPosition().getX() != this.heldX) {
                            other.moveTo(Vec2.of(this.heldX, other.getPosition().getY()));
                        }
                    } else if (this.currentLevel == 27) {
                        if ((actorBody.getShape().getType() == GameState.penguinType || actorBody.getShape().getType() == GameState.penguinAltType) && other.getShape().getType() == GameState.movingBlockType && other.getPosition().getX() != this.heldX && other.getPosition().getY() != this.heldY) {
                            other.moveTo(Vec2.of(other.getPosition().getX(), other.getPosition().getY()));
                        }
                    } else if ((actorBody.getShape().getType() == GameState.penguinType || actorBody.getShape().getType() == GameState.penguinAltType) && other.getShape().getType() == GameState.movingBlockType && other.getPosition().getY() != this.heldY) {
                        other.moveTo(Vec2.of(other.getPosition().getX(), this.heldY));
                    }
                    if (this.currentLevel == 27) {
                        if (actorBody.getShape().getType() != GameState.penguinType && actorBody.getShape().getType() != GameState.penguinAltType || other.getShape().getType() != GameState.movingBlockAltType) {
                        }
                    } else if (this.currentLevel != 27 && (actorBody.getShape().getType() == GameState.penguinType || actorBody.getShape().getType() == GameState.penguinAltType) && other.getShape().getType() == GameState.movingBlockAltType && other.getPosition().getY() != this.heldAltY) {
                        other.moveTo(Vec2.of(other.getPosition().getX(), this.heldAltY));
                    }
                }
                body = this.actors[i].body;
                // Shifting right by 12 turns the fixed-point radius into pixels.
                this.radius = body.getShape().getRadius() >> 12;
                // Penguins and the small shot test the tile under a point radius / 2 above their
                // centre, and only while that point is on screen.
                if ((body.getShape().getType() == GameState.penguinType || body.getShape().getType() == GameState.penguinAltType || body.getShape().getType() == 3 || body.getShape().getType() == GameState.penguinAltType) && body.getPosition().getX() > 0 && body.getPosition().getX() < 640 && body.getPosition().getY() - this.radius / 2 > 0 && body.getPosition().getY() - this.radius / 2 < 360) {
                    double px = body.getPosition().getX();
                    double py = body.getPosition().getY() - this.radius / 2;
                    // A point at (330, 95) falls in column 16, row 4.
                    int row = (int) Math.floor(py / this.tileHeight);
                    int col = (int) Math.floor(px / this.tileWidth);
                    // The listed tiles destroy the body that touches them.
                    if (this.tiledLayer.getCell(col, row) != 19 && this.tiledLayer.getCell(col, row) != 20
                            && this.tiledLayer.getCell(col, row) != 21 && this.tiledLayer.getCell(col, row) != 22
                            && this.tiledLayer.getCell(col, row) != 41 && this.tiledLayer.getCell(col, row) != 42
                            && this.tiledLayer.getCell(col, row) != 43 && this.tiledLayer.getCell(col, row) != 44
                            && this.tiledLayer.getCell(col, row) != 63 && this.tiledLayer.getCell(col, row) != 64
                            && this.tiledLayer.getCell(col, row) != 65 && this.tiledLayer.getCell(col, row) != 66
                            && this.tiledLayer.getCell(col, row) != 85 && this.tiledLayer.getCell(col, row) != 86
                            && this.tiledLayer.getCell(col, row) != 87 && this.tiledLayer.getCell(col, row) != 88
                            && this.tiledLayer.getCell(col, row) != 107 && this.tiledLayer.getCell(col, row) != 108
                            && this.tiledLayer.getCell(col, row) != 109 && this.tiledLayer.getCell(col, row) != 110
                            && this.tiledLayer.getCell(col, row) != 112 && this.tiledLayer.getCell(col, row) != 113
                            && this.tiledLayer.getCell(col, row) != 114 && this.tiledLayer.getCell(col, row) != 115
                            && this.tiledLayer.getCell(col, row) != 116 && this.tiledLayer.getCell(col, row) != 117
                            && this.tiledLayer.getCell(col, row) != 118 && this.tiledLayer.getCell(col, row) != 119
                            && this.tiledLayer.getCell(col, row) != 120 && this.tiledLayer.getCell(col, row) != 129
                            && this.tiledLayer.getCell(col, row) != 130 && this.tiledLayer.getCell(col, row) != 131
                            && this.tiledLayer.getCell(col, row) != 132 && this.tiledLayer.getCell(col, row) != 133
                            && this.tiledLayer.getCell(col, row) != 134 && this.tiledLayer.getCell(col, row) != 135
                            && this.tiledLayer.getCell(col, row) != 136 && this.tiledLayer.getCell(col, row) != 137
                            && this.tiledLayer.getCell(col, row) != 138 && this.tiledLayer.getCell(col, row) != 139
                            && this.tiledLayer.getCell(col, row) != 140 && this.tiledLayer.getCell(col, row) != 141
                            && this.tiledLayer.getCell(col, row) != 142 && this.tiledLayer.getCell(col, row) != 151
                            && this.tiledLayer.getCell(col, row) != 152 && this.tiledLayer.getCell(col, row) != 153
                            && this.tiledLayer.getCell(col, row) != 154 && this.tiledLayer.getCell(col, row) != 155
                            && this.tiledLayer.getCell(col, row) != 156 && this.tiledLayer.getCell(col, row) != 157
                            && this.tiledLayer.getCell(col, row) != 158 && this.tiledLayer.getCell(col, row) != 159
                            && this.tiledLayer.getCell(col, row) != 160 && this.tiledLayer.getCell(col, row) != 161
                            && this.tiledLayer.getCell(col, row) != 162 && this.tiledLayer.getCell(col, row) != 163
                            && this.tiledLayer.getCell(col, row) != 164 && this.tiledLayer.getCell(col, row) != 173
                            && this.tiledLayer.getCell(col, row) != 174 && this.tiledLayer.getCell(col, row) != 175
                            && this.tiledLayer.getCell(col, row) != 176 && this.tiledLayer.getCell(col, row) != 178
                            && this.tiledLayer.getCell(col, row) != 179 && this.tiledLayer.getCell(col, row) != 180
                            && this.tiledLayer.getCell(col, row) != 181 && this.tiledLayer.getCell(col, row) != 182
                            && this.tiledLayer.getCell(col, row) != 183 && this.tiledLayer.getCell(col, row) != 184
                            && this.tiledLayer.getCell(col, row) != 185 && this.tiledLayer.getCell(col, row) != 186
                            && this.tiledLayer.getCell(col, row) != 195 && this.tiledLayer.getCell(col, row) != 196
                            && this.tiledLayer.getCell(col, row) != 197 && this.tiledLayer.getCell(col, row) != 198) {
                        this.onSolid = false;
                    } else {
                        this.onSolid = true;
                    }
                    // A body on one of those tiles is disabled, frozen and retyped 111, which
                    // makes the burst pass below play its animation. burstFrame starts again at 0.
                    if (this.onSolid) {
                        this.burstFrame = 0;
                        body.setEnabled(false);
                        body.setDynamic(false);
                        body.getShape().setType(111);
                    }
                }
            }
            // Goals are tested for each actor every frame, and this call also drives the level-end
            // steps in checkGoals.
            this.checkGoals(this.actors[i].body);
            // Bombs, spent bombs and actors still above y 60, such as one on the spawn row at y
            // 20, never set off a bomb.
            if (this.actors[i].body.getShape().getType() == GameState.bombType || this.actors[i].body.getShape().getType() == 900 || this.actors[i].body.getPosition().getY() < 60) continue;
            this.checkBombBlast(this.actors[i].body);
        }
        // Hit goals show the cube icon, and live ones the cube sheet.
        for (int e = 0; e < this.goalCount; ++e) {
            Body goalBody = this.goals[e].body;
            // Type 8 goals are pinned in place once drawn, and types 7 and 9 share one sprite
            // cell. All of them use the same (-20, -22) offset from the body position.
            if (goalBody.getShape().getType() == 8) {
                goalBody.setDynamic(false);
                this.breakingCubeIcon.paint(graphics, goalBody.getPosition().getX() - 20, goalBody.getPosition().getY() - 22, 0, false);
            } else if (goalBody.getShape().getType() == 7 || goalBody.getShape().getType() == 9) {
                this.breakingCubeSprite.paintAnimFrame(graphics, 0, 0, goalBody.getPosition().getX() - 20, goalBody.getPosition().getY() - 22, 0);
            }
        }
        for (int k = 0; k < this.world.getBodyCount(); ++k) {
            // Refreshes the flipper angles before contacts use them on the next frame.
            this.updateAimAngles(bodies[k]);
            if (bodies[k].getShape().getType() == 111 || bodies[k].getShape().getType() == 900) {
                Body burstBody = bodies[k];
                // Type 111 shows bunny blast frames 0 to 6, moving to the next one every other
                // increment.
                ++this.burstFrame;
                if (this.burstFrame < 14 && burstBody.getShape().getType() == 111) {
                    this.bunnyBlastSprite.paintFrame(graphics, this.burstFrame / 2, burstBody.getPosition().getX(), burstBody.getPosition().getY(), 0);
                } else {
                    // After that, blastFrame drives up to four more frames for type 900. Any other
                    // burst, and type 900 once blastFrame reaches 5, becomes type 112, which no
                    // pass here draws. blastFrame is not reset in this method.
                    ++this.blastFrame;
                    if (this.blastFrame < 5 && burstBody.getShape().getType() == 900) {
                        System.out.println(new StringBuffer().append("    ").append(this.blastFrame).toString());
                        this.burstSprite.paintFrame(graphics, this.blastFrame, burstBody.getPosition().getX(), burstBody.getPosition().getY(), 0);
                    } else {
                        burstBody.getShape().setType(112);
                    }
                }
            }
            if (bodies[k].getShape().getType() == 17 || bodies[k].getShape().getType() == 16) {
                Body slab = bodies[k];
                int slabX = bodies[k].getPosition().getX();
                int slabY = bodies[k].getPosition().getY();
                // A broken slab plays frames 0 to 4 at (-40, -5) from its centre and is then
                // retyped 23, which no pass here draws.
                if (slab.getShape().getType() == 17 && this.slabBroken) {
                    if (this.slabFrame < 5) {
                        this.breakingSlabSprite.paintAnimFrame(graphics, 0, this.slabFrame, slabX - 40, slabY - 5, 0);
                        ++this.slabFrame;
                    } else {
                        this.slabFrame = 0;
                        this.slabBroken = false;
                        this.slabHitCount = 0;
                        slab.getShape().setType(23);
                    }
                }
            }
            Body body = bodies[k];
            // On the device models named here blockSpeed doubles to 200. It is passed unchanged to
            // the band push helpers below.
            if (this.deviceModel.indexOf("Nokia5288") == -1 && this.deviceModel.indexOf("Nokia5230") == -1 && this.deviceModel.indexOf("Nokia5233") == -1 && this.deviceModel.indexOf("Nokia5235") == -1) {
                this.blockSpeed = 100;
            } else {
                this.blockSpeed = 200;
            }
            // The third argument of pushRightInBand is the band's end. The block is pushed right
            // between x 170 and 230 and left between 410 and 470, so it shuttles between them.
            if (this.currentLevel == 30 && body.getShape().getType() == GameState.movingBlockType) {
                this.pushRightInBand(body, 170, 230, this.blockSpeed);
                this.pushLeftInBand(body, 410, 470, this.blockSpeed);
            }
            if (this.currentLevel == 27) {
                if (body.getShape().getType() == GameState.movingBlockType) {
                    // scaleX(0) to scaleX(9) is 0 to 57, where the block heads down-right, and
                    // scaleX(20) to scaleX(29) is 128 to 185, where it heads back up-left.
                    int start = this.scaleX(0);
                    int end = this.scaleX(9);
                    if (body.getPosition().getX() > start && body.getPosition().getX() < start + (end - start)) {
                        body.getVelocity().set(Vec2.of(70, 70));
                    }
                    start = this.scaleX(20);
                    end = this.scaleX(29);
                    if (body.getPosition().getX() > start && body.getPosition().getX() < start + (end - start)) {
                        body.getVelocity().set(Vec2.of(-70, -70));
                    }
                }
                if (body.getShape().getType() == GameState.movingBlockAltType) {
                    // movingBlockAltType shuttles the opposite way between the bands
                    // scaleX(93)..scaleX(100) and scaleX(75)..scaleX(81).
                    int start = this.scaleX(93);
                    int end = this.scaleX(100);
                    if (body.getPosition().getX() > start && body.getPosition().getX() < start + (end - start)) {
                        body.getVelocity().set(Vec2.of(-70, 70));
                    }
                    start = this.scaleX(75);
                    end = this.scaleX(81);
                    if (body.getPosition().getX() > start && body.getPosition().getX() < start + (end - start)) {
                        body.getVelocity().set(Vec2.of(70, -70));
                    }
                }
            }
            // Level 12's block is pushed down between y 50 and 90 and up between y 250 and 310.
            if (this.currentLevel == 12 && body.getShape().getType() == GameState.movingBlockType) {
                this.pushDownInBand(body, 50, 90, this.blockSpeed);
                this.pushUpInBand(body, 250, 310, this.blockSpeed);
            }
            // Level 25's bands are y 108 to 136 and y 234 to 280.
            if (this.currentLevel == 25 && body.getShape().getType() == GameState.movingBlockType) {
                this.pushDownInBand(body, this.scaleY(30), this.scaleY(38), this.blockSpeed);
                this.pushUpInBand(body, this.scaleY(65), this.scaleY(78), this.blockSpeed);
            }
            // Level 5's bands are x 0 to 32 and x 147 to 172.
            if (this.currentLevel == 5 && body.getShape().getType() == GameState.movingBlockType) {
                this.pushRightInBand(body, this.scaleX(0), this.scaleX(5), this.blockSpeed);
                this.pushLeftInBand(body, this.scaleX(23), this.scaleX(27), this.blockSpeed);
            }
            // Level 8's bands are x 307 to 332 and x 608 to 640. Both block types use them, with
            // the calls in opposite order.
            if (this.currentLevel == 8) {
                if (body.getShape().getType() == GameState.movingBlockType) {
                    this.pushRightInBand(body, this.scaleX(48), this.scaleX(52), this.blockSpeed);
                    this.pushLeftInBand(body, this.scaleX(95), this.scaleX(100), this.blockSpeed);
                }
                if (body.getShape().getType() == GameState.movingBlockAltType) {
                    this.pushLeftInBand(body, this.scaleX(95), this.scaleX(100), this.blockSpeed);
                    this.pushRightInBand(body, this.scaleX(48), this.scaleX(52), this.blockSpeed);
                }
            }
        }
        // Debris lasts three frames after a hit. bombCount 1 switches off debris 0 to 17 and
        // bombCount 2 switches off debris 18 to 35, so debris must hold at least 36 entries. Any
        // other bombCount leaves the debris enabled, but the flags reset either way.
        if (this.explodeClear == 3) {
            if (this.bombCount == 1) {
                for (int d = 0; d < 18; ++d) {
                    this.debris[d].body.setEnabled(false);
                }
            } else if (this.bombCount == 2) {
                for (int d = 18; d < 36; ++d) {
                    this.debris[d].body.setEnabled(false);
                }
            }
            this.bombExploding = false;
            this.explodeTicks = 0;
            this.explodeClear = 0;
        }
        // Fills and circles come after the actors, so they cover anything drawn earlier in the
        // frame.
        this.drawTriangleFills(graphics);
        this.drawRoundBodies(graphics);
        // The HUD puts the level number at x 256, a black penguin icon at x 512 and the remaining
        // shots at x 544. The score sits at the bottom right.
        this.textRenderer.drawString(graphics, new StringBuffer().append("Level : ").append(this.currentLevel).toString(), this.scaleX(40), 5, 0);
        // The score label shows timeLeft, the countdown that becomes levelScore.
        this.textRenderer.drawString(graphics, new StringBuffer().append("score:").append(this.timeLeft).toString(), this.scaleX(70), this.scaleY(93), 0);
        graphics.drawImage(this.blackPenguinImage, this.scaleX(80), 5, 0);
        if (this.currentLevel > 0) {
            // Shots are shown one higher than shotsLeft and never below zero: shotsLeft -1
            // gives X0 and shotsLeft 2 gives X3.
            if (GameState.shotsLeft >= -1) {
                this.textRenderer.drawString(graphics, new StringBuffer().append("X").append(GameState.shotsLeft + 1).toString(), this.scaleX(85), 5, 0);
            } else {
                this.textRenderer.drawString(graphics, "X0", this.scaleX(85), 5, 0);
            }
        }
        // Each level's features draw and act every frame, and switch positions are set before
        // paintGates reads them. On level 30 the switch is at (601, 82).
        if (this.currentLevel == 30) {
            this.paintPowerup(graphics, this.scaleX(93), this.scaleY(47), 1);
            this.switchX = this.scaleX(94);
            this.switchY = this.scaleY(23);
            this.drawSwitch(graphics, this.switchX, this.switchY, 0, this.switchPressed);
            this.paintGates(graphics, 0, GameState.upGateType, 1);
            this.paintPortal(graphics, this.multifireSprite, this.scaleX(50), this.scaleY(86), 3);
        }
        if (this.currentLevel == 11) {
            this.switchX = this.scaleX(3);
            this.switchY = this.scaleY(35);
            this.drawSwitch(graphics, this.switchX, this.switchY, 2, this.switchPressed);
            this.paintGates(graphics, 2, GameState.rightGateType, 2);
        }
        if (this.currentLevel == 12) {
            this.switchX = this.scaleX(3);
            this.switchY = this.scaleY(48);
            this.drawSwitch(graphics, this.switchX, this.switchY, 2, this.switchPressed);
            this.paintGates(graphics, 2, GameState.upGateType, 1);
            // Exit kind 1 sends the actor out of level 12's pad moving right at 200.
            this.applyTeleport(graphics, this.teleportGate, this.scaleX(88), this.scaleY(28), this.teleportPad, this.scaleX(77), this.scaleY(65), 1, this.teleportW, this.teleportH, this.teleportW, this.teleportH);
        }
        if (this.currentLevel == 25) {
            this.switchX = this.scaleX(94);
            this.switchY = this.scaleY(35);
            this.drawSwitch(graphics, this.switchX, this.switchY, 0, this.switchPressed);
            this.paintGates(graphics, 0, GameState.rightGateType, 2);
            this.paintPowerup(graphics, this.scaleX(78), this.scaleY(55), 1);
        }
        if (this.currentLevel == 22) {
            this.paintPowerup(graphics, this.scaleX(56), this.scaleY(28), 3);
        }
        if (this.currentLevel == 23) {
            this.paintPortal(graphics, this.multifireSprite, this.scaleX(24), this.scaleY(81), 3);
            this.applyTeleport(graphics, this.teleportGateAlt, this.scaleX(5), this.scaleY(80), this.teleportPad, this.scaleX(74), this.scaleY(23), 1, this.teleportW, this.teleportH, this.exitW, this.exitH);
            this.paintPowerup(graphics, this.scaleX(94), this.scaleY(65), 3);
        }
        if (this.currentLevel == 27) {
            this.applyDirectionalForce(graphics, this.multifireSprite, this.scaleX(5), this.scaleY(84), 2);
            this.paintPowerup(graphics, this.scaleX(43), this.scaleY(43), 3);
            this.paintPowerup(graphics, this.scaleX(57), this.scaleY(43), 1);
        }
        if (this.currentLevel == 24) {
            this.paintPowerup(graphics, this.scaleX(17), this.scaleY(78), 1);
        }
        if (this.currentLevel == 26) {
            this.paintPowerup(graphics, this.scaleX(93), this.scaleY(32), 1);
            this.switchX = this.scaleX(93);
            this.switchY = this.scaleY(48);
            this.drawSwitch(graphics, this.switchX, this.switchY, 0, this.switchPressed);
            this.paintGates(graphics, 0, GameState.leftGateType, 0);
        }
        if (this.currentLevel == 28) {
            this.paintPowerup(graphics, this.scaleX(65), this.scaleY(88), 1);
            this.paintPowerup(graphics, this.scaleX(58), this.scaleY(28), 2);
            this.switchX = this.scaleX(90);
            this.switchY = this.scaleY(20);
            this.drawSwitch(graphics, this.switchX, this.switchY, 6, this.switchPressed);
            this.paintGates(graphics, 6, GameState.rightGateType, 2);
        }
        if (this.currentLevel == 16) {
            this.switchX = this.scaleX(94);
            this.switchY = this.scaleY(40);
            this.drawSwitch(graphics, this.switchX, this.switchY, 0, this.switchPressed);
            this.paintGates(graphics, 0, GameState.downGateType, 3);
        }
        if (this.currentLevel == 13) {
            this.switchX = this.scaleX(89);
            this.switchY = this.scaleY(57);
            this.drawSwitch(graphics, this.switchX, this.switchY, 4, this.switchPressed);
            this.paintGates(graphics, 4, GameState.downGateType, 3);
        }
        if (this.currentLevel == 21) {
            this.paintPowerup(graphics, this.scaleX(20), this.scaleY(32), 3);
        }
        if (this.currentLevel == 6) {
            this.applyTeleport(graphics, this.teleportGate, this.scaleX(88), this.scaleY(28), this.teleportExit, this.scaleX(80), this.scaleY(57), 3, this.teleportW, this.teleportH, this.exitW, this.exitH);
        }
        if (this.currentLevel == 20) {
            this.applyTeleport(graphics, this.teleportGate, this.scaleX(93), this.scaleY(40), this.teleportPad, this.scaleX(3), this.scaleY(67), 1, this.teleportW, this.teleportH, this.exitW, this.exitH);
            this.paintPowerup(graphics, this.scaleX(20), this.scaleY(83), 3);
        }
        if (this.currentLevel == 8) {
            this.applyTeleport(graphics, this.teleportGate, this.scaleX(33), this.scaleY(25), this.teleportExit, this.scaleX(50), this.scaleY(25), 3, this.teleportW, this.teleportH, this.exitW, this.exitH);
            this.applyTeleport(graphics, this.teleportGate, this.scaleX(33), this.scaleY(65), this.teleportExit, this.scaleX(80), this.scaleY(25), 3, this.teleportW, this.teleportH, this.exitW, this.exitH);
        }
        if (this.currentLevel == 18) {
            this.applyTeleport(graphics, this.teleportGate, this.scaleX(85), this.scaleY(66), this.teleportPad, this.scaleX(19), this.scaleY(78), 1, this.teleportW, this.teleportH, this.exitW, this.exitH);
        }
        if (this.currentLevel == 16) {
            this.applyTeleport(graphics, this.teleportGate, this.scaleX(55), this.scaleY(78), this.teleportExit, this.scaleX(81), this.scaleY(63), 3, this.teleportW, this.teleportH, this.exitW, this.exitH);
        }
        if (this.currentLevel == 13) {
            this.applyTeleport(graphics, this.teleportGate, this.scaleX(55), this.scaleY(70), this.teleportExit, this.scaleX(85), this.scaleY(35), 4, this.teleportW, this.teleportH, this.exitW, this.exitH);
        }
        if (this.currentLevel == 17) {
            this.applyDirectionalForce(graphics, this.multifireSprite, this.scaleX(7), this.scaleY(47), 1);
            this.applyDirectionalForce(graphics, this.multifireSprite, this.scaleX(92), this.scaleY(45), 1);
            this.applyDirectionalForce(graphics, this.multifireSprite, this.scaleX(7), this.scaleY(80), 2);
            this.applyDirectionalForce(graphics, this.multifireSprite, this.scaleX(92), this.scaleY(80), 3);
            this.paintPortal(graphics, this.multifireSprite, this.scaleX(50), this.scaleY(45), 3);
        }
        if (this.currentLevel == 29) {
            this.applyDirectionalForce(graphics, this.multifireSprite, this.scaleX(20), this.scaleY(35), 1);
            this.applyDirectionalForce(graphics, this.multifireSprite, this.scaleX(65), this.scaleY(85), 0);
            this.applyDirectionalForce(graphics, this.multifireSprite, this.scaleX(65), this.scaleY(60), 2);
        }
        if (this.currentLevel == 28) {
            this.applyDirectionalForce(graphics, this.multifireSprite, this.scaleX(5), this.scaleY(90), 2);
        }
        if (this.currentLevel == 18) {
            this.applyDirectionalForce(graphics, this.multifireSprite, this.scaleX(22), this.scaleY(30), 1);
        }
        if (this.currentLevel == 19) {
            this.paintPowerup(graphics, this.scaleX(90), this.scaleY(75), 3);
        }
        // Level 1 and level 30 hints; levelStarted stays false while one is shown. The white bar at
        // buttonHeight is the line the level 1 text tells the player to drag below.
        if ((this.currentLevel == 1 && this.level1HintPending) || (this.currentLevel == 30 && this.level30HintPending)) {
            this.levelStarted = false;
            if (this.currentLevel == 1) {
                this.drawBox(graphics, this.scaleX(25), this.scaleY(30), this.scaleX(54), this.scaleY(40), true);
                this.textRenderer.drawString(graphics, "Drag your finger below ", this.scaleX(52), this.scaleY(37), 1);
                this.textRenderer.drawString(graphics, "WHITE LINE to move the", this.scaleX(52), this.scaleY(48), 1);
                this.textRenderer.drawString(graphics, " PENGUIN ", this.scaleX(52), this.scaleY(58), 1);
                graphics.setColor(255, 255, 255);
                // The line is drawn at y = buttonHeight, the same limit that spawning and
                // dropBodies test.
                graphics.fillRect(0, this.buttonHeight, 640, 2);
            }
            if (this.currentLevel == 30) {
                this.drawBox(graphics, this.scaleX(18), this.scaleY(30), this.scaleX(70), this.scaleY(42), true);
                this.textRenderer.drawString(graphics, "Use Slab to Press Switches", this.scaleX(51), this.scaleY(45), 1);
            }
        }
        // While levelEnding, animTicks grows by 4 and is not reset here, so once it reaches 10
        // levelTicks rises every frame.
        if (this.levelEnding) {
            this.animTicks += 4;
            if (this.animTicks >= 10) {
                ++this.levelTicks;
            }
        }
        // While timerRunning, animTicks goes 0, 3, 6, 9, 12 and then resets, so penguinTicks rises
        // once every four frames.
        if (this.timerRunning) {
            this.animTicks += 3;
            if (this.animTicks >= 10) {
                ++this.penguinTicks;
                this.animTicks = 0;
            }
        }
        // The banner shows on levels 10, 20 and 30 once checkGoals has set bannerVisible at tick
        // 40.
        if (this.currentLevel % 10 == 0 && this.bannerVisible) {
            if (this.leftBannerHeld) {
                this.bannerSrcLeft = this.downloadImage.getWidth() / 2;
            } else {
                this.bannerSrcLeft = 0;
            }
            if (this.rightBannerHeld) {
                this.bannerSrcRight = this.downloadImage.getWidth() / 2;
            } else {
                this.bannerSrcRight = 0;
            }
            this.drawBox(graphics, this.bannerBoxX, this.bannerBoxY, this.bannerBoxW, this.bannerBoxH, true);
            this.textRenderer.drawString(graphics, "You may also like", this.scaleX(50), this.bannerBoxY, 1);
            if (this.currentLevel == 10) {
                // The left image is at (160, 97). Its download button is at x 188, 40 by 20, just
                // below banner image 0, matching the press boxes.
                graphics.drawImage(this.bannerImages[0], this.scaleX(25), this.scaleY(27), 0);
                graphics.drawRegion(this.downloadImage, this.bannerSrcLeft, 0, this.downloadImage.getWidth() / 2, this.downloadImage.getHeight(), 0, this.scaleX(29) + 3, this.scaleY(30) + this.bannerImages[0].getHeight(), 0);
                graphics.drawImage(this.bannerImages[1], this.scaleX(60), this.scaleY(27), 0);
                graphics.drawRegion(this.downloadImage, this.bannerSrcRight, 0, this.downloadImage.getWidth() / 2, this.downloadImage.getHeight(), 0, this.scaleX(64) + 3, this.scaleY(30) + this.bannerImages[0].getHeight(), 0);
            }
            if (this.currentLevel == 20) {
                graphics.drawImage(this.bannerImages[2], this.scaleX(25), this.scaleY(27), 0);
                graphics.drawRegion(this.downloadImage, this.bannerSrcLeft, 0, this.downloadImage.getWidth() / 2, this.downloadImage.getHeight(), 0, this.scaleX(29) + 3, this.scaleY(30) + this.bannerImages[0].getHeight(), 0);
                graphics.drawImage(this.bannerImages[3], this.scaleX(60), this.scaleY(27), 0);
                graphics.drawRegion(this.downloadImage, this.bannerSrcRight, 0, this.downloadImage.getWidth() / 2, this.downloadImage.getHeight(), 0, this.scaleX(64) + 3, this.scaleY(30) + this.bannerImages[0].getHeight(), 0);
            }
            if (this.currentLevel == 30) {
                graphics.drawImage(this.bannerImages[4], this.scaleX(40), this.scaleY(27), 0);
                graphics.drawRegion(this.downloadImage, this.bannerSrcLeft, 0, this.downloadImage.getWidth() / 2, this.downloadImage.getHeight(), 0, this.scaleX(44), this.scaleY(30) + this.bannerImages[0].getHeight(), 0);
            }
        }
        // With shotsLeft below zero and the level not complete, the game-over countdown runs. When
        // penguinTicks reaches 50, about 200 frames at one step per four frames, state switches to
        // 5.
        if (GameState.shotsLeft < 0 && !this.levelComplete) {
            this.timerRunning = true;
            if (this.penguinTicks == 50) {
                GameState.state = 5;
                this.timerRunning = false;
            }
        }
        // achievementPending is set only on every third level. The index is currentLevel / 3 - 1,
        // and currentLevel * 3 stars equals the goal 9 * (index + 1), which is 27 on level 9.
        if (this.levelComplete && this.achievementPending && this.achievements[this.currentLevel / 3 - 1] && !ScoreStore.isAchievementShown(this.currentLevel / 3 - 1)) {
            ++this.starBannerTimer;
            this.drawBox(graphics, 0, 0, 640, this.scaleY(20), false);
            this.achievementSprite.paintAnimFrame(graphics, this.currentLevel / 3 - 1, 0, this.scaleX(5), this.scaleY(0), 0);
            this.textRenderer.drawString(graphics, new StringBuffer().append("Collected ").append(this.currentLevel * 3).append(" Stars Consecutively").toString(), this.scaleX(20), this.scaleY(6), 0);
            // After 30 frames the achievement is stored as shown, so its banner appears only once.
            if (this.starBannerTimer == 30) {
                this.achievementPending = false;
                ScoreStore.setAchievementShown(this.currentLevel / 3 - 1, true);
                this.starBannerTimer = 0;
            }
        }
    }

	private static int stepDelay = 10;
	private boolean dragged = false;
	private int timer;
	/**
	 * 1 to 3, set when the level-end results are saved.
	 */
	private int starRating;
	/**
	 * The level's shots plus its fixed actors. It also caps portal clones.
	 */
	private int actorSlots = 0;
	private boolean smallShotMode = false;
	private double cosA = 0.0;
	private double sinA = 0.0;
	private int velX = 0;
	private int velY = 0;
	/**
	 * Number of clones paintPortal has made this level.
	 */
	private int portalClones = 0;
	/**
	 * Each goal counts once, because a hit goal is retyped 8 and no longer matches.
	 */
	private int goalsHit = 0;

	// Angles between the body and its anchor bodies, converted from radians to degrees.
	private void updateAimAngles(Body actor) {
		Body[] bodies = world.getBodies();

		// Only actor types 12 and 14 are measured, against type 10 and type 11 bodies. With
		// several such bodies, the last one in the list wins.
		for (int index = 0; index < world.getBodyCount(); index++) {
			if (bodies[index].getShape().getType() == 10 && actor.getShape().getType() == 12) {
				leftAngle = Debris.atan2(actor.getPosition().getY() - bodies[index].getPosition().getY(), actor.getPosition().getX() - bodies[index].getPosition().getX()) * 57.29577951308232;
			} else if (bodies[index].getShape().getType() == 11 && actor.getShape().getType() == 14) {
				rightAngle = Debris.atan2(actor.getPosition().getY() - bodies[index].getPosition().getY(), actor.getPosition().getX() - bodies[index].getPosition().getX()) * 57.29577951308232;
			}
		}
	}

	/**
	 * Fills each polygon as a fan from its last vertex, with triangles (h, h+1, last) for each h
	 * from 0. A square gives (0,1,3), (1,2,3) and a flat (2,3,3). A fan like this covers convex
	 * shapes.
	 */
	private void drawTriangleFills(Graphics g) {
		Body[] bodies = world.getBodies();

		for (int index = 0; index < world.getBodyCount(); index++) {
			Vec2[] points;
			if ((points = bodies[index].getVertices()).length > 0 && (bodies[index].getShape().getType() == GameState.iceType || bodies[index].getShape().getType() == 8 || bodies[index].getShape().getType() == 24 || bodies[index].getShape().getType() == GameState.downGateType || bodies[index].getShape().getType() == GameState.leftGateType || bodies[index].getShape().getType() == GameState.rightGateType || bodies[index].getShape().getType() == GameState.upGateType)) {
				for (int h = 0; h < points.length - 1; h++) {
					g.setColor(200, 224, 242);
					g.fillTriangle(points[h].getX(), points[h].getY(), points[h + 1].getX(), points[h + 1].getY(), points[points.length - 1].getX(), points[points.length - 1].getY());
				}
			}

			// The length test binds only to type 40. With no vertices the loop bound is -1, so
			// nothing is drawn for the other types either.
			if (points.length > 0 && bodies[index].getShape().getType() == 40
					|| bodies[index].getShape().getType() == GameState.movingBlockType || bodies[index].getShape().getType() == GameState.movingBlockAltType
					|| bodies[index].getShape().getType() == 6 || bodies[index].getShape().getType() == GameState.wallType) {
				for (int h = 0; h < points.length - 1; h++) {
					g.setColor(0, 86, 159);
					g.fillTriangle(points[h].getX(), points[h].getY(), points[h + 1].getX(), points[h + 1].getY(), points[points.length - 1].getX(), points[points.length - 1].getY());
				}
			}

			if (points.length > 0 && bodies[index].getShape().getType() == 12) {
				for (int h = 0; h < points.length - 1; h++) {
					g.setColor(0, 86, 159);
					g.fillTriangle(points[h].getX(), points[h].getY(), points[h + 1].getX(), points[h + 1].getY(), points[points.length - 1].getX(), points[points.length - 1].getY());
				}
			}

			if (points.length > 0 && bodies[index].getShape().getType() == 2) {
				for (int h = 0; h < points.length - 1; h++) {
					g.setColor(200, 224, 242);
					g.fillTriangle(points[h].getX(), points[h].getY(), points[h + 1].getX(), points[h + 1].getY(), points[points.length - 1].getX(), points[points.length - 1].getY());
				}
			}

			if (points.length > 0 && bodies[index].getShape().getType() == 34) {
				for (int h = 0; h < points.length - 1; h++) {
					g.setColor(248, 34, 136);
					g.fillTriangle(points[h].getX(), points[h].getY(), points[h + 1].getX(), points[h + 1].getY(), points[points.length - 1].getX(), points[points.length - 1].getY());
				}
			}
		}
	}

	// Single-vertex bodies are circles; the radius is stored in 20.12 fixed point.
	private void drawRoundBodies(Graphics g) {
		Body[] bodies = world.getBodies();

		for (int index = 0; index < world.getBodyCount(); index++) {
			Vec2[] points;
			if ((points = bodies[index].getVertices()).length == 1 && (bodies[index].getShape().getType() == 25 || bodies[index].getShape().getType() == 31 || bodies[index].getShape().getType() == 24 || bodies[index].getShape().getType() == 99 || bodies[index].getShape().getType() == 98 || bodies[index].getShape().getType() == 97)) {
				// Shifting the fixed-point radius right by 12 gives pixels: 81920 becomes 20,
				// drawn as a 40 px circle. radius is overwritten for each circle.
				this.radius = bodies[index].getShape().getRadius() >> 12;
				g.setColor(255, 241, 232);
				g.fillArc(bodies[index].getPosition().getX() - this.radius, bodies[index].getPosition().getY() - this.radius, this.radius << 1, this.radius << 1, 0, 360);
			}

			if (points.length == 1 && bodies[index].getShape().getType() == 30) {
				this.radius = bodies[index].getShape().getRadius() >> 12;
				g.setColor(0, 86, 159);
				g.fillArc(bodies[index].getPosition().getX() - this.radius, bodies[index].getPosition().getY() - this.radius, this.radius << 1, this.radius << 1, 0, 360);
			}

			if (points.length == 1 && bodies[index].getShape().getType() == 10) {
				this.radius = bodies[index].getShape().getRadius() >> 12;
				g.setColor(183, 221, 254);
				g.fillArc(bodies[index].getPosition().getX() - this.radius, bodies[index].getPosition().getY() - this.radius, this.radius << 1, this.radius << 1, 0, 360);
			}

			if (points.length == 1 && bodies[index].getShape().getType() == 15) {
				this.radius = bodies[index].getShape().getRadius() >> 12;
				g.setColor(0, 86, 159);
				g.fillArc(bodies[index].getPosition().getX() - this.radius, bodies[index].getPosition().getY() - this.radius, this.radius << 1, this.radius << 1, 0, 360);
			}

			// Type 5 circles are drawn as a penguin frame that rotates with the body.
			if (points.length == 1 && bodies[index].getShape().getType() == 5) {
				drawRotatedFrame(g, this.penguinImage, bodies[index].getPosition().getX(), bodies[index].getPosition().getY(), bodies[index].getAngle());
			}
		}
	}

	/**
	 * Returns true when an edge or the centre of the actor's box, 20 px each side of its centre,
	 * lies inside x padX-10..padX+20 and y padY-10..padY+10. All bounds are exclusive.
	 */
	private boolean overlapsBody(int padX, int padY, int i, int w2, int w3) {
		if ((this.actors[i].body.getPosition().getX() - 20 > padX - 10 && this.actors[i].body.getPosition().getX() - 20 < padX + 20
				|| this.actors[i].body.getPosition().getX() + 20 > padX - 10 && this.actors[i].body.getPosition().getX() + 20 < padX + 20
				|| this.actors[i].body.getPosition().getX() > padX && this.actors[i].body.getPosition().getX() < padX + 20)
				&& (this.actors[i].body.getPosition().getY() - 20 > padY - 10 && this.actors[i].body.getPosition().getY() - 20 < padY + 10
				|| this.actors[i].body.getPosition().getY() + 20 > padY - 10 && this.actors[i].body.getPosition().getY() + 20 < padY + 10
				|| this.actors[i].body.getPosition().getY() > padY - 10 && this.actors[i].body.getPosition().getY() < padY + 10)) {
			return true;
		}
		return false;
	}

	/**
	 * Draws one power-up pad and runs its effect. Modes 1 and 2 set gravity to 200 up or down, and
	 * mode 3 shrinks an actor into the small shot.
	 */
	private void paintPowerup(Graphics g, int padX, int padY, int mode) {
		// Only the first entries of actors are scanned. The bound is the body count minus the
		// level's static bodies and the debris added by bursts. currentLevel must be at least 1 to
		// index staticBodyCounts.
		for (int i = 0; i < world.getBodyCount() - (LevelData.staticBodyCounts[currentLevel - 1] + debrisCount); i++) {
			switch (mode) {
			case 1:
				// gravityUpState latches at 1. After that the icon is hidden, overlap is no longer
				// tested, and the last gravityUpHit keeps the power-up drawn.
				if (gravityUpState == 0) {
					gravityUpHit = overlapsBody(padX, padY, i, 20, 20);
					gravityUpPowerup.paint(g, padX, padY, 0, true);
				}

				// Runs once per scanned actor while the hit lasts, so with three actors the
				// 20-tick spark finishes in about seven frames.
				if (gravityUpHit == true) {
					animateSpark(g, padX, padY, mode);
					// Gravity is set again every frame while the hit lasts, and keeps its last
					// value afterwards.
					world.setGravity(Vec2.of(0, -200));
					gravityUpState = 1;
				}
				break;
			case 2:
				if (gravityDownState == 0) {
					gravityDownHit = overlapsBody(padX, padY, i, 20, 20);
					gravityDownPowerup.paint(g, padX, padY, 0, true);
				}

				if (gravityDownHit == true) {
					animateSpark(g, padX, padY, mode);
					world.setGravity(Vec2.of(0, 200));
					gravityDownState = 1;
				}
				break;
			case 3:
				if (smallPowerupState == 0) {
					smallPowerup.paint(g, padX, padY, 0, true);
				}

				// A caught actor becomes a radius 9 circle of type 3. smallPowerupState then stays
				// 1, so later actors are not caught.
				if (overlapsBody(padX, padY, i, 20, 20) && smallPowerupState == 0) {
					this.actors[i].body.setShape(Shape.circle(9));
					this.actors[i].body.getShape().setType(3);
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

	// A bomb touched by the given body bursts into 18 pieces flying out in a circle.
	private void checkBombBlast(Body actor) {
		// Scans every bomb actor below y 60. It compares the bomb's edges, 20 to 25 pixels from
		// its centre, with a box 25 pixels either side of the given actor's centre.
		for (int i = 0; i < world.getBodyCount() - (LevelData.staticBodyCounts[currentLevel - 1] + debrisCount); i++) {
			if (this.actors[i].body.getShape().getType() == GameState.bombType && this.actors[i].body.getPosition().getY() >= 60) {
				if ((this.actors[i].body.getPosition().getX() - 25 > actor.getPosition().getX() - 25 && this.actors[i].body.getPosition().getX() - 20 < actor.getPosition().getX() + 25
						|| this.actors[i].body.getPosition().getX() + 20 > actor.getPosition().getX() - 25 && this.actors[i].body.getPosition().getX() + 20 < actor.getPosition().getX() + 25)
						&& (this.actors[i].body.getPosition().getY() - 20 > actor.getPosition().getY() - 25 && this.actors[i].body.getPosition().getY() - 20 < actor.getPosition().getY() + 25
						|| this.actors[i].body.getPosition().getY() + 20 > actor.getPosition().getY() - 25 && this.actors[i].body.getPosition().getY() + 20 < actor.getPosition().getY() + 25)) {
					// bombCount numbers this burst. The bomb is retyped on the same pass, so each
					// bomb is counted once.
					bombExploding = true;
					bombCount++;
					this.explodeClear = 0;
					blastFrame = 0;
				}

				if (bombExploding) {
					explodeTicks++;
				}

				// bombExploding stays set once any bomb is touched, so explodeTicks keeps rising
				// and the burst runs only on the pass where it first equals 1.
				if (explodeTicks == 1) {
					// Each burst adds 18 debris bodies, so debrisCount grows by 18 per burst and
					// keeps actor loops from reaching debris. Two bursts give 36.
					debrisCount = 18 * bombCount;
					if (bombCount == 1) {
						for (int c = 0; c < 18; c++) {
							// Pieces 0 to 9 fly at 0 to 180 degrees in 20 degree steps, and pieces
							// 10 to 17 at 0 down to -140 degrees, all at speed 700. Piece 12, at
							// -40 degrees, gets (536, -449).
							if (c < 10) {
								this.cosA = Math.cos(c * 20 * 0.017453292519943295);
								this.sinA = Math.sin(c * 20 * 0.017453292519943295);
								this.velX = (int) (this.cosA * 700);
								this.velY = (int) (this.sinA * 700);
							} else {
								this.cosA = Math.cos((10 - c) * 20 * 0.017453292519943295);
								this.sinA = Math.sin((10 - c) * 20 * 0.017453292519943295);
								this.velX = (int) (this.cosA * 700);
								this.velY = (int) (this.sinA * 700);
							}

							// Each piece starts at the bomb's centre and joins the world.
							debris[c] = new Debris(this.actors[i].body.getPosition().getX(), this.actors[i].body.getPosition().getY(), Vec2.of(this.velX, this.velY));
							world.addBody(debris[c].body);
						}
					} else if (bombCount == 2) {
						// For the second burst c is always 10 or more, so the angles run from -160
						// to -500 degrees, 20 degrees apart.
						for (int c = 18; c < 36; c++) {
							if (c < 10) {
								this.cosA = Math.cos(c * 20 * 0.017453292519943295);
								this.sinA = Math.sin(c * 20 * 0.017453292519943295);
								this.velX = (int) (this.cosA * 700);
								this.velY = (int) (this.sinA * 700);
							} else {
								this.cosA = Math.cos((10 - c) * 20 * 0.017453292519943295);
								this.sinA = Math.sin((10 - c) * 20 * 0.017453292519943295);
								this.velX = (int) (this.cosA * 700);
								this.velY = (int) (this.sinA * 700);
							}

							debris[c] = new Debris(this.actors[i].body.getPosition().getX(), this.actors[i].body.getPosition().getY(), Vec2.of(this.velX, this.velY));
							world.addBody(debris[c].body);
						}
					} else if (bombCount == 3) {
						for (int c = 36; c < 54; c++) {
							if (c < 10) {
								this.cosA = Math.cos(c * 20 * 0.017453292519943295);
								this.sinA = Math.sin(c * 20 * 0.017453292519943295);
								this.velX = (int) (this.cosA * 700);
								this.velY = (int) (this.sinA * 700);
							} else {
								this.cosA = Math.cos((10 - c) * 20 * 0.017453292519943295);
								this.sinA = Math.sin((10 - c) * 20 * 0.017453292519943295);
								this.velX = (int) (this.cosA * 700);
								this.velY = (int) (this.sinA * 700);
							}

							debris[c] = new Debris(this.actors[i].body.getPosition().getX(), this.actors[i].body.getPosition().getY(), Vec2.of(this.velX, this.velY));
							world.addBody(debris[c].body);
						}
					}

					// Type 900 no longer matches bombType, so this body cannot burst again, and
					// checkGoals ignores it.
					this.actors[i].body.getShape().setType(900);
					// The spent bomb is frozen and disabled. paintWorld draws its burst while it
					// keeps type 900.
					this.actors[i].body.setDynamic(false);
					this.actors[i].body.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Draws splitter frame 4 and splits each actor that enters it while portalClones is below
	 * actorSlots. Only levels 17, 23 and 30 use it, and those are the levels where startLevel
	 * doubles the actor slots.
	 */
	private void paintPortal(Graphics g, SpriteSheet portal, int portalX, int portalY, int anim) {
		portal.paintFrame(g, 4, portalX, portalY, 0);

		for (int i = 0; i < world.getBodyCount() - (LevelData.staticBodyCounts[currentLevel - 1] + debrisCount); i++) {
			// An actor within 20 px of the splitter at (portalX, portalY) is split, as long as
			// portalClones is below actorSlots.
			if (this.actors[i].body.getPosition().getX() > portalX - 20 && this.actors[i].body.getPosition().getX() < portalX + 20 && this.actors[i].body.getPosition().getY() > portalY - 20 && this.actors[i].body.getPosition().getY() < portalY + 20 && portalClones < actorSlots) {
				portalClones++;
				// The clone starts 40 pixels right and gains 450 across, while the original moves
				// 40 pixels left at -350. Both end up outside the 20 pixel trigger box.
				this.actors[actorCount + 1] = new Actor(portalX + 40, portalY, this.actors[i].body.getShape().getType(), actorSize, true, true, actorSpeed);
				this.actors[i].body.getPosition().set(Vec2.of(portalX - 40, portalY));
				this.actors[actorCount + 1].body.getVelocity().add(Vec2.of(450, 0));
				this.actors[i].body.getVelocity().set(Vec2.of(-350, 0));
				world.addBody(this.actors[actorCount + 1].body);
				actorCount++;
			}
		}
	}

	// Marks targets touched by the body; once all are hit the level is scored.
	private void checkGoals(Body body) {
		// The body's radius in pixels, used for the edge test.
		int radius = body.getShape().getRadius() >> 12;

		for (int index = 0; index < goalCount; index++) {
			// Live goals are types 7 and 9. A goal is hit when either body edge lies within 23
			// pixels of its centre on each axis, bounds inclusive.
			if ((goals[index].body.getShape().getType() == 7 || goals[index].body.getShape().getType() == 9) && body.getShape().getType() != 900
					&& (body.getPosition().getX() - radius >= goals[index].body.getPosition().getX() - 23 && body.getPosition().getX() - radius <= goals[index].body.getPosition().getX() + 23
					|| body.getPosition().getX() + radius >= goals[index].body.getPosition().getX() - 23 && body.getPosition().getX() + radius <= goals[index].body.getPosition().getX() + 23)
					&& (body.getPosition().getY() - radius >= goals[index].body.getPosition().getY() - 23 && body.getPosition().getY() - radius <= goals[index].body.getPosition().getY() + 23
					|| body.getPosition().getY() + radius >= goals[index].body.getPosition().getY() - 23 && body.getPosition().getY() + radius <= goals[index].body.getPosition().getY() + 23)) {
				goals[index].body.getShape().setType(8);
				goalsHit++;
			}

			// This test sits inside the loop, so levelScore is taken as soon as the count is full.
			if (goalsHit == goalCount) {
				levelComplete = true;
				levelScore = (int) timeLeft;
			}
		}

		// Runs on every call once the level is complete. paintWorld calls this per actor each
		// frame, so the tick 5 block can repeat within one frame. Each repeat rebuilds
		// overallScore from 0 and gives the same totals.
		if (levelComplete) {
			timerRunning = false;
			levelStarted = false;
			collectingStars = true;
			levelEnding = true;
			if (levelTicks == 5) {
				// Stored indexes are 0-based, so index currentLevel is the next level.
				if (currentLevel < GameState.levelCount) {
					ScoreStore.setUnlocked(currentLevel, true);
				}

				overallScore = 0;
				// Thresholds come from starThresholds, or from parTimesSlow on the four listed
				// models. With a threshold of 800, a score of 815 gives three stars, 785 gives two
				// and 779 gives one.
				if (deviceModel.indexOf("Nokia5288") == -1 && deviceModel.indexOf("Nokia5230") == -1
						&& deviceModel.indexOf("Nokia5233") == -1 && deviceModel.indexOf("Nokia5235") == -1) {
					if (levelScore >= GameState.starThresholds[currentLevel - 1]) {
						starRating = 3;
						ScoreStore.setStars(3, currentLevel - 1);
					} else if (levelScore < GameState.starThresholds[currentLevel - 1] && levelScore >= GameState.starThresholds[currentLevel - 1] - 20) {
						starRating = 2;
						ScoreStore.setStars(2, currentLevel - 1);
					} else {
						starRating = 1;
						ScoreStore.setStars(1, currentLevel - 1);
					}
				} else if (levelScore >= GameState.parTimesSlow[currentLevel - 1]) {
					starRating = 3;
					ScoreStore.setStars(3, currentLevel - 1);
				} else if (levelScore < GameState.parTimesSlow[currentLevel - 1] && levelScore >= GameState.parTimesSlow[currentLevel - 1] - 20) {
					starRating = 2;
					ScoreStore.setStars(2, currentLevel - 1);
				} else {
					starRating = 1;
					ScoreStore.setStars(1, currentLevel - 1);
				}

				// Each unused drop is worth 500, and a shotsLeft of -1 counts as zero. A shotsLeft
				// of 2 gives 1500; anything below -1 gives 0.
				if (GameState.shotsLeft >= -1) {
					bonus = (GameState.shotsLeft + 1) * 500;
				} else {
					bonus = 0;
				}

				totalScore = levelScore + bonus;
				ScoreStore.saveScore(currentLevel - 1, totalScore);
				// overallScore sums the stored scores of all 30 levels, not only this one.
				for (int index = 0; index < GameState.levelCount; index++) {
					overallScore += ScoreStore.levelScores[index];
				}

				updateAchievements();
				// After every third level the matching achievements entry is read; level 9 reads
				// index 2.
				if (currentLevel % 3 == 0 && achievements[currentLevel / 3 - 1]) {
					achievementPending = true;
				}
				return;
			}

			// By now levelTicks rises once per frame, so this runs 35 frames after the results are
			// saved.
			if (levelTicks == 40) {
				levelEnding = false;
				timerRunning = false;
				// At tick 40 every tenth level shows its banner; the others go to screen 5.
				if (currentLevel % 10 != 0) {
					GameState.state = 5;
					return;
				}
				// Banner levels wait for their close button, which leads to the results screen, or
				// to the congratulations screen after level 30.
				bannerVisible = true;
			}
		}
	}

	/**
	 * Moves to the next level, showing its notice screen first when one is pending. After the last
	 * level nothing changes.
	 */
	public final void advanceLevel() {
		if (currentLevel < GameState.levelCount) {
			currentLevel++;
			// Flagged levels go to screen 14 before they are loaded.
			if (currentLevel == 1 && tutorialPending[0] || currentLevel == 2 && tutorialPending[1] || currentLevel == 6 && tutorialPending[2]
					|| currentLevel == 7 && tutorialPending[3] || currentLevel == 11 && tutorialPending[4] || currentLevel == 14 && tutorialPending[5]
					|| currentLevel == 17 && tutorialPending[6] || currentLevel == 19 && tutorialPending[7] || currentLevel == 24 && tutorialPending[8]
					|| currentLevel == 28 && tutorialPending[9]) {
				// Flagged levels show screen 14 and skip startLevel. scoreSubmitted is cleared on
				// both paths.
				GameState.state = 14;
				GameState.scoreSubmitted = false;
				return;
			}

			startLevel();
			GameState.scoreSubmitted = false;
		}
	}

	/**
	 * Called on release after a drag. Each actor resting on the spawn row is released downward,
	 * and each release costs one shot.
	 */
	private void dropBodies() {
		Vec2[] vertices = this.actors[actorCount].body.getVertices();

		for (int dr = 0; dr < world.getBodyCount() - (LevelData.staticBodyCounts[currentLevel - 1] + debrisCount); dr++) {
			// An actor is released only when it rests at exactly y 20, levelStarted is set, and both
			// the last drag and the press are below buttonHeight. The vertex check looks at
			// the actor in slot actorCount, not at dr.
			if (this.actors[dr].body.getPosition().getY() == 20 && vertices.length == 1 && dragY > buttonHeight && pointerY > buttonHeight && levelStarted == true) {
				this.actors[dr].body.setEnabled(true);
				this.actors[dr].body.setGravityEnabled(true);
				this.actors[dr].body.setDynamic(true);
				// The initial fall speed is 350 on the four listed models and 200 elsewhere.
				if (deviceModel.indexOf("Nokia5288") != -1 || deviceModel.indexOf("Nokia5230") != -1 || deviceModel.indexOf("Nokia5233") != -1 || deviceModel.indexOf("Nokia5235") != -1) {
					this.actors[dr].body.getVelocity().set(Vec2.of(0, 350));
				} else {
					this.actors[dr].body.getVelocity().set(Vec2.of(0, 200));
				}

				// shotsLeft can go below zero; pendingSpawn is set only while it stays at zero or
				// more.
				GameState.shotsLeft--;
				// dropIndex picks the next shot type from the level's row of shotTypes.
				dropIndex++;
				if (GameState.shotsLeft >= 0) {
					pendingSpawn = true;
				}
			}
		}

		// Cleared so that a later tap without a drag releases nothing.
		dragged = false;
	}

	/**
	 * Switch frames come in pairs: type when idle and type + 1 when pressed.
	 */
	private static void drawSwitch(Graphics g, int x, int y, int type, boolean hit) {
		if (!hit) {
			switchSprite.paintFrame(g, type, x, y, 0);
			return;
		}
		switchSprite.paintFrame(g, type + 1, x, y, 0);
	}


	private int ballSelect;
	private int ballSelectmod;
	private int ballSelectLen;
	private int itemIndex = 0;
	private int[][] physics;
	private boolean phyBallAnim;
	private SpriteSheet lineSprite;
	private SpriteSheet ballSprite;
	private PhysicsWorld levelPhysics;

	// rows and columns of the tiled map
	private int rowCount = 18, colCount = 32;


	private String levelText;
	/**
	 * Every drop test looks for y exactly 20, the spawn row.
	 */
	private int spawnX = 75;
	private int spawnY = 20;
	/**
	 * 25, or 80 on levels 16, 21, 25 and 27.
	 */
	private int actorSpeed = 25;
	private boolean pendingSubmit = false;
	private boolean pendingFeedback = false;
	/**
	 * True only on level 10, and passed to each Goal.
	 */
	private boolean bonusLevel = false;
	/** Number of goals in a level */
	private int goalCount = 0;
	/** Extra actor slots added to a level */
	private int extraActors = 0;
	/** Rows of 18 debris pieces added to a level */
	private int debrisSets = 0;
	/** Multiplier on the number of actor slots */
	private int actorMultiplier = 1;
	private boolean inRange = false;
	private int actorSize = 22;

	/**
	 * The band is the open range from startY to the third argument, which is the band's end, not
	 * its size. pushDownInBand(b, 50, 90, 100) sets (0, 100) for y 51 to 89. Any sideways speed is
	 * dropped.
	 */
	private static void pushDownInBand(Body body, int startY, int bandSize, int speed) {
        if(body.getPosition().getY()>startY && body.getPosition().getY() < startY+(bandSize-startY)) {
             body.getVelocity().set(Vec2.of(0, speed));
        }
	}
	/**
	 * Same band test as pushDownInBand, setting (0, -speed).
	 */
	private static void pushUpInBand(Body body, int startY, int bandSize, int speed) {
        if(body.getPosition().getY()>startY && body.getPosition().getY() < startY+(bandSize-startY)) {
                body.getVelocity().set(Vec2.of(0, -speed));
        }
	}
	/**
	 * Band test on x, setting (-speed, 0).
	 */
	private static void pushLeftInBand(Body body, int startX, int bandSize, int speed) {
        if(body.getPosition().getX()>startX && body.getPosition().getX() < startX+(bandSize-startX)) {
                body.getVelocity().set(Vec2.of(-speed, 0));
        }
	}

	/**
	 * Band test on x, setting (speed, 0).
	 */
	private static void pushRightInBand(Body body, int startX, int bandSize, int speed) {
        if(body.getPosition().getX()>startX && body.getPosition().getX() < startX+(bandSize-startX)) {
                body.getVelocity().set(Vec2.of(speed, 0));
        }
	}

	/**
	 * Draws both icons, then moves every actor inside the first icon's box, widened by 10 pixels
	 * on each side, to the centre of the second icon and gives it a new velocity picked by exitKind.
	 * An exitKind outside 0 to 4 leaves the actor where it is.
	 */
	private void applyTeleport(Graphics g,SheetSprite entryGate, int entryX,int entryY, SheetSprite exitGate,int exitX, int exitY, int exitKind, int entryWidth, int entryHeight, int exitWidth, int exitHeight) 
	{
		entryGate.paint(g, entryX, entryY,0,true);
		exitGate.paint(g, exitX, exitY,0,true);
		int i=0;
		// Only the first bodyCount minus this level's reserved count minus debrisCount actors are
		// checked; currentLevel is 1-based here.
		for( i=0; i<world.getBodyCount()-(LevelData.staticBodyCounts[currentLevel-1]+debrisCount); i++) {
			
			// The bounds are exclusive. With a 40 pixel entry at x 211 the box spans 202 to 260.
			if((actors[i].body.getPosition().getX()>entryX-10 && actors[i].body.getPosition().getX()<entryX+entryWidth+10 && actors[i].body.getPosition().getY()>entryY-10 && actors[i].body.getPosition().getY()<entryY+entryHeight+10))
			{inRange = true;}
			else {
				inRange = false;
			}
			// The exit centre must lie outside the entry box, or the actor is caught again on the
			// next frame.
			if(inRange) {
				
				switch(exitKind ) {
				
				case(0) : 		
					
					actors[i].body.getPosition().set(Vec2.of((exitX+exitWidth/2), (exitY+exitHeight/2)));
					actors[i].body.getVelocity().set(Vec2.of(-100, 0));
					break;
					
				case(1) :
					
					actors[i].body.getPosition().set(Vec2.of((exitX+exitWidth/2), (exitY+exitHeight/2)));
					actors[i].body.getVelocity().set(Vec2.of(200, 0));
					break;
					
					
				case(2): 
					
					actors[i].body.getPosition().set(Vec2.of((exitX+exitWidth/2), (exitY+exitHeight/2)));
					// Kind 2 reverses and doubles the vertical speed and stops sideways motion, so
					// vy 150 becomes -300.
					actors[i].body.getVelocity().set(Vec2.of(0, -2*actors[i].body.getVelocity().getY()));
					break;
					
				case(3) :
					actors[i].body.getPosition().set(Vec2.of((exitX+exitWidth/2), (exitY+exitHeight/2)));
					actors[i].body.getVelocity().set(Vec2.of(0, 500));
					break;
					
				case(4) :
					
					actors[i].body.getPosition().set(Vec2.of((exitX+exitWidth/2), (exitY+exitHeight/2)));
					actors[i].body.getVelocity().set(Vec2.of(0,-500 ));
					break;
			
				
				}
				
			
			}
		
		}
	}
	
	/**
	 * Draws pusher frame direction and, every frame, sets a fixed velocity on matching actors
	 * inside its box: 0 is up at 400, 1 down at 400, 2 right at 400 (600 on level 23) and 3 left
	 * at 400.
	 */
	private void applyDirectionalForce(Graphics g,SpriteSheet arrows, int x, int y, int direction) 
	{
		arrows.paintFrame(g, direction, x, y, 0);
		int i=0;	
		for( i=0; i<world.getBodyCount()-(LevelData.staticBodyCounts[currentLevel-1]+debrisCount); i++) {
			
			// Only penguins, bombs and the small type 3 are pushed, and only inside a 40 by 40 box
			// centred on x, y.
			if((actors[i].body.getShape().getType()==GameState.penguinType ||actors[i].body.getShape().getType() == GameState.penguinAltType || actors[i].body.getShape().getType() == GameState.bombType || actors[i].body.getShape().getType() == 3) && (actors[i].body.getPosition().getX()>x-20 && actors[i].body.getPosition().getX()<x+20 && actors[i].body.getPosition().getY()>y-20 && actors[i].body.getPosition().getY()<y+20))
			{
				switch(direction ) {
				
				case(0) : 		
					
					actors[i].body.getVelocity().set(Vec2.of(0, -400));
					break;
					
				case(1) :
					
					actors[i].body.getVelocity().set(Vec2.of(0, 400));
					break;
					
					
				case(2): 
					if (currentLevel==23 ) actors[i].body.getVelocity().set(Vec2.of(600, 0));
					else 	actors[i].body.getVelocity().set(Vec2.of(400, 0));
					break;
					
				case(3) :
					
					actors[i].body.getVelocity().set(Vec2.of(-400,0));
					break;
			}
		}
		
	}
	
	
	}

	/**
	 * Returns per-level fields to their start values. starIcons must already hold at least three
	 * sprites.
	 */
	private void resetLevelState()
	{
		// At one step per 150 ms, the 1000 steps last 150 seconds.
		timeLeft = 1000L;
		goalsHit = 0;
		gravityDownHit = false;
		gravityUpHit = false;
		actorSize = 22;
		smallPowerupState = 0;
		sparkTicks = 0;
		gravityUpState = 0;
		gravityDownState = 0;
		dropIndex = 0;
		portalClones = 0;
		debrisCount = 0;
		explodeTicks = 0;
		bombCount = 0;
		bombExploding = false;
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
		// A placeholder; startLevel sets the real count after loading.
		GameState.shotsLeft = 0;
		// Both results slide-ins restart from off screen.
		resultY = -300;
		bannerY = -200;
		switchTouched = false;
		switchPressed = false;
		// Detaches the old tiles. startLevel then builds a new LayerManager.
		if (tiledLayer != null) {
			layerManager.remove(tiledLayer);
		}
		for (int i = 0; i < 3; i++) {
			starIcons[i].reset();
		}
	}

	/**
	 * Builds a level from scratch. It resets state, sizes the arrays from per-level tables, builds
	 * tiles from levelText and the world from /Level_n.phy, places fixed and spawn actors, adds
	 * goals, starts the timer and enters state 4.
	 */
	private void startLevel() {
		resetLevelState();
		world = new PhysicsWorld();
		new Vec2();
		GameState.showRibbon = false;
		// These levels place one fixed actor, level 5 places two, and the extra slots make room
		// for them.
		if (currentLevel != 6 && currentLevel != 25 && currentLevel != 22 && currentLevel != 23 && currentLevel != 28
				&& currentLevel != 16 && currentLevel != 29) {
			if (currentLevel == 5) {
				extraActors = 2;
			} else {
				extraActors = 0;
			}
		} else {
			extraActors = 1;
		}
		// One set of 18 debris slots on levels 2, 3, 4, 9, 22, 23, 25, 28 and 29, and two sets on
		// level 5.
		if (currentLevel != 2 && currentLevel != 3 && currentLevel != 25 && currentLevel != 22 && currentLevel != 23
				&& currentLevel != 4 && currentLevel != 29 && currentLevel != 9 && currentLevel != 28) {
			if (currentLevel == 5) {
				debrisSets = 2;
			} else {
				debrisSets = 0;
			}
		} else {
			debrisSets = 1;
		}
		// Doubles the slots on the splitter levels so the clones fit.
		if (currentLevel != 30 && currentLevel != 17 && currentLevel != 23) {
			actorMultiplier = 1;
		} else {
			actorMultiplier = 2;
		}
		// With 3 shots and one fixed actor, actorSlots is 4.
		actorSlots = LevelData.shotCounts[currentLevel - 1] + extraActors;
		// Must match the goalX and goalY rows: two goals on levels 8, 15, 17, 23, 29 and 30, four
		// on level 7, and one elsewhere.
		if (currentLevel != 30 && currentLevel != 17 && currentLevel != 8 && currentLevel != 23 && currentLevel != 15
				&& currentLevel != 29) {
			if (currentLevel == 7) {
				goalCount = 4;
			} else {
				goalCount = 1;
			}
		} else {
			goalCount = 2;
		}
		if (currentLevel == 10) {
			bonusLevel = true;
		} else {
			bonusLevel = false;
		}
		// On levels 17, 23 and 30 the slots are doubled: level 23 gets (shotCounts[22] + 1) * 2.
		actors = new Actor[actorSlots * actorMultiplier];
		debris = new Debris[debrisSets * 18];
		goals = new Goal[goalCount];
		// A fresh LayerManager for each level.
		layerManager = new LayerManager();
		// 18 rows and 32 columns of 20 pixel tiles.
		rowCount = 360 / tileHeight;
		colCount = 640 / tileWidth;
		if (tilesetImage != null) {
			tiledLayer = new TiledLayer(colCount, rowCount, tilesetImage, tileWidth, tileHeight);
			for (int row = 0; row < rowCount; row++) {
				// each row is stored as "level<n>:<row>:" followed by comma-separated tile ids up to '#'
				String key = new StringBuffer().append("level").append(currentLevel).append(":").append(row).append(":")
						.toString();
				// Keys end in a colon, so "level1:" never matches inside "level12:". The row's
				// text runs to the next '#'.
				int start = levelText.indexOf(key) + key.length();
				String[] cells = splitString(levelText.substring(start, levelText.indexOf("#", start)), ",");
				for (int col = 0; col < cells.length; col++) {
					// In TiledLayer, tile id 0 leaves a cell empty.
					tiledLayer.setCell(col, row, Integer.parseInt(cells[col]));
				}
			}
			tiledLayer.setPosition(0, 0);
			layerManager.setViewWindow(0, 0, 640, 360);
			layerManager.append(tiledLayer);
		}
		// The level's physics bodies come from /Level_<n>.phy and go into the new world before any
		// actor.
		levelFile = new LevelResource(new StringBuffer().append("/Level_").append(currentLevel).append(".phy").toString());
		levelPhysics = PhysicsWorld.load(levelFile);
		if (deviceModel.indexOf("Nokia5288") == -1 && deviceModel.indexOf("Nokia5230") == -1
				&& deviceModel.indexOf("Nokia5233") == -1) {
			deviceModel.indexOf("Nokia5235");
		}
		world.addWorld(levelPhysics);
		// The actor placed below is the first shot, so three shots give shotsLeft 2 and the HUD
		// shows X3.
		GameState.shotsLeft = LevelData.shotCounts[currentLevel - 1] - 1;
		for (int i = 0; i < goalCount; i++) {
			// Goal points come from row currentLevel - 1 of the scaled tables.
			goals[i] = new Goal(goalX[currentLevel - 1][i], goalY[currentLevel - 1][i], bonusLevel);
		}
		spawnX = 75;
		spawnY = 20;
		pendingSubmit = false;
		pendingFeedback = false;
		if (currentLevel != 25 && currentLevel != 27 && currentLevel != 16 && currentLevel != 21) {
			actorSpeed = 25;
		} else {
			actorSpeed = 80;
		}
		// On levels with a fixed actor, that actor takes index 0 and the spawned actor follows it,
		// so actorCount ends as the spawned actor's index, not as a count.
		if (currentLevel == 6) {
			actors[actorCount] = new Actor(scaleX(61), scaleY(38), GameState.penguinType, actorSize, true, true, actorSpeed);
			world.addBody(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			world.addBody(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
		} else if (currentLevel == 22) {
			actors[actorCount] = new Actor(scaleX(90), scaleY(68), GameState.bombType, actorSize, true, true, actorSpeed);
			world.addBody(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			world.addBody(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
		} else if (currentLevel == 25) {
			actors[actorCount] = new Actor(600, 340, GameState.penguinType, actorSize, true, true, actorSpeed);
			world.addBody(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			world.addBody(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
		} else if (currentLevel == 5) {
			actors[actorCount] = new Actor(scaleX(5), scaleY(83), GameState.bombType, actorSize, true, true, actorSpeed);
			world.addBody(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(scaleX(39), scaleY(30), GameState.penguinType, actorSize, true, true, actorSpeed);
			world.addBody(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
			// Level 5 places two actors, so its spawned actor lands at index 2.
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			world.addBody(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
		} else if (currentLevel == 23) {
			actors[actorCount] = new Actor(250, 240, GameState.bombType, actorSize, true, true, actorSpeed);
			world.addBody(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			world.addBody(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
		} else if (currentLevel == 28) {
			actors[actorCount] = new Actor(scaleX(90), scaleY(45), GameState.bombType, actorSize, true, true, actorSpeed);
			world.addBody(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			world.addBody(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
		} else if (currentLevel == 29) {
			actors[actorCount] = new Actor(scaleX(20), scaleY(70), GameState.bombType, actorSize, true, true, actorSpeed);
			world.addBody(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			world.addBody(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
		} else {
			actors[actorCount] = new Actor(spawnX, spawnY, LevelData.shotTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			world.addBody(actors[actorCount].body);
		}
		// Goal bodies are added after the actors, so the level holds the file's bodies first,
		// then the actors, then the goals.
		for (int i = 0; i < goalCount; i++) {
			world.addBody(goals[i].body);
		}
		// The first timer step comes 150 ms after this.
		lastTickTime = System.currentTimeMillis();
		// levelStarted turns true only after every body has been added and the start time has been
		// taken.
		levelStarted = true;
		// In state 4, run steps the world and paint draws it.
		GameState.state = 4;
	}

	/** on-screen positions of the main menu buttons */
	private int[][] buttonPositions;

	private boolean slidingRight;
	private boolean slidingLeft;
	/**
	 * Time of the last timeLeft step.
	 */
	private long lastTickTime;
	private int gapSmall;
	private int gapMedium;
	private int cursorX;
	private int cursorY;
	/** sprite frame drawn for each main menu button */
	private int buttonFrames[] = { 4, 5, 6, 7, 7, 0, 1, 2, 3 };
	private int mainSlideIndex = 0;
	private int menuItemX;
	/**
	 * The first main menu button stops at 50. Nothing else in this class resets mainSlideIndex or
	 * this target, so any later drop-in ends on its next frame with the buttons already in place.
	 */
	private int mainSlideTarget = 50;
	/** y positions of the upper menu buttons while they drop in */
	private int mainSlideY[] = { -50, -50, -50, -50 };
	private int levelWidth;
	private int facebookX;
	private int facebookY;
	/**
	 * Congratulations card at x 128, 345 pixels wide and tall, sliding down from -300.
	 */
	private int cardX = scaleX(20);
	private int cardY = -300;
	private int cardW = scaleX(54);
	private int cardH = scaleX(54);
	private int textCenterX = scaleX(50);
	private boolean mainSliding;

	/**
	 * Draws one frame of whichever screen GameState.state selects. Several states also advance
	 * their animations here, so the repaint rate sets their speed.
	 */
	public final void paint(Graphics g) {
		switch (GameState.state) {
		case 1:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 640, 360);

			levelEnding = true;
			frameCounter++;
			if (frameCounter < 70) {
				// The logo is drawn at x (640 - width) / 5 and centred vertically.
				logoIcon.paint(g,
						(640 - logoSprite.getFrameWidth(0)) / 5,
						(360 - logoSprite.getFrameHeight(0)) / 2, 0,
						false);
			}

			if (frameCounter > 70 && frameCounter < 130) {
				splashSprite.paintFrame(g, 0, 125, 125, 0);
				splashSprite.paintFrame(g, 1, splashSprite.getFrameWidth(0), 125, 0);
			}

			// Resetting the sprites and setting mainSliding here starts the menu buttons' drop-in
			// from a fresh state.
			if (frameCounter == 130) {
				GameState.state = 2;
				levelTicks = 0;
				levelEnding = false;
				// Both splash sheets are released here.
				logoSprite.release();
				splashSprite.release();
				mainSliding = true;
			}

			break;
		case 2:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 640, 360);
			g.setColor(0, 0, 0);
			menuSprite.paintFrame(g, 0, 125, 125, 0);
			menuSprite.paintFrame(g, 1, menuSprite.getFrameWidth(0), 125, 0);
			gapSmall = 10;
			gapMedium = 15;
			cursorX = 25;
			// The top edge of the bottom row sits frame 0's height plus 5 above the screen bottom.
			cursorY = 360 - (menuButtonSprite.getFrameHeight(0) + gapSmall / 2);

			// Even slots are at x 441 and odd slots at x 428, drawn from slot 3 down to slot 0.
			for (int i = 3; i >= 0; i--) {
				if ((i % 2) == 0)
					menuItemX = scaleX(69);
				else
					menuItemX = scaleX(67);
				menuButtonSprite.paintAnimFrame(g, buttonFrames[i], buttonPressed[i] ? 1
						: 0, menuItemX, mainSlideY[i], 0);
				// Drawn positions are written to buttonPositions every frame, so pointer hit tests
				// follow the buttons as they drop.
				buttonPositions[i][0] = menuItemX;
				buttonPositions[i][1] = mainSlideY[i];
			}

			if (mainSliding) {
				if (mainSlideIndex < 4) {
					mainSlideY[mainSlideIndex] += 10;
					// The stop test is equality, so each travel distance must be a multiple of the
					// 10-pixel step. The first button goes from -50 to 50 in 10 frames, and every
					// later one must cover menuItemHeight + 20 in whole steps or it never stops.
					if (mainSlideY[mainSlideIndex] == mainSlideTarget) {
						mainSlideIndex++;
						if (mainSlideIndex < 4) {
							// The next button starts where the previous one stopped, so button
							// tops end up menuItemHeight + 20 apart.
							mainSlideY[mainSlideIndex] = mainSlideY[mainSlideIndex - 1];
							mainSlideTarget += menuItemHeight + 20;
						}
					}
				} else
					mainSliding = false;
			}
			// In the bottom row, i = 0 is drawn from arrowSprites with flag 8, and i = 1 to 3 use
			// frames 5 to 7 and flags 5 to 7. i = 4 sits at the right edge with flag 4, and its
			// hit position is stored in buttonPositions[8].
			for (int i = 0; i < 5; i++) {
				if (i == 0) {
					arrowSprites.paintAnimFrame(g, buttonFrames[4],
							buttonPressed[8] ? 1 : 0, cursorX,
							cursorY, 0);
					buttonPositions[4][0] = cursorX;
					buttonPositions[4][1] = cursorY;
					// Each bottom button is buttonWidth + 15 further right, so with 60 pixel
					// buttons x is 25, 100, 175 and 250.
					cursorX += buttonWidth + gapMedium;
				}
				if (i > 0 && i < 4) {
					menuButtonSprite.paintAnimFrame(g, buttonFrames[i + 4],
							buttonPressed[i + 4] ? 1 : 0, cursorX, cursorY, 0);
					buttonPositions[i + 4][0] = cursorX;
					buttonPositions[i + 4][1] = cursorY;
					cursorX += buttonWidth + gapMedium;
				}
				// Drawn 15 pixels in from the right edge, but stored 2 pixels in.
				if (i >= 4) {
					menuButtonSprite.paintAnimFrame(g, 3, buttonPressed[4] ? 1 : 0,
							640 - (menuButtonSprite.getFrameWidth(0) + 15),
							cursorY, 0);
					buttonPositions[i + 4][0] = 640
							- (menuButtonSprite.getFrameWidth(0) + 2);
					buttonPositions[i + 4][1] = cursorY;
				}
			}
			break;

		case 3:
			// The page slides 40 pixels per frame.
			if (slidingLeft)
				transitionOffset += 40;
			if (slidingRight)
				transitionOffset -= 40;
			drawSpriteSet(backgroundSprite, g);
			boardX = baseX;
			boardY = baseY;
			gridX = boardX + 50;
			gridY = boardY + 5;
			levelHeight = levelScreenSprite.getFrameHeight(0);
			levelWidth = levelScreenSprite.getFrameWidth(0);
			// The label is centred half a cell height in x and a quarter of it in y from the cell
			// corner.
			midX = gridX + levelHeight / 2;
			midY = gridY + levelHeight / 4;
			int levelNumber = 0;
			int page = 0;
			boardX -= transitionOffset;
			gridX -= transitionOffset;
			midX -= transitionOffset;
			// transitionOffset moves 40 per frame, so it reaches 640 and 0 exactly only because 640
			// is 16 steps. A different step or page width must keep that ratio.
			if (transitionOffset == 640 && slidingLeft) {
				slidingLeft = false;
				screenPage = 2;
			}
			if (transitionOffset == 0 && slidingRight) {
				slidingRight = false;
				screenPage = 1;
			}
			if (transitionOffset == 640) {
				slidingRight = false;
				screenPage = 2;
			}
			if (!inputEnabled)
				levelHighlight[0] = true;
			// two pages of level cells, side by side
			while (page < 2) {
				// Page 1's left arrow, frame 1, returns to the menu. Page 2's, frame 3, slides
				// back to page 1.
				arrowSprites.paintAnimFrame(g, page == 0 ? 1 : 3,
						page == 0 ? (navMidLit ? 1 : 0)
								: (navLeftLit ? 1 : 0), boardX - scaleX(4),
						180 - buttonHeight / 2, 0);
				// Right-hand arrows are drawn only while screenPage is 1, so none show once the grid
				// has scrolled to the second page.
				if (screenPage == 1)
					arrowSprites.paintAnimFrame(g, page == 0 ? 2 : 1,
							page == 0 ? (navRightLit ? 1 : 0)
									: (navMidLit ? 1 : 0), boardX + scaleX(80),
							180 - buttonHeight / 2, 0);
				// Cell x is gridX + (width + 35) * column and y is gridY + (height + 30) * row.
				// With 60 pixel cells the columns sit 95 pixels apart.
				for (int y = 0; y < 3; y++) {
					for (int x = 0; x < 5; x++) {
						// levelNumber runs 1 to 30 across both pages (2 pages of 3 rows by 5),
						// so hitBoxes and levelHighlight must hold at least 30 entries.
						levelNumber++;
						if (!ScoreStore.isUnlocked(levelNumber - 1)) {
							hitBoxes[levelNumber - 1][0] = gridX
									+ (levelWidth + 35) * x;
							hitBoxes[levelNumber - 1][1] = gridY
									+ (levelHeight + 30) * y;
							levelScreenSprite.paintAnimFrame(g, 1, 0, gridX
									+ (levelWidth + 35) * x, gridY
									+ (levelHeight + 30) * y, 0);
						} else {
							hitBoxes[levelNumber - 1][0] = gridX
									+ (levelWidth + 35) * x;
							hitBoxes[levelNumber - 1][1] = gridY
									+ (levelHeight + 30) * y;
							// An unlocked cell draws the tile, three empty star frames, one filled
							// star per stored star, and its number.
							levelScreenSprite.paintAnimFrame(g, 0,
									levelHighlight[levelNumber - 1] ? 1 : 0,
									gridX + (levelWidth + 35) * x,
									gridY + (levelHeight + 30) * y,
									0);
							levelScreenSprite.paintAnimFrame(g, 3, 0, gridX
									+ (levelWidth + 35) * x, gridY
									+ (levelHeight + 30) * y, 0);
							levelScreenSprite.paintAnimFrame(g, 3, 1, gridX
									+ (levelWidth + 35) * x, gridY
									+ (levelHeight + 30) * y, 0);
							levelScreenSprite.paintAnimFrame(g, 3, 2, gridX
									+ (levelWidth + 35) * x, gridY
									+ (levelHeight + 30) * y, 0);

							for (int i = 0; i < ScoreStore
									.getStars(levelNumber - 1); i++)
								levelScreenSprite.paintAnimFrame(g, 2, i, gridX
										+ (levelWidth + 35) * x, gridY
										+ (levelHeight + 30) * y, 0);
							textRenderer.drawString(g, "" + (levelNumber),
									midX - 10
											+ ((levelWidth + 35) * x),
									midY + (levelHeight + 30) * y, 0x01);
						}
					}
				}
				boardX += 640;
				gridX += 640;
				midX += 640;
				page++;
			}
			break;

		case 4: {
			long now = System.currentTimeMillis();

			// timeLeft drops by one for each 150 ms that passes while levelStarted, and stops at
			// 0.
			if (now - lastTickTime > 150 && levelStarted) {
				if (timeLeft > 0)
					timeLeft--;
				lastTickTime = now;
			}

			// timeLeft only advances here, so it stops whenever play is not being painted.
			paintWorld(g);
			break;
		}

		case 5:
			paintLevelComplete(g);
			break;

		case 6:
			paintHelpScreens(g);
			// The help slide advances once per frame, after the pages are drawn.
			if (swipeLeft || swipeRight)
				scrollHelp();
			break;

		case 7:
			paintHighScores(g);
			break;

		case 8:
			paintAchievements(g);
			break;

		case 9:
			lineGap = 5;
			menuSpacing = 5;
			drawSpriteSet(backgroundSprite, g);
			drawBox(g, scaleX(20), scaleY(10), scaleX(60), scaleY(80), false);
			g.drawImage(titleImage, scaleX(30), scaleY(12), 0);
			textRenderer.drawString(g, "VERSION - 1.0", scaleX(50),
					scaleY(70), 1);
			textRenderer.drawString(g, "DESIGNED AND DEVELOPED BY", scaleX(50),
					scaleY(75), 1);
			textRenderer.drawString(g, "ACME GAME WORKS",
					scaleX(50), scaleY(80), 1);
			// drawBox just set arrowX, and arrowY stays 0.
			arrowSprites.paintAnimFrame(g, 1, backPressed ? 1 : 0, arrowX, arrowY, 0);
			break;

		case 10:
			lineGap = 5;
			menuSpacing = 5;
			drawSpriteSet(backgroundSprite, g);
			textRenderer.drawString(g, "CONCEPT BY:", textCenterX, scaleY(10), 1);
			textRenderer.drawString(g, "ACME GAME WORKS",
					textCenterX, scaleY(13)
							+ textRenderer.getHeight() + lineGap, 1);
			textRenderer.drawString(g, "ART & DESIGN BY:", textCenterX,
					scaleY(30), 1);
			textRenderer.drawString(g, "ALEX MORGAN", textCenterX,
					scaleY(33)
							+ textRenderer.getHeight() + lineGap, 1);
			textRenderer.drawString(g, "JAMIE REED", textCenterX,
					scaleY(33)
							+ (textRenderer.getHeight() + lineGap) * 2, 1);
			textRenderer.drawString(g, "DEVELOPED BY:", textCenterX,
					scaleY(40) + (textRenderer.getHeight() + lineGap)
							* 3, 1);
			textRenderer.drawString(g, "CHRIS LANE", textCenterX,
					scaleY(43) + (textRenderer.getHeight() + lineGap)
							* 4, 1);
			textRenderer.drawString(g, "DANA PRICE", textCenterX,
					scaleY(43) + (textRenderer.getHeight() + lineGap)
							* 6, 1);
			textRenderer.drawString(g, "ROBIN HALE", textCenterX,
					scaleY(43) + (textRenderer.getHeight() + lineGap)
							* 7, 1);
			textRenderer.drawString(g, "CASEY WOOD", textCenterX,
					scaleY(43) + (textRenderer.getHeight() + lineGap)
							* 5, 1);
			textRenderer.drawString(g, "TAYLOR BROOKS", textCenterX,
					scaleY(43) + (textRenderer.getHeight() + lineGap)
							* 8, 1);

			// Credits do not call drawBox, so arrowX keeps the value the last drawBox gave, 640 -
			// buttonWidth - 5, or 576 before any call.
			arrowSprites.paintAnimFrame(g, 1, backPressed ? 1 : 0, arrowX, arrowY, 0);

			break;

		case 11:
			break;

		case 12:
			// This state clears timerRunning and levelEnding on every frame it is drawn.
			timerRunning = false;
			levelEnding = false;
			paintPauseMenu(g);
			break;

		case 13:
			facebookX = scaleX(42);
			facebookY = scaleY(85);
			drawSpriteSet(backgroundSprite, g);
			drawRing(cardX, cardY, cardW, cardH, g);
			congratSprite.paintAnimFrame(g, 0, 0, cardX + 8, cardY + 2, 0);
			congratSprite.paintAnimFrame(g, 0, 1, cardX + 8 + congratSprite.getFrameWidth(0),
					cardY + 2, 0);
			congratSprite.paintFrame(g, 1,
					cardX + cardW - congratSprite.getFrameWidth(1) / 6, cardY
							+ congratSprite.getFrameHeight(0), 0);
			// cardY starts at -300 and slides down 20 per frame, then 10 per frame near the top.
			if (cardY < scaleY(0))
				cardY += 20;
			// From -300, cardY reaches 0 on the 15th frame and the same frame adds 10. 10 is not
			// below scaleY(3) = 10, so it stops there. Nothing resets it, so later visits show the
			// card already in place.
			if (cardY >= scaleY(0) && cardY < scaleY(3))
				cardY += 10;
			// The text, image and back arrow appear only when cardY equals exactly 10, so the
			// slide-in steps must land on that value.
			if (cardY == 10) {
				textRenderer.drawString(g, "MISSION ACCOMPLISHED.", scaleX(47),
						scaleY(32), 1);
				textRenderer
						.drawWrapped(
								g,
								"That was a colossal effort. This mission would not have been possible without the shear genius & superhero like you.",
								scaleX(22), scaleY(42), scaleX(47), scaleY(42),
								1);
				textRenderer.drawString(g, "Like us", scaleX(48), scaleY(75), 1);
				g.drawImage(facebookImage, facebookX, facebookY, 0);
				arrowSprites.paintAnimFrame(g, 8, backPressed ? 1 : 0, arrowX,
						arrowY, 0);
			}

			break;

		case 14:
			drawSpriteSet(backgroundSprite, g);

			// Level 1 has two notice pages, chosen by tutorialPage.
			if (currentLevel == 1) {
				if (tutorialPage == 0) {
					// drawBox with its button records the dialog button position that the release
					// handler tests.
					drawBox(g, panelX - 20, panelY - 10, boxWidth, boxHeight,
							true);
					helpPage1Sprite.paintAnimFrame(g, 0, 0, panelX + 20, boardY, 0);
					helpPage1Sprite.paintAnimFrame(g, 1, 0, panelX + 200, boardY + 20, 0);
					helpPage1Sprite.paintAnimFrame(g, 2, 0, panelX + 60, boxHeight, 0);
				} else if (tutorialPage == 1) {
					drawBox(g, panelX - 20, panelY - 10, boxWidth, boxHeight,
							true);
					helpPage2Sprite.paintAnimFrame(g, 0, 0, panelX, panelY + boxHeight
							/ 2 - helpPage2Sprite.getFrameHeight(0), 0);

					helpPage2Sprite.paintAnimFrame(g, 1, 0, panelX, panelY + boxHeight
							/ 2, 0);
					helpPage3Sprite.paintAnimFrame(g, 0, 0, panelX - 20
							+ helpPage2Sprite.getFrameWidth(1)
							+ helpPage2Sprite.getFrameWidth(0) - 20, panelY + boxHeight
							/ 2 - helpPage2Sprite.getFrameHeight(0), 0);
				}
			}
			if (currentLevel == 2) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				helpPage8Sprite.paintFrame(g, 0, scaleX(48), scaleY(35), 0);
				helpPage8Sprite.paintFrame(g, 1, scaleX(45), scaleY(55), 0);
			}
			if (currentLevel == 6) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				helpPage4Sprite.paintFrame(g, 0, scaleX(50), scaleY(35), 0);
			}
			if (currentLevel == 7) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				helpPage8Sprite.paintFrame(g, 8, scaleX(48), scaleY(35), 0);
				helpPage8Sprite.paintFrame(g, 9, scaleX(45), scaleY(50), 0);
			}
			if (currentLevel == 11) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				helpPage7Sprite.paintFrame(g, 0, scaleX(45), scaleY(35), 0);
			}
			if (currentLevel == 14) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				helpPage5Sprite.paintFrame(g, 0, scaleX(39), scaleY(40), 0);
			}

			if (currentLevel == 17) {
				drawBox(g, panelX - 20, panelY - 10, boxWidth, boxHeight, true);
				helpPage6Sprite.paintFrame(g, 0, scaleX(25), scaleY(30), 0);
				helpPage6Sprite.paintFrame(g, 1, scaleX(55), scaleY(40), 0);
			}
			if (currentLevel == 19) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				helpPage8Sprite.paintFrame(g, 2, scaleX(48), scaleY(35), 0);
				helpPage8Sprite.paintFrame(g, 3, scaleX(42), scaleY(50), 0);
			}
			if (currentLevel == 24) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				helpPage8Sprite.paintFrame(g, 4, scaleX(48), scaleY(35), 0);
				helpPage8Sprite.paintFrame(g, 5, scaleX(42), scaleY(50), 0);
			}
			if (currentLevel == 28) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				helpPage8Sprite.paintFrame(g, 6, scaleX(48), scaleY(35), 0);
				helpPage8Sprite.paintFrame(g, 7, scaleX(45), scaleY(50), 0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Stores the drag position; while the game is running, bodies resting
	 * at y 20 follow the pointer's x co-ordinate.
	 */
	protected final void pointerDragged(int x, int y) {
		dragX = x;
		dragY = y;

		switch (GameState.state) {

		case 4:
			// Vertices of the newest actor; a single vertex means a circle.
			Vec2[] vertices = actors[actorCount].body.getVertices();

			// Only the first count minus this level's size (plus debrisCount) actors are scanned.
			for (int i = 0; i < world.getBodyCount()
					- (LevelData.staticBodyCounts[currentLevel - 1] + debrisCount); i++) {
				// pointerY is where the touch was pressed, which must also lie below the bar. The
				// x range 12 to 628 keeps the body on screen.
				if (levelStarted == true
						&& vertices.length == 1
						&& actors[i].body.getPosition().getY() == 20
						&& dragX < 628 && dragX > 12
						&& pointerY > buttonHeight) {

					// The new y is the body's own y, which the test above fixes at 20.
					actors[i].body.moveTo(Vec2.of(dragX,
							actors[i].body.getPosition().getY()));
					// The body is held disabled on the spawn row until dropBodies enables it.
					actors[i].body.setEnabled(false);
				}
			}

			// Tells the release handler to call dropBodies.
			dragged = true;
			break;

		default:
			break;

		}
	}



    private static int defaultStep = 10;

    private boolean flgAltOption = false;

    private int originX;
    private int originY;

    private int[][] cellValues;
    private int[][] cellStates;

    private boolean flgScreenChange;

    private SpriteSheet iconSprite;

    /**
     * Mover x read on the last press, for the levels that pin movers by x.
     */
    private int heldX;

    private boolean pauseIconHeld;
    private boolean restartIconHeld;

    /**
     * Allows one spawn on the next press. It is set again after each drop while shots remain.
     */
    private boolean pendingSpawn = false;

    /**
     * Drops made so far; it indexes the level's shotTypes row.
     */
    private int dropIndex = 0;

    private int pressedButton;

    private int shotKind = 3;

    /**
     * Presses mostly light buttons, and the actions wait for the release. During play a press also
     * spawns the next shot and records the mover positions.
     */
    protected final void pointerPressed(int x, int y) {
        // Presses are ignored entirely until inputEnabled is set; the coordinates are stored before
        // dispatch, so pointerX/pointerY update on every screen.
        if (inputEnabled) {
            this.pointerX = x;
            pointerY = y;
            // The label lets the inner results switch leave this outer switch with "break
            // screenSwitch" instead of falling into the return after it.
            screenSwitch: switch (GameState.state) {
                case 2:
                    if (!mainSliding) {
                        // Returns at once, so a main menu press only lights a button.
                        pressedButton = hitMainMenuButton(x, y);
                        return;
                    }
                    break;
                case 3:
                    if (!slidingLeft && !slidingRight) {
                        pressedButton = hitPageButton(x, y);
                        if (pressedButton == 1) {
                            if (screenPage == 1) {
                                navMidLit = true;
                            }
                            if (screenPage == 2) {
                                navLeftLit = true;
                            }
                        }
                        if (pressedButton == 2 && screenPage == 1) {
                            navRightLit = true;
                        }
                    }
                    // currentLevel is set on every press here, even on a miss. The release handler
                    // recomputes it before using it.
                    currentLevel = hitCell(x, y) + 1;
                    return;
                case 4:
                    {
                        // Drop a new penguin when touching below the button bar
                        if (pendingSpawn && GameState.shotsLeft >= 0) {
                            if (smallShotMode) {
                                // After the small powerup every drop is a size-12, type-3 penguin
                                // instead of the level's own kind.
                                actorSize = 12;
                                shotKind = 3;
                            } else {
                                actorSize = 22;
                                // Level numbers are 1-based here, so currentLevel must be at least
                                // 1 and dropIndex within that level's row of shotTypes.
                                shotKind = LevelData.shotTypes[currentLevel - 1][dropIndex];
                            }
                            // Both the last drag and this press must lie below the button bar,
                            // and no banner may be open, or no penguin is created.
                            if (dragY > buttonHeight && pointerY > buttonHeight && !bannerVisible) {
                                // actorCount holds the index of the last placed actor, so the new
                                // one goes one slot further; the array must have room for it.
                                actors[actorCount + 1] = new Actor(72, 20, shotKind, actorSize, false, false, actorSpeed);
                                actors[actorCount + 1].body.moveTo(Vec2.of(spawnX, spawnY));
                                // The body joins the physics world before actorCount advances, so
                                // the slot and the world stay in step.
                                world.addBody(actors[actorCount + 1].body);
                                actorCount = actorCount + 1;
                                // Cleared so that one enabling allows exactly one penguin.
                                pendingSpawn = false;
                            }
                        }
                        if (currentLevel == 10) {
                            // Two 40x20 hit boxes sit just below bannerImages[0] at scaleY(30); at
                            // levels 10 and 20 they respond even when no banner is shown, and
                            // bannerImages[0] must be loaded.
                            if (x > scaleX(29) + 3 && x < scaleX(29) + 3 + 40 && y > scaleY(30) + bannerImages[0].getHeight()
                                    && y < scaleY(30) + bannerImages[0].getHeight() + 20) {
                                leftBannerHeld = true;
                            }
                            if (x > scaleX(64) + 3 && x < scaleX(64) + 3 + 40 && y > scaleY(30) + bannerImages[0].getHeight()
                                    && y < scaleY(30) + bannerImages[0].getHeight() + 20) {
                                rightBannerHeld = true;
                            }
                        }
                        if (currentLevel == 20) {
                            if (x > scaleX(29) + 3 && x < scaleX(29) + 3 + 40 && y > scaleY(30) + bannerImages[0].getHeight()
                                    && y < scaleY(30) + bannerImages[0].getHeight() + 20) {
                                leftBannerHeld = true;
                            }
                            if (x > scaleX(64) + 3 && x < scaleX(64) + 3 + 40 && y > scaleY(30) + bannerImages[0].getHeight()
                                    && y < scaleY(30) + bannerImages[0].getHeight() + 20) {
                                rightBannerHeld = true;
                            }
                        }
                        // Level 30 has a single centred box at scaleX(44) and responds only while
                        // the banner is shown.
                        if (bannerVisible && currentLevel == 30 && x > scaleX(44) && x < scaleX(44) + 40 && y > scaleY(30) + bannerImages[0].getHeight()
                                && y < scaleY(30) + bannerImages[0].getHeight() + 20) {
                            leftBannerHeld = true;
                        }
                        // Read the current positions of the movers
                        int bodyCount = world.getBodyCount();
                        Body[] bodies = world.getBodies();
                        // Levels 12, 13, 25 and 27 pin movers by x, and the other levels by y for
                        // both mover types. With several movers, the last one in the list sets the
                        // value.
                        if (currentLevel == 12) {
                            for (int i = 0; i < bodyCount; i++) {
                                if (bodies[i].getShape().getType() == GameState.movingBlockType) {
                                    heldX = bodies[i].getPosition().getX();
                                }
                            }
                        } else if (currentLevel == 25) {
                            for (int i = 0; i < bodyCount; i++) {
                                if (bodies[i].getShape().getType() == GameState.movingBlockType) {
                                    heldX = bodies[i].getPosition().getX();
                                }
                            }
                        } else if (currentLevel == 13) {
                            for (int i = 0; i < bodyCount; i++) {
                                if (bodies[i].getShape().getType() == GameState.movingBlockType) {
                                    heldX = bodies[i].getPosition().getX();
                                }
                            }
                        } else if (currentLevel == 27) {
                            for (int i = 0; i < bodyCount; i++) {
                                if (bodies[i].getShape().getType() == GameState.movingBlockType) {
                                    heldX = bodies[i].getPosition().getX();
                                }
                            }
                        } else {
                            for (int i = 0; i < bodyCount; i++) {
                                if (bodies[i].getShape().getType() == GameState.movingBlockType) {
                                    heldY = bodies[i].getPosition().getY();
                                }
                            }
                            for (int i = 0; i < bodyCount; i++) {
                                if (bodies[i].getShape().getType() == GameState.movingBlockAltType) {
                                    heldAltY = bodies[i].getPosition().getY();
                                }
                            }
                        }
                        // Set on every press, so the movers stay pinned from the first touch on.
                        holdingBlocks = true;
                        // The corner icons use the size of frame 4 of arrowSprites; the strict
                        // comparisons exclude the edge pixels.
                        if (this.pointerX > scaleX(92) && this.pointerX < scaleX(92) + arrowSprites.getFrameWidth(4) && pointerY > scaleY(0) && pointerY < scaleY(0) + arrowSprites.getFrameHeight(4) && !bannerVisible) {
                            pauseIconHeld = true;
                        }
                        if (this.pointerX > scaleX(0) && this.pointerX < scaleX(0) + arrowSprites.getFrameWidth(4) && pointerY > scaleY(0) && pointerY < scaleY(0) + arrowSprites.getFrameHeight(4) && !bannerVisible) {
                            restartIconHeld = true;
                            return;
                        }
                        break;
                    }
                case 5:
                    // The results panel only takes touches once it has slid in and rests at
                    // scaleY(6) + 9.
                    if (!GameState.noConnection && !GameState.scoreSubmitted && !GameState.feedbackSubmitted && !GameState.loading && resultY == scaleY(6) + 9) {
                        switch (hitResultButton(x, y)) {
                            case 3:
                                submitLit = true;
                                break screenSwitch;
                            case 4:
                                feedbackLit = true;
                                break screenSwitch;
                            case 5:
                                facebookLit = true;
                                break screenSwitch;
                            case 6:
                                retryLit = true;
                                break screenSwitch;
                            case 7:
                                navMidLit = true;
                                break screenSwitch;
                            case 8:
                                // Without levelComplete this entry does nothing, but the press is
                                // still consumed by the return below.
                                if (levelComplete) {
                                    navRightLit = true;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                case 6:
                    if (!swipeLeft && !swipeRight) {
                        pressedButton = hitHelpButton(x, y);
                        if (pressedButton == 1) {
                            if (screenPage == 1) {
                                navMidLit = true;
                            }
                            if (screenPage == 2) {
                                navLeftLit = true;
                            }
                            if (screenPage == 3) {
                                navLeftLit = true;
                            }
                        }
                        if (pressedButton == 2) {
                            if (screenPage == 1) {
                                navRightLit = true;
                            }
                            if (screenPage == 2) {
                                navRightLit = true;
                                return;
                            }
                        }
                    }
                    break;
                case 7:
                    if (x > backX && x < backX + buttonWidth && y > backY && y < backY + buttonHeight) {
                        navMidLit = true;
                    }
                    if (x > upX && x < upX + buttonWidth && y > upY && y < upY + buttonHeight) {
                        scrollUpHeld = true;
                    }
                    if (x > downX && x < downX + buttonWidth && y > downY && y < downY + buttonHeight) {
                        scrollDownHeld = true;
                        return;
                    }
                    break;
                case 8:
                    if (x > backX && x < backX + buttonWidth && y > backY && y < backY + buttonHeight) {
                        navMidLit = true;
                    }
                    if (x > upX && x < upX + buttonWidth && y > upY && y < upY + buttonHeight) {
                        scrollUpHeld = true;
                    }
                    if (x > downX && x < downX + buttonWidth && y > downY && y < downY + buttonHeight) {
                        scrollDownHeld = true;
                        return;
                    }
                    break;
                case 9:
                    if (x > arrowX && x < arrowX + buttonWidth && y > arrowY && y < arrowY + buttonHeight) {
                        backPressed = true;
                        return;
                    }
                    break;
                case 10:
                    if (x > arrowX && x < arrowX + buttonWidth && y > arrowY && y < arrowY + buttonHeight) {
                        backPressed = true;
                        return;
                    }
                    break;
                case 12:
                    // The pause menu takes no touch while menuSliding is set.
                    if (!menuSliding) {
                        // Called only for its highlight side effect.
                        hitPauseButton(x, y);
                    }
                    break;
                default:
                    break;
            }
        }
    }


	private static SpriteSheet board;

	private int gesture;
	private int menuIndex2 = 0;

	private boolean[] pauseHighlight;
	private boolean[] tutorialPending;
	private SpriteSheet barImage;
	private SpriteSheet menuBtnImage;
	private SpriteSheet burstTrimmed;
	private SpriteSheet background;
	private SpriteSheet helpBackBtn;
	private SpriteSheet arrowSprites;

	private boolean inputEnabled;
	private String feedbackName;

	private int resultY = -300;

	private Form nameForm;

	private Command okCommand;

	private boolean feedbackMode;
	private boolean nameSkipped;

	private int tutorialPage = 0;

	private boolean scrollUpHeld;
	private boolean scrollDownHeld;
	Displayable currentDisplayable;
	private int releasedButton;

	/**
	 * Carries out the action for whatever the matching press lit, switching on GameState.state.
	 */
	protected final void pointerReleased(int x, int y) {
		if (inputEnabled) {
			switch (GameState.state) {
			case 1:
				return;

			case 2: { // main menu
				resetFlags();
				// While the menu drops in, no new hit test runs and the previous releasedButton is
				// handled again.
				if (!mainSliding) {
					releasedButton = hitMainMenuButton(x, y);
				}
				// 1 opens level select, 2 high scores, 3 help and 4 achievements; 5 and 6 open
				// links; 7 opens about, 8 credits and 9 the ad launcher.
				switch (releasedButton) {
				case 1:
					resetFlags();
					GameState.state = 3;
					break;
				case 2:
					resetFlags();
					GameState.state = 7;
					// A fetch starts only when no request is running. Without a stored name it
					// asks as a guest; otherwise it asks for the player's own view using the uid
					// name + number.
					if (GameState.requestIdle) {
						try {
							if (ScoreStore.store.getNumRecords() == 0) {
								request = new HttpRequest(
										"http://scores.example/ScoreCenter/index.php?gamename=FrozenPenguin2&&player=guest&&score=1250&&data=show&&uid=1587122",
										false);
								request.start(0);
								GameState.state = 7;
								break;
							}

							ScoreStore.getPlayerName();
							String uid = ScoreStore.getPlayerName().concat("" + ScoreStore.getUid());
							String url = "http://scores.example/ScoreCenter/shownew.php?gamename=FrozenPenguin2&&player="
									+ ScoreStore.getPlayerName() + "&&score=1250&&data=show&&uid=" + uid;
							request = new HttpRequest(url, false);
							request.start(0);
							GameState.state = 7;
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
					// A link that cannot be opened is ignored.
					try {
						midlet.platformRequest(GameState.facebookUrl);
					} catch (ConnectionNotFoundException e1) {
					}
					break;
				case 6:
					resetFlags();
					try {
						midlet.platformRequest(GameState.moreGamesUrl);
					} catch (ConnectionNotFoundException e1) {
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
				case 9: {
					resetFlags();
					Hashtable props = new Hashtable();
					props.put("zoneId", "YOUR_ZONE_ID");
					props.put("showAt", "end");
					new AdLauncher(midlet, props);
					break;
				}
				default:
					break;
				}
				return;
			}

			case 3: // level select
				// Releases are ignored while the grid slides.
				if (!slidingLeft && !slidingRight) {
					resetFlags();
					releasedButton = hitPageButton(x, y);

					if (releasedButton == 1) {
						if (screenPage == 1) {
							resetLayout();
							mainSliding = true;
							GameState.state = 2;
						}
						if (screenPage == 2) {
							slidingRight = true;
						}
					}

					if (releasedButton == 2 && screenPage == 1) {
						slidingLeft = true;
					}

					currentLevel = hitCell(x, y) + 1;

					// A miss gives levelCount + 1 and fails the range test, and a locked level
					// fails isUnlocked.
					if (currentLevel <= GameState.levelCount && ScoreStore.isUnlocked(currentLevel - 1)) {
						// these levels show a notice screen before they start
						if ((currentLevel == 1 && tutorialPending[0])
								|| (currentLevel == 2 && tutorialPending[1])
								|| (currentLevel == 6 && tutorialPending[2])
								|| (currentLevel == 7 && tutorialPending[3])
								|| (currentLevel == 11 && tutorialPending[4])
								|| (currentLevel == 14 && tutorialPending[5])
								|| (currentLevel == 17 && tutorialPending[6])
								|| (currentLevel == 19 && tutorialPending[7])
								|| (currentLevel == 24 && tutorialPending[8])
								|| (currentLevel == 28 && tutorialPending[9])) {

							GameState.state = 14;
							return;
						}
						startLevel();
						resetFlags();
						return;
					}
				}
				break;

			case 4: { // in game
				// A drag during this touch releases the waiting shot.
				if (dragged) {
					dropBodies();
				}
				pauseIconHeld = false;
				restartIconHeld = false;

				if (levelStarted && x > scaleX(92) && x < scaleX(92) + arrowSprites.getFrameWidth(0)
						&& y > scaleY(0) && y < scaleY(0) + arrowSprites.getFrameHeight(0) && !bannerVisible) {
					// Pausing opens the menu with its drop-in and clears the highlights.
					menuSliding = true;
					GameState.state = 12;
					for (int i = 0; i < 4; i++) {
						pauseHighlight[i] = false;
					}
				}
				if (levelStarted && x > scaleX(0) && x < scaleX(0) + arrowSprites.getFrameWidth(0)
						&& y > scaleY(0) && y < scaleY(0) + arrowSprites.getFrameHeight(0) && !bannerVisible) {
					// Restart reloads the level in place.
					menuSliding = true;
					dragged = false;
					startLevel();
				}

				// buttonX and buttonY are where drawBox placed the dialog button for the hint.
				if (currentLevel == 1 && x > buttonX && x < buttonX + buttonWidth && y > buttonY
						&& y < buttonY + buttonHeight) {
					level1HintPending = false;
					levelStarted = true;
				}
				if (currentLevel == 30 && x > buttonX && x < buttonX + buttonWidth && y > buttonY
						&& y < buttonY + buttonHeight) {
					level30HintPending = false;
					levelStarted = true;
				}

				// While a banner shows, its button goes to the results and the download boxes open
				// links. The break skips the level 30 check.
				if (bannerVisible && (currentLevel == 10 || currentLevel == 20)) {
					if (x > buttonX && x < buttonX + buttonWidth && y > buttonY && y < buttonY + buttonHeight) {
						bannerVisible = false;
						GameState.state = 5;
					}
					if (currentLevel == 10) {
						if (x > scaleX(29) + 3 && x < scaleX(29) + 3 + 40 && y > scaleY(30) + bannerImages[0].getHeight()
								&& y < scaleY(30) + bannerImages[0].getHeight() + 20) {
							leftBannerHeld = false;
							try {
								midlet.platformRequest(GameState.frozenUrl);
							} catch (ConnectionNotFoundException e1) {
							}
						}
						if (x > scaleX(64) + 3 && x < scaleX(64) + 3 + 40 && y > scaleY(30) + bannerImages[0].getHeight()
								&& y < scaleY(30) + bannerImages[0].getHeight() + 20) {
							rightBannerHeld = false;
							try {
								midlet.platformRequest(GameState.greedyUrl);
							} catch (ConnectionNotFoundException e1) {
							}
						}
					}
					if (currentLevel == 20) {
						if (x > scaleX(29) + 3 && x < scaleX(29) + 3 + 40 && y > scaleY(30) + bannerImages[0].getHeight()
								&& y < scaleY(30) + bannerImages[0].getHeight() + 20) {
							leftBannerHeld = false;
							try {
								midlet.platformRequest(GameState.sparkyUrl);
							} catch (ConnectionNotFoundException e1) {
							}
						}
						if (x > scaleX(64) + 3 && x < scaleX(64) + 3 + 40 && y > scaleY(30) + bannerImages[0].getHeight()
								&& y < scaleY(30) + bannerImages[0].getHeight() + 20) {
							rightBannerHeld = false;
							try {
								midlet.platformRequest(GameState.greedyAltUrl);
							} catch (ConnectionNotFoundException e1) {
							}
						}
					}
					break;
				}
				// Level 30's button goes to the congratulations screen.
				if (bannerVisible && currentLevel == 30) {
					if (x > buttonX && x < buttonX + buttonWidth && y > buttonY && y < buttonY + buttonHeight) {
						bannerVisible = false;
						GameState.state = 13;
					}
					if (x > scaleX(44) && x < scaleX(44) + 40 && y > scaleY(30) + bannerImages[0].getHeight()
							&& y < scaleY(30) + bannerImages[0].getHeight() + 20) {
						leftBannerHeld = false;
						try {
							midlet.platformRequest(GameState.flummoxUrl);
						} catch (ConnectionNotFoundException e1) {
						}
					}
				}
			}
				break;

			case 5: { // level end
				resetFlags();
				// Tapping the dialog button resets every request flag, so the panel takes input
				// again.
				if ((GameState.noConnection || GameState.scoreSubmitted || GameState.feedbackSubmitted || GameState.loading)
						&& x > buttonX && x < buttonX + buttonWidth && y > buttonY && y < buttonY + buttonHeight) {
					GameState.requestIdle = true;
					GameState.requestDone = false;
					GameState.loading = false;
					GameState.scoreSubmitted = false;
					GameState.feedbackSubmitted = false;
					GameState.noConnection = false;
				}
				// buttons react only once the panel has finished sliding in
				if (!GameState.noConnection && !GameState.scoreSubmitted && !GameState.feedbackSubmitted && !GameState.loading
						&& resultY == scaleY(6) + 9) {
					int sel = hitResultButton(x, y);
					switch (sel) {
					case 1:
						return;
					// Without a stored name, a form with a 9 character field asks for one and
					// commandAction submits; otherwise the score is sent at once.
					case 3:
						if (GameState.requestIdle) {
							try {
								if (ScoreStore.store.getNumRecords() == 0) {
									nameForm = new Form("Please enter atleast three Words");
									nameField = new TextField("Your Name:", "", 9, TextField.ANY);
									okCommand = new Command("OK", Command.OK, 1);
									feedbackMode = false;
									nameForm.append(nameField);
									nameForm.addCommand(okCommand);
									nameForm.setCommandListener(this);
									Display.getDisplay(midlet).setCurrent(nameForm);
									break;
								}
								playerName = ScoreStore.getPlayerName();
								submitScore();
							} catch (RecordStoreNotOpenException e) {
								e.printStackTrace();
							}
						}
						break;
					// Without a stored name, the form asks for name and feedback. Otherwise the
					// stored name is used and only feedback is asked for.
					case 4: // feedback
						if (GameState.requestIdle) {
							try {
								if (ScoreStore.store.getNumRecords() == 0) {
									feedbackMode = true;
									feedbackForm = new Form("Please Fill The Details");
									feedbackNameField = new TextField("Your Name:", "", 9, TextField.ANY);
									feedbackField = new TextField("FEEDBACK:", "", 150, TextField.ANY);
									okCommand = new Command("OK", Command.OK, 1);
									feedbackForm.append(feedbackNameField);
									feedbackForm.append(feedbackField);
									feedbackForm.addCommand(okCommand);
									feedbackForm.setCommandListener(this);
									Display.getDisplay(midlet).setCurrent(feedbackForm);
									break;
								}
								feedbackName = ScoreStore.getPlayerName();
								nameSkipped = true;
								feedbackMode = true;
								feedbackForm = new Form("Please Fill The Details");
								feedbackField = new TextField("FEEDBACK:", "", 150, TextField.ANY);
								okCommand = new Command("OK", Command.OK, 1);
								feedbackForm.append(feedbackField);
								feedbackForm.addCommand(okCommand);
								feedbackForm.setCommandListener(this);
								Display.getDisplay(midlet).setCurrent(feedbackForm);
							} catch (RecordStoreNotOpenException e) {
								e.printStackTrace();
							}
						}
						break;
					case 5:
						try {
							midlet.platformRequest(GameState.facebookUrl);
						} catch (ConnectionNotFoundException e1) {
						}
						break;
					case 6: // retry
						startLevel();
						break;
					case 7: // back to main menu
						resetLayout();
						GameState.state = 2;
						mainSliding = true;
						break;
					// Levels that are not a multiple of 3 go straight on, or to their notice
					// screen. Every third level shows an ad first.
					case 8: // next level
						// Next level works only while levelComplete is set.
						if (levelComplete) {
							if (currentLevel % 3 != 0) {
								if (currentLevel < GameState.levelCount) {
									currentLevel++;
									if ((currentLevel == 1 && tutorialPending[0])
											|| (currentLevel == 2 && tutorialPending[1])
											|| (currentLevel == 6 && tutorialPending[2])
											|| (currentLevel == 7 && tutorialPending[3])
											|| (currentLevel == 11 && tutorialPending[4])
											|| (currentLevel == 14 && tutorialPending[5])
											|| (currentLevel == 17 && tutorialPending[6])
											|| (currentLevel == 19 && tutorialPending[7])
											|| (currentLevel == 24 && tutorialPending[8])
											|| (currentLevel == 28 && tutorialPending[9])) {

										GameState.state = 14;
										GameState.scoreSubmitted = false;
										break;
									}
									startLevel();
									GameState.scoreSubmitted = false;
									break;
								}
								GameState.state = 2;
								GameState.scoreSubmitted = false;
								levelComplete = false;
								break;
							}
							// every third level shows an ad first
							adShown = true;
							currentDisplayable = this;

							Hashtable props = new Hashtable();
							props.put("zoneId", "YOUR_ZONE_ID");
							props.put("showAt", "mid");
							new AdLauncher(midlet, props);
						}
						break;
					default:
						break;
					}
					return;
				}
			}
				break;

			case 6: // help
				if (!swipeLeft && !swipeRight) {
					resetFlags();
					releasedButton = hitHelpButton(x, y);

					// On page 1, left returns to the menu with the help reset to page 1. On pages
					// 2 and 3 it scrolls right.
					if (releasedButton == 1) {
						if (screenPage == 1) {
							scrollOffset = 0;

							boardX = baseX;
							boardY = baseY;

							gridX = boardX + 11 * 5;
							gridY = boardY - 3 * 5;

							screenPage = 1;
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
					}

					// On pages 1 and 2, right scrolls left.
					if (releasedButton == 2) {
						if (screenPage == 1) {
							swipeLeft = true;
						}
						if (screenPage == 2) {
							System.out.println("  help tese  ");
							swipeLeft = true;
							scrollHelp();
							return;
						}
					}
				}
				break;

			case 7: {
				// The release clears the hold highlights.
				navMidLit = false;
				scrollUpHeld = false;
				scrollDownHeld = false;

				if (x > backX && x < backX + buttonWidth && y > backY && y < backY + buttonHeight) {
					// requestIdle is set so that the next visit fetches again.
					GameState.requestIdle = true;
					GameState.loading = false;
					pageStart = 1;
					GameState.state = 2;
				}

				if (x > upX && x < upX + buttonWidth && y > upY && y < upY + buttonHeight
						&& pageStart != 1) {
					pageStart = pageStart - 1;
				}
				// The window covers pageStart to pageStart + 4, so paging stops at leaderCount - 4.
				// For example, 10 entries give a last pageStart of 6. It is also capped at 16.
				if (x > downX && x < downX + buttonWidth && y > downY && y < downY + buttonHeight
						&& pageStart + 4 < GameState.leaderCount && pageStart <= 15) {
					pageStart = pageStart + 1;
					return;
				}
			}
				break;

			case 8: {
				navMidLit = false;
				scrollUpHeld = false;
				scrollDownHeld = false;

				if (x > backX && x < backX + buttonWidth && y > backY && y < backY + buttonHeight) {
					selectedIndex = 0;
					mainSliding = true;
					GameState.state = 2;
				}

				if (x > upX && x < upX + buttonWidth && y > upY && y < upY + buttonHeight
						&& selectedIndex > 0) {
					selectedIndex = selectedIndex - 1;
				}
				// selectedIndex stops at 7, so the rows shown, up to index 9, stay inside the ten
				// achievements.
				if (x > downX && x < downX + buttonWidth && y > downY && y < downY + buttonHeight
						&& selectedIndex < 7) {
					selectedIndex = selectedIndex + 1;
					return;
				}
			}
				break;

			case 9: {
				backPressed = false;

				if (x > arrowX && x < arrowX + buttonWidth && y > arrowY && y < arrowY + buttonHeight) {
					navMidLit = false;
					GameState.state = 2;
					return;
				}
			}
				break;

			case 10: {
				backPressed = false;

				if (x > arrowX && x < arrowX + buttonWidth && y > arrowY && y < arrowY + buttonHeight) {
					navMidLit = false;
					GameState.state = 2;
					return;
				}
			}
				break;

			case 12:
				for (int i = 0; i < 4; i++) {
					pauseHighlight[i] = false;
				}
				if (!menuSliding) {
					releasedButton = hitPauseButton(x, y);
					switch (releasedButton) {
					// Resume. lastTickTime is not refreshed, so the first frame back removes one
					// step and restarts the 150 ms clock; a pause costs at most one step.
					case 1:
						pauseHighlight[0] = false;
						resetMenuSlide();
						dragged = false;
						GameState.state = 4;
						break;
					case 2:
						pauseHighlight[1] = false;
						dragged = false;
						// Restart the level in place.
						startLevel();
						resetMenuSlide();
						break;
					// startLevel sets state 4, so state 2 must be set after it.
					case 3:
						pauseHighlight[3] = false;
						resetFlags();
						resetMenuSlide();
						startLevel();
						resetLayout();
						mainSliding = true;
						GameState.state = 2;
						break;
					case 4:
						pauseHighlight[2] = false;
						resetLevelState();
						resetMenuSlide();
						// Levels 16 and above open the grid on page 2.
						if (currentLevel > 15 && currentLevel <= GameState.levelCount) {
							transitionOffset = 640;
						} else {
							transitionOffset = 0;
						}
						GameState.state = 3;
						break;
					default:
						break;
					}
					return;
				}
				break;

			case 13: {
				// Back to the results.
				if (x > arrowX && x < arrowX + arrowSprites.getFrameWidth(8) && y > arrowY
						&& y < arrowY + arrowSprites.getFrameHeight(8)) {
					GameState.state = 5;
				}
				if (x > facebookX && x < facebookX + facebookImage.getWidth() && y > facebookY
						&& y < facebookY + facebookImage.getHeight()) {
					try {
						midlet.platformRequest("https://www.facebook.com/ExampleStudio");
						return;
					} catch (ConnectionNotFoundException e1) {
						return;
					}
				}
			}
				break;

			case 14: {
				// The button box is tested with frame 8's size at the position drawBox recorded.
				if (x > buttonX && x < buttonX + arrowSprites.getFrameWidth(8) && y > buttonY
						&& y < buttonY + arrowSprites.getFrameHeight(8)) {
					if (currentLevel == 1) {
						// tutorialPage is not reset here, so after the second tap later taps on the
						// level 1 notice do not start the level.
						tutorialPage = tutorialPage + 1;
						if (tutorialPage == 2) {
							tutorialPending[0] = false;
							startLevel();
							resetFlags();
						}
					}
					if (currentLevel == 2) {
						tutorialPending[1] = false;
						startLevel();
						resetFlags();
					}
					if (currentLevel == 6) {
						tutorialPending[2] = false;
						startLevel();
						resetFlags();
					}
					if (currentLevel == 7) {
						tutorialPending[3] = false;
						startLevel();
						resetFlags();
					}
					if (currentLevel == 11) {
						tutorialPending[4] = false;
						startLevel();
						resetFlags();
					}
					if (currentLevel == 14) {
						tutorialPending[5] = false;
						startLevel();
						resetFlags();
					}
					if (currentLevel == 17) {
						tutorialPending[6] = false;
						startLevel();
						resetFlags();
					}
					if (currentLevel == 19) {
						tutorialPending[7] = false;
						startLevel();
						resetFlags();
					}
					if (currentLevel == 24) {
						tutorialPending[8] = false;
						startLevel();
						resetFlags();
					}
					if (currentLevel == 28) {
						tutorialPending[9] = false;
						startLevel();
						resetFlags();
					}
				}
			}
				break;

			default:
				break;
			}
		}
	}

     // forms for the name and the feedback
    private Form feedbackForm;
    // input fields
    private TextField nameField, feedbackNameField, feedbackField;
    
    private SpriteSheet sprite;
    
	private static long playerUid;

    /**
     * Game loop on its own thread. It steps physics only during play, sleeps, then asks for a
     * repaint. world.step runs here while paintWorld works on the same world from the painting
     * thread.
     */
    public final void run() {
       while (true) {
            try {
        System.currentTimeMillis();
        if (GameState.state == 4 && currentLevel != 0) {
            System.currentTimeMillis();
            // currentLevel 0 means no world has been built yet.
            world.step();
        }
                // shorter frame delay on these Nokia models
                if (deviceModel.indexOf("Nokia5288") != -1 ||
                    deviceModel.indexOf("Nokia5230") != -1 ||
                    deviceModel.indexOf("Nokia5233") != -1 ||
                    deviceModel.indexOf("Nokia5235") != -1) {
                    // 20 ms on the four listed models and 30 ms otherwise.
                    Thread.sleep(20);
                }
                else {
                    Thread.sleep(30);
                }
            }
            catch (InterruptedException e) {

                // An interrupt is printed and the loop carries on.
                e.printStackTrace();
            }
            // repaint only schedules paint, and paint holds the per-frame game logic.
            repaint();
        }

    }

    // returns a random value from 0 to MAX_NUM; MIN_NUM is not used
    private static int randomInt(int min, int max) {
        Random generator = new Random();
        int value = Math.abs(generator.nextInt());
        if (value < 0) {
            value = -value;
        }
        // value % (max + 1) gives 0 to max, so randomInt(0, 3) gives 0 to 3.
        return value % (max + 1);
    }

    /**
     * Handles OK on the name or the feedback form, chosen by feedbackMode.
     */
    public final void commandAction(Command command, Displayable displayable) {

        if (feedbackMode == false) {
            Alert alert1 = new Alert("INFO", "  PLEASE ENTER YOUR NAME  ", null, AlertType.INFO);
            Alert alert2 = new Alert("INFO", "  CHARACTER LIMIT EXCEEDED MAX 7 CHARACTERS ALLOWED  ", null, AlertType.INFO);
            Alert alert3 = new Alert("INFO", "  PLEASE ENTER ATLEAST 3  CHARACTERS ", null, AlertType.INFO);

            Alert nameAlert = new Alert("INFO", "Please enter valid name ", null, AlertType.INFO);

            playerName = nameField.getString();

            // Names must be 3 to 7 characters with no leading space: "ab" and "Penguins" are
            // rejected and "Penguin" is accepted. A rejected name shows an alert and clears the
            // field.
            if ((playerName.length() < 3 && playerName.length() != 0 ) || playerName.length() > 7 || playerName.length() == 0 || playerName.startsWith(" ")) {
                Display.getDisplay(midlet).setCurrent(nameAlert, nameForm);
                nameAlert.setTimeout(Alert.FOREVER);
                nameField.setString("");
            }
            if (playerName.length() != 0) {
                if (command.getLabel().equals("OK")) {
                    // Read again after the check, so a rejected name now reads as empty and
                    // nothing is saved.
                    playerName = nameField.getString();
                    if (!playerName.equals("")) {
                      // A new random uid is stored with the name before the score is sent.
                      playerUid = randomLong(1, 1000000);
						ScoreStore.savePlayerName(playerName);
						ScoreStore.saveUid(playerUid);
                        submitScore();

                        Display.getDisplay(midlet).setCurrent(this);
          
                    }
                } 
            }

        }
        else if (feedbackMode == true) {
        	    Alert alert1=new Alert("INFO"," PLEASE ENTER YOUR NAME ", null, AlertType.INFO);
       	    Alert feedbackAlert=new Alert("INFO"," Please fill all fields proparly ", null, AlertType.INFO);
            Alert alertCheckFeedbackChar=new Alert("INFO"," CHARACTER LIMIT EXCEEDED MAX 7 CHARACTERS ALLOWED ", null, AlertType.INFO);
            Alert alert2=new Alert("INFO"," YOU CANT LEAVE FEEDBACK  FIELD EMPTY  ", null, AlertType.INFO);
            Alert alert3=new Alert("INFO"," CHARACTER LIMIT EXCEEDED MAX 150  CHARACTERS ALLOWED ", null, AlertType.INFO);

                if (nameSkipped == false) {
                    feedbackName = feedbackNameField.getString();
                    // Feedback names may be 3 to 15 characters. A rejected one clears both fields,
                    // so the check below then fails and returns.
                    if ((feedbackName.length() < 3 && feedbackName.length() != 0 ) || feedbackName.length() > 15 || feedbackName.length() == 0 || feedbackName.startsWith(" ")) {
                		  Display.getDisplay(midlet).setCurrent(feedbackAlert, feedbackForm);
                		  feedbackAlert.setTimeout(Alert.FOREVER);
                        feedbackNameField.setString("");
                        feedbackField.setString("");
                    }

                }
                // Feedback must be 1 to 150 characters with no leading space.
                if ((feedbackField.getString().length() == 0)|| feedbackField.getString().startsWith(" ")||feedbackField.getString().length()>150  ) {
              		  Display.getDisplay(midlet).setCurrent(feedbackAlert, feedbackForm);
            		  feedbackAlert.setTimeout(Alert.FOREVER);                    return;                                
              }
                if (command.getLabel().equals("OK")) {
                    if (!feedbackName.equals("")) {
                        playerUid = randomLong(1, 1000000);
						ScoreStore.savePlayerName(feedbackName);
                        ScoreStore.saveUid(playerUid);
                        // Spaces become %20 for the query string.
                        String feedback=replaceAll(feedbackField.getString()," ", "%20");
                             String email="player@mail.example";
                        if ((email.length()>0) && (feedback.length()>0) && GameState.requestIdle){
      					 request = new HttpRequest("http://scores.example/ScoreCenter/index.php?gamename=FrozenPenguin2&&player=" + ScoreStore.getPlayerName() +"&&msg="+ feedback +"&&email="+email+"&&data=feed", false);
                					  // Start code 2 marks feedback.
                					  request.start(2);
                        GameState.feedbackSubmitted = true;
                        feedbackMode = false;
                        } 
                        Display.getDisplay(midlet).setCurrent(this);
                        
                }
                }
            }
    }

    /**
     * Replaces every occurrence from left to right: "a b c" with " " replaced by "%20" gives
     * "a%20b%20c". wordToFind must not be empty, because indexOf of an empty string is always 0
     * and the loop would never end.
     */
    private static String replaceAll(String str, String wordToFind, String wordToReplace) 
    { 
    	  StringBuffer sb = new StringBuffer();
    	  int index = -1; // Index of found occurrence
    	  while((index = str.indexOf(wordToFind)) != -1) // Keep looping while "wordToFind" is found within string ...
    	  { 
    	    sb.append(str.substring(0,index)); // Append all characters prior to found occurrence
    	    sb.append(wordToReplace); // Append replacement
    	    str = str.substring(index+wordToFind.length()); // Note: Do not include found occurrence
    	  } // while
    	  sb.append(str); // Append remaining string
    	  return sb.toString(); // Convert to string and return               
    	}

    /**
     * The three AppLifecycle hooks have empty bodies in this class.
     */
    public final void constructorMainApp() {}

    public final void startMainApp() {}

    public final void resumeMainApp() {}
}
