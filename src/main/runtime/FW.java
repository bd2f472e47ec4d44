import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The template of a compiled program: the compiler replaces the code of program with the main
 * block and adds the program's routines and globals. The MIDlet shows M, runs the main block on
 * its own thread, then ends.
 */
public class FW extends MIDlet implements Runnable {

	private boolean started;

	public void startApp() {
		if (!started) {
			started = true;
			Display.getDisplay(this).setCurrent(M.screen());
			new Thread(this).start();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void run() {
		program();
		notifyDestroyed();
	}

	/**
	 * The main block
	 */
	static void program() {
	}
}
