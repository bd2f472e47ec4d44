package org.braranor.mobpascal;

import unnamed.SourcePosition;

/**
 * Exception thrown when incompatible types are detected
 * 
 */
final class IncompatibleTypesException extends ParseException {

  public IncompatibleTypesException(String src, String dest, SourcePosition sp) {
    // The source type comes first, e.g. "Incompatible types: 'F' -> 'I'".
    super("Incompatible types: '" + src + "' -> '" + dest + "'", sp);
  }

}
