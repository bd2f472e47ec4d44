package org.braranor.mobpascal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.FileBrowser;

public class CompileTest {

	/** Compiles the text as c/name.mpas through CompileThread, as "Campiglio" does; gives the alert */
	static String compile(String name, String text) throws Exception {
		Main main = Ide.main();
		Files.write(Ide.file("c/" + name + ".mpas").toPath(), new byte[0]);
		Main.getEditor(main).setText(text);
		Main.setCurrentFile(main, name + ".mpas");
		Ide.field(FileBrowser.class, "currentDir").set(Main.getFileBrowser(main), "c/");
		Main.getDisplay(main).setCurrent(Main.getEditor(main));
		Ide.waitFor(() -> Ide.display().getCurrent() == Main.getEditor(main));
		new CompileThread(main).start();
		return Ide.alert();
	}

	@Test
	public void helloWorldCompilesAndDraws() throws Exception {
		assertEquals("Compilation is sucessful", compile("hello", "program name;\nbegin\n"
				+ "drawText('Hello, World',5,5);\nrepaint;\ndelay(1);\nend."));
		Method program = LanguageTest.program(Files.readAllBytes(Ide.file("c/hello/FW.class").toPath()));
		program.invoke(null);
		Class<?> m = program.getDeclaringClass().getClassLoader().loadClass("M");
		Image image = (Image) Ide.field(m, "image").get(null);
		int[] pixels = new int[40 * 10];
		image.getRGB(pixels, 0, 40, 5, 5, 40, 10);
		int drawn = 0;
		for (int pixel : pixels) {
			drawn += (pixel & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
		}
		assertNotEquals(0, drawn);
	}

	@Test
	public void missingSemicolonShowsItsLine() throws Exception {
		assertEquals("; missed, but writeln found near writeln line 4",
				compile("bad", "program bad;\nbegin\nwriteln('a')\nwriteln('b');\nend."));
	}
}
