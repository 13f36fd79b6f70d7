package com.ibm.pvc.txncontainer.internal.util;

/**
 * Builds hash codes field by field: each call folds one field's value into the running result
 * (result * 37 + hash of the value), so objects that are equal field by field hash alike.
 */
public final class HashUtils
{
    private static final int PRIME = 37;

    private HashUtils()
    {
    }

    public static int hashCode(int result, Object value)
    {
        return PRIME * result + (value == null ? 0 : value.hashCode());
    }

    public static int hashCode(int result, boolean value)
    {
        return PRIME * result + (value ? 1 : 0);
    }

    public static int hashCode(int result, char value)
    {
        return PRIME * result + value;
    }

    public static int hashCode(int result, byte value)
    {
        return PRIME * result + value;
    }

    public static int hashCode(int result, short value)
    {
        return PRIME * result + value;
    }

    public static int hashCode(int result, int value)
    {
        return PRIME * result + value;
    }

    public static int hashCode(int result, long value)
    {
        return PRIME * result + (int) (value ^ (value >>> 32));
    }

    public static int hashCode(int result, float value)
    {
        return hashCode(result, Float.floatToIntBits(value));
    }

    public static int hashCode(int result, double value)
    {
        return hashCode(result, Double.doubleToLongBits(value));
    }
}
