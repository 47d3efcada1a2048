/*
 * Reads and writes whole text files in three places: the app's bundled assets, a storage root
 * picked from the siblings of the external storage directory, and the app's private data
 * directory. Each read pulls the file into one byte buffer, decodes it as UTF-8 and returns "" if
 * any step throws. Each write returns true only after its bytes are written and the stream is
 * closed. The two storage methods scan the roots from `getSDCartPathArray` from last to first and
 * use the first usable one.
 */
package com.telvafen.EnterpriseAppHospital;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class FileReadAndWrite {
	//读取assets资源文件夹中的资源
	public String readFromAsset(Context ctx, String fileFullName) {
		String res = "";
		try {
			InputStream in = ctx.getResources().getAssets().open(fileFullName);
			// The buffer is sized from `available()` and filled by a single `read` call.
			int length = in.available();
			
			byte[] buffer = new byte[length];
			in.read(buffer);			
			
			in.close();
			// If open or read throws, `res` keeps its initial "" and that is what the caller gets.
			res = EncodingUtils.getString(buffer, "UTF-8");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	//SD卡文件相关操作
	//步驟1：获取SD卡路径
	private File[] getSDCartPathArray() {
		// Lists the siblings of the external storage directory, so each entry is a candidate
		// storage root; a parent that cannot be listed gives no roots.
		File parent = Environment.getExternalStorageDirectory();
		String dirPath = parent.getParent();
		File file = new File(dirPath);
		File[] files = file.listFiles();
		if (files == null) {
			files = new File[0];
		}
		
		return files;
	}
	
	//读取SDCart文件
	public String readFromSDCart(String fileFullName) {
		String res = "";
		File[] files = getSDCartPathArray();
		// Scans from the last root to the first, so the last usable entry wins. Example: roots [a,
		// b, c] with c hidden and b readable means b is used and a is never tried.
		int i = files.length -1;
		FileInputStream fin = null;
		
		for (;i >= 0; i--) {
			try {
				if (files[i].isHidden() == false
						&& files[i].canRead() == true) {
					// A failure to open under one root is logged and the loop moves on to the next
					// earlier root.
					fin = new FileInputStream(files[i].getPath() + "/" + fileFullName);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			int length = fin.available();
			byte [] buffer = new byte[length];
			fin.read(buffer);
			
			res = EncodingUtils.getString(buffer, "UTF-8");
			
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	//写SDCart文件
	public boolean writeToSDCart(String fileFullName, String path, String content) {
		boolean success = false;
		File[] files = getSDCartPathArray();
		int i = files.length -1;
		FileOutputStream fout = null;
		
		for (; i >= 0; i--) {
			try {
				if (files[i].isHidden() == false
						&& files[i].canWrite() == true) {
					// A trailing slash is stripped from `path`, so "docs/" becomes "docs". A root
					// qualifies only if that directory already exists there, but the file itself
					// is opened at root + "/" + `fileFullName`, so `path` serves only as this
					// existence check.
					File tempFile = new File(files[i].getPath() + "/" + path.replaceAll("/$", ""));
					if (tempFile.isDirectory()) {
						fout= new FileOutputStream(files[i].getPath() + "/" + fileFullName);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Unlike the read scan, an exception here ends the write at once and returns
				// false.
				return success;
			}
		}
		
		try {
			// `getBytes()` encodes with the platform default charset.
			byte [] bytes = content.getBytes();
		
			fout.write(bytes);
			fout.close();
			// `success` becomes true only once both write and close have completed.
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			try { fout.close(); } catch (Exception e1) {}
		}
	     
	    return success;
	}
	
	//读取数据目录文件
	public String readFromDataDir(Context ctx, String fileFullName) {
		String res = "";
		
		try {
			
	         // Reads from the app's private files directory, and a missing file yields "" through
	         // the catch.
	         FileInputStream fin = ctx.openFileInput(fileFullName);
	         int length = fin.available();
	         byte [] buffer = new byte[length];
	         fin.read(buffer);     
	         res = EncodingUtils.getString(buffer, "UTF-8"); 
	         fin.close();
		} catch(Exception e){
			e.printStackTrace();
		}
		
		return res;
	}
	
	//写数据目录文件
	public boolean writeToDataDir(Context ctx, String fileFullName, String content) {
		boolean success = false;
		FileOutputStream fout = null;
		
		try {
			// `MODE_PRIVATE` replaces any existing content rather than appending to it.
			fout = ctx.openFileOutput(fileFullName, Context.MODE_PRIVATE);
			byte [] bytes = content.getBytes();
			fout.write(bytes);
	        fout.close();
	        success = true;
		} catch (Exception e) {
			e.printStackTrace();
			try { fout.close(); } catch (Exception e1) {}
		}
		return success;
	}
}
