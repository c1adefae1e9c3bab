import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// The start: shows the touch canvas on a phone with pointer events, the keypad canvas otherwise.
public class GameMIDlet extends MIDlet implements AppLifecycle {
	Canvas canvas;

	protected void startApp() {
		if (canvas == null) {
			constructorMainApp();
			startMainApp();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void constructorMainApp() {
		Canvas probe = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
		if (probe.hasPointerEvents()) {
			canvas = new GameCanvas(this);
		} else {
			canvas = new FrozenPenguinCanvas(this);
		}
	}

	public void startMainApp() {
		Display.getDisplay(this).setCurrent(canvas);
		new Thread((Runnable) canvas).start();
	}

	// Called when an ad closes. The "end" ad is shown from the main menu and ends the game; after
	// the "mid" ad the next level is loaded before the canvas is shown again.
	public void resumeMainApp() {
		if (GameState.state == 2) {
			notifyDestroyed();
			return;
		}
		if (canvas instanceof GameCanvas) {
			((GameCanvas) canvas).advanceLevel();
		} else {
			((FrozenPenguinCanvas) canvas).nextLevel();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}
}
