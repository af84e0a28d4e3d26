package com.novell.vo.configManager;

import java.io.IOException;
import java.io.Serializable;

/**
 * This is an exception created specially for the ParseFilter utility. The
 * exception carries a message and an integer value.
 */
public class ParseFilterException extends IOException implements Serializable
{
	/**
	 * Both values passed to the constructor are kept as public fields; par1 is also the exception
	 * message.
	 */
	public String m_par1 = null;
	public int m_par2 = 0;

	/**
	 * Constructor
	 */
	public ParseFilterException(String par1, int par2)
	{
		super(par1);

		m_par1 = par1;
		m_par2 = par2;
	}
}
