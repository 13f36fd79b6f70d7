/*
 * Lists every enterprise bean in the editor's edit model in a table and shows a details page for
 * the selected bean. Table selection is forwarded to the managed form, whose details part picks
 * the page registered for the selected object's implementation class. The content provider builds
 * the table rows from four sorted bean groups. It also listens to the edit model and reloads the
 * table on the UI thread when the model changes. The model and provider are set up in the
 * constructor only when the page's editor is a WCTEJBDDEditor; otherwise both stay null.
 */
package com.ibm.pvc.tools.txn.ui.presentation.page;

import com.ibm.pvc.tools.txn.TxnPlugin;
import com.ibm.pvc.tools.txn.edit.EejbEditModel;
import com.ibm.pvc.tools.txn.edit.EejbEditModelEvent;
import com.ibm.pvc.tools.txn.edit.EejbEditModelListener;
import com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType;
import com.ibm.pvc.tools.txn.edit.eejb.EnterpriseBeanType;
import com.ibm.pvc.tools.txn.edit.eejb.EntityType;
import com.ibm.pvc.tools.txn.edit.eejb.SsbType;
import com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl;
import com.ibm.pvc.tools.txn.edit.eejb.impl.EntityTypeImpl;
import com.ibm.pvc.tools.txn.edit.eejb.impl.SsbTypeImpl;
import com.ibm.pvc.tools.txn.ui.presentation.WCTEJBDDEditor;
import com.ibm.pvc.tools.txn.ui.project.UIProjectMessages;

import java.util.Arrays;
import java.util.StringTokenizer;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.part.FileEditorInput;

public class BeansSection extends MasterDetailsBlock {
	private FormPage page;
	private EejbEditModel editModel;
	private TableViewer viewer;
	private MasterContentProvider beanContentProvider;

	private int oldcmpnum = 0;
	private int oldbmpnum = 0;
	private int oldssbnum = 0;
	private String pageID;
	
	/**
	 * Registers the content provider as a model listener here, before any widget exists, so
	 * modelChanged checks whether the viewer's control is present and not yet disposed.
	 */
	public BeansSection(String pageID, FormPage page) {
		super();
		this.page = page;
		this.pageID = pageID;
		FormEditor editor = page.getEditor();
		if (editor instanceof WCTEJBDDEditor) {
			editModel = ((WCTEJBDDEditor) editor).getEditModel();
			beanContentProvider = new MasterContentProvider();
			editModel.addListener(beanContentProvider);
		}
	}
	
	protected void createMasterPart(final IManagedForm managedForm, Composite parent) {
		managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
		parent.pack();

		// Same help-ID scheme as the details pages, applied to this page's own ID.
		String helpKey = pageID.replace('.','_');
		WorkbenchHelp.setHelp(parent, new StringBuffer("com.ibm.pvc.tools.txn.doc.").append(helpKey).toString());



		Section section = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR | Section.EXPANDED | Section.TWISTIE);
		section.setText(UIProjectMessages.getString("WCTEJBDDEditor.section1")); //$NON-NLS-1$
		section.setDescription(UIProjectMessages.getString("WCTEJBDDEditor.section1Desc")); //$NON-NLS-1$
		section.marginWidth = 10;
		section.marginHeight = 5;

		toolkit.createCompositeSeparator(section);

		Composite client = toolkit.createComposite(section, SWT.WRAP);

		GridLayout glayout = new GridLayout();
		glayout.numColumns = 1;
		glayout.marginWidth = 2;
		glayout.marginHeight = 2;
		client.setLayout(glayout);

		toolkit.paintBordersFor(client);
		section.setClient(client);
		// The SectionPart is added to the form so fireSelectionChanged can name it as the source,
		// and the details part then receives the selection.
		final SectionPart spart = new SectionPart(section);
		managedForm.addPart(spart);

		Table t = toolkit.createTable(client, SWT.NULL);

