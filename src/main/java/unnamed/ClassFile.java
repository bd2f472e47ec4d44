/*
 * Holds a parsed class file. read fills every field from a DataInputStream in the class file
 * format's order, building a constant pool in which long and double entries take two slots, and
 * write emits the same fields in the same order. Between the two calls, callers can append
 * deduplicated constants, add fields and methods, replace a method's code, exception table and
 * stack or locals limits, and rename this class. read must run first, since it allocates the
 * arrays the other methods index. Each step logs a message through logPrefix and log, which come
 * from ClassFileLogger.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A Class that represents an entire classfile
 *
 */
public final class ClassFile extends ClassFileLogger {

    // Magic number
    private int magic;

    // Class file version
    private int minorVersion;
    private int majorVersion;

    // Constant pool count is the number of constant pool + 1;
    private int constantPoolCount;
    /**
     * Indexed by constant pool index. Slot 0 is never filled, entries run from 1 to
     * constantPoolCount - 1, and the second slot of a long or double holds the same object as the
     * first.
     */
    private ConstantPoolEntry[] constantPool;

    // Acces permissions to class and interfaces
    private int accessFlags;
    // This class and its super class
    private int thisClass;
    /**
     * thisClass and superClass are constant pool indices; setThisClassName follows thisClass to a
     * class entry.
     */
    private int superClass;

    // Interfaces of the object
    private int interfaceCount;
    private int[] interfaces;

    // Fields of the object
    private int fieldCount;
    /**
     * Only the first fieldCount slots are in use; addField grows the array by one when it is full.
     */
    private FieldInfo[] fields;

    // Methods of the object
    private int methodCount;
    /**
     * A position in this array, as returned by addMethod, is the index argument that the method
     * setters and getters below take.
     */
    private MethodInfo[] methods;

    // Extra Attributes of the object
    private int attributeCount;
    private AttributeInfo[] attributes;

    /**
     * Loads the classfile from the given {@.link DataInputStream}
     * @param  is The {@.link DataInputStream} to read the class
     * @throws IOException If an IO error occurs
     */
    public final void read(DataInputStream is) throws IOException {
        // Values are read in the order the format lays them out, so reordering these reads would
        // misparse every later field.
        magic = is.readInt();
        this.logPrefix();
        this.log("Readed Magic");
        // Read the versions
        minorVersion = is.readUnsignedShort();
        majorVersion = is.readUnsignedShort();
        this.logPrefix();
        this.log("Readed Version");
        // Read the constant pool
        constantPoolCount = is.readUnsignedShort();
        // 65536 slots cover any unsigned 16-bit count, which leaves room for addConstant to append
        // beyond the entries read without resizing.
        constantPool = new ConstantPoolEntry[65536];
        // constantPoolCount is one more than the number of used slots, so a count of 5 reads
        // indices 1 to 4.
        for (int index = 1; index < constantPoolCount; index++) {
            int cpTag = is.readUnsignedByte();
            ConstantPoolEntry cpInfo = null;
            // The tag byte picks the entry type, and each constructor reads its own payload from
            // the stream. Tag 16 becomes a ConstantIndexInfo, which stores the tag and reads one
            // unsigned short; tags 17 and 18 both go to InvokeDynamicInfo with their tag passed
            // along.
            switch (cpTag) {
                case 1:
                    cpInfo = new Utf8Info(is);
                break;
                case 3:
                    cpInfo = new IntegerInfo(is);
                break;
                case 4:
                    cpInfo = new FloatInfo(is);
                break;
                case 5:
                    cpInfo = new LongInfo(is);
                break;
                case 6:
                    cpInfo = new DoubleInfo(is);
                break;
                case 7:
                    cpInfo = new ClassInfo(is);
                break;
                case 8:
                    cpInfo = new StringInfo(is);
                break;
                case 9:
                    cpInfo = new FieldrefInfo(is);
                break;
                case 10:
                    cpInfo = new MethodrefInfo(is);
                break;
                case 11:
                    cpInfo = new InterfaceMethodrefInfo(is);
                break;
                case 12:
                    cpInfo = new NameAndTypeInfo(is);
                break;
                case 15:
                    cpInfo = new MethodHandleInfo(is);
                break;
                case 16:
                    cpInfo = new ConstantIndexInfo(is, cpTag);
                break;
                case 17:
                case 18:
                    cpInfo = new InvokeDynamicInfo(is, cpTag);
                break;
            };
            this.logPrefix();
            this.log("Readed cpInfo "+cpInfo);
            constantPool[index] = cpInfo;
            // Long and double entries take two slots
            if (constantPool[index] instanceof DoubleInfo || constantPool[index] instanceof LongInfo) {
                // Skipping the next index keeps the loop in step with the pool's numbering; e.g. a
                // long at 4 fills slots 4 and 5, and the next entry is read into 6.
                index++;
                constantPool[index] = constantPool[index - 1];
            }
        }
        this.logPrefix();
        this.log("Readed ConstantPool");
        accessFlags = is.readUnsignedShort();
        this.logPrefix();
        this.log("Readed Access");
        thisClass = is.readUnsignedShort();
        this.logPrefix();
        this.log("Readed This");
        superClass = is.readUnsignedShort();
        this.logPrefix();
        this.log("Readed Super");
        // Fields and methods are read after the pool because their constructors take it and their
        // names are looked up in it for logging.
        readInterfaces(is);
        this.logPrefix();
        this.log("Readed Interfaces");
        readFields(is,constantPool);
        this.logPrefix();
        this.log("Readed Fields");
        readMethods(is,constantPool);
        this.logPrefix();
        this.log("Readed Methods");
        readAttributes(is,constantPool);
        this.logPrefix();
        this.log("Readed Attributes");
        this.logPrefix();
        this.log(null);
    }

