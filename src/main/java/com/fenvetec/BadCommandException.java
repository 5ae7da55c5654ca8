/*
 * Checked exception with an optional message, passed straight to Exception.
 */
package com.fenvetec;

public class BadCommandException extends Exception
{
	public BadCommandException()
	{
		super();
	}

	public BadCommandException(String strMessage)
	{
		super(strMessage);
	}
}
