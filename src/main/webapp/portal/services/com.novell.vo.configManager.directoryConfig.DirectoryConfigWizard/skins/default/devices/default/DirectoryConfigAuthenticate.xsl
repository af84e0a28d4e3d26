<?xml version="1.0" encoding="UTF-8"?>
<!-- Wizard step DirectoryConfigAuthenticate: the directory address and the administrator who logs in to it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/Authenticate">
    <html><head><title>Portal configuration: directory login</title></head><body>
      <h1>Directory login</h1>
      <xsl:if test="ERROR"><p class="error">Error: <xsl:value-of select="ERROR"/></p></xsl:if>
      <form method="post">
        <xsl:choose>
          <xsl:when test="PARAMETER_PSP">
            <p>Directory: <xsl:value-of select="PARAMETER_SERVER_LDAP"/>:<xsl:value-of select="PARAMETER_SERVER_LDAP_PORT"/>
              (SSL <xsl:value-of select="PARAMETER_SERVER_LDAP_SSL"/>)</p>
          </xsl:when>
          <xsl:otherwise>
            <p>Server <input type="text" name="PARAMETER_SERVER_LDAP" value="{PARAMETER_SERVER_LDAP}"/>
              Port <input type="text" name="PARAMETER_SERVER_LDAP_PORT" value="{PARAMETER_SERVER_LDAP_PORT}"/>
              (<xsl:value-of select="PARAMETER_SERVER_LDAP_PORT_DEFAULT"/>, SSL <xsl:value-of select="PARAMETER_SERVER_LDAP_PORT_SSL"/>)</p>
            <p><input type="checkbox" name="PARAMETER_SERVER_LDAP_SSL" value="true">
                <xsl:if test="PARAMETER_SERVER_LDAP_SSL = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
              </input> SSL</p>
          </xsl:otherwise>
        </xsl:choose>
        <p>Administrator DN <input type="text" name="PARAMETER_ADMIN_DN" value="{PARAMETER_ADMIN_DN}"/></p>
        <p>Password <input type="password" name="PARAMETER_ADMIN_PASSWORD"/></p>
        <input type="submit" name="NEXT" value="Next"/>
      </form>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
