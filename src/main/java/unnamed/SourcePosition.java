package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class SourcePosition {
	public String stringValue;
	public double numberValue;
	public int tokenType;
	public final int getLine() { return 0; }
}
