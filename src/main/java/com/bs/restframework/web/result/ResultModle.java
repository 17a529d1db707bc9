/*
 * Carries a handler's output: a result type string, a view target, and one payload, which is an
 * object, a parameter map, or an input stream with a file name. Each constructor fills exactly one
 * payload and leaves the others null. The two-argument object and map forms leave the type null.
 * The two-argument stream form fixes it to the file-stream type. Equality compares all six fields.
 */
package com.bs.restframework.web.result;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ResultModle implements Serializable {

	private static final long serialVersionUID = -178956010025003L;
	private String resultType;
	private String viewTarget;
	private InputStream outStream;
	/**
	 * Both payload fields start null and change only through constructors or setters.
	 */
	private Map<String, Object> outParams = null;
	private String fileName;
	private Object OutObject = null;

	/**
	 * 将请求后缀映射为输出类型
	 */
	private String getResultType(String resultType) {
		// Matching ignores case, so "JSON" maps like "json"; a null suffix fails every branch.
		if ("do".equalsIgnoreCase(resultType)) { // jsp类型
			return ResultType.OUTPUT_JSP_VIEW; // 返回jsp
		} else if ("json".equalsIgnoreCase(resultType)) {
			return ResultType.OUTPUT_JSON_STREAM;
		} else if ("xml".equalsIgnoreCase(resultType)) {
			return ResultType.OUTPUT_XML_STREAM;
		} else if ("char".equalsIgnoreCase(resultType)) {
			return ResultType.OUTPUT_STRING_STREAM;
		} else if ("file".equalsIgnoreCase(resultType)) {
			return ResultType.OUTPUT_FILE_STREAM;
		} else {
			// Unknown suffixes yield an empty string, not null.
			return "";// 返回空
		}
	}

	public ResultModle() {
		super();
	}

	/**
	 * A Map argument binds to the Map overload below instead, since it is more specific than
	 * Object.
	 */
	public ResultModle(String target, Object responseValue) {
		super();
		this.viewTarget = target;
		this.resultType = null;
		this.OutObject = responseValue;
	}

	public ResultModle(String target, Map<String, Object> resultMap) {
		super();
		this.viewTarget = target;
		this.resultType = null;
		this.outParams = resultMap;
	}

	/**
	 * The stream is only held here, never read or closed; viewTarget stays null.
	 */
	public ResultModle(String fileName, InputStream resultStream) {
		super();
		this.resultType = ResultType.OUTPUT_FILE_STREAM;
		this.fileName = fileName;
		this.outStream = resultStream;

	}

	public ResultModle(String resultType, String target, Object responseValue) {
		super();
		this.viewTarget = target;
		this.resultType = resultType;
		this.OutObject = responseValue;

	}

	public ResultModle(String resultType, String target, Map<String, Object> mapParams) {
		super();
		this.viewTarget = target;
		this.resultType = resultType;
		this.outParams = mapParams;
	}

	/**
	 * Unlike the two-argument stream form, the caller chooses the type here.
	 */
	public ResultModle(String resultType, String fileName, InputStream resultStream) {
		super();
		this.resultType = resultType;
		this.fileName = fileName;
		this.outStream = resultStream;

	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String result) {
		this.resultType = result;
	}

	public InputStream getOutStream() {
		return outStream;
	}

	public void setOutStream(InputStream outStream) {
		this.outStream = outStream;
	}

	public Object getOutObject() {
		return OutObject;
	}

	public void setOutObject(Object outObject) {
		this.OutObject = outObject;
	}

	public String getViewTarget() {
		return viewTarget;
	}

	public void setViewTarget(String targetView) {
		this.viewTarget = targetView;
	}

	public Map<String, Object> getOutParams() {
		return outParams;
	}

	public void setOutParams(Map<String, Object> resultMap) {
		this.outParams = resultMap;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing exact classes means a subclass instance never equals a plain instance.
		if ((obj == null) || (getClass() != obj.getClass()))
			return false;
		ResultModle rm = (ResultModle) obj;
		// Streams are compared with their own equals, which is identity unless the stream class
		// overrides it.
		return new EqualsBuilder().append(fileName, rm.getFileName()).append(viewTarget, rm.getViewTarget())
				.append(resultType, rm.getResultType()).append(outParams, rm.getOutParams())
				.append(OutObject, rm.getOutObject()).append(outStream, rm.getOutStream()).isEquals();
	}

	@Override
	public int hashCode() {
		// The hash leaves out viewTarget, which stays consistent with equals because equal objects
		// still share these five fields.
		return new HashCodeBuilder(101, 201).append(fileName).append(resultType).append(outParams).append(OutObject)
				.append(outStream).toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append(fileName).append(resultType).append(outParams).append(OutObject)
				.append(outStream).toString();
	}

}
