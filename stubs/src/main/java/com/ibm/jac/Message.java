/*
 * Stand-in for the host agent's Message class: one table of returned data, by name, whose data
 * vector holds the rows (row 0 the column names).
 */
package com.ibm.jac;

import java.util.Vector;

public class Message
{
	private final String name;
	private final Vector dataVector = new Vector();

	public Message(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public Vector getDataVector()
	{
		return dataVector;
	}
}
