/*
 * A MIDlet that wires together an editor, a file browser, a filename box, a resource browser and
 * an assembly form, and routes every command through commandAction. File work runs on separate
 * threads (load, save, save-as, compile, archive build). These threads reach this object's private
 * state through package static accessors that take a Main. openingFile decides whether a browser
 * selection loads or saves, and currentFile names the edited file or is null when it is unsaved.
 * currentScreen records where alerts return to.
 */
package org.braranor.mobpascal;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.ClassFileLogger;
import unnamed.DeviceInfo;
import unnamed.FileBrowser;
import unnamed.FileHandle;
import unnamed.FileList;
import unnamed.PackEntry;
import unnamed.PackOutputStream;
import unnamed.StreamUtils;
import unnamed.TextEditCanvas;
import unnamed.UpdateListener;

public class Main extends MIDlet implements UpdateListener, CommandListener {
	/**
	 * Obtained at field initialization; destroyApp sets it to null before exiting.
	 */
	private Display display=Display.getDisplay(this);
	private FileList mainMenu;
	private final Command okCommand;
	private final Command exitCommand;
	private final Command campiglioCommand;
	private final Command saveCommand;
	private final Command saveHereCommand;
	private final Command mainMenuCommand;
	private final TextEditCanvas editor;
	private final FileBrowser fileBrowser, resourceBrowser;
	/**
	 * True makes a browser selection load the file; false makes it save the editor text there (see
	 * LoadThread). Open sets it, while Save and Save here clear it.
	 */
	private boolean openingFile = true;
	private final TextBox filenameBox;
	// Assembly
	private TypeRanks compiler;
	private Form assemblyForm;

	private final TextField programNameField;
	// options
	private final TextField developerField;
	private final TextField versionField;
	private final TextField iconField;
	private final Gauge compressionGauge;
	private final ChoiceGroup optionsGroup;
	// resources
	private final int resourcesIndex;
	/**
	 * Paths of the resources to pack, kept in step with the lines appended after resourcesIndex.
	 * commandAction refuses duplicates.
	 */
	private final Vector resources = new Vector();
	private final Command addResourceCommand;

	private final Command backCommand;
	/**
	 * Holds a file name only; the threads prepend the file browser's current directory. Null means
	 * the editor text has no file yet, which blocks compiling and makes Save open the browser.
	 */
	private String currentFile = null;
	/**
	 * The screen that alerts return to when dismissed; every screen switch updates it.
	 */
	private Displayable currentScreen = null;

	public Main() {
		mainMenu = new FileList();
		okCommand = new Command("OK", Command.OK, 0);
		exitCommand = new Command("Exit", Command.EXIT, 0);
		campiglioCommand = new Command("Campiglio", Command.OK, 0);
		saveCommand = new Command("Save", Command.OK, 0);
		saveHereCommand = new Command("Save here", Command.OK, 0);
		mainMenuCommand = new Command("Main Menu", Command.BACK, 0);
		backCommand = new Command("Back", Command.BACK, 0);
		addResourceCommand = new Command("Add a resource", Command.SCREEN, 0);

		mainMenu.setCommandListener(this);
		mainMenu.addCommand(okCommand);
		mainMenu.addCommand(exitCommand);
		mainMenu.addOption("The new program");
		mainMenu.addOption("Open");
		mainMenu.addOption("Exit");
		editor = new TextEditCanvas(display, "MobPascal v"
				+ getAppProperty("MIDlet-Version"), "/pascal.stx");
		editor.setCommandListener(this);
		editor.addCommand(campiglioCommand);
		editor.addCommand(saveCommand);
		editor.addCommand(mainMenuCommand);
		fileBrowser = new FileBrowser(display);
		fileBrowser.setCommandListener(this);
		fileBrowser.addCommand(mainMenuCommand);
		// The open browser shows .mpas sources and FW.class, so choosing FW.class leads LoadThread
		// to the assembly form.
		fileBrowser.setFilter("*.mpas;FW.class");
		resourceBrowser = new FileBrowser(display);
		resourceBrowser.setCommandListener(this);
		resourceBrowser.addCommand(okCommand);
		resourceBrowser.addCommand(backCommand);
		filenameBox = new TextBox("Filename", "", 64, TextField.ANY);
		filenameBox.setCommandListener(this);
		filenameBox.addCommand(okCommand);
		filenameBox.addCommand(mainMenuCommand);
		display.setCurrent(mainMenu);
		currentScreen = mainMenu;
		assemblyForm = new Form("Assembly");
		assemblyForm.append(programNameField = new TextField("Program Name",
				"Main", 512, TextField.ANY));
		assemblyForm.append(developerField = new TextField(
				"Name of Developer", "Sample Dev", 512, TextField.ANY));
		assemblyForm.append(versionField = new TextField("Version", "0.0.1",
				512, TextField.ANY));
		assemblyForm.append(iconField = new TextField("Icon", "", 512,
				TextField.ANY));
		// An interactive gauge from 0 to 9 that starts at 5; JarBuildThread uses its value as the
		// compression level.
		assemblyForm.append(compressionGauge = new Gauge("Compression level",
				true, 9, 5));
		assemblyForm.append(optionsGroup = new ChoiceGroup("",
				Choice.MULTIPLE, new String[] { "Create JAD",
						"Packing in Memory" }, null));
		// Create JAD is preselected on platform id 4, and in-memory packing on platform id 1.
		// JarBuildThread reads these flags by index 0 and 1.
		optionsGroup.setSelectedFlags(new boolean[] { DeviceInfo.getPlatformId() == 4,
				 DeviceInfo.getPlatformId() == 1});
		// Form.append returns the new item's index, which is kept so that later resource lines can
		// be told apart from the fixed fields.
		resourcesIndex = assemblyForm.append("Resources:\n");
		assemblyForm.setCommandListener(this);
		assemblyForm.addCommand(okCommand);
		assemblyForm.addCommand(mainMenuCommand);
		assemblyForm.addCommand(addResourceCommand);
	}

