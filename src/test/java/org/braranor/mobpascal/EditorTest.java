/*
 * JUnit tests of TextEditCanvas, driven through its key and pointer handlers and checked by
 * painting into an image or reading private fields through Ide.field; keypadEditor clears qwerty
 * first wherever a number key must type a letter.
 */
package org.braranor.mobpascal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.TextEditCanvas;

public class EditorTest {

	@Test
	public void settingsOkIsStoredAndApplied() throws Exception {
		TextEditCanvas editor = Main.getEditor(Ide.main());
		// With these flags and -8, the stored qwerty, lineNumbers, fullScreen and highlight read
		// true false false false and the delete key -8; menuKey, left alone, reads -7.
		settings(editor, new boolean[] { true, false, false, false }, "-8");
		Object applied = Ide.field(TextEditCanvas.class, "showLineNumbers").get(editor);
		// A fresh canvas loads its settings from the record store, so its fields show what OK
		// stored, not what the live editor holds.
		Object read = Ide.field(TextEditCanvas.class, "settings").get(
				new TextEditCanvas(Ide.display(), "", "/pascal.stx"));
		String stored = "";
		for (String name : new String[] { "qwerty", "lineNumbers", "fullScreen", "highlight",
				"deleteKey", "menuKey" }) {
			stored += Ide.field(read.getClass(), name).get(read) + " ";
		}
		// The values captured above are unaffected; this only sets the shared editor again.
		settings(editor, new boolean[] { false, true, true, true }, "-6");
		assertEquals(false, applied);
		assertEquals("true false false false -8 -7 ", stored);
	}

	/** Sets the flags and the delete key on the editor's settings screen, then gives OK */
	private static void settings(TextEditCanvas editor, boolean[] flags, String deleteKey)
			throws Exception {
		// The form is fetched first so waitFor can compare the display's current screen with it.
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
		// Upper-case BEGIN is expected to be highlighted; begun, not a reserved word, must leave
		// no blue.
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
			// Blue counts when its byte beats green by more than 64: WORD_COLOR 0x0000C0 gives 192
			// against 0, while black, white and the 0xFFAAAA selection give equal bytes.
			count += (pixel & 0xFF) > (pixel >> 8 & 0xFF) + 64 ? 1 : 0;
		}
		return count;
	}
	/** The editor, showing the text, in keypad (not QWERTY) mode */
	private static TextEditCanvas keypadEditor(String text) throws Exception {
		TextEditCanvas editor = Main.getEditor(Ide.main());
		Object settings = Ide.field(TextEditCanvas.class, "settings").get(editor);
		// Sets qwerty on the settings object directly, bypassing the form, so number keys type
		// letters.
		Ide.field(settings.getClass(), "qwerty").set(settings, false);
		Ide.display().setCurrent(editor);
		Ide.waitFor(() -> Ide.display().getCurrent() == editor);
		editor.setText(text);
		return editor;
	}

	private static int get(TextEditCanvas editor, String name) throws Exception {
		return Ide.field(TextEditCanvas.class, name).getInt(editor);
	}

	@Test
	public void menuTakesOnlyItsEntries() throws Exception {
		TextEditCanvas editor = keypadEditor("x");
		// -7 is the menu key the stored settings read back, so this opens the menu.
		editor.keyPressed(-7);
		editor.keyPressed(Canvas.KEY_NUM9); // no ninth entry
		int x = get(editor, "menuX") + 1, y = get(editor, "menuY") + get(editor, "menuHeight");
		editor.pointerPressed(x, y); // the padding below the last entry, Settings.
		editor.pointerReleased(x, y);
		Object settings = Ide.field(TextEditCanvas.class, "settings").get(editor);
		Form form = (Form) Ide.field(settings.getClass(), "form").get(settings);
		// The settings form appearing shows the press below the last row chose Settings.
		Ide.waitFor(() -> Ide.display().getCurrent() == form);
		Ide.press(form, "Back");
		Ide.waitFor(() -> Ide.display().getCurrent() == editor);
	}

	@Test
	public void hashThenADigitIsACommandForAWhile() throws Exception {
		TextEditCanvas editor = keypadEditor("x");
		editor.keyPressed(Canvas.KEY_POUND);
		// A 2 within 150 ms of # is taken as a command and types nothing; after 500 ms the same
		// key types a at the cursor, before x.
		Thread.sleep(150);
		editor.keyPressed(Canvas.KEY_NUM2);
		assertEquals("x", editor.getText());
		editor.keyPressed(Canvas.KEY_POUND);
		Thread.sleep(500);
		editor.keyPressed(Canvas.KEY_NUM2);
		assertEquals("ax", editor.getText());
	}

	@Test
	public void pointerEditsWhileScrolledDown() throws Exception {
		String text = "a";
		for (int i = 1; i < 40; i++) {
			text += "\nline " + i;
		}
		TextEditCanvas editor = keypadEditor(text);
		int row = ((Font) Ide.field(TextEditCanvas.class, "bodyFont").get(editor)).getHeight() + 1;
		int right = editor.getWidth() - 2, end = editor.getWidth() - 10; // the scrollbar, past the text
		// The scrollbar, pressed at "line 1", dragged to the end: typing goes into the last line
		editor.pointerPressed(right, 2 * row + 1);
		editor.pointerDragged(right, editor.getHeight() - 1);
		editor.pointerReleased(right, editor.getHeight() - 1);
		editor.keyPressed(Canvas.KEY_NUM2);
		assertEquals(text.replace("line 39", "line 3a9"), editor.getText());
		// Rows 2 to 4, selected, are painted so
		int top = get(editor, "scrollTop");
		editor.pointerPressed(end, 3 * row + 1);
		editor.pointerDragged(end, 5 * row + 1);
		editor.pointerReleased(end, 5 * row + 1);
		Image image = Image.createImage(editor.getWidth(), editor.getHeight());
		editor.paint(image.getGraphics());
		int[] rgb = new int[editor.getWidth() * row];
		// One row at textTop plus three rows must contain the selection colour 0xFFAAAA.
		image.getRGB(rgb, 0, editor.getWidth(), 0, get(editor, "textTop") + 3 * row, editor.getWidth(), row);
		assertTrue(Arrays.stream(rgb).anyMatch(pixel -> (pixel & 0xFFFFFF) == 0xFFAAAA));
		// A selection dragged up into the title bar ends at the first line shown
		editor.pointerPressed(end, 3 * row + 1);
		editor.pointerDragged(end, 1);
		editor.pointerReleased(end, 1);
		editor.keyPressed(-8);
		assertEquals(text.replace("line 39", "line 3a9").replace("line " + top + "\nline " + (top + 1)
				+ "\nline " + (top + 2) + "\n", "\n"), editor.getText());
	}
}
