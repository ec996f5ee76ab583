/*
 * A ValueProvider whose value is its source passed through StringConverter.convertBackward.
 */
package unnamed;

public final class TokenGenerator extends ValueProvider {

    protected TokenGenerator(String str) {
        super(str);
    }

    @Override
    protected String getValue() {
        return StringConverter.convertBackward(this.source);
    }
}
