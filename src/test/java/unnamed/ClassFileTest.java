/*
 * Checks that ClassFile writes a class back byte for byte as it was read, both for classes built
 * by javac and for the M and FW resources. It also checks that LamAssembler can add a method to FW
 * that then loads and runs, and that an assembly error reports its Lam line.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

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
		// Names starting with "/" resolve from the class path root; the others resolve beside this
		// class.
		return Files.readAllBytes(Paths.get(ClassFileTest.class.getResource(resource).toURI()));
	}

	static byte[] write(ClassFile cf) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		cf.write(new DataOutputStream(out));
		return out.toByteArray();
	}

	@Test
	public void classIsWrittenAsRead() throws Exception {
		// javac's (longs, interface methods, exception tables, stack maps, lambdas) and the runtime's
		for (String name : new String[] { "TextEditCanvas.class", "ClassFileTest.class", "/M", "/FW" }) {
			// Byte-for-byte equality means that reading and writing lose nothing: the constant
			// pool order, the attributes and the stack maps all come back the same.
			assertArrayEquals(name, bytes(name), write(read(bytes(name))));
		}
	}

	@Test
	public void assembledMethodRuns() throws Exception {
		ClassFile cf = read(bytes("/FW"));
		// Access flags 9 are public and static, which is why getMethod finds f and invoke can pass
		// null.
		int m = cf.addMethod(new MethodInfo(9, cf.addConstant(new Utf8Info("f")),
				cf.addConstant(new Utf8Info("(I)Ljava/lang/String;"))));
		// The Java escape "\\t" leaves a backslash-t in the Lam text, and ldc turns that into a
		// tab, as the addConstant check below shows; the loop appends "a<tab>b" once for each
		// count down to zero.
		new LamAssembler(cf).assemble(m, "new java/lang/StringBuffer\ndup\n"
				+ "invokespecial java/lang/StringBuffer/<init>()V\nastore 1\nloop:\n iload 0\n\tifle end\n"
				+ "aload 1\nldc \"a\\tb\"\ninvokevirtual java/lang/StringBuffer/append(Ljava/lang/String;)"
				+ "Ljava/lang/StringBuffer;\npop\niinc 0 -1\ngoto loop\nend:\naload 1\n"
				+ "invokevirtual java/lang/Object/toString()Ljava/lang/String;\nareturn");
		// The string that ldc added is found again, not added twice
		assertEquals(cf.addConstant("a\tb"), cf.addConstant("a\tb"));
		byte[] b = write(cf);
		// The class is defined without a name and takes its own name from the bytes; a
		// parent-first loader calls findClass only for names the parent lacks, and here that is
		// only the runtime M that FW refers to.
		Class<?> c = new ClassLoader() {
			Class<?> define() {
				return defineClass(null, b, 0, b.length);
			}

			protected Class<?> findClass(String name) throws ClassNotFoundException {
				try {
					byte[] m = bytes("/M");
					return defineClass(name, m, 0, m.length);
				} catch (Exception e) {
					throw new ClassNotFoundException(name);
				}
			}
		}.define();
		// With an argument of 2 the loop appends twice, giving "a\tba\tb".
		assertEquals("a\tba\tb", c.getMethod("f", int.class).invoke(null, 2));
	}

	@Test
	public void lamErrorTellsItsLine() throws Exception {
		ClassFile cf = read(bytes("/FW"));
		assertEquals("Lam line 3: no label end", assertThrows(IllegalArgumentException.class,
				() -> new LamAssembler(cf).assemble(0, "nop\n\ngoto end")).getMessage());
	}
}
