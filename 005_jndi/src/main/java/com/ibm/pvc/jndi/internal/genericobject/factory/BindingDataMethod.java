package com.ibm.pvc.jndi.internal.genericobject.factory;

import com.ibm.pvc.jndi.internal.provider.java.Messages;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * This class is used for holding java extension information about a specific
 * 'setter' or method to call on a newly created Java classs object.
 */
public class BindingDataMethod {

	/**
	 * The list is stored as given, not copied, and its order is the order of the arguments.
	 */
	public BindingDataMethod(String method, ArrayList parms) {

		_methodName = method;
		_params = parms;
	}

	/**
	 * Convert the internal method call information to a real method call class
	 * 
	 * @param obj
	 *            to use to execute the method
	 */

	public Object executeMethod(Object obj) throws Exception {
		Object returnValue = null;
		_logger.entering(CLASS, "executeMethod");
		// The method is looked up on the runtime class of obj with getMethod, so only public
		// methods (including inherited ones) match, with exact parameter classes.
		Class objClass = obj.getClass();
		int paramSize = _params.size();
		Class[] paramValues = new Class[paramSize];
		Object[] cParms = new Object[paramSize];
		BindingDataParameter para = null;
		for (int i = 0; i < paramSize; i++) {
		  para =(BindingDataParameter) _params.get(i);
		  paramValues[i]  = para.getParameterClass();
		  cParms[i] = para.getValueObject();
		}
		// Any lookup or invocation failure is logged with the method name and target, then
		// rethrown unchanged. An exception thrown by the invoked method arrives wrapped in
		// InvocationTargetException.
		try {
			Method method = objClass.getMethod(_methodName, paramValues);
			// use the classes and objects to call the method
			returnValue = method.invoke(obj, cParms);
		} catch (Exception e) {
			_logger.logp(Level.SEVERE, CLASS, "executeMethod",
			  NLS.bind(Messages.CWPJP0006E, _methodName, obj.toString()), e);
			throw e;
		}

		_logger.exiting(CLASS, "executeMethod");
		return returnValue;
	}

	public void setMethodName(String method) {
		_methodName = method;
	}

	public String getMethodName() {
		return _methodName;
	}

	public void setParams(ArrayList params) {
		_params = params;
	}

	public ArrayList getParams() {
		return _params;
	}

	/**
	 * Convert to a string
	 */
	public String toString() {
		return new StringBuilder(String.valueOf(_methodName)).append(" ").append(_params)
				.toString();
	}

	/**
	 * equality comparator
	 */
	public boolean equals(Object obj) {
		// The name is compared ignoring case. ArrayList.equals compares the parameters in order,
		// using the case-insensitive BindingDataParameter.equals.
		if (!_methodName.equalsIgnoreCase(((BindingDataMethod) obj)
				.getMethodName()))
			return false;
		// check the array elements
		if (!_params.equals(((BindingDataMethod) obj).getParams()))
			return false;

		return true;
	}

	/**
	 * A constant hash keeps hashCode consistent with the case-insensitive equals.
	 */
	public int hashCode() {
		return 0;
	}

	/**
	 * name of the method to call
	 */
	private String _methodName;

	/**
	 * list of parameters, ordered like given method name
	 */
	private ArrayList _params;
	
	
	private static final String PKG = BindingDataMethod.class.getPackage().getName();
	private static final String CLASS = BindingDataMethod.class.getName();
	private static Logger _logger = Logger.getLogger(PKG);


}
