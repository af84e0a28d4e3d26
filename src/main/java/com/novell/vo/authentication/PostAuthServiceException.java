package com.novell.vo.authentication;

/**
 * Signals a failure in a Post Authentication service.
 */
public class PostAuthServiceException extends LoginException {
  
  /**
   * As a LoginException subclass it carries an error code that defaults to 0.
   */
  public PostAuthServiceException() {
  }

  public PostAuthServiceException(String msg) {
    super(msg);
  }
}
