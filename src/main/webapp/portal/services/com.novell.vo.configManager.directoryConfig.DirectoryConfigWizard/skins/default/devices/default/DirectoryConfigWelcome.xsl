<?xml version="1.0" encoding="UTF-8"?>
<!-- Wizard step DirectoryConfigWelcome: the first page; NEXT goes on. The wizard sets the form's action. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/Welcome">
    <html><head><title>Portal configuration</title></head><body>
      <h1>Portal configuration</h1>
      <p>This wizard connects the portal to its LDAP directory, creates the portal configuration object
        and writes WEB-INF/PortalServlet.properties.</p>
      <form method="post"><input type="submit" name="NEXT" value="Next"/></form>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
