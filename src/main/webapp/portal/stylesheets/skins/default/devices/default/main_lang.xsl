<?xml version="1.0" encoding="UTF-8"?>
<!-- Texts of the system view (English). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:variable name="sys.timedOut">This gadget did not answer in time.</xsl:variable>
</xsl:stylesheet>
