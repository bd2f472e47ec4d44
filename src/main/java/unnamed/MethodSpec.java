package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class MethodSpec { String name; ClassType owner; ClassType[] parameterTypes; ClassType returnType; }
