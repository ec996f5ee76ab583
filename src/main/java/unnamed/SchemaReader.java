/*
 * Reads schema records from a ReadSource by running a SchemaMapper over it and wrapping the
 * resulting SchemaContext and its type set in a ReadResult. Each instance holds three mappers,
 * each built from its own factory.create() call: a default one used by read and handed to the base
 * class, one forced to recursive-only mode and one forced to iterative-only mode. readFromString
 * and readFromLocation build a ReadSource from a location and record type, then go through
 * readAuto, which tries the recursive mode before the iterative one.
 */
package unnamed;

import java.io.IOException;
import java.util.Set;

public class SchemaReader extends BaseSchemaReader {

	public final static SchemaReader DEFAULT = new SchemaReader();

	public SchemaReader() {
		this(new SchemaFactory() {
			@Override
			public SchemaStrategy create() {
				return new DefaultSchemaStrategy();
			}
		});
	}

	private final SchemaMapper reader;
	private final SchemaMapper iterativeReader;
	private final SchemaMapper recursiveReader;

	private static <D extends SchemaRecord> ReadResult<D> readWith(ReadSource source,
                                                                   SchemaContext context)
			throws SchemaException.ParseFailure {
		Set<TypeRef> types = context.getTypes();
		return new ReadResult<D>(source, context, types);
	}

	@Override
	public <D extends SchemaRecord> ReadResult<D> read(ReadSource source) throws IOException {
        return readWith(source, reader.map(source));
	}

	public SchemaMapper getReader() {
		return reader;
	}

	public <D extends SchemaRecord> ReadResult<D> readFromString(String location, Class<D> recordType) throws IOException {
		return readFromLocation(SourceLocation.fromString(location), recordType);
	}

	// Tries the recursive-only reader first and falls back to the iterative-only one
	public <D extends SchemaRecord> ReadResult<D> readAuto(ReadSource readSource) throws IOException {
		SchemaContext ctx = recursiveReader.map(readSource);
		// The iterative mapper runs on the same ReadSource when the recursive pass returns null or
		// a context whose valid flag is false; its context is then used as it is, with no further
		// check.
		if (ctx == null || !ctx.valid) {
			ctx = iterativeReader.map(readSource);
		}
		return readWith(readSource, ctx);
	}

	public <D extends SchemaRecord> ReadResult<D> readFromLocation(SourceLocation location, Class<D> recordType) throws IOException {
		RecordType.Type type = RecordType.Type.of(recordType);
		ReadSource source = new ReadSource(location, type);
		return readAuto(source);
	}

	public SchemaReader(SchemaFactory factory) {
		this(new SchemaMapper(factory.create()), factory);
	}

	private SchemaReader(SchemaMapper reader, SchemaFactory factory) {
		super(reader);
		this.reader = reader;

		// Each mode-specific mapper gets a fresh strategy from the factory, so setting a mode on
		// one never changes the default reader passed to super.
		this.iterativeReader = new SchemaMapper(factory.create());
		this.iterativeReader.setMode(ReaderMode.Mode.iterativeOnly);
		this.recursiveReader = new SchemaMapper(factory.create());
		this.recursiveReader.setMode(ReaderMode.Mode.recursiveOnly);
	}
}
