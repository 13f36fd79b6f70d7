/*
 * Defines a fixed set of three detail levels: the private constructor limits instances to the
 * three shared constants, and each one keeps its matching int degree.
 */
package com.ibm.pvc.txncontainer.internal.util;

public final class ExceptionDetail {
    private ExceptionDetail(int degree){ _degree = degree;}
    
    public static final int _NO_DETAIL = 0;
    public static final int _SOME_DETAIL = 1;
    public static final int _FULL_DETAIL = 2;
    public static final ExceptionDetail No_Detail = new ExceptionDetail(_NO_DETAIL);
    public static final ExceptionDetail Some_Detail = new ExceptionDetail(_SOME_DETAIL);
    public static final ExceptionDetail Full_Detail = new ExceptionDetail(_FULL_DETAIL);
    private int _degree = 0;
}
