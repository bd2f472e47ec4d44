package unnamed;

/**
 * Class representing the method of another
 *
 */
public final class MethodSpec {

	// The return type, the name, the parameter types and the owner class of the method
	ClassType returnType;
	/**
	 * These fields are package-private; ClassFile.addConstant reads them directly.
	 */
	String name;
	ClassType[] parameterTypes;
	ClassType owner;

	public MethodSpec(ClassType returnType, String name, ClassType[] parameterTypes,
			ClassType owner) {
		this.returnType = returnType;
		this.name = name;
		this.parameterTypes = parameterTypes;
		this.owner = owner;
	}
}
