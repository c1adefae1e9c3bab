import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, AppLifecycle
{
	private static int MAX_LEVEL = 10;
	private static Sprite bmpFont;
	private GameScreen level;
	private LevelRenderer levelFile;
	private MIDlet midlet;
	private int pointerX;
	private int scrollY;
	private int cameraY;
	private boolean paused = false;
	private int cursorX2;
	private int animTick;
	private Actor[] actors;
	private Effect[] effects;
	private int currentLevel = 0;
	private int[][] collisionMap;
	private int buttonHeight2;
	private int buttonWidth;
	private boolean helpPressed;
	private boolean actionLocked;
	private Sprite backgroundSprite;
	private Sprite digitSprites;
	private Sprite arrowSprites;
	private Sprite starBadges;
	private TextRenderer textRenderer;
	private Sprite enemySprite;
	private Sprite arrowSprite;
	private Sprite scoreSprite;
	private Sprite canvasLayer;
	private Sprite bigSprite;
	private Sprite heartSprite;
	private Sprite countSprite;
	private Sprite characterSprite;
	private int parseIndex;
	private static Sprite gemSprite;
	private Sprite markerSprite;
	private int slideOffset;
	private int baseX;
	private int baseY;
	private int pageStart = 1;
	private int selectedIndex = 0;
	private boolean[] levelUnlocked;
	private String deviceModel;
	private boolean actionPending;
	private boolean choicePending;
	private boolean menuLit;
	private int phase = 1;
	private int boardX;
	private int boardY;
	private int gridX;
	private int gridY;
	private int menuSpacing;
	private int lineGap;
	private int arrowX = scaleX(90);
	private int boxWidth = scaleX(65);
	private int boxHeight = scaleY(75);
	private int buttonX;
	private int buttonY;
	private int firstX;
	private int firstY;
	private int fiveBtnX;
	private int listY;
	private int plusX;
	private int plusY;
	private boolean decHeld;
	private boolean exitLit;
	private String[] headers = {"RANK", "NAME", "SCORE", "COUNTRY"};
	private String[] leaderboardNames = {"ALPHA", "BRAVO", "COMET", "DELTA", "KING"};
	private int[] leaderboardScores = {15200, 12898, 10099, 6000, 4500};
	private String[] leaderboardCountries = {"IND", "IND", "IND", "IND", "IND"};
	private int centerX;
	private int centerY;
	private int panelWidth = 440;
	private int panelHeight = 220;
	private int starSum = 0;
	private int playerX = 0;
	private int playerY = 0;
	private boolean collided = false;
	private boolean bossActive = false;
	private int levelOffset = 0;

	private void paintSlidingScreens(Graphics g)
	{
		// boardX is rebuilt from baseX every frame, because the page loop below advances it by 640
		// per page.
		boardX = baseX;
		boardY = baseY;
		gridX = boardX+55;
		gridY =	boardY-15;
		int slide = slideOffset;
		boardX -= slide;
		drawSpriteSet(backgroundSprite, g);
		// Each page is 640 px wide and updateSlide moves 40 px a tick. The offset therefore lands
		// exactly on 0, 640 or 1280, where the phase changes and the slide flag clears.
		if(slideOffset==640 && helpPressed) 
		{	helpPressed=false;
			phase=2;
		}
		if(slideOffset==0 && actionLocked)	
		{			actionLocked=false;
			phase=1;
		}
		if(slideOffset==640 && actionLocked) 
		{			actionLocked=false;
			phase=2;
		}
		if(slideOffset==1280 && helpPressed)	
		{			helpPressed=false;
			phase=3;
		}
		for(int s=0; s<3; s++)
		{
				g.setColor(18,200,248);
				drawBox(g, 0+boardX+70, 0+boardY, boxWidth, boxHeight, false);
				arrowSprites.paintFrame(g,(s==0) ? 1:3,(s==0) ? (menuLit?1:0):(choicePending?1:0),boardX-buttonWidth/2,180-buttonHeight2/2,0);
				if(phase==1)
				{
					arrowSprites.paintFrame(g, (s==0) ? 2:1,(s==0) ? (actionPending?1:0):(menuLit?1:0),boardX+(640-(buttonWidth<<1)),180-buttonHeight2/2,0);
				}
				if(phase==2)
				{
					arrowSprites.paintFrame(g, (s==1) ? 2:1,(s==1) ? (actionPending?1:0):(menuLit?1:0),boardX+(640-(buttonWidth<<1)),180-buttonHeight2/2,0);
				}
				if(s==0)
				{
					enemySprite.paintFrame(g, 0, 0, 0+boardX+35+40, (0+boardY), 0);
					enemySprite.paintFrame(g, 1, 0, 0+boardX+35+220, (0+boardY+20), 0);
					enemySprite.paintFrame(g, 2, 0, 0+boardX+35+80, (boxHeight), 0);
					digitSprites.paintFrame(g,6,0,scaleX(31)+boardX,scaleY(2),0);
				}
				if(s==1)
				{
					arrowSprite.paintFrame(g,0,0,0+boardX+35+40, (0+boardY),0);
					arrowSprite.paintFrame(g,1,0,0+boardX+35+40, (0+boardY+arrowSprite.frameHeight(0)),0);
					scoreSprite.paintFrame(g,0,0,0+boardX+35+40+arrowSprite.frameWidth(0)+70, (0+boardY+5),0);
					countSprite.paintFrame(g, 0, 0, 0+boardX+35+40, (0+boardY+(arrowSprite.frameHeight(0)<<1)), 0);
					heartSprite.paintFrame(g, 0, 0, 0+boardX+35+70+countSprite.frameWidth(0)+60, (0+boardY+(arrowSprite.frameHeight(0)<<1)), 0);
					canvasLayer.paintFrame(g, 0, 0, 0+boardX+35+40, 0+boardY+(arrowSprite.frameHeight(0)<<1)+countSprite.frameHeight(0), 0);
					bigSprite.paintRegion(g, 0, 0, 0+boardX+40+35+canvasLayer.frameWidth(0), 0+boardY+(arrowSprite.frameHeight(0)<<1)+countSprite.frameHeight(0), 0);
					bigSprite.paintRegion(g, 0, 1, 0+boardX+40+35+canvasLayer.frameWidth(0)+bigSprite.frameWidth(0), 0+boardY+(arrowSprite.frameHeight(0)<<1)+countSprite.frameHeight(0)-bigSprite.frameHeight(0)/2, 0);
					digitSprites.paintFrame(g,6,0,scaleX(31)+boardX,scaleY(2),0);
				}
				if(s==2)
				{
					bigSprite.paintAt(g, 1, 0+boardX+scaleX(38),0+boardY+scaleY(30), 0);
					characterSprite.paintAt(g, 2, 0+boardX+scaleX(18), 0+boardY+scaleY(8), 0);
					characterSprite.paintAt(g, 3, 0+boardX+scaleX(15), 0+boardY+scaleY(8)+characterSprite.frameHeight(2), 0);
					characterSprite.paintAt(g, 4, 0+boardX+scaleX(58), 0+boardY+scaleY(8), 0);
					characterSprite.paintAt(g, 5, 0+boardX+scaleX(55), 0+boardY+scaleY(8)+characterSprite.frameHeight(2), 0);
					characterSprite.paintAt(g, 6, 0+boardX+scaleX(18), 0+boardY+scaleY(45), 0);
					characterSprite.paintAt(g, 7, 0+boardX+scaleX(15), 0+boardY+scaleY(45)+characterSprite.frameHeight(2), 0);
					characterSprite.paintAt(g, 8, 0+boardX+scaleX(58), 0+boardY+scaleY(45), 0);
					characterSprite.paintAt(g, 9, 0+boardX+scaleX(55), 0+boardY+scaleY(45)+characterSprite.frameHeight(2), 0);
					digitSprites.paintFrame(g,6,0,scaleX(33)+boardX,scaleY(2),0);
				}
				boardX+=640;
				gridX+=640;
		}
	}
	/**
	 * Uses the first page's button rectangles at baseX. Returns 1 for the left button, 2 for the
	 * right and 3 otherwise, and edges do not count as hits.
	 */
	private int hitTestButton2(int i, int j)
	{
		int l = baseX-buttonWidth/2;
		int firstby1 = 180-buttonHeight2/2;
		int secondbx1 = baseX+(640-(buttonWidth<<1));
		int secondby1 = 180-buttonHeight2/2;
		if(i>l && i<l+buttonWidth && j>firstby1 && j<firstby1+buttonHeight2) return 1;
		if(i>secondbx1 && i<secondbx1+buttonWidth && j>secondby1 && j<secondby1+buttonHeight2) return 2;
		else return 3;
	}
	private void updateSlide()
	{	if (helpPressed)
		{	System.out.println("Sliding Left "+slideOffset );
			// If both flags are set, the two steps cancel and the offset stays put.
			slideOffset+=40;
		}
		if (actionLocked)
		{	System.out.println("Sliding Right "+slideOffset);
			slideOffset-=40;
		}
	}
	private void drawBox(Graphics g, int x, int y, int width, int height, boolean noButtons)
	{
		// Also resets the shared spacing fields and centres frame 16 on the 640x360 screen at
		// (320,180).
		lineGap =5; menuSpacing =5;
		arrowX = 640-buttonWidth-menuSpacing;
		buttonX=320-width/2-arrowSprites.frameWidth(16)/2;
		buttonY=180-height/2-arrowSprites.frameHeight(16)/2;
		g.setColor(3,69,121);
		// The darker rectangle 3 px larger on each side forms the border.
		g.fillRoundRect(x-3,y-3,width+6,height+6, 20, 20);
		g.setColor(7,170, 251);
		g.fillRoundRect(x,y,width,height, 20, 20);
		if(noButtons) arrowSprites.paintAt(g,16,buttonX,buttonY,0);
	}
	private void paintHighScores(Graphics g)
	{
		centerX = 320;centerY=180;
		lineGap =5; menuSpacing =5;
		firstX = centerX-panelWidth/2-buttonWidth-(menuSpacing<<1);
		firstY = centerY-buttonHeight2/2;
		fiveBtnX = centerX+panelWidth/2+menuSpacing;
		listY = centerY-panelHeight/2+15;
		plusX = centerX+panelWidth/2+menuSpacing;
		plusY = centerY+panelHeight/2-buttonHeight2;
		drawSpriteSet(backgroundSprite, g);
		drawBox(g, scaleX(17), scaleY(20), boxWidth, 240, false);
		digitSprites.paintAt(g, 9, centerX-digitSprites.frameWidth(11)/2, centerY-panelHeight/2-digitSprites.frameHeight(9)-lineGap,0);
		arrowSprites.paintFrame(g, 1, (menuLit ? 1 : 0), firstX, firstY,0);
		if (ActorType.dataReady && !ActorType.dataLoading)
		{
			textRenderer.drawText(g, "" + headers[0] + "   " + headers[1] + "   " + headers[2] + "   " + headers[3], scaleX(18), listY + lineGap + 15, 0);
			for (int i=0; i<5; i++)
			{
				// buttonHeight2*3/3 equals buttonHeight2, and rows are lineGap*6 = 30 px apart.
				textRenderer.drawText(g, i+1 + "", scaleX(21), listY + buttonHeight2*3/3 + lineGap*6*i, 1);
				textRenderer.drawText(g, leaderboardNames[i], scaleX(37), listY+buttonHeight2*3/3 + lineGap*6*i, 1);
				textRenderer.drawText(g, leaderboardScores[i] + "", scaleX(53), listY+buttonHeight2*3/3 + lineGap*6*i, 1);
				textRenderer.drawText(g, leaderboardCountries[i], scaleX(70) + menuSpacing*3, listY + buttonHeight2*3/3 + lineGap*6*i, 1);
			}
			ActorType.dataUnavailable =false;
		}
		else if (ActorType.dataLoading == true)
		{
			textRenderer.drawText(g, "LOADING.....", centerX - textRenderer.textWidth("LOADING.....")/2, centerY - textRenderer.textHeight("LOADING....."), 0);
		}
		// While loading with no data ready, both the loading text and this list are drawn.
		if (!ActorType.dataReady)
		{
			textRenderer.drawText(g, "" + headers[0] + "    " + headers[1] + "    " + headers[2] + "    " + headers[3], scaleX(18), listY + lineGap + 15, 0);
			for (int i=0; i<5; i++)
			{
				if(i<ActorType.rankCount){
					textRenderer.drawText(g, pageStart + i  + "", scaleX(21), listY + buttonHeight2*3/3 + lineGap*6*i, 1);
					// Entries are read from pageStart-1, so pageStart must be at least 1 and
					// pageStart+3 must be a valid index. Only rows below rankCount are drawn.
					textRenderer.drawText(g, ActorType.rankNames[pageStart + i-1], scaleX(37), listY+buttonHeight2*3/3 + lineGap*6*i, 1);
					textRenderer.drawText(g, ActorType.rankScores[pageStart + i-1], scaleX(53), listY+buttonHeight2*3/3 + lineGap*6*i, 1);
					textRenderer.drawText(g, ActorType.rankCountries[pageStart + i-1], scaleX(70) + menuSpacing*3, listY + buttonHeight2*3/3 + lineGap*6*i, 1);
				}
			}
			try{
			// If the store is not open, the exception is printed and neither rank line is drawn.
			if (ActorType.playerRank!=null && PlayerStore.recordStore.getNumRecords()!=0)
			{
				textRenderer.drawText(g, "Your Rank : "+ActorType.playerRank, scaleX(18), scaleY(20), 0);
			}
			else
			{
				textRenderer.drawText(g, "Submit your score", scaleX(18), scaleY(20), 0);
			}}	
			catch (RecordStoreNotOpenException e) 
			{e.printStackTrace();}
			arrowSprites.paintFrame(g,5, (decHeld? 1 : 0), fiveBtnX, listY,0);
			arrowSprites.paintFrame(g,6, (exitLit ? 1 : 0), plusX, plusY,0);
		}
	}
	private void paintStarGoals(Graphics g)
	{
		centerX = 320;centerY=180;
		lineGap =5; menuSpacing =5;
		firstX = centerX-panelWidth/2-buttonWidth-(menuSpacing<<1);
		firstY = centerY-buttonHeight2/2;
		fiveBtnX = centerX+panelWidth/2+menuSpacing;
		listY = centerY-panelHeight/2+15;
		plusX = centerX+panelWidth/2+menuSpacing;
		plusY = centerY+panelHeight/2-buttonHeight2;
		drawSpriteSet(backgroundSprite, g);
		drawBox(g, scaleX(17), scaleY(20), boxWidth, 240, false);
		digitSprites.paintAt(g, 11, centerX-digitSprites.frameWidth(11)/2, centerY-panelHeight/2-digitSprites.frameHeight(9)-lineGap,0);
		arrowSprites.paintFrame(g, 1, (menuLit ? 1 : 0), firstX, firstY,0);
		arrowSprites.paintFrame(g,5, (decHeld ? 1 : 0), fiveBtnX, listY,0);
		arrowSprites.paintFrame(g,6, (exitLit ? 1 : 0), plusX, plusY,0);
		for (int i=0; i<3; i++)
		{
			starBadges.paintAt(g, selectedIndex + i, centerX-panelWidth/2+menuSpacing*3, centerY-panelHeight/2+(lineGap<<1)+(starBadges.frameHeight(3)+(lineGap<<1))*i,0);
			// Reads selectedIndex..selectedIndex+2, so selectedIndex must stay at most
			// levelUnlocked.length-3.
			if(!levelUnlocked[selectedIndex+i])
			starBadges.paintAt(g, 10, centerX-panelWidth/2+(starBadges.frameWidth(3)-starBadges.frameWidth(1))+menuSpacing*3, centerY-panelHeight/2+(starBadges.frameHeight(3)-starBadges.frameHeight(1))+(lineGap<<1)+(starBadges.frameHeight(3)+(lineGap<<1))*i,0);
			// The 9*(n) goal text uses the same threshold that updateStarStreaks checks.
			if(levelUnlocked[selectedIndex+i])
			textRenderer.drawText(g, "Collected "+9*(selectedIndex+i+1)+" Stars Consecutively" , centerX-panelWidth/2+starBadges.frameWidth(3)+menuSpacing*6, centerY-panelHeight/2+(lineGap<<1)+(starBadges.frameHeight(3)/2-textRenderer.textHeight("C")/2)+(starBadges.frameHeight(3)+(lineGap<<1))*i, 0);
			else
			textRenderer.drawText(g, "Collect "+9*(selectedIndex+i+1)+" Stars Consecutively" , centerX-panelWidth/2+starBadges.frameWidth(3)+menuSpacing*6, centerY-panelHeight/2+(lineGap<<1)+(starBadges.frameHeight(3)/2-textRenderer.textHeight("C")/2)+(starBadges.frameHeight(3)+(lineGap<<1))*i, 0);
		}
	}
	private void updateStarStreaks(){
		// levelUnlocked must have at least ten entries.
		for (int i=0; i<10; i++)
		{
			for(int j=0; j<(i+1)*3; j++)
			{
				starSum+=PlayerStore.starsAt(j);
			}
			// Level i unlocks only if the first 3(i+1) slots sum to 9(i+1). For i=0, slots 0..2
			// must total 9. The sum is reset for each level.
			if(starSum==9*(i+1)) levelUnlocked[i]=true;
			starSum=0;
	    }
	}
	private static long nextRandom(int i, int j)
	{
		long r;

		// Reseeding from the clock on every call means calls within the same millisecond return
		// the same value. The result is always in 1..1000000, and i and j do not affect it.
		Random rnd = new Random();
		rnd.setSeed(System.currentTimeMillis());
		long l = (long)(rnd.nextDouble() * 1000000L);
		r = (int)(l+1L);
		return r;
	}
	private String readResource(String s)
	{
		// Each byte becomes one char with no charset decoding. Any failure, including a missing
		// resource, returns null.
		InputStream i = getClass().getResourceAsStream("/"+s+".txt");
		StringBuffer sb = new StringBuffer();
		try{
		int c=0;
		while((c=i.read())!=-1){
			sb.append((char)c);
		}
		return sb.toString();
		}catch(Exception e){return null;}
	}
	private String[] splitString(String s, String s1)
	{
		int i=0;
		int index;
		String t = s;
		// First pass only counts delimiters to size the array. Both passes overwrite the
		// parseIndex field.
		while((parseIndex = t.indexOf(s1)) != -1)
			{	t = t.substring(parseIndex+(s1.length()));
				i++; }
		String allEnemies[] = new String[i];
		i=0;
		t=s;
		// Each token runs from just after a delimiter to the next one, and text before the first
		// delimiter is dropped. For example, ",a,b" gives {"a","b"}, ",,a" gives {"","a"}, and a
		// string without the delimiter gives an empty array.
		while((parseIndex = t.indexOf(s1)) != -1){
			if((index = t.indexOf(s1, parseIndex + 1)) != -1){
				allEnemies[i++] = t.substring(parseIndex+s1.length(), index);
				t = t.substring(index);
			}
			else {
				allEnemies[i++] = t.substring(parseIndex+s1.length());
				t = t.substring(parseIndex+1);
			}
		}
		return allEnemies;
	}
	private static void drawRotatedFrame(Graphics g, Image i, int x, int y, int v)
	{
		// Adding half a frame step before bucketing centres each frame on its angle, and
		// subtracting 105414356 wraps the sum back into one turn. A quadrant is 26353589, a
		// quarter of that turn.
		int v1 = v + 52707178/(4*MAX_LEVEL);
		if (v1 > 105414356) v1 -= 105414356;
		// The angle falls into one of four quadrants; each picks a frame and a
		// drawRegion transform (1 = mirror+rot180, 3 = rot180, 2 = mirror).
		int half = v1/(26353589);
		// Index within the quadrant, one step per 52707178/(2*MAX_LEVEL). Quadrants 1 and 3 count
		// it backwards, so the frames mirror across quadrant edges.
		int residue = (v1 - (half*26353589))/(52707178/(2*MAX_LEVEL));
		int frame = residue;
		int trans = 0;
		switch(half)
		{
			case 1:	trans = 1;
					frame = MAX_LEVEL - 1 - residue;
				break;
			case 2:	frame = residue;
					trans = 3;
				break;
			case 3:	frame = MAX_LEVEL - 1 - residue;
					trans = 2;
				break;
			default:
				break;
		}
		// The source region is one tenth of the image width, so the sheet must hold ten equal
		// columns starting at the offsets in rotationFrames[0].
		int off = i.getWidth()/10;
		g.drawRegion(i, ActorType.rotationFrames[0][frame], 0, off, i.getHeight(), trans, x, y, Graphics.HCENTER|Graphics.VCENTER);
	}
	private void checkCollisionsAndDraw(Graphics g, int frameType, int frameBody, int frameMarker)
	{
		Body allBodies[] = level.bodies();
		int maxBodies = level.bodyCount();
		int force;
		// These Nokia models get a stronger push
		if (deviceModel.indexOf("Nokia5288")==-1 && deviceModel.indexOf("Nokia5230")==-1
				&& deviceModel.indexOf("Nokia5233")==-1 && deviceModel.indexOf("Nokia5235")==-1)
			force = 100;
		else
			force = 200;
		// The body count is shortened by this level's length plus levelOffset. currentLevel must
		// be at least 1 here or the lookup fails, and actors must hold at least that many entries.
		for(int j=0; j<level.bodyCount() - (LevelData.lengths[currentLevel - 1]+levelOffset); j++)
		{
			int positionOfEnemy1X = actors[j].body.position().x();
			int positionOfEnemy1Y = actors[j].body.position().y();
			int positionOfPlayerX = playerX;
			int positionOfPlayerY = playerY;
			int widthOfGem = gemSprite.frameWidth(frameType); int heightOfGem = gemSprite.frameHeight(frameType);

			// Tests the enemy point and the points 20 px either side of it on each axis. It is a
			// hit when one x sample lies strictly inside [playerX, playerX+width] and one y sample
			// lies strictly inside playerY ± height/2.
			if(((positionOfEnemy1X-20>positionOfPlayerX && positionOfEnemy1X-20<positionOfPlayerX+widthOfGem) || (positionOfEnemy1X+20>positionOfPlayerX && positionOfEnemy1X+20<positionOfPlayerX+widthOfGem) || (positionOfEnemy1X>positionOfPlayerX && positionOfEnemy1X<positionOfPlayerX+widthOfGem)) && ((positionOfEnemy1Y-20>positionOfPlayerY-heightOfGem/2 && positionOfEnemy1Y-20<positionOfPlayerY+heightOfGem/2) || (positionOfEnemy1Y+20>positionOfPlayerY-heightOfGem/2 && positionOfEnemy1Y+20<positionOfPlayerY+heightOfGem/2) || (positionOfEnemy1Y>positionOfPlayerY-heightOfGem/2 && positionOfEnemy1Y<positionOfPlayerY+heightOfGem/2)))
			collided=true;

			bossActive = collided;
		}
		for (int i=0; i<maxBodies; i++){
			if (allBodies[i].type().id() == frameBody ){
				// Markers are centred on each matching body's position.
				markerSprite.paintAt(g, frameMarker, allBodies[i].position().x() - markerSprite.frameWidth(frameMarker)/2,
				allBodies[i].position().y() - markerSprite.frameHeight(frameMarker)/2, 0);
			}
		}

		// Every body whose type matches frameBody is stunned, made non-collidable and pushed.
		// Marker 0..3 gives left, up, right, down, since screen y grows downward.
		if (bossActive)
		{
			for (int i=0; i<maxBodies; i++){
				if (allBodies[i].type().id() == frameBody ){
					allBodies[i].setStunned(true);
					allBodies[i].setCollidable(false);
					switch(frameMarker){
				case 0 : allBodies[i].velocity().set(Point.of(-force, 0));break;
				case 1 : allBodies[i].velocity().set(Point.of(0, -force));break;
				case 2 : allBodies[i].velocity().set(Point.of(force, 0));break;
				case 3 : allBodies[i].velocity().set(Point.of(0, force));break;
				default: break;}
				}}
		}
	}
}
