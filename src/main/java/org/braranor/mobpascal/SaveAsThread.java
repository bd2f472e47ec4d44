/*
 * Saves the editor text in the browser's current directory under the typed name, adding ".mpas"
 * when missing. It only creates new files: an existing name gets an alert telling the user to
 * select it in the list instead. On success the file becomes current; on failure the current file
 * is cleared and the error is only printed.
 */
package org.braranor.mobpascal;

import java.io.Writer;

import unnamed.FileHandle;

final class SaveAsThread extends Thread{

	private final Main main;
	
	SaveAsThread(Main main) {
		this.main=main;
	}

	public final void run() {
		FileHandle file;
		Writer writer;
		String name;
		String text;
		try {
			name = Main.getFilenameBox(main).getString();
			if (!name.endsWith(".mpas")) {
				name = name + ".mpas";
			}
			if (!(file = FileHandle.open(Main.getFileBrowser(main)
					.getCurrentDir()
					+ name)).exists()) {
				file.create();
				text = Main.getEditor(main).getText();
				writer = file.openWriter();
				writer.write(text);
				writer.close();
				Main.setCurrentFile(main, file.getName());
				Main.getDisplay(main).setCurrent(Main.getEditor(main));
				Main.setCurrentScreen(main, Main.getEditor(main));
				file.close();
			} else {
				main.showAlertOf(main,"File "
						+ name
						+ " exists, if you want"
						+ " to save it, select it in the list");
				file.close();
			}
		} catch (Throwable e) {
			Main.setCurrentFile(main, null);
			e.printStackTrace();
		}
	}
}
