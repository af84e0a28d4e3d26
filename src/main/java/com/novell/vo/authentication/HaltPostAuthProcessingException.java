package com.novell.vo.authentication;

/**
 * Exception indicating that any remaining services within this post authentication pass should not be called.
 * This does not fail the authentication, just the post authentication services for the current pass.
 *
 */
public class HaltPostAuthProcessingException extends PostAuthServiceException
{
  
  /**
   * Constructs a HaltPostAuthProcessingException
   */
  public HaltPostAuthProcessingException()
  { 
    // Both constructors only pass through to PostAuthServiceException. Callers tell this subtype
    // apart by its type alone.
    super();
  }

  /**
   * Constructs a HaltPostAuthProcessingException with the specified detail message.
   *
   * @param s		the detail message.
   */
  public HaltPostAuthProcessingException(String s)
  { 
    super(s);
  }
}
