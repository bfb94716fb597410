/*
 * Collects the connection settings, starting from defaults (empty host, default port, admin
 * credentials), and hands itself to the client's constructor, which reads and trims these fields.
 * Every constructor and setter ignores null and keeps the earlier value, and each setter returns
 * the builder for chaining.
 */
package at.wellaza.util.dovado;

public class DovadoBuilder
{
	protected String host = "";
	protected Integer port = Constants.IP_PORT;
	
	protected String user = "admin";
	protected String pass = "admin";
	
	public DovadoBuilder()
	{
		this(null, null);
	}
	
	public DovadoBuilder(String host)
	{
		this(host, null);
	}
	
	public DovadoBuilder(String host, Integer port)
	{
		if (host != null)
		{
			this.host = host;
		}
		if (port != null)
		{
			this.port = port;
		}
	}
	
	public DovadoBuilder setHost(String host)
	{
		if (host != null)
		{
			this.host = host;
		}
		
		return this;
	}
	
	public DovadoBuilder setPort(Integer port)
	{
		if (port != null)
		{
			this.port = port;
		}
		
		return this;
	}
	
	public DovadoBuilder setUsername(String user)
	{
		if (user != null)
		{
			this.user = user;
		}
		
		return this;
	}
	
	public DovadoBuilder setPassword(String pass)
	{
		if (pass != null)
		{
			this.pass = pass;
		}
		
		return this;
	}
	
	/**
	 * Makes a new client on each call; with the default empty host, that client's connect throws,
	 * so set a host first.
	 */
	public Dovado build()
	{
		return new Dovado(this);
	}
}
