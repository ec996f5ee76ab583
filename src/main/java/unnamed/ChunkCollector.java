/*
 * Parses CommonMark indented code blocks into an IndentedCodeBlock node. Starter opens a parser on
 * a non-blank line indented at least the code-block indent, unless a paragraph is active.
 * tryContinue keeps the block open over indented and blank lines, and addLine buffers each line.
 * closeBlock joins the buffered lines into the node's literal after dropping trailing blank lines.
 */
package unnamed;

import org.commonmark.internal.util.Parsing;
import org.commonmark.node.Block;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.Paragraph;
import org.commonmark.parser.block.AbstractBlockParser;
import org.commonmark.parser.block.AbstractBlockParserFactory;
import org.commonmark.parser.block.BlockContinue;
import org.commonmark.parser.block.BlockStart;
import org.commonmark.parser.block.MatchedBlockParser;
import org.commonmark.parser.block.ParserState;

import java.util.ArrayList;
import java.util.List;

public class ChunkCollector extends AbstractBlockParser {
    private final IndentedCodeBlock block = new IndentedCodeBlock();
    private final List<CharSequence> lines = new ArrayList<>();

    @Override
    public BlockContinue tryContinue(ParserState state) {
        // Only the code-block indent is consumed, so deeper indentation stays in the line as code
        // content.
        if (state.getIndent() >= Parsing.CODE_BLOCK_INDENT) {
            return BlockContinue.atColumn(state.getColumn() + Parsing.CODE_BLOCK_INDENT);
        }
        // Blank lines keep the block open so that blank lines inside the code survive; trailing
        // ones are trimmed in closeBlock.
        if (state.isBlank()) {
            return BlockContinue.atIndex(state.getNextNonSpaceIndex());
        }
        return BlockContinue.none();
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public void addLine(CharSequence str) {
        lines.add(str);
    }

    @Override
    public void closeBlock() {
        // Find last non-empty line
        int lastNonBlank = lines.size() - 1;
        // For the lines "a", "", "b", "", "" this stops at index 2 and the literal becomes
        // "a\n\nb\n"; no lines, or only blank lines, give an empty literal.
        while (lastNonBlank >= 0 && Parsing.isBlank(lines.get(lastNonBlank))) {
            lastNonBlank--;
        }
        StringBuilder writer = new StringBuilder();
        for (int i = 0; i < lastNonBlank + 1; i++) {
            writer.append(lines.get(i));
            writer.append('\n');
        }
        String string = writer.toString();

        this.block.setLiteral(string);
    }

    public static class Starter extends AbstractBlockParserFactory {

        @Override
        public BlockStart tryStart(ParserState state, MatchedBlockParser context) {
            // Indented code can not start with a blank line and should not interrupt a paragraph.
            if (state.getIndent() >= Parsing.CODE_BLOCK_INDENT
                    && !state.isBlank()
                    && !(state.getActiveBlockParser().getBlock() instanceof Paragraph)) {
                // Content starts after the code-block indent, counted from the current column.
                return BlockStart.of(new ChunkCollector()).atColumn(state.getColumn() + Parsing.CODE_BLOCK_INDENT);
            }
            return BlockStart.none();
        }
    }
}
