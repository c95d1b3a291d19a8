/*
 * Checked exception that carries a message and the cause of a failed HTTP request, as
 * UserAgentTest expects.
 */
package drink.water.http;

public class HttpRequestException extends Exception
{
	public HttpRequestException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
