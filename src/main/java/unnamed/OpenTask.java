package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
final class OpenTask implements Runnable {
	OpenTask(FileBrowser browser) { }
	public final void run() { }
}
