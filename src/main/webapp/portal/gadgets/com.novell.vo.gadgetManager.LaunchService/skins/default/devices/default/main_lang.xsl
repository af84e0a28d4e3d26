<?xml version="1.0" encoding="UTF-8"?>
<!-- Texts of the LaunchService view (English). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:variable name="launch.closed">The task is finished; this window can be closed.</xsl:variable>
</xsl:stylesheet>
