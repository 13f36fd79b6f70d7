package com.ibm.pvc.txncontainer.internal.tools.dd;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ejs.BeanType;
import com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute;

import java.util.Properties;

import org.w3c.dom.Node;

/** Representation of a generic enterprise-bean **/
public abstract class BeanDD {

    /**
     * ejb-name and ejb-class are read as required children; pvc-deployed-package is optional and
     * stays null when absent.
     */
    public BeanDD(Node top, AssemblyDescriptor assemblyDescriptor, BeanType beanType, DeploymentDescriptor dd) {
        _beanType = beanType;
        _assemblyDescriptor = assemblyDescriptor;
        _ejbName = DOMUtils.getChildThenText(top, Constants.EJB_NAME_ELEMENT);
        _ejbClassName = DOMUtils.getChildThenText(top, "ejb-class");
        _pvcDeployedPackage = DOMUtils.getChildIfExistsThenText(top, "pvc-deployed-package");
        _dd = dd;
    }

    /** Specify the deployed package if it has not been specified in the DD */
    public void setPvcDeployedPackage(String pvcDeployedPackage) {
        // Throws IllegalStateException (message 6106) if the value came from the descriptor or an
        // earlier call.
        if (_pvcDeployedPackage != null) {
            throw new IllegalStateException(message.getString(MID.DD_VAR_ALREADY_SET, new Object[]{"pvc-deployed-package", _pvcDeployedPackage}));
        }
        _pvcDeployedPackage = pvcDeployedPackage;
    }

    /**
     *  Convert a CMP entity bean to a BMP entity bean by changing
     *  the bean type and the ejb-class of this DD.
     *
     *  The conversion is one way: an illegal state exception is
     *  thrown if the bean type of this DD is not CMP.
     */
    public void cmpToBMP(String bmpClassName) {
        if (BeanType.CMP != getBeanType()) {
            throw new IllegalStateException(message.getString(MID.ERR_CANNOT_CONV_TO_BMP, new Object[]{getBeanType()}));
        }
        _beanType = BeanType.BMP;
        _ejbClassName = bmpClassName;
    }

    public BeanType getBeanType() {
        return _beanType;
    }

    public String getEJBName() {
        return _ejbName;
    }

    /**
     * Returns the ejb-class of the bean; after cmpToBMP this is
     * the BMP class name passed to it.
     */
    public String getEJBClassName() {
        return _ejbClassName;
    }

    /**
     * Looks up by this bean's ejb-name; throws IllegalArgumentException when the assembly
     * descriptor has no matching entry.
     */
    public TransactionAttribute getTransactionAttribute(String methodName, String[] parmTypes, boolean isHomeInterface) {
        return getTransactionAttribute(methodName, parmTypes, isHomeInterface, false);
    }

    public TransactionAttribute getTransactionAttribute(String methodName, String[] parmTypes, boolean isHomeInterface, boolean isLocal) {
        return _assemblyDescriptor.getTransactionAttribute(getEJBName(), methodName, parmTypes, isHomeInterface, isLocal);
    }

    public String getPVCDeployedPackage() {
        return _pvcDeployedPackage;
    }

    //Provide generation support
    public abstract void emitDD(StringBuffer buf);

    public abstract void emitProps(Properties props, int conPVCEjbVersion);

    public DeploymentDescriptor getDD() {
        return _dd;
    }

    private AssemblyDescriptor _assemblyDescriptor = null;
    private BeanType _beanType = null;
    private DeploymentDescriptor _dd = null;
    private String _ejbName = null;
    private String _ejbClassName = null; //Can change if you convert a CMP deployment
    private String _pvcDeployedPackage = null;//Can be set once via setPvcDeployedPackage
    private static Message message = Message.getInstance();
}
