/*
 * Declares the plugin entry points that a Java implementation supplies: one call to create an
 * instance, one to destroy it, and one to place it in an AWT frame, each returning an int. It also
 * defines the error codes shared by those calls.
 */
package com.ibm.pvc.j9plugin;

import java.awt.Frame;

/**
 * 
 * This interface contains the implementation of the
 * Netscape Plugin API methods.
 * 
 */
public interface NPPInterface {
	/**
	 * The error codes are consecutive values from 0 to 13, and only NPERR_NO_ERROR is zero.
	 */
	public static final int NPERR_NO_ERROR =			0;
	public static final int NPERR_GENERIC_ERROR =			1;
	public static final int NPERR_INVALID_INSTANCE_ERROR =	2;
	public static final int NPERR_INVALID_FUNCTABLE_ERROR =	3;
	public static final int NPERR_MODULE_LOAD_FAILED_ERROR=	4;
	public static final int NPERR_OUT_OF_MEMORY_ERROR	 =	5;
	public static final int NPERR_INVALID_PLUGIN_ERROR	 =	6;
	public static final int NPERR_INVALID_PLUGIN_DIR_ERROR = 7;	
	public static final int NPERR_INCOMPATIBLE_VERSION_ERROR =8;
	public static final int NPERR_INVALID_PARAM =			9;
	public static final int NPERR_INVALID_URL =			10;
	public static final int NPERR_FILE_NOT_FOUND =			11;
	public static final int NPERR_NO_DATA =				12;
	public static final int NPERR_STREAM_NOT_SEEKABLE =		13;	
	public int nppNew(String type, int instance, int mode, int argc, String[] argn, String[] argv);
	public int nppDestroy();
	public int nppSetWindow (Frame frame, int x, int y, int w, int h);
}
