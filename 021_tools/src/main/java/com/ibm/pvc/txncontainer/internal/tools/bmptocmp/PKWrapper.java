package com.ibm.pvc.txncontainer.internal.tools.bmptocmp;

import com.ibm.pvc.txncontainer.internal.tools.dd.EJBVersion;
import com.ibm.pvc.txncontainer.internal.tools.dd.EntityDD;
import com.ibm.pvc.txncontainer.internal.tools.ejb.DeploymentException;
import com.ibm.pvc.txncontainer.internal.util.Reflector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
    A Wrapper for an Entity Bean's primary key, allowing easier access regardless of which PK they have

**/
public class PKWrapper {
    /**
        Creates a new PKWrapper for the given primary key class, bean class, and Entity DD.  Figures out whether there is
        a single field with the PK as its type, or several fields that are synchronized with PK, or what.  Does checking
        and throws Exceptions if there are problems

        @param  pkClass the Class of the primary key
        @param  beanClass the Class of the OLD entity bean
    **/
    protected  PKWrapper(Class pkClass, Class beanClass, EntityDD entityDD) throws DeploymentException {
        String pkClassName = pkClass.getName();
        String beanPKFieldName = entityDD.getPrimaryKeyFieldName();
        // A non-null primkey field name means the bean holds the whole key in one field; otherwise
        // each public field of the key class is a key field.
        _isPKFieldName = (beanPKFieldName != null);
        if (_isPKFieldName == false) {
            /* fields specified for primary key */
            Set cmpFields = entityDD.getCMPFieldNames();
            Field[] pkFields = null;
            // getFields returns only public fields, including inherited ones. A SecurityException
            // here surfaces as IllegalArgumentException, not DeploymentException.
            try { pkFields = pkClass.getFields(); } catch (SecurityException e) {
                String msg = "Could not access fields of primary key class " + pkClassName;
                throw new IllegalArgumentException(msg); }
            int nPKFields = pkFields.length;
            _pkFields = new String[nPKFields];
            for (int field = 0; field < nPKFields; field++) {
                Field pkField = pkFields[field];
                String pkFieldName = pkField.getName();
                boolean pkFieldIsCMPField = cmpFields.contains(pkFieldName);
                // One public key field that is not a CMP field rejects the whole bean.
                if (pkFieldIsCMPField == false) {
                    String msg = "Field name " + pkFieldName + " of primary key class " + pkClassName;
                    msg += " not a cmp field of entity bean " + entityDD.getEJBName();
                    throw new IllegalArgumentException(msg); }
                _pkFields[field] = pkFieldName; } }
        else {
            /* check field, make sure OK */
            _pkFields = new String[1];
            _pkFields[0] = beanPKFieldName;
            EJBVersion ejbVersion = entityDD.getDD().getEJBVersion();
            // EJB 1.1 beans expose the key as a public field of the bean class. Any other version
            // is checked through the getter's return type instead.
            if (ejbVersion == EJBVersion.EJB_1_1) {
                Field field = null;
                try { field = beanClass.getField(beanPKFieldName); }
                catch (Exception e) {
                    String msg = "Could not access primary class field " + beanPKFieldName;
                    msg += "of bean class " + beanClass.getName();
                    msg += ": " +e;
                    throw new IllegalArgumentException(msg); }
                Class fieldClass = field.getType();
                String fieldClassName = fieldClass.getName();
                // Types are compared by class name, so same-named classes from different loaders
                // still match.
                if (!fieldClassName.equals(pkClassName)) {
                    String msg = "primary key field type " + fieldClassName;
                    msg += " must be the primary key type " + pkClassName;
                    throw new IllegalArgumentException(msg); } }
            else {
                Method cmpGetter = null;
                try {
                    cmpGetter = Reflector.getGetterMethod(beanClass, beanPKFieldName); } 
                catch (IllegalArgumentException e) {
                    throw new DeploymentException("Problem getting getter method: " + e); }
                Class fieldClass = cmpGetter.getReturnType();
                String fieldClassName = fieldClass.getName();
                if (!fieldClassName.equals(pkClassName)) {
                    String msg = "primary key field type " + fieldClassName;
                    msg += " must be the primary key type " + pkClassName;
                    throw new IllegalArgumentException(msg); } } }
        // Built after either branch so isPKField answers for exactly the names in _pkFields.
        _pkFieldSet = new HashSet(Arrays.asList(_pkFields));
    }

    /**
     * Returns the internal array, so changes made by the caller show through here.
     */
    public String[] getPKFields() { return(_pkFields); }
    public Set getPKFieldSet() { return(_pkFieldSet); }
    public boolean isPKField(String pkFieldName) { return (_pkFieldSet.contains(pkFieldName)); }

    /**
        @return the number of PK fields
    **/
    public int nPKFields() { return(_pkFields.length); }
    private String[] _pkFields = null;
    private Set _pkFieldSet = null;
    private boolean _isPKFieldName;
}
