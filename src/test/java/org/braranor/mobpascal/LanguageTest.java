package org.braranor.mobpascal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** Compiles small programs with TypeRanks and runs their main block */
public class LanguageTest {

	/** FW.program, from FW loaded with M in a class loader of their own (which verifies them) */
	static Method program(byte[] fw) throws Exception {
		// M is read from target/classes, so these tests need the main classes compiled and must
		// run from the project root.
		byte[] m = Files.readAllBytes(Paths.get("target/classes/M"));
		// A fresh loader for each run lets every compiled program be defined under the same name
		// FW; it has no findClass, so both classes are defined in the initializer and FW's
		// references to M find this copy.
		Method program = new ClassLoader(LanguageTest.class.getClassLoader()) {
			{
				defineClass("M", m, 0, m.length);
				defineClass("FW", fw, 0, fw.length);
			}
		}.loadClass("FW").getDeclaredMethod("program");
		program.setAccessible(true);
		return program;
	}

	/** What the program writes */
	static String run(String source) throws Exception {
		Method program = program(new TypeRanks(source, "c/", null).compile());
		PrintStream out = System.out;
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// Autoflush sends each write straight into the buffer.
		System.setOut(new PrintStream(written, true));
		try {
			program.invoke(null);
		} finally {
			// System.out is restored even when the program throws, so later tests print normally.
			System.setOut(out);
		}
		return written.toString();
	}

	@Test
	public void typesAndExpressions() throws Exception {
		// Traced: 7 div 2 * 3 is 9, 7 mod 4 is 3, 9 + 3 - -1 gives 13 (assigned through I, so
		// names ignore case); r is 13 / 2 = 6.5; not (13 <= 13) is false, but 'abz' = s and 6.5 >
		// 6, so b is true and "yes" prints.
		assertEquals("13\n6.5\nz\nabz\nyes\n", run("program t;\n"
				+ "var i: integer; r: real; c: char; b: boolean; s: string;\n"
				+ "begin I := 7 div 2 * 3 + 7 mod 4 - -1; r := i / 2; c := 'z'; s := 'ab' + c;\n"
				+ "b := not (i <= 13) or (s = 'abz') and (r > 6);\n"
				+ "writeln(i); writeln(r); writeln(c); writeln(s); if b then write('yes'); writeln end."));
	}

	@Test
	public void routines() throws Exception {
		// p(fact(5)) prints 120; p('hi') prints hi and then calls the real overload declared
		// forward, giving 0.5; half(3) gives 1.5; and two() gives 2 through the integer overload.
		assertEquals("120\nhi\n0.5\n1.5\n2\n", run("program t;\n"
				+ "function fact(n: integer): integer;\n"
				+ "begin if n < 2 then fact := 1 else fact := n * fact(n - 1) end;\n"
				+ "procedure p(x: real); forward;\n"
				+ "procedure p(s: string); var t: string; begin t := s; writeln(t); p(0.5) end;\n"
				+ "procedure p(x: real); begin writeln(x) end;\n"
				+ "procedure p(i: integer); begin writeln(i) end;\n"
				+ "function half(x: real): real; begin half := x / 2 end;\n"
				+ "function two: integer; begin two := 2 end;\n"
				+ "begin p(fact(5)); p('hi'); p(half(3)); p(two()); end."));
	}

	@Test
	public void statementsAndArrays() throws Exception {
		// Squares 1, 4, 9 are written in reverse as 941; the while loop sums them into n, starting
		// from 0, to get 14; repeat then subtracts 5 to give 9, 4 and -1, so "neg" prints.
		assertEquals("941\nneg\nq\n", run("program t;\n"
				+ "var a: array[1..3] of integer; m: array[0..1] of array[5..6] of char; i, n: integer;\n"
				+ "begin for i := 1 to 3 do a[i] := i * i; for i := 3 downto 1 do write(a[i]); writeln;\n"
				+ "i := 0; while i < 3 do begin i := i + 1; n := n + a[i] end;\n"
				+ "repeat n := n - 5 until n < 0;\n"
				+ "if n = -1 then writeln('neg') else writeln('pos'); m[1][6] := 'q'; writeln(m[1][6]) end."));
	}

	@Test
	public void errorsGiveTheirLine() throws Exception {
		String[] sources = { "var x: integer;\nbegin\nY := 1 end.", "begin\nq(1) end.",
				"var x: integer;\nbegin\nx := 1.5 end.", "var x: integer;\n X: real;\nbegin end.",
				"procedure q; begin end;\nprocedure Q; begin end;\nbegin end.",
				"begin\nwriteln(1) writeln end.", "var a: array[1..2] of integer;\nbegin\nwriteln(a) end." };
		String[] messages = { "Variable Y found recorded t near := line 4",
				"Procedure or function q(I) found near end line 3",
				"Incompatible types: 'F' -> 'I' near end line 4",
				"Overriding variable X recorded t near ; line 3",
				"Redefination of the function q() near begin line 3",
				"; missed, but writeln found near writeln line 3",
				"Procedure or function writeln([I) found near end line 4" };
		for (int i = 0; i < sources.length; i++) {
			try {
				run("program t;\n" + sources[i]);
				fail(sources[i]);
			} catch (ParseException e) {
				assertEquals(messages[i], e.getMessage());
			}
		}
	}
}
