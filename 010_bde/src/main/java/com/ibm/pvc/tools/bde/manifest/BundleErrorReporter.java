/*
 * Creates and clears problem markers on one manifest file. report maps a PDE compiler-flag
 * severity to an error or warning marker and returns null for any other value; the overloads
 * without a type use the manifest-problem marker. Each error report increments errorCount even
 * when the file is null, in which case no marker is created. The constants name the marker types,
 * attribute keys and fix-type values that BdeManifestMarkerResolutionGenerator reads to offer
 * fixes.
 */
package com.ibm.pvc.tools.bde.manifest;

import com.ibm.pvc.tools.bde.BdeEclipseLogMessages;
import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.pde.internal.core.builders.CompilerFlags;

public class BundleErrorReporter {
	 
	private IFile file;
	/**
	 * Counts reportError calls, including those made with a null file; warnings are not counted.
	 */
	private int errorCount = 0;
	
	public static final String BDE_MANIFEST_PROBLEM_MARKER_ID = "com.ibm.pvc.tools.bde.eclipse.bdemanifestproblemmarker";
	public static final String BDE_REFERENCE_PROBLEM_MARKER_ID = "com.ibm.pvc.tools.bde.eclipse.bdereferenceproblemmarker";
	/**
	 * Attribute key for the secondary references that the resolution generator parses into a
	 * package name and plugin ids.
	 */
	public static final String SECONDARY_REFS_ATTRIBUTE = "information";
	public static final String FIX_TYPE_ATTRIBUTE = "fixtype";
	// the following are values for the "fixtype" attribute of "com.ibm.pvc.tools.bde.eclipse.bdereferenceproblemmarker" markers
	public static final String WEAK_REF_IMPORTREQUIRE_FIXTYPE = "ImportRequire";
	public static final String WEAK_REF_IMPORTONLY_FIXTYPE = "Import";
	public static final String WEAK_REF_REQUIREONLY_FIXTYPE = "Require";
	
	public BundleErrorReporter(IFile file) {
		this.file = file;
	} 
	
	/**
	 * Deletes markers of this type and its subtypes on the file itself only (depth zero); failures
	 * are logged, not thrown.
	 */
	public void removeFileMarkers(String type) {
		try {
			file.deleteMarkers(type, true, IResource.DEPTH_ZERO);
		} catch (CoreException ce) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1007E"), ce);
		}
	}	 
	
	/**
	 * Any severity other than ERROR or WARNING produces no marker and returns null.
	 */
	public IMarker report(String markerType, String message, int line, int severity) {
		if (severity == CompilerFlags.ERROR) {
			return reportError(markerType, message, line);
		} else if (severity == CompilerFlags.WARNING) {
			return reportWarning(markerType, message, line);
		} else {
			return null;
		}
	}
	
	public IMarker report(String message, int line, int severity) {
		if (severity == CompilerFlags.ERROR) {
			return reportError(message, line);
		} else if (severity == CompilerFlags.WARNING) {
			return reportWarning(message, line);
		} else {
			return null;
		}
	}
	
	public IMarker reportError(String markerType, String message, int line) {
		errorCount++;
		if (file != null) {
			return addMarker(markerType, message, line, IMarker.SEVERITY_ERROR, false);
		} else {
			return null;
		}
	}
	
	public IMarker reportWarning(String markerType, String message, int line) {
		if (file != null) {
			return addMarker(markerType, message, line, IMarker.SEVERITY_WARNING, false);
		} else {
			return null;
		}
	}
 	
	public IMarker reportError(String message, int line) {
		return reportError(BDE_MANIFEST_PROBLEM_MARKER_ID, message, line);
	}
	
	public IMarker reportWarning(String message, int line) {
		return reportWarning(BDE_MANIFEST_PROBLEM_MARKER_ID, message, line);
	}
	
	/**
	 * Sets the message and severity, and sets a line only when lineNumber is not -1. If creating
	 * the marker or writing an attribute fails, the error is logged and null is returned.
	 */
	private IMarker addMarker(String markerType, String message, int lineNumber, int severity, boolean isCompilationProblem) {
		try {
			IMarker marker = file.createMarker(markerType);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.SEVERITY, severity);
			if (lineNumber != -1) {
				marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
			}
			return marker;
		} catch (CoreException e) {
				BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1007E"), e);
			return null;
		}
	}
	
}
