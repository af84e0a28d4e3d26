<?xml version="1.0" encoding="UTF-8"?>
<!-- Texts of the SkinSwitcher view (English). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:variable name="skin.name">Skin</xsl:variable>
  <xsl:variable name="skin.switch">Switch skin</xsl:variable>
</xsl:stylesheet>
