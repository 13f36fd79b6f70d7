// Stand-in for the J2EE tooling's server UI (com.ibm.wtp.server.ui.editor.IServerEditorSection).
package com.ibm.wtp.server.ui.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;

/** A section of the server editor's overview page. */
public interface IServerEditorSection {
	void init(IEditorSite site, IEditorInput input);

	void createSection(Composite parent);

	void dispose();
}
