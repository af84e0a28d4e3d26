<?xml version="1.0" encoding="UTF-8"?>
<!-- Wizard step DirectoryConfigPCO: pick an existing portal configuration object or give the new one's DN,
     password and description. A QUERY_* error asks a question; its form answers with the matching ACTION. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/PCO">
    <html><head><title>Portal configuration: portal object</title></head><body>
      <h1>Portal configuration object</h1>
      <xsl:if test="ERROR"><p class="error">Error: <xsl:value-of select="ERROR"/></p></xsl:if>
      <xsl:variable name="query">
        <xsl:choose>
          <xsl:when test="ERROR = 'QUERY_UPGRADE_PCO'">QueryUpgradePCO</xsl:when>
          <xsl:when test="ERROR = 'QUERY_ATTACH_NEWER_PCO'">QueryAttachNewerPCO</xsl:when>
          <xsl:when test="ERROR = 'QUERY_ATTACH_PCO'">QueryAttachPCO</xsl:when>
          <xsl:when test="ERROR = 'QUERY_CREATE_CONTEXT'">QueryCreateContext</xsl:when>
        </xsl:choose>
      </xsl:variable>
      <xsl:if test="$query != ''">
        <form method="post">
          <xsl:if test="PARAMETER_PCO_CONTAINER_DN"><p>Container: <xsl:value-of select="PARAMETER_PCO_CONTAINER_DN"/></p></xsl:if>
          <input type="hidden" name="ACTION" value="{$query}"/>
          <input type="submit" name="NEXT" value="Yes"/>
        </form>
      </xsl:if>
      <form method="post">
        <xsl:choose>
          <xsl:when test="PARAMETER_EXISTING_PCO">
            <input type="hidden" name="ACTION" value="SelectPCO"/>
            <xsl:for-each select="PARAMETER_EXISTING_PCO">
              <p><input type="radio" name="PARAMETER_PCO_DN" value="{PARAMETER_PCO_DN}"/>
                <xsl:value-of select="PARAMETER_PCO_DN"/> <xsl:value-of select="PARAMETER_PCO_VERSION"/>
                <xsl:text> </xsl:text><xsl:value-of select="PARAMETER_PCO_DESCRIPTION"/></p>
            </xsl:for-each>
            <p><input type="radio" name="PARAMETER_PCO_DN" value=""/> New portal object</p>
          </xsl:when>
          <xsl:otherwise>
            <p>DN <input type="text" name="PARAMETER_PCO_DN" value="{PARAMETER_PCO_DN}"/></p>
            <p>Password <input type="password" name="PARAMETER_PCO_PASSWORD" value="{PARAMETER_PCO_PASSWORD}"/></p>
            <p>Description <input type="text" name="PARAMETER_PCO_DESCRIPTION" value="{PARAMETER_PCO_DESCRIPTION}"/></p>
          </xsl:otherwise>
        </xsl:choose>
        <input type="submit" name="NEXT" value="Next"/>
      </form>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
