<?xml version="1.0" encoding="UTF-8"?>
<!-- Texts of the DeviceSwitcher view (English). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:variable name="device.current">Device:</xsl:variable>
  <xsl:variable name="device.name">Device</xsl:variable>
  <xsl:variable name="device.switch">Switch device</xsl:variable>
  <xsl:variable name="device.reset">Use the browser's device</xsl:variable>
</xsl:stylesheet>
