package unnamed;

/**
 * Receives the progress that a {@link ClassFileLogger} reports
 */
public interface UpdateListener {

	/**
	 * @param logger
	 *            The logger that reports
	 * @param data
	 *            What it reports, or null when its run ends
	 */
	void update(ClassFileLogger logger, Object data);
}
