/*
 * Wraps an application profile selection component in a scrollable area and forwards its public
 * operations to it. The constructor nests a scrolled composite inside this fill-layout composite
 * and places the component's content in it. It sizes the content from the first ancestor with a
 * non-zero client height, then sets the scroller's minimum size so scroll bars appear when the
 * visible area is smaller. Without a project the caveat flag defaults to true; with a project it
 * defaults to false.
 */
package com.ibm.pvc.tools.bde.ui.platform;

import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.project.IESProject;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class ApplicationProfileComposite extends Composite {
	protected ApplicationProfileSelectionComponent editor;

	public ApplicationProfileComposite(Composite parent, int style, String[] disabledProfiles) {
		this(parent, style, disabledProfiles, null, true);
	}
	
	public ApplicationProfileComposite(Composite parent, int style, String[] disabledProfiles, IESProject project) {
		this(parent, style, disabledProfiles, project, false);
	}
	
	public ApplicationProfileComposite(Composite parent, int style, String[] disabledProfiles, IESProject project, boolean selectProfileWithCaveat) {
		super(parent, style);
		setLayout(new FillLayout());
		ScrolledComposite scroller = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		
		Composite scrolledComposite = new Composite(scroller, SWT.NONE);
		scroller.setContent(scrolledComposite);
		// Expanding in both directions lets the content fill the scroller until the scroller
		// shrinks below the minimum size set at the end of the constructor.
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		
		editor = new ApplicationProfileSelectionComponent(scrolledComposite, disabledProfiles, project, selectProfileWithCaveat);
		// Size the editor to the client area of the nearest ancestor that already has a non-zero height.
		Composite wizardComposite = editor.getComposite();
		// Walks up from the editor's composite until a composite reports a non-zero client height
		// or the parent chain ends in null.
		for (;;) {
			if (wizardComposite == null) {
				break;
			} else if (wizardComposite.getClientArea().height != 0) {
				break;
			}
			wizardComposite = wizardComposite.getParent();
		}
		if (wizardComposite != null) {
			// The found ancestor's client width and height serve as size hints. If no ancestor
			// qualifies, the editor keeps its current size.
			editor.getComposite().setSize(editor.getComposite().computeSize(wizardComposite.getClientArea().width, wizardComposite.getClientArea().height));
		}
		// The minimum size is the content's unconstrained preferred size, so scroll bars show
		// whenever the scroller is smaller than that.
		scroller.setMinSize(editor.getComposite().computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	public void init(List matchingApplicationProfiles) {
		editor.init(matchingApplicationProfiles);
	}
	
	public void defaultInit() {
		editor.defaultInit();
	}
	
	public void setSelectedApplicationProfile(ApplicationProfile applicationProfile) {
		editor.setSelectedApplicationProfile(applicationProfile);
	}
	
	public ApplicationProfile getApplicationProfile() {
		return editor.getApplicationProfile();
	}
	
	public boolean isModified() {
		return editor.isModified();
	}
	
	public void addProfileChangeListener(ProfileChangeListener profileChangeListener) {
		editor.addProfileChangeListener(profileChangeListener);
	}
	
	public void addSelectionChangeListener(ICheckStateListener selectionChangeListener) {
		editor.addSelectionChangeListener(selectionChangeListener);
	}
	
	public IStatus getEditorStatus() {
		return editor.getEditorStatus();
	}
}
