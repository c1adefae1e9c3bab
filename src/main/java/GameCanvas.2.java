import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, AppLifecycle {
  private static int MAX_LEVEL = 10;

  private GameController controller;

  private MIDlet midlet;

  private int pointerX, pointerY;
  private int selectedCell;

  private boolean paused = false;
  private boolean gameRunning = false;

  private int animTick;

  private int currentLevel = 0;

  private int[][] buttonBounds;
  private boolean[] buttonPressedStates;

  private int buttonHeight;
  private int buttonHeight2;
  private int buttonWidth;

  private boolean initialized;
  private boolean soundStarted;
  private boolean comboActive;
  private boolean readyToActivate;
  private boolean tapPending;
  private boolean helpButtonLit;

  private HttpRequest request;

  private Sprite buttonSprite, backSprite, shopSprite, burstSprite;
  private Sprite backgroundSprite, backSprite2, buttonSprites;
  private Sprite digitSprites;

  private Icon[] ballSprites;

  private Sprite arrowSprites;
  private TextRenderer textRenderer;
  private Sprite sparkySprite;

  private int[][] hitBoxes = new int[ActorType.cellCount][2];
  private boolean[] cellCleared = new boolean[30];

  private boolean[] bubbleFlags;

  private int scrollOffset;

  private int baseX, baseY;

  private int levelScore = 0;

  private Sprite flashSprite;

  private String deviceModel;

  private boolean actionPending, choicePending;
  private boolean menuLit;

  private int phase = 1;
  private int state = 0;

  private int boardX, boardY;
  private int gridX, gridY;
  private int midX, midY;

  private int rowHeight;

  private boolean animating2;

  private int[] frameOrder = { 0, 1, 2, 3 };

  private int[] slideY = { -50, -50, -50, -50 };

  private int buttonX;

  private int slideTarget = 70;

  private int slideIndex = 0;

  private boolean hover1 = false;
  private boolean helpRequested = false;
  private boolean exitRequested = false;
  private boolean hoverB = false;

  private int logoX = scaleX(27);

  private int gravityStartX = -300;
  private int bannerY = -300;

  private int headerY = scaleX(43);
  private int ringHeight = scaleY(76);

  private int menuX, menuY;

  private int anchorY, iconHeight, menuSpacing, lineGap;

  private int shopX, shopY;
  private int sparkyX, sparkyY;

  private int optionsX, optionsY;

  private boolean scoreAnimating;

  private int finalScore;
  private int bonus;
  private int rowLimit;

  private int[][] rankBounds = new int[3][2];

  private int dialogX = scaleX(26);
  private int dialogY = scaleY(29);
  private int dialogWidth = scaleX(46);
  private int dialogHeight = scaleY(41);

  private int currentIndex = 0;

  /**
   * The score markers start off screen and are only moved to a rank slot once their ball animation
   * has finished.
   */
  private int[] scoreX = { 500, 500, 500 };

  private int[] scoreY = { -100, -100, -100 };

  private boolean backPressed;

  private boolean dropPending = false;
  private int flashFrame = 0;
  private int catchState = 0;

  private boolean dead;
  private boolean leftHit;

  private int comboA = 0, comboB = 0;

  private boolean bannerVisible = false;
  private boolean adShown;
  private boolean adPending = false;

  private int buttonHighlight;

  private int levelTotal;

  /**
   * Derived from the base position: with rowHeight 40, midX = baseX + 75 and midY = baseY + 15.
   */
  private void resetLayout() {
    scrollOffset = 0;
    boardX = baseX;
    boardY = baseY;
    gridX = boardX + 55;
    gridY = boardY + 5;
    midX = gridX + rowHeight / 2;
    midY = gridY + rowHeight / 4;
    state = 0;
    phase = 1;
  }

  private int hitCell(int x, int y) {
    int i = shopSprite.frameHeight(0);
    int twidth = shopSprite.frameWidth(0);
    int index = 0;
    for (index = 0; index < 30; index++) {

      int j1 = hitBoxes[index][0];
      int k1 = hitBoxes[index][1];
      // Edges are exclusive, so a tap exactly on a cell border misses. Only the first 30 boxes are
      // scanned, so ActorType.cellCount must be at least 30.
      if ((x > j1) && (x < j1 + twidth) && (y > k1) && (y < k1 + i)) {
        cellCleared[index] = true;
        break;
      }
    }
    // Returns 30 when no cell was hit, and callers must treat 30 as "none". A hit also marks that
    // cell in cellCleared.
    return index;
  }

  /**
   * Returns 1 for the left button, 2 for the right and 3 for neither. Both buttons are centred
   * vertically on y = 180.
   */
  private int hitMenuButton(int x, int y) {
    int x1 = baseX - scaleX(3);

    int m = 180 - buttonHeight2 / 2;
    int k1 = buttonWidth;
    int x2 = baseX + scaleX(80);

    int m1 = 180 - buttonHeight2 / 2;
    int k2 = buttonWidth;
    if ((x > x1) && (x < x1 + k1) && (y > m) && (y < m + buttonHeight2))
      return 1;
    if ((x > x2) && (x < x2 + k2) && (y > m1) && (y < m1 + buttonHeight2))
      return 2;

    return 3;
  }

  /**
   * Acts only in game state 4. A set adShown flag is consumed once without leaving the state;
   * otherwise the button slide-in replays under state 12.
   */
  public final void showNotify() {

    if (ActorType.gameState != 4) {
      return;
    } else {
      if (!bannerVisible) {
        if (adShown) {
          adShown = false;
          return;
        }
        animating2 = true;
        ActorType.gameState = 12;

      }
    }
  }

  /**
   * Leaving the screen in state 4 clears all four pressed states and stops play. That way no
   * button stays lit when the slide-in replays under state 12.
   */
  public final void hideNotify() {
    if (ActorType.gameState != 4) {
      return;
    } else {

      if (!bannerVisible) {
        animating2 = true;
        for (int i = 0; i < 4; i++) {
          buttonPressedStates[i] = false;
        }

        ActorType.gameState = 12;
        paused = false;
        gameRunning = false;
      }
    }
  }

  private void drawButtons(Graphics g) {
    drawSpriteSet(backgroundSprite, g);

    // Centres the buttons horizontally. Buttons 2 and 3 are drawn 15 px further left.
    buttonX = scaleX(50) - buttonSprites.frameWidth(2) / 2;
    // Counts down, so button 0 is painted last and lies on top. Bounds are stored every frame so
    // that pressButton tracks the sliding position.
    for (int j = 3; j >= 0; j--) {
      if (j > 1)
        buttonSprites.draw(g, frameOrder[j], buttonPressedStates[j] ? 1 : 0, buttonX - 15, slideY[j], 0);
      else
        buttonSprites.draw(g, frameOrder[j], buttonPressedStates[j] ? 1 : 0, buttonX, slideY[j], 0);
      if (j > 1) {

        buttonBounds[j][0] = buttonX - 15;
        buttonBounds[j][1] = slideY[j];
      } else {
        buttonBounds[j][0] = buttonX;
        buttonBounds[j][1] = slideY[j];
      }
    }

    // Slides the buttons in one after another until each reaches its target row
    if (animating2)
      if (slideIndex < 4) {
        slideY[slideIndex] += 10;
        // Uses exact equality in steps of 10. The first button goes from -50 to 70 in 12 frames.
        if (slideY[slideIndex] == slideTarget) {
          slideIndex++;
          if (slideIndex < 4) {
            // The next button starts from where the previous one stopped, so it slides out from
            // under it.
            slideY[slideIndex] = slideY[slideIndex - 1];

            // Each following row sits 20 px plus one button height lower than the last.
            slideTarget += 20 + buttonHeight;
          }
        }
      } else {
        animating2 = false;
      }
  }

  /**
   * Returns 1 to 4 for the first button hit, or 10 for none. Buttons 0 and 1 take their width from
   * frame 0, buttons 2 and 3 from frame 4.
   */
  private int pressButton(int x, int y) {
    for (int i = 0; i < 4; i++) {
      int buttonX = buttonBounds[i][0];
      int buttonY = buttonBounds[i][1];

      int twidth;
      if (i < 2) {
        twidth = buttonSprites.frameWidth(0);
      } else {
        twidth = buttonSprites.frameWidth(4);
      }

      if (x > buttonX && x < buttonX + twidth && y > buttonY && y < buttonY + buttonHeight) {
        buttonPressedStates[i] = true;
        return i + 1;
      }
    }

    return 10;
  }

  /**
   * Must match the field initialisers so that the slide-in restarts from the same start.
   */
  private void resetButtons() {
    slideY[0] = -50;
    slideY[1] = -50;
    slideY[2] = -50;
    slideY[3] = -50;

    slideIndex = 0;
    slideTarget = 70;
  }

  private void drawMenu(Graphics g) {

    menuSpacing = 15;
    lineGap = 5;

    menuX = logoX + menuSpacing * 3;
    menuY = gravityStartX + lineGap;
    anchorY = backSprite2.frameWidth(0);
    iconHeight = backSprite2.frameHeight(0);

    shopX = scaleX(68);
    shopY = scaleY(85);

    sparkyX = scaleX(3);
    sparkyY = scaleY(85);

    optionsX = logoX - backSprite2.frameWidth(1) / 2 + buttonWidth / 2;
    optionsY = gravityStartX + (backSprite2.frameHeight(1) + lineGap * 6) * 3 - 5;

    // Slides 20 px per frame until scaleY(0), then 10 px until scaleY(6). The second test runs in
    // the same frame, so a crossing frame can move 30 px.
    if (gravityStartX < scaleY(0))
      gravityStartX += 20;
    if ((gravityStartX >= scaleY(0)) && (gravityStartX < scaleY(6)))
      gravityStartX += 10;

    drawSpriteSet(backgroundSprite, g);

    drawRing(logoX, gravityStartX, headerY, ringHeight, g);

    if (adPending) {
      backSprite2.draw(g, 0, 0, menuX, menuY, 0);

      rankBounds[0][0] = menuX;
      rankBounds[0][1] = menuY;
      backSprite2.draw(g, 0, 0, menuX + (anchorY + menuSpacing), menuY - 30, 0);

      rankBounds[1][0] = menuX + (anchorY + menuSpacing);
      rankBounds[1][1] = menuY - 30;
      // "+" binds tighter than "<<", so this is (anchorY + menuSpacing) * 2. With anchorY 40 and
      // spacing 15 that gives menuX + 110.
      backSprite2.draw(g, 0, 0, menuX + (anchorY + menuSpacing << 1), menuY, 0);

      rankBounds[2][0] = menuX + (anchorY + menuSpacing << 1);
      rankBounds[2][1] = menuY;
    }

    // The shift applies to the whole sum: (buttonWidth + 30 - 10) * 2.
    arrowSprites.draw(g, 0, helpRequested ? 1 : 0, optionsX + (buttonWidth + (menuSpacing << 1) - 10), optionsY, 0);
    arrowSprites.draw(g, 1, menuLit ? 1 : 0, optionsX + (buttonWidth + (menuSpacing << 1) - 10 << 1), optionsY, 0);

    if (adPending) {
      arrowSprites.draw(g, 7, hover1 ? 1 : 0, optionsX, optionsY - 35, 0);
      arrowSprites.draw(g, 2, actionPending ? 1 : 0, optionsX + (buttonWidth + (menuSpacing << 1) - 13) * 3,
          optionsY - 35, 0);
    }

    // Panel contents appear only when gravityStartX equals this value exactly, after the slide
    // above has stopped.
    if (gravityStartX == scaleY(6) + 9) {

      backSprite2.draw(g, adPending ? 3 : 2, 0, scaleX(40), scaleY(25), 0);

      if (!adPending) {
        textRenderer.drawString(g, "Don't give up Bravo!", scaleX(48), scaleY(40), 1);
        textRenderer.drawString(g, "You can do it.....", scaleX(48), scaleY(50), 1);
      }

      if (adPending) {
        if (scoreAnimating) {
          // When a ball animation finishes, its marker snaps into that rank slot and the next ball
          // starts. currentIndex never passes rowLimit - 1, so rowLimit must be 1 to 3.
          if (ballSprites[currentIndex].isFinished()) {
            scoreX[currentIndex] = rankBounds[currentIndex][0];
            scoreY[currentIndex] = rankBounds[currentIndex][1];
            animTick++;
            if (currentIndex < rowLimit - 1)
              currentIndex++;
          } else if (currentIndex == rowLimit)
            scoreAnimating = false;
          ballSprites[currentIndex].draw(g, rankBounds[currentIndex][0], rankBounds[currentIndex][1], 0, false);
        }
        for (int y = 0; y < rowLimit; y++)
          backSprite2.draw(g, 1, 3, scoreX[y], scoreY[y], 0);
      }

      if (adPending) {

        // Passes one below currentLevel; level 3 reads entry 2.
        textRenderer.drawString(
            g,
            "Best Score  " + PlayerStore.bestScore(currentLevel - 1),
            scaleX(49),
            scaleY(32) + textRenderer.lineHeight(), 1);

        textRenderer.drawString(g,
            "Level Score " + levelScore, scaleX(49),
            scaleY(33) + (textRenderer.lineHeight() << 1), 1);

        textRenderer.drawString(g,
            "Bonus Score " + bonus, scaleX(49),
            scaleY(34) + textRenderer.lineHeight() * 3, 1);

        textRenderer.drawString(g,
            "Total Score " + finalScore, scaleX(49),
            scaleY(38) + (textRenderer.lineHeight() << 2), 1);

        textRenderer.drawString(
            g,
            "Overall Score ",
            shopX + backSprite2.frameWidth(6) / 2,
            shopY - (textRenderer.lineHeight() << 1), 1);

        textRenderer.drawString(g, "" + levelTotal,
            shopX + backSprite2.frameWidth(6) / 2,
            shopY - textRenderer.lineHeight(), 1);
        g.setColor(255, 255, 255);
        g.fillRect(scaleX(39), scaleY(29)
            + textRenderer.lineHeight() * 5 + 10, 130, 3);

        // The banner drops 30 px per frame from -300 until it reaches scaleY(14).
        if (bannerY < scaleY(14))
          bannerY += 30;

        if (ActorType.showBanner) {

          backSprite2.draw(g, 6, 0, scaleX(5), bannerY, 0);
        }
        if (ActorType.noConnection) {
          drawBox(g, dialogX, dialogY, dialogWidth, dialogHeight, true);
          textRenderer.drawString(g, "  Data connection  ", scaleX(50), scaleY(40), 1);
          textRenderer.drawString(g, "  not available.", scaleX(50), scaleY(50), 1);
        }
        if (ActorType.connecting) {
          drawBox(g, dialogX, dialogY, dialogWidth, dialogHeight, true);
          textRenderer.drawString(g, "Connecting....", dialogX + dialogWidth / 2 - textRenderer.stringWidth("Connecting....") / 2,
              dialogY + dialogHeight / 2 - (textRenderer.stringHeight("Connecting....") << 1), 0);
        }

        if (ActorType.gameState == 5) {
          if (ActorType.responseReceived) {
            if (ActorType.submitOk && !ActorType.submitPending && !ActorType.feedbackSent) {
              drawBox(g, dialogX, dialogY, dialogWidth, dialogHeight, true);
              textRenderer.drawString(g, "SCORE SUBMITTED", dialogX + dialogWidth / 2 - textRenderer.stringWidth("SCORE SUBMITTED") / 2,
                  dialogY + dialogHeight / 2 - (textRenderer.stringHeight("SCORE SUBMITTED") << 1), 0);
              textRenderer.drawString(g, "SUCCESSFULLY", dialogX + dialogWidth / 2 - textRenderer.stringWidth("SUCCESSFULLY") / 2,
                  dialogY + dialogHeight / 2 - textRenderer.stringHeight("SUCCESSFULLY") + lineGap, 0);
            }
            if (ActorType.feedbackSent && !ActorType.submitPending) {
              drawBox(g, dialogX, dialogY, dialogWidth, dialogHeight, true);
              textRenderer.drawString(g, "FEEDBACK SUBMITTED", dialogX + dialogWidth / 2 - textRenderer.stringWidth("FEEDBACK SUBMITTED") / 2,
                  dialogY + dialogHeight / 2 - (textRenderer.stringHeight("SCORE SUBMITTED") << 1), 0);
              textRenderer.drawString(g, "SUCCESSFULLY", dialogX + dialogWidth / 2 - textRenderer.stringWidth("SUCCESSFULLY") / 2,
                  dialogY + dialogHeight / 2 - textRenderer.stringHeight("SUCCESSFULLY") + lineGap, 0);
            }
          }
        }
      }

      if (gravityStartX == scaleY(6) + 9 && adPending) {
        backSprite2.draw(g, 5, exitRequested ? 1 : 0, shopX, shopY, 0);

        backSprite2.draw(g, 4, hoverB ? 1 : 0, sparkyX, sparkyY, 0);

      }
    }
  }

  /**
   * Draws a dark ellipse with a lighter one inset 3 px, leaving a 3 px border. The third argument
   * is the width and the fourth the height, as fillArc takes them.
   */
  private static void drawRing(int x, int y, int h, int w, Graphics g) {

    g.setColor(3, 69, 121);
    g.fillArc(x, y, h, w, 0, 360);

    g.setColor(7, 170, 251);
    g.fillArc(x + 3, y + 3, h - 6, w - 6, 0, 360);

  }

  private void submitScore() {
    // Sends only while a submission is flagged. The resolution field is always 360x640.
    if (ActorType.submitPending) {

      String data = "xxxx://scores.example/ScoreCenter/index.php?gamename=FrozenPenguin2&&player="
          + PlayerStore.playerName() + "&&score=" + levelTotal + "&&data=submit&&uid="
          + PlayerStore.playerName() + "" + PlayerStore.userIdSuffix() + "&&store="
          + ActorType.storeName + "&&res=" + 360 + "x" + 640
          + "Model" + deviceModel;
      request = new HttpRequest(data, false);
      request.start(1);
    }
  }

  private int scanPos;
  private int scanEnd;
  private String storeText;

  // Reads /store.txt and picks out the '#'-terminated value after each key
  private void loadStore() {

    // Each byte read becomes one char, so only single-byte text keeps its characters. If reading
    // fails, storeText stays null and the first indexOf below throws.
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

    // Every key must be present and followed by '#'. When no '#' follows, indexOf returns -1 and
    // substring throws.
    scanPos = storeText.indexOf("STORE-");
    scanPos = scanPos + "STORE-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    ActorType.storeName = storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("FACEBOOK-");
    scanPos = scanPos + "FACEBOOK-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    ActorType.facebookLink = storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("LEADER-");
    scanPos = scanPos + "LEADER-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("MOREGAMES-");
    scanPos = scanPos + "MOREGAMES-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    ActorType.moreGamesLink = storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("SPARKY-");
    scanPos = scanPos + "SPARKY-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    ActorType.sparkyLink = storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("GREEDY-");
    scanPos = scanPos + "GREEDY-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    ActorType.greedyLink = storeText.substring(scanPos, scanEnd);

    // indexOf is case-sensitive, so "GReedy-" is a separate key from "GREEDY-".
    scanPos = storeText.indexOf("GReedy-");
    scanPos = scanPos + "GReedy-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    ActorType.greedyAltLink = storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("FLUMMOX-");
    scanPos = scanPos + "FLUMMOX-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    ActorType.flummoxLink = storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("SNAP-");
    scanPos = scanPos + "SNAP-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    storeText.substring(scanPos, scanEnd);

    scanPos = storeText.indexOf("Frozen-");
    scanPos = scanPos + "Frozen-".length();
    scanEnd = storeText.indexOf("#", scanPos);
    ActorType.frozenLink = storeText.substring(scanPos, scanEnd);

  }

  /**
   * Returns 3 or 4 for the two lower corner buttons (checked only while adPending), 5 to 8 for the
   * four option buttons, or 10 for none.
   */
  private int hitTestButton(int x, int y) {

    if (adPending) {

      if (x >= shopX && x <= shopX + digitSprites.frameWidth(10)
          && y > shopY && y <= shopY + buttonHeight) {

        return 3;
      }

      if (x >= sparkyX
          && x <= sparkyX + digitSprites.frameWidth(10)
          && y > sparkyY && y <= sparkyY + buttonHeight) {

        return 4;
      }
    }

    for (int i = 0; i < 4; i++) {

      // Buttons 0 and 3 sit in the upper row 35 px above optionsY, matching where drawMenu draws
      // arrow frames 7 and 2.
      if (i == 0 || i == 3) {
        if ((x > optionsX +

        (buttonWidth + (lineGap << 1)) * i) && (x <= optionsX + buttonWidth
            + (buttonWidth + (menuSpacing << 1))
            * i) && (y > optionsY - 35)
            && (y <= optionsY - 35 + arrowSprites.frameHeight(0))) {

          return i + 5;
        }
      } else {

        if ((x > optionsX +

        (buttonWidth + (lineGap << 1)) * i) && (x <= optionsX + buttonWidth
            + (buttonWidth + (menuSpacing << 1)) * i)
            && (y > optionsY) && (y <= optionsY + buttonHeight2)) {

          return i + 5;
        }
      }
    }
    return 10;
  }

  private void clearState() {

    for (int i = 0; i < 30; i++)
      cellCleared[i] = false;
    // bubbleFlags must hold at least 9 entries.
    for (int j = 0; j < 9; j++)
      bubbleFlags[j] = false;
    actionPending = false;
    choicePending = false;

    menuLit = false;
    hover1 = false;
    hoverB = false;

    helpRequested = false;
    exitRequested = false;

    backPressed = false;

    buttonHighlight = 0;
  }

  /**
   * Each type plays for 20 frames, showing sprite frames 0 to 3 for 5 frames each, then clears its
   * trigger. flashFrame is shared, so only one effect can run at a time.
   */
  private void drawPowerUp(Graphics gc, int puCol, int puRow,
      int puType) {

    System.out.println("  power up test  ");

    switch (puType) {
      case 1:
        if (flashFrame < 20 && leftHit && comboA == 1) {
          flashSprite.draw(gc, 0, flashFrame / 5, puCol, puRow, 0);
          flashFrame++;
        }
        if (flashFrame >= 20) {

          flashFrame = 0;
          leftHit = false;
        }

        break;

      case 2:
        if (flashFrame < 20 && dead && comboB == 1) {
          flashSprite.draw(gc, 0, flashFrame / 5, puCol, puRow, 0);
          flashFrame++;
        }

        if (flashFrame >= 20) {

          flashFrame = 0;
          dead = false;
        }

        break;
      case 3:

        if (flashFrame < 20 && dropPending && catchState == 1) {
          flashSprite.draw(gc, 0, flashFrame / 5, puCol, puRow, 0);
          flashFrame++;
        }
        if (flashFrame >= 20) {
          flashFrame = 0;

          dropPending = false;
          // Setting catchState to 2 keeps this effect from replaying until catchState is set back
          // to 1.
          catchState = 2;
        }

        break;
    }

  }

}
