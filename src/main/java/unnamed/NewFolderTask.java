package unnamed;

/**
 * Creates the directory named in the browser's folder name box, in its current directory
 */
final class NewFolderTask implements Runnable {

	private final FileBrowser browser;

	NewFolderTask(FileBrowser browser) {
		this.browser = browser;
	}

	public final void run() {
		try {
			FileHandle folder = FileHandle.open(FileBrowser.currentDirOf(browser)
					+ FileBrowser.folderNameBoxOf(browser).getString() + "/");
			folder.mkdir();
			folder.close();
			FileBrowser.showCurrDir(browser);
		} catch (Throwable e) {
			FileBrowser.showErrorOf(browser, "New folder", e);
		}
	}
}
