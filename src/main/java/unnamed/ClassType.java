package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class ClassType { String name; boolean isInterface; }
