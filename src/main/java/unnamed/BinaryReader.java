/*
 * Declares accessors for the parts of a binary response; each accessor may throw ClientException.
 */
package unnamed;

public interface BinaryReader {

	int getStatus() throws ClientException;

	int getCode() throws ClientException;

	int getLength() throws ClientException;

	byte[] getPayload() throws ClientException;

	int getFlag() throws ClientException;

	byte[] getRawData() throws ClientException;

}
