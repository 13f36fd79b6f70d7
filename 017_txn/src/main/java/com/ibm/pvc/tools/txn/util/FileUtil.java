/*
 * Offers static file helpers: unzip extracts an archive into a folder, cp copies a file or a whole
 * directory tree, rm deletes one, and copyStream moves the bytes for both unzip and cp.
 */
package com.ibm.pvc.tools.txn.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil{		
	public static void unzip(File f, File dest) throws IOException{
		BufferedInputStream bin = new BufferedInputStream(new FileInputStream(f));
		ZipInputStream zin = new ZipInputStream(bin);
		ZipEntry entry = null;		
		// The trailing separator makes the prefix check below match only paths inside dest. With
		// dest at /a/b the prefix is /a/b/, so /a/bc/x is rejected.
		String destPath = dest.getCanonicalPath() + File.separator;
		
		try {
		while ((entry = zin.getNextEntry()) != null){
			File targetFile = new File(dest, entry.getName());
			// skip entries that would land outside the destination folder
			if (!targetFile.getCanonicalPath().startsWith(destPath)){
				zin.closeEntry();
				continue;
			}
			File parent = targetFile.getParentFile();
			// Parent folders are created first because a file entry can arrive before its
			// directory entry, or have no directory entry at all.
			if (!parent.isDirectory()){
				parent.mkdirs();
			}
			
			if (entry.isDirectory()) {				
				targetFile.mkdirs();				
			} else {				
				// Each entry's output stream is closed after its copy, while zin stays open so the
				// next entry can be read.
				BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(targetFile));				
				try {
					copyStream(zin, bout);
				} finally {
					bout.close();
				}
			}
			zin.closeEntry();
		}	
		
		} finally {
		zin.close();
		}
	}
	
	public static void zip(File f, File f1) throws IOException{
	}
	
	public static void cp(File from, File to){
		if (from.isDirectory()){
			to.mkdirs();
			File[] documents = from.listFiles();
			for (int i =0; i < documents.length; i++){
				String name = documents[i].getName();
				File txnTo = new File(to, name);
				cp(documents[i], txnTo);
			}
		} else {
			// I/O errors are printed rather than rethrown, so the caller is not told that a copy
			// failed, and a directory copy goes on with the remaining children.
			try{
				InputStream fin = new FileInputStream(from);
				try {
				if ( !to.exists() ) {
					to.createNewFile();	
				}
				
				OutputStream fout = new FileOutputStream(to);

				try {
				copyStream(fin, fout);
				} finally {
				fout.close();
				}
				} finally {
				fin.close();
				}
			}catch(FileNotFoundException sb){
				sb.printStackTrace();
			}catch(IOException eb){
				eb.printStackTrace();
			}
		}
	}
	
	public static void  copyStream(InputStream in, OutputStream out) throws IOException{
		byte[] buffer = new byte[8 * 1024];
		int count = 0;
		// The first pass writes nothing because count starts at 0. Each later pass writes the
		// chunk just read, and the loop stops once read returns -1 at the end of the stream.
		do
		{
			out.write(buffer, 0, count);
			count = in.read(buffer, 0, buffer.length);
		}while(count != -1);

		out.flush();																
	}	
	
	/*
	 * Just like the unix rm utility
	 */
	public static void rm(File file){
		
		if (!file.exists()){
			return;
		} 		
		
		// Children are removed first because File.delete does not remove a directory that still
		// has entries.
		if (file.isDirectory()){
			
			File[] children = file.listFiles();			
			for (int i=0; i<children.length; i++){
				rm(children[i]);
			}			
		} 
		
		file.delete();				
	}
}
