/*
 * Command-line demo that builds one client, prints the four info facts and, optionally, sends one
 * SMS. It disconnects in a finally block even when a call throws.
 */
package at.wellaza.util.dovado.example;

import at.wellaza.util.dovado.Dovado;
import at.wellaza.util.dovado.DovadoBuilder;
import at.wellaza.util.dovado.DovadoException;

/**
 * Arguments: HOST PORT USER PASS [NUMBER TEXT]. Prints the router's facts, sends the SMS when
 * given, and disconnects.
 */
public class DovadoExample
{
	public static void main(String[] args) throws DovadoException
	{
		if (args.length < 4)
		{
			System.err.println("Arguments: HOST PORT USER PASS [NUMBER TEXT]");
			System.exit(2);
		}

		// A non-numeric PORT throws NumberFormatException.
		Dovado dovado = new DovadoBuilder(args[0], Integer.valueOf(args[1])).setUsername(args[2]).setPassword(args[3]).build();
		try
		{
			System.out.println("Name:        " + dovado.getName());
			System.out.println("Version:     " + dovado.getVersion());
			System.out.println("Time:        " + dovado.getTime());
			System.out.println("External IP: " + dovado.getExternalIP());
			// Both NUMBER and TEXT are needed; a lone NUMBER is ignored.
			if (args.length > 5)
			{
				System.out.println("SMS sent:    " + dovado.sendSMS(args[4], args[5]));
			}
		}
		finally
		{
			dovado.disconnect();
		}
	}
}
