package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
final class RefreshTask implements Runnable {
	RefreshTask(FileBrowser browser) { }
	public final void run() { }
}
