package unnamed;

/** An item whose state a StreamSource is asked about or told of; it carries no members of its own. */
public interface StateToken {
}
