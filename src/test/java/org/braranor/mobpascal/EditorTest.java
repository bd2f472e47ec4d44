package org.braranor.mobpascal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.TextEditCanvas;

public class EditorTest {

	@Test
	public void settingsOkIsStoredAndApplied() throws Exception {
		TextEditCanvas editor = Main.getEditor(Ide.main());
		settings(editor, new boolean[] { true, false, false, false }, "-8");
		Object applied = Ide.field(TextEditCanvas.class, "showLineNumbers").get(editor);
		Object read = Ide.field(TextEditCanvas.class, "settings").get(
				new TextEditCanvas(Ide.display(), "", "/pascal.stx"));
		String stored = "";
		for (String name : new String[] { "qwerty", "lineNumbers", "fullScreen", "highlight",
				"deleteKey", "menuKey" }) {
			stored += Ide.field(read.getClass(), name).get(read) + " ";
		}
		settings(editor, new boolean[] { false, true, true, true }, "-6");
		assertEquals(false, applied);
		assertEquals("true false false false -8 -7 ", stored);
	}

	/** Sets the flags and the delete key on the editor's settings screen, then gives OK */
	private static void settings(TextEditCanvas editor, boolean[] flags, String deleteKey)
			throws Exception {
		Object settings = Ide.field(TextEditCanvas.class, "settings").get(editor);
		Form form = (Form) Ide.field(settings.getClass(), "form").get(settings);
		Ide.press(editor, "Settings.");
		Ide.waitFor(() -> Ide.display().getCurrent() == form);
		((ChoiceGroup) form.get(0)).setSelectedFlags(flags);
		((TextField) form.get(1)).setString(deleteKey);
		Ide.press(form, "OK");
		Ide.waitFor(() -> Ide.display().getCurrent() == editor);
	}

	@Test
	public void reservedWordsAreDrawnApart() throws Exception {
		TextEditCanvas editor = Main.getEditor(Ide.main());
		assertTrue(bluePixels(editor, "BEGIN") > 0);
		assertEquals(0, bluePixels(editor, "begun"));
	}

	private static int bluePixels(TextEditCanvas editor, String text) {
		editor.setText(text);
		Image image = Image.createImage(editor.getWidth(), editor.getHeight());
		editor.paint(image.getGraphics());
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		int count = 0;
		for (int pixel : rgb) {
			count += (pixel & 0xFF) > (pixel >> 8 & 0xFF) + 64 ? 1 : 0;
		}
		return count;
	}
}
