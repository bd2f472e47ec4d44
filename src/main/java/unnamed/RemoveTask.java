package unnamed;

/**
 * Deletes a file or an empty directory, then reloads the browser's listing
 */
final class RemoveTask implements Runnable {

	private final FileBrowser browser;

	/**
	 * The browser path of the entry
	 */
	private final String path;

	RemoveTask(FileBrowser browser, String path) {
		this.browser = browser;
		this.path = path;
	}

	public final void run() {
		try {
			FileHandle file = FileHandle.open(path);
			file.delete();
			file.close();
			FileBrowser.showCurrDir(browser);
		} catch (Throwable e) {
			FileBrowser.showErrorOf(browser, "Remove", e);
		}
	}
}
