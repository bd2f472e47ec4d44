package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
final class NewFolderTask implements Runnable {
	NewFolderTask(FileBrowser browser) { }
	public final void run() { }
}
