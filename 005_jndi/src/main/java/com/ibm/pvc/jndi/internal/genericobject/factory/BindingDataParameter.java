package com.ibm.pvc.jndi.internal.genericobject.factory;

import java.util.HashMap;

/**
 * Information to construct a parameter used as a constructor or method parameter
 */
public class BindingDataParameter {

	public BindingDataParameter(String type, String value) {
		_type = type;
		_value = value;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}

	public void setValue(String value) {
		_value = value;
	}

	public String getValue() {
		return _value;
	}

	/**
	 * Convert to a standard format string type:value
	 */
	public String toString() {
		return new StringBuilder(String.valueOf(_type)).append(":").append(_value).toString();
	}

	/**
	 * Primitive and wrapper type names give the same wrapper, because reflective calls unwrap it
	 * for primitive parameters. Any other type, including "String", returns the raw text.
	 * Malformed number text throws NumberFormatException. Example: type "int", value "42" gives
	 * Integer 42.
	 */
	Object getValueObject() {
		if (_type.equals(TYPE_BOOLEAN) || _type.equals(TYPE_PRIMITIVE_BOOLEAN)) {
			return new Boolean(_value);
		} else if (_type.equals(TYPE_DOUBLE) || _type.equals(TYPE_PRIMITIVE_DOUBLE)) {
			return new Double(_value);
		} else if (_type.equals(TYPE_FLOAT) || _type.equals(TYPE_PRIMITIVE_FLOAT)) {
			return new Float(_value);
		} else if (_type.equals(TYPE_INTEGER) || _type.equals(TYPE_PRIMITIVE_INTEGER)) {
			return new Integer(_value);
		} else if (_type.equals(TYPE_LONG) || _type.equals(TYPE_PRIMITIVE_LONG)) {
			return new Long(_value);
		} else if (_type.equals(TYPE_SHORT) || _type.equals(TYPE_PRIMITIVE_SHORT)) {
			return new Short(_value);
		} else { return _value; }

	}
	
	/**
	 * Type names are case-sensitive. A name not in typeMap, such as "string" or
	 * "java.lang.String", gives null.
	 */
	Class getParameterClass() {
		return (Class)typeMap.get(_type);
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		// Type and value are both compared ignoring case, so "Int"/"ABC" equals "int"/"abc".
		if (_type.equalsIgnoreCase(((BindingDataParameter)obj).getType())
			&& _value.equalsIgnoreCase(((BindingDataParameter)obj).getValue()))
			return true;
		return false;
	}

	/**
	 * This is constant so that it stays consistent with the case-insensitive equals.
	 */
	public int hashCode() {
		return 0;
	}

	/**
	 * The original type of this parameter, in string format
	 */
	private String _type;

	/**
	 * The value to pass to the method, in string format
	 */
	private String _value;
	
	
	/**
	 * A map of Strings to valid java types for casting/conversion purposes
	 */
	private static final HashMap typeMap = new HashMap();

	private static final String TYPE_BOOLEAN = "Boolean"; //$NON-NLS-1$
	private static final String TYPE_STRING = "String"; //$NON-NLS-1$
	private static final String TYPE_INTEGER = "Integer"; //$NON-NLS-1$
	private static final String TYPE_SHORT = "Short"; //$NON-NLS-1$
	private static final String TYPE_LONG = "Long"; //$NON-NLS-1$
	private static final String TYPE_FLOAT = "Float"; //$NON-NLS-1$
	private static final String TYPE_DOUBLE = "Double"; //$NON-NLS-1$
	
	private static final String TYPE_PRIMITIVE_INTEGER = "int"; //$NON-NLS-1$
	private static final String TYPE_PRIMITIVE_SHORT = "short"; //$NON-NLS-1$
	private static final String TYPE_PRIMITIVE_LONG = "long"; //$NON-NLS-1$
	private static final String TYPE_PRIMITIVE_FLOAT = "float"; //$NON-NLS-1$
	private static final String TYPE_PRIMITIVE_DOUBLE = "double"; //$NON-NLS-1$
	private static final String TYPE_PRIMITIVE_BOOLEAN = "boolean"; //$NON-NLS-1$

    static {
    	// Add default mapping for string types to java types
    	typeMap.put(TYPE_BOOLEAN, Boolean.class);
    	typeMap.put(TYPE_STRING, String.class);
    	typeMap.put(TYPE_INTEGER, Integer.class);
    	typeMap.put(TYPE_SHORT, Short.class);
    	typeMap.put(TYPE_LONG, Long.class);
    	typeMap.put(TYPE_FLOAT, Float.class);
    	typeMap.put(TYPE_DOUBLE, Double.class);
    	
    	// Primitive names map to primitive class objects so that signatures declared with
    	// primitives are selected. "int" and "Integer" therefore pick different overloads.
    	typeMap.put(TYPE_PRIMITIVE_BOOLEAN, boolean.class);
    	typeMap.put(TYPE_PRIMITIVE_INTEGER, int.class);
    	typeMap.put(TYPE_PRIMITIVE_SHORT, short.class);
    	typeMap.put(TYPE_PRIMITIVE_LONG, long.class);
    	typeMap.put(TYPE_PRIMITIVE_FLOAT, float.class);
    	typeMap.put(TYPE_PRIMITIVE_DOUBLE, double.class);
    	
    }

}
