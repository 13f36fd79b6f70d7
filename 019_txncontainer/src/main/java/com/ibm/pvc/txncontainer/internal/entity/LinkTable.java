/*
 * Declares the SQL-backed store for links between local bean objects; each boolean argument picks
 * which of the two roles the given bean plays.
 */
package com.ibm.pvc.txncontainer.internal.entity;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.EJBLocalObject;


public interface LinkTable
{
	public boolean insertRelationship( EJBLocalObject source,
												EJBLocalObject target, 
												boolean isRole1 ) 
		throws SQLException;

	public void removeRelationship(EJBLocalObject source, EJBLocalObject target)
		throws SQLException;


	public Object getPrimaryKeyFromResultSet(ResultSet rSet, boolean isRole1)
		throws SQLException;

	public BMPLocalHomeImpl getRoleHome(boolean roleIsOne);


	public ResultSet getResultSet(EJBLocalObject object, boolean isRole1)
		throws SQLException;

	/**
	 * cascadeDelete calls this to drop all links of one bean before removing its targets.
	 */
	public void removeEJB( EJBLocalObject holder, boolean isRole1 ) 
		throws SQLException ;
}
