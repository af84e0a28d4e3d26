<?xml version="1.0" encoding="UTF-8"?>
<!-- Full page view of the Authenticator gadget (FULLPAGE=branding, NPState=fullpage) for a logged
     in user: the password change form (PasswordChangePrompt / PasswordChangeRequest) with its
     message, the confirmation once the password is changed, and the secret store unlock form
     while the store is locked (SS_State SSLocked / SSLockedPrompt) with its message. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="com.novell.vo.authentication.Authenticator">
    <xsl:variable name="gid" select="ancestor::Gadget[1]/@id"/>
    <xsl:choose>
      <xsl:when test="PasswordChanged='true'">
        <div><xsl:value-of select="$auth.passwordChanged"/></div>
      </xsl:when>
      <xsl:when test="PasswordExpired='true'">
        <xsl:if test="CHANGEPASSWORD_MESSAGE">
          <div class="error"><xsl:value-of select="CHANGEPASSWORD_MESSAGE"/></div>
        </xsl:if>
        <xsl:if test="PasswordExpiredInfoText">
          <div><xsl:value-of select="PasswordExpiredInfoText"/></div>
        </xsl:if>
        <form name="changePassword" method="post" action="portal">
          <xsl:call-template name="auth.fullpageFields">
            <xsl:with-param name="gid" select="$gid"/>
          </xsl:call-template>
          <input type="hidden" name="PasswordChangeRequest" value="true"/>
          <xsl:call-template name="auth.passwordFields">
            <xsl:with-param name="newLabel" select="$auth.newPassword"/>
          </xsl:call-template>
          <input type="submit" value="{$auth.changePassword}"/>
        </form>
      </xsl:when>
      <xsl:when test="SS_State='SSLocked' or SS_State='SSLockedPrompt'">
        <xsl:if test="SS_MESSAGE">
          <div class="error"><xsl:value-of select="SS_MESSAGE"/></div>
        </xsl:if>
        <div><xsl:value-of select="$auth.secretStoreLocked"/></div>
        <form name="secretStore" method="post" action="portal">
          <xsl:call-template name="auth.fullpageFields">
            <xsl:with-param name="gid" select="$gid"/>
          </xsl:call-template>
          <xsl:call-template name="auth.passwordFields">
            <xsl:with-param name="newLabel" select="$auth.currentPassword"/>
          </xsl:call-template>
          <input type="submit" name="unlockSS" value="{$auth.unlock}"/>
          <xsl:text> </xsl:text>
          <input type="submit" name="deleteSS" value="{$auth.deleteSecrets}"/>
        </form>
      </xsl:when>
      <xsl:when test="SS_State='SSOkay'">
        <xsl:if test="SS_MESSAGE">
          <div><xsl:value-of select="SS_MESSAGE"/></div>
        </xsl:if>
        <div><xsl:value-of select="$auth.secretStoreOpen"/></div>
      </xsl:when>
    </xsl:choose>
    <a href="portal"><xsl:value-of select="$auth.back"/></a>
  </xsl:template>

  <!-- Keeps the next request on this full page. -->
  <xsl:template name="auth.fullpageFields">
    <xsl:param name="gid"/>
    <input type="hidden" name="GI_ID" value="{$gid}"/>
    <input type="hidden" name="FULLPAGE" value="branding"/>
    <input type="hidden" name="NPState" value="fullpage"/>
  </xsl:template>

  <xsl:template name="auth.passwordFields">
    <xsl:param name="newLabel"/>
    <table>
      <tr><td><xsl:value-of select="$auth.oldPassword"/></td><td><input type="password" name="oldpw"/></td></tr>
      <tr><td><xsl:value-of select="$newLabel"/></td><td><input type="password" name="newpw"/></td></tr>
      <tr><td><xsl:value-of select="$auth.newPasswordAgain"/></td><td><input type="password" name="newpw2"/></td></tr>
    </table>
  </xsl:template>
</xsl:stylesheet>
