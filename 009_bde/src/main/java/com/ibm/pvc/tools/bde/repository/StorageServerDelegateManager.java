/*
 * Keeps the list of repository delegates. Index 0 holds the local repository, built from the
 * bundle context, and remote servers follow. The remotes are stored in ".bdk-servers" in the
 * plugin state location. The constructor loads the list, while addRemoteServer and
 * removeRemoteServer change it in memory and then rewrite the whole file. Saving writes a ".tmp"
 * file and renames it over the list; loading falls back to a leftover temp file when the list file
 * is missing.
 */
package com.ibm.pvc.tools.bde.repository;

import com.ibm.pvc.tools.bde.BdePlugin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.BundleContext;

public class StorageServerDelegateManager
{
	protected StorageServerDelegate            fLocalBundleRepository;
	protected Vector                           fStorageServers = null;
	private static final String SERVER_FILE_NAME = ".bdk-servers";
	private BundleContext fBundleContext;
	/**
	 * Clears and rebuilds the list with the local repository first, because findServer and
	 * saveServerDelegateList skip index 0.
	 */
	private void initInternalList() throws Exception {
		if( fStorageServers == null )
		    fStorageServers = new Vector();
		fStorageServers.clear();

	    fLocalBundleRepository = new StorageServerDelegate(fBundleContext);
	    fStorageServers.add(fLocalBundleRepository);
	    loadRemoteServerDelegateList();
	}
	public StorageServerDelegateManager(BundleContext context)  throws Exception {
		fBundleContext = context;
		fStorageServers = new Vector();
		initInternalList();
	}
	public StorageServerDelegate getLocalRepository()
	{
		return fLocalBundleRepository;
	}
	/**
	 * Returns the live Vector, not a copy; changes made through it are not saved to the file.
	 */
	public Vector getServerDelegateList()
	{
		return fStorageServers;
	}
	public void addRemoteServer(StorageServerDelegate server) throws Exception {
	    fStorageServers.add(server);
	    saveServerDelegateList();
	}
	public void removeRemoteServer(StorageServerDelegate server) 
	throws Exception {
	    fStorageServers.remove(server);
	    saveServerDelegateList();
	}

	/**
	 * Searches linearly from index 1, so the local repository is never matched. All five fields
	 * must be equal, and the first match or null is returned.
	 */
	public StorageServerDelegate findServer(String name, String host, int port, String path, String protocol) {
		StorageServerDelegate result = null;
		for (int i=1;i<fStorageServers.size();i++) {
			StorageServerDelegate server = (StorageServerDelegate)fStorageServers.get(i);
			if (server.getName().equals(name)
					&
					server.getHost().equals(host)
					&
					(server.getPort() == port)
					&
					server.getPath().equals(path)
					&
					server.getProtocol().equals(protocol)
			) {
				result = server;
				break;
			}
		}
		return result;
	}
	/**
	 * File format: an int count, then for each server its name and host as UTF strings, an int
	 * port, and its path and protocol as UTF strings. When neither file exists, no remote servers
	 * are added.
	 */
	private void loadRemoteServerDelegateList() throws Exception {
		IPath location = BdePlugin.getDefault().getStateLocation();
		File tempFile = location.append(SERVER_FILE_NAME + ".tmp").toFile();
		File listFile = location.append(SERVER_FILE_NAME).toFile();
		if (listFile.exists() == false) {
			if (tempFile.exists() == false)
				return;
			// A temp file without a list file means a save wrote its data but did not finish the
			// rename, so the temp file is promoted.
			boolean rc = tempFile.renameTo(listFile);
			if (rc == false)
				throw new Exception("cannot rename the temp file when loading");
		}
		
		DataInputStream dis = null;
		try{
			dis = new DataInputStream(new FileInputStream(listFile));
			int len = dis.readInt();
			for(int i=0;i< len;i++)
			{
				String name = dis.readUTF();
				String host = dis.readUTF();
				int port = dis.readInt();
				String path = dis.readUTF();
				String protocol = dis.readUTF();
				fStorageServers.add(new StorageServerDelegate(
						name,
						host,
						port,
						path,
						protocol
				));
			}
			
			dis.close();
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (dis != null)
				dis.close();
		}
	}
	/**
	 * Writes size minus one entries, taken from index 1 onward, in the order
	 * loadRemoteServerDelegateList reads them.
	 */
	private void saveServerDelegateList() throws Exception {
		IPath location = BdePlugin.getDefault().getStateLocation();
		File tempFile = location.append(SERVER_FILE_NAME + ".tmp").toFile();
		File listFile = location.append(SERVER_FILE_NAME).toFile();

		DataOutputStream dos = null;
		try{
			dos = new DataOutputStream(new FileOutputStream(tempFile));
			//skip the local repository
			dos.writeInt(fStorageServers.size()-1);
			for(int i=1;i< fStorageServers.size();i++)
			{
				StorageServerDelegate server = (StorageServerDelegate)fStorageServers.get(i);
				dos.writeUTF(server.getName());
				dos.writeUTF(server.getHost());
				dos.writeInt(server.getPort());
				dos.writeUTF(server.getPath());
				dos.writeUTF(server.getProtocol());
			}
			dos.close();
			// renameTo may not replace an existing file on every platform, so the old list is
			// deleted first. If the rename then fails, the temp file remains and the next load
			// promotes it.
			if (listFile.exists())
				listFile.delete();
			boolean rc = tempFile.renameTo(listFile);
			if (rc == false)
				throw new Exception("cannot rename the temp file when saving");

		} catch (Exception e) {
			throw e;
		} finally {
			if (dos != null)
				dos.close();
		}
	}

}
