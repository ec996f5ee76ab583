package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ChunkCollector extends BlockParser {
    private final HtmlWriter writer = new HtmlWriter();
    private final List<CharSequence> lines = new ArrayList<>();

    @Override
    public ParseResult tryContinue(ParserState state) {
        if (state.getIndent() >= BlockUtils.CODE_BLOCK_INDENT) {
            return ParseResult.atColumn(state.getColumn() + BlockUtils.CODE_BLOCK_INDENT);
        }
        if (state.isBlank()) {
            return ParseResult.atIndex(state.getNextNonSpaceIndex());
        }
        return ParseResult.none();
    }

    @Override
    public BlockContainer getWriter() {
        return writer;
    }

    @Override
    public void addLine(CharSequence str) {
        lines.add(str);
    }

    @Override
    public void finishBlock() {
        // Find last non-empty line
        int lastNonBlank = lines.size() - 1;
        while (lastNonBlank >= 0 && BlockUtils.isBlank(lines.get(lastNonBlank))) {
            lastNonBlank--;
        }
        StringBuilder writer = new StringBuilder();
        for (int i = 0; i < lastNonBlank + 1; i++) {
            writer.append(lines.get(i));
            writer.append('\n');
        }
        String string = writer.toString();

        this.writer.setContent(string);
    }

    public static class Starter extends BlockParserFactory {

        @Override
        public BlockStart tryStart(ParserState state, ParserContext context) {
            // Indented code can not start with a blank line and should not interrupt a paragraph.
            if (state.getIndent() >= BlockUtils.CODE_BLOCK_INDENT
                    && !state.isBlank()
                    && !(state.getActiveBlockParser().getWriter() instanceof ParagraphBlock)) {
                return BlockStart.of(new ChunkCollector()).atColumn(state.getColumn() + BlockUtils.CODE_BLOCK_INDENT);
            }
            return BlockStart.none();
        }
    }
}
