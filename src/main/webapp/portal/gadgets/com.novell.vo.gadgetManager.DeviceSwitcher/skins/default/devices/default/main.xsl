<?xml version="1.0" encoding="UTF-8"?>
<!-- View of the DeviceSwitcher (DeviceService): the session's device, a form that sends a device
     name to the service (parameter name) and a link that resets the device to the browser's. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="com.novell.vo.gadgetManager.DeviceSwitcher">
    <xsl:variable name="gid" select="ancestor::Gadget[1]/@id"/>
    <xsl:variable name="servlet" select="/PortalData/SessionInfo/WebAppInfo/Servlets/Normal"/>
    <div><xsl:value-of select="$device.current"/><xsl:text> </xsl:text><b><xsl:value-of select="/PortalData/SessionInfo/DeviceType"/></b></div>
    <form name="deviceSwitcher" method="get" action="{$servlet}">
      <input type="hidden" name="GI_ID" value="{$gid}"/>
      <label for="deviceName"><xsl:value-of select="$device.name"/></label><xsl:text> </xsl:text>
      <input type="text" id="deviceName" name="name"/><xsl:text> </xsl:text>
      <input type="submit" value="{$device.switch}"/>
    </form>
    <a href="{$servlet}GI_ID={$gid}&amp;name=RESETDEVICESETTINGS"><xsl:value-of select="$device.reset"/></a>
  </xsl:template>
</xsl:stylesheet>
