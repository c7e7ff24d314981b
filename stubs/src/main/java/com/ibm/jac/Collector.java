/*
 * Stand-in for the host agent's Collector base class: holds the parameter values the host hands
 * in, writes the collector's log lines to standard error and builds error Messages.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public abstract class Collector
{
	private final Map parameterValues = new HashMap();

	public abstract String getDescription();

	public abstract Vector getParameters();

	public abstract int getReleaseNumber();

	/**
	 * The host's part: hands in the values given for one parameter.
	 */
	public void setParameterValues(String name, Vector values)
	{
		parameterValues.put(name, values);
	}

	/**
	 * The Vector handed in under the name, itself, so that a collector may edit it in place.
	 */
	public Vector getParameterValues(String name)
	{
		Vector values = (Vector) parameterValues.get(name);
		if (values == null)
		{
			values = new Vector();
			parameterValues.put(name, values);
		}
		return values;
	}

	public void entry(Object source, String method)
	{
		log("entry " + source.getClass().getName() + "." + method);
	}

	public void exit(Object source, String method)
	{
		log("exit " + source.getClass().getName() + "." + method);
	}

	public void logMessage(String id, String catalog, String text, Object[] args)
	{
		log(id + " " + MessageFormat.format(text, args));
	}

	public Message errorMessage(String id, String catalog, String text, Object[] args)
	{
		return errorMessage(new LocalizedException(id, catalog, text, args));
	}

	public Message errorMessage(LocalizedException exception)
	{
		Message message = new Message(exception.id);
		message.getDataVector().addElement(new Object[] { exception.getMessage() });
		return message;
	}

	public void stackTrace(Throwable throwable, Object source, String method)
	{
		log("exception in " + source.getClass().getName() + "." + method);
		throwable.printStackTrace();
	}

	private static void log(String line)
	{
		System.err.println(line);
	}
}
