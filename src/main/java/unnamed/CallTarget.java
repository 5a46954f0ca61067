package unnamed;

/** What an ArgumentHolder's arguments are meant for. */
public interface CallTarget {
}
