<?xml version="1.0" encoding="UTF-8"?>
<!-- View of the Authenticator gadget. Logged out: the login form (with the list of matching user
     DNs when a contextless login found several), and the login error. Logged in: the user, a
     logout button, a link to the password change page, the password expiry warning and, while
     the secret store is locked, a button to its unlock page. The forms post to the portal servlet
     with the gadget's GI_ID; the password change and unlock pages are the gadget's full page
     (FULLPAGE=branding, NPState=fullpage, rendered by fullpage.xsl). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="com.novell.vo.authentication.Authenticator">
    <xsl:variable name="gid" select="ancestor::Gadget[1]/@id"/>
    <xsl:if test="ERROR">
      <div class="error"><xsl:value-of select="ERROR"/></div>
    </xsl:if>
    <xsl:if test="ErrorEx">
      <div class="error"><xsl:value-of select="ErrorEx"/></div>
    </xsl:if>
    <xsl:choose>
      <xsl:when test="State='StateLoggedIn' or State='NetIdentityLogin'">
        <xsl:if test="PasswordExpired='true'">
          <div class="error"><xsl:value-of select="$auth.passwordExpired"/><xsl:text> </xsl:text><xsl:value-of select="GraceRemaining"/></div>
        </xsl:if>
        <form name="logout" method="post" action="portal">
          <input type="hidden" name="GI_ID" value="{$gid}"/>
          <xsl:value-of select="$auth.loggedInAs"/><xsl:text> </xsl:text>
          <b><xsl:value-of select="USERINFO/CN"/></b><xsl:text> </xsl:text>
          <input type="submit" name="logoutButton" value="{$auth.logout}"/>
        </form>
        <a href="portal?GI_ID={$gid}&amp;FULLPAGE=branding&amp;NPState=fullpage&amp;PasswordChangePrompt=true"><xsl:value-of select="$auth.changePassword"/></a>
        <xsl:if test="SS_State='SSLocked' or SS_State='SSLockedPrompt'">
          <form name="secretStore" method="post" action="portal">
            <input type="hidden" name="GI_ID" value="{$gid}"/>
            <input type="hidden" name="FULLPAGE" value="branding"/>
            <input type="hidden" name="NPState" value="fullpage"/>
            <div class="error"><xsl:value-of select="$auth.secretStoreLocked"/></div>
            <input type="submit" name="displayPrompts" value="{$auth.unlock}"/>
          </form>
        </xsl:if>
      </xsl:when>
      <xsl:otherwise>
        <form name="login" method="post" action="portal">
          <input type="hidden" name="GI_ID" value="{$gid}"/>
          <table>
            <tr>
              <td><label for="username"><xsl:value-of select="$auth.username"/></label></td>
              <td>
                <xsl:choose>
                  <xsl:when test="USER_DN_LIST/USER_DN">
                    <select id="username" name="username">
                      <xsl:for-each select="USER_DN_LIST/USER_DN">
                        <option value="{.}"><xsl:value-of select="."/></option>
                      </xsl:for-each>
                    </select>
                  </xsl:when>
                  <xsl:otherwise>
                    <input type="text" id="username" name="username"/>
                  </xsl:otherwise>
                </xsl:choose>
              </td>
            </tr>
            <tr>
              <td><label for="password"><xsl:value-of select="$auth.password"/></label></td>
              <td><input type="password" id="password" name="password"/></td>
            </tr>
            <xsl:if test="ShowRememberMe='true'">
              <tr>
                <td></td>
                <td><input type="checkbox" id="REMEMBER_ME" name="REMEMBER_ME" value="true"/>
                  <label for="REMEMBER_ME"><xsl:value-of select="$auth.rememberMe"/></label></td>
              </tr>
            </xsl:if>
            <tr>
              <td></td>
              <td><input type="submit" name="loginButton" value="{$auth.login}"/></td>
            </tr>
          </table>
        </form>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
