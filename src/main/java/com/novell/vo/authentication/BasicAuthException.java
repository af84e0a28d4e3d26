/*
 * A LoginException subtype with no state of its own; its constructor passes no message upward.
 */
package com.novell.vo.authentication;

public class BasicAuthException extends LoginException
{
  public BasicAuthException()
  {
     super();
  }
}
