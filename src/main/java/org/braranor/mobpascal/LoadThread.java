/*
 * Handles a file chosen in the main file browser, either opening it or saving the editor text into
 * it, depending on Main's openingFile flag. Choosing a .class file switches to the assembly form
 * and relists, as resources, the other .class files in the same directory. Any other file is read
 * into the editor and becomes the current file. On failure the current file is cleared and the
 * message is shown.
 */
package org.braranor.mobpascal;

import java.io.InputStreamReader;
import java.io.Writer;

import unnamed.FileHandle;
import unnamed.StreamUtils;

final class LoadThread extends Thread {

	private final Main main;

	LoadThread(Main main) {
		this.main = main;
	}

	public final void run() {
		try {
			if (Main.isOpeningFile(main)) {
				FileHandle selected;
				if ((selected = Main.getFileBrowser(main).getSelectedFile()).getName()
						.endsWith(".class")) {
					Main.getDisplay(main).setCurrent(Main.getAssemblyForm(main));
					Main.setCurrentScreen(main, Main.getAssemblyForm(main));
					// remove the previously listed resources, from the end
					for (int i = Main.getAssemblyForm(main).size() - 1; i > Main
							.getResourcesIndex(main); i--) {
						Main.getAssemblyForm(main).delete(i);
					}
					// The resource vector is rebuilt from scratch, matching the form lines deleted
					// above, so both lists stay in step.
					Main.getResources(main).removeAllElements();
					String dir = Main.getFileBrowser(main).getCurrentDir();
					// At the root "/" the file roots are listed instead of directory contents.
					String[] files = "/".equals(dir) ? FileHandle.open(
							dir).listRoots()
							: FileHandle.open(dir)
									.list();
					for (int i = 0; i < files.length; i++) {
						// FW.class and M.class are skipped because JarBuildThread adds entries
						// with those names itself.
						if (files[i].endsWith(".class")
								&& (!files[i].equals("FW.class"))
								&& (!files[i].equals("M.class"))) {
							Main.getResources(main).addElement(Main.getFileBrowser(main)
									.getCurrentDir()
									+ files[i]);
							Main.getAssemblyForm(main).append(Main.getFileBrowser(main)
									.getCurrentDir()
									+ files[i] + ";\n");
						}
					}
				} else {
					// Without a charset, InputStreamReader decodes with the platform default
					// encoding.
					InputStreamReader reader = new InputStreamReader(
							selected.openInputStream());
					String text = new String(StreamUtils.readAll(reader));
					Main.getEditor(main).setText(text);
					Main.getDisplay(main).setCurrent(Main.getEditor(main));
					Main.setCurrentScreen(main, Main.getEditor(main));
					Main.setCurrentFile(main, selected.getName());
				}
				selected.close();
			} else {
				// Save mode overwrites the selected file with the editor text and makes it the
				// current file.
				FileHandle selected;
				selected = Main.getFileBrowser(main).getSelectedFile();
				String text = Main.getEditor(main).getText();
				Writer writer;
				(writer = selected.openWriter()).write(text);
				writer.close();
				Main.setCurrentFile(main, selected.getName());
				Main.getDisplay(main).setCurrent(Main.getEditor(main));
				Main.setCurrentScreen(main, Main.getEditor(main));
				selected.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Main.setCurrentFile(main, null);
			main.showAlertOf(main, e.getMessage());
		}
	}
}
