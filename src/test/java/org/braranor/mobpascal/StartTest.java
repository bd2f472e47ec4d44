/*
 * Checks that the main menu offers its three items in order and that choosing "The new program"
 * shows the editor with the Hello World template.
 */
package org.braranor.mobpascal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

	@Test
	public void menuLeadsToTheNewProgram() throws Exception {
		Main main = Ide.main();
		List menu = (List) Ide.field(Main.class, "mainMenu").get(main);
		// The menu is shown first because an earlier test may have left another screen up.
		Main.getDisplay(main).setCurrent(menu);
		assertEquals("The new program", menu.getString(0));
		assertEquals("Open", menu.getString(1));
		assertEquals("Exit", menu.getString(2));
		Ide.select(menu, "The new program");
		Ide.waitFor(() -> Ide.display().getCurrent() == Main.getEditor(main));
		assertTrue(Main.getEditor(main).getText().startsWith("program name;\nbegin\ndrawText('Hello, World',5,5);"));
	}
}
