package com.novell.vo.authentication;

import java.io.Serializable;

/**
 * The object returned by the AuthenticationManager.getCredentials() method.
 * This object contains the user's username and password.
 *
 */

public class BasicCredentials implements Serializable
{
  /**
   * Both values are stored as given, null included. Because the class is Serializable, the
   * password is written out with the user name.
   */
  private String userNameString = null;
  private String passwordString = null;

  /**
   * Object constructor.
   *
   * @param userName The user name
   * @param password The password
   */
  public BasicCredentials(String userName, String password)
  {
    // Set this object's data.
    userNameString = userName;
    passwordString = password;
  }

  /**
   * Returns the stored user name.
   *
   * @return The user name.
   */
  public String getUserName()
  {
    return userNameString;
  }

  /**
   * Returns the stored password
   *
   * @return The password.
   */
  public String getPassword()
  {
    return passwordString;
  }
}
