package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class CodeAttribute extends AttributeInfo {
	int maxStack, maxLocals;
	final void setExceptions(ExceptionEntry[] e, int n, ClassFile cf) { }
}
