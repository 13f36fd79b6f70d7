package com.ibm.pvc.txncontainer.internal.txn;

import com.ibm.pvc.txncontainer.internal.util.HashUtils;
import com.ibm.pvc.txncontainer.internal.util.StringUtils;

//*****************************************************************
// IMPL NOTES:
//       As long as the 'userName' is unspecified, it will always
//       be equal to another instance of this class with unspecified
//       'userName'.  
//       This class ensures that the proper equals() result and hash codes
//       will be generated.
//*****************************************************************

/**
 * Small class to help a TxnDataSource keep track of which Username/Password combinations have
 * been used to retrieve a Connection. This allows it to raise an Exception when someone asks
 * for a Connection with a different Username/Password after the first Connection has been 
 * retrieved (since they will both be pointing to the same physical Connection!).
 */
public
class UserNamePasswordKey
{
    /**
     * Unspecified key: uses the DataSource's no-argument getConnection(). All such keys are equal.
     */
    public
    UserNamePasswordKey()
    {
        _noUserNamePassword = true;
        _userName = null;
        _password = null;
    }

    /**
     * Specified key; null strings are kept as given and passed to the driver unchanged.
     */
    public
    UserNamePasswordKey(String userName, String password)
    {
        _noUserNamePassword = false;
        _userName = userName;
        _password = password;
    }

    public
    boolean
    getNoUserNamePassword()
    {
        return _noUserNamePassword;
    }

    public
    String
    getUserName()
    {
        return _userName;
    }

    public
    String
    getPassword()
    {
        return _password;
    }

    /**
     * Only the exact same concrete class can be equal, so a subclass instance never equals a base
     * instance.
     */
    public
    boolean
    equals(Object otherObj)
    {
        boolean equal;

        if( this == otherObj ) {
            equal = true;
        }
        else if( otherObj == null ) {
            equal = false;
        }
        else if( otherObj.getClass() == getClass() ) {
            // same concrete class:
            UserNamePasswordKey otherKey = (UserNamePasswordKey) otherObj;
                // NOTE:
                //       If both keys have unspecified userName's, this is
                //       considered a match (THE POINT)
            if( _noUserNamePassword != otherKey._noUserNamePassword ) {
                // One of the keys is unspecified, the other is not. They
                // don't match.
                equal = false;
            }
            else if( _noUserNamePassword ) {
                // They're both unspecified: they match.
                equal = true;
            }
            else {
                // They're both specified: we'll only call them
                // equal if they are EXACTLY the same (no null here):
                equal = (StringUtils.equals(_userName, otherKey._userName, StringUtils.nullNotEqualsEmptyString) &&
                         StringUtils.equals(_password, otherKey._password, StringUtils.nullNotEqualsEmptyString));
            }
        }
        else {
            // different class: don't bother
            equal = false;
        }
                    
        return equal;
    }

    public
    int
    hashCode()
    {
        // Unspecified keys always have null name and password, so they all share one hash, as
        // equals() requires for lookup in hashed collections.
        int result = 0;
        
        result = HashUtils.hashCode(result, _noUserNamePassword);
        result = HashUtils.hashCode(result, _userName);
        result = HashUtils.hashCode(result, _password);

        return result;
    }

    public
    String
    toString()
    {
        // The password appears only as its hashCode, never as text. Unspecified keys show no
        // fields.
        StringBuffer buf = new StringBuffer();
        buf.append("UserNamePasswordKey[");
        if( _noUserNamePassword ) {
            buf.append("<unspecified>");
        }
        else {
            buf.append("_userName=");
            buf.append(_userName);
            buf.append(", _password hashCode=");
            if( _password == null ) {
                buf.append("<null password>");
            }
            else {
                buf.append(_password.hashCode());
            }
        }
        buf.append("]");

        return buf.toString();
    }

    private boolean _noUserNamePassword = false;
    private String _userName = null;
    private String _password = null;
}
