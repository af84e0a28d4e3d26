<?xml version="1.0" encoding="UTF-8"?>
<!-- Wizard step DirectoryConfigSummary: what the configuration will do; NEXT starts it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/Summary">
    <html><head><title>Portal configuration: summary</title></head><body>
      <h1>Summary</h1>
      <ul>
        <xsl:for-each select="PARAMETER_ITEM">
          <li><xsl:value-of select="Description"/>
            <xsl:for-each select="Item"><br/><xsl:value-of select="."/></xsl:for-each></li>
        </xsl:for-each>
      </ul>
      <form method="post">
        <input type="hidden" name="ACTION" value="Summary"/>
        <input type="submit" name="NEXT" value="Configure"/>
      </form>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