    /**
     * Writes the classfile to the given {@.link DataOutputStream}
     * @param  os The {@.link DataOutputStream} to write the class
     * @throws IOException If an IO error occurs
     */
    public final void write(DataOutputStream os) throws IOException {

        // Write the magic number
        os.writeInt(magic);
        this.logPrefix();
        this.log("Writed Magic");
        // Write the versions of the object
        os.writeShort(minorVersion);
        os.writeShort(majorVersion);
        this.logPrefix();
        this.log("Writed Version");
        // Write the constant pool
        os.writeShort(constantPoolCount);
        // Only the first slot of a long or double is written, and the repeated object in the next
        // slot is skipped, mirroring read.
        for (int index = 1; index < constantPoolCount; index++) {
            constantPool[index].write(os);
            this.logPrefix();
            this.log("Writed cpInfo "+constantPool[index]);
            if(constantPool[index] instanceof DoubleInfo || constantPool[index] instanceof LongInfo) {
                index++;
            }
        }
        this.logPrefix();
        this.log("Writed Constant pool");
        // Write the access permissions
        os.writeShort(accessFlags);
        this.logPrefix();
        this.log("Writed Access flags");
        // Write this class and the super class
        os.writeShort(thisClass);
        this.logPrefix();
        this.log("Writed This");
        os.writeShort(superClass);
        this.logPrefix();
        this.log("Writed Super");
        writeInterfaces(os);
        this.logPrefix();
        this.log("Writed Interfaces");
        // Write the fields of the class
        writeFields(os);
        this.logPrefix();
        this.log("Writed Fields");
        // Write the methods of the class
        writeMethods(os);
        this.logPrefix();
        this.log("Writed Methods");
        // Write the extra attributes of the class
        writeAttributes(os);
        this.logPrefix();
        this.log(null);
    }

    /**
     * index is a position in methods; the code array and its length go to MethodInfo.setCode
     * together with this class file.
     */
    public final void setMethodCode(int index,int[] code){
        MethodInfo method = methods[index];
        this.logPrefix();
        this.log("setMethodCode("+index+",code);");
        method.setCode(code, code.length, this);
    }

