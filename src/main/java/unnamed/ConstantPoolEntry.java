package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public interface ConstantPoolEntry {
	int getTag();
	void write(java.io.DataOutputStream os) throws java.io.IOException;
}
