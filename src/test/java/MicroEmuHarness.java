import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import com.sun.net.httpserver.HttpServer;

// Starts the MIDlet in MicroEmulator with no window, RecordStores in memory and the MIDlet
// classes in the test's own class loader.
public final class MicroEmuHarness {
	public static final List<String> platformRequests = new Vector<String>();
	private static EmulatorContext context;
	private static HttpServer server;

	public static synchronized GameMIDlet start(String deviceXml) {
		System.setProperty("java.awt.headless", "true");
		setIfAbsent("microedition.locale", "en");
		setIfAbsent("microedition.profiles", "MIDP-2.0");
		setIfAbsent("microedition.configuration", "CLDC-1.1");
		GameState.state = 1;
		GameState.requestIdle = true;
		GameState.loading = false;
		GameState.requestDone = false;
		GameState.scoreSubmitted = false;
		GameState.feedbackSubmitted = false;
		GameState.noConnection = false;
		ScoreStore.store = null;
		context = new EmulatorContext() {
			private final DisplayComponent dc = new NoUiDisplayComponent();
			private final InputMethod im = new J2SEInputMethod();
			private final DeviceDisplay dd = new J2SEDeviceDisplay(this);
			private final FontManager fm = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return dc;
			}

			public InputMethod getDeviceInputMethod() {
				return im;
			}

			public DeviceDisplay getDeviceDisplay() {
				return dd;
			}

			public FontManager getDeviceFontManager() {
				return fm;
			}

			public InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				platformRequests.add(url);
				return false;
			}
		};
		Common common = new Common(context);
		List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
				"--device", deviceXml, "GameMIDlet"));
		common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
				true, false), J2SEDevice.class);
		common.initMIDlet(true);
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		if (m == null) {
			throw new IllegalStateException("MIDlet did not start");
		}
		return (GameMIDlet) m;
	}

	// Waits up to ten seconds for the canvas's own thread to reach a screen.
	public static void waitForState(int state) throws InterruptedException {
		for (int i = 0; i < 200 && GameState.state != state; i++) {
			Thread.sleep(50);
		}
		if (GameState.state != state) {
			throw new AssertionError("state " + GameState.state + ", expected " + state);
		}
	}

	// Runs r on the event thread, where the phone delivers keys, and waits for it.
	public static void onEventThread(MIDlet m, final Runnable r) throws InterruptedException {
		final boolean[] done = new boolean[1];
		Display.getDisplay(m).callSerially(new Runnable() {
			public void run() {
				r.run();
				done[0] = true;
			}
		});
		while (!done[0]) {
			Thread.sleep(10);
		}
	}

	// The screen shown once the event thread has run every setCurrent queued before.
	public static Displayable current(MIDlet m) throws InterruptedException {
		onEventThread(m, new Runnable() {
			public void run() {
			}
		});
		return Display.getDisplay(m).getCurrent();
	}

	// Slides the keypad launcher to x and drops the waiting penguin there.
	public static void dropAt(FrozenPenguinCanvas c, int x) throws Exception {
		int key = x > slideX(c) ? -4 : -3;
		c.keyPressed(key);
		while ((key == -4) == (slideX(c) < x)) {
			Thread.sleep(5);
		}
		c.keyReleased(key);
		c.keyPressed(-5);
		Thread.sleep(1500);
	}

	// Enters a keypad level and wins it with a penguin dropped at x.
	public static void win(GameMIDlet m, int level, int x) throws Exception {
		enterLevel(m, level);
		dropAt((FrozenPenguinCanvas) m.canvas, x);
		waitForState(5);
	}

	// Drops every penguin of keypad level 1 at the left edge, away from the goal.
	public static void missEveryShot(FrozenPenguinCanvas c) throws Exception {
		for (int shot = 0; shot < LevelData.shotCounts[0]; shot++) {
			dropAt(c, 20);
		}
		waitForState(5);
	}

	// Waits up to five seconds for the request under way to end.
	public static void waitWhileLoading() throws InterruptedException {
		for (int i = 0; i < 100 && GameState.loading; i++) {
			Thread.sleep(50);
		}
	}

	private static int slideX(FrozenPenguinCanvas c) throws Exception {
		return ((Integer) field(c, "slideX")).intValue();
	}

	// Advances the keypad canvas by some levels through nextLevel, on the event thread and past
	// the tutorial pages, so no paint sees a level half loaded.
	public static void enterLevel(final GameMIDlet m, final int levels) throws InterruptedException {
		final FrozenPenguinCanvas c = (FrozenPenguinCanvas) m.canvas;
		onEventThread(m, new Runnable() {
			public void run() {
				for (int i = 0; i < levels; i++) {
					c.nextLevel();
				}
				while (GameState.state == 14) {
					c.keyPressed(-7);
				}
			}
		});
		waitForState(4);
	}

	// Taps the close button of the touch canvas's notice before a level until the level starts.
	public static void closeNotice(GameCanvas c) throws Exception {
		for (int i = 0; i < 50 && GameState.state == 14; i++) {
			tapBoxButton(c);
			Thread.sleep(100);
		}
	}

	// Paints the touch canvas and taps the button of the box it draws (a notice or a level's hint).
	public static void tapBoxButton(GameCanvas c) throws Exception {
		c.paint(Image.createImage(640, 360).getGraphics());
		int x = ((Integer) field(c, "buttonX")).intValue() + 5;
		int y = ((Integer) field(c, "buttonY")).intValue() + 5;
		c.pointerPressed(x, y);
		c.pointerReleased(x, y);
	}

	// Starts a score server stand-in on a free port, in place of the last one, and points the
	// emulator's HTTP at it as its proxy.
	public static ScoreServer serveScores() throws IOException {
		if (server != null) {
			server.stop(0);
		}
		ScoreServer scores = new ScoreServer();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", scores);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return scores;
	}

	// Types into a form that a canvas built and presses its OK.
	public static void answer(Form form, CommandListener canvas, String... fields) {
		for (int i = 0; i < fields.length; i++) {
			((TextField) form.get(i)).setString(fields[i]);
		}
		canvas.commandAction(new Command("OK", Command.OK, 1), form);
	}

	// Reads a private field of a canvas, where no public path shows it.
	public static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void setIfAbsent(String k, String v) {
		if (System.getProperty(k) == null) {
			System.setProperty(k, v);
		}
	}
}
