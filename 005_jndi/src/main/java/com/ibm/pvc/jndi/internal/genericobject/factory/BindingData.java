package com.ibm.pvc.jndi.internal.genericobject.factory;

import com.ibm.rcp.internal.util.StringUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * This class is used to hold the information required to generate a single
 * standalone Java object. That is, a data element of a java extension.
 */
public class BindingData implements Comparable {

	/**
	 * This is the information taken from the extension registry entry for the
	 * bindings of name with generator 'data'
	 * 
	 * <code> <object jndi-name = "myObj"
	 * factory="false|true" class="test.MyClass" >
     * constructor-parameter  type="type" value="value" 
	 * <method name = "myMethodName" 
     * method-parameter type="type" value="value" 
	 * <method name = "myMethodName2" 
     * method-parameter  type="type" value="value" 
     *  </method>
	 * </object>
	 */

	private static final String ATTRIBUTE_FACTORY = "factory"; //$NON-NLS-1$
	private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
	private static final String ATTRIBUTE_CTOR_PARAMS = "constructor-parameter"; //$NON-NLS-1$
	private static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
	private static final String ATTRIBUTE_VALUE = "value"; //$NON-NLS-1$
	private static final String ATTRIBUTE_METHOD = "method"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	private static final String ATTRIBUTE_METHOD_PARAMETER ="method-parameter"; //$NON-NLS-1$
	


	/**
	 * Reads the class, factory flag, constructor parameters and methods from one "object" element,
	 * once at registration. Values pass through StringUtils.processSubstitutions here, not on each
	 * lookup. Types are kept as text until generation.
	 */
	public BindingData(IConfigurationElement element) {

		_logger.entering(CLASS, "Constructor");
		_className = element.getAttribute(ATTRIBUTE_CLASS);
		// Boolean.valueOf gives true only for "true" in any case. An absent attribute means false.
		_factory = (Boolean.valueOf(element.getAttribute(ATTRIBUTE_FACTORY))
				.booleanValue());

		// GET CONSTRUCTOR PARAMETERS INFORMATION FROM XML FILE
		IConfigurationElement[] constParms = element
				.getChildren(ATTRIBUTE_CTOR_PARAMS);

		// With no constructor-parameter children, _params stays null and generateObject uses the
		// public no-argument constructor.
		if (   constParms != null
			&& constParms.length !=0) {

			int length = constParms.length;
			// Declaration order is kept, because getConstructor matches the parameter classes in
			// exactly this order.
			_params = new BindingDataParameter[length];
			for (int i = 0; i < length; i++) {
				BindingDataParameter param = new BindingDataParameter(constParms[i].getAttribute(ATTRIBUTE_TYPE),
																	  StringUtils.processSubstitutions(constParms[i].getAttribute(ATTRIBUTE_VALUE)));
				_params[i] = param;
			}
		}
		// GET METHODS INFORMATION FROM XML FILE
		IConfigurationElement[] methods = element.getChildren(ATTRIBUTE_METHOD);
		if ( methods != null 
		  && methods.length != 0) {

			int length = methods.length;
			_methods = new BindingDataMethod[length];
			for (int i = 0; i < length; i++) {
				String nameVal = methods[i].getAttribute(ATTRIBUTE_NAME);
				IConfigurationElement[] params = methods[i].getChildren(ATTRIBUTE_METHOD_PARAMETER);
				ArrayList paramsArray = null;
				if (params != null) {
					int paramLength = params.length;
					// Method parameters also keep declaration order, which must match the Java
					// signature.
					paramsArray = new ArrayList();
					for (int j = 0; j < paramLength; j++) {
						BindingDataParameter param = new BindingDataParameter(params[j].getAttribute(ATTRIBUTE_TYPE),
																			  StringUtils.processSubstitutions(params[j].getAttribute(ATTRIBUTE_VALUE)));
						paramsArray.add(param);
					}
				}
				_methods[i] = new BindingDataMethod(nameVal, paramsArray);
			}
		}
		_logger.exiting(CLASS, "Constructor");
	}

	/**
	 * Create an instance of this Java object, and call all required methods
	 * e.g. methods to set fields
	 */
	public Object generateObject() throws Exception {
		Object obj = null;
		_logger.entering(CLASS, "generateObject");
		_logger.logp(Level.FINE, CLASS, "generateObject", "Calling Class.forName on " + _className);
		// Class.forName(String) loads through this class's own class loader, so the named class
		// must be visible to it.
		Class objClass = Class.forName(_className);
		if (_params != null) {
			// create the array of parameter classes, according to the Java
			// specifications
			Class[] parmArray = new Class[_params.length];

			// create the array of values
			Object[] valArray = new Object[_params.length];
			for (int i = 0; i < parmArray.length; i++) {
				parmArray[i] = _params[i].getParameterClass();
				valArray[i] = _params[i].getValueObject();
			}
			// use the classes and objects to call the constructor
			Constructor con = objClass.getConstructor(parmArray);

			obj = con.newInstance(valArray);
		} else {
			// A null parameter-type array and a null argument array both mean no arguments.
			Constructor con = objClass.getConstructor(null);
			obj = con.newInstance(null);
		}
		/*
		 * execute any methods defined on the class, if this is not a factory,
		 * then execute every method on the object, if it is a factory, we only
		 * need to contruct the object, and execute the one method
		 */
		if (_methods != null) {
			// In non-factory mode every method runs in declaration order on the new instance.
			// Return values are discarded, and the constructed instance is the result.
			if (!_factory) { // we assume that this is not a "factory-type"
								// scheme
				for (int i = 0; i < _methods.length; i++) {
					_methods[i].executeMethod(obj);
				}
			} else {
				// in the factory method scheme, the value returned by the
				// first method is the generated object
				obj = _methods[0].executeMethod(obj);
			}
		}
		_logger.logp(Level.FINE, CLASS, "generateObject", "Object successfully created");
		_logger.exiting(CLASS, "generateObject");
		return obj;
	}

