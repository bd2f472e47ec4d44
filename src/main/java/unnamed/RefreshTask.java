/*
 * A Runnable bound to one browser; each run has FileBrowser.showCurrDir list it again.
 */
package unnamed;

/**
 * Reloads the browser's listing
 */
final class RefreshTask implements Runnable {

	private final FileBrowser browser;

	RefreshTask(FileBrowser browser) {
		this.browser = browser;
	}

	public final void run() {
		FileBrowser.showCurrDir(browser);
	}
}
