package unnamed;

import org.minidns.dnsname.DnsName;
import org.minidns.record.RRWithTarget;
import org.minidns.record.Record;

import java.io.DataInputStream;
import java.io.IOException;

// Name Servers
public class NameServerRecord extends RRWithTarget {

	public NameServerRecord(DnsName target) {
		super(target);
	}

	/**
	 * Reads only a DnsName from the stream, passing buf through unchanged.
	 */
	public static NameServerRecord fromStream(DataInputStream stream, byte[] buf) throws IOException {
		final DnsName target = DnsName.parse(stream, buf);
		return new NameServerRecord(target);
	}

	@Override
	public Record.TYPE getType() {
		return Record.TYPE.NS;
	}
}
