package org.braranor.mobpascal;
/* PLACEHOLDER: replaced by its real implementation */
public final class TypeRanks extends unnamed.ClassFileLogger {
	public TypeRanks(String source, String currentDir, unnamed.FileHandle outputFolder) { }
	public final byte[] compile() throws Exception { throw new RuntimeException("TODO"); }
	static int rank(String descriptor) { return 0; }
}
