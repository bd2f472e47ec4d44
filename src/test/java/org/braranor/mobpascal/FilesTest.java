/*
 * Drives the IDE's file browser in the emulator much as a user would. Each test first rebuilds its
 * own directory on the phone's file system with dir, then reaches it with browse. It then works
 * the browser and editor through Ide's presses and selections, and checks the result both on disk
 * and on screen. All tests share one running Main and its single FileBrowser, so browse climbs to
 * "/" before entering a directory, and the test locks the browser around any step that must not
 * overlap a refresh that relists it.
 */
package org.braranor.mobpascal;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import unnamed.FileBrowser;

public class FilesTest {

	/** Makes the phone's directory c/NAME/ afresh, holding files named as given, each holding "old text" */
	static void dir(String name, String... files) throws Exception {
		File dir = Ide.file("c/" + name);
		if (dir.exists()) {
			// Sorting paths in reverse order puts a directory's children, whose longer paths sort
			// after it, ahead of the directory, so each directory is already empty when
			// File.delete reaches it.
			Files.walk(dir.toPath()).map(p -> p.toFile()).sorted((a, b) -> b.compareTo(a)).forEach(File::delete);
		}
		// mkdirs also makes c/ itself when the file system starts out empty.
		dir.mkdirs();
		for (String file : files) {
			write(name + "/" + file, "old text");
		}
	}

