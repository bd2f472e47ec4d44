package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A CONSTANT_Dynamic (tag 17) or CONSTANT_InvokeDynamic (tag 18) entry: a bootstrap method's
 * index and the NameAndType entry of the call site or constant
 */
public final class InvokeDynamicInfo extends ConstantPairInfo {

	InvokeDynamicInfo(DataInputStream is, int tag) throws IOException {
		super(tag, is.readUnsignedShort(), is.readUnsignedShort());
	}
}
