package com.ibm.pvc.txncontainer.internal.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Various utilities.
 */
public class PVCUtils
{    	
    /**
     * Renders the stack trace of an exception as a String.
     *
     * @param t exception
     *
     * @return a String containing the stack trace for the exception
     */
	public static String dumpTrace(Throwable t)
	{
    	// The trace is built entirely in memory. A null t fails with NullPointerException at
    	// printStackTrace.
    	StringWriter buffer = new StringWriter();
    	PrintWriter  out    = new PrintWriter(buffer);
		t.printStackTrace(out);
		return buffer.toString();
	}
 
    /**
     * Equality between objects taking into account if the one or the other is <code>null</code>.
     *
     * @param obj1 object
     * @param obj2 object
     *
     * @return the result of <code>obj1.equals(obj2)</code> which has been corrected for the case where
     *         <code>obj1</code> or <code>obj2</code> can be <code>null</code>.
     *         In other words:
     *         <p>
     *         <li> If <code>obj1 == obj2 == null</code>, <code>true</code> is returned
     *         <li> If <code>obj1 != null && obj2 != null</code> and both have the same class, then the result of
     *              <code>obj1.equals(obj2)</code> is returned; if their classes differ, false is returned
     *         <li> If <code>obj1 != null && obj2 == null</code> or <code>obj1 == null && obj2 != null</code>,
     *              then false is returned
     */
    @SuppressWarnings("unchecked")
	public static boolean equals(Object obj1, Object obj2)
    {
        // The class check is stricter than equals alone. An ArrayList and a LinkedList with the
        // same elements are equal by List.equals, but this method returns false for them.
        boolean retVal = false;

        if (obj1 == null)
        {
            if (obj2 != null)
            {
                retVal = false;
            }
            else
            {
                retVal = true;
            }
        }
        else // obj1 != null
        {
            if (obj2 == null)
            {
                retVal = false;
            }
            else // obj1 != null && obj2 != null
            {
                // getClass gives the runtime class, so a subclass instance never matches a
                // superclass instance here, whatever their equals methods say.
                Class clazz1 = obj1.getClass();
                Class clazz2 = obj2.getClass();
                if (clazz1 != clazz2)
                {
                    retVal = false;
                }
                else if (obj1.equals(obj2))
                {
                    retVal = true;
                }
                else
                {
                    retVal = false;
                }
            }
        }

        return retVal;
    } /* equals() */

    /**
     * Converts boolean string to boolean.
     *
     * @param booleanValue boolean value as String
     *
     * @return boolean value <code>true</code> or <code>false</code>
     *
     * @exception IllegalArgumentException if booleanValue == <code>null</code> or is illegal
     */
    public static boolean getBoolean(String booleanValue)
    {
        if (booleanValue == null)
            throw new IllegalArgumentException("null booleanValue");

        // Matching ignores case, so "TRUE" and "False" are accepted. Whitespace is not trimmed, so
        // " true" throws, and so does "yes".
        String lowerCase = booleanValue.toLowerCase();

        boolean retVal = false;

        if (lowerCase.equals("true"))
        {
            retVal = true;
        }
        else if (lowerCase.equals("1"))
        {
            retVal = true;
        }
        else if (lowerCase.equals("false"))
        {
            retVal = false;
        }
        else if (lowerCase.equals("0"))
        {
            retVal = false;
        }
        else
        {
            throw new IllegalArgumentException("illegal booleanValue: " + booleanValue);
        }

        return retVal;
    }

    /**
     * Asserts that an integer value is greater than 0.
     *
     * @param varName name of the variable
     * @param value   value to be tested
     *
     * @exception IllegalArgumentException if <code>value</code> is not greater than 0
     */
    public static void assertPositiveValue(String varName, int value) throws IllegalArgumentException
    {
        // Zero is rejected; only 1 and above pass.
        if (value > 0)
            return;

        throw new IllegalArgumentException("cannot assign " + value + " to " + varName + ": not greater than 0");
    }

    /**
     * Asserts that an integer value is greater than or equal to 0.
     *
     * @param varName name of the variable
     * @param value   value to be tested
     *
     * @exception IllegalArgumentException if <code>value</code> is less than 0
     */
    public static void assertNonNegativeValue(String varName, int value) throws IllegalArgumentException
    {
        // For integers value > -1 is the same test as value >= 0, so zero passes.
        if (value > -1)
            return;

        throw new IllegalArgumentException("cannot assign " + value + " to " + varName + ": less than 0");
    }

    /**
     * Asserts that a long value is greater than 0.
     *
     * @param varName name of the variable
     * @param value   value to be tested
     *
     * @exception IllegalArgumentException if <code>value</code> is not greater than 0
     */
    public static void assertPositiveValue(String varName, long value) throws IllegalArgumentException
    {
        // Same rule as the int version: zero and any negative value throw.
        if (value > 0)
            return;

        throw new IllegalArgumentException("cannot assign " + value + " to " + varName + ": not greater than 0");
    }

    /**
     * Asserts that a long value is greater than or equal to 0.
     *
     * @param varName name of the variable
     * @param value   value to be tested
     *
     * @exception IllegalArgumentException if <code>value</code> is less than 0
     */
    public static void assertNonNegativeValue(String varName, long value) throws IllegalArgumentException
    {
        // Zero passes; any negative long throws.
        if (value > -1)
            return;

        throw new IllegalArgumentException("cannot assign " + value + " to " + varName + ": less than 0");
    }

    /**
     * Asserts that a String is not empty.
     *
     * @param varName name of the variable
     * @param value   value to be tested
     *
     * @exception IllegalArgumentException if <code>value</code> is empty
     */
    public static void assertNonEmpty(String varName, String value) throws IllegalArgumentException
    {
        // isEmpty trims first, so null, "" and whitespace-only strings such as "  " are all
        // rejected.
        if (! StringUtils.isEmpty(value))
            return;

        throw new IllegalArgumentException("cannot assign empty " + value + " to " + varName);
    }

    /**
     * Asserts an "Exclusive NOR" condition.
     * <p>
     * This assertion tests if either <code>b1</code> and <code>b2</code> are both <code>true</code>,
     * or <code>b1</code> and <code>b2</code> are both <code>false</code>.
     * It fails if <code>!(b1 &amp;&amp; b2) &amp;&amp; !(!b1 &amp;&amp; !b2)</code>.
     *
     * @exception IllegalArgumentException if <code> !(b1 &amp;&amp; b2) &amp;&amp; !(!b1 &amp;&amp; !b2 )</code>.
     */
    public static void assertExclusiveNOR(String msg, boolean b1, boolean b2)
    {
        // b1 != b2 is exclusive OR, so the assertion passes only when both flags agree, as in
        // (true, true) or (false, false).
        boolean violation = (b1 != b2);
        if (!violation)
            return;

        throw new IllegalArgumentException(msg + " [first parameter is " + b1 + ", second parameter is " + b2 + "]");
    }

    /**
     * Asserts a logical "OR" condition.
     * <p>
     * This assertion tests if either <code>b1</code> or <code>b2</code> is <code>true</code>.
     * It fails if <code>!(b1 || b2)</code>.
     *
     * @exception IllegalArgumentException if <code> !(b1 || b2)</code>.
     */
    public static void assertOR(String msg, boolean b1, boolean b2)
    {
        // Fails only for (false, false).
        boolean ok = (b1 || b2);
        if (ok)
            return;

        throw new IllegalArgumentException(msg + " [first parameter is " + b1 + ", second parameter is " + b2 + "]");
    }

}  /* public class PVCUtils */
