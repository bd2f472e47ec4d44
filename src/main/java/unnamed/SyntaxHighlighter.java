package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a line of text with its reserved words in another colour. The words come from a resource
 * holding one word a line, such as "/pascal.stx"; they match in any case, as Pascal's do.
 */
final class SyntaxHighlighter {

	private static final int WORD_COLOR = 0x0000C0;

	private final Hashtable words = new Hashtable();

	SyntaxHighlighter(String resource) {
		try {
			char[] text = StreamUtils.readAll(new InputStreamReader(new ResourceStream(resource)));
			int start = 0;
			for (int i = 0; i <= text.length; i++) {
				if (i == text.length || text[i] == '\n' || text[i] == '\r') {
					String word = new String(text, start, i - start).trim().toLowerCase();
					if (word.length() > 0) {
						words.put(word, word);
					}
					start = i + 1;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static boolean isWordChar(char c) {
		return c == '_' || c >= '0' && c <= '9' || (c | 0x20) >= 'a' && (c | 0x20) <= 'z' || c > 127;
	}

	/**
	 * The line in black on a transparent image as wide as the font draws it, with its reserved
	 * words in WORD_COLOR at the same places
	 */
	final Image highlight(String line, Font font) {
		int width = Math.max(1, font.stringWidth(line)), height = font.getHeight();
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setFont(font);
		for (int start = 0, end; start < line.length(); start = end) {
			end = start + 1;
			while (isWordChar(line.charAt(start)) && end < line.length() && isWordChar(line.charAt(end))) {
				end++;
			}
			g.setColor(words.containsKey(line.substring(start, end).toLowerCase()) ? WORD_COLOR : 0x000000);
			g.drawSubstring(line, start, end - start, font.substringWidth(line, 0, start), 0, Graphics.TOP
					| Graphics.LEFT);
		}
		// The canvas paints the selection under the lines, so the white background goes clear.
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, 0, 0, width, height);
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF) {
				rgb[i] = 0;
			}
		}
		return Image.createRGBImage(rgb, width, height, true);
	}
}
