import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A single canvas that draws and handles input for every screen, switching on ActorType.state.
 */
public final class GameCanvas extends Canvas implements Runnable,
		CommandListener, AppLifecycle {

	private static int MAX_LEVEL = 10;

	private GameScreen level;
	private MIDlet midlet;
	private boolean gameOver = false;
	private int pointerX;
	private int scrollY;
	/** last dragged pointer position */
	private int cameraY;
	private int pointerDownY;
	private boolean paused = false;
	private boolean gameRunning = false;
	private int introTimer;
	private int animTick;
	private Actor[] actors;
	private Effect[] effects;
	private int actorCount = 0;
	private int currentLevel = 0;
	/** on-screen positions of the main menu buttons */
	private int[][] tileMap;

	private int buttonHeight;
	private int buttonHeight2;
	private int buttonWidth;
	private boolean busy;
	private boolean locked;
	private boolean helpPressed;
	private boolean actionLocked;
	private Sprite buttonSprite;
	private Icon introAnimation;
	private Sprite backSprite;
	private Sprite shopSprite;
	private Sprite backgroundSprite;
	private Sprite menuSprite;
	private Sprite digitSprites;
	private Sprite hudSprite;
	private Image facebookImage;
	private Sprite arrowSprites;
	private TextRenderer textRenderer;
	private Sprite enemySprite;
	private Sprite arrowSprite;
	private Sprite scoreSprite;
	private Sprite canvasLayer;
	private Sprite bigSprite;
	private Sprite heartSprite;
	private Sprite countSprite;
	private Sprite characterSprite;
	/** on-screen positions of the level selection cells */
	private int[][] hitBoxes = new int[ActorType.COUNT][2];
	private boolean[] cellCleared = new boolean[30];
	private boolean[] bubbleFlags;
	private Image logoImage;
	private boolean active;
	private int scrollOffset;
	private int baseX;
	private int baseY;
	private long lastBlinkTime;
	private long blinkPeriod = 1000L;
	private int frameCounter = 0;
	private int gapSmall;
	private int gapMedium;
	private int cursorX;
	private int cursorY;
	/** sprite frame drawn for each main menu button */
	private int buttonFrames[] = { 4, 5, 6, 7, 7, 0, 1, 2, 3 };
	private int activeBubble = 0;
	private int bubbleX;
	private int dropLimit = 50;
	/** y positions of the upper menu buttons while they drop in */
	private int dropOffsets[] = { -50, -50, -50, -50 };
	private boolean actionPending;
	private boolean choicePending;
	private boolean menuLit;
	private int phase = 1;
	private int boardX;
	private int boardY;
	private int gridX;
	private int gridY;
	private int midX;
	private int midY;
	private int rowHeight;
	private int scrollLimitY;
	private int menuSpacing;
	private int lineGap;
	private boolean backPressed;
	private int menuIndex = 0;
	private int arrowX = scaleX(90);
	private int arrowY = scaleY(0);
	private int panelX = scaleX(20);
	private int panelY = scaleY(15) + 1;
	private int boxWidth = scaleX(65);
	private int boxHeight = scaleY(75);
	private int facebookX;
	private int facebookY;
	private int hudX = scaleX(20);
	private int hudY = -300;
	private int hudWidth = scaleX(54);
	private int hudHeight = scaleX(54);
	private int textCenterX = scaleX(50);
	private boolean animating = false;
	private int levelOffset = 0;
	private boolean dropping;

	/**
	 * Draws one frame of whichever screen ActorType.state selects. Several states also advance
	 * their animations here, so the repaint rate sets their speed.
	 */
	public final void paint(Graphics g) {
		switch (ActorType.state) {
		case 1:
			g.setColor(255, 255, 255);
			// Every screen is drawn as a fixed 640 by 360 area.
			g.fillRect(0, 0, 640, 360);

			paused = true;
			frameCounter++;
			// Intro timing in frames: the animation runs for frames 1 to 69 and frame 70 is blank.
			// The second image pair shows from 71 to 129, and the switch to the main menu happens
			// at 130.
			if (frameCounter < 70) {
				introAnimation.draw(g,
						(640 - buttonSprite.getWidth(0)) / 5,
						(360 - buttonSprite.getHeight(0)) / 2, 0,
						false);
			}

			if (frameCounter > 70 && frameCounter < 130) {
				backSprite.paint(g, 0, 125, 125, 0);
				backSprite.paint(g, 1, backSprite.getWidth(0), 125, 0);
			}

			// Resetting the sprites and setting dropping here starts the menu buttons' drop-in
			// from a fresh state.
			if (frameCounter == 130) {
				ActorType.state = 2;
				introTimer = 0;
				paused = false;
				buttonSprite.reset();
				backSprite.reset();
				dropping = true;
			}

			break;
		case 2:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 640, 360);
			g.setColor(0, 0, 0);
			menuSprite.paint(g, 0, 125, 125, 0);
			menuSprite.paint(g, 1, menuSprite.getWidth(0), 125, 0);
			gapSmall = 10;
			gapMedium = 15;
			cursorX = 25;
			cursorY = 360 - (digitSprites.getHeight(0) + gapSmall / 2);

			for (int i = 3; i >= 0; i--) {
				if ((i % 2) == 0)
					bubbleX = scaleX(69);
				else
					bubbleX = scaleX(67);
				digitSprites.paintPart(g, buttonFrames[i], bubbleFlags[i] ? 1
						: 0, bubbleX, dropOffsets[i], 0);
				// Drawn positions are written to tileMap every frame, so pointer hit tests follow
				// the buttons as they drop.
				tileMap[i][0] = bubbleX;
				tileMap[i][1] = dropOffsets[i];
			}

			if (dropping) {
				if (activeBubble < 4) {
					dropOffsets[activeBubble] += 10;
					// The stop test is equality, so each travel distance must be a multiple of the
					// 10-pixel step. The first bubble goes from -50 to 50 in 10 frames, and every
					// later one must cover buttonHeight + 20 in whole steps or it never stops.
					if (dropOffsets[activeBubble] == dropLimit) {
						activeBubble++;
						if (activeBubble < 4) {
							// The next bubble starts where the previous one stopped, so button
							// tops end up buttonHeight + 20 apart.
							dropOffsets[activeBubble] = dropOffsets[activeBubble - 1];
							dropLimit += buttonHeight + 20;
						}
					}
				} else
					dropping = false;
			}
			// In the bottom row, i = 0 is drawn from arrowSprites with flag 8, and i = 1 to 3 use
			// frames 5 to 7 and flags 5 to 7. i = 4 sits at the right edge with flag 4, and its
			// hit position is stored in tileMap[8].
			for (int i = 0; i < 5; i++) {
				if (i == 0) {
					arrowSprites.paintPart(g, buttonFrames[4],
							bubbleFlags[8] ? 1 : 0, cursorX,
							cursorY, 0);
					tileMap[4][0] = cursorX;
					tileMap[4][1] = cursorY;
					cursorX += buttonWidth + gapMedium;
				}
				if (i > 0 && i < 4) {
					digitSprites.paintPart(g, buttonFrames[i + 4],
							bubbleFlags[i + 4] ? 1 : 0, cursorX, cursorY, 0);
					tileMap[i + 4][0] = cursorX;
					tileMap[i + 4][1] = cursorY;
					cursorX += buttonWidth + gapMedium;
				}
				if (i >= 4) {
					digitSprites.paintPart(g, 3, bubbleFlags[4] ? 1 : 0,
							640 - (digitSprites.getWidth(0) + 15),
							cursorY, 0);
					tileMap[i + 4][0] = 640
							- (digitSprites.getWidth(0) + 2);
					tileMap[i + 4][1] = cursorY;
				}
			}
			break;

		case 3:
			if (locked)
				scrollOffset += 40;
			if (busy)
				scrollOffset -= 40;
			drawSpriteSet(backgroundSprite, g);
			boardX = baseX;
			boardY = baseY;
			gridX = boardX + 50;
			gridY = boardY + 5;
			rowHeight = shopSprite.getHeight(0);
			scrollLimitY = shopSprite.getWidth(0);
			midX = gridX + rowHeight / 2;
			midY = gridY + rowHeight / 4;
			int primitiveBase = 0;
			int count = 0;
			boardX -= scrollOffset;
			gridX -= scrollOffset;
			midX -= scrollOffset;
			// scrollOffset moves 40 per frame, so it reaches 640 and 0 exactly only because 640 is
			// 16 steps. A different step or page width must keep that ratio.
			if (scrollOffset == 640 && locked) {
				locked = false;
				phase = 2;
			}
			if (scrollOffset == 0 && busy) {
				busy = false;
				phase = 1;
			}
			if (scrollOffset == 640) {
				busy = false;
				phase = 2;
			}
			// Without the flag, the first level cell is always shown as cleared.
			if (!active)
				cellCleared[0] = true;
			// two pages of level cells, side by side
			while (count < 2) {
				arrowSprites.paintPart(g, count == 0 ? 1 : 3,
						count == 0 ? (menuLit ? 1 : 0)
								: (choicePending ? 1 : 0), boardX - scaleX(4),
						180 - buttonHeight2 / 2, 0);
				// Right-hand arrows are drawn only while phase is 1, so none show once the grid
				// has scrolled to the second page.
				if (phase == 1)
					arrowSprites.paintPart(g, count == 0 ? 2 : 1,
							count == 0 ? (actionPending ? 1 : 0)
									: (menuLit ? 1 : 0), boardX + scaleX(80),
							180 - buttonHeight2 / 2, 0);
				for (int y = 0; y < 3; y++) {
					for (int x = 0; x < 5; x++) {
						// primitiveBase runs 1 to 30 across both pages (2 pages of 3 rows by 5),
						// so hitBoxes and cellCleared must hold at least 30 entries.
						primitiveBase++;
						if (!PlayerStore.isLocked(primitiveBase - 1)) {
							// The cell pitch is the tile width plus 35 across and the tile height
							// plus 30 down. For example, cell x = 2, y = 1 sits at gridX + 2 * (w
							// + 35), gridY + (h + 30).
							hitBoxes[primitiveBase - 1][0] = gridX
									+ (scrollLimitY + 35) * x;
							hitBoxes[primitiveBase - 1][1] = gridY
									+ (rowHeight + 30) * y;
							shopSprite.paintPart(g, 1, 0, gridX
									+ (scrollLimitY + 35) * x, gridY
									+ (rowHeight + 30) * y, 0);
						} else {
							hitBoxes[primitiveBase - 1][0] = gridX
									+ (scrollLimitY + 35) * x;
							hitBoxes[primitiveBase - 1][1] = gridY
									+ (rowHeight + 30) * y;
							shopSprite.paintPart(g, 0,
									cellCleared[primitiveBase - 1] ? 1 : 0,
									gridX + (scrollLimitY + 35) * x,
									gridY + (rowHeight + 30) * y,
									0);
							shopSprite.paintPart(g, 3, 0, gridX
									+ (scrollLimitY + 35) * x, gridY
									+ (rowHeight + 30) * y, 0);
							shopSprite.paintPart(g, 3, 1, gridX
									+ (scrollLimitY + 35) * x, gridY
									+ (rowHeight + 30) * y, 0);
							shopSprite.paintPart(g, 3, 2, gridX
									+ (scrollLimitY + 35) * x, gridY
									+ (rowHeight + 30) * y, 0);

							for (int i = 0; i < PlayerStore
									.getStars(primitiveBase - 1); i++)
								shopSprite.paintPart(g, 2, i, gridX
										+ (scrollLimitY + 35) * x, gridY
										+ (rowHeight + 30) * y, 0);
							textRenderer.drawText(g, "" + (primitiveBase),
									midX - 10
											+ ((scrollLimitY + 35) * x),
									midY + (rowHeight + 30) * y, 0x01);
						}
					}
				}
				// Each page is one 640-pixel screen wide, so the second page waits just off the
				// right edge until it is scrolled in.
				boardX += 640;
				gridX += 640;
				midX += 640;
				count++;
			}
			break;

		case 4: {
			long ms = System.currentTimeMillis();

			// blinkPeriod drops by one for each 150 ms that passes while animating, and stops at
			// 0.
			if (ms - lastBlinkTime > 150 && animating) {
				if (blinkPeriod > 0)
					blinkPeriod--;
				lastBlinkTime = ms;
			}

			paintWorld(g);
			break;
		}

		case 5:
			drawMenu(g);
			break;

		case 6:
			paintSlidingScreens(g);
			if (helpPressed || actionLocked)
				updateSlide();
			break;

		case 7:
			paintHighScores(g);
			break;

		case 8:
			paintStarGoals(g);
			break;

		case 9:
			lineGap = 5;
			menuSpacing = 5;
			drawSpriteSet(backgroundSprite, g);
			drawBox(g, scaleX(20), scaleY(10), scaleX(60), scaleY(80), false);
			g.drawImage(logoImage, scaleX(30), scaleY(12), 0);
			textRenderer.drawText(g, "VERSION - 1.0", scaleX(50),
					scaleY(70), 1);
			textRenderer.drawText(g, "DESIGNED AND DEVELOPED BY", scaleX(50),
					scaleY(75), 1);
			textRenderer.drawText(g, "ACME GAME WORKS",
					scaleX(50), scaleY(80), 1);
			arrowSprites.paintPart(g, 1, backPressed ? 1 : 0, arrowX, arrowY, 0);
			break;

		case 10:
			lineGap = 5;
			menuSpacing = 5;
			drawSpriteSet(backgroundSprite, g);
			textRenderer.drawText(g, "CONCEPT BY:", textCenterX, scaleY(10), 1);
			textRenderer.drawText(g, "ACME GAME WORKS",
					textCenterX, scaleY(13)
							+ textRenderer.getLineHeight() + lineGap, 1);
			textRenderer.drawText(g, "ART & DESIGN BY:", textCenterX,
					scaleY(30), 1);
			textRenderer.drawText(g, "ALEX MORGAN", textCenterX,
					scaleY(33)
							+ textRenderer.getLineHeight() + lineGap, 1);
			textRenderer.drawText(g, "JAMIE REED", textCenterX,
					scaleY(33)
							+ (textRenderer.getLineHeight() + lineGap) * 2, 1);
			textRenderer.drawText(g, "DEVELOPED BY:", textCenterX,
					scaleY(40) + (textRenderer.getLineHeight() + lineGap)
							* 3, 1);
			textRenderer.drawText(g, "CHRIS LANE", textCenterX,
					scaleY(43) + (textRenderer.getLineHeight() + lineGap)
							* 4, 1);
			textRenderer.drawText(g, "DANA PRICE", textCenterX,
					scaleY(43) + (textRenderer.getLineHeight() + lineGap)
							* 6, 1);
			textRenderer.drawText(g, "ROBIN HALE", textCenterX,
					scaleY(43) + (textRenderer.getLineHeight() + lineGap)
							* 7, 1);
			textRenderer.drawText(g, "CASEY WOOD", textCenterX,
					scaleY(43) + (textRenderer.getLineHeight() + lineGap)
							* 5, 1);
			textRenderer.drawText(g, "TAYLOR BROOKS", textCenterX,
					scaleY(43) + (textRenderer.getLineHeight() + lineGap)
							* 8, 1);

			arrowSprites.paintPart(g, 1, backPressed ? 1 : 0, arrowX, arrowY, 0);

			break;

		case 11:
			break;

		case 12:
			// This state clears gameRunning and paused on every frame it is drawn.
			gameRunning = false;
			paused = false;
			drawButtons(g);
			break;

		case 13:
			facebookX = scaleX(42);
			facebookY = scaleY(85);
			drawSpriteSet(backgroundSprite, g);
			drawRing(hudX, hudY, hudWidth, hudHeight, g);
			hudSprite.paintFlipped(g, 0, 0, hudX + 8, hudY + 2, 0);
			hudSprite.paintFlipped(g, 0, 1, hudX + 8 + hudSprite.getWidth(0),
					hudY + 2, 0);
			hudSprite.paint(g, 1,
					hudX + hudWidth - hudSprite.getWidth(1) / 6, hudY
							+ hudSprite.getHeight(0), 0);
			// hudY starts at -300 and slides down 20 per frame, then 10 per frame near the top.
			if (hudY < scaleY(0))
				hudY += 20;
			if (hudY >= scaleY(0) && hudY < scaleY(3))
				hudY += 10;
			// The text, image and back arrow appear only when hudY equals exactly 10, so the
			// slide-in steps must land on that value.
			if (hudY == 10) {
				textRenderer.drawText(g, "MISSION ACCOMPLISHED.", scaleX(47),
						scaleY(32), 1);
				textRenderer
						.drawWrappedText(
								g,
								"That was a colossal effort. This mission would not have been possible without the shear genius & superhero like you.",
								scaleX(22), scaleY(42), scaleX(47), scaleY(42),
								1);
				textRenderer.drawText(g, "Like us", scaleX(48), scaleY(75), 1);
				g.drawImage(facebookImage, facebookX, facebookY, 0);
				arrowSprites.paintPart(g, 8, backPressed ? 1 : 0, arrowX,
						arrowY, 0);
			}

			break;

		case 14:
			drawSpriteSet(backgroundSprite, g);

			// Each tutorial panel belongs to one specific level. Levels without a case get only
			// the background.
			if (currentLevel == 1) {
				if (menuIndex == 0) {
					drawBox(g, panelX - 20, panelY - 10, boxWidth, boxHeight,
							true);
					enemySprite.paintPart(g, 0, 0, panelX + 20, boardY, 0);
					enemySprite.paintPart(g, 1, 0, panelX + 200, boardY + 20, 0);
					enemySprite.paintPart(g, 2, 0, panelX + 60, boxHeight, 0);
				} else if (menuIndex == 1) {
					drawBox(g, panelX - 20, panelY - 10, boxWidth, boxHeight,
							true);
					arrowSprite.paintPart(g, 0, 0, panelX, panelY + boxHeight
							/ 2 - arrowSprite.getHeight(0), 0);

					arrowSprite.paintPart(g, 1, 0, panelX, panelY + boxHeight
							/ 2, 0);
					scoreSprite.paintPart(g, 0, 0, panelX - 20
							+ arrowSprite.getWidth(1)
							+ arrowSprite.getWidth(0) - 20, panelY + boxHeight
							/ 2 - arrowSprite.getHeight(0), 0);
				}
			}
			if (currentLevel == 2) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				characterSprite.paint(g, 0, scaleX(48), scaleY(35), 0);
				characterSprite.paint(g, 1, scaleX(45), scaleY(55), 0);
			}
			if (currentLevel == 6) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				canvasLayer.paint(g, 0, scaleX(50), scaleY(35), 0);
			}
			if (currentLevel == 7) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				characterSprite.paint(g, 8, scaleX(48), scaleY(35), 0);
				characterSprite.paint(g, 9, scaleX(45), scaleY(50), 0);
			}
			if (currentLevel == 11) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				countSprite.paint(g, 0, scaleX(45), scaleY(35), 0);
			}
			if (currentLevel == 14) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				heartSprite.paint(g, 0, scaleX(39), scaleY(40), 0);
			}

			if (currentLevel == 17) {
				drawBox(g, panelX - 20, panelY - 10, boxWidth, boxHeight, true);
				bigSprite.paint(g, 0, scaleX(25), scaleY(30), 0);
				bigSprite.paint(g, 1, scaleX(55), scaleY(40), 0);
			}
			if (currentLevel == 19) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				characterSprite.paint(g, 2, scaleX(48), scaleY(35), 0);
				characterSprite.paint(g, 3, scaleX(42), scaleY(50), 0);
			}
			if (currentLevel == 24) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				characterSprite.paint(g, 4, scaleX(48), scaleY(35), 0);
				characterSprite.paint(g, 5, scaleX(42), scaleY(50), 0);
			}
			if (currentLevel == 28) {
				drawBox(g, scaleX(35), scaleY(30), boxWidth / 2, boxHeight / 2,
						true);
				characterSprite.paint(g, 6, scaleX(48), scaleY(35), 0);
				characterSprite.paint(g, 7, scaleX(45), scaleY(50), 0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Stores the drag position; while the game is running, bodies with shape
	 * id 20 follow the pointer's x co-ordinate.
	 */
	protected final void pointerDragged(int x, int y) {
		// x goes into cameraY and y into pointerDownY; the names do not match the axes.
		cameraY = x;
		pointerDownY = y;

		switch (ActorType.state) {

		case 4:
			// actors[actorCount] is read before the loop, so actorCount must be a valid index. Its
			// point count gates every move below.
			Point[] p = actors[actorCount].body.getPoints();

			// Only the first count minus this level's size (plus levelOffset) actors are scanned.
			for (int i = 0; i < level.getCount()
					- (LevelData.sizes[currentLevel - 1] + levelOffset); i++) {
				if (animating == true
						&& p.length == 1
						&& actors[i].body.getShape().getId() == 20
						&& cameraY < 628 && cameraY > 12
						&& scrollY > buttonHeight2) {

					// The new y is the shape id, which the test above fixes at 20.
					actors[i].body.setPosition(Point.at(cameraY,
							actors[i].body.getShape().getId()));
					actors[i].body.setActive(false);
				}
			}

			// This is set on any drag in state 4, whether or not an actor moved.
			gameOver = true;
			break;

		default:
			break;

		}
	}


}