    /**
     * Only the first CodeAttribute of the method receives the exceptions; if the method has none,
     * the call changes nothing.
     */
    public final void setMethodExceptions(int index,ExceptionEntry[] exceptions){
        MethodInfo method = methods[index];
        for(int i = 0;i < method.attributeCount; i++){
            AttributeInfo ai = method.attributes[i];
            if(ai instanceof CodeAttribute){
                CodeAttribute c = (CodeAttribute)ai;
                c.setExceptions(exceptions, exceptions.length, this);
                return;
            }
        }
    }

    /**
     * Rewrites, in place, the Utf8 entry named by the thisClass class entry, so every other entry
     * pointing at that index also sees the new name; e.g. "a.b.C" is stored as "a/b/C". A
     * non-class entry at thisClass, or a non-Utf8 name entry, raises an Error.
     */
    public final void setThisClassName(String name){
        ConstantPoolEntry cpThis;
        // 7 is the CONSTANT_Class tag
        if((cpThis = constantPool[thisClass]).getTag() == 7){
            int ref = ((ClassInfo)cpThis).getNameIndex();
            // 1 is the CONSTANT_Utf8 tag
            if(constantPool[ref].getTag() == 1){
                constantPool[ref] = new Utf8Info(name.replace('.', '/'));
            }else{
                throw new Error("thisClass constant pool entry points to non-utf8 constant pool entry");
            }
        }else{
            throw new Error("thisClass points to non-class constant pool entry");
        }
    }

    /**
     * Turns obj into a constant pool entry, first adding the entries it refers to through
     * recursive calls, then returns the index of an equal existing entry or appends the new one. A
     * FieldSpec becomes a Utf8 name, a Utf8 descriptor, a NameAndType, the owner's Class entry and
     * finally a Fieldref; a String becomes a Utf8 plus a String entry.
     */
    public final int addConstant(Object obj){
        ConstantPoolEntry cne = null;
        if(obj instanceof FieldSpec){
            FieldSpec spec = (FieldSpec)obj;
            int name = addConstant(new Utf8Info(spec.name));
            int type = addConstant(new Utf8Info(toTypeDescriptor(spec.type)));
            int nametype = addConstant(new NameAndTypeInfo(name, type));
            int theClass = addConstant(spec.owner);
            cne = new FieldrefInfo(theClass, nametype);
        }else if(obj instanceof MethodSpec){        
            MethodSpec spec = (MethodSpec)obj;
            ClassType[] a = spec.parameterTypes;
            StringBuffer sb = new StringBuffer("(");
            if (a != null) {
                for (int i = 0; i < a.length; i++) {
                        sb.append(toTypeDescriptor(a[i]));
                }
            }
            sb.append(")");
            sb.append(toTypeDescriptor(spec.returnType));
            int name = addConstant(new Utf8Info(spec.name));
            int type = addConstant(new Utf8Info(sb.toString()));
            int nametype = addConstant(new NameAndTypeInfo(name, type));
            int theClass = addConstant(spec.owner);
            // The owner's isInterface flag decides between an interface method reference and an
            // ordinary method reference.
            if(spec.owner.isInterface){
                cne = new InterfaceMethodrefInfo(theClass, nametype);
            }else{
                cne = new MethodrefInfo(theClass, nametype);
            }
        }else if(obj instanceof ClassType){
            ClassType spec = (ClassType)obj;
            int name = addConstant(new Utf8Info(spec.name.replace('.','/')));
            cne = new ClassInfo(name);
        }else if(obj instanceof String){
            int name = addConstant(new Utf8Info((String)obj));
            cne = new StringInfo(name);
        }else if(obj instanceof Integer){
            cne = new IntegerInfo(((Integer)obj).intValue());
        }else if(obj instanceof Float){
            cne = new FloatInfo(((Float)obj).floatValue());
        }else if(obj instanceof Long){
            cne = new LongInfo(((Long)obj).longValue());
        }else if(obj instanceof Double){
            cne = new DoubleInfo(((Double)obj).doubleValue());
        }else if(obj instanceof ConstantPoolEntry){
            cne = (ConstantPoolEntry)obj;
        }else{
            throw new IllegalArgumentException("Invalid Class To Add To Constant Pool");
        }
        int index;
        // findConstant returns -1 when no equal entry exists, so a positive index means an equal
        // entry is already there and nothing is appended.
        if((index = findConstant(cne))>0) return index;
        // Long and double entries take two slots
        if(cne instanceof DoubleInfo || cne instanceof LongInfo){
            // A long or double is appended into two slots; e.g. with constantPoolCount 10 it fills
            // 10 and 11, the count becomes 12, and 10 is returned.
            constantPool[constantPoolCount] = cne;
            constantPool[constantPoolCount+1] = cne;
            constantPoolCount+=2;
            return constantPoolCount-2;
        }else{
            constantPool[constantPoolCount] = cne;
            constantPoolCount++;
            return constantPoolCount-1;
        }
    }

