package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public abstract class ConstantTagBase implements ConstantPoolEntry {
	int tag;
	public final int getTag() { return tag; }
}
