package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// Name Servers
public class NameServerRecord extends BaseRecord {

	public NameServerRecord(SourceLocation sourceLocation) {
		super(sourceLocation);
	}

	/**
	 * Reads only a SourceLocation from the stream, passing buf through unchanged.
	 */
	public static NameServerRecord fromStream(DataInputStream stream, byte[] buf) throws IOException {
		final SourceLocation sourceLocation = SourceLocation.fromStream(stream, buf);
		return new NameServerRecord(sourceLocation);
	}

	@Override
	public RecordType.Type getType() {
		return RecordType.Type.NS;
	}
}
