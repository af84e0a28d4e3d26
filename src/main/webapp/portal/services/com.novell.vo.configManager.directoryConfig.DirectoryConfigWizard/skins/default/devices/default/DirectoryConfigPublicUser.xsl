<?xml version="1.0" encoding="UTF-8"?>
<!-- Wizard step DirectoryConfigPublicUser: the user the portal shows public pages as. A QUERY_* error asks
     whether to create the user or its container. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/PublicUser">
    <html><head><title>Portal configuration: public user</title></head><body>
      <h1>Public user</h1>
      <xsl:if test="ERROR"><p class="error">Error: <xsl:value-of select="ERROR"/></p></xsl:if>
      <xsl:if test="ERROR = 'QUERY_CREATE_USER' or ERROR = 'QUERY_CREATE_CONTEXT'">
        <form method="post">
          <xsl:if test="PARAMETER_PUBLIC_USER_CONTAINER_DN"><p>Container: <xsl:value-of select="PARAMETER_PUBLIC_USER_CONTAINER_DN"/></p></xsl:if>
          <input type="hidden" name="ACTION">
            <xsl:attribute name="value">
              <xsl:choose><xsl:when test="ERROR = 'QUERY_CREATE_USER'">QueryCreate</xsl:when><xsl:otherwise>QueryCreateContext</xsl:otherwise></xsl:choose>
            </xsl:attribute>
          </input>
          <input type="submit" name="NEXT" value="Yes, create it"/>
        </form>
      </xsl:if>
      <form method="post">
        <p>DN <input type="text" name="PARAMETER_PUBLIC_USER_DN" value="{PARAMETER_PUBLIC_USER_DN}"/></p>
        <p>Password <input type="password" name="PARAMETER_PUBLIC_USER_PASSWORD" value="{PARAMETER_PUBLIC_USER_PASSWORD}"/></p>
        <input type="submit" name="NEXT" value="Next"/>
      </form>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
