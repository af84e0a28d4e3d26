<?xml version="1.0" encoding="UTF-8"?>
<!-- Full page view of the Authenticator gadget: password change and secret store unlock. -->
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
          <input type="hidden" name="GI_ID" value="{$gid}"/>
          <input type="hidden" name="NPState" value="fullpage"/>
          <input type="hidden" name="PasswordChangeRequest" value="true"/>
          <xsl:call-template name="auth.passwordFields"/>
          <input type="submit" value="{$auth.changePassword}"/>
        </form>
      </xsl:when>
      <xsl:when test="SS_State='SSLocked' or SS_State='SSLockedPrompt'">
        <xsl:if test="SS_MESSAGE">
          <div class="error"><xsl:value-of select="SS_MESSAGE"/></div>
        </xsl:if>
        <div><xsl:value-of select="$auth.secretStoreLocked"/></div>
        <form name="secretStore" method="post" action="portal">
          <input type="hidden" name="GI_ID" value="{$gid}"/>
          <input type="hidden" name="NPState" value="fullpage"/>
          <xsl:call-template name="auth.passwordFields"/>
          <input type="submit" name="unlockSS" value="{$auth.unlock}"/>
          <xsl:text> </xsl:text>
          <input type="submit" name="deleteSS" value="{$auth.deleteSecrets}"/>
        </form>
      </xsl:when>
      <xsl:otherwise>
        <a href="portal"><xsl:value-of select="$auth.back"/></a>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="auth.passwordFields">
    <table>
      <tr><td><xsl:value-of select="$auth.oldPassword"/></td><td><input type="password" name="oldpw"/></td></tr>
      <tr><td><xsl:value-of select="$auth.newPassword"/></td><td><input type="password" name="newpw"/></td></tr>
      <tr><td><xsl:value-of select="$auth.newPasswordAgain"/></td><td><input type="password" name="newpw2"/></td></tr>
    </table>
  </xsl:template>
</xsl:stylesheet>
