/*
 * Stores relationships between two bean-managed entity roles as rows of a link table, while
 * subclasses supply the prepared statements that read and write those rows. The constructor
 * resolves both role homes up front. insertRelationship checks that both entities still exist, can
 * skip the insert when a matching row is already there, and then inserts a row. removeRelationship
 * finds a matching row, reads its discriminator, and deletes exactly one row. removeEJB deletes
 * every row for one entity in one role, and getResultSet returns an open result set of related
 * rows. The DataSource is looked up through JNDI on first use and then cached.
 */
package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.PVCUtils;
import com.ibm.pvc.txncontainer.internal.util.ejs.JNDISingleton;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.NoSuchEntityException;
import javax.naming.Context;
import javax.sql.DataSource;

/**
 * Base implementation of a link table for a BMP relationship.
 * Subclasses supply the prepared statements that manipulate
 * the link table rows.<p>
 *
 */
public abstract class BaseLinkTable implements LinkTable
{
    /**
     * Both homes are resolved through CMRUtilities at construction. Only the data source name is
     * stored here; its JNDI lookup waits until getDataSource is first called.
     */
    public BaseLinkTable(String dataSourceName, String role1HomeJNDIName, String role2HomeJNDIName)
    {
        PVCUtils.assertNonEmpty("dataSourceName", dataSourceName);
        PVCUtils.assertNonEmpty("role1HomeJNDIName", role1HomeJNDIName);
        PVCUtils.assertNonEmpty("role2HomeJNDIName", role2HomeJNDIName);
        _dataSourceName = dataSourceName;
        _role1Home = CMRUtilities.getEJBLocalHome(role1HomeJNDIName);
        _role2Home = CMRUtilities.getEJBLocalHome(role2HomeJNDIName);
    }

    //-------------------------------------------------------------------------------------------
    // Link table CRUD
    //-------------------------------------------------------------------------------------------

    public boolean insertRelationship(EJBLocalObject role1EJB, EJBLocalObject role2EJB, boolean noDuplicatesAllowed) throws SQLException
    {
        // Nulls are rejected before the BMPLocalObject casts below. A wrapper of any other class
        // would fail those casts with ClassCastException, not with this IllegalArgumentException.
        if (role1EJB == null)
        {
            throw new IllegalArgumentException(
                    message.getString(MID.ROLE1_EJB_NULL)
                );
        }
        if (role2EJB == null)
        {
            throw new IllegalArgumentException(
                    message.getString(MID.ROLE2_EJB_NULL));
        }

        // Validate the EJB wrappers.
        // Forcing each wrapper to dereference its primary key throws a
        // NoSuchEntityException if the entity doesn't exist in the database;
        // this is turned into an IllegalArgumentException.
        try {
            ((BMPLocalObject) role1EJB).getEntityBean(true);
            ((BMPLocalObject) role2EJB).getEntityBean(true);
        } catch (NoSuchEntityException nsee) {
            throw new IllegalArgumentException(message.getString(MID.ROLE1_OR_ROLE2_EJB_REMOVED));
        }

        // Link rows are keyed by these primary keys. They are read only after both entities have
        // been confirmed to still exist.
        Object role1PrimaryKey = role1EJB.getPrimaryKey();
        Object role2PrimaryKey = role2EJB.getPrimaryKey();
        boolean insertedRelationship = false;
        try
        {
            // Check if there are already existing relationships before inserting new ones
            boolean illegalDuplicateRelationship = false;
            // When duplicates are allowed, the select is skipped and the insert always runs.
            // Example: noDuplicatesAllowed is true and a row for keys (A, B) exists, so
            // existing.next() returns true, no insert happens, and the method returns false.
            if (noDuplicatesAllowed)
            {
                PreparedStatement pstmtSelect = getSelectExistingRelationshipPStmt(role1PrimaryKey, role2PrimaryKey);
                // The finally closes the statement even when the query throws. The result set
                // itself is closed explicitly only on the normal path.
                try
                {
                    ResultSet existing = pstmtSelect.executeQuery();
                    illegalDuplicateRelationship = existing.next();    // returns false if rs is empty
                    existing.close();
                }
                finally
                {
                    pstmtSelect.close();
                }
            }

           // Only proceed with the insert if there is no pre-existing relationship
           // -or- the user has indicated that it's okay to add duplicates.
           if (!illegalDuplicateRelationship)
           {
                PreparedStatement pstmt = getInsertRelationshipPStmt(role1PrimaryKey, role2PrimaryKey);
                try
                {
                    pstmt.executeUpdate();
                }
                finally
                {
                    pstmt.close();
                }
                // Set only after executeUpdate returns without throwing, so true means a row was
                // actually written.
                insertedRelationship = true;
           }
           return insertedRelationship;
        }
        catch (SQLException e)
        {
            // Any SQLException from preparing, querying or updating is rethrown as the unchecked
            // EJBException. Callers therefore do not receive a SQLException from this method
            // despite its throws clause.
            throw new EJBException(message.getString(MID.UNABLE_INSERT_RELATIONSHIP, new Object[]{role1EJB.getPrimaryKey(), role2EJB.getPrimaryKey(), e}));
        }
    }

