package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.BaseJDBCFinder;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.ejb.EJBException;

/**
 * The base class for an iterator created over the results of a
 * finder.
 */
public class BaseJDBCIterator implements Iterator
{
    /**
     * The iterator cannot be used until initIterator has run; before that the result set is null.
     */
    public BaseJDBCIterator()
    {
        _resultSet = null;
    }

    /**
     * The query runs immediately and the iterator owns the resulting ResultSet. The
     * PreparedStatement is not closed here.
     */
    public void initIterator(PreparedStatement pstmt, BaseJDBCFinder finder) throws SQLException
    {
        _finder = finder;
        _resultSet = pstmt.executeQuery();
    }

    // Indicates all done by closing the ResultSet and throwing
    // a NoSuchElementException.

    public Object next() throws NoSuchElementException
    {
        Object key = null;
        try
        {
            // Each call advances the cursor one row. On exhaustion the result set is closed before
            // NoSuchElementException is thrown, so a further call hits a closed ResultSet and
            // surfaces as EJBException.
            boolean hasMore = getResultSet().next();
            if (!hasMore)
            {
                _resultSet.close();
                throw new NoSuchElementException();
            }
            else
            {
                // The finder builds the primary key from the current row.
                key = getFinder().pkFromResultSet(getResultSet());
            }
        }
        catch (SQLException e)
        {
            throw new EJBException(
                    message.getString(MID.ERR_UNABLE_EXEC_ITERATOR_NEXT, new Object[]{getClass().getName(), e})
                );
        }

        return key;
    }


    /**
     * Reports whether the underlying ResultSet's cursor is not yet after the last row.<p>
     *
     * @return the negation of <I>isAfterLast()</I> on the ResultSet,
     * or <I>true</I> if it cannot be determined.<p>
     */
    public boolean hasNext()
    {
        // No pre-fetching is done; the ResultSet cursor position is checked instead.

        boolean returnValue = true;
        // Any failure, including a closed or missing result set, is reported as true.
        try
        {
            returnValue = !getResultSet().isAfterLast();
        }
        catch (Exception e)
        {
            returnValue = true;
        }
        return returnValue;
    }

    public void remove()
    {
        // Rows come from a query, so removal through the iterator is not offered.
        throw new UnsupportedOperationException();
    }

    protected ResultSet getResultSet()
    {
        return _resultSet;
    }

    protected BaseJDBCFinder getFinder()
    {
        return _finder;
    }

    private static Message message = Message.getInstance();
    private ResultSet _resultSet = null;
    private BaseJDBCFinder _finder = null;
}
