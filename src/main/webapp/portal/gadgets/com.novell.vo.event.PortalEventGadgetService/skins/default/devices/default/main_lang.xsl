<?xml version="1.0" encoding="UTF-8"?>
<!-- Texts of the PortalEventGadgetService view (English). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:variable name="event.status">Portal event service:</xsl:variable>
</xsl:stylesheet>
