package unnamed;

/**
 * A collection of strings in the order they were added
 */
public interface StringList extends Collection {
}
