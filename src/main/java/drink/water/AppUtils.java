/*
 * Holds one static helper for closing resources; a failure in close() is lost, so callers never
 * learn of it.
 */
package drink.water;

import java.io.Closeable;
import java.io.IOException;

public class AppUtils
{
	/**
	 * Closes c, ignoring null and any IOException.
	 */
	public static void closeQuietly(Closeable c)
	{
		if (c == null)
		{
			return;
		}
		try
		{
			c.close();
		}
		catch (IOException e)
		{
		}
	}
}
