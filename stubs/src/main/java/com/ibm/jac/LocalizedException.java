/*
 * Stand-in for the host agent's LocalizedException: an error with a message id, a catalog and a
 * text whose {n} placeholders are filled from its args.
 */
package com.ibm.jac;

import java.text.MessageFormat;

public class LocalizedException extends Exception
{
	final String id;
	final String catalog;

	public LocalizedException(String id, String catalog, String text, Object[] args)
	{
		super(MessageFormat.format(text, args));
		this.id = id;
		this.catalog = catalog;
	}
}
