/* PLACEHOLDER: replaced by its real implementation */
public class FW { }
