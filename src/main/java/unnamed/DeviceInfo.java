package unnamed;

/**
 * Tells which kind of phone the IDE runs on
 */
public final class DeviceInfo {

	/**
	 * The starts of microedition.platform that name a known vendor; the index is the id
	 */
	private static final String[] PLATFORMS = { null, "SIE", "Nokia", "SonyEricsson", "Motorola" };

	private DeviceInfo() {
	}

	/**
	 * @return the id of the phone's vendor from microedition.platform: 1 Siemens, 2 Nokia, 3 Sony
	 *         Ericsson, 4 Motorola, 0 any other
	 */
	public static int getPlatformId() {
		String platform = System.getProperty("microedition.platform");
		if (platform != null) {
			for (int id = 1; id < PLATFORMS.length; id++) {
				if (platform.startsWith(PLATFORMS[id])) {
					return id;
				}
			}
		}
		return 0;
	}
}
