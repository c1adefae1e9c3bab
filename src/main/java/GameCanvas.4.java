import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, AppLifecycle {
    /**
     * In paintWorld this is the number of rotation frames per quarter turn. The ramp and bomb
     * strips are cut as width / 10, so the two must stay equal.
     */
    private static int MAX_LEVEL = 10;
    private static Sprite board;
    private GameScreen level;
    private ScreenManager screenManager;
    private MIDlet midlet;
    private boolean started = false;
    private int screenWidth;
    private int screenHeight;
    private int mode;
    private boolean paused = false;
    private boolean gameRunning = false;
    private int introTimer;
    private int lastInputY;
    private int cursorX2;
    private int counter;
    private int starBannerTimer = 0;
    private Actor[] actors;
    private Effect[] effects;
    private int actorCount = 0;
    private int slabHitCount = 0;
    private int currentLevel = 0;
    private int[][] levelGrid;
    private int[][] levelGridAlt;
    private int guideLineY;
    private int guideLineX;
    private boolean pendingSubmit;
    private Icon bonusSprite;
    private Sprite burstSprite;
    private Sprite backgroundSprite;
    private Sprite arrowSprites;
    private Sprite starBadges;
    private TextRenderer textRenderer;
    private Sprite slabSprite;
    private Sprite effectSprite;
    private Sprite explosionSprite;
    private Icon leftPanel;
    private Icon centerPanel;
    private Icon rightPanel;
    private Debris[] debris;
    private LayerManager layerManager = null;
    private TiledLayer tiledLayer = null;
    /**
     * Tile lookup in paintWorld divides world positions by these, so they must equal the tile
     * layer's cell size.
     */
    private int cellWidth = 20;
    private int cellHeight = 20;
    private Image penguinImage;
    private Image penguinAltImage;
    private Image bombImage;
    private Image rampImage;
    private Image blackPenguinImage;
    private Image bannerImage;
    private Image[] bannerImages = new Image[5];
    private boolean onSolid;
    private long blinkPeriod = 1000L;
    private boolean[] levelUnlocked;
    private boolean slabBroken;
    private int slabFrame;
    private Icon secondaryPanel;
    private int menuCol = 0;
    private int menuRow = 0;
    private int menuCol2 = 0;
    private int menuRow2 = 0;
    private Sprite titleSprite;
    private String deviceModel;
    private int touchX;
    private int touchY;
    private int leftValue;
    private int rightValue;
    private int centerValue;
    private int effectCount = 0;
    private boolean animating = false;
    private boolean leftHeld;
    private boolean quitHeld;
    private boolean collectingStars;
    private int playerX = 0;
    private int playerY = 0;
    private boolean bossActive = false;
    private int panelX2 = scaleX(15);
    private int panelY2 = scaleY(15);
    private int panelW = scaleX(70);
    private int panelH = scaleY(70);
    private int bannerSrcLeft = 0;
    private int bannerSrcRight = 0;
    private boolean leftBannerFlipped = false;
    private boolean moreAppsHeld = false;
    private double aimAngleA;
    private double aimAngleB;
    private Contact contact;
    private boolean contactFound;
    private int forceX = 0;
    private int forceY = 0;
    private boolean jumping = false;
    private int dragScale;
    private int burstFrame = 0;
    private int hitStreak = 0;
    private int actorHalfHeight;
    private boolean hitFlash;
    private int hitCount = 0;
    private int idleTicks = 0;
    private double cosAngle = 0.0;
    private double sinAngle = 0.0;
    private int coinCount = 0;
    private int levelOffset = 0;
    private boolean bannerVisible = false;
    private boolean adPending = false;

    /**
     * Draws one frame and also advances play. It applies launcher impulses, breaks slabs, removes
     * bodies on hazard tiles, moves level-specific sliders and runs the frame-counted timers for
     * debris, game over and the star banner. Every counter here ticks once per call, so calling
     * this more or less often than once per frame changes game timing. It needs currentLevel of at
     * least 1, since staticBodyCounts is read at currentLevel - 1.
     */
    private void paintWorld(Graphics graphics) {
        drawSpriteSet(this.backgroundSprite, graphics);
        // The background must go first and the tile layer second, because everything after this
        // paints over them.
        this.layerManager.paint(graphics, 0, 0);
        int bodyCount = this.level.getBodyCount();
        Body[] bodies = this.level.getBodies();
        // The held flags switch the cell passed, so each corner button shows its pressed cell
        // while held.
        this.arrowSprites.drawCell(graphics, 4, this.leftHeld ? 1 : 0, this.scaleX(92), this.scaleY(0), 0);
        this.arrowSprites.drawCell(graphics, 0, this.quitHeld ? 1 : 0, this.scaleX(0), this.scaleY(0), 0);
        // hitFlash keeps idleTicks rising by one per frame, and at 3 the debris for that hit is
        // switched off below.
        if (this.hitFlash) {
            ++this.idleTicks;
        }
        // Actors occupy the first slots of the body list. The last staticBodyCounts[currentLevel -
        // 1] + levelOffset bodies are level scenery and are not drawn or tested as actors here.
        for (int i = 0; i < this.level.getBodyCount() - (LevelConfig.staticBodyCounts[this.currentLevel - 1] + this.levelOffset); ++i) {
            Image image;
            if (this.actors[i].body.getInfo().getType() == ActorType.PENGUIN) {
                image = this.penguinImage;
                this.drawRotatedFrame(graphics, image, this.actors[i].body.getPosition().getX(), this.actors[i].body.getPosition().getY(), this.actors[i].body.getAngle());
            }
            if (this.actors[i].body.getInfo().getType() == ActorType.PENGUIN_ALT) {
                image = this.penguinAltImage;
                this.drawRotatedFrame(graphics, image, this.actors[i].body.getPosition().getX(), this.actors[i].body.getPosition().getY(), this.actors[i].body.getAngle());
            }
            if (this.actors[i].body.getInfo().getType() == 3) {
                image = this.rampImage;
                int x = this.actors[i].body.getPosition().getX();
                int y = this.actors[i].body.getPosition().getY();
                int angle = this.actors[i].body.getAngle();
                // Angles are fixed-point with 52707178 standing for pi; pick a frame and a mirror transform per quadrant.
                if ((angle = angle + 52707178 / (4 * MAX_LEVEL)) > 105414356) {
                    angle -= 105414356;
                }
                // Example with MAX_LEVEL 10: the half-step offset is 52707178 / 40 = 1317679 and
                // one step is 52707178 / 20 = 2635358, so the angle rounds to the nearest of ten
                // frames per quarter turn. An angle of 0 gives quadrant 0, frame 0, no transform.
                // An angle of 26353589 (a quarter turn) becomes 27671268, which gives quadrant 1
                // and step 0, so frame 9 with transform 1.
                int quadrant = angle / 26353589;
                int step;
                int frame = step = (angle - quadrant * 26353589) / (52707178 / (2 * MAX_LEVEL));
                int transform = 0;
                // Only one quarter turn of frames is stored. The other quadrants reuse it through
                // drawRegion transforms 1 (mirror plus rotate 180), 3 (rotate 180) and 2 (mirror),
                // and quadrants 1 and 3 run the frames in reverse order.
                switch (quadrant) {
                    case 1: {
                        transform = 1;
                        frame = MAX_LEVEL - 1 - step;
                        break;
                    }
                    case 2: {
                        frame = step;
                        transform = 3;
                        break;
                    }
                    case 3: {
                        frame = MAX_LEVEL - 1 - step;
                        transform = 2;
                        break;
                    }
                    default:
                        break;
                }
                // The frame table gives the source x and each frame is one tenth of the strip
                // wide. Anchor 3 (HCENTER | VCENTER) centres the frame on the body position.
                graphics.drawRegion(image, ActorType.RAMP_FRAMES[0][frame], 0, image.getWidth() / 10, image.getHeight(), transform, x, y, 3);
            }
            if (this.actors[i].body.getInfo().getType() != ActorType.BOMB) continue;
            image = this.bombImage;
            int x = this.actors[i].body.getPosition().getX();
            int y = this.actors[i].body.getPosition().getY();
            int angle = this.actors[i].body.getAngle();
            // Same quarter-turn frame selection as the ramp above, applied to the bomb strip.
            if ((angle = angle + 52707178 / (4 * MAX_LEVEL)) > 105414356) {
                angle -= 105414356;
            }
            int quadrant = angle / 26353589;
            int step;
            int frame = step = (angle - quadrant * 26353589) / (52707178 / (2 * MAX_LEVEL));
            int transform = 0;
            switch (quadrant) {
                case 1: {
                    transform = 1;
                    frame = MAX_LEVEL - 1 - step;
                    break;
                }
                case 2: {
                    frame = step;
                    transform = 3;
                    break;
                }
                case 3: {
                    frame = MAX_LEVEL - 1 - step;
                    transform = 2;
                    break;
                }
                default:
                    break;
            }
            graphics.drawRegion(image, ActorType.BOMB_FRAMES[0][frame], 0, image.getWidth() / 10, image.getHeight(), transform, x, y, 3);
        }
        int jointCount = this.level.getJointCount();
        LevelData[] joints = this.level.getJoints();
        graphics.setColor(0, 0, 0);
        graphics.setColor(0, 0, 0);
        for (int j = 0; j < jointCount; ++j) {
            if (!(joints[j] instanceof LineJoint)) continue;
            LineJoint line = (LineJoint) joints[j];
            graphics.drawLine(line.getStart().getX(), line.getStart().getY(), line.getEnd().getX(), line.getEnd().getY());
        }
        for (int i = 0; i < bodyCount - (LevelConfig.staticBodyCounts[this.currentLevel - 1] + this.levelOffset); ++i) {
            Body body = this.actors[i].body;
            Body[] allBodies = this.level.getBodies();
            for (int k = 0; k < this.level.getBodyCount(); ++k) {
                // Bodies of type 10 and 11 act as launchers; touching either one sets contactFound
                // for this actor.
                if (allBodies[k].getInfo().getType() == 10 || allBodies[k].getInfo().getType() == 11) {
                    this.contact = Collision.findContact(allBodies[k], body);
                    if (this.contact != null) {
                        this.contactFound = true;
                    }
                }
                // sinAngle and cosAngle are fields and keep their values from one body to the
                // next. After this loop, forceX and forceY hold the angle of the last type 10 or
                // 11 body in the list.
                if (allBodies[k].getInfo().getType() == 10) {
                    // Aim angles are in degrees; 0.017453292519943295 is pi / 180.
                    this.sinAngle = Math.sin(this.aimAngleA * 0.017453292519943295);
                    this.cosAngle = Math.cos(this.aimAngleA * 0.017453292519943295);
                } else if (allBodies[k].getInfo().getType() == 11) {
                    this.sinAngle = Math.sin(this.aimAngleB * 0.017453292519943295);
                    this.cosAngle = Math.cos(this.aimAngleB * 0.017453292519943295);
                }
                // Launch speed is fixed at 500 along the aim direction. For example, 90 degrees
                // gives (0, 500) and 45 degrees gives (353, 353) after truncation.
                this.forceX = (int) (this.cosAngle * 500.0);
                this.forceY = (int) (this.sinAngle * 500.0);
            }
            if (this.contactFound) {
                body.getVelocity().set(Point.create(this.forceX, this.forceY));
                // Cleared after use so the next actor is not launched by this actor's contact.
                this.contactFound = false;
            }
            for (int k = 0; k < this.level.getBodyCount(); ++k) {
                bodies[k].refresh();
                if (bodies[k].getInfo().getType() == 50 || bodies[k].getInfo().getType() == 51 || bodies[k].getInfo().getType() == 52) {
                    Body actorBody = this.actors[i].body;
                    Body slab = bodies[k];
                    int slabX = bodies[k].getPosition().getX();
                    int slabY = bodies[k].getPosition().getY();
                    // Box test that treats the actor as 46 by 46 around its centre and the slab as
                    // 104 by 18. A hit needs the actor's left or right edge inside the slab's x
                    // span and its top or bottom edge inside the slab's y span.
                    if ((actorBody.getInfo().getType() == ActorType.PENGUIN || actorBody.getInfo().getType() == ActorType.PENGUIN_ALT || actorBody.getInfo().getType() == ActorType.BOMB)
                            && (actorBody.getPosition().getX() + 23 >= slabX - 52 && actorBody.getPosition().getX() + 23 <= slabX + 52
                            || actorBody.getPosition().getX() - 23 >= slabX - 52 && actorBody.getPosition().getX() - 23 <= slabX + 52)
                            && (actorBody.getPosition().getY() + 23 >= slabY - 9 && actorBody.getPosition().getY() + 23 <= slabY + 9
                            || actorBody.getPosition().getY() - 23 >= slabY - 9 && actorBody.getPosition().getY() - 23 <= slabY + 9)) {
                        // Type 17 marks a slab whose break animation is pending. The disabled body
                        // stops colliding while the last pass plays five frames.
                        ++this.slabHitCount;
                        slab.setEnabled(false);
                        slab.getInfo().setType(17);
                        this.slabBroken = true;
                        this.slabFrame = 0;
                    }
                    // Only types 50 and 51 are drawn intact here, centred on the slab position.
                    // Type 52 still takes part in hits but gets no sprite in this pass.
                    if (slab.getInfo().getType() == 50 || slab.getInfo().getType() == 51) {
                        int drawX = slabX - this.slabSprite.getCellWidth(0) / 2;
                        int drawY = slabY - this.slabSprite.getCellHeight(0) / 2;
                        this.slabSprite.drawCell(graphics, 0, 0, drawX, drawY, 0);
                        System.out.println(new StringBuffer().append("  breakin slab width and height   ").append(this.slabSprite.getCellWidth(0)).append("          ").append(this.slabSprite.getCellHeight(0)).toString());
                    }
                }
                // While jumping, sliders on levels 12, 25 and 13 are pinned to x = centerValue. On
                // other levels apart from 27, SLIDER is pinned to y = leftValue and SLIDER_ALT to
                // y = rightValue.
                if (this.jumping) {
                    Body actorBody = this.actors[i].body;
                    Body other = bodies[k];
                    if (this.currentLevel == 12) {
                        if ((actorBody.getInfo().getType() == ActorType.PENGUIN || actorBody.getInfo().getType() == ActorType.PENGUIN_ALT) && other.getInfo().getType() == ActorType.SLIDER && other.getPosition().getX() != this.centerValue) {
                            other.setPosition(Point.create(this.centerValue, other.getPosition().getY()));
                        }
                    } else if (this.currentLevel == 25) {
                        if ((actorBody.getInfo().getType() == ActorType.PENGUIN || actorBody.getInfo().getType() == ActorType.PENGUIN_ALT) && other.getInfo().getType() == ActorType.SLIDER && other.getPosition().getX() != this.centerValue) {
                            other.setPosition(Point.create(this.centerValue, other.getPosition().getY()));
                        }
                    } else if (this.currentLevel == 13) {
                        if ((actorBody.getInfo().getType() == ActorType.PENGUIN || actorBody.getInfo().getType() == ActorType.PENGUIN_ALT) && other.getInfo().getType() == ActorType.SLIDER && other.getPosition().getX() != this.centerValue) {
                            other.setPosition(Point.create(this.centerValue, other.getPosition().getY()));
                        }
                    } else if (this.currentLevel == 27) {
                        if ((actorBody.getInfo().getType() == ActorType.PENGUIN || actorBody.getInfo().getType() == ActorType.PENGUIN_ALT) && other.getInfo().getType() == ActorType.SLIDER && other.getPosition().getX() != this.centerValue && other.getPosition().getY() != this.leftValue) {
                            other.setPosition(Point.create(other.getPosition().getX(), other.getPosition().getY()));
                        }
                    } else if ((actorBody.getInfo().getType() == ActorType.PENGUIN || actorBody.getInfo().getType() == ActorType.PENGUIN_ALT) && other.getInfo().getType() == ActorType.SLIDER && other.getPosition().getY() != this.leftValue) {
                        other.setPosition(Point.create(other.getPosition().getX(), this.leftValue));
                    }
                    if (this.currentLevel == 27) {
                        if (actorBody.getInfo().getType() != ActorType.PENGUIN && actorBody.getInfo().getType() != ActorType.PENGUIN_ALT || other.getInfo().getType() != ActorType.SLIDER_ALT) {
                        }
                    } else if (this.currentLevel != 27 && (actorBody.getInfo().getType() == ActorType.PENGUIN || actorBody.getInfo().getType() == ActorType.PENGUIN_ALT) && other.getInfo().getType() == ActorType.SLIDER_ALT && other.getPosition().getY() != this.rightValue) {
                        other.setPosition(Point.create(other.getPosition().getX(), this.rightValue));
                    }
                }
                body = this.actors[i].body;
                // Height is shifted down by 12 bits out of fixed-point units. The sample point is
                // then raised above the body position by half of that value.
                this.actorHalfHeight = body.getInfo().getHeight() >> 12;
                // Only bodies inside the 640 by 360 play area are looked up, so negative or
                // off-screen positions never reach the tile lookup.
                if ((body.getInfo().getType() == ActorType.PENGUIN || body.getInfo().getType() == ActorType.PENGUIN_ALT || body.getInfo().getType() == 3 || body.getInfo().getType() == ActorType.PENGUIN_ALT) && body.getPosition().getX() > 0 && body.getPosition().getX() < 640 && body.getPosition().getY() - this.actorHalfHeight / 2 > 0 && body.getPosition().getY() - this.actorHalfHeight / 2 < 360) {
                    double px = body.getPosition().getX();
                    double py = body.getPosition().getY() - this.actorHalfHeight / 2;
                    // Example with 20 by 20 cells: a sample point of (105, 60) reads column 5, row
                    // 3.
                    int row = (int) Math.floor(py / this.cellHeight);
                    int col = (int) Math.floor(px / this.cellWidth);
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
                    // A body on a listed tile is frozen and retyped 111, which starts its
                    // explosion in the last pass. burstFrame is shared, so a new hit restarts any
                    // burst already in progress.
                    if (this.onSolid) {
                        this.burstFrame = 0;
                        body.setEnabled(false);
                        body.setMovable(false);
                        body.getInfo().setType(111);
                    }
                }
            }
            // Level completion is checked for every actor, bombs included. The wall check skips
            // bombs, type 900 bodies and anything above y = 60.
            this.checkLevelComplete(this.actors[i].body);
            if (this.actors[i].body.getInfo().getType() == ActorType.BOMB || this.actors[i].body.getInfo().getType() == 900 || this.actors[i].body.getPosition().getY() < 60) continue;
            this.checkWallHit(this.actors[i].body);
        }
        for (int e = 0; e < this.effectCount; ++e) {
            Body effectBody = this.effects[e].body;
            // Type 8 effects are pinned in place once drawn, and types 7 and 9 share one sprite
            // cell. All of them use the same (-20, -22) offset from the body position.
            if (effectBody.getInfo().getType() == 8) {
                effectBody.setMovable(false);
                this.bonusSprite.draw(graphics, effectBody.getPosition().getX() - 20, effectBody.getPosition().getY() - 22, 0, false);
            } else if (effectBody.getInfo().getType() == 7 || effectBody.getInfo().getType() == 9) {
                this.effectSprite.drawCell(graphics, 0, 0, effectBody.getPosition().getX() - 20, effectBody.getPosition().getY() - 22, 0);
            }
        }
        for (int k = 0; k < this.level.getBodyCount(); ++k) {
            this.updateAimAngles(bodies[k]);
            if (bodies[k].getInfo().getType() == 111 || bodies[k].getInfo().getType() == 900) {
                Body burstBody = bodies[k];
                // burstFrame advances once per burst body per frame, so several bursts at once
                // make each animation run faster.
                ++this.burstFrame;
                // The explosion runs while burstFrame is 1 to 13, showing frames 0 to 6 for about
                // two ticks each.
                if (this.burstFrame < 14 && burstBody.getInfo().getType() == 111) {
                    this.explosionSprite.drawFrame(graphics, this.burstFrame / 2, burstBody.getPosition().getX(), burstBody.getPosition().getY(), 0);
                } else {
                    // After that, hitStreak drives up to four more frames for type 900. Any other
                    // burst, and type 900 once hitStreak reaches 5, becomes type 112, which no
                    // pass here draws. hitStreak is not reset in this method.
                    ++this.hitStreak;
                    if (this.hitStreak < 5 && burstBody.getInfo().getType() == 900) {
                        System.out.println(new StringBuffer().append("    ").append(this.hitStreak).toString());
                        this.burstSprite.drawFrame(graphics, this.hitStreak, burstBody.getPosition().getX(), burstBody.getPosition().getY(), 0);
                    } else {
                        burstBody.getInfo().setType(112);
                    }
                }
            }
            if (bodies[k].getInfo().getType() == 17 || bodies[k].getInfo().getType() == 16) {
                Body slab = bodies[k];
                int slabX = bodies[k].getPosition().getX();
                int slabY = bodies[k].getPosition().getY();
                if (slab.getInfo().getType() == 17 && this.slabBroken) {
                    // The break animation draws cells 0 to 4, one per frame. It then resets the
                    // slab state and retypes the slab 23, so the slab is neither drawn nor
                    // animated again.
                    if (this.slabFrame < 5) {
                        this.slabSprite.drawCell(graphics, 0, this.slabFrame, slabX - 40, slabY - 5, 0);
                        ++this.slabFrame;
                    } else {
                        this.slabFrame = 0;
                        this.slabBroken = false;
                        this.slabHitCount = 0;
                        slab.getInfo().setType(23);
                    }
                }
            }
            Body body = bodies[k];
            // On the device models named here dragScale doubles to 200. It is passed unchanged to
            // the band push helpers below.
            if (this.deviceModel.indexOf("Nokia5288") == -1 && this.deviceModel.indexOf("Nokia5230") == -1 && this.deviceModel.indexOf("Nokia5233") == -1 && this.deviceModel.indexOf("Nokia5235") == -1) {
                this.dragScale = 100;
            } else {
                this.dragScale = 200;
            }
            if (this.currentLevel == 30 && body.getInfo().getType() == ActorType.SLIDER) {
                this.pushRightInBand(body, 170, 230, this.dragScale);
                this.pushLeftInBand(body, 410, 470, this.dragScale);
            }
            if (this.currentLevel == 27) {
                if (body.getInfo().getType() == ActorType.SLIDER) {
                    // Level 27 moves sliders by setting velocity. Inside the band
                    // scaleX(0)..scaleX(9) a slider heads (70, 70), and inside
                    // scaleX(20)..scaleX(29) it heads (-70, -70), so it shuttles between the two.
                    // Both bounds are exclusive, and start + (end - start) is just end.
                    int start = this.scaleX(0);
                    int end = this.scaleX(9);
                    if (body.getPosition().getX() > start && body.getPosition().getX() < start + (end - start)) {
                        body.getVelocity().set(Point.create(70, 70));
                    }
                    start = this.scaleX(20);
                    end = this.scaleX(29);
                    if (body.getPosition().getX() > start && body.getPosition().getX() < start + (end - start)) {
                        body.getVelocity().set(Point.create(-70, -70));
                    }
                }
                if (body.getInfo().getType() == ActorType.SLIDER_ALT) {
                    // SLIDER_ALT shuttles the opposite way between the bands
                    // scaleX(93)..scaleX(100) and scaleX(75)..scaleX(81).
                    int start = this.scaleX(93);
                    int end = this.scaleX(100);
                    if (body.getPosition().getX() > start && body.getPosition().getX() < start + (end - start)) {
                        body.getVelocity().set(Point.create(-70, 70));
                    }
                    start = this.scaleX(75);
                    end = this.scaleX(81);
                    if (body.getPosition().getX() > start && body.getPosition().getX() < start + (end - start)) {
                        body.getVelocity().set(Point.create(70, -70));
                    }
                }
            }
            if (this.currentLevel == 12 && body.getInfo().getType() == ActorType.SLIDER) {
                this.pushDownInBand(body, 50, 90, this.dragScale);
                this.pushUpInBand(body, 250, 310, this.dragScale);
            }
            if (this.currentLevel == 25 && body.getInfo().getType() == ActorType.SLIDER) {
                this.pushDownInBand(body, this.scaleY(30), this.scaleY(38), this.dragScale);
                this.pushUpInBand(body, this.scaleY(65), this.scaleY(78), this.dragScale);
            }
            if (this.currentLevel == 5 && body.getInfo().getType() == ActorType.SLIDER) {
                this.pushRightInBand(body, this.scaleX(0), this.scaleX(5), this.dragScale);
                this.pushLeftInBand(body, this.scaleX(23), this.scaleX(27), this.dragScale);
            }
            if (this.currentLevel == 8) {
                if (body.getInfo().getType() == ActorType.SLIDER) {
                    this.pushRightInBand(body, this.scaleX(48), this.scaleX(52), this.dragScale);
                    this.pushLeftInBand(body, this.scaleX(95), this.scaleX(100), this.dragScale);
                }
                if (body.getInfo().getType() == ActorType.SLIDER_ALT) {
                    this.pushLeftInBand(body, this.scaleX(95), this.scaleX(100), this.dragScale);
                    this.pushRightInBand(body, this.scaleX(48), this.scaleX(52), this.dragScale);
                }
            }
        }
        // Debris lasts three frames after a hit. coinCount 1 switches off debris 0 to 17 and
        // coinCount 2 switches off debris 18 to 35, so debris must hold at least 36 entries. Any
        // other coinCount leaves the debris enabled, but the flags reset either way.
        if (this.idleTicks == 3) {
            if (this.coinCount == 1) {
                for (int d = 0; d < 18; ++d) {
                    this.debris[d].body.setEnabled(false);
                }
            } else if (this.coinCount == 2) {
                for (int d = 18; d < 36; ++d) {
                    this.debris[d].body.setEnabled(false);
                }
            }
            this.hitFlash = false;
            this.hitCount = 0;
            this.idleTicks = 0;
        }
        this.drawTriangleFills(graphics);
        this.drawRoundBodies(graphics);
        this.textRenderer.drawText(graphics, new StringBuffer().append("Level : ").append(this.currentLevel).toString(), this.scaleX(40), 5, 0);
        this.textRenderer.drawText(graphics, new StringBuffer().append("score:").append(this.blinkPeriod).toString(), this.scaleX(70), this.scaleY(93), 0);
        graphics.drawImage(this.blackPenguinImage, this.scaleX(80), 5, 0);
        if (this.currentLevel > 0) {
            // Lives are shown one higher than the stored count and never below zero: lives -1
            // gives X0 and lives 2 gives X3.
            if (ActorType.lives >= -1) {
                this.textRenderer.drawText(graphics, new StringBuffer().append("X").append(ActorType.lives + 1).toString(), this.scaleX(85), 5, 0);
            } else {
                this.textRenderer.drawText(graphics, "X0", this.scaleX(85), 5, 0);
            }
        }
        if (this.currentLevel == 30) {
            this.handleTrigger(graphics, this.scaleX(93), this.scaleY(47), 1);
            this.playerX = this.scaleX(94);
            this.playerY = this.scaleY(23);
            this.drawFrame(graphics, this.playerX, this.playerY, 0, this.bossActive);
            this.checkCollisionsAndDraw(graphics, 0, ActorType.SWITCH_C, 1);
            this.drawAndSplit(graphics, this.titleSprite, this.scaleX(50), this.scaleY(86), 3);
        }
        if (this.currentLevel == 11) {
            this.playerX = this.scaleX(3);
            this.playerY = this.scaleY(35);
            this.drawFrame(graphics, this.playerX, this.playerY, 2, this.bossActive);
            this.checkCollisionsAndDraw(graphics, 2, ActorType.SWITCH_A, 2);
        }
        if (this.currentLevel == 12) {
            this.playerX = this.scaleX(3);
            this.playerY = this.scaleY(48);
            this.drawFrame(graphics, this.playerX, this.playerY, 2, this.bossActive);
            this.checkCollisionsAndDraw(graphics, 2, ActorType.SWITCH_C, 1);
            this.drawPairAndKnock(graphics, this.leftPanel, this.scaleX(88), this.scaleY(28), this.rightPanel, this.scaleX(77), this.scaleY(65), 1, this.menuCol, this.menuRow, this.menuCol, this.menuRow);
        }
        if (this.currentLevel == 25) {
            this.playerX = this.scaleX(94);
            this.playerY = this.scaleY(35);
            this.drawFrame(graphics, this.playerX, this.playerY, 0, this.bossActive);
            this.checkCollisionsAndDraw(graphics, 0, ActorType.SWITCH_A, 2);
            this.handleTrigger(graphics, this.scaleX(78), this.scaleY(55), 1);
        }
        if (this.currentLevel == 22) {
            this.handleTrigger(graphics, this.scaleX(56), this.scaleY(28), 3);
        }
        if (this.currentLevel == 23) {
            this.drawAndSplit(graphics, this.titleSprite, this.scaleX(24), this.scaleY(81), 3);
            this.drawPairAndKnock(graphics, this.centerPanel, this.scaleX(5), this.scaleY(80), this.rightPanel, this.scaleX(74), this.scaleY(23), 1, this.menuCol, this.menuRow, this.menuCol2, this.menuRow2);
            this.handleTrigger(graphics, this.scaleX(94), this.scaleY(65), 3);
        }
        if (this.currentLevel == 27) {
            this.drawLayerAndGust(graphics, this.titleSprite, this.scaleX(5), this.scaleY(84), 2);
            this.handleTrigger(graphics, this.scaleX(43), this.scaleY(43), 3);
            this.handleTrigger(graphics, this.scaleX(57), this.scaleY(43), 1);
        }
        if (this.currentLevel == 24) {
            this.handleTrigger(graphics, this.scaleX(17), this.scaleY(78), 1);
        }
        if (this.currentLevel == 26) {
            this.handleTrigger(graphics, this.scaleX(93), this.scaleY(32), 1);
            this.playerX = this.scaleX(93);
            this.playerY = this.scaleY(48);
            this.drawFrame(graphics, this.playerX, this.playerY, 0, this.bossActive);
            this.checkCollisionsAndDraw(graphics, 0, ActorType.SWITCH_B, 0);
        }
        if (this.currentLevel == 28) {
            this.handleTrigger(graphics, this.scaleX(65), this.scaleY(88), 1);
            this.handleTrigger(graphics, this.scaleX(58), this.scaleY(28), 2);
            this.playerX = this.scaleX(90);
            this.playerY = this.scaleY(20);
            this.drawFrame(graphics, this.playerX, this.playerY, 6, this.bossActive);
            this.checkCollisionsAndDraw(graphics, 6, ActorType.SWITCH_A, 2);
        }
        if (this.currentLevel == 16) {
            this.playerX = this.scaleX(94);
            this.playerY = this.scaleY(40);
            this.drawFrame(graphics, this.playerX, this.playerY, 0, this.bossActive);
            this.checkCollisionsAndDraw(graphics, 0, ActorType.SWITCH_D, 3);
        }
        if (this.currentLevel == 13) {
            this.playerX = this.scaleX(89);
            this.playerY = this.scaleY(57);
            this.drawFrame(graphics, this.playerX, this.playerY, 4, this.bossActive);
            this.checkCollisionsAndDraw(graphics, 4, ActorType.SWITCH_D, 3);
        }
        if (this.currentLevel == 21) {
            this.handleTrigger(graphics, this.scaleX(20), this.scaleY(32), 3);
        }
        if (this.currentLevel == 6) {
            this.drawPairAndKnock(graphics, this.leftPanel, this.scaleX(88), this.scaleY(28), this.secondaryPanel, this.scaleX(80), this.scaleY(57), 3, this.menuCol, this.menuRow, this.menuCol2, this.menuRow2);
        }
        if (this.currentLevel == 20) {
            this.drawPairAndKnock(graphics, this.leftPanel, this.scaleX(93), this.scaleY(40), this.rightPanel, this.scaleX(3), this.scaleY(67), 1, this.menuCol, this.menuRow, this.menuCol2, this.menuRow2);
            this.handleTrigger(graphics, this.scaleX(20), this.scaleY(83), 3);
        }
        if (this.currentLevel == 8) {
            this.drawPairAndKnock(graphics, this.leftPanel, this.scaleX(33), this.scaleY(25), this.secondaryPanel, this.scaleX(50), this.scaleY(25), 3, this.menuCol, this.menuRow, this.menuCol2, this.menuRow2);
            this.drawPairAndKnock(graphics, this.leftPanel, this.scaleX(33), this.scaleY(65), this.secondaryPanel, this.scaleX(80), this.scaleY(25), 3, this.menuCol, this.menuRow, this.menuCol2, this.menuRow2);
        }
        if (this.currentLevel == 18) {
            this.drawPairAndKnock(graphics, this.leftPanel, this.scaleX(85), this.scaleY(66), this.rightPanel, this.scaleX(19), this.scaleY(78), 1, this.menuCol, this.menuRow, this.menuCol2, this.menuRow2);
        }
        if (this.currentLevel == 16) {
            this.drawPairAndKnock(graphics, this.leftPanel, this.scaleX(55), this.scaleY(78), this.secondaryPanel, this.scaleX(81), this.scaleY(63), 3, this.menuCol, this.menuRow, this.menuCol2, this.menuRow2);
        }
        if (this.currentLevel == 13) {
            this.drawPairAndKnock(graphics, this.leftPanel, this.scaleX(55), this.scaleY(70), this.secondaryPanel, this.scaleX(85), this.scaleY(35), 4, this.menuCol, this.menuRow, this.menuCol2, this.menuRow2);
        }
        if (this.currentLevel == 17) {
            this.drawLayerAndGust(graphics, this.titleSprite, this.scaleX(7), this.scaleY(47), 1);
            this.drawLayerAndGust(graphics, this.titleSprite, this.scaleX(92), this.scaleY(45), 1);
            this.drawLayerAndGust(graphics, this.titleSprite, this.scaleX(7), this.scaleY(80), 2);
            this.drawLayerAndGust(graphics, this.titleSprite, this.scaleX(92), this.scaleY(80), 3);
            this.drawAndSplit(graphics, this.titleSprite, this.scaleX(50), this.scaleY(45), 3);
        }
        if (this.currentLevel == 29) {
            this.drawLayerAndGust(graphics, this.titleSprite, this.scaleX(20), this.scaleY(35), 1);
            this.drawLayerAndGust(graphics, this.titleSprite, this.scaleX(65), this.scaleY(85), 0);
            this.drawLayerAndGust(graphics, this.titleSprite, this.scaleX(65), this.scaleY(60), 2);
        }
        if (this.currentLevel == 28) {
            this.drawLayerAndGust(graphics, this.titleSprite, this.scaleX(5), this.scaleY(90), 2);
        }
        if (this.currentLevel == 18) {
            this.drawLayerAndGust(graphics, this.titleSprite, this.scaleX(22), this.scaleY(30), 1);
        }
        if (this.currentLevel == 19) {
            this.handleTrigger(graphics, this.scaleX(90), this.scaleY(75), 3);
        }
        // Level 1 tutorial; animating stays false while it is shown. The white bar at guideLineY
        // is the line the text tells the player to drag below.
        if (this.currentLevel == 1 && this.pendingSubmit) {
            this.animating = false;
            if (this.currentLevel == 1) {
                this.drawBox(graphics, this.scaleX(25), this.scaleY(30), this.scaleX(54), this.scaleY(40), true);
                this.textRenderer.drawText(graphics, "Drag your finger below ", this.scaleX(52), this.scaleY(37), 1);
                this.textRenderer.drawText(graphics, "WHITE LINE to move the", this.scaleX(52), this.scaleY(48), 1);
                this.textRenderer.drawText(graphics, " PENGUIN ", this.scaleX(52), this.scaleY(58), 1);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, this.guideLineY, 640, 2);
            }
            if (this.currentLevel == 30) {
                this.drawBox(graphics, this.scaleX(18), this.scaleY(30), this.scaleX(70), this.scaleY(42), true);
                this.textRenderer.drawText(graphics, "Use Slab to Press Switches", this.scaleX(51), this.scaleY(45), 1);
            }
        }
        // While paused, cursorX2 grows by 4 and is not reset here, so once it reaches 10
        // introTimer rises every frame.
        if (this.paused) {
            this.cursorX2 += 4;
            if (this.cursorX2 >= 10) {
                ++this.introTimer;
            }
        }
        // While gameRunning, cursorX2 goes 0, 3, 6, 9, 12 and then resets, so lastInputY rises
        // once every four frames.
        if (this.gameRunning) {
            this.cursorX2 += 3;
            if (this.cursorX2 >= 10) {
                ++this.lastInputY;
                this.cursorX2 = 0;
            }
        }
        // Shown only on every tenth level. The banner image holds two states side by side, and
        // each flag picks the right half instead of the left.
        if (this.currentLevel % 10 == 0 && this.bannerVisible) {
            if (this.leftBannerFlipped) {
                this.bannerSrcLeft = this.bannerImage.getWidth() / 2;
            } else {
                this.bannerSrcLeft = 0;
            }
            if (this.moreAppsHeld) {
                this.bannerSrcRight = this.bannerImage.getWidth() / 2;
            } else {
                this.bannerSrcRight = 0;
            }
            this.drawBox(graphics, this.panelX2, this.panelY2, this.panelW, this.panelH, true);
            this.textRenderer.drawText(graphics, "You may also like", this.scaleX(50), this.panelY2, 1);
            if (this.currentLevel == 10) {
                graphics.drawImage(this.bannerImages[0], this.scaleX(25), this.scaleY(27), 0);
                // Both labels sit below bannerImages[0]'s height, so all banner images are
                // expected to share one height.
                graphics.drawRegion(this.bannerImage, this.bannerSrcLeft, 0, this.bannerImage.getWidth() / 2, this.bannerImage.getHeight(), 0, this.scaleX(29) + 3, this.scaleY(30) + this.bannerImages[0].getHeight(), 0);
                graphics.drawImage(this.bannerImages[1], this.scaleX(60), this.scaleY(27), 0);
                graphics.drawRegion(this.bannerImage, this.bannerSrcRight, 0, this.bannerImage.getWidth() / 2, this.bannerImage.getHeight(), 0, this.scaleX(64) + 3, this.scaleY(30) + this.bannerImages[0].getHeight(), 0);
            }
            if (this.currentLevel == 20) {
                graphics.drawImage(this.bannerImages[2], this.scaleX(25), this.scaleY(27), 0);
                graphics.drawRegion(this.bannerImage, this.bannerSrcLeft, 0, this.bannerImage.getWidth() / 2, this.bannerImage.getHeight(), 0, this.scaleX(29) + 3, this.scaleY(30) + this.bannerImages[0].getHeight(), 0);
                graphics.drawImage(this.bannerImages[3], this.scaleX(60), this.scaleY(27), 0);
                graphics.drawRegion(this.bannerImage, this.bannerSrcRight, 0, this.bannerImage.getWidth() / 2, this.bannerImage.getHeight(), 0, this.scaleX(64) + 3, this.scaleY(30) + this.bannerImages[0].getHeight(), 0);
            }
            if (this.currentLevel == 30) {
                graphics.drawImage(this.bannerImages[4], this.scaleX(40), this.scaleY(27), 0);
                graphics.drawRegion(this.bannerImage, this.bannerSrcLeft, 0, this.bannerImage.getWidth() / 2, this.bannerImage.getHeight(), 0, this.scaleX(44), this.scaleY(30) + this.bannerImages[0].getHeight(), 0);
            }
        }
        // With lives below zero and no ad pending, the game-over countdown runs. When lastInputY
        // reaches 50, about 200 frames at one step per four frames, state switches to 5.
        if (ActorType.lives < 0 && !this.adPending) {
            this.gameRunning = true;
            if (this.lastInputY == 50) {
                ActorType.state = 5;
                this.gameRunning = false;
            }
        }
        // The star badge index is currentLevel / 3 - 1, so this branch needs currentLevel of at
        // least 3. Level 6, for example, uses badge 1 and reads "Collected 18 Stars
        // Consecutively".
        if (this.adPending && this.collectingStars && this.levelUnlocked[this.currentLevel / 3 - 1] && !LevelFile.isStarCollected(this.currentLevel / 3 - 1)) {
            ++this.starBannerTimer;
            this.drawBox(graphics, 0, 0, 640, this.scaleY(20), false);
            this.starBadges.drawCell(graphics, this.currentLevel / 3 - 1, 0, this.scaleX(5), this.scaleY(0), 0);
            this.textRenderer.drawText(graphics, new StringBuffer().append("Collected ").append(this.currentLevel * 3).append(" Stars Consecutively").toString(), this.scaleX(20), this.scaleY(6), 0);
            // After 30 frames the badge is stored as collected, which keeps the banner from
            // showing again for that badge.
            if (this.starBannerTimer == 30) {
                this.collectingStars = false;
                LevelFile.setCollected(this.currentLevel / 3 - 1, true);
                this.starBannerTimer = 0;
            }
        }
    }
}
