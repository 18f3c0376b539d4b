package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Expands gzip data: bodies sent with Content-Encoding gzip, and the keyword and stored-page
 * answers.
 */
public final class Compression
{
	public static byte[] expand(byte[] data) throws IOException
	{
		// The constructor reads the gzip header at once, so data that is not gzip throws
		// IOException here.
		GZIPInputStream input = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Only -1 marks the end of the stream.
		while ((len = input.read(buffer, 0, buffer.length)) != -1)
		{
			output.write(buffer, 0, len);
		}
		input.close();
		return output.toByteArray();
	}
}
