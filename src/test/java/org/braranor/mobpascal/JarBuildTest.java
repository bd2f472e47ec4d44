/*
 * Compiles a Hello World program with TypeRanks and puts its class in c/pack/ beside R.class,
 * which holds the bytes of the M runtime. It then opens FW.class through the browser so that the
 * assembly form fills in. JarBuildThread then runs twice on the test thread: once at compression
 * level 0, which must give stored entries, and once at level 9, which must give deflated ones.
 * Each pass checks the jad's size line, the jar's entries in order with their bytes, and that the
 * jar runs and prints its greeting.
 */
package org.braranor.mobpascal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.FileBrowser;

public class JarBuildTest {

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reading byte by byte until -1 also suits a JarInputStream, whose read stops at the end
		// of the current entry.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		return out.toByteArray();
	}

	@Test
	public void buildsStoredAndDeflatedJarsThatRun() throws Exception {
		Main main = Ide.main();
		byte[] fw = new TypeRanks("program p;\nbegin\nwriteln('Hello, World');\nend.", "c/", null).compile();
		byte[] m = read(Main.class.getResourceAsStream("/M"));
		File dir = Ide.file("c/pack/");
		dir.mkdirs();
		Files.write(new File(dir, "FW.class").toPath(), fw);
		// R.class holds M's bytes, so both entries can be compared against the same array.
		Files.write(new File(dir, "R.class").toPath(), m);
		FileBrowser browser = Main.getFileBrowser(main);
		// Setting the private field sends Open straight into c/pack/, with no climbing up from
		// wherever the shared browser stands.
		Ide.field(FileBrowser.class, "currentDir").set(browser, "c/pack/");
		Ide.showBrowser(() -> Ide.select((List) Ide.field(Main.class, "mainMenu").get(main), "Open"));
		Ide.select(browser, "FW.class");
		Form form = Main.getAssemblyForm(main);
		// Building waits until the form holds exactly two items past its resources index.
		Ide.waitFor(() -> form.size() == Main.getResourcesIndex(main) + 2);
		for (int level : new int[] { 0, 9 }) {
			Main.getCompressionGauge(main).setValue(level);
			Main.getOptionsGroup(main).setSelectedFlags(new boolean[] { true, level == 0 });
			File jar = new File(dir, "Main.jar"), jad = new File(dir, "Main.jad");
			// Both files are deleted first so that the checks below see only what this pass built.
			jar.delete();
			jad.delete();
			new JarBuildThread(main).run();
			assertTrue(new String(Files.readAllBytes(jad.toPath()))
					.contains("\nMIDlet-Jar-Size: " + jar.length() + "\n"));
			try (JarFile file = new JarFile(jar); JarInputStream in = new JarInputStream(new FileInputStream(jar))) {
				// The jar holds four entries: the manifest, which JarInputStream reads apart, and
				// the three classes the loop walks.
				assertEquals(4, file.size());
				assertEquals("FW,,FW", in.getManifest().getMainAttributes().getValue("MIDlet-1"));
				for (Object[] e : new Object[][] { { "M.class", m }, { "FW.class", fw }, { "R.class", m } }) {
					JarEntry entry = in.getNextJarEntry();
					assertEquals(e[0], entry.getName());
					assertEquals(level == 0 ? ZipEntry.STORED : ZipEntry.DEFLATED, entry.getMethod());
					assertArrayEquals((byte[]) e[1], read(in));
				}
			}
			// the program runs in MicroEmulator, in a JVM of its own
			File log = new File(dir, "run.log");
			// The child JVM reuses this test's class path, so the emulator's Headless class is
			// found there.
			Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), "org.microemu.app.Headless", jar.getPath())
					.redirectErrorStream(true).redirectOutput(log).start();
			try {
				Ide.waitFor(() -> new String(Files.readAllBytes(log.toPath())).contains("Hello, World\n"));
			} finally {
				// destroy sits in finally because the emulator keeps running after printing and
				// would otherwise outlive the test.
				run.destroy();
			}
		}
	}
}