	public void startApp() {
	}

	public void pauseApp() {
		System.gc();
	}

	/**
	 * Ignores the unconditional flag and always exits after dropping the display reference.
	 */
	public void destroyApp(boolean unconditional) {
		display = null;
		System.gc();
		notifyDestroyed();
	}

	public void commandAction(Command c, Displayable d) {
		// The main menu and resource browser are matched by screen before the shared commands.
		// okCommand is used on several screens, so the branch order decides which action runs.
		if ((c == FileList.SELECT_COMMAND || c == okCommand) && d == mainMenu) {
			switch (mainMenu.getSelectedIndex()) {
			// Loads a sample program and clears currentFile, so the first Save asks for a
			// location.
			case 0:
				editor.setText( "program name;\n"+
						"begin\n"+
						"drawText('Hello, World',5,5);\n"+
						"repaint;\n"+
						"delay(5000);\n" +
						"end."
				);
				
				display.setCurrent(editor);
				currentScreen = editor;
				currentFile=null;
				break;
			case 1:
				// The same browser is used for saving, so open mode removes Save here.
				fileBrowser.refresh();
				openingFile = true;
				fileBrowser.removeCommand(saveHereCommand);
				display.setCurrent(fileBrowser);
				currentScreen = fileBrowser;
				break;
			case 2:
				destroyApp(true);
			}
		} else if (d == resourceBrowser) {
			if (c == okCommand || c == FileBrowser.SELECT_COMMAND) {
				// Vector.contains compares with equals, so a path chosen twice is added only once.
				if(!resources.contains(resourceBrowser.getSelectedUrl())){
					resources.addElement(resourceBrowser.getSelectedUrl());
					assemblyForm.append(resourceBrowser.getSelectedUrl()
							+ ";\n");
					showAlert("File added");
				}
				else{
					showAlert("File already added to resources");
				}
			} else {
				display.setCurrent(assemblyForm);
				currentScreen = assemblyForm;
			}
		} else if (c == addResourceCommand) {
			display.setCurrent(resourceBrowser);
			currentScreen = resourceBrowser;
		} else if (c == okCommand && d == assemblyForm) {
			// The build runs in the background, so the switch to the file browser and the alert
			// happen at once, without waiting for it to end.
			new JarBuildThread(this).start();
			display.setCurrent(fileBrowser);
			currentScreen = fileBrowser;
			fileBrowser.refresh();
			showAlert("Build suceeds");
		} else if (c == okCommand && d == filenameBox) {
			new SaveAsThread(this).start();
		} else if (c == exitCommand) {
			destroyApp(true);
		} else if (c == mainMenuCommand) {
			display.setCurrent(mainMenu);
			currentScreen = mainMenu;
		} else if (c == campiglioCommand) {
			// Compiling needs a saved file, because CompileThread writes the source and names its
			// output folder from currentFile.
			if (currentFile == null) {
				showAlert("Error! To save the file");
			} else {
				new CompileThread(this).start();
			}
		} else if (c == saveCommand) {
			// With no current file, Save opens the browser in save mode and adds Save here so a
			// directory can be picked. Otherwise it overwrites the current file.
			if (currentFile == null) {
				openingFile = false;
				fileBrowser.refresh();
				display.setCurrent(fileBrowser);
				currentScreen = fileBrowser;
				fileBrowser.addCommand(saveHereCommand);
			} else {
				new SaveThread(this).start();
			}
		} else if (c == saveHereCommand) {
			// Clears the name box; SaveAsThread later creates the typed name in the browser's
			// current directory.
			openingFile = false;
			filenameBox.setString("");
			display.setCurrent(filenameBox);
			currentScreen = filenameBox;
		} else if (c == FileBrowser.SELECT_COMMAND && d == fileBrowser) {
			new LoadThread(this).start();
		}
	}

