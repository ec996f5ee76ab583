package unnamed;

public interface Converter {
    BlockStart apply(ParserState parserState, ParserContext context);
}