	/**
	 * Print the extension registry information in the format defined for Java
	 * extensions.
	 */
	public String toString() {
		return getFullStringFormat();
	}

	/**
	 * Returns the location of the bindingRegistry entry. This value is used as
	 * an ID of the BindingData structure
	 * 
	 * @return String Location in the bindingRegistry, of the jndi bound object
	 */
	public String getLocation() {
		return _location;
	}

	/**
	 * Returns the name of the type/class of the object to instanciate for this
	 * jndi binding
	 * 
	 * @return String Class name of the jndi bound object
	 */
	public String getClassName() {
		return _className;
	}

	/**
	 * Return the parameter information required to instantiate the object to
	 * bind.
	 * 
	 * @return BindingDataParameter[] array of construtor parameters for the
	 *         java class to instantiate
	 */
	public BindingDataParameter[] getParams() {
		return _params;
	}

	/**
	 * Return the information to call the operations specified in the extension
	 * 
	 * @return BindingDataMethod[] array of methods to invoke on the class to
	 *         instantiate
	 */
	public BindingDataMethod[] getMethods() {
		return _methods;
	}

	/**
	 * Required by comparable
	 */
	public int compareTo(Object object) {
		BindingData d = (BindingData) object;
		return this.getFullStringFormat().compareToIgnoreCase(d.getFullStringFormat());
	}

	/**
	 * Two bindings are equal when their full string formats match, ignoring
	 * case.
	 */
	public boolean equals(Object obj) {
		BindingData data = (BindingData) obj;

		if (data.getFullStringFormat().compareToIgnoreCase(
				this.getFullStringFormat()) == 0)
			return true;
		else
			return false;
	}

	/**
	 * A constant hash stays consistent with the case-insensitive equals, at the cost of putting
	 * every instance in one bucket.
	 */
	public int hashCode() {
		return 0;
	}

	/**
	 * Creates the string format of the extension point Java extension metadata
	 * 
	 * @return the String format of the extension registry entry
	 */
	public String getFullStringFormat() {
		// string format for constructor parms
		StringBuffer fullString = new StringBuffer();
		// class
		fullString
				.append(new StringBuilder(ATTRIBUTE_CLASS).append("=").append(
						_className).append(";").toString());
		// constructor parms
		if (_params != null && _params.length > 0) {
			// Example: class="test.MyClass", constructor parameters int=5 and String=a, and
			// methods setX(int=1) and init() give
			// "class=test.MyClass;constructor-parameter=int=5,String=a;method=setX~int=1|init~;".
			fullString.append(ATTRIBUTE_CTOR_PARAMS).append("=");
			for (int i = 0; i < _params.length; i++) {
				if (i == 0)
					fullString.append(new StringBuilder(String.valueOf(_params[i].getType()))
							.append("=").append(_params[i].getValue())
							.toString());
				else
					fullString.append(new StringBuilder(",").append(
							_params[i].getType()).append("=").append(
							_params[i].getValue()).toString());
			}
			fullString.append(';');
		}
		// methods
		if (_methods != null && _methods.length > 0) {
			fullString.append(ATTRIBUTE_METHOD).append("=");
			for (int i = 0; i < _methods.length; i++) {
				if (i > 0)
					fullString.append("|");
				fullString.append(new StringBuilder(String.valueOf(_methods[i].getMethodName()))
						.append("~").toString());

				ArrayList parms = _methods[i].getParams();
				Iterator iter = parms.iterator();
				if (iter.hasNext()) {
					// first time, no comma
					BindingDataParameter p = (BindingDataParameter) iter.next();
					fullString.append(new StringBuilder(String.valueOf(p.getType())).append(
							"=").append(p.getValue()).toString());
				}
				while (iter.hasNext()) {
					BindingDataParameter p = (BindingDataParameter) iter.next();
					fullString.append(new StringBuilder(",").append(p.getType())
							.append("=").append(p.getValue()).toString());

				}
			}
			fullString.append(';');
		}
		return fullString.toString();
	}

	// location of the binding data in the java bindings registry
	private String _location = null;

	// The class referenced in the java extension registry for a jndi name
	private String _className = null;

	// whether the class creates object of the class specified in the registry
	private boolean _factory = false;

	// parameters array as specified in the java extension registry
	private BindingDataParameter[] _params = null;

	// methods array as specified in the jave extension registry
	private BindingDataMethod[] _methods = null;
	
	
	private static final String PKG = BindingData.class.getPackage().getName();
	private static final String CLASS = BindingData.class.getName();
	private static Logger _logger = Logger.getLogger(PKG);


}