	/**
	 * Alerts stay up until dismissed and then return to currentScreen, or they replace the display
	 * when no screen is recorded.
	 */
	private void showAlert(String message) {
		Alert a;
		(a = new Alert("Attention!", message, null, AlertType.WARNING))
				.setTimeout(Alert.FOREVER);
		if (currentScreen == null)
			display.setCurrent(a);
		else
			display.setCurrent(a, currentScreen);
	}

	/**
	 * Progress from the compiler stored by CompileThread becomes the editor title. Events from any
	 * other logger, and null data, are ignored.
	 */
	public void update(ClassFileLogger logger, Object data) {
		if (logger == compiler) {
			if (data != null) {
				editor.setTitle(data.toString());
			}
		}
	}

	/**
	 * Builds the manifest from the assembly form, with the entry class fixed as FW. An empty icon
	 * still yields "MIDlet-1: FW,,FW" but no MIDlet-Icon line. The program name is used untrimmed,
	 * while icon, version and vendor are trimmed, and CLDC 1.1 / MIDP 2.0 lines are always added.
	 */
	private String getManifest() {
		StringBuffer manifest;
		(manifest = new StringBuffer("X-Comment: Created By Sample Dev's MobPascal\n"))
				.append("MIDlet-Name: ").append(programNameField.getString())
				.append("\n");
		String icon = iconField.getString().trim();
		manifest.append("MIDlet-1: FW,").append(icon).append(",FW\n");
		if (icon.trim().length() > 0) {
			manifest.append("MIDlet-Icon: ").append(icon.trim()).append("\n");
		}
		manifest.append("MIDlet-Version: ").append(versionField.getString().trim())
				.append("\n");
		manifest.append("MIDlet-Vendor: ").append(developerField.getString().trim())
				.append("\n");
		manifest.append(
				"MicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\n")
				;
		return manifest.toString();
	}

	/**
	 * These package static accessors expose private fields to the worker threads. They return the
	 * live objects, so the threads and the UI share the same state.
	 */
	static TextBox getFilenameBox(Main main) {
		return main.filenameBox;
	}

	static FileBrowser getFileBrowser(Main main) {
		return main.fileBrowser;
	}

	static void showAlertOf(Main main, String message) {
		main.showAlert(message);
	}

	static TextEditCanvas getEditor(Main main) {
		return main.editor;
	}

	/**
	 * Returns its argument so the call can be used inside an expression.
	 */
	static String setCurrentFile(Main main, String file) {
		main.currentFile = file;
		return file;
	}

	static Display getDisplay(Main main) {
		return main.display;
	}

	static Displayable setCurrentScreen(Main main, Displayable screen) {
		main.currentScreen = screen;
		return screen;
	}

	static boolean isOpeningFile(Main main) {
		return main.openingFile;
	}

	static Form getAssemblyForm(Main main) {
		return main.assemblyForm;
	}

	static int getResourcesIndex(Main main) {
		return main.resourcesIndex;
	}

	static Vector getResources(Main main) {
		return main.resources;
	}

	static TextField getProgramNameField(Main main) {
		return main.programNameField;
	}

	static ChoiceGroup getOptionsGroup(Main main) {
		return main.optionsGroup;
	}

	static Gauge getCompressionGauge(Main main) {
		return main.compressionGauge;
	}

	static String buildManifestOf(Main main) {
		return main.getManifest();
	}

	/**
	 * Writes every selected resource into the archive, named after the last
	 * path segment.
	 */
	static void addResources(Main main, PackOutputStream jar) {
		// Each entry is named after the text following the last '/': "/img/icon.png" becomes
		// "icon.png". A path with no '/' is used whole, because lastIndexOf returns -1.
		Enumeration urls = main.resources.elements();
		while (urls.hasMoreElements()) {
			String url = (String) urls.nextElement();
			String name = url.substring(url.lastIndexOf('/') + 1);
			PackEntry entry = new PackEntry(name);
			FileHandle resource = FileHandle.open(url);
			jar.putNextEntry(entry);
			StreamUtils.copy(resource.openInputStream(), jar);
			resource.close();
			jar.closeEntry();
		}
	}

	/**
	 * The descriptor repeats the manifest and appends the archive URL and byte size;
	 * JarBuildThread passes the program name plus ".jar" and the finished file's size.
	 */
	static String buildDescriptor(Main main, String jarUrl, long jarSize) {
		return main.getManifest() + "MIDlet-Jar-URL: " + jarUrl
				+ "\nMIDlet-Jar-Size: " + jarSize + "\n";
	}

	static String getCurrentFile(Main main) {
		return main.currentFile;
	}

	/**
	 * Replaced on each compile; update compares against it to filter events.
	 */
	static TypeRanks setCompiler(Main main, TypeRanks compiler) {
		main.compiler = compiler;
		return compiler;
	}

	static TypeRanks getCompiler(Main main) {
		return main.compiler;
	}
}
