<?xml version="1.0" encoding="UTF-8"?>
<!-- View of the PortalEventGadgetService: the status it answers a posted event with. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="PortalEventGadgetService">
    <div><xsl:value-of select="$event.status"/><xsl:text> </xsl:text><xsl:value-of select="@status"/></div>
  </xsl:template>
</xsl:stylesheet>
