<?xml version="1.0" encoding="UTF-8"?>
<!-- Texts of the ErrorGadget view (English). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:variable name="error.title">Error</xsl:variable>
  <xsl:variable name="error.back">Back to the portal</xsl:variable>
</xsl:stylesheet>
