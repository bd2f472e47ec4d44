package unnamed;

import javax.microedition.lcdui.List;

/**
 * An implicit list of text options, the base of the menus and the file browser
 */
public class FileList extends List {

	public FileList() {
		super("", List.IMPLICIT);
	}

	/**
	 * Appends an option with no image
	 */
	public final void addOption(String text) {
		append(text, null);
	}
}
