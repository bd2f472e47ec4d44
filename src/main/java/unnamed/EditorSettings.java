package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
final class EditorSettings {
	boolean qwerty, lineNumbers, fullScreen, highlight;
	int deleteKey = -6, menuKey = -7;
	javax.microedition.lcdui.ChoiceGroup optionsGroup = new javax.microedition.lcdui.ChoiceGroup("", javax.microedition.lcdui.Choice.MULTIPLE, new String[] {"QWERTY", "Line numbers", "Full screen", "Highlight"}, null);
	static boolean hasStorage() { return false; }
	final void save() { }
	final void show(javax.microedition.lcdui.Display display, TextEditCanvas canvas) { }
}
