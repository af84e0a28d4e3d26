package com.novell.vo.debug;

import com.novell.vo.event.DefaultPortalEventImpl;

import java.text.DateFormat;
import java.util.Date;

/**
 * A portal event carrying the level, source tag, message and optional throwable of one debug
 * entry. Setters ignore null, so a field keeps its default or earlier value when null is passed.
 */
public class DebugLogEvent
extends DefaultPortalEventImpl
{
	/**
	 * This default applies only to events created by a subclass that does not set the level. The
	 * constructor always overwrites it.
	 */
	protected int debugLevel = Debug.LOG_MED;
	protected String sourceTag = "Unknown";
	protected String debugMessage = null;
	protected Throwable exception = null;

	public static final String XML_TAG = "DebugLogEvent";



	public DebugLogEvent( int iDebugLevel, String sTag, String sDebugMessage, Throwable t )
	{

		setDebugLevel( iDebugLevel );
		setSourceTag( sTag );
		setDebugMessage( sDebugMessage );
		setException( t );

	} // Constructor(int,String,String,Throwable)


	
	/**
	 * Sets the debug level for this exception event
	 */
	public void setDebugLevel( int iDebugLevel )
	{
		debugLevel = iDebugLevel;	
	}



	/**
	 * Sets the source tag for this exception event
	 */
	public void setSourceTag( String sTag )
	{
		if( sTag != null )
		{
			sourceTag = sTag;	
		}
	}



	/**
	 * Sets the debug message for this exception event
	 */
	public void setDebugMessage( String sDebugMessage )
	{
		if( sDebugMessage != null )
		{
			debugMessage = sDebugMessage;
		}
	}



	/**
	 * Sets the exception for this exception event
	 */
	public void setException( Throwable t )
	{
		if( t != null )
		{
			exception = t;
		}
	}



	/**
	 * Gets the debug level for this exception event
	 */
	public int getDebugLevel()
	{
		return( debugLevel );
	}



	/**
	 * Get the source tag for this exception event
	 */
	public String getSourceTag()
	{
		return( sourceTag );
	}



	/**
	 * Get the debug messagee for this exception event
	 */
	public String getDebugMessage()
	{
		return( debugMessage );
	}



	/**
	 * Get the exception for this exception event
	 */
	public Throwable getException()
	{
		return( exception );
	}



	/**
	 * Gets the debug message and the exception as a string
	 */
	public String toString()
	{
		StringBuffer sb = null;

		// create a nice date string
		java.util.Date date = new java.util.Date( getTimeStamp() );
		// The format depends on the default locale, so date strings in the log differ between
		// servers.
		DateFormat df = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM );


		sb = new StringBuffer();

		// prepend the date
		sb.append( df.format( date ) ).append("::");

		if( debugMessage != null )
		{
			sb.append( debugMessage );
			// The "::" separator is added only when both a message and an exception are present,
			// so "msg::exc", "msg" and "exc" are all possible results.
			if( exception != null )
			{
				sb.append( "::" );
			}
		}

		if( exception != null )
		{
			sb.append( exception.getLocalizedMessage() );
		}


		return( sb.toString() );

	} // toString()



	/**
	 * Gets the debug message and the exception as a string, without the date
	 */
	public String toStringNoDate()
	{
		StringBuffer sb = null;

		sb = new StringBuffer();

		if( debugMessage != null )
		{
			sb.append( debugMessage );
			if( exception != null )
			{
				sb.append( "::" );
			}
		}

		if( exception != null )
		{
			sb.append( exception.getLocalizedMessage() );
		}


		return( sb.toString() );

	} // toStringNoDate()


	
	/**
	 * Generates the XML markup for this event's tag and contents
	 */
	public String toXML()
	{
		StringBuffer sb;

		sb = new StringBuffer();

		// tag begin
		sb.append( "<" ).append( XML_TAG );

		// tag contents' attributes
		sb.append( " sourceTag=\"" ).append( sourceTag ).append( "\"><![CDATA[" );

		// toString includes the exception stuff
		sb.append( this.toString() );


		// tag end
		sb.append( "]]>" ).append( "</" ).append( XML_TAG ).append( ">" );


		return( sb.toString() );

	} // toXML()


} // class DebugLogEvent
