/*
 * Adds to the generic bean descriptor the home, remote, local-home and local interface names read
 * from the bean element, plus six optional pvc-deployed values. The constructor reads the four
 * interface names, runs three checks on their presence, then reads the pvc-deployed values. Each
 * setter fills one value at most once and throws IllegalStateException if it already holds one,
 * whether that came from the descriptor or from an earlier call. isLocalHome and isRemoteHome
 * depend only on which home names were given.
 */
package com.ibm.pvc.txncontainer.internal.tools.dd;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.PVCUtils;
import com.ibm.pvc.txncontainer.internal.util.ejs.BeanType;

import org.w3c.dom.Node;

/** Representation of a component bean, i.e. an enterprise-bean with
 * home/remote and/or local-home/local interfaces.
 **/
public abstract class ComponentBeanDD extends BeanDD {

    /**
     * A null field means its element was absent; the setters and the is-methods treat null as not
     * given.
     */
    public ComponentBeanDD(final Node top, AssemblyDescriptor assemblyDescriptor, BeanType beanType, DeploymentDescriptor dd) {
        super(top, assemblyDescriptor, beanType, dd);
        _home = DOMUtils.getChildIfExistsThenText(top, Constants.HOME_ELEMENT);
        _remote = DOMUtils.getChildIfExistsThenText(top, Constants.REMOTE_ELEMENT);
        _localHome = DOMUtils.getChildIfExistsThenText(top, Constants.LOCAL_HOME_ELEMENT);
        _local = DOMUtils.getChildIfExistsThenText(top, Constants.LOCAL_ELEMENT);
        // The first two checks each take one interface pair's presence flags, the local pair and
        // then the remote pair; the third takes the two home flags.
        PVCUtils.assertExclusiveNOR(message.getString(MID.LOCAL_HOME_COMP_EXIST), _localHome != null, _local != null);
        PVCUtils.assertExclusiveNOR(message.getString(MID.REMOTE_HOME_COMP_EXIST), _home != null, _remote != null);
        PVCUtils.assertOR(message.getString(MID.LOCAL_REMOTE_HOME_EXIST), _home != null, _localHome != null); //Should have atleast one kind of home interface
        _pvcDeployedHome = DOMUtils.getChildIfExistsThenText(top, "pvc-deployed-home");
        _pvcDeployedHomeJNDIName = DOMUtils.getChildIfExistsThenText(top, "pvc-deployed-home-jndi-name");
        _pvcDeployedLocalHomeJNDIName = DOMUtils.getChildIfExistsThenText(top, "pvc-deployed-local-home-jndi-name");

        _pvcDeployedLocalHome = DOMUtils.getChildIfExistsThenText(top, "pvc-deployed-local-home");

        _pvcDeployedObjectClassName = DOMUtils.getChildIfExistsThenText(top, "pvc-deployed-object");
        _pvcDeployedLocalObjectClassName = DOMUtils.getChildIfExistsThenText(top, "pvc-deployed-local-object");
    }

    /** Specify deployed object class name if it has not been specified.
     */
    public void setPVCDeployedObjectClassName(String deployedObjectClassName) {
        // A value is accepted only while the field is null. Passing null leaves it unset, so a
        // later call still succeeds. Setting X and then Y throws IllegalStateException naming X.
        if (_pvcDeployedObjectClassName != null) {
            throw new IllegalStateException(message.getString(MID.DD_VAR_ALREADY_SET, new Object[]{"pvc-deployed-object", _pvcDeployedObjectClassName}));
        }
        _pvcDeployedObjectClassName = deployedObjectClassName;
    }

    public String getPVCDeployedObjectClassName() {
        return _pvcDeployedObjectClassName;
    }

    /** Specify deployed local object class name if it has not been specified.
     */
    public void setPVCDeployedLocalObjectClassName(String deployedLocalObjectClassName) {
        // Same once-only rule, for the local object class name.
        if (_pvcDeployedLocalObjectClassName != null) {
            throw new IllegalStateException(message.getString(MID.DD_VAR_ALREADY_SET, new Object[]{"pvc-deployed-local-object", _pvcDeployedLocalObjectClassName}));
        }
        _pvcDeployedLocalObjectClassName = deployedLocalObjectClassName;
    }

