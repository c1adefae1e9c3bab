import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, AppLifecycle {
	private static int			stepSize			= 10;
	private static Sprite		teleportSprite;
	private Stage				currentStage;
	private Board				board;
	private MIDlet				midlet;
	private boolean				gameStarted			= false;
	private int					gameState;
	private int					previousState;
	private int					menuIndex;
	private int					subMenuIndex;
	private boolean				musicEnabled		= false;
	private boolean				vibrationEnabled	= false;
	private int					pointerX;
	private int					pointerY;
	private int					dragX;
	private int					dragY;
	private int					frameCounter		= 0;
	private Actor[]				actors;
	private Effect[]			effects;
	private int					actorCount			= 0;
	private int					effectCount			= 0;
	private int					score				= 0;
	private int[][]				buttonPositions;
	private int[][]				cornerPositions;
	private boolean[]			cornerFlags;
	private int					buttonHeight;
	private int					buttonHeight2;
	private int					buttonWidth;
	private boolean				UNAVAILABLE;
	private boolean				dataUnavailable;
	private boolean				menuVisible;
	private boolean				helpVisible;
	private boolean				levelComplete;
	private boolean				levelFailed;
	private boolean[]			levelEnabled;
	private Controller			controller;
	private Sprite				logoSprite;
	private Icon				logoIcon;
	private Icon				breakingCubeIcon;
	private Sprite				backSprite;
	private Sprite				shopSprite;
	private Sprite				burstSprite;
	private Sprite				backgroundSprite;
	private Sprite				resultSprite;
	private Sprite				menuSprite;
	private Sprite				pauseSprite;
	private Sprite				digitSprites;
	private Icon[]				bannerIcons;
	private Icon[]				resultIcons;
	private Sprite				hudSprite;
	private Image				facebookImage;
	private Sprite				optionsSprite;
	private Sprite				achievementSprite;
	private TextRenderer		textRenderer;
	private Sprite				breakingSlabSprite;
	private Sprite				breakingCubeSprite;
	private Sprite				helpPage1Sprite;
	private Sprite				helpPage2Sprite;
	private Sprite				netSprite;
	private Sprite				helpPage4Sprite;
	private Sprite				helpPage6Sprite;
	private Sprite				explosionSprite;
	private Sprite				helpPage7Sprite;
	private Sprite				helpPage8Sprite;
	private Sprite				bunnyBlastSprite;
	private Icon				teleportFrame8Icon;
	private Icon				teleportFrame11Icon;
	private Icon				teleportFrame9Icon;
	private int					cameraX				= 0;
	private int					cameraY				= 0;
	/**
	 * The length is fixed from BallActor.maxCount when the canvas is built. Changing that value
	 * later does not resize this array.
	 */
	private int[][]				ballPositions		= new int[BallActor.maxCount][2];
	private boolean[]			levelCleared		= new boolean[30];
	private Stage				nextStage;
	private boolean[]			buttonPressed;
	private Tile[]				tiles;
	private LayerManager		layerManager		= null;
	private TiledLayer			tiledLayer			= null;
	private int					tileWidth			= 20;
	private int					tileHeight			= 20;
	private int					mapRows				= 18;
	private int					mapColumns			= 32;
	private Image				tilesetImage;
	private Image				penguinImage;
	private Image				rotationImage;
	private Image				bombImage;
	private Image				smallPenguinImage;
	private Image				blackPenguinImage;
	private Image				downloadImage;
	private Image				titleImage;
	private Image[]				bannerImages		= new Image[5];
	private String				savedData;
	private int					savedLevel;
	private boolean				loading;
	private boolean				fullScreenReady;
	private static Sprite		switchSprite;
	private Sprite				arrowSprite;
	private int					touchStartX;
	private int					touchStartY;
	private int					baseX;
	private int					baseY;
	private long				lastTickTime;
	private long				tickInterval		= 1000L;
	private int					elapsedSeconds		= 0;
	private PlayerStore			playerStore;
	private int					currentLevel		= 1;
	private int					levelPage			= 0;
	private boolean[]			levelFlags;
	private boolean				levelLoaded;
	private int					moveCount;
	private int					bonusCount			= 0;
	private Icon				teleportFrame12Icon;
	private int					portalWidth			= 0;
	private int					portalHeight		= 0;
	private int					portalExitWidth		= 0;
	private int					portalExitHeight	= 0;
	private Sprite				multifireSprite;
	private Sprite				sparkSprite;
	private Icon				firstPowerupIcon;
	private Icon				secondPowerupIcon;
	private Icon				thirdPowerupIcon;
	private int[]				starXPositions;
	private int[]				starYPositions;
	private int[]				lanePositions;
	private String				playerName;
	private String				playerCountry;
	private String				platformProperty;
	private String				deviceModel;
	private int					platformIndex;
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
	private int					scrollY;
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
	/**
	 * One entry per star, matching the three rows of starPositions.
	 */
	private int[]				starDelays			= { 500, 500, 500 };
	private int[]				starOffsets			= { -100, -100, -100 };
	private int					resultX;
	private int					resultY;
	private String				statusMessage;
	private Form				nameForm;
	private Form				scoreForm;
	private TextField			nameField;
	private TextField			emailField;
	private TextField			countryField;
	private Command				okCommand;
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
	private boolean				exitRequested		= false;
	private boolean				resumeRequested		= false;
	private boolean				restartRequested	= false;
	private int					tutorialStep		= 0;
	private int					tutorialTimer		= 0;
	// hint positions per level, as percentages of the screen
	private int[][]				hintX				= { { scaleX(95) }, { scaleX(25) }, { scaleX(90) }, { scaleX(70) },
			{ scaleX(43) }, { scaleX(90) }, { scaleX(8), scaleX(90), scaleX(15), scaleX(85) },
			{ scaleX(87), scaleX(58) }, { scaleX(7) }, { scaleX(50) }, { scaleX(50) }, { scaleX(90) }, { scaleX(89) },
			{ scaleX(10) }, { scaleX(90), scaleX(15) }, { scaleX(90) }, { scaleX(65), scaleX(36) }, { scaleX(30) },
			{ scaleX(10) }, { scaleX(93) }, { scaleX(50) }, { scaleX(78) }, { scaleX(92), scaleX(43) },
			{ scaleX(10) }, { scaleX(88) }, { scaleX(50) }, { scaleX(51) }, { scaleX(90) },
			{ scaleX(74), scaleX(75) }, { scaleX(8), scaleX(92) } };
	/**
	 * Must mirror hintX: 30 rows, one per level as in levelCleared, with the same number of points
	 * in each row. The seventh row has four.
	 */
	private int[][]				hintY				= { { scaleY(78) }, { scaleY(83) }, { scaleY(78) }, { scaleY(83) },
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
	private int					arrowX				= scaleX(90);
	private int					arrowY				= scaleY(0);
	private int					panelX				= scaleX(20);
	/**
	 * scaleY(15) + 1 gives 55.
	 */
	private int					panelY				= scaleY(15) + 1;
	private int					boxWidth			= scaleX(65);
	private int					boxHeight			= scaleY(75);
	private int					scoreX;
	private int					scoreY;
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
	/**
	 * Parallel to topNames and topCountries: index i of each forms one table row, with the highest
	 * score first.
	 */
	private int[]				topScores			= { 15200, 12898, 10099, 6000, 4500 };
	private String[]			topCountries		= { "IND", "IND", "IND", "IND", "IND" };
	private int					tableX;
	private int					tableY;
	private int					tableWidth			= 440;
	private int					tableHeight			= 220;
	private int					tableScroll			= 0;
	private int					rowHeight;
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
	private int					dialogX				= scaleX(15);
	private int					dialogY				= scaleY(15);
	private int					dialogWidth			= scaleX(70);
	private int					dialogHeight		= scaleY(70);
	private int					dialogOffsetX		= 0;
	private int					dialogOffsetY		= 0;
	private boolean				dialogOpening		= false;
	private boolean				dialogClosing		= false;
	private double				velocityX;
	private double				velocityY;
	private Motion				motion;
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
	Displayable					previousDisplay;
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

	public GameCanvas(MIDlet _midlet) {
		this.midlet = _midlet;
		logoSprite = loadSprite("/logo.AF");
		logoIcon = new Icon(loadSprite("/logo.AF"), 0);
		backSprite = loadSprite("/splash.AF");

		menuSprite = loadSprite("/menubg.AF");

		digitSprites = loadSprite("/menubtn.AF");
		backgroundSprite = loadSprite("/bg3.AF");

		breakingCubeSprite = loadSprite("/breaking cube.AF");
		breakingCubeIcon = new Icon(loadSprite("/breaking cube.AF"), 0);
		pauseSprite = loadSprite("/pause-screen.AF");
		hudSprite = loadSprite("/congratulation.AF");

		loadSprite("/powerup.AF");
		sparkSprite = loadSprite("/spark.AF");

		firstPowerupIcon = new Icon(loadSprite("/powerup.AF"), 0);
		secondPowerupIcon = new Icon(loadSprite("/powerup.AF"), 1);
		thirdPowerupIcon = new Icon(loadSprite("/powerup.AF"), 2);
		new Icon(loadSprite("/spark.AF"), 0);
		switchSprite = loadSprite("/switch.AF");
		arrowSprite = loadSprite("/direction_arrow.AF");
		shopSprite = loadSprite("/levelscreen3.AF");
		resultSprite = loadSprite("/won&lost.AF");
		helpPage1Sprite = loadSprite("/help1.AF");
		helpPage8Sprite = loadSprite("/help8.AF");
		helpPage2Sprite = loadSprite("/help2.AF");
		helpPage7Sprite = loadSprite("/help7.AF");
		explosionSprite = loadSprite("/help5.AF");
		netSprite = loadSprite("/help3.AF");
		helpPage6Sprite = loadSprite("/help6.AF");
		helpPage4Sprite = loadSprite("/help4.AF");
		achievementSprite = loadSprite("/achievement.AF");
		optionsSprite = loadSprite("/globle-btn.AF");
		breakingSlabSprite = loadSprite("/breaking slab.AF");
		multifireSprite = loadSprite("/multifire.AF");
		bunnyBlastSprite = loadSprite("/bunnyblast.AF");
		burstSprite = loadSprite("/bombblast.AF");
		// The teleport sprite is static, so it is loaded once and shared by every canvas. Portal
		// sizes come from its frames 48 and 49.
		if (teleportSprite == null) {
			teleportSprite = new Sprite();
			teleportSprite.load(Sprite.loadResource("/teleport.AF"), true);
		}
		Sprite sprite = teleportSprite;
		if (teleportSprite != null) {
			teleportFrame8Icon = new Icon(teleportSprite, 8);
			new Icon(teleportSprite, 10);
			teleportFrame11Icon = new Icon(teleportSprite, 11);
			teleportFrame9Icon = new Icon(teleportSprite, 9);
			new Icon(teleportSprite, 13);
			new Icon(teleportSprite, 15);
			teleportFrame12Icon = new Icon(teleportSprite, 12);
			new Icon(teleportSprite, 14);
			new Icon(teleportSprite, 13);
			new Icon(teleportSprite, 14);
			portalWidth = teleportSprite.getFrameWidth(48);
			portalHeight = teleportSprite.getFrameHeight(48);
			portalExitWidth = teleportSprite.getFrameWidth(49);
			portalExitHeight = teleportSprite.getFrameHeight(49);
		}

		setFullScreenMode(true);
		fullScreenReady = true;
		// Nine slots, indexed 0 to 8 by checkButtonHit.
		buttonPositions = new int[9][2];
		levelFlags = new boolean[10];
		cornerPositions = new int[4][2];
		cornerFlags = new boolean[4];
		buttonPressed = new boolean[9];

		baseX = 50;
		baseY = 50;
		// These sizes feed checkButtonHit, so the menu button sprite has to be loaded before this
		// point.
		buttonWidth = digitSprites.getFrameWidth(0);
		buttonHeight2 = digitSprites.getFrameHeight(0);

		helpVisible = false;
		menuVisible = false;

		buttonHeight = digitSprites.getFrameHeight(10);
		starXPositions = new int[640];
		starYPositions = new int[640];
		lanePositions = new int[4];

		playerStore = new PlayerStore();

		PlayerStore.setOption(0, true);
		updateStarStreaks();

		UNAVAILABLE = true;
		dataUnavailable = false;
		loadStore();
		levelEnabled = new boolean[10];
		// Star coordinates span the 640 x 360 screen. Only the first four passes also fill
		// lanePositions.
		for (int i = 0; i < 640; ++i) {
			starXPositions[i] = randomInt(0, 640);
			starYPositions[i] = randomInt(0, 360);
			if (i < 4) {
				lanePositions[i] = randomInt(0, 3);
			}
		}

		textRenderer = new TextRenderer(Sprite.loadResource("/fontstrip.AF"),
				"0123456789!@$%&(),:.+=-abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ",
				true);
		resultIcons = new Icon[3];
		for (int i = 0; i < 3; ++i) {
			// All three result icons start on frame 1.
			resultIcons[i] = new Icon(resultSprite, 1);
		}
		bannerIcons = new Icon[5];
		for (int i = 0; i < 5; ++i) {
			bannerIcons[i] = new Icon(null, i);
		}

		platformProperty = System.getProperty("microedition.platform");

		// For the two vendor strings matched here, the whole property string is kept as the model.
		if (platformProperty.indexOf("Sony") != -1) {
			deviceModel = platformProperty;
		} else {
			if (platformProperty.indexOf("Samsung") != -1) {
				deviceModel = platformProperty;
			} else {
				// For example "X100/2.0" yields "X100".
				platformIndex = platformProperty.indexOf("/");
				int i = platformProperty.indexOf("N");

				// the model name is the part before the first '/', if there is one
				deviceModel = platformIndex != -1 ? platformProperty.substring(0, platformIndex) : platformProperty;
			}
		}

		// Each image load catches its own IOException. A missing file leaves only that field null,
		// and the remaining files still load.
		for (int i = 0; i < 5; ++i) {
			try {
				// File names count from 1, so slot 0 holds /banner1.png.
				bannerImages[i] = Image
						.createImage("/banner" + (i + 1) + ".png");

			} catch (IOException E) {
				E.printStackTrace();
			}

		}

		try {
			downloadImage = Image.createImage("/download.png");
		} catch (IOException E) {
			E.printStackTrace();
		}

		try {
			titleImage = Image.createImage("/title.png");
		} catch (IOException E) {
			E.printStackTrace();
		}

		try {
			tilesetImage = Image.createImage("/tileset.png");
		} catch (IOException E) {
			E.printStackTrace();
		}

		try {
			penguinImage = Image.createImage("/penguin.png");
		} catch (IOException E) {
			E.printStackTrace();
		}

		try {
			rotationImage = Image.createImage("/rotation-character.png");
		} catch (IOException E) {
			E.printStackTrace();
		}

		try {
			bombImage = Image.createImage("/bomb1.png");
		} catch (IOException E) {
			E.printStackTrace();
		}

		try {
			smallPenguinImage = Image.createImage("/SmallPenguin.png");
		} catch (IOException E) {
			E.printStackTrace();
		}

		try {
			blackPenguinImage = Image.createImage("/black penguin.png");
		} catch (IOException E) {
			E.printStackTrace();
		}

		try {
			facebookImage = Image.createImage("/fb.png");
		} catch (IOException E) {
			E.printStackTrace();
		}

		this.savedData = readRecord("newArr");
		// Every level is enabled here, whatever was read from the store.
		for (int _i = 0; _i < 10; ++_i) {
			levelEnabled[_i] = true;
		}

		// x offsets of the ten frames in each horizontal sprite strip
		BallActor.frameOffsets = new int[][] { { 0, 1 * penguinImage.getWidth() / 10,
				2 * penguinImage.getWidth() / 10, 3 * penguinImage.getWidth() / 10,
				4 * penguinImage.getWidth() / 10, 5 * penguinImage.getWidth() / 10,
				6 * penguinImage.getWidth() / 10, 7 * penguinImage.getWidth() / 10,
				8 * penguinImage.getWidth() / 10, 9 * penguinImage.getWidth() / 10, } };

		BallActor.frameOffsets = new int[][] { { 0, 1 * rotationImage.getWidth() / 10,
				2 * rotationImage.getWidth() / 10, 3 * rotationImage.getWidth() / 10,
				4 * rotationImage.getWidth() / 10, 5 * rotationImage.getWidth() / 10,
				6 * rotationImage.getWidth() / 10, 7 * rotationImage.getWidth() / 10,
				8 * rotationImage.getWidth() / 10, 9 * rotationImage.getWidth() / 10, } };
		// Offsets are whole tenths of the strip width, rounded down. A 205-pixel strip gives 0,
		// 20, 41, 61 and so on.
		BallActor.smallFrameOffsets = new int[][] { { 0, 1 * smallPenguinImage.getWidth() / 10,
				2 * smallPenguinImage.getWidth() / 10, 3 * smallPenguinImage.getWidth() / 10,
				4 * smallPenguinImage.getWidth() / 10, 5 * smallPenguinImage.getWidth() / 10,
				6 * smallPenguinImage.getWidth() / 10, 7 * smallPenguinImage.getWidth() / 10,
				8 * smallPenguinImage.getWidth() / 10, 9 * smallPenguinImage.getWidth() / 10, } };

		// Like the tables above, this reads an image width, so that image must have loaded or
		// construction stops with a NullPointerException.
		BallActor.bombFrameOffsets = new int[][] { {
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

	private static void drawSpriteSet(Sprite set, Graphics g) {
		set.drawFrame(g, 0, 125, 125, 0);
		set.drawFrame(g, 1, set.getFrameWidth(0), 125, 0);
	}

	/**
	 * Each call builds a new Sprite, so loading one path twice, as with the logo and the cube,
	 * yields two separate objects.
	 */
	private Sprite loadSprite(String atlasPath) {
		Sprite sprite = null;
		sprite = new Sprite();
		sprite.load(Sprite.loadResource(atlasPath), true);
		return sprite;
	}

	// percentage of the 640-pixel screen width
	private static int scaleX(int i) {
		int j;

		// Integer division truncates: scaleX(27) is 17280 / 100 = 172, and scaleX(43) is 275.
		j = (i * 640) / 100;

		return j;

	}

	// percentage of the 360-pixel screen height
	private static int scaleY(int i) {
		int j;
		// For example scaleY(76) is 27360 / 100 = 273, and scaleY(15) is 54.
		j = (i * 360) / 100;

		return j;
	}

	/**
	 * Maps a touch to a button code: the slot index plus one (1 to 9) for a hit, or 11 for none.
	 * Edges are strict, so a point exactly on a box border misses.
	 */
	private int checkButtonHit(int pointerX, int pointerY) {
		for (int _i = 0; _i < 4; ++_i) {
			// This local buttonWidth hides the field of the same name. Slots 0 and 2 use frame
			// 10's width and slots 1 and 3 use frame 11's, all with frame 10's height.
			int buttonCenterX = buttonPositions[_i][0], buttonCenterY = buttonPositions[_i][1], buttonWidth = _i % 2 == 0 ? digitSprites
					.getFrameWidth(10) : digitSprites.getFrameWidth(11);
			if (pointerX > buttonCenterX
					&& pointerX < buttonCenterX + buttonWidth
					&& pointerY > buttonCenterY
					&& pointerY < buttonCenterY + buttonHeight) {
				buttonPressed[_i] = true;
				return _i + 1;
			}
		}
		// Starting at 3 tries slot 3 again, now against the field buttonWidth (frame 0) and
		// buttonHeight2, so it can still hit when the first loop missed it.
		for (int _i = 3; _i < 9; ++_i) {
			int buttonCenterX = buttonPositions[_i][0], buttonCenterY = buttonPositions[_i][1];
			if (_i == 8) {
				// Slot 8's box reaches a third of buttonWidth to the left of its origin.
				if (pointerX > buttonPositions[8][0] - buttonWidth / 3
						&& pointerX < buttonPositions[8][0] + buttonWidth
						&& pointerY > buttonPositions[8][1]
						&& pointerY < buttonPositions[8][1] + buttonHeight2) {
					buttonPressed[4] = true;
					return 9;
				}
			} else {
				if (_i == 4) {
					if (pointerX > buttonPositions[4][0]
							&& pointerX < buttonPositions[4][0] + buttonWidth
							&& pointerY > buttonPositions[4][1]
							&& pointerY < buttonPositions[4][1] + buttonHeight2) {
						buttonPressed[8] = true;
						return 5;
					}
				} else {
					if (pointerX > buttonCenterX
							&& pointerX < buttonCenterX + buttonWidth
							&& pointerY > buttonCenterY
							&& pointerY < buttonCenterY + buttonHeight2) {
						buttonPressed[_i] = true;
						return _i + 1;
					}
				}
			}
		}
		return 11;
	}
}
