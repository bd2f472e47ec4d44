package org.braranor.mobpascal;

import unnamed.SourcePosition;

/**
 * 
 * Eccezione di problemi del parser e del tokenizer
 */

class ParseException extends Exception {

    /**
     * Message form is "<text> near <token> line <n>", e.g. "; missed, but end found near end line
     * 4".
     */
    ParseException(String text, SourcePosition position) {
        // Helper so I don't need to have a separate String near=... line.
        super(text + " near "
                + describe(position)
                + " line " + position.getLine());
    }

    /**
     * Falls back from the string value to the number. When that reads "0.0", it uses the token
     * type as a character.
     */
    private static String describe(SourcePosition position) {
        String near = position.stringValue;
        if (null == near) {
            // the number
            near = Double.toString(position.numberValue);
        }
        if (near.equals("0.0")) {
            // the last character
            near = String.valueOf((char) position.tokenType);
        }
        return near;
    }

    ParseException(String text) {
        super(text);
    }

    public ParseException(String expected, String found, SourcePosition atLine) {
        this(expected + " missed, but " + found + " found", atLine);
    }
}
