/*
 * Overwrites the current file in the browser's current directory with the editor text and shows
 * "Saved". Main starts it only when a current file is set, and errors are only printed.
 */
package org.braranor.mobpascal;

import java.io.Writer;

import unnamed.FileHandle;

final class SaveThread extends Thread{

	private final Main main;
	
	SaveThread(Main main) {
		this.main=main;
	}

	public final void run() {
		FileHandle file;
		Writer writer;
		try {
			(writer = (file = FileHandle.open(Main.getFileBrowser(main).getCurrentDir()
					+ Main.getCurrentFile(main))).openWriter()).write(Main.getEditor(main).getText());
			writer.close();
			file.close();
			main.showAlertOf(main,"Saved");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
