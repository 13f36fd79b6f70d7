// Stand-in for the device management server's API (com.tivoli.dms.api): clauses joined by AND or OR.
package com.tivoli.dms.api;

import java.io.Serializable;
import java.util.Map;

public class QueryExpression implements Serializable {

	private QueryClause[] clauses = new QueryClause[0];
	private String condition = "AND";

	public void setQueryClauses(QueryClause[] clauses) {
		this.clauses = clauses;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	boolean matches(Map attributes) {
		boolean or = "OR".equalsIgnoreCase(condition);
		for (int i = 0; i < clauses.length; i++) {
			if (clauses[i].matches(attributes) == or)
				return or;
		}
		return !or;
	}
}
