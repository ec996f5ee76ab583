/*
 * Supplies a ChatMessage and may throw BaseException.
 */
package unnamed;

public interface MessageSource extends ThrowingSource {
	ChatMessage getMessage() throws BaseException;
}
