import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Touch handling for the game's canvas. Every screen keeps its state in ActorType.state, and each
 * release is routed by that value. Hit boxes use strict comparisons, so a touch exactly on a
 * button edge misses.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener, AppLifecycle {
	private static int MAX_LEVEL = 10;

	private static SpriteSheet board;

	private LevelRenderer levelFile;

	private GameScreen level;

	private MIDlet midlet;

	private boolean gameOver = false;

	private int gesture;
	private int scrollY;
	private int cameraY;
	private int animTick;
	private int menuIndex2 = 0;
	private int actorCount = 0;
	private int currentLevel = 0;
	private int[][] collisionMap;

	private boolean[] bpr;
	private int buttonHeight2;
	private int buttonWidth;
	private boolean decHeld;
	private boolean exitLit;
	private boolean animating;
	private boolean leftHeld;
	private boolean helpPressed;
	private boolean actionLocked;
	/**
	 * Index i gates the notice screen for one level: 0→1, 1→2, 2→6, 3→7, 4→11, 5→14, 6→17, 7→19,
	 * 8→24, 9→28. The same mapping is written out in states 3, 5 and 14 and must stay the same in
	 * all three.
	 */
	private boolean[] checkpointFlags;
	private HttpRequest request;
	private SpriteSheet barImage;
	private SpriteSheet menuBtnImage;
	private SpriteSheet burstTrimmed;
	private SpriteSheet background;
	private SpriteSheet helpBackBtn;
	private Image facebookImage;
	private SpriteSheet arrowSprites;

	private int[][] buttonCoords = new int[ActorType.COUNT][2];
	private Image[] bannerImages = new Image[5];
	private boolean inputEnabled;
	private int levelScrollX;
	private int scrollOffset;
	private int baseX;
	private int baseY;
	private int pageStart = 1;
	private int selectedIndex = 0;
	private String playerName;
	private String feedbackName;
	private boolean menuLit;
	private int phase = 1;
	private int boardX;
	private int boardY;
	private int gridX;
	private int gridY;
	private boolean animating2;

	/**
	 * Start position of the end-of-level panel. State 5 accepts button taps only once this equals
	 * scaleY(6) + 9, its resting position.
	 */
	private int gravityStartX = -300;

	private Form form;
	private Form feedbackForm;

	private TextField tf;
	private TextField tf2;
	private TextField feedbackField;
	private Command command;

	/**
	 * Tells the shared OK command which form is open: false for the name form, true for the
	 * feedback form.
	 */
	private boolean feedbackMode;
	private boolean feedbackShown;
	private boolean backHeld;

	/**
	 * Counts taps on the level 1 notice. Level 1 starts only on the second tap.
	 */
	private int menuIndex3 = 0;

	private int arrowX = scaleX(90);
	private int arrowY = scaleY(0);
	private int buttonX;
	private int buttonY;
	private int firstX;
	private int firstY;
	private int fiveBtnX;
	private int listY;
	private int plusX;
	private int plusY;
	private boolean minusLit;
	private boolean plusLit;
	private int facebookX;
	private int facebookY;
	private boolean hudEnabled = false;
	private boolean locked;
	private boolean restartHeld;
	private boolean leftBannerFlipped = false;
	private boolean moreAppsHeld = false;
	private boolean bannerVisible = false;
	Displayable currentDisplayable;
	private boolean adShown;
	private boolean adPending = false;
	private boolean dropping;
	private int buttonX2;

	/**
	 * Releases are ignored until inputEnabled is set. States 1 and 11 do nothing here.
	 */
	protected final void pointerReleased(int x, int y) {
		if (inputEnabled) {
			switch (ActorType.state) {
			case 1:
				return;

			case 2: { // main menu
				clearState();
				// While the menu drops in, no new hit test runs and the previous buttonX2 is
				// handled again.
				if (!dropping) {
					buttonX2 = checkButtonHit(x, y);
				}
				switch (buttonX2) {
				case 1:
					clearState();
					ActorType.state = 3;
					break;
				case 2:
					clearState();
					ActorType.state = 7;
					if (ActorType.enabled) {
						try {
							// With no stored player, the scores are requested as guest. The break
							// ends this case at once.
							if (PlayerStore.recordStore.getNumRecords() == 0) {
								request = new HttpRequest(
										"xxxx://scores.example/ScoreCenter/index.php?gamename=FrozenPenguin2&&player=guest&&score=1250&&data=show&&uid=1587122",
										false);
								request.start(0);
								ActorType.state = 7;
								break;
							}

							PlayerStore.getName();
							// The uid is the stored name followed by the score, e.g. name "abc"
							// and score 40 give "abc40".
							String uid = PlayerStore.getName().concat("" + PlayerStore.getScore());
							String outputDisplay = "xxxx://scores.example/ScoreCenter/shownew.php?gamename=FrozenPenguin2&&player="
									+ PlayerStore.getName() + "&&score=1250&&data=show&&uid=" + uid;
							request = new HttpRequest(outputDisplay, false);
							request.start(0);
							ActorType.state = 7;
						} catch (RecordStoreNotOpenException e) {
							e.printStackTrace();
						}
					}
					break;
				case 3:
					clearState();
					ActorType.state = 6;
					break;
				case 4:
					clearState();
					ActorType.state = 8;
					break;
				case 5:
					clearState();
					try {
						// If the platform cannot open the link, the tap is dropped silently and
						// the menu stays as it is.
						midlet.platformRequest(ActorType.urlA);
					} catch (ConnectionNotFoundException e1) {
					}
					break;
				case 6:
					clearState();
					try {
						midlet.platformRequest(ActorType.urlB);
					} catch (ConnectionNotFoundException e1) {
					}
					break;
				case 7:
					clearState();
					ActorType.state = 9;
					break;
				case 8:
					clearState();
					ActorType.state = 10;
					break;
				case 9: {
					clearState();
					Hashtable props = new Hashtable();
					props.put("zoneId", "YOUR_ZONE_ID");
					props.put("showAt", "end");
					new AdView(midlet, props);
					break;
				}
				default:
					break;
				}
				return;
			}

			case 3: // level select
				if (!leftHeld && !animating) {
					clearState();
					buttonX2 = hitMenuButton(x, y);

					if (buttonX2 == 1) {
						if (phase == 1) {
							resetLayout();
							dropping = true;
							ActorType.state = 2;
						}
						if (phase == 2) {
							animating = true;
						}
					}

					if (buttonX2 == 2 && phase == 1) {
						leftHeld = true;
					}

					// hitCell returns a zero-based cell, so cell 0 is level 1.
					currentLevel = hitCell(x, y) + 1;

					// isUnlocked takes the zero-based index, hence currentLevel - 1.
					if (currentLevel <= 30 && PlayerStore.isUnlocked(currentLevel - 1)) {
						// these levels show a notice screen before they start
						if ((currentLevel == 1 && checkpointFlags[0])
								|| (currentLevel == 2 && checkpointFlags[1])
								|| (currentLevel == 6 && checkpointFlags[2])
								|| (currentLevel == 7 && checkpointFlags[3])
								|| (currentLevel == 11 && checkpointFlags[4])
								|| (currentLevel == 14 && checkpointFlags[5])
								|| (currentLevel == 17 && checkpointFlags[6])
								|| (currentLevel == 19 && checkpointFlags[7])
								|| (currentLevel == 24 && checkpointFlags[8])
								|| (currentLevel == 28 && checkpointFlags[9])) {

							// Instead of starting the level, this shows the notice. State 14
							// clears the flag, so later taps on the same level start it directly.
							ActorType.state = 14;
							return;
						}
						startLevel();
						clearState();
						return;
					}
				}
				break;

			case 4: { // in game
				if (gameOver) {
					dropBodies();
				}
				locked = false;
				restartHeld = false;

				// Pause arrow at the top right. It works only with the HUD on and no banner
				// showing. It also clears all four pause-button highlights.
				if (hudEnabled && x > scaleX(92) && x < scaleX(92) + arrowSprites.getFrameWidth(0)
						&& y > scaleY(0) && y < scaleY(0) + arrowSprites.getFrameHeight(0) && !bannerVisible) {
					animating2 = true;
					ActorType.state = 12;
					for (int i = 0; i < 4; i++) {
						bpr[i] = false;
					}
				}
				// Restart arrow at the top left, with the same conditions as the pause arrow.
				if (hudEnabled && x > scaleX(0) && x < scaleX(0) + arrowSprites.getFrameWidth(0)
						&& y > scaleY(0) && y < scaleY(0) + arrowSprites.getFrameHeight(0) && !bannerVisible) {
					animating2 = true;
					gameOver = false;
					startLevel();
				}

				// Levels 1 and 30 open with a button that must be tapped before the HUD reacts.
				if (currentLevel == 1 && x > buttonX && x < buttonX + buttonWidth && y > buttonY
						&& y < buttonY + buttonHeight2) {
					decHeld = false;
					hudEnabled = true;
				}
				if (currentLevel == 30 && x > buttonX && x < buttonX + buttonWidth && y > buttonY
						&& y < buttonY + buttonHeight2) {
					exitLit = false;
					hudEnabled = true;
				}

				// Banners after levels 10 and 20. The main button leads to the level-end screen,
				// and two 40×20 link buttons sit just below the banner image.
				if (bannerVisible && (currentLevel == 10 || currentLevel == 20)) {
					if (x > buttonX && x < buttonX + buttonWidth && y > buttonY && y < buttonY + buttonHeight2) {
						bannerVisible = false;
						ActorType.state = 5;
					}
					if (currentLevel == 10) {
						if (x > scaleX(29) + 3 && x < scaleX(29) + 3 + 40 && y > scaleY(30) + bannerImages[0].getHeight()
								&& y < scaleY(30) + bannerImages[0].getHeight() + 20) {
							leftBannerFlipped = false;
							try {
								midlet.platformRequest(ActorType.urlC);
							} catch (ConnectionNotFoundException e1) {
							}
						}
						if (x > scaleX(64) + 3 && x < scaleX(64) + 3 + 40 && y > scaleY(30) + bannerImages[0].getHeight()
								&& y < scaleY(30) + bannerImages[0].getHeight() + 20) {
							moreAppsHeld = false;
							try {
								midlet.platformRequest(ActorType.urlD);
							} catch (ConnectionNotFoundException e1) {
							}
						}
					}
					if (currentLevel == 20) {
						if (x > scaleX(29) + 3 && x < scaleX(29) + 3 + 40 && y > scaleY(30) + bannerImages[0].getHeight()
								&& y < scaleY(30) + bannerImages[0].getHeight() + 20) {
							leftBannerFlipped = false;
							try {
								midlet.platformRequest(ActorType.urlE);
							} catch (ConnectionNotFoundException e1) {
							}
						}
						if (x > scaleX(64) + 3 && x < scaleX(64) + 3 + 40 && y > scaleY(30) + bannerImages[0].getHeight()
								&& y < scaleY(30) + bannerImages[0].getHeight() + 20) {
							moreAppsHeld = false;
							try {
								midlet.platformRequest(ActorType.urlF);
							} catch (ConnectionNotFoundException e1) {
							}
						}
					}
					// This leaves state 4 so the level-30 banner test below cannot also run for
					// the same tap.
					break;
				}
				// The level-30 banner leads to state 13 instead of the level-end screen and has a
				// single link button.
				if (bannerVisible && currentLevel == 30) {
					if (x > buttonX && x < buttonX + buttonWidth && y > buttonY && y < buttonY + buttonHeight2) {
						bannerVisible = false;
						ActorType.state = 13;
					}
					if (x > scaleX(44) && x < scaleX(44) + 40 && y > scaleY(30) + bannerImages[0].getHeight()
							&& y < scaleY(30) + bannerImages[0].getHeight() + 20) {
						leftBannerFlipped = false;
						try {
							midlet.platformRequest(ActorType.urlG);
						} catch (ConnectionNotFoundException e1) {
						}
					}
				}
			}
				break;

			case 5: { // level end
				clearState();
				// A tap on the button dismisses whichever popup flag is set and clears all popup
				// flags together.
				if ((ActorType.flagA || ActorType.flagG || ActorType.flagC || ActorType.flagB)
						&& x > buttonX && x < buttonX + buttonWidth && y > buttonY && y < buttonY + buttonHeight2) {
					ActorType.enabled = true;
					ActorType.flagD = false;
					ActorType.flagB = false;
					ActorType.flagG = false;
					ActorType.flagC = false;
					ActorType.flagA = false;
				}
				// buttons react only once the panel has finished sliding in
				if (!ActorType.flagA && !ActorType.flagG && !ActorType.flagC && !ActorType.flagB
						&& gravityStartX == scaleY(6) + 9) {
					// Runs only with no popup open and the panel at rest.
					int sel = hitTestButton(x, y);
					switch (sel) {
					case 1:
						return;
					case 3:
						if (ActorType.enabled) {
							try {
								if (PlayerStore.recordStore.getNumRecords() == 0) {
									// Without a stored name, a name is asked for first. Score
									// submission then continues in the command listener.
									form = new Form("Please enter atleast three Words");
									// Names are limited to 9 characters.
									tf = new TextField("Your Name:", "", 9, TextField.ANY);
									command = new Command("OK", Command.OK, 1);
									feedbackMode = false;
									form.append(tf);
									form.addCommand(command);
									form.setCommandListener(this);
									Display.getDisplay(midlet).setCurrent(form);
									break;
								}
								playerName = PlayerStore.getName();
								submitScore();
							} catch (RecordStoreNotOpenException e) {
								e.printStackTrace();
							}
						}
						break;
					case 4: // feedback
						if (ActorType.enabled) {
							try {
								if (PlayerStore.recordStore.getNumRecords() == 0) {
									feedbackMode = true;
									feedbackForm = new Form("Please Fill The Details");
									tf2 = new TextField("Your Name:", "", 9, TextField.ANY);
									feedbackField = new TextField("FEEDBACK:", "", 150, TextField.ANY);
									command = new Command("OK", Command.OK, 1);
									feedbackForm.append(tf2);
									feedbackForm.append(feedbackField);
									feedbackForm.addCommand(command);
									feedbackForm.setCommandListener(this);
									Display.getDisplay(midlet).setCurrent(feedbackForm);
									break;
								}
								feedbackName = PlayerStore.getName();
								// The name is already known, so this form has only the feedback
								// field.
								feedbackShown = true;
								feedbackMode = true;
								feedbackForm = new Form("Please Fill The Details");
								feedbackField = new TextField("FEEDBACK:", "", 150, TextField.ANY);
								command = new Command("OK", Command.OK, 1);
								feedbackForm.append(feedbackField);
								feedbackForm.addCommand(command);
								feedbackForm.setCommandListener(this);
								Display.getDisplay(midlet).setCurrent(feedbackForm);
							} catch (RecordStoreNotOpenException e) {
								e.printStackTrace();
							}
						}
						break;
					case 5:
						try {
							midlet.platformRequest(ActorType.urlA);
						} catch (ConnectionNotFoundException e1) {
						}
						break;
					case 6: // retry
						startLevel();
						break;
					case 7: // back to main menu
						resetLayout();
						ActorType.state = 2;
						dropping = true;
						break;
					case 8: // next level
						// Next level works only while adPending is set.
						if (adPending) {
							// On levels 3, 6, 9 … the ad branch below runs and the level does not
							// advance.
							if (currentLevel % 3 != 0) {
								if (currentLevel < 30) {
									currentLevel++;
									if ((currentLevel == 1 && checkpointFlags[0])
											|| (currentLevel == 2 && checkpointFlags[1])
											|| (currentLevel == 6 && checkpointFlags[2])
											|| (currentLevel == 7 && checkpointFlags[3])
											|| (currentLevel == 11 && checkpointFlags[4])
											|| (currentLevel == 14 && checkpointFlags[5])
											|| (currentLevel == 17 && checkpointFlags[6])
											|| (currentLevel == 19 && checkpointFlags[7])
											|| (currentLevel == 24 && checkpointFlags[8])
											|| (currentLevel == 28 && checkpointFlags[9])) {

										ActorType.state = 14;
										ActorType.flagG = false;
										break;
									}
									startLevel();
									ActorType.flagG = false;
									break;
								}
								// Reached only when currentLevel is 30 or more and not a multiple
								// of three.
								ActorType.state = 2;
								ActorType.flagG = false;
								adPending = false;
								break;
							}
							// every third level shows an ad first
							adShown = true;
							// Kept so the display can return to this canvas after the ad.
							currentDisplayable = this;

							Hashtable props = new Hashtable();
							props.put("zoneId", "YOUR_ZONE_ID");
							props.put("showAt", "mid");
							new AdView(midlet, props);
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
				if (!helpPressed && !actionLocked) {
					clearState();
					buttonX2 = hitTestButton2(x, y);

					if (buttonX2 == 1) {
						if (phase == 1) {
							scrollOffset = 0;

							boardX = baseX;
							boardY = baseY;

							// The grid sits 55 px right of and 15 px above the board origin.
							gridX = boardX + 11 * 5;
							gridY = boardY - 3 * 5;

							phase = 1;
							ActorType.state = 2;
						}
						if (phase == 2) {
							actionLocked = true;
							updateSlide();
						}
						if (phase == 3) {
							actionLocked = true;
							updateSlide();
						}
					}

					if (buttonX2 == 2) {
						if (phase == 1) {
							helpPressed = true;
						}
						if (phase == 2) {
							System.out.println("  help tese  ");
							helpPressed = true;
							updateSlide();
							return;
						}
					}
				}
				break;

			case 7: {
				menuLit = false;
				minusLit = false;
				plusLit = false;

				if (x > firstX && x < firstX + buttonWidth && y > firstY && y < firstY + buttonHeight2) {
					ActorType.enabled = true;
					ActorType.flagB = false;
					pageStart = 1;
					ActorType.state = 2;
				}

				// pageStart never goes below 1.
				if (x > fiveBtnX && x < fiveBtnX + buttonWidth && y > listY && y < listY + buttonHeight2
						&& pageStart != 1) {
					pageStart = pageStart - 1;
				}
				// The window covers pageStart to pageStart + 4, so paging stops at pageCount - 4.
				// For example, 10 entries give a last pageStart of 6. It is also capped at 16.
				if (x > plusX && x < plusX + buttonWidth && y > plusY && y < plusY + buttonHeight2
						&& pageStart + 4 < ActorType.pageCount && pageStart <= 15) {
					pageStart = pageStart + 1;
					return;
				}
			}
				break;

			case 8: {
				menuLit = false;
				minusLit = false;
				plusLit = false;

				if (x > firstX && x < firstX + buttonWidth && y > firstY && y < firstY + buttonHeight2) {
					selectedIndex = 0;
					dropping = true;
					ActorType.state = 2;
				}

				if (x > fiveBtnX && x < fiveBtnX + buttonWidth && y > listY && y < listY + buttonHeight2
						&& selectedIndex > 0) {
					selectedIndex = selectedIndex - 1;
				}
				// selectedIndex stays within 0..7.
				if (x > plusX && x < plusX + buttonWidth && y > plusY && y < plusY + buttonHeight2
						&& selectedIndex < 7) {
					selectedIndex = selectedIndex + 1;
					return;
				}
			}
				break;

			case 9: {
				backHeld = false;

				if (x > arrowX && x < arrowX + buttonWidth && y > arrowY && y < arrowY + buttonHeight2) {
					menuLit = false;
					ActorType.state = 2;
					return;
				}
			}
				break;

			case 10: {
				backHeld = false;

				if (x > arrowX && x < arrowX + buttonWidth && y > arrowY && y < arrowY + buttonHeight2) {
					menuLit = false;
					ActorType.state = 2;
					return;
				}
			}
				break;

			case 12:
				// All highlights are cleared before the hit test, so the per-case clears below
				// repeat this.
				for (int i = 0; i < 4; i++) {
					bpr[i] = false;
				}
				if (!animating2) {
					buttonX2 = pressButton(x, y);
					switch (buttonX2) {
					case 1:
						bpr[0] = false;
						resetButtons();
						gameOver = false;
						ActorType.state = 4;
						break;
					case 2:
						bpr[1] = false;
						gameOver = false;
						startLevel();
						resetButtons();
						break;
					case 3:
						// Highlight index 3 belongs to this button and index 2 to case 4, unlike
						// the case numbers.
						bpr[3] = false;
						clearState();
						resetButtons();
						startLevel();
						resetLayout();
						dropping = true;
						ActorType.state = 2;
						break;
					case 4:
						bpr[2] = false;
						resetLevelState();
						resetButtons();
						// Levels 16–30 are on the second level-select page, which starts at scroll
						// 640.
						if (currentLevel > 15 && currentLevel <= 30) {
							levelScrollX = 640;
						} else {
							levelScrollX = 0;
						}
						ActorType.state = 3;
						break;
					default:
						break;
					}
					return;
				}
				break;

			case 13: {
				if (x > arrowX && x < arrowX + arrowSprites.getFrameWidth(8) && y > arrowY
						&& y < arrowY + arrowSprites.getFrameHeight(8)) {
					ActorType.state = 5;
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
				if (x > buttonX && x < buttonX + arrowSprites.getFrameWidth(8) && y > buttonY
						&& y < buttonY + arrowSprites.getFrameHeight(8)) {
					if (currentLevel == 1) {
						// menuIndex3 is not reset here, so after the second tap later taps on the
						// level 1 notice do not start the level.
						menuIndex3 = menuIndex3 + 1;
						if (menuIndex3 == 2) {
							checkpointFlags[0] = false;
							startLevel();
							clearState();
						}
					}
					if (currentLevel == 2) {
						checkpointFlags[1] = false;
						startLevel();
						clearState();
					}
					if (currentLevel == 6) {
						checkpointFlags[2] = false;
						startLevel();
						clearState();
					}
					if (currentLevel == 7) {
						checkpointFlags[3] = false;
						startLevel();
						clearState();
					}
					if (currentLevel == 11) {
						checkpointFlags[4] = false;
						startLevel();
						clearState();
					}
					if (currentLevel == 14) {
						checkpointFlags[5] = false;
						startLevel();
						clearState();
					}
					if (currentLevel == 17) {
						checkpointFlags[6] = false;
						startLevel();
						clearState();
					}
					if (currentLevel == 19) {
						checkpointFlags[7] = false;
						startLevel();
						clearState();
					}
					if (currentLevel == 24) {
						checkpointFlags[8] = false;
						startLevel();
						clearState();
					}
					if (currentLevel == 28) {
						checkpointFlags[9] = false;
						startLevel();
						clearState();
					}
				}
			}
				break;

			default:
				break;
			}
		}
	}

}
