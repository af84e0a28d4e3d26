<?xml version="1.0" encoding="UTF-8"?>
<!-- Texts of the Authenticator views (English). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:variable name="auth.username">User name</xsl:variable>
  <xsl:variable name="auth.password">Password</xsl:variable>
  <xsl:variable name="auth.rememberMe">Remember me</xsl:variable>
  <xsl:variable name="auth.login">Login</xsl:variable>
  <xsl:variable name="auth.logout">Logout</xsl:variable>
  <xsl:variable name="auth.loggedInAs">Logged in as</xsl:variable>
  <xsl:variable name="auth.passwordExpired">Your password has expired. Grace logins left:</xsl:variable>
  <xsl:variable name="auth.passwordChanged">Your password has been changed.</xsl:variable>
  <xsl:variable name="auth.changePassword">Change password</xsl:variable>
  <xsl:variable name="auth.secretStoreLocked">Your secret store is locked. Enter your previous password to unlock it.</xsl:variable>
  <xsl:variable name="auth.secretStoreOpen">Your secret store is unlocked.</xsl:variable>
  <xsl:variable name="auth.unlock">Unlock</xsl:variable>
  <xsl:variable name="auth.deleteSecrets">Delete secrets</xsl:variable>
  <xsl:variable name="auth.oldPassword">Previous password</xsl:variable>
  <xsl:variable name="auth.newPassword">New password</xsl:variable>
  <xsl:variable name="auth.currentPassword">Current password</xsl:variable>
  <xsl:variable name="auth.newPasswordAgain">Repeat the password</xsl:variable>
  <xsl:variable name="auth.back">Back to the portal</xsl:variable>
</xsl:stylesheet>