    /**
     * Sets max_stack on every CodeAttribute of the method at index; a method without one is left
     * unchanged.
     */
    public final void setMaxStack(int index,int max_stack){
        MethodInfo method = methods[index];
        for (int i = 0; i < method.attributeCount; i++) {
            AttributeInfo ai = method.attributes[i];
            if (ai instanceof CodeAttribute) {
            CodeAttribute c = (CodeAttribute) ai;
                    c.maxStack = max_stack;
            }
        }
    }

    /**
     * Works like setMaxStack, but for the locals limit.
     */
    public final void setMaxLocals(int index,int max_locals){
        MethodInfo method = methods[index];
        for (int i = 0; i < method.attributeCount; i++) {
            AttributeInfo ai = method.attributes[i];
            if (ai instanceof CodeAttribute) {
            CodeAttribute c = (CodeAttribute) ai;
            c.maxLocals = max_locals;
            }
        }
    }

    /**
     * Returns the locals limit from the method's first CodeAttribute, or 0 when the method has
     * none.
     */
    public final int getMaxLocals(int index){
        MethodInfo method = methods[index];
        for (int i = 0; i < method.attributeCount; i++) {
            AttributeInfo ai = method.attributes[i];
            if (ai instanceof CodeAttribute) {
            CodeAttribute c = (CodeAttribute) ai;
            return c.maxLocals;
            }
        }
        return 0;
    }

    /**
     * Follows the Fieldref to its owner class and returns that class's name, with slashes turned
     * to dots.
     */
    protected final String getFieldOwnerName(int ref){
        // The Fieldref's first index names a Class entry, whose name index in turn names the Utf8
        // text.
        int owner = ((FieldrefInfo)constantPool[ref]).first;
        int dClass = ((ClassInfo)constantPool[owner]).getNameIndex();
        return ((Utf8Info)constantPool[dClass]).getValue().replace('/', '.');
    }


    /**
     * Gives the slots taken by the type a descriptor starts with; e.g. "J" gives 2 and
     * "Ljava/lang/Object;" gives 1.
     */
    protected final int getTypeSlots(String desc){
        return typeSlotCount(desc.charAt(0));
    }

    /**
     * Maps a descriptor's leading character to a slot count: 0 for V, 2 for D and J, and 1 for the
     * other primitives, objects and arrays. Any other character raises IllegalStateException.
     */
    private static int typeSlotCount(char c){
        switch (c) {
                case 'V':
                        return 0;

                case 'B':
                case 'C':
                case 'I':
                case 'S':
                case 'Z':
                case 'F':
                case 'L':
                case '[':
                        return 1;

                case 'D':
                case 'J':
                        return 2;

                default:
                        throw new IllegalStateException();
        }
    }

    protected final String getUtf8(int ref){
        return ((Utf8Info)constantPool[ref]).getValue();
    }

    public final String getMethodName(int ind){
        return getUtf8(methods[ind].nameIndex);
    }

    /**
     * A full array is replaced by one exactly one slot larger, so each field added past the read
     * count copies the whole array.
     */
    public final void addField(FieldInfo fi){
        if(fields.length<=fieldCount){
            FieldInfo[] cpy = new FieldInfo[fieldCount+1];
            System.arraycopy(fields, 0, cpy, 0, fieldCount);
            fields = cpy;
        }
        fields[fieldCount++] = fi;
    }

