/*
 * Saves the editor text to the current file, compiles it on its own thread and writes the returned
 * bytes to FW.class inside a folder named after the source file. The source is written first so
 * the file on disk matches what is compiled. Main holds the compiler while it runs and, as its
 * listener, shows progress in the editor title, which is reset after success.
 */
package org.braranor.mobpascal;

import java.io.OutputStream;
import java.io.Writer;

import unnamed.FileHandle;

final class CompileThread extends Thread {

	private final Main main;

	CompileThread(Main main) {
		this.main = main;
	}

	public final void run() {
		FileHandle file;
		FileHandle folder;
		FileHandle output;
		Writer writer;
		OutputStream out;
		try {
			(writer = (file = FileHandle.open(Main.getFileBrowser(main).getCurrentDir()
					+ Main.getCurrentFile(main))).openWriter()).write(Main.getEditor(main).getText());
			writer.close();
			file.close();
			String current = Main.getCurrentFile(main);
			// The folder name is everything before the first dot: "demo.mpas" gives "<dir>demo/".
			// A current file with no dot makes substring throw, which ends in the alert.
			folder = FileHandle.open(Main.getFileBrowser(main).getCurrentDir()
					+ current.substring(0, current.indexOf('.'))
					+ "/");
			if (!folder.exists()) {
				folder.mkdir();
			}
			Main.setCompiler(main, new TypeRanks(Main.getEditor(main).getText(),
					Main.getFileBrowser(main).getCurrentDir(),folder));
			Main.getCompiler(main).addListener(main);
			byte[] compilationResult = Main.getCompiler(main).compile();
			output = FileHandle.openChild(folder,"FW.class");
			if (!output.exists()) {
				output.create();
			}
			// Truncating to zero drops bytes left over from a longer earlier build.
			output.truncate(0);
			out = output.openOutputStream();
			out.write(compilationResult);
			out.close();
			output.close();
			folder.close();
			main.showAlertOf(main,"Compilation is sucessful");
			Main.getEditor(main).setTitle("MobPascal v"
					+ main.getAppProperty("MIDlet-Version"));
		} catch (Throwable e) {
			e.printStackTrace();
			main.showAlertOf(main,e.getMessage());
		}
	}
}
