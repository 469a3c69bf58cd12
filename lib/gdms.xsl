<?xml version="1.0" encoding="UTF-8"?>
<!--
  Project > Display: renders a GDMS project as HTML. Without the divid parameter it shows the
  project's title and every division as a link; with it, that one division and its resources.
  Only division ids are links, since the program reads every activated link as a division id.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:output method="html"/>

  <xsl:param name="divid"/>

  <xsl:template match="/">
    <html>
      <body>
        <xsl:choose>
          <xsl:when test="$divid">
            <xsl:apply-templates select="//div[@id = $divid]"/>
          </xsl:when>
          <xsl:otherwise>
            <h1><xsl:value-of select="gdms/gdmshead/filedesc/pubstmt/title"/></h1>
            <ul><xsl:apply-templates select="gdms/div" mode="contents"/></ul>
          </xsl:otherwise>
        </xsl:choose>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="div" mode="contents">
    <li>
      <a href="{@id}"><xsl:value-of select="@label"/></a>
      <xsl:if test="div">
        <ul><xsl:apply-templates select="div" mode="contents"/></ul>
      </xsl:if>
    </li>
  </xsl:template>

  <xsl:template match="div">
    <h1><xsl:value-of select="@label"/></h1>
    <xsl:if test="div">
      <h2>Divisions</h2>
      <ul>
        <xsl:for-each select="div">
          <li><a href="{@id}"><xsl:value-of select="@label"/></a></li>
        </xsl:for-each>
      </ul>
    </xsl:if>
    <xsl:for-each select="resgrp">
      <h2>Resources</h2>
      <ul><xsl:apply-templates select="res | resinc"/></ul>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="res">
    <li>
      <xsl:value-of select="@label"/>
      <ul>
        <xsl:for-each select="resptrgrp/resptr">
          <li><xsl:value-of select="@href"/></li>
        </xsl:for-each>
      </ul>
    </li>
  </xsl:template>

  <xsl:template match="resinc">
    <li>Linked resource: <xsl:value-of select="@idref"/></li>
  </xsl:template>

</xsl:stylesheet>
