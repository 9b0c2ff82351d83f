<?xml version="1.0" encoding="UTF-8"?>
<!-- The register command's list of components and their functions as HTML -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/response/listComponents">
<html>
<head><title>Components</title></head>
<body>
<h2>Components</h2>
<table border="1">
<tr><th>Name</th><th>Version</th><th>Created</th><th>Description</th><th>Request</th><th>Class</th><th>Functions</th></tr>
<xsl:for-each select="APIITem">
<tr>
<td><xsl:value-of select="@name"/></td>
<td><xsl:value-of select="@version"/></td>
<td><xsl:value-of select="@creationDate"/></td>
<td><xsl:value-of select="@shortDesc"/></td>
<td><xsl:value-of select="classId/@name"/></td>
<td><xsl:value-of select="classId/@class"/></td>
<td><xsl:for-each select="serviceList/service"><xsl:value-of select="@name"/> (<xsl:value-of select="@fonction"/>)<br/></xsl:for-each></td>
</tr>
</xsl:for-each>
</table>
<p><a href="/">Back</a></p>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
