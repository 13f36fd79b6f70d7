// Stand-in for the J2EE tooling's EJB deployment descriptor editor (com.ibm.etools.ejb.ui.presentation.pages.PageBean).
package com.ibm.etools.ejb.ui.presentation.pages;

import com.ibm.etools.ejb.EJBJar;
import com.ibm.etools.ejb.EnterpriseBean;
import com.ibm.etools.ejb.ejbproject.EJBEditModel;
import com.ibm.etools.emf.workbench.ui.custom.widgets.ExtendedEditorPage;
import com.ibm.etools.emf.workbench.ui.custom.widgets.PageControlInitializer;

import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * The bean page of the EJB deployment descriptor editor: the beans of the descriptor that the initializer's edit
 * model reads, in the left column; the kind, class and interfaces of the one selected in the right column.
 */
public class PageBean extends ExtendedEditorPage {

	public PageBean(Composite parent, int style, PageControlInitializer initializer) {
		super(parent, style, initializer);
		EJBEditModel model = (EJBEditModel) initializer.getEditModel();
		EJBJar jar = model == null ? null : model.getEJBJar();
		final java.util.List beans = jar == null ? Collections.EMPTY_LIST : jar.getEnterpriseBeans();
		getLeftColumn().setLayout(new FillLayout(SWT.VERTICAL));
		getRightColumn().setLayout(new FillLayout(SWT.VERTICAL));
		final List list = new List(getLeftColumn(), SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		for (int i = 0; i < beans.size(); i++)
			list.add(((EnterpriseBean) beans.get(i)).getName());
		final Text details = new Text(getRightColumn(), SWT.MULTI | SWT.READ_ONLY | SWT.BORDER);
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = list.getSelectionIndex();
				details.setText(index < 0 ? "" : describe((EnterpriseBean) beans.get(index))); //$NON-NLS-1$
			}
		});
	}

	static String describe(EnterpriseBean bean) {
		StringBuffer text = new StringBuffer(bean.getName()).append(": "); //$NON-NLS-1$
		if (bean.isSession())
			text.append("session bean"); //$NON-NLS-1$
		else if (bean.isContainerManagedEntity())
			text.append("entity bean, container-managed persistence"); //$NON-NLS-1$
		else if (bean.isEntity())
			text.append("entity bean, bean-managed persistence"); //$NON-NLS-1$
		else
			text.append("message-driven bean"); //$NON-NLS-1$
		String[][] names = { { "Bean class", bean.getEjbClassName() }, { "Home", bean.getHomeInterfaceName() }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "Remote", bean.getRemoteInterfaceName() }, { "Local home", bean.getLocalHomeInterfaceName() }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "Local", bean.getLocalInterfaceName() } }; //$NON-NLS-1$
		for (int i = 0; i < names.length; i++)
			if (names[i][1] != null)
				text.append('\n').append(names[i][0]).append(": ").append(names[i][1]); //$NON-NLS-1$
		return text.toString();
	}
}
