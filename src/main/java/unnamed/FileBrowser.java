package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.braranor.mobpascal.Scope;

/**
 * A file browser compatible with MIDP 2.0
 * 
 */
public final class FileBrowser extends FileList implements BrowserCallback,
    CommandListener {

  /**
   * The icon for directories
   */
  private final static byte[] folderIconData = new byte[] { (byte) 0x89, 0x50,
      0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00, 0x00, 0x0D, 0x49, 0x48,
      0x44, 0x52, 0x00, 0x00, 0x00, 0x0A, 0x00, 0x00, 0x00, 0x0A, 0x08, 0x06,
      0x00, 0x00, 0x01, (byte) 0xFA, 0x35, (byte) 0xFF, 0x2B, 0x00, 0x00, 0x00,
      0x04, 0x67, 0x41, 0x4D, 0x41, 0x00, 0x00, (byte) 0xB1, (byte) 0x8F, 0x0B,
      (byte) 0xFC, 0x61, 0x05, 0x00, 0x00, 0x00, 0x06, 0x62, 0x4B, 0x47, 0x44,
      0x00, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00, (byte) 0xFF, (byte) 0xA0,
      (byte) 0xBD, (byte) 0xA7, (byte) 0x93, 0x00, 0x00, 0x00, 0x09, 0x70,
      0x48, 0x59, 0x73, 0x00, 0x00, 0x0B, 0x13, 0x00, 0x00, 0x0B, 0x13, 0x01,
      0x00, (byte) 0x9A, (byte) 0x9C, 0x18, 0x00, 0x00, 0x00, 0x7D, 0x49, 0x44,
      0x41, 0x54, 0x18, (byte) 0xD3, (byte) 0x8D, (byte) 0x8F, 0x6D, 0x0D,
      (byte) 0xC3, 0x30, 0x0C, 0x05, (byte) 0xCF, (byte) 0xD1, (byte) 0x90,
      0x14, 0x4B, 0x29, (byte) 0x84, 0x42, 0x39, (byte) 0xB5, 0x10, 0x12, 0x0A,
      (byte) 0xA3, (byte) 0x92, 0x52, (byte) 0xB9, (byte) 0xFD, 0x48,
      (byte) 0xA3, 0x4E, (byte) 0xEB, (byte) 0xBE, 0x4E, 0x7A, 0x72, 0x6C,
      0x3F, 0x47, 0x76, (byte) 0xA8, 0x00, (byte) 0xA4, (byte) 0xBA,
      (byte) 0x85, (byte) 0xEC, 0x21, 0x65, 0x45, 0x6C, (byte) 0xF4,
      (byte) 0x97, (byte) 0xAD, (byte) 0xAB, 0x27, 0x4A, (byte) 0xD8, 0x10,
      0x20, 0x31, 0x78, (byte) 0xF6, (byte) 0xD9, (byte) 0xB0, (byte) 0xAC,
      0x78, 0x76, 0x0F, (byte) 0xF2, 0x0C, 0x51, (byte) 0xD6, 0x3E, 0x0B,
      (byte) 0x90, 0x17, 0x03, 0x38, 0x3F, 0x04, (byte) 0xA8, (byte) 0xF7,
      0x1E, (byte) 0xD3, (byte) 0xEB, (byte) 0xE8, (byte) 0xA5, 0x38, 0x78,
      0x5B, 0x3C, 0x56, (byte) 0x9A, 0x2E, 0x1A, 0x57, 0x0C, (byte) 0xDD,
      (byte) 0xF8, 0x40, (byte) 0x9E, 0x27, (byte) 0xD8, (byte) 0xC3,
      (byte) 0xB1, (byte) 0xD4, 0x61, (byte) 0xDC, (byte) 0xF9, 0x45,
      (byte) 0xE2, 0x4F, 0x42, (byte) 0xA5, 0x6E, (byte) 0xE1, 0x37, 0x53,
      0x5E, (byte) 0x8C, 0x07, 0x29, (byte) 0x86, 0x5B, 0x38, 0x53,
      (byte) 0xE8, (byte) 0xA4, 0x50, 0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4E,
      0x44, (byte) 0xAE, 0x42, 0x60, (byte) 0x82 };

  /**
   * The icon for ".." links
   */
  private byte[] upIconData = new byte[] { (byte) 0x89, 0x50, 0x4E, 0x47,
      0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00, 0x00, 0x0D, 0x49, 0x48, 0x44, 0x52,
      0x00, 0x00, 0x00, 0x0A, 0x00, 0x00, 0x00, 0x0A, 0x08, 0x06, 0x00, 0x00,
      0x01, (byte) 0xFA, 0x35, (byte) 0xFF, 0x2B, 0x00, 0x00, 0x00, 0x04, 0x67,
      0x41, 0x4D, 0x41, 0x00, 0x00, (byte) 0xB1, (byte) 0x8F, 0x0B,
      (byte) 0xFC, 0x61, 0x05, 0x00, 0x00, 0x00, 0x06, 0x62, 0x4B, 0x47, 0x44,
      0x00, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00, (byte) 0xFF, (byte) 0xA0,
      (byte) 0xBD, (byte) 0xA7, (byte) 0x93, 0x00, 0x00, 0x00, 0x09, 0x70,
      0x48, 0x59, 0x73, 0x00, 0x00, 0x0B, 0x13, 0x00, 0x00, 0x0B, 0x13, 0x01,
      0x00, (byte) 0x9A, (byte) 0x9C, 0x18, 0x00, 0x00, 0x00, (byte) 0x91,
      0x49, 0x44, 0x41, 0x54, 0x18, (byte) 0xD3, 0x7D, (byte) 0x8F, (byte) 0xD1,
      0x0D, (byte) 0xC3, 0x20, 0x10, 0x43, (byte) 0xDF, 0x45, 0x4C,
      (byte) 0xC2, 0x2C, 0x59, (byte) 0x81, 0x15, (byte) 0xB2, 0x13, 0x19, 0x01,
      0x56, (byte) 0xE8, 0x2A, (byte) 0xB9, 0x55, (byte) 0xDC, 0x0F,
      (byte) 0xB8, 0x26, (byte) 0xB4, 0x52, (byte) 0x8D, 0x2C, (byte) 0x99,
      (byte) 0x93, (byte) 0xCF, 0x18, (byte) 0x93, 0x04, (byte) 0xC0, (byte) 0xD6,
      0x4F, 0x13, 0x6E, (byte) 0xA2, 0x55, (byte) 0x84, 0x2E, 0x42, (byte) 0xA1,
      (byte) 0xCF, 0x45, 0x12, (byte) 0x86, 0x10, 0x40, (byte) 0x92, 0x33,
      (byte) 0xD0, (byte) 0xEA, (byte) 0xF4, 0x4C, 0x6F, (byte) 0xAB, 0x68,
      (byte) 0xE3, 0x0B, 0x65, 0x07, 0x6B, 0x75, (byte) 0xEC, 0x02, (byte) 0x94,
      0x43, 0x06, 0x60, (byte) 0xBA, (byte) 0xEE, 0x61, 0x7F, 0x4D, 0x11, 0x79,
      0x71, (byte) 0x96, 0x4C, (byte) 0xF9, 0x20, (byte) 0xC0, 0x16, (byte) 0x83, 0x05,
      0x51, 0x69, 0x65, 0x56, (byte) 0xFC, 0x22, (byte) 0x98, (byte) 0x86, 0x3D,
      0x03, 0x60, (byte) 0xD9, 0x67, (byte) 0xBC, 0x53, (byte) 0xF6, 0x0C, 0x6E,
      (byte) 0x8A, 0x52, (byte) 0xD3, (byte) 0xE8, 0x58, (byte) 0xBE, 0x5F, 0x19,
      (byte) 0xDA, 0x79, 0x56, 0x48, (byte) 0xCF, (byte) 0x92, 0x61, (byte) 0xFA,
      (byte) 0xE9, 0x07, (byte) 0x98, 0x24, (byte) 0xFA, 0x69, (byte) 0xE2,
      0x0F, (byte) 0xCA, 0x21, 0x7B, 0x03, (byte) 0x8F, 0x5D, 0x74, (byte) 0xC9,
      (byte) 0xC2, 0x63, 0x68, (byte) 0xA1, 0x00, 0x00, 0x00, 0x00, 0x49, 0x45,
      0x4E, 0x44, (byte) 0xAE, 0x42, 0x60, (byte) 0x82 };

  /**
   * This browser's current directory
   */
  private String currentDir;

  /**
   * The user-selected filename, before path translation
   */
  private String selectedName;

  /**
   * Listener for commands from the file browser
   */
  private CommandListener userListener;

  /**
   * The "New File" option
   */
  private Command newFileCommand = new Command("New file", Command.OK, 0);

  /**
   * The "New Folder" option
   */
  private Command newFolderCommand = new Command("New folder", Command.OK, 0);

  /**
   * The "Up (..)" option
   */
  private Command upCommand = new Command("Up (..)", Command.BACK, 0);

  /**
   * The "Remove" option
   */
  private Command removeCommand = new Command("Remove", Command.OK, 0);

  /**
   * The "OK" option
   */
  private final Command okCommand = new Command("OK", Command.OK, 0);

  /**
   * The "Back" option
   */
  private final Command backCommand = new Command("Back", Command.BACK, 0);

  /**
   * The folder icon
   */
  private final Image folderIcon;

  /**
   * The "Up" icon
   */
  private final Image upIcon;

  /**
   * The "New File" input screen
   */
  private TextBox fileNameBox;

  /**
   * The "New Folder" input screen
   */
  private TextBox folderNameBox;

  /**
   * The list for confirmations
   */
  private FileList confirmList = new FileList();

  /**
   * A hashtable, associating file extensions to icons. It is looked up before
   * a new icon is drawn
   */
  private Hashtable iconCache = new Hashtable();

  /**
   * The parent display
   */
  private Display display;

  /**
   * The selected file URL
   */
  private String selectedUrl;

  /**
   * The file type filter
   */
  private String filter = null;

  /**
   * The FileBrowser title
   */
  private String title;

  // Status vars
  /**
   * The current file handle
   */
  private FileHandle currentConnection = null;

  /**
   * Creates a new {@link FileBrowser}
   * 
   * @param parentDisplay
   *          The parent Display
   */
  public FileBrowser(Display parentDisplay) {
    this.display = parentDisplay;
    // Both icons are decoded once per browser from the embedded image bytes.
    folderIcon = Image.createImage(folderIconData, 0, folderIconData.length);
    upIcon = Image.createImage(upIconData, 0, upIconData.length);
    try {
      // If nothing can be read from the record store, the browser starts at "/".
      currentDir = loadStoredDir();
      // This calls super because this class overrides setCommandListener to store the user's
      // listener. The browser itself stays the list's real listener and forwards the commands it
      // does not handle.
      super.setCommandListener(this);
      addCommand(newFileCommand);
      addCommand(newFolderCommand);
      addCommand(upCommand);
      addCommand(removeCommand);
      fileNameBox = new TextBox("Filename", "", 128, TextField.ANY);
      fileNameBox.addCommand(okCommand);
      fileNameBox.addCommand(backCommand);
      fileNameBox.setCommandListener(this);
      folderNameBox = new TextBox("Folder name", "", 128, TextField.ANY);
      folderNameBox.addCommand(okCommand);
      folderNameBox.addCommand(backCommand);
      folderNameBox.setCommandListener(this);
      confirmList.addOption("No");
      confirmList.addOption("Yes");
      confirmList.setCommandListener(this);
      // The listing is filled on a separate thread, so the list may still be empty when the
      // constructor returns. Any failure during setup shows an alert instead of throwing.
      refresh();
    } catch (Throwable ex) {
      showError("FileBrowser()", ex);
    }
  }

  /**
   * @return the currentDir
   */
  public final String getCurrentDir() {
    return currentDir;
  }

  /**
   * Loads the last accessed directory
   * 
   * @return the last accessed directory, or "/" if unknown
   */
  private static String loadStoredDir() {
    try {
      // This store name must match the one written in saveDir and, as MIDP demands, keep
      // within 32 characters.
      RecordInputStream in = new RecordInputStream(
          "__org.braranor.ui.FileBrowser__");
      DataInputStream dis = new DataInputStream(in);
      String s = dis.readUTF();
      dis.close();
      return s;
    } catch (Throwable ex) {
      return "/";
    }
  }

  /**
   * Compares two filenames
   * 
   * @param a
   *          The first filename
   * @param b
   *          The second filename
   * @return -1 (a precedes b) if a is a directory and b isn't, 1 (b precedes
   *         a) if b is a directory and a isn't. Otherwise, the alphabetic order
   *         of both files (0 if they are the same name)
   */
  public final int compare(Object a, Object b) {
    // Directory entries end with '/' and sort before files. Otherwise the order is
    // case-insensitive, e.g. "src/" < "a.pas" < "B.pas".
    String name1 = a.toString(), name2 = b.toString();
    if (name1.endsWith("/") && !name2.endsWith("/")) {
      return -1;
    }
    if (!name1.endsWith("/") && name2.endsWith("/")) {
      return 1;
    }
    name1 = name1.toLowerCase();
    name2 = name2.toLowerCase();
    return name1.compareTo(name2);
  }

  /**
   * Reloads the current directory listing
   */
  public final void refresh() {
    // Every refresh runs on its own thread. showCurrDir locks the browser, so concurrent
    // refreshes do not interleave deleteAll and append.
    new Thread(new RefreshTask(this)).start();
  }

  /**
   * Shows a file browser error
   * 
   * @param operation
   *          The operation being executed when the error happened
   * @param ex
   *          The thrown exception
   */
  private void showError(String operation, Throwable ex) {
    ex.printStackTrace();
    Alert alert = new Alert("Error", operation + " " + ex, null, AlertType.ERROR);
    // The alert stays until the user dismisses it, and then the display returns to this list.
    alert.setTimeout(Alert.FOREVER);
    display.setCurrent(alert, this);
  }

  /**
   * Handles commands from the dialog controls of the application
   * 
   * @param cmd
   *          The command
   * @param screen
   *          The current screen
   */
  public final void commandAction(Command cmd, Displayable screen) {
    // The screen is checked before the command because both text boxes share the same OK and Back
    // commands.
    if (screen == fileNameBox) {
      if (cmd == okCommand) {
        new Thread(new NewFileTask(this)).start();
      }
      display.setCurrent(this);
    } else if (screen == folderNameBox) {
      if (cmd == okCommand) {
        new Thread(new NewFolderTask(this)).start();
      }
      display.setCurrent(this);
    } else if (screen == confirmList) {
      // Index 1 is "Yes", since options are added as No then Yes. Selection is reset to No before
      // the list is shown.
      if (confirmList.getSelectedIndex() == 1) {
        String path = currentDir + getString(getSelectedIndex());
        new Thread(new RemoveTask(this, path)).start();
      }
      refresh();
      display.setCurrent(this);
    } else if (cmd.equals(FileList.SELECT_COMMAND)) {
      selectedName = ((FileList) screen).getString(((FileList) screen)
          .getSelectedIndex());
      new Thread(new OpenTask(this)).start();
    } else if (cmd.equals(newFileCommand)) {
      display.setCurrent(fileNameBox);
    } else if (cmd.equals(newFolderCommand)) {
      display.setCurrent(folderNameBox);
    } else if (cmd.equals(removeCommand)) {
      confirmList.setTitle("Remove " + getString(getSelectedIndex()) + "?");
      confirmList.setSelectedIndex(0, true);
      display.setCurrent(confirmList);
    } else if (cmd.equals(upCommand)) {
      new Thread(new GoUpTask(this)).start();
    } else {
      // Every command not handled above goes to the user listener, which must be set before such
      // commands arrive.
      userListener.commandAction(cmd, screen);
    }
  }

  /**
   * Sets this browser's title
   * 
   * @param str
   *          The new title
   */
  public final void setTitle(String str) {
    // The title is remembered so that showCurrDir shows the directory path only when no title was
    // set.
    title = str;
    super.setTitle(str);
  }

  /**
   * Returns the correct icon for a filename.<br />
   * - If the file is a folder, returns the folder icon.<br />
   * - If it is a "go up" dummy link, returns the up (arrow) icon.<br />
   * - Otherwise, returns one of the icons generated using the filename
   * 
   * @param baseName
   *          The file name
   * @return the icon
   */
  private Image iconFor(String baseName) {
    if (baseName.endsWith("/")) {
      return folderIcon;
    } else if (baseName.equals("..")) {
      return upIcon;
    } else {
      // The key is the text after the last '.', or after the last '/' when no dot follows it.
      // Example: "src/Main.pas" gives "pas", and "Makefile" stays "Makefile".
      baseName = baseName.substring(Math.max(baseName.lastIndexOf('.') + 1,
          baseName.lastIndexOf('/') + 1));
      Image icon = (Image) iconCache.get(baseName);
      if (icon == null) {
        Font font = Font.getDefaultFont();
        int height = font.getHeight() + 2;
        // At most three lowercase characters are drawn, with a 1-pixel margin on every side.
        int chars = 3;
        String iconText = baseName.substring(0, Math.min(baseName.length(),
            chars));
        iconText = iconText.toLowerCase();
        int width = font.stringWidth(iconText) + 2;
        icon = Image.createImage(width, height);
        Graphics icong = icon.getGraphics();
        int[] color = new int[] { 0, 0, 0 };
        for (int i = 0; i < 3 && i < iconText.length(); i++) {
          // Each letter sets one color channel: 'a' gives 0 and 'y' gives 244. 'z' gives 255,
          // which %255 turns into 0. Characters outside a–z give values that abs and %255 fold
          // into 0..254. Example: "pas" gives (153, 0, 183).
          color[i] = 255 * (iconText.charAt(i) - 'a') / ('z' - 'a');
          color[i] = Math.abs(color[i]);
          color[i] %= 255;
        }
        int avgColor = (color[0] + color[1] + color[2]) / 3;
        // Bright combinations are inverted so the text keeps contrast on the new image's white
        // background. "pas" averages 112, so it is drawn as is.
        if (avgColor >= 128) {
          icong.setColor(255 - color[0], 255 - color[1], 255 - color[2]);
        } else {
          icong.setColor(color[0], color[1], color[2]);
        }
        icong.setFont(font);
        icong.drawString(iconText, 1, 1, Graphics.TOP | Graphics.LEFT);
      }
      return icon;
    }
  }

  /**
   * Returns the selected file
   * 
   * @return the selected file
   */
  public final FileHandle getSelectedFile() {
    return FileHandle.forUrl(selectedUrl);
  }

  /**
   * Returns the selected file URL
   * 
   * @return the selected file URL
   */
  public final String getSelectedUrl() {
    return selectedUrl;
  }

  /**
   * Sets the visible files by name pattern
   * 
   * @param filter
   *          A sequence of filename patterns, split by ;, like
   *          <code>*.wav;*.mid</code>
   */
  public final void setFilter(String filter) {
    this.filter = filter;
  }

  /**
   * Sets the user listener
   * 
   * @param userListener
   *          The user-declared command listener
   */
  public final void setCommandListener(CommandListener userListener) {
    this.userListener = userListener;
  }

  /**
   * Reloads the directory listing
   * 
   */
  static void showCurrDir(FileBrowser fileBrowser) {
    if (fileBrowser.title == null) {
      fileBrowser.setSuperTitle(fileBrowser.currentDir);
    }
    // step records how far the refresh got and is shown in the error alert.
    int step = 0;
    String[] list = null;
    step++;
    try {
      synchronized (fileBrowser) {
        fileBrowser.deleteAll();
        step++;
        fileBrowser.currentConnection = FileHandle.forUrl(fileBrowser.currentDir);
        step++;
        // Directory not accessible! Forcing '/' as root
        if (!fileBrowser.currentConnection.exists() || fileBrowser.currentDir.equals("/")) {
          fileBrowser.currentDir = "/";
          step++;
          fileBrowser.currentConnection = FileHandle.forUrl(fileBrowser.currentDir);
          step++;
        }
        list = fileBrowser.currentConnection.list();
        step++;
        // ".." is listed everywhere except the root, where changeDir ignores it anyway.
        if (!fileBrowser.currentDir.equals("/")) {
          fileBrowser.append("..", fileBrowser.iconFor(".."));
        }
        if (list != null) {
          step++;
          Scope.sortBy(list, fileBrowser);
          step++;
          for (int i = 0; i < list.length; i++) {
            String baseName = list[i];
            step++;
            // Directory entries end with '/' and are shown regardless of the filter.
            if (baseName.charAt(baseName.length() - 1) == '/') {
              fileBrowser.append(baseName, fileBrowser.iconFor(baseName));
            } else {
              // Without a filter, every file matches. A filter such as "*.wav;*.mid" becomes one
              // anchored alternation, with each ';' turned into '|'.
              GlobPattern gPatt = new GlobPattern(".*");
              step++;
              if (fileBrowser.filter != null) {
                gPatt = new GlobPattern("^("
                    + GlobPattern.toRegex(fileBrowser.filter).replace(';', '|') + ")$");
              }
              if (gPatt.matches(baseName)) {
                fileBrowser.append(baseName, fileBrowser.iconFor(baseName));
              }
              step++;
            }

          }
        }
        if (fileBrowser.currentConnection != null) {
          fileBrowser.currentConnection.close();
        }
        step++;
      }
    } catch (Throwable ex) {
      // list may still be null here, depending on the step reached.
      fileBrowser.showError("showCurrDir(" + step + ") " + Scope.arrayToString(list)
          + " " + fileBrowser.currentConnection, ex);
    }
  }

  /**
   * These static accessors let the task runnables reach private state.
   */
  static void showErrorOf(FileBrowser that, String operation, Throwable ex) {
    that.showError(operation, ex);
  }

  static String currentDirOf(FileBrowser that) {
    return that.currentDir;
  }

  static TextBox fileNameBoxOf(FileBrowser that) {
    return that.fileNameBox;
  }

  static TextBox folderNameBoxOf(FileBrowser that) {
    return that.folderNameBox;
  }

  static String selectedNameOf(FileBrowser that) {
    return that.selectedName;
  }

  /**
   * currentDir ends with '/'. At the root, the chosen entry becomes the whole path and ".." does
   * nothing. Example: "C:/data/" with ".." searches for '/' from index 6, finds index 2, and gives
   * "C:/". From "C:/" it finds none and returns to "/".
   */
  static void changeDir(FileBrowser that, String str) {
    if (that.currentDir.equals("/")) {
      if (str.equals("..")) {
        return;
      }
      that.currentDir = str;
    } else if (str.equals("..")) {
      int lastSlash = that.currentDir.lastIndexOf('/',
          that.currentDir.length() - 2);
      if (lastSlash != -1) {
        that.currentDir = that.currentDir.substring(0, lastSlash + 1);
      } else {
        that.currentDir = "/";
      }
    } else {
      // Listed directory names already end with '/', so the path stays slash-terminated.
      that.currentDir += str;
    }
    that.refresh();
  }

  static void saveDir(FileBrowser fileBrowser) {
    fileBrowser.selectedUrl = "file:///" + fileBrowser.currentDir
        + fileBrowser.selectedName;
    if (fileBrowser.userListener != null) {
      fileBrowser.userListener.commandAction(FileList.SELECT_COMMAND,
          fileBrowser);
    }
    String dir = fileBrowser.currentDir;
    try {
      RecordOutputStream out = new RecordOutputStream(
          "__org.braranor.ui.FileBrowser__");
      DataOutputStream dos = new DataOutputStream(out);
      dos.writeUTF(dir);
      dos.close();
    } catch (Throwable ex) {
      fileBrowser.showError("saveDir()", ex);
    }
  }

  /**
   * Sets the list title without remembering it as this browser's title
   */
  private void setSuperTitle(String str) {
    // This bypasses the override, so the directory path is not remembered as this browser's title.
    super.setTitle(str);
  }
}
