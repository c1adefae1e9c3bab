import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

// Stand-in for the ad service: a plain screen that names the zone, closed by its command or
// after three seconds. When it closes, it hands back to the MIDlet through AppLifecycle.
public class AdLauncher extends TimerTask implements CommandListener {
	private Timer timer = new Timer();
	private MIDlet midlet;
	private boolean closed;

	public AdLauncher(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
		Form ad = new Form("Ad");
		ad.append("Ad zone " + config.get("zoneId") + " (" + config.get("showAt") + ")");
		ad.addCommand(new Command("Close", Command.OK, 1));
		ad.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(ad);
		timer.schedule(this, 3000);
	}

	public void commandAction(Command c, Displayable d) {
		close();
	}

	public void run() {
		close();
	}

	private synchronized void close() {
		if (!closed) {
			closed = true;
			timer.cancel();
			Display.getDisplay(midlet).callSerially(new Runnable() {
				public void run() {
					((AppLifecycle) midlet).resumeMainApp();
				}
			});
		}
	}
}
