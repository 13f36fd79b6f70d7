package com.ibm.pvc.txncontainer;

import javax.sql.DataSource;

/**
 * The interface that home classes implement to supply a DataSource.
 * The getDataSource() method is used to retrieve a DataSource.
 */
public interface DataSourceHome {

    /**
     * Returns the name of the Data Source.
     */
    public String getDataSourceName();
    
    /**
     * Returns the Data Source used by this home.
     */
    public DataSource getDataSource();
   
}
