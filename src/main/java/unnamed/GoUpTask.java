package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
final class GoUpTask implements Runnable {
	GoUpTask(FileBrowser browser) { }
	public final void run() { }
}