    /**
     * Returns the new method's index, which the index-taking methods of this class accept.
     */
    public final int addMethod(MethodInfo mi){
        if(methods.length<=methodCount){
            MethodInfo[] cpy = new MethodInfo[methodCount+1];
            System.arraycopy(methods, 0, cpy, 0, methodCount);
            methods = cpy;
        }
        methods[methodCount++] = mi;
        return methodCount-1;
    }

    /**
     * Slashes become dots; e.g. "(Ljava/lang/String;)V" becomes "(Ljava.lang.String;)V".
     */
    public final String getMethodDescriptor(int index){
        return getUtf8(methods[index].descriptorIndex).replace('/', '.');
    }

    protected final boolean isMethodStatic(int index){
        // 8 is the ACC_STATIC bit of the access flags.
        return (methods[index].accessFlags & 8) != 0;
    }

    /**
     * Follows the same chain as getFieldOwnerName, but the entry at ref must be a MethodrefInfo.
     */
    protected final String getMethodOwnerName(int ref){
        int owner = ((MethodrefInfo)constantPool[ref]).first;
        int dClass = ((ClassInfo)constantPool[owner]).getNameIndex();
        return ((Utf8Info)constantPool[dClass]).getValue().replace('/', '.');
    }

    /**
     * Returns the argument slots minus the slots of the type after ')'; e.g. "(IJ)D" gives 3 - 2 =
     * 1, and "(I)V" gives 1 - 0 = 1. A descriptor without ')' raises IllegalStateException.
     */
    protected final int getStackEffect(String desc){
        int ac = countArgumentSlots(desc);
        for (int i = 0; i < desc.length(); i++) {
                char c = desc.charAt(i);
                if (c == ')') {
                    // Got ) - return ac minus return value slot count
                    return ac - typeSlotCount(desc.charAt(i + 1));
                }
        }
        throw new IllegalStateException("Invalid method descriptor");
    }

    /**
     * Scans from the start, where '(' falls to the default case, and sums slots until ')'; e.g.
     * "([[Ljava/lang/String;J)V" counts 1 for the array and 2 for J, giving 3.
     */
    static int countArgumentSlots(String desc){
        int slots = 0;
        for (int i = 0; i < desc.length(); i++) {
                char c = desc.charAt(i);
                switch (c) {
                        case ')':
                                // End of arguments
                                return slots;

                        case 'B':
                        case 'C':
                        case 'I':
                        case 'S':
                        case 'Z':
                        case 'F':
                                // Single-width type
                                slots++;
                                break;

                        case 'D':
                        case 'J':
                                // Double-width type
                                slots += 2;
                                break;

                        case '[':
                                // Skip array dimensions
                                char c2;
                                // After the dimensions, a primitive element type needs no further
                                // skipping because the outer loop steps past it, while an object
                                // element type is skipped up to its ';'.
                                do {
                                        i++;
                                } while ((c2 = desc.charAt(i)) == '[');
                                // Skip the class name of an object element type
                                if (c2 == 'L') {
                                        do {
                                                i++;
                                        } while (desc.charAt(i) != ';');
                                }
                                slots++;
                                break;

                        case 'L':
                                do {
                                        i++;
                                } while (desc.charAt(i) != ';');
                                slots++;
                                break;

                        default:
                                break;
                }
        }
        throw new IllegalStateException("Invalid method descriptor");
    }

    /**
     * Names containing '[', the single-letter primitive names and descriptors ending in ';' are
     * returned as they are, apart from dots becoming slashes. Any other name is a class name,
     * which becomes "L" + name + ";".
     */
    private static String toTypeDescriptor(ClassType type){
        // For example, "[Ljava.lang.String;" gives "[Ljava/lang/String;", "I" stays "I", and
        // "java.lang.Object" gives "Ljava/lang/Object;".
        if (type.name.indexOf('[') >= 0) return type.name.replace('.', '/');
        String name = type.name;
        if (name.equals("B")) return "B";
        else if (name.equals("C")) return "C";
        else if (name.equals("D")) return "D";
        else if (name.equals("F")) return "F";
        else if (name.equals("I")) return "I";
        else if (name.equals("J")) return "J";
        else if (name.equals("S")) return "S";
        else if (name.equals("Z")) return "Z";
        else if (name.equals("V")) return "V";
        else if (name.endsWith(";")) return name.replace('.', '/');
        else return "L" + name.replace('.', '/') + ";";
    }

