/*
 * Checked exception that the client throws when connecting or sending fails, with or without the
 * underlying cause.
 */
package at.wellaza.util.dovado;

public class DovadoException extends Exception
{
	private static final long serialVersionUID = -5501222839298171314L;

	public DovadoException(String message)
	{
		super(message);
	}

	public DovadoException(Throwable e)
	{
		super(e);
	}

	public DovadoException(String message, Throwable e)
	{
		super(message, e);
	}
}
