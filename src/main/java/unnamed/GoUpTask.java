package unnamed;

/**
 * Takes the browser to the parent directory
 */
final class GoUpTask implements Runnable {

	private final FileBrowser browser;

	GoUpTask(FileBrowser browser) {
		this.browser = browser;
	}

	public final void run() {
		FileBrowser.changeDir(browser, "..");
	}
}
