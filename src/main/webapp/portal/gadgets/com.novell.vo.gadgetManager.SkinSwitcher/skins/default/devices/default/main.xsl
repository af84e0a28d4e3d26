<?xml version="1.0" encoding="UTF-8"?>
<!-- View of the SkinSwitcher (SkinService): a form that sends the skin name to the service
     (parameter name); the service takes it only when the portal has that skin. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="com.novell.vo.gadgetManager.SkinSwitcher">
    <xsl:variable name="gid" select="ancestor::Gadget[1]/@id"/>
    <form name="skinSwitcher" method="get" action="{/PortalData/SessionInfo/WebAppInfo/Servlets/Normal}">
      <input type="hidden" name="GI_ID" value="{$gid}"/>
      <label for="skinName"><xsl:value-of select="$skin.name"/></label><xsl:text> </xsl:text>
      <input type="text" id="skinName" name="name"/><xsl:text> </xsl:text>
      <input type="submit" value="{$skin.switch}"/>
    </form>
  </xsl:template>
</xsl:stylesheet>
