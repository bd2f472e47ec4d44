package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
final class NewFileTask implements Runnable {
	NewFileTask(FileBrowser browser) { }
	public final void run() { }
}
