/*
 * Supplies quick fixes for reference-problem markers on a bundle manifest. hasResolutions accepts
 * only markers of the reference type whose fix-type attribute is one of three known values.
 * getResolutions turns the marker's secondary-references attribute into a package name plus
 * candidate plugin ids, and offers an import-package fix, require-bundle fixes, or both. Running a
 * fix calls addToManifest, which opens the file in the bundle editor and adds the name to the
 * matching manifest header unless it is already listed. The marker type, attribute keys and
 * fix-type values come from BundleErrorReporter.
 */
package com.ibm.pvc.tools.bde.manifest;

import com.ibm.pvc.tools.bde.BdeEclipseLogMessages;
import com.ibm.pvc.tools.bde.BdeEclipsePlugin;
import com.ibm.pvc.tools.bde.internal.util.SecondaryReferences;
import com.ibm.pvc.tools.bde.ui.manifest.BundleEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.pde.core.IBaseModel;
import org.eclipse.pde.core.ModelChangedEvent;
import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.bundle.BundlePluginBase;
import org.eclipse.pde.internal.core.bundle.BundlePluginModel;
import org.eclipse.pde.internal.core.ibundle.IBundle;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.IMarkerResolutionGenerator2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

public class BdeManifestMarkerResolutionGenerator implements IMarkerResolutionGenerator2 {
	
	/**
	 * hasResolutions runs first, so the attribute reads below only happen for recognized markers;
	 * a CoreException falls through to an empty array. Example: an ImportRequire marker with two
	 * candidate plugins yields three fixes, the import at index 0 and the require fixes at 1 and
	 * 2, while a Require marker yields only the two require fixes.
	 */
	public IMarkerResolution[] getResolutions(IMarker marker) {
		try {
			if (hasResolutions(marker)) { 
				SecondaryReferences sr = new SecondaryReferences();
				// The value returned by addFromString serves both as the package name for the
				// import fix and as the key for getPluginsFor.
				String referenceName = sr.addFromString((marker.getAttribute(BundleErrorReporter.SECONDARY_REFS_ATTRIBUTE).toString()));
				String fixType = marker.getAttribute(BundleErrorReporter.FIX_TYPE_ATTRIBUTE).toString();
				if (fixType.equals(BundleErrorReporter.WEAK_REF_IMPORTONLY_FIXTYPE)) {
					return new IMarkerResolution2[] { new ImportPackageMarkerResolution(referenceName)};
				} else {
					String [] plugins = sr.getPluginsFor(referenceName);
					IMarkerResolution2 [] prs = null;
					int count = 0;
					if (fixType.equals(BundleErrorReporter.WEAK_REF_IMPORTREQUIRE_FIXTYPE)) {
						// One extra slot holds the import fix ahead of the require fixes; count is
						// the next free index across both.
						prs = new IMarkerResolution2[plugins.length + 1];
						// suggest import	
						prs[count++] = new ImportPackageMarkerResolution(referenceName);
					} else {
						prs = new IMarkerResolution2[plugins.length];
					}
					for (int i=0;i<plugins.length;i++) {
						prs[count++] = new RequireBundleMarkerResolution(plugins[i]);
					}
					return prs;
				}
			}
		} catch (CoreException ce) {
			// ignore
		}
		return new IMarkerResolution2[0];
	}
	
	/**
	 * The empty branches mean a match and fall through to true; a missing fix type, an unknown
	 * value, a different marker type or a CoreException while reading the marker all mean no
	 * fixes.
	 */
	public boolean hasResolutions(IMarker marker) {
		try {
			if (!marker.getType().equals(BundleErrorReporter.BDE_REFERENCE_PROBLEM_MARKER_ID)) {
				return false;
			}
			Object fixTypeObj = marker.getAttribute(BundleErrorReporter.FIX_TYPE_ATTRIBUTE);
			if (fixTypeObj == null) {
				return false;
			}
			if (fixTypeObj.equals(BundleErrorReporter.WEAK_REF_IMPORTONLY_FIXTYPE)) {
			} else if (fixTypeObj.equals(BundleErrorReporter.WEAK_REF_IMPORTREQUIRE_FIXTYPE)) {
			} else if (fixTypeObj.equals(BundleErrorReporter.WEAK_REF_REQUIREONLY_FIXTYPE)) {
			} else {
				return false;
			}
		} catch (CoreException ce) {
			return false;
		}
		return true;
	}
	