    public void removeRelationship(EJBLocalObject role1EJB, EJBLocalObject role2EJB) throws SQLException
    {
        if (role1EJB == null)
        {
            throw new IllegalArgumentException(
                message.getString(MID.ROLE1_EJB_NULL));
        }
        if (role2EJB == null)
        {
            throw new IllegalArgumentException(
                message.getString(MID.ROLE2_EJB_NULL));
        }

        Object role1PK = role1EJB.getPrimaryKey();
        Object role2PK = role2EJB.getPrimaryKey();

        // Removal takes two statements. A select finds a matching row, and a delete then uses the
        // discriminator read from that row.
        try
        {
            // Verify that the relationship really exists
            PreparedStatement selectExistingPStmt = getSelectExistingRelationshipPStmt(role1PK, role2PK);
            Object discriminator;
            try
            {
                ResultSet existingRelationships = selectExistingPStmt.executeQuery();
                boolean foundRelationship = existingRelationships.next();
                // The EJBException is not a SQLException, so it bypasses the catch below and
                // propagates as is. The finally still closes the select statement.
                if (!foundRelationship)
                {
                    throw new EJBException(
                        message.getString(MID.NO_RELATIONSHIP_EXISTS, new Object[]{role1EJB.getPrimaryKey(), role2EJB.getPrimaryKey()})
                    );
                }

                // Get the discriminator off the select result set and remove the relationship
                discriminator = getDiscriminatorFromResultSet(existingRelationships);
            }
            finally
            {
                // Closing the statement also closes its result set under JDBC, so the
                // discriminator must already have been read at this point.
                selectExistingPStmt.close();
            }
            PreparedStatement pstmt = getRemoveRelationshipPStmt(role1PK, role2PK, discriminator);
            try
            {
                int deleteCount = pstmt.executeUpdate();
                // The delete must affect exactly one row. Example: a count of 0 or 2 raises
                // EJBException with that count in the message.
                if (deleteCount !=1)
                {
                    throw new EJBException(
                        message.getString(MID.REMOVED_MULTIPLE_RELATIONSHIPS , new Object[]{role1EJB.getPrimaryKey(), role2EJB.getPrimaryKey(), Integer.toString(deleteCount)})
                    );
                }
            }
            finally
            {
                pstmt.close();
            }
        }
        catch (SQLException e)
        {
            // The original SQLException is carried only in the message text; it is not set as the
            // cause of the new exception.
            throw new SQLException(
                message.getString(MID.UNABLE_REMOVE_RELATIONSHIP, new Object[]{role1EJB.getPrimaryKey(), role2EJB.getPrimaryKey(), e})
                );
        }
    }

    /**
     * Get the home for role1 or role2 (as indicated).
     */
    public BMPLocalHomeImpl getRoleHome(boolean isRole1)
    {
        // true selects the role 1 home and false selects the role 2 home, matching the isRole1
        // flag used by removeEJB and getResultSet.
        if (isRole1)
            return _role1Home;
        else
            return _role2Home;
    }

    //-------------------------------------------------------------------------------------------

