package com.ibm.pvc.tools.platformbuilder.pages;

import java.util.HashMap;
import java.util.Vector;

/**
 * 
 * Singleton class that registers each section of a page by the page's name. Gets information of section registered with
 * a page if required.
 * 
 */
public class PageManager {

  /**
   * Maps a page ID to a Vector of section IDs in registration order. Registering the same section
   * twice lists it twice.
   */
  protected HashMap pageMap = new HashMap();

  private static PageManager instance = null;
  
  private PageManager() {
  	
  }

  /**
   * Every page shares this one registry, so sections must be registered before a page reads its
   * IDs.
   */
  public static synchronized PageManager getInstance() {
		if (instance == null) {
			instance = new PageManager();
		}
		return instance;
	}

  /**
   * Adds each section to its page based on the page's name.
   * 
   * @param page
   *          name of the page the section belongs to
   * @param sectionName
   *          name of the section to be added to the page
   */
  public synchronized void registerSection(String page, String sectionName) {
    Object obj;
    if ((obj = pageMap.get(page)) == null) {
      Vector v = new Vector();
      v.add(sectionName);
      pageMap.put(page, v);
    } else {
      ((Vector) obj).add(sectionName);
    }
  }

  /**
   * Retrieves a Vector, of sections registered with the page, passed as parameter.
   * 
   * @param page
   *          A page of the whole Build Platform wizard
   * @return A Vector consisting of sections
   */
  public Vector getSectionIDs(String page) {
    // An unknown page gets a fresh empty Vector that is not stored, so adding to it registers
    // nothing. A known page gets the stored Vector itself.
    Vector v = (Vector) pageMap.get(page);
    
    if (v == null) {
      return new Vector();
    }
    
    return v;
  }
}
