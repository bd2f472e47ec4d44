package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public class AttributeInfo {
	static AttributeInfo read(java.io.DataInputStream is, ConstantPoolEntry[] cp) { return null; }
	void write(java.io.DataOutputStream os) { }
}
