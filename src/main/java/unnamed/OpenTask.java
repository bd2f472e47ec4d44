package unnamed;

/**
 * Opens the browser's selected entry: ".." or a directory becomes the current directory, a
 * file is chosen
 */
final class OpenTask implements Runnable {

	private final FileBrowser browser;

	OpenTask(FileBrowser browser) {
		this.browser = browser;
	}

	public final void run() {
		String name = FileBrowser.selectedNameOf(browser);
		if (name.equals("..") || name.endsWith("/")) {
			FileBrowser.changeDir(browser, name);
		} else {
			FileBrowser.saveDir(browser);
		}
	}
}
