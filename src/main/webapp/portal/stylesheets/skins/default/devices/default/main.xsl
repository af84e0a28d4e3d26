<?xml version="1.0" encoding="UTF-8"?>
<!-- System view of the portal page: the Gadget elements GadgetManager writes and the container
     gadgets (branding area, inheritable area, object scheme). Each gadget's own stylesheet
     renders the element inside its Gadget. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="no"/>

  <!-- The outermost gadget is the page. -->
  <xsl:template match="PortalData/Gadget">
    <html>
      <head>
        <title><xsl:value-of select="@title"/></title>
        <xsl:for-each select="../Resources/Resource[@type='css']">
          <link rel="stylesheet" type="text/css" href="{@href}"/>
        </xsl:for-each>
        <xsl:for-each select="../Resources/Resource[@type='js']">
          <script type="text/javascript" src="{@href}"></script>
        </xsl:for-each>
      </head>
      <body>
        <xsl:call-template name="sys.gadget"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="Gadget">
    <xsl:call-template name="sys.gadget"/>
  </xsl:template>

  <xsl:template name="sys.gadget">
    <div class="gadget" id="{@id}">
      <xsl:if test="@container='n' and @hasframe='y'">
        <div class="gadgetTitle"><xsl:value-of select="@title"/></div>
      </xsl:if>
      <xsl:if test="@state!='min'">
        <xsl:apply-templates select="*[not(self::CustomConfig)]"/>
      </xsl:if>
    </div>
  </xsl:template>

  <!-- Containers lay out their gadgets by position: header, three columns, footer. -->
  <xsl:template match="com.novell.vo.BrandingArea | com.novell.vo.MainPage | com.novell.vo.gadgetManager.ObjectSchemeGadget">
    <xsl:variable name="container" select="../@id"/>
    <xsl:if test="../@scheme='Paged'">
      <div class="pages">
        <xsl:for-each select="Gadget[@position='Header']">
          <xsl:sort select="@priority" data-type="number"/>
          <a href="portal?GI_ID={$container}&amp;maxWnd={@id}"><xsl:value-of select="@title"/></a>
          <xsl:text> </xsl:text>
        </xsl:for-each>
      </div>
    </xsl:if>
    <div class="header">
      <xsl:apply-templates select="Gadget[@position='Header']">
        <xsl:sort select="@priority" data-type="number"/>
      </xsl:apply-templates>
    </div>
    <table class="columns" width="100%">
      <tr valign="top">
        <xsl:for-each select="Gadget[starts-with(@position, 'Column ')][not(@position = preceding-sibling::Gadget/@position)]">
          <xsl:sort select="@position"/>
          <xsl:variable name="column" select="@position"/>
          <td class="column">
            <xsl:apply-templates select="../Gadget[@position=$column]">
              <xsl:sort select="@priority" data-type="number"/>
            </xsl:apply-templates>
          </td>
        </xsl:for-each>
      </tr>
    </table>
    <div class="footer">
      <xsl:apply-templates select="Gadget[@position='Footer']">
        <xsl:sort select="@priority" data-type="number"/>
      </xsl:apply-templates>
    </div>
  </xsl:template>

  <xsl:template match="TimedOutError">
    <div class="error"><xsl:value-of select="$sys.timedOut"/></div>
  </xsl:template>
</xsl:stylesheet>
