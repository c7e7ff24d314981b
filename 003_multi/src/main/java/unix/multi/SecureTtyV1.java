package unix.multi;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Reports each terminal listed in /etc/securetty as one row of UNIX_SECURETTY_V1.
 */
public class SecureTtyV1 extends CollectorV2
{
	static private final int RELEASE = 1;
	private final static String [] TABLENAME = new String [] {"UNIX_SECURETTY_V1"};
	static private final String DESCRIPTION = "Description: Collects the list of terminals from the /etc/securetty file from which the root user can login.";

	/**
	 * Entry i holds the columns of table i in TABLENAME, so both arrays must keep the same length.
	 */
	private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION =new CollectorV2.CollectorTable.Column[][]
	{
		{
			new CollectorV2.CollectorTable.Column("TTY_NAME", 12, 100) 
		}
	};

	private static final String [] COMPATIBLE_OS_ARRAY = new String[] 
	{
		"Linux",
		"HP-UX"
	};

	private static final String DEFAULT_SECURETTY_LOCATION = "/etc/securetty";
	private static final String COMMENT_CHAR = "#";
	/**
	 * Constructor for SecureTtyV1
	 */
	public SecureTtyV1()
	{
		super();

	}

	/**
	 * This collector runs on Linux and HP-UX.
	 * @see com.ibm.jac.CollectorV2#getCompatibleOS()
	 */
	public String[] getCompatibleOS()
	{
		return COMPATIBLE_OS_ARRAY;
	}

	/**
	 * @see com.ibm.jac.CollectorV2#getTables()
	 */
	public CollectorTable[] getTables()
	{
		// Columns are added in TABLE_DEFINITION order, which fixes the order of the header row in
		// executeV2.
		CollectorTable[] tableArray = new CollectorTable[TABLENAME.length];

		for (int i = 0; i < TABLENAME.length; i++)
		{
			tableArray[i] = new CollectorTable(TABLENAME[i]);

			for (int col = 0; col < TABLE_DEFINITION[i].length; col++)
			{
				tableArray[i].addColumn(TABLE_DEFINITION[i][col]);
			}
		}

		return tableArray;
	}

	/**
	 * @see com.ibm.jac.CollectorV2#getReleaseNumber()
	 */
	public int getReleaseNumber()
	{
		return RELEASE;
	}

	/**
	 * @see com.ibm.jac.CollectorV2#getDescription()
	 */
	public String getDescription()
	{
		return DESCRIPTION;
	}

	/**
	 * @see com.ibm.jac.CollectorV2#getParameters()
	 */
	public Vector getParameters()
	{
		return new Vector();
	}

	/**
	 * @see com.ibm.jac.CollectorV2#executeV2()
	 */
	public Message[] executeV2()
	{
		final String METHOD = "executeV2";
		this.entry( this, METHOD );

		// Set up the Message objects for the collector, one per table,
		// each starting with a row of column names.
		Message [] preExecuteMessages = new Message[TABLENAME.length];
		Vector [] columnVectors = new Vector[TABLENAME.length];
		CollectorTable [] tableArray = getTables();

		for( int i = 0; i < TABLENAME.length; i++ )
		{
			// Row zero of each table's data is the column-name header, and data rows follow it.
			preExecuteMessages[i] = new Message(TABLENAME[i]);
			columnVectors[i] = tableArray[i].getColumns();

			// Names of the columns for this table
			String[] columnNamesStrArray = new String[columnVectors[i].size()];

			for (int col = 0; col < columnVectors[i].size(); col++)
			{
				columnNamesStrArray[col] = ((CollectorTable.Column) columnVectors[i].elementAt(col)).getName();
			}

			// Add the column names to the data
			preExecuteMessages[i].getDataVector().addElement(columnNamesStrArray);
		}

		// required data has been gathered, function specific code should start here

		BufferedReader fr = null;
		
		try
		{
			// While executing, we hit 1 of 3 potential "fatal" errors.
			// We handle each one with a fatal errorMessage, and immediately return.
			
			String line;
			String fileName = DEFAULT_SECURETTY_LOCATION;
			
			// Check to see if the file exists:
			File securettyFile = new File(fileName);
			// A missing file is not an error. A warning is logged and each table is returned with
			// its header row only.
			if ( !securettyFile.exists() )
			{
				logMessage( "HCVHC0011W", "com.ibm.jac.msg.CollectorMessages", 
							"File {0} does not exist.", new Object [] {fileName} );
				exit( this, METHOD );
				return preExecuteMessages;
			}
			try
			{
				// Opening can still fail after the exists check, for example on a directory. Then
				// only the error message is returned.
				fr = new BufferedReader(new FileReader(fileName));
			}
			catch( FileNotFoundException ffe )
			{
				this.stackTrace( ffe, this, METHOD );
				exit( this, METHOD );
				return new Message[] { this.errorMessage( "HCVHC0001E",
														  "com.ibm.jac.msg.CollectorMessages",
														  "An error occurred opening the file {0}.",
														  new Object [] {fileName} ) };
			}
			
			// Parse the data.
			
			boolean hasBadData = true;
			while( (line = fr.readLine()) != null )
			{
				// Blank lines and lines starting with # after trimming are skipped. A # later in a
				// line stays in the stored name.
				line = line.trim();
				if( line.length() > 0 && !line.startsWith(COMMENT_CHAR) )
				{
					// Sized to the column count, so any added column stays null.
					Object[] rowData = new Object[TABLE_DEFINITION[0].length];
					
					rowData[0] = line;
					
					hasBadData = false;
					preExecuteMessages[0].getDataVector().addElement(rowData);
				}
			}

			
			// A file with only blanks and comments gives a warning, not an error.
			if( hasBadData )
			{
				logMessage( "HCVHC0029W", "com.ibm.jac.msg.CollectorMessages",
							"The file {0} exists but does not contain any valid data.", 
							new Object [] {fileName} );
			}
		}
		catch( IOException ioe )
		{
			this.stackTrace( ioe, this, METHOD );
			exit(this, METHOD);
			// A read failure discards rows already collected.
			return new Message[]{this.errorMessage( "HCVHC0002E", 
													"com.ibm.jac.msg.CollectorMessages",
													"An error occurred reading the file {0}.",
													new Object [] {DEFAULT_SECURETTY_LOCATION} )};
		}
		catch( Exception ex )
		{
			this.stackTrace( ex, this, METHOD );
			exit(this, METHOD);
			return new Message[]{this.errorMessage( "HCVHC0000E",
													"com.ibm.jac.msg.CollectorMessages",
													"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
													new Object [] {this.getClass().getName(), 
																   METHOD, 
																   ex.getClass().getName()} )};
		}
		finally
		{
			// Runs on every path, including early returns. A failed close is ignored because the
			// result is already decided.
			try
			{
				if (fr != null)
				{
					fr.close();
				}
			}
			catch (Exception ex)
			{
				// Nothing we can do at this point!
			}
		}


		/*
		 * The collector should always "exit" after performing an operation that is not
		 * expected to exit prematurely
		 */
		exit( this, METHOD );
		return preExecuteMessages;
	}
}
