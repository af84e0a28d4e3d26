<?xml version="1.0" encoding="UTF-8"?>
<!-- Last page: the portal starts with the new PortalServlet.properties when the web application restarts;
     then the administrator logs in to it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/Wizard">
    <html><head><title>Portal configuration: start the portal</title></head><body>
      <h1>Start the portal</h1>
      <p>Restart the web application to start the portal with its new configuration, then log in.</p>
      <form method="post" action="{PARAMETER_WEB_APP_SERVER_CONTEXT_PATH}/servlet/portal">
        <p>User <input type="text" name="NPUser" value="{PARAMETER_ADMIN_DN}"/></p>
        <p>Password <input type="password" name="NPPassword"/></p>
        <input type="submit" value="Log in"/>
      </form>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
