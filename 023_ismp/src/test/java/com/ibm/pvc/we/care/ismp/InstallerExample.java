package com.ibm.pvc.we.care.ismp;

import com.installshield.archive.ArchiveBuilderSupport;
import com.installshield.product.SoftwareObject;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.Wizard;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Plays the installer: lays out installed consoles and AppServers in a scratch folder, registers
 * the consoles, runs ISCAction through the wizard for each AppServer, and builds it into an archive.
 */
public class InstallerExample {

	static final String UID = "isc-guid-0001";

	public static void main(String[] args) throws Exception {
		String available = args.length > 0 ? args[0] : "6.1.0";
		File root = File.createTempFile("installer", "");
		root.delete();
		RegistryService registry = layout(root);
		String[] servers = { "", "srv1", "srv2", "srv3" };
		for (int i = 0; i < servers.length; i++) {
			String location = servers[i].length() == 0 ? "" : new File(root, servers[i]).getPath();
			ISCAction action = run(registry, location, available);
			System.out.println("AppServer '" + location + "': returnCode=" + action.getReturnCode()
					+ " iscStatus=" + action.getIscStatus() + " ISCLocation=" + action.getISCLocation());
		}
		ISCAction action = run(null, "", available);
		System.out.println("No registry service: returnCode=" + action.getReturnCode());

		ArchiveBuilderSupport support = new ArchiveBuilderSupport(ISCAction.class.getClassLoader());
		new ISCAction().build(support);
		System.out.println("Archive entries: " + support.getEntries());
		System.out.println("Required services: " + support.getRequiredServices());
	}

	/** Runs the action as the wizard does, with the bean properties read from wizard variables. */
	static ISCAction run(RegistryService registry, String appServerLocation, String available) {
		Wizard wizard = new Wizard();
		wizard.setVariable("ISC_GUID", UID);
		wizard.setVariable("AS_LOCATION", appServerLocation);
		wizard.setVariable("AS_PROFILE", "default");
		wizard.setVariable("ISC_VERSION", available);
		if (registry != null) {
			wizard.putService("registryService", registry);
		}
		ISCAction action = new ISCAction();
		action.setUid("$V(ISC_GUID)");
		action.setAppServerLocation("$V(AS_LOCATION)");
		action.setAppServerInstance("$V(AS_PROFILE)");
		action.setAvailableVersion("$V(ISC_VERSION)");
		wizard.run(action);
		return action;
	}

	/**
	 * Consoles: isc-embedded 6.0.1 on the embedded AppServer, isc-srv1 6.1.0 on srv1, isc-srv2
	 * 7.0.0 on srv2, and isc-gone, registered but with no install left. AppServers srv1, srv2 and
	 * srv3 (no console) with profile "default"; security off on the embedded one, LDAP on srv1,
	 * custom on srv2, local OS on srv3.
	 */
	static RegistryService layout(File root) throws IOException {
		RegistryService registry = new RegistryService();
		File embedded = new File(root, "ewase");
		security(embedded, null, "false", "LocalOSUserRegistry_1");
		console(registry, root, "isc-embedded", "ewase", embedded, "6.0.1");
		String[] registries = { "LDAPUserRegistry_1", "CustomUserRegistry_1", "LocalOSUserRegistry_1" };
		for (int i = 1; i <= 3; i++) {
			File server = new File(root, "srv" + i);
			write(new File(server, "properties/version/WAS.product"),
					"<product><version>6.0.2.0</version></product>");
			security(server, "default", "true", registries[i - 1]);
		}
		console(registry, root, "isc-srv1", "was-existing", new File(root, "srv1"), "6.1.0");
		console(registry, root, "isc-srv2", "was-existing", new File(root, "srv2"), "7.0.0");
		registry.register(new SoftwareObject(UID, new File(root, "isc-gone").getPath()));
		return registry;
	}

	static void console(RegistryService registry, File root, String name, String type, File server,
			String version) throws IOException {
		File location = new File(root, name);
		write(new File(location, "isc.properties"), "AppServer.Type=" + type + "\nAppServer.Location="
				+ server.getPath().replace('\\', '/') + "\nAppServer.Instance=default\nISC.Version=" + version + "\n");
		registry.register(new SoftwareObject(UID, location.getPath()));
	}

	static void security(File server, String profile, String enabled, String active) throws IOException {
		File config = profile == null ? server : new File(server, "profiles/" + profile);
		write(new File(config, "config/cells/cell1/security.xml"), "<security enabled=\"" + enabled
				+ "\" activeUserRegistry=\"" + active + "\"/>");
	}

	static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}
}
