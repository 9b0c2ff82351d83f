<?xml version="1.0" encoding="UTF-8"?>
<!-- The register command's refresh result as HTML -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/response/refresh">
<html>
<head><title>Refresh the components</title></head>
<body>
<h2>Refresh the components</h2>
<p><xsl:value-of select="@message"/></p>
<p><a href="/">Back</a></p>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
