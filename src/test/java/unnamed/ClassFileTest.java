package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class ClassFileTest {

	static ClassFile read(byte[] in) throws Exception {
		ClassFile cf = new ClassFile();
		cf.read(new DataInputStream(new ByteArrayInputStream(in)));
		return cf;
	}

	static byte[] bytes(String resource) throws Exception {
		return Files.readAllBytes(Paths.get(ClassFileTest.class.getResource(resource).toURI()));
	}

	static byte[] write(ClassFile cf) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		cf.write(new DataOutputStream(out));
		return out.toByteArray();
	}

	@Test
	public void classIsWrittenAsRead() throws Exception {
		// javac's (longs, interface methods, exception tables, stack maps) and the runtime's
		for (String name : new String[] { "TextEditCanvas.class", "/M", "/FW" }) {
			assertArrayEquals(name, bytes(name), write(read(bytes(name))));
		}
	}
}
