/**
 * Declares an empty final class that cannot be subclassed but can be instantiated through its
 * implicit constructor.
 */
public final class PlaceholderStub {
}
