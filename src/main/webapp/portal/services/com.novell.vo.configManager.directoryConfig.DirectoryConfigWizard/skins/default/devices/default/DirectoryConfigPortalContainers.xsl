<?xml version="1.0" encoding="UTF-8"?>
<!-- Wizard step DirectoryConfigPortalContainers: the containers whose users may use the portal. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/Containers">
    <html><head><title>Portal configuration: containers</title></head><body>
      <h1>Portal containers</h1>
      <xsl:if test="ERROR"><p class="error">Error: <xsl:value-of select="ERROR"/></p></xsl:if>
      <form method="post">
        <input type="hidden" name="ACTION" value="Containers"/>
        <p>Directory<br/>
          <select name="CONTAINER" multiple="multiple" size="8">
            <xsl:for-each select="CONTAINER"><option value="{@DN}"><xsl:value-of select="@DN"/></option></xsl:for-each>
          </select></p>
        <p><input type="submit" name="EXPAND" value="Expand"/> <input type="submit" name="ADD" value="Add"/>
          <input type="submit" name="REMOVE" value="Remove"/></p>
        <p>Portal containers<br/>
          <select name="PORTAL_CONTAINER" multiple="multiple" size="8">
            <xsl:for-each select="PORTAL_CONTAINER"><option value="{@DN}"><xsl:value-of select="@DN"/></option></xsl:for-each>
          </select></p>
        <input type="submit" name="NEXT" value="Next"/>
      </form>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
