import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, AppLifecycle {

	private static int stepSize = 10;
	private GameScreen level;
	private LevelRenderer levelFile;
	private int ballSelect;
	private int ballSelectmod;
	private int ballSelectLen;
	private boolean tilting = false;
	private boolean carrying = false;
	private int bgAnimCount;
	private int bgAnimCount1;
	private int tickCount;
	private int itemIndex = 0;
	private Actor[] actors;
	private Effect[] effects;
	private int actorCount = 0;
	private int currentLevel = 0;
	private int[][] physics;
	private int buttonHeight;
	private int buttonWidth;
	private boolean phyBallAnim;
	private Icon[] ballSprites;
	private Sprite lineSprite;
	private Sprite ballSprite;
	private GameScreen levelBody;
	private Debris[] debris;
	public LayerManager layerManager = null;
	public TiledLayer tiledLayer = null;
	private int cellWidth2 = 20, cellHeight2 = 20;

	// rows and columns of the tiled map
	private int rowCount = 18, colCount = 32;

	private Image mapImg;

	private String levelStr;
	private long levelStartTime;
	private long blinkPeriod = 1000L;
	private String deviceName;
	private int offsetX;
	private int offsetY;
	private int markerX = -300;
	private int markerY = -300;
	private int startX = scaleX(43);
	private int timer = 0;
	private int[] obstacleX = {500, 500, 500};
	private int spawnX = 75;
	private int spawnY = 20;
	private int actorSpeed = 25;
	private boolean flyGrowing = false;
	private boolean flash = false;
	private boolean specialLevel = false;
	private int actorSlots = 0;
	/** Number of effects in a level */
	private int effectCount = 0;
	/** Extra actor slots added to a level */
	private int extraActorRows = 0;
	/** Rows of 18 debris pieces added to a level */
	private int extraEffectRows = 0;
	/** Multiplier on the number of actor slots */
	private int actorMultiplier = 1;
	private boolean collided = false;
	private int popUpMsgCounter = 0;
	private int rotCounter = 0;
	private boolean gameRunning = false;
	private boolean paused = false;
	private boolean paused2 = false;
	private boolean carriable = false;
	private boolean leverLDefaultState;
	private boolean leverRDefaultState;
	private int bounceX = 0;
	private int bounceY = 0;
	private boolean newBallVisible;
	private int powerTime = 0;
	private int powerFrame = 0;
	private int levelOffset = 0;
	private int bossLife = 0;
	private int elapsedTicks = 0;
	private boolean ballShot = false;
	private boolean ballLost = false;
	private int currentCounter = 0;
	private boolean inRange = false;
	private int actorSize = 22;

	private static void pushDownInBand(Body body, int startY, int bandSize, int speed) {
        // The second test reduces to y < bandSize, so bandSize is the far edge of the band, not
        // its height: startY 100 and bandSize 250 match y from 101 to 249. The velocity is
        // replaced, not added to.
        if(body.position().y()>startY && body.position().y() < startY+(bandSize-startY)) {
             body.velocity().set(Point.of(0, speed));
        }
	}
	private static void pushUpInBand(Body body, int startY, int bandSize, int speed) {
        if(body.position().y()>startY && body.position().y() < startY+(bandSize-startY)) {
                body.velocity().set(Point.of(0, -speed));
        }
	}
	private static void pushLeftInBand(Body body, int startX, int bandSize, int speed) {
        if(body.position().x()>startX && body.position().x() < startX+(bandSize-startX)) {
                body.velocity().set(Point.of(-speed, 0));
        }
	}

	private static void pushRightInBand(Body body, int startX, int bandSize, int speed) {
        if(body.position().x()>startX && body.position().x() < startX+(bandSize-startX)) {
                body.velocity().set(Point.of(speed, 0));
        }
	}

	/**
	 * Draws both icons, then moves every actor inside the first icon's box, widened by 10 pixels
	 * on each side, to the centre of the second icon and gives it a new velocity picked by mode. A
	 * mode outside 0 to 4 leaves the actor where it is.
	 */
	private void drawPairAndKnock(Graphics g,Icon fly1, int fly1x,int fly1y, Icon snow1,int snow1x, int snow1y, int mode, int rightBound, int bottomBound, int width, int height) 
	{
		fly1.draw(g, fly1x, fly1y,0,true);
		snow1.draw(g, snow1x, snow1y,0,true);
		int i=0;
		// Only the first bodyCount minus this level's reserved count minus levelOffset actors are
		// checked; currentLevel is 1-based here.
		for( i=0; i<level.bodyCount()-(LevelData.reservedCounts[currentLevel-1]+levelOffset); i++) {
			
			if((actors[i].body.position().x()>fly1x-10 && actors[i].body.position().x()<fly1x+rightBound+10 && actors[i].body.position().y()>fly1y-10 && actors[i].body.position().y()<fly1y+bottomBound+10))
			{inRange = true;}
			else {
				// inRange is a field, so after the loop it holds the result for the last actor
				// checked.
				inRange = false;
			}
			if(inRange) {
				
				switch(mode ) {
				
				case(0) : 		
					
					actors[i].body.position().set(Point.of((snow1x+width/2), (snow1y+height/2)));
					actors[i].body.velocity().set(Point.of(-100, 0));
					break;
					
				case(1) :
					
					actors[i].body.position().set(Point.of((snow1x+width/2), (snow1y+height/2)));
					actors[i].body.velocity().set(Point.of(200, 0));
					break;
					
					
				case(2): 
					
					actors[i].body.position().set(Point.of((snow1x+width/2), (snow1y+height/2)));
					// Reverses the vertical speed, doubles it and drops the horizontal speed: a vy
					// of 50 becomes -100.
					actors[i].body.velocity().set(Point.of(0, -2*actors[i].body.velocity().y()));
					break;
					
				case(3) :
					actors[i].body.position().set(Point.of((snow1x+width/2), (snow1y+height/2)));
					actors[i].body.velocity().set(Point.of(0, 500));
					break;
					
				case(4) :
					
					actors[i].body.position().set(Point.of((snow1x+width/2), (snow1y+height/2)));
					actors[i].body.velocity().set(Point.of(0,-500 ));
					break;
			
				
				}
				
			
			}
		
		}
	}
	
	private void drawLayerAndGust(Graphics g,Sprite ship, int X, int Y, int direction) 
	{
		ship.draw(g, direction, X, Y, 0);
		int i=0;	
		for( i=0; i<level.bodyCount()-(LevelData.reservedCounts[currentLevel-1]+levelOffset); i++) {
			
			// Only the three enemy types and type id 3 are pushed, and only inside a 40 by 40 box
			// centred on X, Y.
			if((actors[i].body.type().id()==ActorType.ENEMY_A ||actors[i].body.type().id() == ActorType.ENEMY_B || actors[i].body.type().id() == ActorType.ENEMY_C || actors[i].body.type().id() == 3) && (actors[i].body.position().x()>X-20 && actors[i].body.position().x()<X+20 && actors[i].body.position().y()>Y-20 && actors[i].body.position().y()<Y+20))
			{
				switch(direction ) {
				
				case(0) : 		
					
					actors[i].body.velocity().set(Point.of(0, -400));
					break;
					
				case(1) :
					
					actors[i].body.velocity().set(Point.of(0, 400));
					break;
					
					
				case(2): 
					// Level 23 gets a stronger push to the right than the other levels.
					if (currentLevel==23 ) actors[i].body.velocity().set(Point.of(600, 0));
					else 	actors[i].body.velocity().set(Point.of(400, 0));
					break;
					
				case(3) :
					
					actors[i].body.velocity().set(Point.of(-400,0));
					break;
			}
		}
		
	}
	
	
	}

	/**
	 * Returns per-level fields to their start values. ballSprites must already hold at least three
	 * sprites.
	 */
	private void resetLevelState()
	{
		blinkPeriod = 1000L;
		elapsedTicks = 0;
		leverLDefaultState = false;
		leverRDefaultState = false;
		actorSize = 22;
		rotCounter = 0;
		popUpMsgCounter = 0;
		bounceX = 0;
		bounceY = 0;
		currentCounter = 0;
		bossLife = 0;
		levelOffset = 0;
		powerTime = 0;
		powerFrame = 0;
		newBallVisible = false;
		collided = false;
		carriable = false;
		ballShot = false;
		tilting = false;
		carrying = false;
		ballLost = false;
		bgAnimCount = 0;
		bgAnimCount1 = 0;
		obstacleX[0] = -500;
		obstacleX[1] = -500;
		obstacleX[2] = -500;
		timer = 0;
		actorCount = 0;
		ActorType.lastIndex = 0;
		markerX = -300;
		markerY = -200;
		paused = false;
		paused2 = false;
		if (tiledLayer != null) {
			// The old tile layer is detached from the current manager before loadLevel replaces
			// both.
			layerManager.remove(tiledLayer);
		}
		for (int i = 0; i < 3; i++) {
			ballSprites[i].reset();
		}
	}

	private void loadLevel() {
		resetLevelState();
		level = new GameScreen();
		new Point();
		ActorType.levelFlag = false;
		// These levels place one fixed enemy, level 5 places two, and the extra slots make room
		// for them.
		if (currentLevel != 6 && currentLevel != 25 && currentLevel != 22 && currentLevel != 23 && currentLevel != 28
				&& currentLevel != 16 && currentLevel != 29) {
			if (currentLevel == 5) {
				extraActorRows = 2;
			} else {
				extraActorRows = 0;
			}
		} else {
			extraActorRows = 1;
		}
		if (currentLevel != 2 && currentLevel != 3 && currentLevel != 25 && currentLevel != 22 && currentLevel != 23
				&& currentLevel != 4 && currentLevel != 29 && currentLevel != 9) {
			if (currentLevel == 5) {
				extraEffectRows = 2;
			} else {
				extraEffectRows = 0;
			}
		} else {
			extraEffectRows = 1;
		}
		if (currentLevel != 30 && currentLevel != 17 && currentLevel != 23) {
			actorMultiplier = 1;
		} else {
			actorMultiplier = 2;
		}
		// currentLevel is 1-based and indexes the LevelData tables with currentLevel - 1, so it
		// must be at least 1.
		actorSlots = LevelData.actorCounts[currentLevel - 1] + extraActorRows;
		if (currentLevel != 30 && currentLevel != 17 && currentLevel != 8 && currentLevel != 23 && currentLevel != 15
				&& currentLevel != 29) {
			if (currentLevel == 7) {
				effectCount = 4;
			} else {
				effectCount = 1;
			}
		} else {
			effectCount = 2;
		}
		if (currentLevel == 10) {
			specialLevel = true;
		} else {
			specialLevel = false;
		}
		// On levels 17, 23 and 30 the slots are doubled: level 23 gets (actorCounts[22] + 1) * 2.
		actors = new Actor[actorSlots * actorMultiplier];
		// Level 5 gets 36 debris pieces, levels with one extra row get 18 and the rest get none.
		debris = new Debris[extraEffectRows * 18];
		effects = new Effect[effectCount];
		layerManager = new LayerManager();
		// 360 / 20 gives 18 rows and 640 / 20 gives 32 columns, matching the 640 by 360 view
		// window.
		rowCount = 360 / cellHeight2;
		colCount = 640 / cellWidth2;
		if (mapImg != null) {
			tiledLayer = new TiledLayer(colCount, rowCount, mapImg, cellWidth2, cellHeight2);
			for (int row = 0; row < rowCount; row++) {
				// each row is stored as "level<n>:<row>:" followed by comma-separated tile ids up to '#'
				String key = new StringBuffer().append("level").append(currentLevel).append(":").append(row).append(":")
						.toString();
				int start = levelStr.indexOf(key) + key.length();
				// The ids run up to the next '#'. A row may hold at most colCount ids, or setCell
				// throws.
				String[] cells = split(levelStr.substring(start, levelStr.indexOf("#", start)), ",");
				for (int col = 0; col < cells.length; col++) {
					tiledLayer.setCell(col, row, Integer.parseInt(cells[col]));
				}
			}
			tiledLayer.setPosition(0, 0);
			layerManager.setViewWindow(0, 0, 640, 360);
			layerManager.append(tiledLayer);
		}
		levelFile = new LevelRenderer(new StringBuffer().append("/Level_").append(currentLevel).append(".phy").toString());
		levelBody = GameScreen.load(levelFile);
		if (deviceName.indexOf("Nokia5288") == -1 && deviceName.indexOf("Nokia5230") == -1
				&& deviceName.indexOf("Nokia5233") == -1) {
			deviceName.indexOf("Nokia5235");
		}
		level.addAll(levelBody);
		// Set after the reset clears it to 0: one less than the level's actor count.
		ActorType.lastIndex = LevelData.actorCounts[currentLevel - 1] - 1;
		for (int i = 0; i < effectCount; i++) {
			effects[i] = new Effect(effectX[currentLevel - 1][i], effectY[currentLevel - 1][i], 7, specialLevel);
		}
		spawnX = 75;
		spawnY = 20;
		flyGrowing = false;
		flash = false;
		if (currentLevel != 25 && currentLevel != 27 && currentLevel != 16 && currentLevel != 21) {
			actorSpeed = 25;
		} else {
			actorSpeed = 80;
		}
		// On levels with a fixed enemy, that enemy takes index 0 and the spawned actor follows it,
		// so actorCount ends as the spawned actor's index, not as a count.
		if (currentLevel == 6) {
			actors[actorCount] = new Actor(scaleX(61), scaleY(38), ActorType.ENEMY_A, actorSize, true, true, actorSpeed);
			level.add(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.startTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			level.add(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
		} else if (currentLevel == 22) {
			actors[actorCount] = new Actor(scaleX(90), scaleY(68), ActorType.ENEMY_C, actorSize, true, true, actorSpeed);
			level.add(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.startTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			level.add(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
		} else if (currentLevel == 25) {
			actors[actorCount] = new Actor(600, 340, ActorType.ENEMY_A, actorSize, true, true, actorSpeed);
			level.add(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.startTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			level.add(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
		} else if (currentLevel == 5) {
			actors[actorCount] = new Actor(scaleX(5), scaleY(83), ActorType.ENEMY_C, actorSize, true, true, actorSpeed);
			level.add(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(scaleX(39), scaleY(30), ActorType.ENEMY_A, actorSize, true, true, actorSpeed);
			level.add(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
			// Level 5 places two enemies, so its spawned actor lands at index 2.
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.startTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			level.add(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
		} else if (currentLevel == 23) {
			actors[actorCount] = new Actor(250, 240, ActorType.ENEMY_C, actorSize, true, true, actorSpeed);
			level.add(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.startTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			level.add(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
		} else if (currentLevel == 28) {
			actors[actorCount] = new Actor(scaleX(90), scaleY(45), ActorType.ENEMY_C, actorSize, true, true, actorSpeed);
			level.add(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.startTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			level.add(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
		} else if (currentLevel == 29) {
			actors[actorCount] = new Actor(scaleX(20), scaleY(70), ActorType.ENEMY_C, actorSize, true, true, actorSpeed);
			level.add(actors[actorCount].body);
			actors[actorCount + 1] = new Actor(spawnX, spawnY, LevelData.startTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			level.add(actors[actorCount + 1].body);
			actorCount = actorCount + 1;
		} else {
			actors[actorCount] = new Actor(spawnX, spawnY, LevelData.startTypes[currentLevel - 1][0], actorSize, false, false, actorSpeed);
			level.add(actors[actorCount].body);
		}
		// Effect bodies are added after the actors, so the level holds the file's bodies first,
		// then the actors, then the effects.
		for (int i = 0; i < effectCount; i++) {
			level.add(effects[i].body);
		}
		levelStartTime = System.currentTimeMillis();
		// gameRunning turns true only after every body has been added and the start time has been
		// taken.
		gameRunning = true;
		ActorType.screenType = 4;
	}
}