	/**
	 * Edits the header through the editor's model rather than the file, so the change appears in
	 * the open editor. Resources that are not files are skipped, and a failure to open the editor
	 * is logged instead of thrown.
	 */
	private void addToManifest(IMarker marker, String bundleHeader, String contents) {
		IResource res = marker.getResource();
		if (res instanceof IFile) {
			FileEditorInput input = new FileEditorInput((IFile) res);
			String editorId = "com.ibm.pvc.tools.bde.ui.manifest.BundleEditor";
			try {
				IEditorPart part = PDEPlugin.getActivePage().openEditor(input, editorId);
				if (part instanceof BundleEditor) {
					BundleEditor manifest = (BundleEditor) part;
					manifest.setActivePage("overview");
					IBaseModel model = manifest.getAggregateModel();
					if (model instanceof IPluginModelBase) {
						IPluginModelBase pluginModel = (IPluginModelBase) model;
						IPluginBase plugin = pluginModel.getPluginBase();
						if (plugin instanceof BundlePluginBase) {
							IBundle bundle = ((BundlePluginBase) pluginModel.getPluginBase()).getBundle();
							String original = bundle.getHeader(bundleHeader);
							// A missing or blank header gets contents alone. Otherwise contents is
							// comma-appended, but only if the header does not already list it
							// as an entry.
							if (original == null || original.trim().equals("")) {
								bundle.setHeader(bundleHeader, contents);
							} else {
								if (!containsEntry(original, contents)) {
									bundle.setHeader(bundleHeader, original + "," +contents);
								}
							}
						}
						// After a Require-Bundle edit, the plugin base is sent a world-changed
						// event for the bundle model, telling it the whole model changed.
						if (bundleHeader.equals("Require-Bundle") && plugin instanceof BundlePluginBase && pluginModel instanceof BundlePluginModel) {
							ModelChangedEvent event = new ModelChangedEvent(((BundlePluginModel) pluginModel).getBundleModel(), ModelChangedEvent.WORLD_CHANGED, null, null);
							((BundlePluginBase) plugin).modelChanged(event);
						}
					}
					manifest.setActivePage("bundle-context");
				}
			} catch (PartInitException pie) {
				BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1004E"), pie);
			}
		}
	}
	
	/**
	 * Splits on commas and compares each entry to name exactly, after dropping anything from the
	 * first ';' (attributes and directives) and the surrounding spaces. Example: the header
	 * "a.b;version=1, c.d" contains "a.b" and "c.d" but not "a".
	 */
	private static boolean containsEntry(String header, String name) {
		String[] entries = header.split(",");
		for (int i = 0; i < entries.length; i++) {
			String entry = entries[i];
			int semi = entry.indexOf(';');
			if (semi != -1) {
				entry = entry.substring(0, semi);
			}
			if (entry.trim().equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Inner rather than static so run can call the enclosing addToManifest; the label and
	 * description are message keys formatted with the package name.
	 */
	class ImportPackageMarkerResolution implements IMarkerResolution2 {
		
		private String packageName;
		 
		public ImportPackageMarkerResolution(String packageName) {
			 this.packageName = packageName;
		 }
		 
		 public String getLabel() {
			 return BdeEclipsePlugin.getFormattedString("BdeManifestMarkerResolutionGenerator.AddImportLabel", packageName);
		 }
		
		 public void run(IMarker marker) {
			 addToManifest(marker, "Import-Package", packageName);
		 }
		
		 public String getDescription() {
			 return BdeEclipsePlugin.getFormattedString("BdeManifestMarkerResolutionGenerator.AddImportDescription", packageName);
		 }
		 
		 public Image getImage() {
			 return JavaPluginImages.get("org.eclipse.jdt.ui.quickfix_error_obj.gif");
		 }
	}
	
	 /**
	  * Works like the import fix but adds the plugin id to Require-Bundle.
	  */
	 class RequireBundleMarkerResolution implements IMarkerResolution2 {
		
		private String pluginId;
		 
		public RequireBundleMarkerResolution(String pluginId) {
			this.pluginId = pluginId;
		 }
		 
		public String getLabel() {
			return BdeEclipsePlugin.getFormattedString("BdeManifestMarkerResolutionGenerator.AddRequireLabel", pluginId);
		}
		
		public void run(IMarker marker) {
			addToManifest(marker, "Require-Bundle", pluginId);
		}
		
		public String getDescription() {
			return BdeEclipsePlugin.getFormattedString("BdeManifestMarkerResolutionGenerator.AddRequireDescription", pluginId);
		}

		public Image getImage() {
			return JavaPluginImages.get("org.eclipse.jdt.ui.quickfix_error_obj.gif");
		}
	}
}
