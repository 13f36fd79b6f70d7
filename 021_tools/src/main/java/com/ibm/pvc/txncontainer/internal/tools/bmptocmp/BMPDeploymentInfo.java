package com.ibm.pvc.txncontainer.internal.tools.bmptocmp;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.tools.dd.BeanDD;

import java.util.Map;

/**
 * Stores deployment meta information for BMP beans that is not found
 * in either the ejb-jar.xml descriptor file, or the ivar custom
 * deployment descriptor file.
 *
 */
public class BMPDeploymentInfo extends DeploymentInfo {

    /**
     * Custom constructor for BMPDeploymentInfo
     *
     * @param beanDD The BeanDD object wrapping the section of the custom
     * deployment descriptor file describing the generated CMP bean
     * @param deploymentPackage The java package name of the generated CMP
     * bean
     * @param deployedObjectName The generated CMP remote interface classname
     * @param deployedHomeName The generated CMP remote home classname
     * @param deployedHomeJNDIName The jndi name of the generated CMP bean's 
     * home interface class instance
     * @param deployedLocalObjectName The generated CMP local interface classname
     * @param deployedLocalHomeName The generated CMP local home classname
     * @param deployedLocalHomeJNDIName The jndi name of the generated CMP bean's 
     * local home interface class instance
     * @param jdbcInfo The jdbc information associated with the generated CMP bean
     * @param ejbIvarInfo A map which maintains the relationship between the
     * icmp field names of a BMP bean and the generated CMP equivalent field names
     * @param pkWrapper A wrapper class maintaining the primary key information
     * for the generated CMP bean.
     */
    public BMPDeploymentInfo(BeanDD beanDD,
                             String deploymentPackage,
                             String deployedObjectName,
                             String deployedHomeName,
                             String deployedHomeJNDIName,
                             String deployedLocalObjectName,
                             String deployedLocalHomeName,
                             String deployedLocalHomeJNDIName,
                             JDBCInfo jdbcInfo,
                             Map ejbIvarInfo,
                             PKWrapper pkWrapper) {
        
        super(beanDD,
              deploymentPackage,
              deployedObjectName,
              deployedHomeName,
              deployedHomeJNDIName,
              deployedLocalObjectName,
              deployedLocalHomeName,
              deployedLocalHomeJNDIName);

        // The fields' "= null" initializers run after super(...) returns but before these
        // assignments, so the stored values are not overwritten. The map is kept by reference, not
        // copied.
        _jdbcInfo = jdbcInfo;
        _ejbIvarInfo = ejbIvarInfo;
        _pkWrapper = pkWrapper;

        // determine the number of non-primary key fields
        int numberOfCMPFields = _ejbIvarInfo.size();
        // ejbIvarInfo counts every field, including the primary key fields. For example, 5 entries
        // with 2 PK fields gives 3. A null map or pkWrapper throws NullPointerException here. The
        // count is taken once, so later changes to the map do not update it.
        _numberNonPKFields = numberOfCMPFields - _pkWrapper.nPKFields();
    }

    /**
     * Return a reference to the jdbc information associated with
     * the generated CMP bean represented by this object.
     * @return The jdbc information associated with this object.
     */
    public JDBCInfo getJDBCInfo() {
        return _jdbcInfo;
    }

    /**
     * Return the datasource java type for the given apschema field
     * name.
     * @param fieldName An apschema field name to lookup the java
     * type.
     * @return The java type of the given apschema field name.
     * @exception IllegalArgumentException Thrown if the field name is not
     * known.
     */
    public String getJavaType(String fieldName) {
        // Map keys are field names and values must be Driver.EJBIvarTuple. Any other value type
        // throws ClassCastException.
        Driver.EJBIvarTuple tuple =
            (Driver.EJBIvarTuple)
            _ejbIvarInfo.get(fieldName);

        // An unknown field name is reported with ERR_NO_TUPLE rather than returning null.
        if(tuple == null) {
            throw new IllegalArgumentException(message.getString(MID.ERR_NO_TUPLE,
                                                                 fieldName));
        }
        
        return tuple.getJavaType();
    }

    /**
     * Given a BMP ivar name, return it's corresponding column name
     * in the generated CMP bean's datastore.
     * @param fieldName The fieldName to query
     * @return The column name in the generated CMP bean's datastore
     * associated with the given fieldName.
     */
    public String getDBColumnName(String fieldName) {
        Driver.EJBIvarTuple tuple =
            (Driver.EJBIvarTuple)
            _ejbIvarInfo.get(fieldName);

        if(tuple == null) {
            throw new IllegalArgumentException(message.getString(MID.ERR_NO_TUPLE,
                                                                 fieldName));
        }

        return tuple.getDBColumnName();
    }

    /**
     * Given a BMP ivar name, return whether it is a primary key
     * field in the generated CMP bean.
     * @param fieldName The fieldName to query
     * @return true if the given field is a primary key field. Otherwise
     * false is returned.
     */
    public boolean isPK(String fieldName) {
        // Unlike the lookups above, this does not consult _ejbIvarInfo. An unknown name is decided
        // by the wrapper alone.
        return _pkWrapper.isPKField(fieldName);
    }

    /**
     * Return the number of field elements in the BMP bean that are
     * not primary key fields in the generated CMP bean.
     * @return The number of non-primary key fields
     */
    public int numberNonPKFields() {
        return _numberNonPKFields;
    }

    /**
     * @return The pkWrapper associated with this object
     */
    public PKWrapper getPKWrapper() {
        return _pkWrapper;
    }

    // A map maintaing the relationship between the generated
    // cmp field name, the java type, and the corresponding
    // datasource column name.
    private Map _ejbIvarInfo = null;
    // The jdbc information associated with the generated CMP bean
    // represented by this deployed information
    private JDBCInfo _jdbcInfo = null;
    // The number of non-primary key fields
    private int _numberNonPKFields;
    // A wrapper around all the primary key information associated with
    // the generate CMP bean represented by this deployed information
    private PKWrapper _pkWrapper = null;
    // The message utility
    private Message message = Message.getInstance();
}
