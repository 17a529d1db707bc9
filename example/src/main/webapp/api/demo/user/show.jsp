<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<body>
<p>show: name=${param.name}</p>
<p>result: name=${__resultModle.outParams.name}</p>
</body>
</html>
