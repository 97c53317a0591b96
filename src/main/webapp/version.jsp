<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:useBean id="versions" class="com.ibm.rcp.spellcheck.internal.services.VersionBean" />
<html>
<head><title>Versions</title></head>
<body>
Web application: <jsp:getProperty name="versions" property="webAppVersion" /><br>
Plug-ins:<br>
<jsp:getProperty name="versions" property="pluginVersionsString" />
</body>
</html>
