package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An entry of a Code attribute's exception table
 */
public final class ExceptionEntry {

	// The code range [startPc, endPc) that the handler at handlerPc covers, and the constant
	// pool index of the caught class (0 catches all)
	private final int startPc;
	private final int endPc;
	private final int handlerPc;
	private final int catchType;

	ExceptionEntry(DataInputStream is) throws IOException {
		startPc = is.readUnsignedShort();
		endPc = is.readUnsignedShort();
		handlerPc = is.readUnsignedShort();
		catchType = is.readUnsignedShort();
	}

	final void write(DataOutputStream os) throws IOException {
		os.writeShort(startPc);
		os.writeShort(endPc);
		os.writeShort(handlerPc);
		os.writeShort(catchType);
	}
}