    /**
     * Scans linearly with equals from index 1. For a long or double, the first slot is found
     * before its repeated second slot, so the index returned is the entry's real index.
     */
    private int findConstant(ConstantPoolEntry entry){
        for (int i = 1; i < constantPoolCount; i++) {
            if(constantPool[i].equals(entry)){
                return i;
            }
        }
        return -1;
    }

    private void readInterfaces(DataInputStream is) throws IOException{
        // Interfaces are kept as raw constant pool indices and are written back unchanged.
        interfaceCount = is.readUnsignedShort();
        interfaces = new int[interfaceCount];
        for (int index = 0; index < interfaceCount; index++) {
            interfaces[index] = is.readUnsignedShort();
        }
    }

    private void writeInterfaces(DataOutputStream os) throws IOException{
        os.writeShort(interfaceCount);
        for (int index = 0; index < interfaceCount; index++) {
            os.writeShort(interfaces[index]);
        }
    }

    /**
     * Loads all the fields from an InputStream
     * @param  is The data input of the class
     * @param  cp The constant pool of the class
     * @throws IOException If there's an IO error
     */
    private void readFields(DataInputStream is, ConstantPoolEntry[] cp) throws IOException {
        // Each FieldInfo reads itself from the stream using the pool, and logging its name needs
        // that pool to be already read; readMethods below works the same way.
        fieldCount = is.readUnsignedShort();
        fields = new FieldInfo[fieldCount];
        for (int index = 0; index < fieldCount; index++) {
            fields[index] = new FieldInfo(is, cp);
            this.logPrefix();
            this.log("Readed Field: "+getUtf8(fields[index].nameIndex));
        }
    }

    private void writeFields(DataOutputStream os) throws IOException{
        os.writeShort(fieldCount);
        for (int index = 0; index < fieldCount; index++) {
            this.logPrefix();
            this.log("Writed Field "+fields[index]);
            fields[index].write(os);
        }
    }

    /**
     * Loads all the methods from an InputStream
     * @param  is The data input of the class
     * @param  cp The constant pool of the class
     * @throws IOException If there's an IO error
     */
    private void readMethods(DataInputStream is, ConstantPoolEntry[] cp) throws IOException {
        methodCount = is.readUnsignedShort();
        methods = new MethodInfo[methodCount];
        for (int index = 0; index < methodCount; index++) {
            methods[index] = new MethodInfo(is, cp);
            this.logPrefix();
            this.log("Readed Method: "+getUtf8(methods[index].nameIndex));
        }
    }

    private void writeMethods(DataOutputStream os) throws IOException{
        os.writeShort(methodCount);
        for (int index = 0; index < methodCount; index++) {
            this.logPrefix();
            this.log("Writed Method "+methods[index]);
            methods[index].write(os);
        }
    }

    /**
     * AttributeInfo.read chooses the attribute type, using the pool.
     */
    private void readAttributes(DataInputStream is, ConstantPoolEntry[] cp) throws IOException {
        attributeCount = is.readUnsignedShort();
        attributes = new AttributeInfo[attributeCount];
        for (int index = 0; index < attributeCount; index++) {
            attributes[index] = AttributeInfo.read(is, cp);
        }
    }

    /**
     * Interfaces, fields, methods and attributes are written in the same order they are read.
     */
    private void writeAttributes(DataOutputStream os) throws IOException {
        os.writeShort(attributeCount);
        for (int index = 0; index < attributeCount; index++) {
            attributes[index].write(os);
        }
    }

    /**
     * The count includes any methods appended by addMethod.
     */
    public final int getMethodCount(){
        return methodCount;
    }
}
