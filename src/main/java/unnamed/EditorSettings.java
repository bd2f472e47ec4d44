package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The editor's settings, kept in the record store "__JccEditSettings__" as 4 booleans (qwerty,
 * lineNumbers, fullScreen, highlight) then 2 ints (deleteKey, menuKey), and the screen that
 * changes them
 */
final class EditorSettings implements CommandListener {

	private static final String STORE = "__JccEditSettings__";

	/** The defaults are those TextEditCanvas sets when nothing is stored */
	boolean qwerty, lineNumbers = true, fullScreen = true, highlight = true;

	/** The soft keys under the canvas's "<C" and "Menu" labels (MicroEmulator's codes) */
	int deleteKey = -6, menuKey = -7;

	/**
	 * The four flags in field order, as last stored: show can't take them from the fields, since
	 * the canvas turns highlight off while its menu, where Settings is chosen, is open
	 */
	final ChoiceGroup optionsGroup = new ChoiceGroup("Options", Choice.MULTIPLE, new String[] { "QWERTY",
			"Line numbers", "Full screen", "Highlight" }, null);

	private final TextField deleteField = new TextField("Delete key", null, 6, TextField.NUMERIC);
	private final TextField menuField = new TextField("Menu key", null, 6, TextField.NUMERIC);
	private final Command okCommand = new Command("OK", Command.OK, 0);
	private final Form form = new Form("Settings");
	private Display display;
	private TextEditCanvas canvas;

	EditorSettings() {
		optionsGroup.setSelectedFlags(flags());
		form.append(optionsGroup);
		form.append(deleteField);
		form.append(menuField);
		form.addCommand(okCommand);
		form.addCommand(new Command("Back", Command.BACK, 0));
		form.setCommandListener(this);
	}

	static boolean hasStorage() {
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			if (stores[i].equals(STORE)) {
				return true;
			}
		}
		return false;
	}

	private boolean[] flags() {
		return new boolean[] { qwerty, lineNumbers, fullScreen, highlight };
	}

	/**
	 * Stores the settings; optionsGroup follows, as a held '#' changes highlight and saves
	 */
	final void save() {
		optionsGroup.setSelectedFlags(flags());
		try {
			DataOutputStream out = new DataOutputStream(new RecordOutputStream(STORE));
			out.writeBoolean(qwerty);
			out.writeBoolean(lineNumbers);
			out.writeBoolean(fullScreen);
			out.writeBoolean(highlight);
			out.writeInt(deleteKey);
			out.writeInt(menuKey);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the settings screen; its OK stores and applies the settings, both commands return to
	 * the canvas
	 */
	final void show(Display display, TextEditCanvas canvas) {
		this.display = display;
		this.canvas = canvas;
		deleteField.setString(String.valueOf(deleteKey));
		menuField.setString(String.valueOf(menuKey));
		display.setCurrent(form);
	}

	public final void commandAction(Command command, Displayable screen) {
		if (command == okCommand) {
			boolean[] flags = new boolean[4];
			optionsGroup.getSelectedFlags(flags);
			qwerty = flags[0];
			lineNumbers = flags[1];
			fullScreen = flags[2];
			highlight = flags[3];
			deleteKey = Integer.parseInt(deleteField.getString());
			menuKey = Integer.parseInt(menuField.getString());
			save();
			canvas.initLayout();
		} else {
			optionsGroup.setSelectedFlags(flags());
		}
		display.setCurrent(canvas);
	}
}
