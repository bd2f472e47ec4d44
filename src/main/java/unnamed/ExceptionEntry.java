package unnamed;
/* PLACEHOLDER: replaced by its real implementation */
public final class ExceptionEntry { }
