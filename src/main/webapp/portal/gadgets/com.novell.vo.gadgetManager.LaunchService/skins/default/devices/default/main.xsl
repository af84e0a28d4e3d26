<?xml version="1.0" encoding="UTF-8"?>
<!-- View of the LaunchService when it shows nothing of another gadget: the close-window element
     it writes closes the window the launch was opened in. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="com.novell.vo.close-my-window">
    <script type="text/javascript">window.close();</script>
    <div><xsl:value-of select="$launch.closed"/></div>
  </xsl:template>
</xsl:stylesheet>
