package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Turns Lam code, the compiler's Jasmin-like text with one instruction or "label:" a line, into
 * the code of a method of a class file, with its max stack and max locals. Operands go into the
 * constant pool through ClassFile.addConstant, so equal constants are shared.
 */
public final class LamAssembler {

	/**
	 * The mnemonics in opcode order, each between spaces. The opcodes that Lam lacks (jsr, ret,
	 * tableswitch, lookupswitch, invokedynamic, wide) have empty names.
	 */
	private static final String NAMES =
			" nop aconst_null iconst_m1 iconst_0 iconst_1 iconst_2 iconst_3 iconst_4 "
			+ "iconst_5 lconst_0 lconst_1 fconst_0 fconst_1 fconst_2 dconst_0 dconst_1 "
			+ "bipush sipush ldc ldc_w ldc2_w iload lload fload dload aload iload_0 iload_1 "
			+ "iload_2 iload_3 lload_0 lload_1 lload_2 lload_3 fload_0 fload_1 fload_2 "
			+ "fload_3 dload_0 dload_1 dload_2 dload_3 aload_0 aload_1 aload_2 aload_3 "
			+ "iaload laload faload daload aaload baload caload saload istore lstore fstore "
			+ "dstore astore istore_0 istore_1 istore_2 istore_3 lstore_0 lstore_1 lstore_2 "
			+ "lstore_3 fstore_0 fstore_1 fstore_2 fstore_3 dstore_0 dstore_1 dstore_2 "
			+ "dstore_3 astore_0 astore_1 astore_2 astore_3 iastore lastore fastore dastore "
			+ "aastore bastore castore sastore pop pop2 dup dup_x1 dup_x2 dup2 dup2_x1 "
			+ "dup2_x2 swap iadd ladd fadd dadd isub lsub fsub dsub imul lmul fmul dmul idiv "
			+ "ldiv fdiv ddiv irem lrem frem drem ineg lneg fneg dneg ishl lshl ishr lshr "
			+ "iushr lushr iand land ior lor ixor lxor iinc i2l i2f i2d l2i l2f l2d f2i f2l "
			+ "f2d d2i d2l d2f i2b i2c i2s lcmp fcmpl fcmpg dcmpl dcmpg ifeq ifne iflt ifge "
			+ "ifgt ifle if_icmpeq if_icmpne if_icmplt if_icmpge if_icmpgt if_icmple "
			+ "if_acmpeq if_acmpne goto     ireturn lreturn freturn dreturn areturn return "
			+ "getstatic putstatic getfield putfield invokevirtual invokespecial "
			+ "invokestatic invokeinterface  new newarray anewarray arraylength athrow "
			+ "checkcast instanceof monitorenter monitorexit  multianewarray ifnull "
			+ "ifnonnull ";

	/**
	 * The stack effect of each opcode as a character, '4' for none. The field, invoke and
	 * multianewarray instructions take theirs from their operands.
	 */
	private static final String EFFECTS =
			"455555555665556655556565655555666655556666555534343333323233333222233332"
			+ "222333310101111325556664323232323232323232324444333333323232454533445534"
			+ "34441331133333322222222444443232344444444445444344334433";

	// newarray's element types, from type code 4 on
	private static final String ARRAY_TYPES = " boolean char float double byte short int long ";

	private final ClassFile classFile;

	// The code assembled so far, and the highest local slot it uses + 1
	private final ByteArrayOutputStream code = new ByteArrayOutputStream();
	private int locals;

	// The label that the last assembled instruction branches to, or null
	private String target;

	public LamAssembler(ClassFile classFile) {
		this.classFile = classFile;
	}

