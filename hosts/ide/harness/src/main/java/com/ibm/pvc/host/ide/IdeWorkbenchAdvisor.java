/*
 * Configures an IDE-style workbench that restores window state, registers resource adapters and
 * images, and opens the resource perspective on the workspace root. After shutdown it saves the
 * workspace. Each window gets an anonymous window advisor that sizes and titles it, plus an action
 * bar advisor that builds the menus. The menu actions are created only while the menu bar is
 * filled, using the window that makeActions stored earlier.
 */
package com.ibm.pvc.host.ide;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IDEActionFactory;
import org.eclipse.ui.internal.ide.IDEInternalWorkbenchImages;
import org.eclipse.ui.internal.ide.model.WorkbenchAdapterBuilder;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * An IDE-like workbench advisor: the resource perspective on the workspace root, the workbench adapters and project
 * images of resources, the Problems view's images, File/Project/Window/Help menus open to the plug-ins' action sets,
 * the workspace saved on exit.
 */
public class IdeWorkbenchAdvisor extends WorkbenchAdvisor {

	public void initialize(IWorkbenchConfigurer configurer) {
		configurer.setSaveAndRestore(true);
		// Registers adapters so that workspace resources get labels and icons in viewers such as
		// the Project Explorer.
		WorkbenchAdapterBuilder.registerAdapters();
		// Passing true declares the image as shared, so it can be looked up through the
		// workbench's shared images by this key.
		configurer.declareImage(IDE.SharedImages.IMG_OBJ_PROJECT,
				AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.ui.ide", "icons/full/obj16/prj_obj.gif"), true);
		configurer.declareImage(IDE.SharedImages.IMG_OBJ_PROJECT_CLOSED,
				AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.ui.ide", "icons/full/obj16/cprj_obj.gif"), true);
		// the Problems view's severity and category images
		String[][] problemImages = { { IDEInternalWorkbenchImages.IMG_OBJS_ERROR_PATH, "obj16/error_tsk.gif" },
				{ IDEInternalWorkbenchImages.IMG_OBJS_WARNING_PATH, "obj16/warn_tsk.gif" },
				{ IDEInternalWorkbenchImages.IMG_OBJS_INFO_PATH, "obj16/info_tsk.gif" },
				{ IDEInternalWorkbenchImages.IMG_ETOOL_PROBLEM_CATEGORY, "etool16/problem_category.gif" } };
		// Each row pairs an image key with a path under icons/full in org.eclipse.ui.ide. For
		// example, the warning row resolves to icons/full/obj16/warn_tsk.gif.
		for (int i = 0; i < problemImages.length; i++)
			configurer.declareImage(problemImages[i][0], AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.ui.ide",
					"icons/full/" + problemImages[i][1]), true);
	}

	public String getInitialWindowPerspectiveId() {
		return ResourcePerspective.ID;
	}

	/**
	 * Views that show the page input, such as the Project Explorer, list the workspace root's
	 * projects.
	 */
	public IAdaptable getDefaultPageInput() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	public void postShutdown() {
		try {
			// Passing true asks for a full save. A failure is logged to the resources plug-in's
			// log rather than thrown, so shutdown still completes.
			ResourcesPlugin.getWorkspace().save(true, null);
		} catch (CoreException e) {
			ResourcesPlugin.getPlugin().getLog().log(e.getStatus());
		}
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			public void preWindowOpen() {
				getWindowConfigurer().setInitialSize(new org.eclipse.swt.graphics.Point(1200, 900));
				getWindowConfigurer().setShowCoolBar(true);
				getWindowConfigurer().setShowStatusLine(true);
				getWindowConfigurer().setShowProgressIndicator(true);
				// The title shows the workspace root's location in the file system.
				getWindowConfigurer().setTitle("IDE host - " + ResourcesPlugin.getWorkspace().getRoot().getLocation());
			}

			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBarConfigurer) {
				return new IdeActionBarAdvisor(actionBarConfigurer);
			}
		};
	}

	static class IdeActionBarAdvisor extends ActionBarAdvisor {

		/**
		 * Set by makeActions and read by action() and fillMenuBar. It is null before makeActions
		 * runs.
		 */
		private IWorkbenchWindow window;

		IdeActionBarAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		/**
		 * Only records the window. The ActionBarAdvisor calls makeActions before fillMenuBar,
		 * which is where the actions are actually created.
		 */
		protected void makeActions(IWorkbenchWindow window) {
			this.window = window;
		}

		/**
		 * Registering the action binds its key bindings and ties its disposal to this advisor, so
		 * it is disposed with the window.
		 */
		private ActionFactory.IWorkbenchAction action(ActionFactory factory) {
			ActionFactory.IWorkbenchAction action = factory.create(window);
			register(action);
			return action;
		}

		/**
		 * The menu ids and the MB_ADDITIONS markers are the anchors where plug-ins' action sets
		 * and menu contributions insert their items.
		 */
		protected void fillMenuBar(IMenuManager menuBar) {
			MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
			MenuManager newMenu = new MenuManager("&New", ActionFactory.NEW.getId());
			// Lists the active perspective's new-wizard shortcuts, such as the project, folder and
			// file wizards that ResourcePerspective adds.
			newMenu.add(ContributionItemFactory.NEW_WIZARD_SHORTLIST.create(window));
			file.add(newMenu);
			// Lets contributions add File menu items directly after New.
			file.add(new GroupMarker(IWorkbenchActionConstants.NEW_EXT));
			file.add(new Separator());
			file.add(action(ActionFactory.SAVE));
			file.add(action(ActionFactory.SAVE_ALL));
			file.add(action(ActionFactory.CLOSE));
			file.add(new Separator());
			file.add(action(ActionFactory.IMPORT));
			file.add(action(ActionFactory.EXPORT));
			file.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			file.add(new Separator());
			file.add(action(ActionFactory.QUIT));
			menuBar.add(file);

			MenuManager edit = new MenuManager("&Edit", IWorkbenchActionConstants.M_EDIT);
			edit.add(action(ActionFactory.UNDO));
			edit.add(action(ActionFactory.REDO));
			edit.add(action(ActionFactory.DELETE));
			edit.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			menuBar.add(edit);

			MenuManager project = new MenuManager("&Project", IWorkbenchActionConstants.M_PROJECT);
			project.add(action(IDEActionFactory.BUILD));
			project.add(action(IDEActionFactory.BUILD_AUTOMATICALLY));
			project.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			menuBar.add(project);

			// At the menu bar level, this marker lets plug-ins insert whole menus between Project
			// and Window.
			menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

			MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
			MenuManager perspectives = new MenuManager("&Open Perspective");
			// Lists the perspective shortcuts of the active perspective, such as the Java and PDE
			// perspectives that ResourcePerspective adds.
			perspectives.add(ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window));
			windowMenu.add(perspectives);
			MenuManager views = new MenuManager("Show &View");
			views.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
			windowMenu.add(views);
			windowMenu.add(new Separator());
			windowMenu.add(action(ActionFactory.PREFERENCES));
			menuBar.add(windowMenu);

			MenuManager help = new MenuManager("&Help", IWorkbenchActionConstants.M_HELP);
			help.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			help.add(action(ActionFactory.ABOUT));
			menuBar.add(help);
		}
	}
}