		GridData gd = new GridData(GridData.FILL_BOTH);
		// The small height and width hints only set a starting size; FILL_BOTH lets the table grow
		// with its client.
		gd.heightHint = 20;
		gd.widthHint = 100;
		t.setLayoutData(gd);

		viewer = new TableViewer(t);
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				managedForm.fireSelectionChanged(spart, event.getSelection());
			}
		});
		viewer.setContentProvider(beanContentProvider);
		viewer.setLabelProvider(new MasterLabelProvider(this));
		// The editor input is the viewer input; getElements returns beans only when that input is
		// a FileEditorInput.
		viewer.setInput(page.getEditor().getEditorInput());

	}
	
	protected void createToolBarActions(IManagedForm managedForm) {
	}
	
	/**
	 * Each page is keyed by the bean's implementation class, so for example selecting a
	 * BmpEntityTypeImpl row shows the BMP page, which then looks the bean up again by name.
	 */
	protected void registerPages(DetailsPart detailsPart) {
		detailsPart.registerPage(SsbTypeImpl.class, new SessionBeanDetailsPage("EditorPage.StatelessSessionBeanDetailPage", page, ((WCTEJBDDEditor) page.getEditor()).getEditModel()));
		detailsPart.registerPage(EntityTypeImpl.class, new CMPBeanDetailsPage("EditorPage.CMPBeanDetailPage", page, ((WCTEJBDDEditor) page.getEditor()).getEditModel()));
		detailsPart.registerPage(BmpEntityTypeImpl.class, new BMPBeanDetailsPage("EditorPage.BMPBeanDetailPage", page, ((WCTEJBDDEditor) page.getEditor()).getEditModel()));
	}

	class MasterContentProvider implements IStructuredContentProvider, EejbEditModelListener {
		/**
		 * Concatenates the CMP 1.1, CMP 2.0, session and BMP groups in that order, each sorted by
		 * its own natural ordering. For example, counts of 2, 1, 3 and 1 are copied at offsets 0,
		 * 2, 3 and 6.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof FileEditorInput) {
				Object[] cmp11 = editModel.getCMP11Beans().toArray();
				Object[] cmp20 = editModel.getCMP20Beans().toArray();
				Object[] ssb = editModel.getSessionBeans().toArray();
				Object[] bmp = editModel.getBMPBeans().toArray();
			
				// Sorting is skipped for groups of zero or one, which are already in order.
				if (cmp11.length > 1) {
					Arrays.sort(cmp11);
				}
			
				if (cmp20.length > 1) {
					Arrays.sort(cmp20);
				}
			
				if (ssb.length > 1) {
					Arrays.sort(ssb);
				}
			
				if (bmp.length > 1) {
					Arrays.sort(bmp);
				}
			
				int cmp11num = editModel.getCMP11Beans().size();
				int cmp20num = editModel.getCMP20Beans().size();
				int ssbnum = editModel.getSessionBeans().size();
				int bmpnum = editModel.getBMPBeans().size();
			
				// The result array is sized from getAllBeans, while each group's copy length comes
				// from that group's size.
				Object[] objs = new Object [editModel.getAllBeans().size()];
			
				System.arraycopy(cmp11, 0, objs, 0, cmp11num);
				System.arraycopy(cmp20, 0, objs, cmp11num, cmp20num);
				System.arraycopy(ssb, 0, objs, cmp11num + cmp20num, ssbnum);
				System.arraycopy(bmp, 0, objs, cmp11num + cmp20num + ssbnum, bmpnum);
								
				return objs;
			}
			return new Object[0];
		}
		
		/**
		 * Detaches from the model when the viewer disposes the provider, so later model events no
		 * longer reach this viewer.
		 */
		public void dispose() {
			editModel.removeListener(this);
		}
		
		//not interest.
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		
		/**
		 * Model events may arrive off the UI thread, so the table work is queued with asyncExec;
		 * the method returns early if the table's control is missing or disposed.
		 */
		public void modelChanged(final EejbEditModelEvent e) {
			Control control = viewer.getControl();
			if ((control == null) || control.isDisposed())
				return;
			control.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// BEAN_ADD, BEAN_ATTR_ADD, BEAN_ATTR_REMOVE and TABLE_NAME_UPDATE reload the table
					// and select the event's bean, BEAN_REMOVE only reloads, CMR_DELETE reloads and
					// keeps the current selection, and LINK_TABLE_ADD and LINK_TABLE_REMOVE select the
					// bean named by the link table.
					if (e.getEventType() == EejbEditModelEvent.BEAN_ADD) {
						viewer.setInput(page.getEditor().getEditorInput());
						viewer.setSelection(new StructuredSelection(e.getEnterpriseBean()), true);
					}

					if (e.getEventType() == EejbEditModelEvent.BEAN_REMOVE) {
						viewer.setInput(page.getEditor().getEditorInput());
					}
								
					if (
						e.getEventType() == EejbEditModelEvent.BEAN_ATTR_ADD 
						|| e.getEventType() == EejbEditModelEvent.BEAN_ATTR_REMOVE 
						|| e.getEventType() == EejbEditModelEvent.TABLE_NAME_UPDATE
					) {
						viewer.setInput(page.getEditor().getEditorInput());
						viewer.setSelection(new StructuredSelection(e.getEnterpriseBean()), true);
					}
					
					if (e.getEventType() == EejbEditModelEvent.CMR_DELETE) {
						System.err.println("event: " + e.getEventType()); //$NON-NLS-1$
						// The current selection is captured before the reload and reapplied
						// afterwards, keeping the same bean selected after a relationship is
						// deleted.
						ISelection sel =  viewer.getSelection();
						viewer.setInput(page.getEditor().getEditorInput());
						viewer.setSelection(sel);
					}

					if (e.getEventType() == EejbEditModelEvent.LINK_TABLE_ADD || e.getEventType() == EejbEditModelEvent.LINK_TABLE_REMOVE) {
						System.err.println("event: " + e.getEventType()); //$NON-NLS-1$
						viewer.setInput(page.getEditor().getEditorInput());
						// The link table name starts with the owning bean's name
						StringTokenizer st = new StringTokenizer(e.getLinkTableName(), "."); //$NON-NLS-1$
						// The bean name is the text before the first dot, so a link table named
						// "Order.items" selects the bean "Order"; an empty or all-dot name makes
						// nextToken throw NoSuchElementException.
						String ejb = st.nextToken();
						viewer.setSelection(new StructuredSelection(editModel.getEnterpriseBean(ejb)), true);
					}
				}
			});
		}
	}
	
	static class MasterLabelProvider extends LabelProvider implements ITableLabelProvider {
		final BeansSection beansSection;
		
		MasterLabelProvider(BeansSection beansSection) {
			this.beansSection = beansSection;
		}
		
		/**
		 * The table has one column, so the index is ignored and the bean's EJB name is the row
		 * text.
		 */
		public String getColumnText(Object obj, int index) {
			EnterpriseBeanType ebT = ((EnterpriseBeanType) obj);
			String name = ebT.getEjbName();
			return name;
		}
		
		/**
		 * Picks the icon by model type: an EntityType with version 11 gets "CMP11", and an
		 * EntityType with any other version gets "CMP20". BMP and session beans get their own
		 * icons, and anything else gets no image.
		 */
		public Image getColumnImage(Object obj, int index) {
			if (obj instanceof EntityType) {
				if (((EntityType) obj).getVersionID() == 11) {
					return TxnPlugin.getDefault().getImage("CMP11"); //$NON-NLS-1$
				}  else {
					return TxnPlugin.getDefault().getImage("CMP20"); //$NON-NLS-1$
				}
			} else if (obj instanceof BmpEntityType) {
				return TxnPlugin.getDefault().getImage("BMP"); //$NON-NLS-1$
			} else if (obj instanceof SsbType) {
				return TxnPlugin.getDefault().getImage("SSB"); //$NON-NLS-1$
			}
			return null;
		}
	}
}
