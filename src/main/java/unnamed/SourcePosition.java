package unnamed;

/**
 * The compiler's tokenizer: reads a Pascal source one token at a time, skipping blanks and
 * comments ({...}, (*...*), //...). The public fields describe the current token as
 * ParseException reads them: a word, a string literal and a two-character symbol (:= <= >= <>
 * ..) have their text in stringValue; a number has stringValue null and its value in
 * numberValue; any other character is a token whose tokenType is that character.
 */
public final class SourcePosition {

	public static final int EOF = -1;

	public static final int WORD = -3;

	/**
	 * The two-character symbols
	 */
	public static final int SYMBOL = -4;

	/**
	 * Numbers have the type '0', so that a zero, whose value reads "0.0", is "0" in messages
	 */
	public static final int NUMBER = '0';

	public static final int STRING = '\'';

	public String stringValue;

	public double numberValue;

	public int tokenType;

	/**
	 * Tells a real number (with '.' or an exponent) from an integer
	 */
	public boolean real;

	private final String source;

	private int position;

	private int line = 1;

	private int tokenLine;

	/**
	 * Reads the first token
	 */
	public SourcePosition(String source) {
		this.source = source;
		nextToken();
	}

	/**
	 * The line of the current token, from 1
	 */
	public final int getLine() {
		return tokenLine;
	}

	/**
	 * The current token's text, e.g. for "; missed, but end found"
	 */
	public final String toString() {
		if (stringValue != null) {
			return stringValue;
		}
		if (tokenType != NUMBER) {
			return String.valueOf((char) tokenType);
		}
		return real ? String.valueOf(numberValue) : String.valueOf((int) numberValue);
	}

	/**
	 * Tells whether the current token is this word (in any case) or symbol; a string literal is
	 * neither
	 */
	public final boolean is(String text) {
		if (stringValue == null) {
			return tokenType != NUMBER && text.length() == 1 && tokenType == text.charAt(0);
		}
		return tokenType != STRING && text.equalsIgnoreCase(stringValue);
	}

	public final void nextToken() {
		skipBlanks();
		tokenLine = line;
		stringValue = null;
		numberValue = 0;
		real = false;
		if (position >= source.length()) {
			tokenType = EOF;
			stringValue = "end of file";
			return;
		}
		int start = position;
		char c = source.charAt(position);
		if (isLetter(c)) {
			while (position < source.length()
					&& (isLetter(source.charAt(position)) || isDigit(position))) {
				position++;
			}
			tokenType = WORD;
			stringValue = source.substring(start, position);
		} else if (isDigit(position)) {
			skipDigits();
			// "1..5" is an integer and "..", not the real "1."
			if (source.startsWith(".", position) && isDigit(position + 1)) {
				position++;
				skipDigits();
				real = true;
			}
			if (source.startsWith("e", position) || source.startsWith("E", position)) {
				int mark = position++;
				if (source.startsWith("+", position) || source.startsWith("-", position)) {
					position++;
				}
				if (isDigit(position)) {
					skipDigits();
					real = true;
				} else {
					position = mark;
				}
			}
			tokenType = NUMBER;
			numberValue = Double.parseDouble(source.substring(start, position));
		} else if (c == '\'') {
			// '' inside the quotes is one quote; the literal ends at the line's end at the latest
			StringBuffer text = new StringBuffer();
			position++;
			while (position < source.length() && source.charAt(position) != '\n') {
				c = source.charAt(position++);
				if (c == '\'') {
					if (!source.startsWith("'", position)) {
						break;
					}
					position++;
				}
				text.append(c);
			}
			tokenType = STRING;
			stringValue = text.toString();
		} else if (source.startsWith(":=", position) || source.startsWith("<=", position)
				|| source.startsWith(">=", position) || source.startsWith("<>", position)
				|| source.startsWith("..", position)) {
			position += 2;
			tokenType = SYMBOL;
			stringValue = source.substring(start, position);
		} else {
			position++;
			tokenType = c;
		}
	}

	private void skipBlanks() {
		while (position < source.length()) {
			if (source.charAt(position) <= ' ') {
				advance();
			} else if (source.startsWith("{", position)) {
				skipPast(1, "}");
			} else if (source.startsWith("(*", position)) {
				skipPast(2, "*)");
			} else if (source.startsWith("//", position)) {
				skipPast(2, "\n");
			} else {
				return;
			}
		}
	}

	/**
	 * Skips a comment up to and with its end, counting its lines
	 */
	private void skipPast(int openerLength, String end) {
		position += openerLength;
		while (position < source.length() && !source.startsWith(end, position)) {
			advance();
		}
		for (int i = 0; i < end.length() && position < source.length(); i++) {
			advance();
		}
	}

	private void advance() {
		if (source.charAt(position++) == '\n') {
			line++;
		}
	}

	private void skipDigits() {
		while (isDigit(position)) {
			position++;
		}
	}

	private boolean isDigit(int at) {
		return at < source.length() && source.charAt(at) >= '0' && source.charAt(at) <= '9';
	}

	private static boolean isLetter(char c) {
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_';
	}
}