    public String getPVCDeployedLocalObjectClassName() {
        return _pvcDeployedLocalObjectClassName;
    }

    /** Specify deployed local home class name if it has not been specified.
     */
    public void setPVCDeployedLocalHome(String deployedLocalHomeClassName) {
        // Same rule, for the local home class name.
        if (_pvcDeployedLocalHome != null) {
            throw new IllegalStateException(message.getString(MID.DD_VAR_ALREADY_SET, new Object[]{"pvc-deployed-local-home", _pvcDeployedLocalHome}));
        }
        _pvcDeployedLocalHome = deployedLocalHomeClassName;
    }

        /** Specify deployed home jndi name if it has not been specified.
     */
    public void setPVCDeployedHomeJNDIName(String homeJNDIName) {
        // Same rule; a value read from pvc-deployed-home-jndi-name counts as already set.
        if (_pvcDeployedHomeJNDIName != null) {
            throw new IllegalStateException(message.getString(MID.DD_VAR_ALREADY_SET, new Object[]{"pvc-deployed-home-jndi-name", _pvcDeployedHomeJNDIName}));
        }
        _pvcDeployedHomeJNDIName = homeJNDIName;
    }

        /** Specify deployed local home jndi name if it has not been specified.
     */
    public void setPVCDeployedLocalHomeJNDIName(String localHomeJNDIName) {
        // Same rule; a value read from pvc-deployed-local-home-jndi-name counts as already set.
        if (_pvcDeployedLocalHomeJNDIName != null) {
            throw new IllegalStateException(message.getString(MID.DD_VAR_ALREADY_SET, new Object[]{"pvc-deployed-local-home-jndi-name", _pvcDeployedLocalHomeJNDIName}));
        }
        _pvcDeployedLocalHomeJNDIName = localHomeJNDIName;
    }
    /** Specify deployed home class name if it has not been specified.
     */
    public void setPVCDeployedHome(String deployedHomeClassName) {
        // Same rule, for the home class name.
        if (_pvcDeployedHome != null) {
            throw new IllegalStateException(message.getString(MID.DD_VAR_ALREADY_SET, new Object[]{"pvc-deployed-home", _pvcDeployedHome}));
        }
        _pvcDeployedHome = deployedHomeClassName;
    }

    /**
     * True only when local-home was given; the local element is not consulted.
     */
    public boolean isLocalHome() {
        if (_localHome != null) {
            return true;
        }
        return false;
    }

    /**
     * True only when home was given, regardless of remote.
     */
    public boolean isRemoteHome() {
        if (_home != null) {
            return true;
        }
        return false;
    }

    public String getHome() {
        return _home;
    }

    public String getRemote() {
        return _remote;
    }

    public String getLocalHome() {
        return _localHome;
    }

    public String getLocal() {
        return _local;
    }




    public String getPVCDeployedHome() {
        return _pvcDeployedHome;
    }

        public String getPVCDeployedLocalHome() {
        return _pvcDeployedLocalHome;
    }

    public String getPVCDeployedHomeJNDIName()
    {
        return _pvcDeployedHomeJNDIName;
    }

       public String getPVCDeployedLocalHomeJNDIName()
    {
        return _pvcDeployedLocalHomeJNDIName;
    }

    private String _home = null;
    private String _local = null;
    private String _localHome = null;

    private String _pvcDeployedHome = null; //Can be set once via setPVCDeployedHome
    /**
     * Read from pvc-deployed-home-jndi-name; it can also be filled once by
     * setPVCDeployedHomeJNDIName.
     */
    private String _pvcDeployedHomeJNDIName = null;
    /**
     * Read from pvc-deployed-local-home-jndi-name; it can also be filled once by
     * setPVCDeployedLocalHomeJNDIName.
     */
    private String _pvcDeployedLocalHomeJNDIName = null;
    private String _pvcDeployedLocalHome = null; //Can be set once via setPVCDeployedLocalHome
    /**
     * Read from pvc-deployed-local-object; it can also be filled once by
     * setPVCDeployedLocalObjectClassName.
     */
    private String _pvcDeployedLocalObjectClassName = null;
    /**
     * Read from pvc-deployed-object; it can also be filled once by setPVCDeployedObjectClassName.
     */
    private String _pvcDeployedObjectClassName = null;
    private String _remote = null;
    private static Message message = Message.getInstance();

}
