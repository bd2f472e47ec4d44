package org.braranor.mobpascal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.ClassFile;
import unnamed.ClassFileLogger;
import unnamed.FieldInfo;
import unnamed.FileHandle;
import unnamed.LamAssembler;
import unnamed.MethodInfo;
import unnamed.ResourceStream;
import unnamed.SourcePosition;
import unnamed.Utf8Info;

/**
 * The compiler: parses a Pascal program in one pass, checks its types and emits Lam code, which
 * LamAssembler puts into the template class FW: the globals become static fields "_name", each
 * routine a static method "_name" (lower case, so names ignore case), and the main block the code
 * of FW.program.
 * <p>
 * Types are JVM descriptors (I, F, C, Z, Ljava/lang/String;), except arrays, which keep their low
 * bound: array[1..3] of integer is "[1:I".
 */
public final class TypeRanks extends ClassFileLogger {

	private static final String STRING = "Ljava/lang/String;";

	private static final String[] RELATIONS = { "=", "<>", "<", "<=", ">", ">=" };

	private static final String[] CONDITIONS = { "eq", "ne", "lt", "le", "gt", "ge" };

	private static final int ACC_STATIC = 8;

	private final String source;

	private final RoutineTable routines = new RoutineTable();

	private SourcePosition token;

	private ClassFile classFile;

	private LamAssembler assembler;

	private Scope globals;

	/**
	 * The routine being compiled, which holds its parameters and locals; null in the main block
	 */
	private RoutineDef routine;

	/**
	 * The lower-case name of the function being compiled, whose result is the local of that name
	 */
	private String functionName;

	/**
	 * The local slot of each parameter and local of the routine (lower-case names)
	 */
	private Hashtable slots;

	private int nextSlot;

	private int labels;

	/**
	 * The directory and the output folder are CompileThread's; the result goes back through
	 * compile.
	 */
	public TypeRanks(String source, String currentDir, FileHandle outputFolder) {
		this.source = source;
	}

	/**
	 * @return the bytes of FW.class
	 * @throws ParseException
	 *             at the first error in the source, with its line
	 */
	public final byte[] compile() throws Exception {
		step("Reading FW");
		classFile = new ClassFile();
		classFile.read(new DataInputStream(new ResourceStream("/FW")));
		assembler = new LamAssembler(classFile);
		// Pascal's repaint is M.show: a static M.repaint would hide Canvas.repaint
		routines.addRoutine("drawText(Ljava/lang/String;II)V",
				"invokestatic M/drawText(Ljava/lang/String;II)V");
		routines.addRoutine("repaint()V", "invokestatic M/show()V");
		routines.addRoutine("delay(I)V", "invokestatic M/delay(I)V");
		step("Parsing");
		token = new SourcePosition(source);
		expect("program");
		globals = new Scope(name());
		expect(";");
		StringBuffer init = new StringBuffer();
		while (!token.is("begin")) {
			if (token.is("var")) {
				variables(init);
			} else if (token.is("procedure") || token.is("function")) {
				routine();
			} else {
				expect("begin");
			}
		}
		token.nextToken();
		step("Compiling the main block");
		slots = new Hashtable();
		nextSlot = 0;
		init.append(statements("end"));
		expect(".");
		for (int i = 0; i < classFile.getMethodCount(); i++) {
			if (classFile.getMethodName(i).equals("program")) {
				step("Assembling the main block");
				assembler.assemble(i, init + "return\n");
			}
		}
		step("Writing FW.class");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		classFile.write(new DataOutputStream(bytes));
		logPrefix();
		log(null);
		return bytes.toByteArray();
	}

	/**
	 * The numeric widening order: a type widens to one of higher rank. Booleans, strings and
	 * arrays rank 8, above every number, so they never widen.
	 */
	static int rank(String descriptor) {
		int rank = descriptor.length() == 1 ? "BSCIJFD".indexOf(descriptor.charAt(0)) + 1 : 0;
		return rank == 0 ? 8 : rank;
	}

	private void step(String text) {
		logPrefix();
		log(text);
	}

	private ParseException at(ParseException e) {
		return new ParseException(e.getMessage(), token);
	}

