<?xml version="1.0" encoding="UTF-8"?>
<!-- View of the ErrorGadget: the message AdminAPI.writeErrorData writes. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="com.novell.vo.ErrorMessage">
    <div class="error">
      <b><xsl:value-of select="$error.title"/></b>
      <p><xsl:value-of select="SystemMessage"/></p>
      <xsl:if test="UserMessage">
        <p><xsl:value-of select="UserMessage"/></p>
      </xsl:if>
      <a href="portal"><xsl:value-of select="$error.back"/></a>
    </div>
  </xsl:template>
</xsl:stylesheet>