	/**
	 * Assembles the Lam text into the code of the method of index methodIndex (as addMethod
	 * returns it), and sets the method's max stack and max locals
	 * @throws IllegalArgumentException "Lam line N: ..." on a line it can't assemble
	 */
	public final void assemble(int methodIndex, String lam) {
		int lines = 1;
		for (int i = 0; i < lam.length(); i++) {
			if (lam.charAt(i) == '\n') {
				lines++;
			}
		}
		// Per instruction: its code offset, stack effect, branch label and line number
		int[] offsets = new int[lines + 1];
		int[] effects = new int[lines];
		String[] targets = new String[lines];
		int[] lineNumbers = new int[lines];
		// Label name -> Integer index of the instruction that follows it
		Hashtable labels = new Hashtable();
		code.reset();
		locals = 0;
		int count = 0;
		int start = 0;
		for (int n = 1; n <= lines; n++) {
			int end = lam.indexOf('\n', start);
			if (end < 0) {
				end = lam.length();
			}
			String line = lam.substring(start, end).trim();
			start = end + 1;
			if (line.length() == 0) {
				continue;
			}
			if (line.endsWith(":")) {
				labels.put(line.substring(0, line.length() - 1), new Integer(count));
				continue;
			}
			offsets[count] = code.size();
			lineNumbers[count] = n;
			target = null;
			try {
				effects[count] = instruction(line);
			} catch (RuntimeException e) {
				throw new IllegalArgumentException("Lam line " + n + ": " + line);
			}
			targets[count++] = target;
		}
		offsets[count] = code.size();
		byte[] bytes = code.toByteArray();
		int[] codes = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			codes[i] = bytes[i] & 0xff;
		}
		// Branch offsets, and the instruction each branch goes to (-1 for none)
		int[] jumps = new int[count];
		for (int i = 0; i < count; i++) {
			jumps[i] = -1;
			if (targets[i] != null) {
				Integer label = (Integer) labels.get(targets[i]);
				if (label == null) {
					throw new IllegalArgumentException("Lam line " + lineNumbers[i] + ": no label "
							+ targets[i]);
				}
				jumps[i] = label.intValue();
				int offset = offsets[jumps[i]] - offsets[i];
				codes[offsets[i] + 1] = offset >> 8 & 0xff;
				codes[offsets[i] + 2] = offset & 0xff;
			}
		}
		// Max stack: follows every path from the first instruction, each instruction once, with
		// the stack depth it is first reached with
		int[] depths = new int[count + 1];
		for (int i = 0; i <= count; i++) {
			depths[i] = -1;
		}
		int[] work = new int[count + 1];
		int top = 0;
		int maxStack = 0;
		depths[0] = 0;
		work[top++] = 0;
		while (top > 0) {
			int i = work[--top];
			if (i == count) {
				continue;
			}
			int depth = depths[i] + effects[i];
			maxStack = Math.max(maxStack, depth);
			// goto, the returns and athrow don't go on to the next instruction
			int op = codes[offsets[i]];
			boolean stops = op == 167 || op >= 172 && op <= 177 || op == 191;
			int[] next = { jumps[i], stops ? -1 : i + 1 };
			for (int k = 0; k < 2; k++) {
				if (next[k] >= 0 && depths[next[k]] < 0) {
					depths[next[k]] = depth;
					work[top++] = next[k];
				}
			}
		}
		int arguments = ClassFile.countArgumentSlots(classFile.getMethodDescriptor(methodIndex))
				+ (classFile.isMethodStatic(methodIndex) ? 0 : 1);
		classFile.setMethodCode(methodIndex, codes);
		classFile.setMaxStack(methodIndex, maxStack);
		classFile.setMaxLocals(methodIndex, Math.max(arguments, locals));
	}

	/**
	 * Writes the code of one instruction line and returns its stack effect
	 */
	private int instruction(String line) {
		int gap = gap(line);
		String arg = gap < 0 ? "" : line.substring(gap + 1).trim();
		int op = find(NAMES, gap < 0 ? line : line.substring(0, gap));
		int effect = EFFECTS.charAt(op) - '4';
		// The two parts of a two-part operand ("owner/name desc", "slot delta", "class dims")
		gap = gap(arg);
		String first = gap < 0 ? arg : arg.substring(0, gap);
		String second = gap < 0 ? "" : arg.substring(gap + 1).trim();
		if (op == 16) {
			code.write(op);
			code.write(Integer.parseInt(arg));
		} else if (op == 17) {
			write(op, Integer.parseInt(arg));
		} else if (op >= 18 && op <= 20) {
			ldc(op, arg);
		} else if (op >= 21 && op <= 25 || op >= 54 && op <= 58) {
			// The load or store of an int, long, float, double or reference, kind 0 to 4
			int slot = Integer.parseInt(arg);
			int kind = op < 54 ? op - 21 : op - 54;
			locals = Math.max(locals, slot + (kind == 1 || kind == 3 ? 2 : 1));
			if (slot < 4) {
				code.write((op < 54 ? 26 : 59) + kind * 4 + slot);
			} else {
				code.write(op);
				code.write(slot);
			}
		} else if (op == 132) {
			int slot = Integer.parseInt(first);
			locals = Math.max(locals, slot + 1);
			code.write(op);
			code.write(slot);
			code.write(Integer.parseInt(second));
		} else if (op >= 153 && op <= 167 || op == 198 || op == 199) {
			// The offset is filled in once every label is known
			target = arg;
			write(op, 0);
		} else if (op >= 178 && op <= 181) {
			int slash = first.lastIndexOf('/');
			write(op, classFile.addConstant(new FieldSpec(new ClassType(second),
					first.substring(slash + 1), new ClassType(first.substring(0, slash)))));
			// getstatic pushes the value, putstatic pops it; getfield, putfield pop the object too
			int slots = classFile.getTypeSlots(second);
			effect = (op % 2 == 0 ? slots : -slots) - (op >= 180 ? 1 : 0);
		} else if (op >= 182 && op <= 185) {
			int paren = arg.indexOf('(');
			int slash = arg.lastIndexOf('/', paren);
			String desc = arg.substring(paren);
			ClassType returnType = new ClassType(desc.substring(desc.indexOf(')') + 1));
			ClassType owner = new ClassType(arg.substring(0, slash), op == 185);
			String name = arg.substring(slash + 1, paren);
			write(op, classFile.addConstant(new MethodSpec(returnType, name, parameterTypes(desc),
					owner)));
			// All but invokestatic pop the object too
			effect = -classFile.getStackEffect(desc) - (op == 184 ? 0 : 1);
			if (op == 185) {
				code.write(ClassFile.countArgumentSlots(desc) + 1);
				code.write(0);
			}
		} else if (op == 187 || op == 189 || op == 192 || op == 193 || op == 197) {
			write(op, classFile.addConstant(new ClassType(first)));
			if (op == 197) {
				int dimensions = Integer.parseInt(second);
				code.write(dimensions);
				effect = 1 - dimensions;
			}
		} else if (op == 188) {
			code.write(op);
			code.write(find(ARRAY_TYPES, arg) + 4);
		} else {
			code.write(op);
		}
		return effect;
	}

	/**
	 * Writes ldc (ldc_w past pool index 255) or ldc2_w of a quoted string or a number, which is
	 * a float or double where it has '.', 'e' or 'E'
	 */
	private void ldc(int op, String arg) {
		Object value;
		boolean real = arg.indexOf('.') >= 0 || arg.indexOf('e') >= 0 || arg.indexOf('E') >= 0;
		if (arg.charAt(0) == '"') {
			value = unescape(arg.substring(1, arg.length() - 1));
		} else if (op == 20) {
			value = real ? (Object) new Double(Double.parseDouble(arg))
					: new Long(Long.parseLong(arg));
		} else {
			value = real ? (Object) new Float(Float.parseFloat(arg))
					: new Integer(Integer.parseInt(arg));
		}
		int index = classFile.addConstant(value);
		if (op == 20 || index > 255) {
			write(op == 20 ? 20 : 19, index);
		} else {
			code.write(18);
			code.write(index);
		}
	}

	/**
	 * Writes an opcode and a two-byte operand
	 */
	private void write(int op, int operand) {
		code.write(op);
		code.write(operand >> 8);
		code.write(operand);
	}

	/**
	 * The parameter types of a method descriptor: "(I[JLM;)V" gives "I", "[J" and "LM;"
	 */
	private static ClassType[] parameterTypes(String desc) {
		Vector types = new Vector();
		int i = 1;
		while (desc.charAt(i) != ')') {
			int start = i;
			while (desc.charAt(i) == '[') {
				i++;
			}
			if (desc.charAt(i) == 'L') {
				i = desc.indexOf(';', i);
			}
			types.addElement(new ClassType(desc.substring(start, ++i)));
		}
		ClassType[] result = new ClassType[types.size()];
		types.copyInto(result);
		return result;
	}

	/**
	 * Turns the Java escapes \n \t \r \" \' \\ and the u escape of four hex digits into their
	 * characters
	 */
	private static String unescape(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				c = s.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				} else if ("ntr".indexOf(c) >= 0) {
					c = "\n\t\r".charAt("ntr".indexOf(c));
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The place of word among the words of a list that has a space before and after each word
	 */
	private static int find(String words, String word) {
		int at = words.indexOf(" " + word + " ");
		if (at < 0) {
			throw new IllegalArgumentException(word);
		}
		int place = 0;
		for (int i = 0; i < at; i++) {
			if (words.charAt(i) == ' ') {
				place++;
			}
		}
		return place;
	}

	/**
	 * The index of the first space or tab of s, or -1
	 */
	private static int gap(String s) {
		int space = s.indexOf(' ');
		int tab = s.indexOf('\t');
		return space < 0 || tab >= 0 && tab < space ? tab : space;
	}
}
