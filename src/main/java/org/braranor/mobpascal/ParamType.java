package org.braranor.mobpascal;

/**
 * A typed routine parameter
 * 
 * 
 */
final class ParamType {

  /**
   * The name of the parameter's type. It is the name of a primitive data type,
   * or the name of a Java class
   */
  private String typeName;

  /**
   * The array dimensions of the parameter's type
   */
  private int dimensions;

  /**
   * The name of the parameter, in the routine
   */
  private String varName;

  /**
   * Creates a new {@link ParamType}
   * 
   * @param typeName
   *          The JVM type descriptor of the parameter, such as <code>I</code>
   *          or <code>Ljava/lang/String;</code>
   * @param paramName
   *          The name of the parameter, in the routine
   * @param arrayDimensions
   *          The array dimensions of the parameter's type
   */
  ParamType(String typeName, String paramName, int arrayDimensions) {
    // One-letter primitive descriptors become Java type names. Anything else is taken as "L...;"
    // and loses its first and last character, e.g. "Ljava/lang/String;" becomes
    // "java/lang/String". A descriptor shorter than two characters throws
    // StringIndexOutOfBoundsException.
    if (typeName.equals("Z")) {
      this.typeName = "boolean";
    } else if (typeName.equals("B")) {
      this.typeName = "byte";
    } else if (typeName.equals("S")) {
      this.typeName = "short";
    } else if (typeName.equals("C")) {
      this.typeName = "char";
    } else if (typeName.equals("I")) {
      this.typeName = "int";
    } else if (typeName.equals("F")) {
      this.typeName = "float";
    } else if (typeName.equals("J")) {
      this.typeName = "long";
    } else if (typeName.equals("D")) {
      this.typeName = "double";
    } else {
      this.typeName = typeName.substring(1, typeName.length() - 1);
    }
    this.varName = paramName;
    this.dimensions = arrayDimensions;
  }

  /**
   * Returns the Lam representation of the parameter type, such as <code>I</code>
   * for <code>int</code>, <code>Ljava/lang/String;</code> for
   * <code>String</code>
   * 
   * @return a Lam representation of the parameter's type
   */
  final String toDescriptor() {
    // This is the inverse of the constructor's mapping; a class name is wrapped back into "L...;".
    // Array dimensions are not part of the returned descriptor.
    if (typeName.equals("boolean")) {
      return "Z";
    } else if (typeName.equals("short")) {
      return "S";
    } else if (typeName.equals("byte")) {
      return "B";
    } else if (typeName.equals("char")) {
      return "C";
    } else if (typeName.equals("int")) {
      return "I";
    } else if (typeName.equals("float")) {
      return "F";
    } else if (typeName.equals("double")) {
      return "D";
    } else if (typeName.equals("long")) {
      return "J";
    } else {
      return "L" + typeName + ";";
    }
  }

  /**
   * Returns the parameter's array dimensions
   * 
   * @return the array dimensions
   */
  final int getDimensions() {
    return dimensions;
  }

  /**
   * Returns the name of the parameter
   * 
   * @return the parameter name
   */
  final String getVarName() {
    return varName;
  }

  /**
   * Returns the type of the parameter
   * 
   * @return the type name
   */
  final String getTypeName() {
    return typeName;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public final boolean equals(Object obj) {
    // Equality compares type name and parameter name but not dimensions. Parameters differing only
    // in array depth are therefore equal.
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final ParamType other = (ParamType) obj;
    if (this.typeName == null ? other.typeName != null : !this.typeName
        .equals(other.typeName)) {
      return false;
    }
    if (this.varName == null ? other.varName != null : !this.varName
        .equals(other.varName)) {
      return false;
    }
    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  public final int hashCode() {
    // The hash mixes the same two fields that equals compares, so equal objects hash alike.
    int hash = 83 * (83 * 5 + (this.typeName != null ? this.typeName.hashCode() : 0))
        + (this.varName != null ? this.varName.hashCode() : 0);
    return hash;
  }
}
