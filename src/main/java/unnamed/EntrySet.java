package unnamed;

/**
 * The entries of a {@link Map}, each a {@link MapEntry}
 */
public interface EntrySet extends Collection {
}
