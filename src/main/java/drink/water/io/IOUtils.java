/*
 * Buffers a whole stream in memory, then decodes it as UTF-8.
 */
package drink.water.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils
{
	/**
	 * Reads the stream to its end as UTF-8; the caller closes it.
	 */
	public static String toString(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
		{
			out.write(buf, 0, n);
		}
		// Decoding happens once at the end, so a multibyte character split across two reads stays
		// intact.
		return out.toString("UTF-8");
	}
}
