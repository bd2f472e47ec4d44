package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
final class RemoveTask implements Runnable {
	RemoveTask(FileBrowser browser, String path) { }
	public final void run() { }
}
