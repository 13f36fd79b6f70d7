// Stand-in for the device management server's API (com.tivoli.dms.api): one attribute test of a query.
package com.tivoli.dms.api;

import java.io.Serializable;
import java.util.Map;

public class QueryClause implements Serializable {

	private String attribute;
	private String operator;
	private String value;

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** "=" and "!=" compare ignoring case; the value "*" matches every entry. */
	boolean matches(Map attributes) {
		Object actual = attributes.get(attribute);
		boolean equal = "*".equals(value) || (actual != null && String.valueOf(actual).equalsIgnoreCase(value));
		return "!=".equals(operator) || "<>".equals(operator) ? !equal : equal;
	}
}
