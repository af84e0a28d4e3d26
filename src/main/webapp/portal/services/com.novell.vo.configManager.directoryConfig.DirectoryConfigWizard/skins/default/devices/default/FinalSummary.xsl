<?xml version="1.0" encoding="UTF-8"?>
<!-- The configuration's results, then on to the start page (action START_PORTAL). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/Wizard">
    <html><head><title>Portal configuration: done</title></head><body>
      <h1>Configuration done</h1>
      <ul>
        <xsl:for-each select="PARAMETER_ITEM">
          <li><xsl:value-of select="Description"/>
            <xsl:for-each select="Item"><br/><xsl:value-of select="."/></xsl:for-each></li>
        </xsl:for-each>
      </ul>
      <form method="post" action="configure">
        <input type="hidden" name="com.novell.vo.configManager.directoryConfig.DirectoryConfigWizard_ActionFinished" value="START_PORTAL"/>
        <input type="submit" value="Finish"/>
      </form>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
