import javax.microedition.lcdui.Canvas;

// The soft-key codes of the phone the canvas runs on.
public final class KeyMap {
	public static int leftSoftKey(Canvas c) {
		return -6;
	}

	public static int rightSoftKey(Canvas c) {
		return -7;
	}
}
