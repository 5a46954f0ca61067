package unnamed;

/**
 * Base of IntParser (kotlin's number conversions); it holds nothing of its own.
 */
public abstract class TextParsingBase {
}
