import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, AppLifecycle
{
	private static int stepDelay = 10;
	private static Sprite board;
	private GameScreen level;
	private LevelRenderer levelFile;
	private MIDlet midlet;
	private boolean gameOver = false;
	private int pointerX;
	private int scrollY;
	private int cameraY;
	private int pointerDownY;
	private boolean resultShown = false;
	private boolean gameRunning = false;
	private int gameMode;
	private int timer;
	private int tickCount;
	private Actor[] actors;
	private Effect[] effects;
	private int actorCount = 0;
	private int currentLevel = 0;
	private int[][] collisionMap;
	private int buttonHeight2;
	private int buttonWidth;
	private boolean[] checkpointFlags;
	private Icon bonusSprite;
	private Debris[] debris;
	private Image penguinImage;
	private static Sprite gemSprite;
	private long time = 1000L;
	private int levelScore = 0;
	private boolean[] levelUnlocked;
	private Icon hitIcon;
	private Icon leftIcon;
	private Icon rightIcon;
	private String deviceModel;
	private int headerY = scaleX(43);
	private boolean scoreAnimating;
	private int finalScore;
	private int bonus;
	private int starRating;
	private int actorRange = 25;
	private int actorSlots = 0;
	private int effectCount = 0;
	private boolean ballReleased = false;
	private boolean dropPending = false;
	private int catchState = 0;
	private boolean animating = false;
	private boolean collectingStars;
	private double aimFire;
	private double aimFlip;
	private int hitStreak = 0;
	private int actorHalfHeight;
	private boolean dead;
	private boolean leftHit;
	private int comboA = 0;
	private int comboB = 0;
	private boolean hitFlash;
	private int hitCount = 0;
	private int idleTicks = 0;
	private double cosA = 0.0;
	private double sinA = 0.0;
	private int velX = 0;
	private int velY = 0;
	private int coinCount = 0;
	private int levelOffset = 0;
	private int keyCount = 0;
	private int targetsHit = 0;
	private boolean episodeComplete = false;
	private boolean levelCleared = false;
	private boolean climbing = false;
	private int ammo = 0;
	private int cellHeight = 22;
	private int levelTotal;

	// Angles between the body and its anchor bodies, converted from radians to degrees.
	private void updateAimAngles(Body actor) {
		Body[] bodies = level.getBodies();

		for (int index = 0; index < level.getBodyCount(); index++) {
			// When several anchors match, the last one in body order wins.
			if (bodies[index].getShape().getType() == 10 && actor.getShape().getType() == 12) {
				// atan2 takes dy first, giving the direction from the anchor to the body.
				aimFire = Debris.atan2(actor.getPosition().getY() - bodies[index].getPosition().getY(), actor.getPosition().getX() - bodies[index].getPosition().getX()) * 57.29577951308232;
			} else if (bodies[index].getShape().getType() == 11 && actor.getShape().getType() == 14) {
				aimFlip = Debris.atan2(actor.getPosition().getY() - bodies[index].getPosition().getY(), actor.getPosition().getX() - bodies[index].getPosition().getX()) * 57.29577951308232;
			}
		}
	}

	private void drawTriangleFills(Graphics g) {
		Body[] bodies = level.getBodies();

		for (int index = 0; index < level.getBodyCount(); index++) {
			Point[] points;
			if ((points = bodies[index].getVertices()).length > 0 && (bodies[index].getShape().getType() == ActorType.LIGHT_BLOCK || bodies[index].getShape().getType() == 8 || bodies[index].getShape().getType() == 24 || bodies[index].getShape().getType() == ActorType.LIGHT_PLANK || bodies[index].getShape().getType() == ActorType.LIGHT_WEDGE || bodies[index].getShape().getType() == ActorType.LIGHT_SLAB || bodies[index].getShape().getType() == ActorType.LIGHT_BEAM)) {
				// Polygons are filled as a fan from the last vertex, one triangle (h, h+1, last)
				// for each h.
				for (int h = 0; h < points.length - 1; h++) {
					g.setColor(200, 224, 242);
					g.fillTriangle(points[h].getX(), points[h].getY(), points[h + 1].getX(), points[h + 1].getY(), points[points.length - 1].getX(), points[points.length - 1].getY());
				}
			}

			// Here the length check guards only type 40, because && binds tighter than ||. For the
			// other types an empty vertex list draws nothing, since the loop does not run.
			if (points.length > 0 && bodies[index].getShape().getType() == 40
					|| bodies[index].getShape().getType() == ActorType.DARK_BLOCK || bodies[index].getShape().getType() == ActorType.DARK_WEDGE
					|| bodies[index].getShape().getType() == 6 || bodies[index].getShape().getType() == ActorType.DARK_SLAB) {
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
		Body[] bodies = level.getBodies();

		for (int index = 0; index < level.getBodyCount(); index++) {
			Point[] points;
			if ((points = bodies[index].getVertices()).length == 1 && (bodies[index].getShape().getType() == 25 || bodies[index].getShape().getType() == 31 || bodies[index].getShape().getType() == 24 || bodies[index].getShape().getType() == 99 || bodies[index].getShape().getType() == 98 || bodies[index].getShape().getType() == 97)) {
				// Shifting the fixed-point radius right by 12 gives pixels: 81920 becomes 20,
				// drawn as a 40 px circle. actorHalfHeight is overwritten for each circle.
				this.actorHalfHeight = bodies[index].getShape().getRadius() >> 12;
				g.setColor(255, 241, 232);
				g.fillArc(bodies[index].getPosition().getX() - this.actorHalfHeight, bodies[index].getPosition().getY() - this.actorHalfHeight, this.actorHalfHeight << 1, this.actorHalfHeight << 1, 0, 360);
			}

			if (points.length == 1 && bodies[index].getShape().getType() == 30) {
				this.actorHalfHeight = bodies[index].getShape().getRadius() >> 12;
				g.setColor(0, 86, 159);
				g.fillArc(bodies[index].getPosition().getX() - this.actorHalfHeight, bodies[index].getPosition().getY() - this.actorHalfHeight, this.actorHalfHeight << 1, this.actorHalfHeight << 1, 0, 360);
			}

			if (points.length == 1 && bodies[index].getShape().getType() == 10) {
				this.actorHalfHeight = bodies[index].getShape().getRadius() >> 12;
				g.setColor(183, 221, 254);
				g.fillArc(bodies[index].getPosition().getX() - this.actorHalfHeight, bodies[index].getPosition().getY() - this.actorHalfHeight, this.actorHalfHeight << 1, this.actorHalfHeight << 1, 0, 360);
			}

			if (points.length == 1 && bodies[index].getShape().getType() == 15) {
				this.actorHalfHeight = bodies[index].getShape().getRadius() >> 12;
				g.setColor(0, 86, 159);
				g.fillArc(bodies[index].getPosition().getX() - this.actorHalfHeight, bodies[index].getPosition().getY() - this.actorHalfHeight, this.actorHalfHeight << 1, this.actorHalfHeight << 1, 0, 360);
			}

			if (points.length == 1 && bodies[index].getShape().getType() == 5) {
				// Type 5 is drawn as the rotated penguin image instead of a filled circle.
				drawRotatedFrame(g, this.penguinImage, bodies[index].getPosition().getX(), bodies[index].getPosition().getY(), bodies[index].getAngle());
			}
		}
	}

	/**
	 * Returns true when an edge or the centre of the actor's box, 20 px each side of its centre,
	 * lies inside x ax-10..ax+20 and y ay-10..ay+10. All bounds are exclusive.
	 */
	private boolean overlapsBody(int ax, int ay, int i, int w2, int w3) {
		if ((this.actors[i].body.getPosition().getX() - 20 > ax - 10 && this.actors[i].body.getPosition().getX() - 20 < ax + 20
				|| this.actors[i].body.getPosition().getX() + 20 > ax - 10 && this.actors[i].body.getPosition().getX() + 20 < ax + 20
				|| this.actors[i].body.getPosition().getX() > ax && this.actors[i].body.getPosition().getX() < ax + 20)
				&& (this.actors[i].body.getPosition().getY() - 20 > ay - 10 && this.actors[i].body.getPosition().getY() - 20 < ay + 10
				|| this.actors[i].body.getPosition().getY() + 20 > ay - 10 && this.actors[i].body.getPosition().getY() + 20 < ay + 10
				|| this.actors[i].body.getPosition().getY() > ay - 10 && this.actors[i].body.getPosition().getY() < ay + 10)) {
			return true;
		}
		return false;
	}

	private void handleTrigger(Graphics g, int ax, int ay, int gx) {
		// Only the first entries of actors are scanned. The bound is the body count minus the
		// level's static bodies and the debris added by bursts. currentLevel must be at least 1 to
		// index staticBodyCount.
		for (int i = 0; i < level.getBodyCount() - (Map_Constants.staticBodyCount[currentLevel - 1] + levelOffset); i++) {
			switch (gx) {
			case 1:
				// comboA latches at 1. After that the icon is hidden, overlap is no longer tested,
				// and the last leftHit keeps the power-up drawn.
				if (comboA == 0) {
					leftHit = overlapsBody(ax, ay, i, 20, 20);
					leftIcon.draw(g, ax, ay, 0, true);
				}

				if (leftHit == true) {
					drawPowerUp(g, ax, ay, gx);
					// Negative y pulls upward, since screen y grows downward; case 2 restores
					// downward gravity.
					level.setGravity(Point.of(0, -200));
					comboA = 1;
				}
				break;
			case 2:
				if (comboB == 0) {
					dead = overlapsBody(ax, ay, i, 20, 20);
					rightIcon.draw(g, ax, ay, 0, true);
				}

				if (dead == true) {
					drawPowerUp(g, ax, ay, gx);
					level.setGravity(Point.of(0, 200));
					comboB = 1;
				}
				break;
			case 3:
				if (catchState == 0) {
					hitIcon.draw(g, ax, ay, 0, true);
				}

				// A caught actor gets material 9 and type 3. catchState then stays 1, so later
				// actors are not caught.
				if (overlapsBody(ax, ay, i, 20, 20) && catchState == 0) {
					this.actors[i].body.setMaterial(Material.get(9));
					this.actors[i].body.getShape().setType(3);
					ballReleased = true;
					dropPending = true;
				}

				if (dropPending) {
					drawPowerUp(g, ax, ay, gx);
					catchState = 1;
				}
				break;
			default:
				break;
			}
		}
	}

	// A bomb touched by the given body bursts into 18 pieces flying out in a circle.
	private void checkWallHit(Body other) {
		for (int i = 0; i < level.getBodyCount() - (Map_Constants.staticBodyCount[currentLevel - 1] + levelOffset); i++) {
			// Bombs above y 60 are not checked.
			if (this.actors[i].body.getShape().getType() == ActorType.BOMB && this.actors[i].body.getPosition().getY() >= 60) {
				if ((this.actors[i].body.getPosition().getX() - 25 > other.getPosition().getX() - 25 && this.actors[i].body.getPosition().getX() - 20 < other.getPosition().getX() + 25
						|| this.actors[i].body.getPosition().getX() + 20 > other.getPosition().getX() - 25 && this.actors[i].body.getPosition().getX() + 20 < other.getPosition().getX() + 25)
						&& (this.actors[i].body.getPosition().getY() - 20 > other.getPosition().getY() - 25 && this.actors[i].body.getPosition().getY() - 20 < other.getPosition().getY() + 25
						|| this.actors[i].body.getPosition().getY() + 20 > other.getPosition().getY() - 25 && this.actors[i].body.getPosition().getY() + 20 < other.getPosition().getY() + 25)) {
					hitFlash = true;
					coinCount++;
					this.idleTicks = 0;
					hitStreak = 0;
				}

				if (hitFlash) {
					hitCount++;
				}

				// hitFlash stays set once any bomb is touched, so hitCount keeps rising and the
				// burst runs only on the pass where it first equals 1.
				if (hitCount == 1) {
					// Each burst adds 18 debris bodies, so levelOffset grows by 18 per burst and
					// keeps actor loops from reaching debris. Two bursts give 36.
					levelOffset = 18 * coinCount;
					if (coinCount == 1) {
						// Debris slots are laid out in blocks of 18 per burst: 0–17, 18–35, 36–53.
						// Only the first three bursts spawn debris.
						for (int c = 0; c < 18; c++) {
							if (c < 10) {
								this.cosA = Math.cos((double) (c * 20) * 0.017453292519943295);
								this.sinA = Math.sin((double) (c * 20) * 0.017453292519943295);
								// Each piece gets speed 700, split by the direction's cosine and
								// sine. At 20 degrees that is about (657, 239).
								this.velX = (int) (this.cosA * (double) 700);
								this.velY = (int) (this.sinA * (double) 700);
							} else {
								this.cosA = Math.cos((double) ((10 - c) * 20) * 0.017453292519943295);
								this.sinA = Math.sin((double) ((10 - c) * 20) * 0.017453292519943295);
								this.velX = (int) (this.cosA * (double) 700);
								this.velY = (int) (this.sinA * (double) 700);
							}

							debris[c] = new Debris(this.actors[i].body.getPosition().getX(), this.actors[i].body.getPosition().getY(), Point.of(this.velX, this.velY));
							level.addBody(debris[c].body);
						}
					} else if (coinCount == 2) {
						for (int c = 18; c < 36; c++) {
							if (c < 10) {
								this.cosA = Math.cos((double) (c * 20) * 0.017453292519943295);
								this.sinA = Math.sin((double) (c * 20) * 0.017453292519943295);
								this.velX = (int) (this.cosA * (double) 700);
								this.velY = (int) (this.sinA * (double) 700);
							} else {
								this.cosA = Math.cos((double) ((10 - c) * 20) * 0.017453292519943295);
								this.sinA = Math.sin((double) ((10 - c) * 20) * 0.017453292519943295);
								this.velX = (int) (this.cosA * (double) 700);
								this.velY = (int) (this.sinA * (double) 700);
							}

							debris[c] = new Debris(this.actors[i].body.getPosition().getX(), this.actors[i].body.getPosition().getY(), Point.of(this.velX, this.velY));
							level.addBody(debris[c].body);
						}
					} else if (coinCount == 3) {
						for (int c = 36; c < 54; c++) {
							if (c < 10) {
								this.cosA = Math.cos((double) (c * 20) * 0.017453292519943295);
								this.sinA = Math.sin((double) (c * 20) * 0.017453292519943295);
								this.velX = (int) (this.cosA * (double) 700);
								this.velY = (int) (this.sinA * (double) 700);
							} else {
								this.cosA = Math.cos((double) ((10 - c) * 20) * 0.017453292519943295);
								this.sinA = Math.sin((double) ((10 - c) * 20) * 0.017453292519943295);
								this.velX = (int) (this.cosA * (double) 700);
								this.velY = (int) (this.sinA * (double) 700);
							}

							debris[c] = new Debris(this.actors[i].body.getPosition().getX(), this.actors[i].body.getPosition().getY(), Point.of(this.velX, this.velY));
							level.addBody(debris[c].body);
						}
					}

					// Type 900 no longer matches BOMB, so this body cannot burst again, and
					// checkTargets ignores it.
					this.actors[i].body.getShape().setType(900);
					this.actors[i].body.setDynamic(false);
					this.actors[i].body.setInteracting(false);
				}
			}
		}
	}

	private void drawAndSplit(Graphics g, Sprite sprite, int ay0, int ay1, int fr) {
		sprite.draw(g, 4, ay0, ay1, 0);

		for (int i = 0; i < level.getBodyCount() - (Map_Constants.staticBodyCount[currentLevel - 1] + levelOffset); i++) {
			// An actor within 20 px of the splitter at (ay0, ay1) is split, as long as keyCount is
			// below actorSlots.
			if (this.actors[i].body.getPosition().getX() > ay0 - 20 && this.actors[i].body.getPosition().getX() < ay0 + 20 && this.actors[i].body.getPosition().getY() > ay1 - 20 && this.actors[i].body.getPosition().getY() < ay1 + 20 && keyCount < actorSlots) {
				keyCount++;
				// The copy goes into slot actorCount + 1, 40 px right of the splitter. actorCount
				// is raised only after the copy is added to the world.
				this.actors[actorCount + 1] = new Actor(ay0 + 40, ay1, this.actors[i].body.getShape().getType(), cellHeight, true, true, actorRange);
				// The original is moved 40 px left and sent left at 350, while the copy gains 450
				// to the right, so the two separate.
				this.actors[i].body.getPosition().set(Point.of(ay0 - 40, ay1));
				this.actors[actorCount + 1].body.getVelocity().add(Point.of(450, 0));
				this.actors[i].body.getVelocity().set(Point.of(-350, 0));
				level.addBody(this.actors[actorCount + 1].body);
				actorCount++;
			}
		}
	}

	// Marks targets touched by the body; once all are hit the level is scored.
	private void checkTargets(Body body) {
		int radius = body.getShape().getRadius() >> 12;

		for (int index = 0; index < effectCount; index++) {
			if ((effects[index].body.getShape().getType() == 7 || effects[index].body.getShape().getType() == 9) && body.getShape().getType() != 900
					&& (body.getPosition().getX() - radius >= effects[index].body.getPosition().getX() - 23 && body.getPosition().getX() - radius <= effects[index].body.getPosition().getX() + 23
					|| body.getPosition().getX() + radius >= effects[index].body.getPosition().getX() - 23 && body.getPosition().getX() + radius <= effects[index].body.getPosition().getX() + 23)
					&& (body.getPosition().getY() - radius >= effects[index].body.getPosition().getY() - 23 && body.getPosition().getY() - radius <= effects[index].body.getPosition().getY() + 23
					|| body.getPosition().getY() + radius >= effects[index].body.getPosition().getY() - 23 && body.getPosition().getY() + radius <= effects[index].body.getPosition().getY() + 23)) {
				// Retyping the target to 8 stops it from matching again, so each target is counted
				// once.
				effects[index].body.getShape().setType(8);
				targetsHit++;
			}

			// The level clears once every target is hit. With no targets the loop never runs, so
			// the level is not cleared here.
			if (targetsHit == effectCount) {
				levelCleared = true;
				// The current time value becomes the level score.
				levelScore = (int) time;
			}
		}

		if (levelCleared) {
			gameRunning = false;
			animating = false;
			scoreAnimating = true;
			resultShown = true;
			if (gameMode == 5) {
				// Level 30 is the last, so nothing is unlocked after it.
				if (currentLevel < 30) {
					Records.unlockLevel(currentLevel, true);
				}

				levelTotal = 0;
				if (deviceModel.indexOf("Nokia5288") == -1 && deviceModel.indexOf("Nokia5230") == -1
						&& deviceModel.indexOf("Nokia5233") == -1 && deviceModel.indexOf("Nokia5235") == -1) {
					// A score at or above par earns 3 stars, one within 20 below par earns 2, and
					// anything else earns 1. With par 300, a score of 285 earns 2.
					if (levelScore >= ActorType.parTimes[currentLevel - 1]) {
						starRating = 3;
						Records.setStars(3, currentLevel - 1);
					} else if (levelScore < ActorType.parTimes[currentLevel - 1] && levelScore >= ActorType.parTimes[currentLevel - 1] - 20) {
						starRating = 2;
						Records.setStars(2, currentLevel - 1);
					} else {
						starRating = 1;
						Records.setStars(1, currentLevel - 1);
					}
				} else if (levelScore >= ActorType.parTimesSlow[currentLevel - 1]) {
					starRating = 3;
					Records.setStars(3, currentLevel - 1);
				} else if (levelScore < ActorType.parTimesSlow[currentLevel - 1] && levelScore >= ActorType.parTimesSlow[currentLevel - 1] - 20) {
					starRating = 2;
					Records.setStars(2, currentLevel - 1);
				} else {
					starRating = 1;
					Records.setStars(1, currentLevel - 1);
				}

				// Each unused drop is worth 500, and a dropsLeft of -1 counts as zero. A dropsLeft
				// of 2 gives 1500; anything below -1 gives 0.
				if (ActorType.dropsLeft >= -1) {
					bonus = (ActorType.dropsLeft + 1) * 500;
				} else {
					bonus = 0;
				}

				finalScore = levelScore + bonus;
				Records.setScore(currentLevel - 1, finalScore);
				// levelTotal sums the stored scores of all 30 levels, not only this one.
				for (int index = 0; index < 30; index++) {
					levelTotal += Records.scores[index];
				}

				finishLevel();
				// After every third level the matching levelUnlocked entry is read; level 9 reads
				// index 2.
				if (currentLevel % 3 == 0 && levelUnlocked[currentLevel / 3 - 1]) {
					collectingStars = true;
				}
				return;
			}

			if (gameMode == 40) {
				resultShown = false;
				gameRunning = false;
				// In mode 40 only every tenth level completes the episode; the others go to screen
				// 5.
				if (currentLevel % 10 != 0) {
					ActorType.screen = 5;
					return;
				}
				episodeComplete = true;
			}
		}
	}

	public final void advanceLevel() {
		// At level 30 nothing changes.
		if (currentLevel < 30) {
			currentLevel++;
			// Flagged levels go to screen 14 before they are loaded.
			if (currentLevel == 1 && checkpointFlags[0] || currentLevel == 2 && checkpointFlags[1] || currentLevel == 6 && checkpointFlags[2]
					|| currentLevel == 7 && checkpointFlags[3] || currentLevel == 11 && checkpointFlags[4] || currentLevel == 14 && checkpointFlags[5]
					|| currentLevel == 17 && checkpointFlags[6] || currentLevel == 19 && checkpointFlags[7] || currentLevel == 24 && checkpointFlags[8]
					|| currentLevel == 28 && checkpointFlags[9]) {
				// Flagged levels show screen 14 and skip loadLevel. levelRequested is cleared on
				// both paths.
				ActorType.screen = 14;
				ActorType.levelRequested = false;
				return;
			}

			loadLevel();
			ActorType.levelRequested = false;
		}
	}

	private void dropBodies() {
		Point[] fv;
		fv = this.actors[actorCount].body.getVertices();

		for (int dr = 0; dr < level.getBodyCount() - (Map_Constants.staticBodyCount[currentLevel - 1] + levelOffset); dr++) {
			// An actor is released only when it rests at exactly y 20, animating is set, and both
			// the press and the scroll position are below buttonHeight2. The vertex check looks at
			// the actor in slot actorCount, not at dr.
			if (this.actors[dr].body.getPosition().getY() == 20 && fv.length == 1 && pointerDownY > buttonHeight2 && scrollY > buttonHeight2 && animating == true) {
				this.actors[dr].body.setInteracting(true);
				this.actors[dr].body.setRotatable(true);
				this.actors[dr].body.setDynamic(true);
				// The listed device models drop faster, at 350 instead of 200.
				if (deviceModel.indexOf("Nokia5288") != -1 || deviceModel.indexOf("Nokia5230") != -1 || deviceModel.indexOf("Nokia5233") != -1 || deviceModel.indexOf("Nokia5235") != -1) {
					this.actors[dr].body.getVelocity().set(Point.of(0, 350));
				} else {
					this.actors[dr].body.getVelocity().set(Point.of(0, 200));
				}

				// dropsLeft can go below zero; climbing is set only while it stays at zero or
				// more.
				ActorType.dropsLeft--;
				ammo++;
				if (ActorType.dropsLeft >= 0) {
					climbing = true;
				}
			}
		}

		gameOver = false;
	}

	private static void drawFrame(Graphics g, int x, int y, int fr, boolean fl) {
		if (!fl) {
			gemSprite.draw(g, fr, x, y, 0);
			return;
		}
		// A flipped frame is stored at the next frame index.
		gemSprite.draw(g, fr + 1, x, y, 0);
	}

}
