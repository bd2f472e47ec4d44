package org.braranor.mobpascal;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

import unnamed.TextEditCanvas;

/**
 * Starts the IDE once per test JVM in MicroEmulator's Headless mode, with the file system
 * extension, and drives its screens as a user would.
 */
final class Ide {

	private Ide() {
	}

	static synchronized Main main() throws Exception {
		if (MIDletBridge.getCurrentMIDlet() == null) {
			Thread host = new Thread(() -> Headless.main(new String[] { "--rms", "memory",
					"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
					Main.class.getName() }));
			host.setDaemon(true);
			host.start();
			waitFor(() -> MIDletBridge.getCurrentMIDlet() != null);
		}
		Main main = (Main) MIDletBridge.getCurrentMIDlet();
		settle(main);
		return main;
	}

	/**
	 * Waits for the IDE's threads (Load, Save, SaveAs, Compile, JarBuild) to end and for the
	 * screens set before to show, so that no job of an earlier test changes the screen later
	 */
	private static void settle(Main main) throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getPackage() == Main.class.getPackage()) {
				thread.join(20000);
			}
		}
		queued(main);
	}

	/** Waits for a callSerially, which runs after the screens queued before it show */
	private static void queued(Main main) throws Exception {
		boolean[] ran = new boolean[1];
		Main.getDisplay(main).callSerially(() -> ran[0] = true);
		waitFor(() -> ran[0]);
	}

	interface Step {
		void run() throws Exception;
	}

	/**
	 * Takes the step that shows the browser and lists it afresh, holding the browser until it
	 * shows: the emulator's List, shown while a refresh lists, can kill the event thread
	 */
	static void showBrowser(Step step) throws Exception {
		Main main = main();
		synchronized (Main.getFileBrowser(main)) {
			step.run();
			queued(main);
		}
	}

	static Display display() throws Exception {
		return Main.getDisplay(main());
	}

	/** The phone's file at a browser path such as "c/src/a.mpas" */
	static File file(String path) {
		return new File(System.getProperty("user.home"), ".microemulator/filesystem/" + path);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits up to 20 seconds for the condition */
	static void waitFor(Condition condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			if (condition.holds()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out, " + state());
	}

	/** What shows and where the screens' event thread is, for a test that timed out */
	private static String state() {
		String state = MIDletBridge.getCurrentMIDlet() instanceof Main ? "showing "
				+ Main.getDisplay((Main) MIDletBridge.getCurrentMIDlet()).getCurrent() : "not started";
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey().getName().equals(EventDispatcher.EVENT_DISPATCHER_NAME)) {
				state += ", event thread " + thread.getKey().getState() + " at "
						+ Arrays.asList(thread.getValue());
			}
		}
		return state;
	}

	/** Waits for an alert to show and returns its text */
	static String alert() throws Exception {
		waitFor(() -> display().getCurrent() instanceof Alert);
		String text = ((Alert) display().getCurrent()).getString();
		return text;
	}

	/** Gives a command, found by its label, to the listener of the screen that shows it */
	static void press(Displayable screen, String label) throws Exception {
		Vector commands;
		if (screen instanceof TextEditCanvas) {
			commands = (Vector) field(TextEditCanvas.class, "menuCommands").get(screen);
		} else {
			Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
			getCommands.setAccessible(true);
			commands = (Vector) getCommands.invoke(screen);
		}
		for (int i = 0; i < commands.size(); i++) {
			Command command = (Command) commands.elementAt(i);
			if (command.getLabel().equals(label)) {
				listener(screen).commandAction(command, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}

	/** Selects the list's item and gives the list's select command */
	static void select(List list, String item) throws Exception {
		waitFor(() -> indexOf(list, item) >= 0);
		list.setSelectedIndex(indexOf(list, item), true);
		listener(list).commandAction(List.SELECT_COMMAND, list);
	}

	static int indexOf(List list, String item) {
		synchronized (list) { // not while the browser lists afresh
			for (int i = 0; i < list.size(); i++) {
				if (list.getString(i).equals(item)) {
					return i;
				}
			}
		}
		return -1;
	}

	private static CommandListener listener(Displayable screen) throws Exception {
		if (screen instanceof CommandListener) {
			return (CommandListener) screen;
		}
		Method getListener = Displayable.class.getDeclaredMethod("getCommandListener");
		getListener.setAccessible(true);
		return (CommandListener) getListener.invoke(screen);
	}

	static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
