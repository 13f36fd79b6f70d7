/*
 * Keeps a set of temporary breakpoints in step with the workspace's JSP-stratum line breakpoints
 * for the life of one launch. Breakpoint manager events (added, removed, changed, enablement) lead
 * to installJspBreakpoint or clearJspBreakpoint. These build or delete a mirror, hand it straight
 * to the debug target, and record it in the association map, whose accesses are guarded by this
 * object's lock. The constructor registers the listeners and mirrors the breakpoints that already
 * exist. When the owning launch terminates, terminate unregisters everything and deletes every
 * mirror still recorded.
 */
package com.ibm.pvc.tools.bde.launch;

import com.ibm.pvc.tools.bde.BdePlugin;

import java.util.HashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jdt.debug.core.IJavaBreakpoint;
import org.eclipse.jdt.debug.core.IJavaStratumLineBreakpoint;
import org.eclipse.jdt.debug.core.JDIDebugModel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * Mirrors each JSP-stratum line breakpoint as a non-persistent breakpoint with class pattern
 * cynovik.*. The mirror is installed directly on one debug target, and breakpointAssociation maps
 * each original to its mirror.
 */
public class BreakpointListener implements IBreakpointListener, IBreakpointManagerListener,
    ILaunchesListener2 {
  // Instance fields
  private IDebugTarget debugTarget;

  /**
   * Compared by identity in launchesTerminated to decide when this listener shuts itself down.
   */
  private ILaunch launch;

  // Mapping between original and temporary JSP breakpoints
  private HashMap breakpointAssociation;

  // Class Constants
  public static final String WED_JSP_CLASSNAMEPATTERN = "cynovik.*";

  /**
   * Registers for launch and breakpoint events, mirrors the breakpoints that already exist, and
   * only then starts listening for breakpoint manager enablement changes.
   */
  public BreakpointListener(IDebugTarget debugTarget, ILaunch launch) {
    this.breakpointAssociation = new HashMap();
    this.debugTarget = debugTarget;
    this.launch = launch;
    DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
    getBreakpointManager().addBreakpointListener(this);
    // Adding a listener replays no events for breakpoints that already exist, so each of them is
    // passed through breakpointAdded here.
    setUserBreakpoints();
    getBreakpointManager().addBreakpointManagerListener(this);
  }

  /**
   * Terminate this breakpoint listener
   */
  public void terminate() {
    // The listeners are removed first, so later breakpoint events stop reaching this object before
    // its mirrors are cleared.
    DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
    getBreakpointManager().removeBreakpointManagerListener(this);
    getBreakpointManager().removeBreakpointListener(this);
    Object[] tempBreakpoints;
    // The mirrors are copied and the map is emptied under the same lock the association methods
    // use. The mirrors are then deleted after the lock is released.
    synchronized (this) {
      tempBreakpoints = breakpointAssociation.values().toArray();
      breakpointAssociation.clear();
    }
    for (int i = 0; i < tempBreakpoints.length; i++) {
      clearTemporaryBreakpoint((IBreakpoint) tempBreakpoints[i]);
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.debug.core.IBreakpointListener#breakpointAdded(org.eclipse.debug.core.model.IBreakpoint)
   */
  public void breakpointAdded(IBreakpoint breakpoint) {
    // Nothing is mirrored for a terminated target or while the manager is disabled. Enabling the
    // manager later replays every breakpoint through setUserBreakpoints.
    if (debugTarget.isTerminated() || !getBreakpointManager().isEnabled()) {
      return;
    }
    if (breakpoint instanceof IJavaStratumLineBreakpoint) {
      installJspBreakpoint(breakpoint);
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.debug.core.IBreakpointListener#breakpointRemoved(org.eclipse.debug.core.model.IBreakpoint, org.eclipse.core.resources.IMarkerDelta)
   */
  public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
    // Removal is not gated on manager enablement, because removeUserBreakpoints calls this just
    // after the manager has been disabled.
    if (debugTarget.isTerminated()) {
      return;
    }
    if (breakpoint instanceof IJavaStratumLineBreakpoint) {
      clearJspBreakpoint(breakpoint);
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.debug.core.IBreakpointListener#breakpointChanged(org.eclipse.debug.core.model.IBreakpoint, org.eclipse.core.resources.IMarkerDelta)
   */
  public void breakpointChanged(final IBreakpoint breakpoint, IMarkerDelta delta) {
    if (debugTarget.isTerminated() || !getBreakpointManager().isEnabled()) {
      return;
    }
    // Only a change to enablement or line number rebuilds the mirror, as decided by
    // isBreakpointChanged. The old mirror is deleted and a new one is built from the current
    // marker.
    if ((breakpoint instanceof IJavaStratumLineBreakpoint) && isBreakpointChanged(breakpoint, delta)) {
      // The rebuild is queued on the display thread, so it has not happened yet when this method
      // returns.
      getDisplay().asyncExec(new Runnable() {
        public void run() {
          clearJspBreakpoint(breakpoint);
          installJspBreakpoint(breakpoint);
        }
      });
    }
  }

  /**
   * Uses the workbench display when there is one, else Display.getDefault.
   */
  private Display getDisplay() {
    Display display = null;
    IWorkbench workbench = PlatformUI.getWorkbench();
    if (workbench != null) {
      display = workbench.getDisplay();
    }
    if (display == null) {
      display = Display.getDefault();
    }
    return display;
  }

  /* (non-Javadoc)
   * @see org.eclipse.debug.core.IBreakpointManagerListener#breakpointManagerEnablementChanged(boolean)
   */
  public void breakpointManagerEnablementChanged(boolean enabled) {
    if (debugTarget.isTerminated()) {
      return;
    }
    // On true, every existing breakpoint is replayed as added. On false, every mirror is cleared
    // through breakpointRemoved.
    if (enabled) {
      setUserBreakpoints();
    } else {
      removeUserBreakpoints();
    }
  }

  /**
   * Create temporary breakpoint to install the JSP breakpoint
   */
  private void installJspBreakpoint(IBreakpoint breakpoint) {
    if (!(breakpoint instanceof IJavaStratumLineBreakpoint)) {
      return;
    }
    try {
      IMarker bpMarker = breakpoint.getMarker();
      IResource resource = bpMarker.getResource();
      int lineNumber = MarkerUtilities.getLineNumber(bpMarker);
      int charStart = MarkerUtilities.getCharStart(bpMarker);
      int charEnd = MarkerUtilities.getCharEnd(bpMarker);
      boolean enabled = breakpoint.isEnabled();
      String stratumId = ((IJavaStratumLineBreakpoint) breakpoint).getStratum();
      String sourceName = ((IJavaStratumLineBreakpoint) breakpoint).getSourceName();
      String sourcePath = ((IJavaStratumLineBreakpoint) breakpoint).getSourcePath();
      int hitCount = ((IJavaStratumLineBreakpoint) breakpoint).getHitCount();
      // Only the JSP stratum is mirrored; breakpoints in other strata are read but ignored. The
      // mirror copies resource, line, character range, source name, path and hit count, but uses
      // the fixed class pattern instead of the original's.
      if ("JSP".equals(stratumId)) {
        // spawn a non-persistent breakpoint to install the breakpoint
        IBreakpoint tempBreakpoint = createTemporaryStratumBreakpoint(resource,
                                                                      stratumId,
                                                                      sourceName,
                                                                      sourcePath,
                                                                      WED_JSP_CLASSNAMEPATTERN,
                                                                      lineNumber,
                                                                      charStart,
                                                                      charEnd,
                                                                      hitCount);
        if (tempBreakpoint != null) {
          // The mirror takes the original's enabled state, so a disabled JSP breakpoint still gets
          // a mirror, installed but disabled.
          tempBreakpoint.setEnabled(enabled);
          // The association is recorded before the target is told, so clearJspBreakpoint can find
          // the mirror from then on.
          addBreakpointAssociation(breakpoint, tempBreakpoint);
          debugTarget.breakpointAdded(tempBreakpoint);
        }
      }
    } catch (CoreException e) {
      // A failure while reading the marker or breakpoint attributes is logged, and that breakpoint
      // stays unmirrored.
      BdePlugin.logError("Unable to install JSP breakpoint", e);
    }
  }

  /**
   * Remove previously associated temporary breakpoint
   */
  private void clearJspBreakpoint(IBreakpoint breakpoint) {
    // A breakpoint with no recorded mirror is skipped, such as one in another stratum or one whose
    // creation failed.
    IBreakpoint tempBreakpoint = getAssociatedBreakpoint(breakpoint);
    if (tempBreakpoint != null) {
      clearTemporaryBreakpoint(tempBreakpoint);
      removeBreakpointAssociation(breakpoint);
    }
  }

  /**
   * Creates a non-persistent stratum breakpoint or <code>null</code> if
   * none.
   */
  private IJavaBreakpoint createTemporaryStratumBreakpoint(IResource resource,
                                                           String stratumId,
                                                           String sourceName,
                                                           String sourcePath,
                                                           String classNamePattern,
                                                           int lineNumber,
                                                           int charStart,
                                                           int charEnd,
                                                           int hitCount) {
    IJavaStratumLineBreakpoint breakpoint = null;
    try {
      // The breakpoint is not registered with the breakpoint manager
      breakpoint = JDIDebugModel.createStratumBreakpoint(resource,
                                                         stratumId,
                                                         sourceName,
                                                         sourcePath,
                                                         classNamePattern,
                                                         lineNumber,
                                                         charStart,
                                                         charEnd,
                                                         hitCount,
                                                         false,
                                                         null);
      // Not persisted, so the mirror is not saved with the workspace's breakpoints between
      // sessions.
      breakpoint.setPersisted(false);
    } catch (CoreException e) {
      // When creation itself throws, breakpoint is still null and null is returned;
      // installJspBreakpoint checks for that.
      BdePlugin.logError("Unable to create stratum breakpoint", e);
    }
    return breakpoint;
  }

  /**
   * Clears the temporary breakpoint.
   */
  private void clearTemporaryBreakpoint(IBreakpoint tempBreakpoint) {
    // The target drops the mirror first, with no delta, and then the mirror's marker is deleted. A
    // delete failure is only logged.
    debugTarget.breakpointRemoved(tempBreakpoint, null);
    try {
      tempBreakpoint.delete();
    } catch (CoreException e) {
      BdePlugin.logError("Unable to delete JSP breakpoint", e);
    }
  }

  /**
   * Tests if the enabled or line number attribute have changed
   */
  public boolean isBreakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
    // A null delta is treated as a change.
    if (delta == null) {
      return true;
    }
    IMarker marker = breakpoint.getMarker();
    // Enablement is read from the marker and from the delta, each defaulting to true when absent.
    if (marker.getAttribute(IBreakpoint.ENABLED, true) != delta.getAttribute(IBreakpoint.ENABLED,
                                                                             true)) {
      return true;
    }
    int oldLine = marker.getAttribute(IMarker.LINE_NUMBER, -1);
    int newLine = delta.getAttribute(IMarker.LINE_NUMBER, -1);
    if ((oldLine != -1) && (oldLine != newLine)) {
      return true;
    }
    return false;
  }

  /**
   * Set breakpoints in the VM. Called when this listener is installed and
   * after breakpoint manager enablement changed.
   */
  private void setUserBreakpoints() {
    // Skipped while the manager is disabled; breakpointAdded checks this again for each
    // breakpoint.
    if (!getBreakpointManager().isEnabled()) {
      return;
    }
    IBreakpoint[] breakpoints = getBreakpointManager().getBreakpoints();
    for (int i = 0; i < breakpoints.length; i++) {
      breakpointAdded(breakpoints[i]);
    }
  }

  /**
   * Remove breakpoints from the VM. Called when the breakpoint manager is
   * disabled.
   */
  private void removeUserBreakpoints() {
    // Each breakpoint is passed with a null delta. Only JSP breakpoints that have a recorded
    // mirror are actually affected.
    IBreakpoint[] breakpoints = getBreakpointManager().getBreakpoints();
    for (int i = 0; i < breakpoints.length; i++) {
      breakpointRemoved(breakpoints[i], null);
    }
  }

  /**
   * Returns the singleton breakpoint manager
   */
  private IBreakpointManager getBreakpointManager() {
    return DebugPlugin.getDefault().getBreakpointManager();
  }

  /**
   * Associate a breakpoint with the temporary breakpoint installed
   */
  private synchronized void addBreakpointAssociation(IBreakpoint breakpoint, IBreakpoint tempBreakpoint) {
    // Keys are the original breakpoints and values their mirrors. This locks on this object, as
    // terminate's block does.
    breakpointAssociation.put(breakpoint, tempBreakpoint);
  }

  /**
   * Remove a breakpoint association for a breakpoint.
   */
  private synchronized void removeBreakpointAssociation(IBreakpoint breakpoint) {
    breakpointAssociation.remove(breakpoint);
  }

  /**
   * Returns the temporary breakpoint associated w/ the given breakpoint.
   */
  private synchronized IBreakpoint getAssociatedBreakpoint(IBreakpoint breakpoint) {
    // Returns null when no mirror is recorded for the breakpoint.
    return (IBreakpoint) breakpointAssociation.get(breakpoint);
  }

  /* (non-Javadoc)
   * @see org.eclipse.debug.core.ILaunchesListener2#launchesTerminated(org.eclipse.debug.core.ILaunch[])
   */
  public void launchesTerminated(ILaunch[] launches) {
    boolean doTerminate = false;
    // Launches are matched by identity and the loop stops at the first match. For example, [a,
    // this launch, b] calls terminate once.
    for (int i = 0; i < launches.length && !doTerminate; i++) {
      if (launches[i] == this.launch) {
        doTerminate = true;
      }
    }
    if (doTerminate)
      terminate();
  }

  /* (non-Javadoc)
   * @see org.eclipse.debug.core.ILaunchesListener2#launchesRemoved(org.eclipse.debug.core.ILaunch[])
   */
  public void launchesRemoved(ILaunch[] launches) {
  }

  /* (non-Javadoc)
   * @see org.eclipse.debug.core.ILaunchesListener2#launchesAdded(org.eclipse.debug.core.ILaunch[])
   */
  public void launchesAdded(ILaunch[] launches) {
  }

  /* (non-Javadoc)
   * @see org.eclipse.debug.core.ILaunchesListener2#launchesChanged(org.eclipse.debug.core.ILaunch[])
   */
  public void launchesChanged(ILaunch[] launches) {
  }
}
