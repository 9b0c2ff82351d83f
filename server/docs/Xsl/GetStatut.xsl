<?xml version="1.0" encoding="UTF-8"?>
<!-- The status command's answer as an HTML table -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/response/getStatus">
<html>
<head><title>Server status</title></head>
<body>
<h2>Server status</h2>
<table border="1">
<tr><td>Start date</td><td><xsl:value-of select="@startDate"/></td></tr>
<tr><td>Start time</td><td><xsl:value-of select="@startTime"/></td></tr>
<tr><td>Server date</td><td><xsl:value-of select="@serverDate"/></td></tr>
<tr><td>Server time</td><td><xsl:value-of select="@serverTime"/></td></tr>
<tr><td>Services</td><td><xsl:value-of select="@serviceCount"/></td></tr>
<tr><td>Commands</td><td><xsl:value-of select="@commandCount"/></td></tr>
<tr><td>Errors</td><td><xsl:value-of select="@errorCount"/></td></tr>
<tr><td>Fatal errors</td><td><xsl:value-of select="@fatalCount"/></td></tr>
<tr><td>Last request</td><td><xsl:value-of select="lastRequest/@Date"/>&#160;<xsl:value-of select="lastRequest/@Time"/>&#160;<xsl:value-of select="lastRequest/@Name"/></td></tr>
<tr><td>Last command</td><td><xsl:value-of select="lastCommand/@Date"/>&#160;<xsl:value-of select="lastCommand/@Time"/>&#160;<xsl:value-of select="lastCommand/@Name"/></td></tr>
</table>
<p><a href="/">Back</a></p>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
