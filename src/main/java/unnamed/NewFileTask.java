package unnamed;

/**
 * Creates the file named in the browser's file name box, in its current directory
 */
final class NewFileTask implements Runnable {

	private final FileBrowser browser;

	NewFileTask(FileBrowser browser) {
		this.browser = browser;
	}

	public final void run() {
		try {
			FileHandle file = FileHandle.open(FileBrowser.currentDirOf(browser)
					+ FileBrowser.fileNameBoxOf(browser).getString());
			file.create();
			file.close();
			FileBrowser.showCurrDir(browser);
		} catch (Throwable e) {
			FileBrowser.showErrorOf(browser, "New file", e);
		}
	}
}
