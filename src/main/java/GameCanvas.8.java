import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas principal del juego.
 * Gestiona el input táctil según la pantalla activa.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener, AppLifecycle {

    // ==================== Level / world state ====================

    private static int defaultStep = 10;

    private GameScreen gameScreen;
    private LevelRenderer levelRenderer;
    private MIDlet midlet;

    // --- Touch / pointer input state ---
    private int pointerX;
    private int pointerY;
    private int camY;
    private int movY;

    private boolean flgAltOption = false;

    private int originX;
    private int originY;

    // --- Level actors ---
    private Piece[] pieces;
    private Prop[] props;

    /** Index of the last piece placed in {@link #pieces}. */
    private int pieceCount = 0;

    private int currentLevel = 0;

    private int[][] cellValues;
    private int[][] cellStates;

    // --- Button metrics ---
    private int buttonHeight;
    private int buttonWidth;

    // --- Menu / panel animation flags ---
    private boolean flgScreenChange;
    private boolean flgMenuSlideIn;
    private boolean flgMenuSlideOut;
    private boolean flgPanelSlideIn;
    private boolean flgPanelSlideOut;

    private SpriteSheet iconSprite;
    private SpriteSheet buttonSprite;

    private Image[] panelImages = new Image[5];

    // --- Input / transient screen flags ---
    private boolean flgActive;
    private boolean flgJumpObj;
    private boolean flgChoiceUp;
    private boolean jumpUp;
    private int menuPage = 1;
    private boolean flgKey;

    private boolean flgMenuNext = false;
    private boolean flgMenuThrow = false;
    private boolean flgMenuExit = false;
    private boolean flgMenuPrev = false;

    /** Vertical position of the side menu; touches are only accepted once it has fully slid in. */
    private int menuSlideY = -300;
    private int panelX = scaleX(43);

    private boolean flgArrowPressed;

    // --- Values read from the tracked bodies ---
    private int trackedY;
    private int otherY;
    private int trackedX;

    private int eventBonusX = 75;
    private int eventBonusY = 20;
    private int eventBonusFinalX = 25;
    private boolean flgEventBonusFall = false;

    private int arrowX = scaleX(90);
    private int arrowY = scaleY(0);

    // --- Three-button screens ---
    private int firstButtonX;
    private int firstButtonY;
    private int secondButtonX;
    private int secondButtonY;
    private int thirdButtonX;
    private int thirdButtonY;

    private boolean flgLBtn;
    private boolean flgRBtn;
    private boolean flgRightIconPressed;
    private boolean flgLeftIconPressed;

    private boolean flgDialogLeft = false;
    private boolean flgDialogRight = false;
    private boolean flgMeasured = false;
    private boolean flgDialogShown = false;
    private boolean flgBackEnabled = false;
    private boolean flgCanDrop = false;

    private int dropIndex = 0;

    private boolean flgLocked;

    private int buttonHitIndex;

    private int pieceSize = 22;
    private int pieceShape = 3;

    // ==================== Input (pointer) ====================

    protected final void pointerPressed(int x, int y) {
        // Presses are ignored entirely until flgActive is set; the coordinates are stored before
        // dispatch, so pointerX/pointerY update on every screen.
        if (flgActive) {
            this.pointerX = x;
            pointerY = y;
            // The label lets the inner side-menu switch leave this outer switch with "break
            // screenSwitch" instead of falling into the return after it.
            screenSwitch: switch (GameState.screen) {
                case 2:
                    if (!flgLocked) {
                        buttonHitIndex = hitIntroButton(x, y);
                        return;
                    }
                    break;
                case 3:
                    if (!flgMenuSlideOut && !flgMenuSlideIn) {
                        buttonHitIndex = hitMenuButton(x, y);
                        if (buttonHitIndex == 1) {
                            if (menuPage == 1) {
                                jumpUp = true;
                            }
                            if (menuPage == 2) {
                                flgChoiceUp = true;
                            }
                        }
                        if (buttonHitIndex == 2 && menuPage == 1) {
                            flgJumpObj = true;
                        }
                    }
                    // Runs on every press on this screen, even while the menu slides, so the level
                    // is reselected each time; a hitCell result of 0 gives level 1.
                    currentLevel = hitCell(x, y) + 1;
                    return;
                case 4:
                    {
                        // Drop a new piece when touching below the button bar
                        if (flgCanDrop && GameState.remaining >= 0) {
                            if (flgEventBonusFall) {
                                // A bonus fall always drops a size-12, shape-3 piece instead of
                                // the level's own shape.
                                pieceSize = 12;
                                pieceShape = 3;
                            } else {
                                pieceSize = 22;
                                // Level numbers are 1-based here, so currentLevel must be at least
                                // 1 and dropIndex within that level's row of pieceShapes.
                                pieceShape = LevelData.pieceShapes[currentLevel - 1][dropIndex];
                            }
                            // Both the stored movY and this press must lie below the button bar,
                            // and no dialog may be open, or no piece is created.
                            if (movY > buttonHeight && pointerY > buttonHeight && !flgDialogShown) {
                                // pieceCount holds the index of the last placed piece, so the new
                                // one goes one slot further; the array must have room for it.
                                pieces[pieceCount + 1] = new Piece(72, 20, pieceShape, pieceSize, false, false, eventBonusFinalX);
                                pieces[pieceCount + 1].body.setVelocity(Vec2.of(eventBonusX, eventBonusY));
                                // The body joins the physics world before pieceCount advances, so
                                // the slot and the world stay in step.
                                gameScreen.addBody(pieces[pieceCount + 1].body);
                                pieceCount = pieceCount + 1;
                                // Cleared so that one enabling allows exactly one piece.
                                flgCanDrop = false;
                            }
                        }
                        if (currentLevel == 10) {
                            // Two 40x20 hit boxes sit just below panelImages[0] at scaleY(30); at
                            // levels 10 and 20 they respond even when no dialog is shown, and
                            // panelImages[0] must be loaded.
                            if (x > scaleX(29) + 3 && x < scaleX(29) + 3 + 40 && y > scaleY(30) + panelImages[0].getHeight()
                                    && y < scaleY(30) + panelImages[0].getHeight() + 20) {
                                flgDialogLeft = true;
                            }
                            if (x > scaleX(64) + 3 && x < scaleX(64) + 3 + 40 && y > scaleY(30) + panelImages[0].getHeight()
                                    && y < scaleY(30) + panelImages[0].getHeight() + 20) {
                                flgDialogRight = true;
                            }
                        }
                        if (currentLevel == 20) {
                            if (x > scaleX(29) + 3 && x < scaleX(29) + 3 + 40 && y > scaleY(30) + panelImages[0].getHeight()
                                    && y < scaleY(30) + panelImages[0].getHeight() + 20) {
                                flgDialogLeft = true;
                            }
                            if (x > scaleX(64) + 3 && x < scaleX(64) + 3 + 40 && y > scaleY(30) + panelImages[0].getHeight()
                                    && y < scaleY(30) + panelImages[0].getHeight() + 20) {
                                flgDialogRight = true;
                            }
                        }
                        // Level 30 has a single centred box at scaleX(44) and responds only while
                        // the dialog is shown.
                        if (flgDialogShown && currentLevel == 30 && x > scaleX(44) && x < scaleX(44) + 40 && y > scaleY(30) + panelImages[0].getHeight()
                                && y < scaleY(30) + panelImages[0].getHeight() + 20) {
                            flgDialogLeft = true;
                        }
                        // Read the current values of the tracked bodies
                        int bodyCount = gameScreen.getBodyCount();
                        PhysicsBody[] bodies = gameScreen.getBodies();
                        // Levels 12, 13, 25 and 27 track a horizontal position; all other levels
                        // track the vertical positions of two bodies.
                        if (currentLevel == 12) {
                            for (int i = 0; i < bodyCount; i++) {
                                if (bodies[i].getUserData().getId() == GameState.selectedBodyId) {
                                    trackedX = bodies[i].getPosition().getX();
                                }
                            }
                        } else if (currentLevel == 25) {
                            for (int i = 0; i < bodyCount; i++) {
                                if (bodies[i].getUserData().getId() == GameState.selectedBodyId) {
                                    trackedX = bodies[i].getPosition().getX();
                                }
                            }
                        } else if (currentLevel == 13) {
                            for (int i = 0; i < bodyCount; i++) {
                                if (bodies[i].getUserData().getId() == GameState.selectedBodyId) {
                                    trackedX = bodies[i].getPosition().getX();
                                }
                            }
                        } else if (currentLevel == 27) {
                            for (int i = 0; i < bodyCount; i++) {
                                if (bodies[i].getUserData().getId() == GameState.selectedBodyId) {
                                    trackedX = bodies[i].getPosition().getX();
                                }
                            }
                        } else {
                            for (int i = 0; i < bodyCount; i++) {
                                if (bodies[i].getUserData().getId() == GameState.selectedBodyId) {
                                    trackedY = bodies[i].getPosition().getY();
                                }
                            }
                            for (int i = 0; i < bodyCount; i++) {
                                if (bodies[i].getUserData().getId() == GameState.secondBodyId) {
                                    otherY = bodies[i].getPosition().getY();
                                }
                            }
                        }
                        // Set whether or not a matching body was found.
                        flgMeasured = true;
                        // The corner icons use the size of frame 4 of buttonSprite; the strict
                        // comparisons exclude the edge pixels.
                        if (this.pointerX > scaleX(92) && this.pointerX < scaleX(92) + buttonSprite.getFrameWidth(4) && pointerY > scaleY(0) && pointerY < scaleY(0) + buttonSprite.getFrameHeight(4) && !flgDialogShown) {
                            flgRightIconPressed = true;
                        }
                        if (this.pointerX > scaleX(0) && this.pointerX < scaleX(0) + buttonSprite.getFrameWidth(4) && pointerY > scaleY(0) && pointerY < scaleY(0) + buttonSprite.getFrameHeight(4) && !flgDialogShown) {
                            flgLeftIconPressed = true;
                            return;
                        }
                        break;
                    }
                case 5:
                    // The side menu only takes touches once every open/close/show/hide animation
                    // has finished and it rests at scaleY(6) + 9.
                    if (!GameState.flgOpening && !GameState.flgClosing && !GameState.flgShowing && !GameState.flgHiding && menuSlideY == scaleY(6) + 9) {
                        switch (hitSideMenu(x, y)) {
                            case 3:
                                flgMenuExit = true;
                                break screenSwitch;
                            case 4:
                                flgMenuPrev = true;
                                break screenSwitch;
                            case 5:
                                flgMenuNext = true;
                                break screenSwitch;
                            case 6:
                                flgMenuThrow = true;
                                break screenSwitch;
                            case 7:
                                jumpUp = true;
                                break screenSwitch;
                            case 8:
                                // Without flgBackEnabled this entry does nothing, but the press is
                                // still consumed by the return below.
                                if (flgBackEnabled) {
                                    flgJumpObj = true;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                case 6:
                    if (!flgPanelSlideIn && !flgPanelSlideOut) {
                        buttonHitIndex = hitPanelButton(x, y);
                        if (buttonHitIndex == 1) {
                            if (menuPage == 1) {
                                jumpUp = true;
                            }
                            if (menuPage == 2) {
                                flgChoiceUp = true;
                            }
                            // On page 3, button 1 behaves as on page 2, and button 2 is ignored.
                            if (menuPage == 3) {
                                flgChoiceUp = true;
                            }
                        }
                        if (buttonHitIndex == 2) {
                            if (menuPage == 1) {
                                flgJumpObj = true;
                            }
                            if (menuPage == 2) {
                                flgJumpObj = true;
                                return;
                            }
                        }
                    }
                    break;
                case 7:
                    // The three buttons share buttonWidth/buttonHeight. Each box is tested
                    // separately, so overlapping boxes can set more than one flag from one press.
                    if (x > firstButtonX && x < firstButtonX + buttonWidth && y > firstButtonY && y < firstButtonY + buttonHeight) {
                        jumpUp = true;
                    }
                    if (x > secondButtonX && x < secondButtonX + buttonWidth && y > secondButtonY && y < secondButtonY + buttonHeight) {
                        flgLBtn = true;
                    }
                    if (x > thirdButtonX && x < thirdButtonX + buttonWidth && y > thirdButtonY && y < thirdButtonY + buttonHeight) {
                        flgRBtn = true;
                        return;
                    }
                    break;
                case 8:
                    if (x > firstButtonX && x < firstButtonX + buttonWidth && y > firstButtonY && y < firstButtonY + buttonHeight) {
                        jumpUp = true;
                    }
                    if (x > secondButtonX && x < secondButtonX + buttonWidth && y > secondButtonY && y < secondButtonY + buttonHeight) {
                        flgLBtn = true;
                    }
                    if (x > thirdButtonX && x < thirdButtonX + buttonWidth && y > thirdButtonY && y < thirdButtonY + buttonHeight) {
                        flgRBtn = true;
                        return;
                    }
                    break;
                case 9:
                    // The arrow's hit box reuses the generic button size rather than a size of its
                    // own.
                    if (x > arrowX && x < arrowX + buttonWidth && y > arrowY && y < arrowY + buttonHeight) {
                        flgArrowPressed = true;
                        return;
                    }
                    break;
                case 10:
                    if (x > arrowX && x < arrowX + buttonWidth && y > arrowY && y < arrowY + buttonHeight) {
                        flgArrowPressed = true;
                        return;
                    }
                    break;
                case 12:
                    // Level selection by touch is skipped while flgKey is set.
                    if (!flgKey) {
                        handleLevelSelect(x, y);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
