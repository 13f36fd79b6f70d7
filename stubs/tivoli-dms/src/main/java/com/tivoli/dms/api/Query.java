// Stand-in for the device management server's API (com.tivoli.dms.api): a query on named attributes.
package com.tivoli.dms.api;

import java.io.Serializable;
import java.util.Map;

public class Query implements Serializable {

	private QueryClause clause;
	private QueryExpression expression;

	public void setQueryClause(QueryClause clause) {
		this.clause = clause;
	}

	public void setQueryExpression(QueryExpression expression) {
		this.expression = expression;
	}

	/** Whether an object with these attributes (e.g. DEVICE_NAME, SOFTWARE_NAME) is selected. */
	public boolean matches(Map attributes) {
		if (expression != null)
			return expression.matches(attributes);
		return clause == null || clause.matches(attributes);
	}
}