	private boolean accept(String text) {
		if (token.is(text)) {
			token.nextToken();
			return true;
		}
		return false;
	}

	private void expect(String text) throws ParseException {
		if (!accept(text)) {
			throw new ParseException(text, token.toString(), token);
		}
	}

	private String name() throws ParseException {
		if (token.tokenType != SourcePosition.WORD) {
			throw new ParseException("Name", token.toString(), token);
		}
		String name = token.stringValue;
		token.nextToken();
		return name;
	}

	private String label() {
		return "L" + labels++;
	}

	/**
	 * A list of names and the ':' after it
	 */
	private Vector names() throws ParseException {
		Vector names = new Vector();
		do {
			names.addElement(name());
		} while (accept(","));
		expect(":");
		return names;
	}

	/**
	 * A var section; each variable's first value goes into init (arrays are made there)
	 */
	private void variables(StringBuffer init) throws ParseException {
		token.nextToken();
		do {
			Vector names = names();
			StringBuffer value = new StringBuffer();
			String type = type(value);
			value.append(type.startsWith("[") ? newArray(desc(type)) : zero(type));
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.elementAt(i);
				declare(name, type);
				init.append(value).append(access(name, true));
			}
			expect(";");
		} while (token.tokenType == SourcePosition.WORD && !token.is("begin") && !token.is("var")
				&& !token.is("procedure") && !token.is("function"));
	}

	private void declare(String name, String type) throws ParseException {
		try {
			if (routine == null) {
				globals.declare(name, type);
				classFile.addField(new FieldInfo(ACC_STATIC, classFile.addConstant(new Utf8Info("_"
						+ name.toLowerCase())), classFile.addConstant(new Utf8Info(desc(type)))));
			} else {
				routine.defineVarType(name, type);
				slots.put(name.toLowerCase(), new Integer(nextSlot++));
			}
		} catch (ParseException e) {
			throw at(e);
		}
	}

	/**
	 * A type; with sizes null (parameters, results) arrays are refused, else the array sizes are
	 * pushed there
	 */
	private String type(StringBuffer sizes) throws ParseException {
		if (accept("integer")) {
			return "I";
		} else if (accept("real")) {
			return "F";
		} else if (accept("char")) {
			return "C";
		} else if (accept("boolean")) {
			return "Z";
		} else if (accept("string")) {
			return STRING;
		} else if (sizes != null && accept("array")) {
			expect("[");
			int low = bound();
			expect("..");
			sizes.append(push(bound() - low + 1));
			expect("]");
			expect("of");
			return "[" + low + ":" + type(sizes);
		}
		throw new ParseException("Type", token.toString(), token);
	}

	private int bound() throws ParseException {
		int sign = accept("-") ? -1 : 1;
		if (token.tokenType != SourcePosition.NUMBER || token.real) {
			throw new ParseException("Integer", token.toString(), token);
		}
		int bound = (int) token.numberValue;
		token.nextToken();
		return sign * bound;
	}

	/**
	 * The descriptor of a type: "[1:[0:I" gives "[[I"
	 */
	private static String desc(String type) {
		int colon = type.indexOf(':');
		return colon < 0 ? type : "[" + desc(type.substring(colon + 1));
	}

	/**
	 * The first value of a variable that is no array
	 */
	private static String zero(String type) {
		return type.equals(STRING) ? "ldc \"\"\n" : type.equals("F") ? "fconst_0\n" : "iconst_0\n";
	}

	private static String newArray(String desc) {
		int dimensions = desc.lastIndexOf('[') + 1;
		if (dimensions > 1) {
			return "multianewarray " + desc + " " + dimensions + "\n";
		} else if (desc.equals("[Ljava/lang/String;")) {
			return "anewarray java/lang/String\n";
		}
		return "newarray "
				+ (desc.equals("[I") ? "int" : desc.equals("[F") ? "float" : desc.equals("[C") ? "char"
						: "boolean") + "\n";
	}

	/**
	 * A procedure or function: its header, then "forward;" or its locals and body, which become
	 * the static method "_name"
	 */
	private void routine() throws ParseException {
		boolean function = token.is("function");
		token.nextToken();
		String name = name().toLowerCase();
		Vector params = new Vector();
		StringBuffer desc = new StringBuffer("(");
		if (accept("(")) {
			do {
				Vector names = names();
				String type = type(null);
				for (int i = 0; i < names.size(); i++) {
					ParamType param = new ParamType(type, (String) names.elementAt(i), 0);
					params.addElement(param);
					desc.append(param.toDescriptor());
				}
			} while (accept(";"));
			expect(")");
		}
		desc.append(')');
		String result = "V";
		if (function) {
			expect(":");
			result = type(null);
		}
		desc.append(result);
		expect(";");
		String call = "invokestatic FW/_" + name + desc;
		boolean forward = accept("forward");
		try {
			// Registered before its body, so that the body may call it
			routine = new RoutineDef(name + desc, call, forward);
			routines.register(routine);
		} catch (ParseException e) {
			throw at(e);
		}
		if (forward) {
			routine = null;
			expect(";");
			return;
		}
		step("Compiling " + name);
		functionName = function ? name : null;
		slots = new Hashtable();
		nextSlot = 0;
		for (int i = 0; i < params.size(); i++) {
			ParamType param = (ParamType) params.elementAt(i);
			routine.defineTypedVar(param.getVarName(), param);
			declare(param.getVarName(), param.toDescriptor());
		}
		StringBuffer code = new StringBuffer();
		if (function) {
			declare(name, result);
			code.append(zero(result)).append(access(name, true));
		}
		if (token.is("var")) {
			variables(code);
		}
		expect("begin");
		code.append(statements("end"));
		expect(";");
		if (function) {
			code.append(access(name, false)).append(prefix(result)).append("return\n");
		} else {
			code.append("return\n");
		}
		step("Assembling " + name);
		assembler.assemble(classFile.addMethod(new MethodInfo(ACC_STATIC, classFile
				.addConstant(new Utf8Info("_" + name)), classFile.addConstant(new Utf8Info(desc
				.toString())))), code.toString());
		routine = null;
		functionName = null;
	}

	/**
	 * Statements separated by ';' up to the given word, which is read too
	 */
	private String statements(String end) throws ParseException {
		StringBuffer code = new StringBuffer();
		statement(code);
		while (!accept(end)) {
			expect(";");
			statement(code);
		}
		return code.toString();
	}

	private void statement(StringBuffer code) throws ParseException {
		if (accept("begin")) {
			code.append(statements("end"));
		} else if (accept("if")) {
			String otherwise = label();
			condition(code);
			expect("then");
			code.append("ifeq ").append(otherwise).append('\n');
			statement(code);
			if (accept("else")) {
				String end = label();
				code.append("goto ").append(end).append('\n').append(otherwise).append(":\n");
				statement(code);
				code.append(end).append(":\n");
			} else {
				code.append(otherwise).append(":\n");
			}
		} else if (accept("while")) {
			String top = label();
			String end = label();
			code.append(top).append(":\n");
			condition(code);
			expect("do");
			code.append("ifeq ").append(end).append('\n');
			statement(code);
			code.append("goto ").append(top).append('\n').append(end).append(":\n");
		} else if (accept("repeat")) {
			String top = label();
			code.append(top).append(":\n").append(statements("until"));
			condition(code);
			code.append("ifeq ").append(top).append('\n');
		} else if (accept("for")) {
			forLoop(code);
		} else if (token.tokenType == SourcePosition.WORD && !token.is("end") && !token.is("until")
				&& !token.is("else")) {
			String name = name();
			if (token.is(":=") || token.is("[")) {
				assignment(name, code);
			} else if (!call(name, code).equals("V")) {
				code.append("pop\n");
			}
		}
	}

	private void condition(StringBuffer code) throws ParseException {
		convert(expression(code), "Z");
	}

	/**
	 * The limit is computed once, into a slot of its own
	 */
	private void forLoop(StringBuffer code) throws ParseException {
		String name = name();
		String type = typeOf(name);
		if (!type.equals("I")) {
			throw new IncompatibleTypesException(type, "I", token);
		}
		expect(":=");
		code.append(convert(expression(code), "I")).append(access(name, true));
		boolean down = accept("downto");
		if (!down) {
			expect("to");
		}
		int limit = nextSlot++;
		code.append(convert(expression(code), "I")).append("istore ").append(limit).append('\n');
		expect("do");
		String top = label();
		String end = label();
		code.append(top).append(":\n").append(access(name, false)).append("iload ").append(limit)
				.append(down ? "\nif_icmplt " : "\nif_icmpgt ").append(end).append('\n');
		statement(code);
		if (isLocal(name)) {
			code.append("iinc ").append(slots.get(name.toLowerCase())).append(down ? " -1\n" : " 1\n");
		} else {
			code.append(access(name, false)).append(down ? "iconst_1\nisub\n" : "iconst_1\niadd\n")
					.append(access(name, true));
		}
		code.append("goto ").append(top).append('\n').append(end).append(":\n");
	}

	private void assignment(String name, StringBuffer code) throws ParseException {
		String type = typeOf(name);
		if (token.is("[")) {
			code.append(access(name, false));
			type = indexes(type, code);
			expect(":=");
			code.append(convert(expression(code), type)).append(element(type)).append("astore\n");
		} else {
			expect(":=");
			code.append(convert(expression(code), type)).append(access(name, true));
		}
	}

	/**
	 * [i][j]...: pushes the array and the index of the element (its subarrays loaded) and
	 * returns the element's type
	 */
	private String indexes(String type, StringBuffer code) throws ParseException {
		expect("[");
		while (true) {
			if (!type.startsWith("[")) {
				throw new ParseException("Not an array", token);
			}
			int colon = type.indexOf(':');
			int low = Integer.parseInt(type.substring(1, colon));
			code.append(convert(expression(code), "I"));
			if (low != 0) {
				code.append(push(low)).append("isub\n");
			}
			type = type.substring(colon + 1);
			expect("]");
			if (!accept("[")) {
				return type;
			}
			code.append("aaload\n");
		}
	}

	private boolean isLocal(String name) {
		return routine != null && routine.hasVarType(name);
	}

	private String typeOf(String name) throws ParseException {
		try {
			return isLocal(name) ? routine.getVarType(name) : globals.lookup(name);
		} catch (ParseException e) {
			throw at(e);
		}
	}

	/**
	 * The Lam code that loads or stores a variable: a local slot or a static field of FW
	 */
	private String access(String name, boolean store) throws ParseException {
		String type = typeOf(name);
		if (isLocal(name)) {
			return prefix(type) + (store ? "store " : "load ")
					+ slots.get(name.toLowerCase()) + "\n";
		}
		return (store ? "putstatic" : "getstatic") + " FW/_" + name.toLowerCase() + " " + desc(type)
				+ "\n";
	}

	/**
	 * The instruction prefix of a type: i, f or a
	 */
	private static String prefix(String type) {
		return type.equals("F") ? "f" : rank(type) < 8 || type.equals("Z") ? "i" : "a";
	}

	/**
	 * The prefix of an array element's load and store, where chars are c and booleans b
	 */
	private static String element(String type) {
		return type.equals("C") ? "c" : type.equals("Z") ? "b" : prefix(type);
	}

	/**
	 * The Lam code that turns a value of one type into another (integer to real, char to string),
	 * or an IncompatibleTypesException
	 */
	private String convert(String from, String to) throws ParseException {
		if (from.equals(to)) {
			return "";
		} else if (rank(from) < rank(to) && rank(to) < 8) {
			return to.equals("F") ? "i2f\n" : "";
		} else if (from.equals("C") && to.equals(STRING)) {
			return "invokestatic java/lang/String/valueOf(C)Ljava/lang/String;\n";
		}
		throw new IncompatibleTypesException(from, to, token);
	}

	/**
	 * A call, with or without parentheses; writeln(a, b) is write(a) then writeln(b).
	 * 
	 * @return the routine's return type, V for a procedure
	 */
	private String call(String name, StringBuffer code) throws ParseException {
		Vector types = new Vector();
		Vector codes = new Vector();
		if (accept("(") && !accept(")")) {
			do {
				StringBuffer argument = new StringBuffer();
				types.addElement(expression(argument));
				codes.addElement(argument.toString());
			} while (accept(","));
			expect(")");
		}
		name = name.toLowerCase();
		if ((name.equals("write") || name.equals("writeln")) && types.size() > 1) {
			for (int i = 0; i < types.size() - 1; i++) {
				code.append(codes.elementAt(i));
				invoke("write", new String[] { (String) types.elementAt(i) }, code);
			}
			code.append(codes.lastElement());
			return invoke(name, new String[] { (String) types.lastElement() }, code);
		}
		String[] arguments = new String[types.size()];
		String[] parameters = new String[arguments.length];
		types.copyInto(arguments);
		try {
			routines.getBody(signature(name, arguments));
			parameters = arguments;
		} catch (ParseException e) {
			if (!widen(name, arguments, parameters, 0)) {
				throw at(e);
			}
		}
		for (int i = 0; i < arguments.length; i++) {
			code.append(codes.elementAt(i)).append(convert(arguments[i], parameters[i]));
		}
		return invoke(name, parameters, code);
	}

	/**
	 * Looks for the routine with the arguments widened where needed: a char to integer, real or
	 * string, an integer to real. The parameter types found go into parameters.
	 */
	private boolean widen(String name, String[] arguments, String[] parameters, int from) {
		if (from == arguments.length) {
			return routines.hasRoutine(signature(name, parameters));
		}
		String[] choices = arguments[from].equals("C") ? new String[] { "C", "I", "F", STRING }
				: arguments[from].equals("I") ? new String[] { "I", "F" }
						: new String[] { arguments[from] };
		for (int i = 0; i < choices.length; i++) {
			parameters[from] = choices[i];
			if (widen(name, arguments, parameters, from + 1)) {
				return true;
			}
		}
		return false;
	}

	private static String signature(String name, String[] types) {
		StringBuffer signature = new StringBuffer(name).append('(');
		for (int i = 0; i < types.length; i++) {
			signature.append(desc(types[i]));
		}
		return signature.append(')').toString();
	}

	/**
	 * Appends the routine's body (the arguments are pushed) and returns its return type
	 */
	private String invoke(String name, String[] parameters, StringBuffer code)
			throws ParseException {
		try {
			code.append(routines.getBody(signature(name, parameters))).append('\n');
			return routines.getReturnType(signature(name, parameters));
		} catch (ParseException e) {
			throw at(e);
		}
	}

	/**
	 * expression: simple [relation simple]
	 */
	private String expression(StringBuffer code) throws ParseException {
		StringBuffer left = new StringBuffer();
		String type = simple(left);
		for (int i = 0; i < RELATIONS.length; i++) {
			if (accept(RELATIONS[i])) {
				StringBuffer right = new StringBuffer();
				type = compare(CONDITIONS[i], left, type, right, simple(right));
				break;
			}
		}
		code.append(left);
		return type;
	}

	/**
	 * simple: term {(+ | - | or) term}
	 */
	private String simple(StringBuffer code) throws ParseException {
		String type = term(code);
		while (token.is("+") || token.is("-") || token.is("or")) {
			String operator = token.toString().toLowerCase();
			token.nextToken();
			StringBuffer right = new StringBuffer();
			type = operate(operator, code, type, right, term(right));
		}
		return type;
	}

	/**
	 * term: factor {(* | / | div | mod | and) factor}
	 */
	private String term(StringBuffer code) throws ParseException {
		String type = factor(code);
		while (token.is("*") || token.is("/") || token.is("div") || token.is("mod")
				|| token.is("and")) {
			String operator = token.toString().toLowerCase();
			token.nextToken();
			StringBuffer right = new StringBuffer();
			type = operate(operator, code, type, right, factor(right));
		}
		return type;
	}

	/**
	 * Appends right and the operation to left, each operand widened to the result's type, which it
	 * returns
	 */
	private String operate(String operator, StringBuffer left, String leftType, StringBuffer right,
			String rightType) throws ParseException {
		String type;
		String instruction;
		if (operator.equals("+") && (leftType.equals(STRING) || rightType.equals(STRING))) {
			type = STRING;
			instruction = "invokevirtual java/lang/String/concat(Ljava/lang/String;)Ljava/lang/String;";
		} else if (operator.equals("and") || operator.equals("or")) {
			type = "Z";
			instruction = "i" + operator;
		} else {
			type = operator.equals("/") || leftType.equals("F") || rightType.equals("F") ? "F" : "I";
			if (operator.equals("div") || operator.equals("mod")) {
				type = "I";
			}
			instruction = prefix(type)
					+ (operator.equals("+") ? "add" : operator.equals("-") ? "sub"
							: operator.equals("*") ? "mul" : operator.equals("mod") ? "rem" : "div");
		}
		left.append(convert(leftType, type)).append(right).append(convert(rightType, type))
				.append(instruction).append('\n');
		return type;
	}

	/**
	 * A relation: numbers compare widened to the higher rank, a char with a string as strings,
	 * anything else only with its own type; gives a boolean
	 */
	private String compare(String condition, StringBuffer left, String leftType,
			StringBuffer right, String rightType) throws ParseException {
		String type = leftType;
		if (rank(rightType) > rank(leftType) && rank(rightType) < 8 || rightType.equals(STRING)) {
			type = rightType;
		}
		if (type.startsWith("[")) {
			throw new IncompatibleTypesException(rightType, leftType, token);
		}
		left.append(convert(leftType, type)).append(right).append(convert(rightType, type));
		if (type.equals("F")) {
			left.append("fcmpl\nif");
		} else if (type.equals(STRING)) {
			left.append("invokevirtual java/lang/String/compareTo(Ljava/lang/String;)I\nif");
		} else {
			left.append("if_icmp");
		}
		String yes = label();
		String end = label();
		left.append(condition).append(' ').append(yes).append("\niconst_0\ngoto ").append(end)
				.append('\n').append(yes).append(":\niconst_1\n").append(end).append(":\n");
		return "Z";
	}

	/**
	 * factor: literal | true | false | variable | element | call | (expression) | not factor | -
	 * factor
	 */
	private String factor(StringBuffer code) throws ParseException {
		String type;
		if (token.tokenType == SourcePosition.NUMBER) {
			if (token.real) {
				code.append("ldc ").append(Float.toString((float) token.numberValue)).append('\n');
				type = "F";
			} else {
				code.append(push((int) token.numberValue));
				type = "I";
			}
			token.nextToken();
		} else if (token.tokenType == SourcePosition.STRING) {
			String text = token.stringValue;
			if (text.length() == 1) {
				code.append(push(text.charAt(0)));
				type = "C";
			} else {
				code.append("ldc \"");
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					if (c == '"' || c == '\\') {
						code.append('\\');
					}
					code.append(c);
				}
				code.append("\"\n");
				type = STRING;
			}
			token.nextToken();
		} else if (token.is("true") || token.is("false")) {
			code.append(token.is("true") ? "iconst_1\n" : "iconst_0\n");
			token.nextToken();
			type = "Z";
		} else if (accept("(")) {
			type = expression(code);
			expect(")");
		} else if (accept("not")) {
			type = factor(code);
			code.append(convert(type, "Z")).append("iconst_1\nixor\n");
		} else if (accept("-")) {
			type = factor(code);
			if (!type.equals("F")) {
				code.append(convert(type, "I"));
				type = "I";
			}
			code.append(prefix(type)).append("neg\n");
		} else {
			String name = name();
			String lower = name.toLowerCase();
			if (token.is("(") || lower.equals(functionName) || !isLocal(name)
					&& routines.hasRoutine(lower + "()")) {
				type = call(name, code);
			} else {
				type = typeOf(name);
				code.append(access(name, false));
				if (token.is("[")) {
					type = indexes(type, code);
					code.append(element(type)).append("aload\n");
				}
			}
		}
		return type;
	}

	private static String push(int value) {
		if (value >= -1 && value <= 5) {
			return "iconst_" + (value < 0 ? "m1" : String.valueOf(value)) + "\n";
		}
		return (value >= -128 && value < 128 ? "bipush " : value >= -32768 && value < 32768 ? "sipush "
				: "ldc ")
				+ value + "\n";
	}
}
