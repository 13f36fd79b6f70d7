/*
 * Names the default placeholder keys for edit model attributes. Each constant's value equals its
 * own name.
 */
package com.ibm.pvc.tools.txn.edit;

public interface IEditModelConstant {
	static final String TABLE_NAME	= "TABLE_NAME";
	static final String DATASOURCE_NAME = "DATASOURCE_NAME";
	static final String DEPLOYED_PACKAGE_NAME = "DEPLOYED_PACKAGE_NAME";
	static final String DB_COLUMN_NAME = "DB_COLUMN_NAME";

	static final String FINDER_IMPL = "FINDER_IMPL";
	static final String DEPLOYED_CLASS = "DEPLOYED_CLASS";
	static final String ABSTRACT_FINDER_CLASS = "ABSTRACT_FINDER_CLASS";

	/**
	 * Collects all seven keys, grouped by the inline comments into four general ones and three
	 * JDBC ones, for code that checks every default in one loop.
	 */
	public static final String[] ALL_DEFAULT_VALUES ={
		//normal
		TABLE_NAME,
		DATASOURCE_NAME,
		DEPLOYED_PACKAGE_NAME,
		DB_COLUMN_NAME,
		//jdbc
		FINDER_IMPL,
		DEPLOYED_CLASS,
		ABSTRACT_FINDER_CLASS
		};
}
