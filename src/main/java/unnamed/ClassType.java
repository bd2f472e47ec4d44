package unnamed;

/**
 * A class or a type: an internal class name with slashes ("java/io/PrintStream") or a type
 * descriptor ("I", "Ljava/lang/String;", "[I")
 *
 */
public final class ClassType {

	/**
	 * These fields are package-private; ClassFile.addConstant reads them directly.
	 */
	String name;
	// Decides between an InterfaceMethodref and a Methodref for the methods of this class
	boolean isInterface;

	public ClassType(String name) {
		this.name = name;
	}

	public ClassType(String name, boolean isInterface) {
		this.name = name;
		this.isInterface = isInterface;
	}
}
