package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
final class SyntaxHighlighter {
	SyntaxHighlighter(String resource) { }
	final javax.microedition.lcdui.Image highlight(String line, javax.microedition.lcdui.Font font) { return javax.microedition.lcdui.Image.createImage(1, 1); }
}
