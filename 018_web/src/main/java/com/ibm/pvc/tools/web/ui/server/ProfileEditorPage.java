/*
 * An editor page for choosing a server's application profile, kept in step with the server working
 * copy in both directions. User changes in the selection component, whether a profile change or a
 * check change, go through handleProfileChange into the server. Profile change events from the
 * server push its profile back into the component. initialize runs from both init and
 * createPartControl and works only when server and comp both exist. The listener it adds is
 * removed in dispose.
 */
package com.ibm.pvc.tools.web.ui.server;

import com.ibm.pvc.tools.bde.ui.platform.ApplicationProfileSelectionComponent;
import com.ibm.pvc.tools.bde.ui.platform.ProfileChangeEvent;
import com.ibm.pvc.tools.bde.ui.platform.ProfileChangeListener;
import com.ibm.pvc.tools.web.server.core.PvcServerWorkingCopy;
import com.ibm.wtp.server.ui.editor.ServerResourceEditorPart;
import com.ibm.wtp.server.ui.internal.command.ServerCommand;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Editor part for editing the application profile for a server.
 */
public class ProfileEditorPage extends ServerResourceEditorPart {
	protected ApplicationProfileSelectionComponent comp;
	protected PvcServerWorkingCopy pvcServer;
	
	/**
	 * Kept as a field so that dispose can remove the same instance that initialize added.
	 */
	ProfileChangeListener listener = null;

	public ProfileEditorPage() {
		super();
	}

	public void createPartControl(final Composite parent) {
		FormToolkit toolkit = getFormToolkit(parent.getDisplay());
		ScrolledForm form = toolkit.createScrolledForm(parent);
		form.setText(UIServerMessages.getString("ProfileEditorPage.profile")); //$NON-NLS-1$
		form.getBody().setLayout(new FillLayout());
		Composite area = toolkit.createComposite(form.getBody());
		
		// The component is created with an empty array and then given its defaults, before
		// initialize selects the server's profile.
		comp = new FormApplicationProfileSelectionComponent(this, area, new String[0], toolkit);
		comp.defaultInit();

		// This call is needed here because, when init ran, comp was still null and initialize
		// returned early.
		initialize();
		WorkbenchHelp.setHelp(area, "com.ibm.pvc.tools.web.doc.Server_Edit_Profile_Page_Context");
		
		comp.addProfileChangeListener(new ProfileChangeListener() {
			public void processChange(ProfileChangeEvent event) {
				handleProfileChange();
			}
		});
		
		comp.addSelectionChangeListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				handleProfileChange();
			}
		});
	}

	/**
	 * Copies the component's profile into the server, then runs an undoable command through the
	 * editor's command manager. A CoreException from setProfile (updating the launch configuration,
	 * after the server's attributes are set) is shown in an error dialog, and the command still runs.
	 */
	protected void handleProfileChange() {
		if (pvcServer != null && comp != null) {
			try {
				pvcServer.setProfile(comp.getApplicationProfile());
			} catch (CoreException e) {
				ErrorDialog.openError(getEditorSite().getShell(), null, null, e.getStatus());
			}
		}

		// The command's execute does no work, because the profile was already written above. It
		// runs even when pvcServer or comp is null, or when setProfile failed.
		commandManager.executeCommand(new ServerCommand(server) {
			public boolean canUndo() {
				return true;
			}
			public boolean execute() {
				return true;
			}
		});
	}

	/**
	 * @see IWorkbenchPart
	 */
	public void setFocus() {
	}

	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		initialize();
	}

	protected void initialize() {
		// Until both the editor's server and the component exist, nothing is read or registered.
		if (server == null || comp == null)
			return;

		pvcServer = (PvcServerWorkingCopy) server.getWorkingCopyDelegate();
		// A server with no profile gets its defaults first, so the component is shown a profile.
		if (pvcServer.getProfile() == null) {
			pvcServer.setDefaults();
			pvcServer.getProfile();
		}

		comp.setSelectedApplicationProfile(pvcServer.getProfile());
		listener = new ProfileChangeListener() {
			public void processChange(ProfileChangeEvent event) {
				// This fires for profile change events from the server, such as the one
				// MainEditorSection sends after the Advanced dialog, and reselects the server's
				// current profile.
				comp.setSelectedApplicationProfile(pvcServer.getProfile());
			}
		};

		pvcServer.addProfileChangeListener(listener);
	}

	public void dispose() {
		// pvcServer and listener are assigned together in initialize, so when pvcServer is set,
		// listener is the instance that was added.
		if (pvcServer != null)
			pvcServer.removeProfileChangeListener(listener);
		super.dispose();
	}

	public boolean isDirty() {
		// This relies on createPartControl having built comp.
		return comp.isModified();
	}

	/**
	 * Builds the selection component's labels, texts and table through the form toolkit, so they
	 * look like the rest of the form.
	 */
	static class FormApplicationProfileSelectionComponent extends ApplicationProfileSelectionComponent {
		protected FormToolkit toolkit;
		
		final ProfileEditorPage page;
		
		public FormApplicationProfileSelectionComponent(final ProfileEditorPage page, final Composite parent, final String[] pks, final FormToolkit toolkit) {
			super(pks, null, true);

			this.page = page;
			this.parent = parent;
			this.toolkit = toolkit;

			// createControls and createListeners run here, after page, parent and toolkit are
			// assigned, because the create* overrides below use toolkit.
			createControls();
			createListeners();
		}

		protected void createControls() {
			super.createControls();
			
			setHeightHint(applicationServicesTableViewer.getTable(), 0);
		}

		protected void setHeightHint(Control control, int heightHint) {
			Object obj = control.getLayoutData();
			// Controls without GridData layout data are left unchanged.
			if (obj instanceof GridData) {
				GridData gd = (GridData) obj;
				gd.heightHint = heightHint;
				
				control.setLayoutData(gd);
			}
		}

		protected Label createLabel(int style) {
			return toolkit.createLabel(getComposite(), "", style);
		}

		protected Text createText(int style) {
			return toolkit.createText(getComposite(), "", style);
		}

		protected Table createTable(int style) {
			return toolkit.createTable(getComposite(), style);
		}
	}
}