	static void write(String path, String text) throws Exception {
		// Files.write creates or truncates the file, and read decodes with the same default
		// charset, so text written here reads back unchanged.
		Files.write(Ide.file("c/" + path).toPath(), text.getBytes());
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Ide.file("c/" + path).toPath()));
	}

	/** Opens the browser from the main menu, goes up to "/" and into c/NAME/ */
	static FileBrowser browse(String name) throws Exception {
		Main main = Ide.main();
		List menu = (List) Ide.field(Main.class, "mainMenu").get(main);
		Ide.display().setCurrent(menu);
		// The browser's lock is held until it shows, and that lock is what keeps the first waitFor
		// below from racing the listing.
		Ide.showBrowser(() -> Ide.select(menu, "Open"));
		FileBrowser browser = Main.getFileBrowser(main);
		// Each press waits for the directory to change before pressing again, so every "Up (..)"
		// acts on a finished listing; from c/op/ it takes two presses to reach "/".
		while (!browser.getCurrentDir().equals("/")) {
			String dir = browser.getCurrentDir();
			Ide.press(browser, "Up (..)");
			Ide.waitFor(() -> !browser.getCurrentDir().equals(dir));
		}
		Ide.select(browser, "c/");
		Ide.select(browser, name + "/");
		// Waiting here means callers get a browser already listing the target directory.
		Ide.waitFor(() -> browser.getCurrentDir().equals("c/" + name + "/"));
		return browser;
	}

	static void newProgram() throws Exception {
		// Showing the menu first means a screen left by an earlier test cannot take the selection.
		List menu = (List) Ide.field(Main.class, "mainMenu").get(Ide.main());
		Ide.display().setCurrent(menu);
		Ide.select(menu, "The new program");
	}

	@Test
	public void openingAFileListsItsDirectoryLoadsItAndRemembersTheDirectory() throws Exception {
		dir("op", "a.mpas", "FW.class", "M.class", "a.mpas.bak", "xmpas", "FWxclass");
		new File(Ide.file("c/op"), "sub").mkdir();
		write("op/a.mpas", "program a;");
		FileBrowser browser = browse("op");
		// FW.class is the last item expected, so once it appears the listing has reached its end.
		Ide.waitFor(() -> Ide.indexOf(browser, "FW.class") > 0);
		// Of the six files made, only a.mpas and FW.class are listed, while M.class, a.mpas.bak,
		// xmpas and FWxclass are hidden; the directory sub comes before the files with a trailing
		// slash.
		synchronized (browser) { // the listing is whole
			assertEquals("[.., sub/, a.mpas, FW.class]",
					IntStream.range(0, browser.size()).mapToObj(browser::getString).collect(Collectors.toList()).toString());
		}
		Ide.select(browser, "a.mpas");
		Ide.waitFor(() -> Main.getEditor(Ide.main()).getText().equals("program a;"));
		// A FileBrowser made afresh already reports c/op/, so the opened file's directory outlives
		// the browser instance.
		Ide.waitFor(() -> new FileBrowser(Ide.display()).getCurrentDir().equals("c/op/"));
	}

	static void saveHere(Main main, FileBrowser browser) throws Exception {
		Ide.showBrowser(() -> Ide.press(Main.getEditor(main), "Save"));
		Ide.press(browser, "Save here");
		// The name box must be showing before the text is typed; otherwise the typing and OK could
		// act before the browser hands over to it.
		Ide.waitFor(() -> Ide.display().getCurrent() == Main.getFilenameBox(main)); // before the alert
		Main.getFilenameBox(main).setString("demo");
		Ide.press(Main.getFilenameBox(main), "OK");
	}

	@Test
	public void saveOfANewProgramAsksANameAndRefusesAnExistingOne() throws Exception {
		dir("sa");
		Main main = Ide.main();
		FileBrowser browser = browse("sa");
		newProgram();
		saveHere(main, browser);
		// The second save must not start until the first has set the current file.
		Ide.waitFor(() -> Main.getCurrentFile(main) != null);
		newProgram();
		saveHere(main, browser);
		// The typed name "demo" becomes demo.mpas, the name both the alert and the read below use.
		assertEquals("File demo.mpas exists, if you want to save it, select it in the list", Ide.alert());
		assertEquals(Main.getEditor(main).getText(), read("sa/demo.mpas"));
	}

	@Test
	public void saveWritesTheEditorsWholeTextOverTheFile() throws Exception {
		dir("sv", "a.mpas");
		Main main = Ide.main();
		Ide.select(browse("sv"), "a.mpas");
		Ide.waitFor(() -> Main.getEditor(main).getText().equals("old text"));
		Main.getEditor(main).setText("new");
		// With a current file, Save writes at once without showing the browser, and the wait below
		// covers the write finishing after the press returns.
		Ide.press(Main.getEditor(main), "Save");
		Ide.waitFor(() -> read("sv/a.mpas").equals("new"));
	}

	@Test
	public void choosingAFileInSaveModeOverwritesIt() throws Exception {
		dir("so", "a.mpas");
		Main main = Ide.main();
		FileBrowser browser = browse("so");
		// a.mpas must already be listed before Save makes the browser relist.
		Ide.waitFor(() -> Ide.indexOf(browser, "a.mpas") > 0);
		newProgram();
		Ide.showBrowser(() -> Ide.press(Main.getEditor(main), "Save"));
		synchronized (browser) { // not while Save's refresh empties the list
			Ide.select(browser, "a.mpas");
		}
		Ide.waitFor(() -> read("so/a.mpas").equals(Main.getEditor(main).getText()));
	}

	static void box(FileBrowser browser, String name, String text) throws Exception {
		// The TextBox is read from the browser's private field by the name given, such as
		// "folderNameBox".
		TextBox box = (TextBox) Ide.field(FileBrowser.class, name).get(browser);
		box.setString(text);
		Ide.press(box, "OK");
	}

	@Test
	public void browserMakesFoldersAndFilesAndRemovesThem() throws Exception {
		dir("bm");
		FileBrowser browser = browse("bm");
		Ide.press(browser, "New folder");
		box(browser, "folderNameBox", "d");
		Ide.press(browser, "New file");
		box(browser, "fileNameBox", "f.mpas");
		Ide.waitFor(() -> Ide.indexOf(browser, "f.mpas") > 0);
		// The folder is made on a thread of its own, so its existence has to be waited for apart
		// from the file's.
		Ide.waitFor(() -> Ide.file("c/bm/d").isDirectory()); // its own thread, beside the file's
		synchronized (browser) { // not while a refresh lists afresh
			// The index is found and used under the browser's lock, so a relisting cannot shift it
			// before Remove acts.
			browser.setSelectedIndex(Ide.indexOf(browser, "f.mpas"), true);
			Ide.press(browser, "Remove");
			Ide.select((List) Ide.field(FileBrowser.class, "confirmList").get(browser), "Yes");
		}
		// Both the disk and the listing are checked, because removing the file and refreshing the
		// list can finish at different times.
		Ide.waitFor(() -> !Ide.file("c/bm/f.mpas").exists() && Ide.indexOf(browser, "f.mpas") < 0);
	}
}
