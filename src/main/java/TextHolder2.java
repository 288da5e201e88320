/** The concrete text holder: a fresh empty buffer. */
public final class TextHolder2 extends TextHolder {
}
