/*
 * Finds a JRE registered with Eclipse's Java launching support whose version string starts with a
 * given prefix. The class extends the standard VM type only to reach its inherited lookups for an
 * install's java executable and version. The default VM is tried before the other installs of the
 * standard type.
 */
package com.ibm.pvc.tools.bde.platform;

import java.io.File;

import org.eclipse.jdt.internal.launching.StandardVMType;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;

public class StandardVMTypeUtils extends StandardVMType {
    
    public final static String STANDARD_VM_TYPE_ID = "org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType"; 

    /**
     * Returns the version of the given VM install.
     */
    protected String getVersion(IVMInstall vmInstall) {
      File javaExecutable= findJavaExecutable(vmInstall.getInstallLocation());
      // The version comes from the install location together with the java executable found under
      // it.
      return super.getVMVersion(vmInstall.getInstallLocation(), javaExecutable);
    }
    
    /**
     * Returns the first VM whose version starts with the given prefix
     */
    public static IVMInstall findMatchingVersionVMInstall(String prefix) {
        // An instance is needed only because getVersion is an instance method; it holds no VM of
        // its own.
        StandardVMTypeUtils stvm = new StandardVMTypeUtils();
        IVMInstallType vi = JavaRuntime.getVMInstallType(StandardVMTypeUtils.STANDARD_VM_TYPE_ID);
                
        // See if default one works.
        IVMInstall defaultJVM = JavaRuntime.getDefaultVMInstall();
        // The default VM counts only if it belongs to the standard VM type; a prefix of "1.4"
        // accepts a version of "1.4.2".
        if (defaultJVM.getVMInstallType().equals(vi) &&
          stvm.getVersion(defaultJVM).startsWith(prefix)) {
            return defaultJVM;
        }
        IVMInstall[] vms = vi.getVMInstalls();
                
        // Installs are tried in the order the type returns them, and the first match wins; the
        // default VM may be tested again here.
        for (int i=0; i < vms.length; i++) {
            if (stvm.getVersion(vms[i]).startsWith(prefix))
                return vms[i];
        }
        // Reached when no install of the standard type matches the prefix.
        return null;
    }
  
}
