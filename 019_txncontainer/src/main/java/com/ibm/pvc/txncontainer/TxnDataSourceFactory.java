package com.ibm.pvc.txncontainer;

import com.ibm.pvc.txncontainer.internal.txn.TxnDataSource;

import javax.sql.DataSource;

/**
 * The TxnDataSource wraps the underlying Datasource. This class can be used to
 * programmatically create a transactional Datasource.
 * 
 */
public class TxnDataSourceFactory {

	// Prevent this class from being instantiated.
	private TxnDataSourceFactory() {
	}

	/**
	 * TxnDataSourceFactory.create - static factory method that returns a JDBC Datasource
	 * object that is backed by a Datasource that is passed in.
	 * @param ds the underlying datasource
	 * @return Datasource - the transactional Datasource wrapping <code>ds</code>
	 */		
	public static DataSource  create(DataSource ds) {
		// Every call makes a new wrapper, so two calls with the same ds return two separate
		// TxnDataSource objects.
		return new TxnDataSource(ds);
	}

}
