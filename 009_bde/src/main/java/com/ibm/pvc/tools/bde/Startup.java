package com.ibm.pvc.tools.bde;

import org.eclipse.ui.IStartup;

/**
 * This startup class is used to to keep bdt activated.
 * 
 * 
 */
public class Startup implements IStartup
{

	/**
	 * Empty; being declared as an IStartup is enough for the workbench to load this plugin at
	 * startup.
	 */
	public void earlyStartup()
	{
		//nothing here, this is used to keep bdt activated.
	}

}
