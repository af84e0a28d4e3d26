<?xml version="1.0" encoding="UTF-8"?>
<!-- Wizard step DirectoryConfigLDAP: shown only when the directory connection or version check failed. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/LDAP">
    <html><head><title>Portal configuration: directory</title></head><body>
      <h1>Directory</h1>
      <p class="error">Error: <xsl:value-of select="ERROR"/></p>
      <form method="post">
        <input type="hidden" name="ACTION" value="QueryContinue"/>
        <input type="submit" name="NEXT" value="Continue anyway"/>
      </form>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
