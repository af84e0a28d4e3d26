<?xml version="1.0" encoding="UTF-8"?>
<!-- Progress page while ConfigurationThread runs each step's doConfig; it reloads itself until the final
     summary comes. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/Progress">
    <html><head><title>Portal configuration: in progress</title>
      <meta http-equiv="refresh" content="2;url={PARAMETER_WEB_APP_SERVER_CONTEXT_PATH}/servlet/configure"/>
    </head><body>
      <h1>Configuring</h1>
      <p><xsl:value-of select="PARAMETER_MESSAGE"/></p>
      <form method="post"><input type="submit" value="Refresh"/></form>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
