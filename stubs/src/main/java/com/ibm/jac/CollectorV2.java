/*
 * Stand-in for the host agent's CollectorV2 base class: a collector that describes its tables and
 * the operating systems it runs on, and returns one Message per table from executeV2().
 */
package com.ibm.jac;

import java.util.Vector;

public abstract class CollectorV2 extends Collector
{
	public abstract CollectorTable[] getTables();

	public abstract String[] getCompatibleOS();

	public abstract Message[] executeV2();

	public static class CollectorTable
	{
		private final String name;
		private final Vector columns = new Vector();

		public CollectorTable(String name)
		{
			this.name = name;
		}

		public void addColumn(Column column)
		{
			columns.addElement(column);
		}

		public Vector getColumns()
		{
			return columns;
		}

		public static class Column
		{
			private final String name;
			private final int sqlType;
			private final int length;

			public Column(String name, int sqlType, int length)
			{
				this.name = name;
				this.sqlType = sqlType;
				this.length = length;
			}

			public String getName()
			{
				return name;
			}
		}
	}
}
