/*
 * Holds one routine's definition: a case-folded signature, return type descriptor, body code,
 * forward flag and a per-routine table of variable types looked up case-insensitively. Identity
 * rests on the signature alone, which lets a forward declaration and its later full definition
 * collide on the same key.
 */
package org.braranor.mobpascal;

import java.util.Hashtable;

final class RoutineDef {

  private String signature;

  private String body;

  private String returnType;

  private Hashtable varTypes = new Hashtable();

  private Hashtable typedVars = new Hashtable();

  private boolean forward;

  RoutineDef(String decl, String body, boolean forward) {
    // For "Foo(I)V", lastPar is 6 and firstPar is 3, so signature becomes "foo(I)" and returnType
    // "V"; only the name is lowercased, and the return type is not part of the signature.
    int lastPar = decl.lastIndexOf(')') + 1;
    int firstPar = decl.lastIndexOf('(');
    signature = decl.substring(0, firstPar).toLowerCase()
        + decl.substring(firstPar, lastPar);
    this.body = body;
    returnType = decl.substring(lastPar);
    this.forward = forward;
  }

  RoutineDef(String decl, String body) {
    this(decl, body, false);
  }

  /**
   * @return the forward
   */
  public final boolean isForward() {
    return forward;
  }

  final String getReturnType() {
    return returnType;
  }

  public final String getBody() {
    return body;
  }

  /**
   * Body, return type and forward flag are ignored, so definitions differing only in those are
   * equal.
   */
  @Override
  public final boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final RoutineDef other = (RoutineDef) obj;
    if (this.signature == null ? other.signature != null
        : !this.signature.equals(other.signature)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    int hash = 3;
    hash = 53 * hash + (this.signature != null ? this.signature.hashCode() : 0);
    return hash;
  }

  final void defineVarType(String var, String type) throws ParseException {
    // The new type has already replaced the old one when the duplicate is reported.
    if (varTypes.put(var.toLowerCase(), type) != null) {
      throw new ParseException("Overriding variable " + var + " function "
          + signature);
    }
  }

  final String getVarType(String var) throws ParseException {
    String type = (String) varTypes.get(var.toLowerCase());
    if (type == null) {
      throw new ParseException("Variable " + var + " found function "
          + signature);
    } else {
      // Any type beginning with "I" is reported as plain "I".
      if (type.startsWith("I")) {
        type = "I";
      }
    }
    return type;
  }

  final String getSignature() {
    return signature;
  }

  final void defineTypedVar(String name, ParamType type) {
    typedVars.put(name.toLowerCase(), type);
  }

  final boolean hasVarType(String name) {
    return varTypes.containsKey(name.toLowerCase());
  }

  final void setForward(boolean forward) {
    this.forward = forward;
  }
}
