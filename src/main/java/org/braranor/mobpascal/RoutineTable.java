package org.braranor.mobpascal;

import java.util.Hashtable;

import unnamed.StringArrayList;
import unnamed.StringList;
import unnamed.StringUtil;

/**
 * Handles the procedures definition and performs overloads check
 * 
 * 
 */
public final class RoutineTable {

  /**
   * This hashtable acts as a dictionary, holding the routine names as keys and
   * their definitions as values
   */
  private Hashtable routines = new Hashtable();

  /**
   * Creates a new {@link RoutineTable}
   */
  public RoutineTable() {
    // Built-in write/writeln overloads. Each body runs with its argument already on the operand
    // stack. It pushes System.out and swaps so the stream lies beneath the argument, as
    // invokevirtual needs. writeln()V has no argument, so it has no swap.
    try {
      addRoutine("writeln(Ljava/lang/String;)V",
          "getstatic java/lang/System/out Ljava/io/PrintStream;\nswap\n"
              + "invokevirtual java/io/PrintStream/println(Ljava/lang/String;)V");
      addRoutine("writeln(I)V",
          "getstatic java/lang/System/out Ljava/io/PrintStream;\nswap\ninvokevirtual java/io/PrintStream/println(I)V");
      addRoutine("writeln(C)V",
          "getstatic java/lang/System/out Ljava/io/PrintStream;\nswap\ninvokevirtual java/io/PrintStream/println(C)V");
      addRoutine("writeln(F)V",
          "getstatic java/lang/System/out Ljava/io/PrintStream;\nswap\ninvokevirtual java/io/PrintStream/println(F)V");
      addRoutine("write(Ljava/lang/String;)V",
          "getstatic java/lang/System/out Ljava/io/PrintStream;\nswap\n"
              + "invokevirtual java/io/PrintStream/print(Ljava/lang/String;)V");
      addRoutine("write(I)V",
          "getstatic java/lang/System/out Ljava/io/PrintStream;\nswap\ninvokevirtual java/io/PrintStream/print(I)V");
      addRoutine("write(C)V",
          "getstatic java/lang/System/out Ljava/io/PrintStream;\nswap\ninvokevirtual java/io/PrintStream/print(C)V");
      addRoutine("write(F)V",
          "getstatic java/lang/System/out Ljava/io/PrintStream;\nswap\ninvokevirtual java/io/PrintStream/print(F)V");
      addRoutine("writeln()V",
          "getstatic java/lang/System/out Ljava/io/PrintStream;\n"
              + "invokevirtual java/io/PrintStream/println()V");
    } catch (ParseException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the JVM return type of the routine already defined or an error
   * 
   * @param signature
   *          The routine argument types and name, such as
   *          <code>foo(Ljava/lang/String;)&lt;return type&lt;</code>
   * @return the return type descriptor, such as <code>I</code> for
   *         <code>int</code>
   * @throws ParseException
   *           if the routine isn't defined
   */
  public final String getReturnType(String signature) throws ParseException {
    return findRoutine(signature).getReturnType();
  }

  /**
   * Returns the routine definition or an error if it isn't defined
   * 
   * @param name
   *          The routine argument types and name, such as
   *          <code>foo(Ljava/lang/String;)&lt;return type&lt;</code>
   * @return the routine definition. If there's a compatible routine (such as
   *         one that allows any parameter), considers it defined
   * @throws ParseException
   *           if the named routine isn't defined and there's no compatible
   *           routine (such as one that allows any parameter).
   */
  private RoutineDef findRoutine(String name) throws ParseException {
    // An exact match is tried first. Otherwise the parameter descriptors are rewritten once into a
    // more general form and looked up again. Only that single fallback is tried, not every
    // overload.
    RoutineDef found = (RoutineDef) routines.get(name);
    if (found == null) {
      // The name must contain '(' and ')'. The text between the first '(' and the last ')' is
      // taken as the parameter list.
      int sParenthesis = name.indexOf('(') + 1;
      int eParenthesis = name.lastIndexOf(')');
      String methodStr = name.substring(sParenthesis, eParenthesis);
      String[] params = splitParams(methodStr);
      for (int i = 0; i < params.length; i++) {
        // F is left alone even if it ranks below I, so float arguments still reach the F
        // overloads.
        if ((TypeRanks.rank(params[i])) < (TypeRanks.rank("I")) && !params[i].equals("F")) {
          params[i] = "I";
        } else if (params[i].equals("D")) {
          params[i] = "F";
        } else if (params[i].startsWith("[")
            || (params[i].startsWith("L") && !params[i]
                .equals("Ljava/lang/String;"))) {
          params[i] = "Ljava/lang/Object;";
        }
      }
      methodStr = StringUtil.join("", params);
      // Only the parameter list is rewritten. The name and everything from the last ')' on are
      // kept as given.
      String generalName = name.substring(0, sParenthesis) + methodStr
          + name.substring(eParenthesis, name.length());
      found = (RoutineDef) routines.get(generalName);
    }
    if (found == null) {
      throw new ParseException("Procedure or function " + name + " found");
    }
    return found;
  }

  /**
   * Registers a new routine to the list of existing
   * 
   * @param routine
   *          The routine to register
   * @throws ParseException
   *           if the routine is already defined
   */
  final void register(RoutineDef routine) throws ParseException {
    // The new definition is stored before the check. After a redefinition error, the table
    // therefore holds the newer definition.
    RoutineDef defined = (RoutineDef) routines.put(routine.getSignature(),
        routine);
    if (defined != null) {
      // A forward declaration may be followed by one real definition, which replaces the stub.
      // Forward after forward, or any definition after a real one, is an error.
      if (defined.isForward() && !routine.isForward()) {
        defined.setForward(false);
      } else {
        throw new ParseException("Redefination of the function "
            + routine.getSignature());
      }
    }
  }

  /**
   * Tells whether a routine with exactly this signature is registered
   */
  final boolean hasRoutine(String signature) {
    // This needs an exact key; it does not apply the widening fallback used by findRoutine.
    return routines.containsKey(signature);
  }

  /**
   * Splits the parameter list of a routine signature into single type
   * descriptors
   */
  static String[] splitParams(String routineSignature) {
    // This accepts a full signature or bare parameter text. Without ')' it reads to the end, and
    // without '(' it starts at the beginning. Example: "(IC)" gives ["I", "C"].
    routineSignature = routineSignature.trim();
    int start = routineSignature.indexOf('(') + 1;
    int end = routineSignature.lastIndexOf(')');
    if (end < 0) {
      end = routineSignature.length();
    }
    routineSignature = routineSignature.substring(start, end);
    StringList params = new StringArrayList();
    StringBuffer param = new StringBuffer();
    for (int i = 0; i < routineSignature.length(); i++) {
      // The buffer is cleared on each pass, and each pass adds one element.
      param.delete(0, param.length());
      switch (routineSignature.charAt(i)) {
        case '[':
          while (true) {
            param.append('[');
            i++;
            if (routineSignature.charAt(i) != '[') {
              break;
            }
          }
          if (routineSignature.charAt(i) != 'L') {
            param.append(routineSignature.charAt(i));
            break;
          }
          // An array of objects reads its element class below, as an object does
        case 'L':
          // The loop leaves i one past ';'. The i-- lets the for-loop increment land on the next
          // descriptor.
          param.append(routineSignature.charAt(i));
          while (routineSignature.charAt(i++) != ';') {
            param.append(routineSignature.charAt(i));
          }
          i--;
          break;
        default:
          param.append(routineSignature.charAt(i));
          break;
      }
      params.add(param.toString());
    }
    String[] result = new String[params.size()];
    params.toArray(result);
    return result;
  }

  /**
   * Returns the routine body, which is the Lam code to call it from other
   * routines
   * 
   * @param name
   *          The routine argument types and name, such as
   *          <code>foo(Ljava/lang/String;)V</code>
   * @return the Lam code used by the caller to invoke the routine
   * @throws ParseException
   *           if the routine is not defined
   */
  final String getBody(String name) throws ParseException {
    return findRoutine(name).getBody();
  }

  /**
   * Adds a new routine (procedure or function) to the routine table
   * 
   * @param signature
   *          The routine argument types and name, such as
   *          <code>foo(Ljava/lang/String;)&lt;return type&lt;</code>
   * @param body
   *          The routine body (as Lam code)
   * @throws ParseException
   *           if the routine is already defined
   */
  final void addRoutine(String signature, String body) throws ParseException {
    register(new RoutineDef(signature, body));
  }

  /**
   * Creates a routine slot, but no reference to its body (Lam code). Used
   * recursive or out of order routine calls
   * 
   * @param signature
   *          the routine signature
   * @throws ParseException
   *           if the routine is already defined
   */
  final void addForward(String signature, boolean forward) throws ParseException {
    // A forward slot has an empty body. It is replaced when the real definition is registered
    // under the same signature.
    register(new RoutineDef(signature, "", true));
  }
}
