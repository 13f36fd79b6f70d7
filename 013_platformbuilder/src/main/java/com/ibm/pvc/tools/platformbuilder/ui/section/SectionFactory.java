/*
 * Turns a section key string into a new section bound to the given widget factory and shared
 * model. Keys are matched exactly with equals, and a new instance is built on every call.
 */
package com.ibm.pvc.tools.platformbuilder.ui.section;

import com.ibm.pvc.tools.platformbuilder.ui.model.PlatformBuilderModel;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.IWidgetFactory;

public class SectionFactory {
	public static ISection createSection(String sectionKeyID, IWidgetFactory wFactory, PlatformBuilderModel model)
	{
		// sectionKeyID must not be null, because equals is called on it.
		if(sectionKeyID.equals("Section.PlatformOptions"))
			return new PlatformOptionsSection(wFactory, model);
		else if(sectionKeyID.equals("Section.CustomSystemPlugins"))
			return new PluginsSection(wFactory, model);
		else if(sectionKeyID.equals("Section.WorkbenchType"))
			return new WorkbenchSection(wFactory, model);
		else if(sectionKeyID.equals("Section.CommandSetting"))
			return new CommandSettingSection(wFactory, model);
		else if(sectionKeyID.equals("Section.PlatformLanguages"))
			return new LanguageSection(wFactory, model);
		else if(sectionKeyID.equals("Section.Summary"))
			return new SummarySection(wFactory, model);
		else if(sectionKeyID.equals("Section.BuildOutput"))
			return new BuildOutputSection(wFactory, model);
		
		// Unknown keys fall through to null, so callers must check the result before using it.
		return null;
	}
}
