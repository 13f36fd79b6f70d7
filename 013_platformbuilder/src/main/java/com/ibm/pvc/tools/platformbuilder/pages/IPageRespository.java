package com.ibm.pvc.tools.platformbuilder.pages;

/**
 * 
 * Contains the list of all Wizard pages of platform builder tool.
 * 
 */
public interface IPageRespository {

  /**
   * Page IDs. Each one keys section registration and message lookups, and gives the help ID once
   * its dots become underscores.
   */
  public static final String PLATFORM_OPTIONS = "Page.PlatformOptions";

  public static final String START_UP = "Page.StartupOptions";

  public static final String PLUGINS = "Page.CustomSystemPlugins";

  public static final String LANGUAGES = "Page.PlatformLanguages";
 
  public static final String SUMMARY = "Page.Summary";
  
}
