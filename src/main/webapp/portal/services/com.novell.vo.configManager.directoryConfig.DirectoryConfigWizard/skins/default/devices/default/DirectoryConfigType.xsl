<?xml version="1.0" encoding="UTF-8"?>
<!-- Wizard step DirectoryConfigType: typical (defaults) or custom install. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/Type">
    <html><head><title>Portal configuration: type</title></head><body>
      <h1>Type of configuration</h1>
      <form method="post">
        <p><input type="radio" name="PARAMETER_TYPE" value="TYPE_TYPICAL">
            <xsl:if test="PARAMETER_TYPE = 'TYPE_TYPICAL'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
          </input> Typical</p>
        <p><input type="radio" name="PARAMETER_TYPE" value="TYPE_CUSTOM">
            <xsl:if test="PARAMETER_TYPE = 'TYPE_CUSTOM'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
          </input> Custom</p>
        <input type="submit" name="NEXT" value="Next"/>
      </form>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