    /**
     * Remove all link table rows in which this EJB participates in the indicated role.<p>
     *
     * @param isRole1 indicates which role the EJB plays in the link table (true means role 1).
     */
    public void removeEJB(EJBLocalObject ejb, boolean isRole1) throws SQLException
    {
        if (ejb == null)
        {
            throw new IllegalArgumentException(
                message.getString(MID.EJB_IS_NULL));
        }

        // No existence check is made here, so a key with no rows simply deletes nothing and
        // returns normally.
        Object ejbPK = ejb.getPrimaryKey();
        try
        {
            PreparedStatement pstmt = getRemovePStmt(ejbPK, isRole1);
            try
            {
                pstmt.executeUpdate();
            }
            finally
            {
                pstmt.close();
            }
        }
        catch (SQLException se)
        {
            // The rewrap keeps only the message text, as in removeRelationship.
            throw new SQLException(message.getString(MID.UNABLE_REMOVE_PK_RELATIONSHIP, new Object[]{ejb.getPrimaryKey(), se}));
        }
    }

    /**
     * Return a result set of the link table rows related to the source EJB in the indicated role.
     */
    public ResultSet getResultSet(EJBLocalObject sourceEJB, boolean isRole1) throws SQLException
    {
        if (sourceEJB == null)
        {
            throw new IllegalArgumentException(
                message.getString(MID.EJB_IS_NULL));
        }
        Object sourceEJBPK = sourceEJB.getPrimaryKey();
        try
        {
            // The statement is not closed here because closing it would close the returned result
            // set. The caller owns the result set, and through it the statement.
            PreparedStatement pstmt = getRelatedPStmt(sourceEJBPK, isRole1);
            ResultSet result = pstmt.executeQuery();
            return result;
        }
        catch (SQLException se)
        {
            throw new SQLException(message.getString(MID.NO_EJBS_ASSOC_PK, new Object[]{sourceEJBPK, se}));
        }
    }

    /**
     * Each hook returns a statement already bound to its keys. The methods above execute it and
     * close it, except the statement from getRelatedPStmt, which getResultSet leaves open.
     */
    protected abstract PreparedStatement getSelectExistingRelationshipPStmt(Object role1PrimaryKey, Object role2PrimaryKey) throws SQLException;

    protected abstract PreparedStatement getInsertRelationshipPStmt(Object role1PrimaryKey, Object role2PrimaryKey) throws SQLException;

    /**
     * discriminator is the value getDiscriminatorFromResultSet read from the matched row, passed
     * through so the delete can target that row.
     */
    protected abstract PreparedStatement getRemoveRelationshipPStmt(Object role1PK, Object role2PK, Object discriminator) throws SQLException;

    protected abstract PreparedStatement getRemovePStmt(Object primaryKey, boolean isRole1) throws SQLException;

    protected abstract PreparedStatement getRelatedPStmt(Object sourceEJBPK, boolean isRole1) throws SQLException;

    /**
     * Grab the discriminator value from the current row of the link table
     * result set.
     */
    protected abstract Object getDiscriminatorFromResultSet(ResultSet rs) throws SQLException;

    //-------------------------------------------------------------------------------------------
    // JDBC connection management
    //-------------------------------------------------------------------------------------------

    protected synchronized DataSource getDataSource()
    {
        // synchronized so concurrent first callers perform a single lookup. A failed lookup leaves
        // the field null, so the next call tries again.
        if (_dataSource == null)
        {
            try
            {
                Context context = JNDISingleton.getSingleton().getContext();
                _dataSource = (DataSource)context.lookup(_dataSourceName);
            }
            catch(Exception e)
            {
                throw new EJBException(
                    message.getString(MID.UNABLE_GET_DATASOURCE_JNDI, new Object[]{_dataSourceName, e})
                );
            }
        }
        return _dataSource;
    }

    //-------------------------------------------------------------------------------------------
    // Instance Data
    //-------------------------------------------------------------------------------------------

    private DataSource _dataSource = null;
    /**
     * JNDI name used by getDataSource. The constructor has already checked that it is non-empty.
     */
    private String _dataSourceName = null;
    /**
     * Home for entities in role 1, resolved once in the constructor and returned by
     * getRoleHome(true).
     */
    private BMPLocalHomeImpl _role1Home = null;
    /**
     * Home for entities in role 2, returned by getRoleHome(false).
     */
    private BMPLocalHomeImpl _role2Home = null;
    private static Message message = Message.getInstance();
}
