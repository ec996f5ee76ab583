/*
 * Single-method hook that turns the parser state and the matched block parser into a CommonMark
 * BlockStart.
 */
package unnamed;

import org.commonmark.parser.block.BlockStart;
import org.commonmark.parser.block.MatchedBlockParser;
import org.commonmark.parser.block.ParserState;

public interface Converter {
    BlockStart apply(ParserState parserState, MatchedBlockParser context);
}
