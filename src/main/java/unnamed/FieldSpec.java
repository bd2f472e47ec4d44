package unnamed;

/**
 * Class representing the field of another
 *
 */
public final class FieldSpec{
	
	// The type, the name and the owner class of the field
	ClassType type;
	/**
	 * These fields are package-private; ClassFile.addConstant reads them directly.
	 */
	String name="";
	ClassType owner=null;
	
	public FieldSpec(ClassType type,String name,ClassType owner){
		this.type = type;
		this.name = name;
		this.owner = owner;
	}
	
}
