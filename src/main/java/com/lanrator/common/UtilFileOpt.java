package com.lanrator.common;

import java.io.File;

public class UtilFileOpt {
	/**
	 * Returns the byte total of a file, or of all files under a directory tree counted
	 * recursively. Directories themselves, and those that cannot be listed, add nothing.
	 */
	public static long GetFileSize(File local){
		long filesize = 0;
		if (local.isDirectory()){
			String[] subFile = local.list();
			for (int dirNo = 0; subFile != null && dirNo < subFile.length; dirNo++){
				File item = new File(local.getPath()+File.separatorChar + subFile[dirNo]);
				if (item.isDirectory()){
					filesize+=GetFileSize(item);
				}
				else
				{			 
					filesize+=item.length();
				}
			}
		}
		else{
			filesize = local.length();
		}
		return filesize;
	}
}
