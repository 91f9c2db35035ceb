/*
 * Static helpers that give native code one set of file operations over three kinds of storage,
 * chosen by a byte code: packaged assets read through the AssetManager, the app's private files
 * directory, and absolute file-system paths. The methods that take a code switch on it. User paths
 * are resolved against getFilesDir(), and file-system paths are used as given. I/O failures are
 * caught and show up as false, 0, an empty array or an unfilled buffer rather than as exceptions.
 */
package com.calrelin.android.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	/**
	 * Storage kind codes passed as fileType. A code that a method's switch does not handle leaves
	 * that method's starting result in place.
	 */
	static public final byte TFLT_Asset = 0;
	static public final byte TFLT_User = 1;
	static public final byte TFLT_FileSystem = 2;
	
	/**
	 * Checks the code only when Java assertions are enabled; otherwise the call does nothing.
	 */
	static private void checkFileType(byte type)
	{
		assert(type == TFLT_Asset || 
			   type == TFLT_User );
	}
	
	/**
	 * Only user paths are rewritten, to an absolute path under the app's files directory, so
	 * "save/a.dat" becomes <filesDir>/save/a.dat. Asset paths, file-system paths and unknown codes
	 * come back unchanged.
	 */
	static public String getFullPath(Context context, byte fileType,
										String path)
	{
		String fullPath = path;
		
		switch (fileType)
		{
		case TFLT_User:
		{
			File baseDir = context.getFilesDir();
			fullPath = new File(baseDir, path).getAbsolutePath();
		}
			break;
		}
		
		return fullPath;
	}

	/**
	 * Asset and user checks work by opening the file and closing it at once, so an entry that
	 * cannot be opened reports false. File-system checks use File.exists, which is also true for
	 * directories.
	 */
	static public boolean fileExists(Context context, byte fileType,
										String path)
	{
		boolean result;
		checkFileType(fileType);		
		switch (fileType)
		{
		case TFLT_Asset:
		{
			try {
				context.getAssets().open(path, AssetManager.ACCESS_RANDOM).close();
				
				result = true;
			}
			catch (IOException e) {
				result = false;
			}
		}
			break;
		case TFLT_User:
		{
			try {
				context.openFileInput(path).close();
				
				result = true;
			}
			catch (Exception e) {
				result = false;
			}
		}
		break;
		case TFLT_FileSystem:
		{
			File file = new File(path);
			result = file.exists();
		}
		break;
		default:
			result = false;
			break;
		}
		
		return result;
	}
	
	/**
	 * An asset path counts as a directory only if the AssetManager lists at least one child, so an
	 * empty asset folder reports false. Listing errors are ignored and also give false.
	 */
	static public boolean fileIsDir(Context context, byte fileType,
			String path)
	{
		boolean result = false;
		
		switch (fileType)
		{
		case TFLT_Asset:
		{
			try {
				String[] children = context.getAssets().list(path);
				if (children != null && children.length > 0)
				{
					result = true;
				}
			}
			catch (Exception e) {
			}
		}
		break;
		case TFLT_User:
		{
			File baseDir = context.getFilesDir();
			File file = new File(baseDir, path);
			if (file.isDirectory())
			{
				result = true;
			}
		}
		break;
		case TFLT_FileSystem:
		{			
			File file = new File(path);
			if (file.isDirectory())
			{
				result = true;
			}
		}
		break;
		}
		return result;
	}
	
	/**
	 * Returns child names only, not full paths. A null listing (missing path, not a directory,
	 * unknown code or a logged asset error) becomes an empty array, so callers can loop without a
	 * null check.
	 */
	static public String[] fileList(Context context, byte fileType, String path)
	{
		String[] result = null;
		switch (fileType)
		{
		case TFLT_Asset:
		{
			try {
				result = context.getAssets().list(path);
			}
			catch (IOException e)
			{
				Log.e(FileUtil.class.getName(), "fileList - "+e.toString());
			}
		}
		
		break;
		case TFLT_User:
		{
			File baseDir = context.getFilesDir();
			File file = new File(baseDir, path);
			result = file.list();
		}
		break;
		case TFLT_FileSystem:
		{			
			File file = new File(path);
			result = file.list();
		}			
		break;
		}
		
		return (result == null) ? new String[0] : result;
	}
	
	/**
	 * For assets and user files, the length is whatever available() reports on a freshly opened
	 * stream, taken as the whole size. File-system length is cast from long to int. A failure to
	 * open gives 0, the same value as an empty file.
	 */
	static public int getFileLength(Context context, byte fileType, String path)
	{
		int result = 0;
		checkFileType(fileType);		
		switch (fileType)
		{
		case TFLT_Asset:
		{
			InputStream stream = null;
			try {
				stream = context.getAssets().open(path, AssetManager.ACCESS_RANDOM);
				result = stream.available();
			}
			catch (IOException e) {
			}
			finally
			{
				if (stream != null)
				{
					try
					{
						stream.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
			break;
		case TFLT_User:
		{
			FileInputStream stream = null;
			try {
				stream = context.openFileInput(path);
				result = stream.available();
			}
			catch (Exception e) {
			}
			finally
			{
				if (stream != null)
				{
					try
					{
						stream.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		break;
		case TFLT_FileSystem:
		{
			File file = new File(path);
			if (file.exists())
			{
				result = (int) file.length();
			}
		}
			break;
		}
		
		return result;		
	}
	
	/**
	 * The caller must size outBuf to the bytes wanted before calling. If the file is shorter,
	 * readFully throws EOFException, which is printed and leaves the buffer partly filled. Nothing
	 * is returned to signal it.
	 */
	static public void readBytes(Context context, byte fileType, String path,
									byte[] outBuf)
	{
		checkFileType(fileType);
		switch (fileType)
		{
		case TFLT_Asset:
		{
			InputStream rfile = null;
			try
			{
				rfile = context.getAssets().open(path, AssetManager.ACCESS_RANDOM);
				// readFully keeps reading until the whole buffer is filled, because a single read
				// may return fewer bytes.
				new DataInputStream(rfile).readFully(outBuf);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (rfile != null)
				{
					try {
						rfile.close();
					} catch (Exception e) {
					}
				}
			}
		}
			break;
		case TFLT_User:
		{
			Context ctx = context;
			FileInputStream rfile = null;
			try
			{
				rfile = ctx.openFileInput(path);
				
				new DataInputStream(rfile).readFully(outBuf);				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (rfile != null)
				{
					try {
						rfile.close();
					} catch (Exception e) {
					}
				}
			}			
		}
		break;
		case TFLT_FileSystem:
		{
			File file = new File(path);
			FileInputStream rfile = null;
			try
			{
				rfile = new FileInputStream(file);
				new DataInputStream(rfile).readFully(outBuf);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (rfile != null)
				{
					try {
						rfile.close();
					} catch (Exception e) {
					}
				}
			}
		}
		break;
		default:
		{
		}
		break;
		}		
	}
	
	static public void writeBytes(Context context, byte fileType,
									String path, byte[] data, boolean forceSync)
	{
		assert(fileType == TFLT_User);
		switch (fileType)
		{
		case TFLT_User:
		{
			Context ctx = context;
			
			FileOutputStream wfile = null;
			try
			{
				// MODE_PRIVATE truncates or creates the file under the files directory, so each
				// call replaces the whole content. openFileOutput takes a plain file name, not a
				// path with separators.
				wfile = ctx.openFileOutput(path, Context.MODE_PRIVATE);
				wfile.write(data);
				Log.d("writeBytes", fileType + "." + path + (forceSync ? "(forceSync)" : ""));
				if (forceSync)
				{
					// sync() makes the OS flush the written bytes to the storage device before
					// close, so the data survives a crash right after the call.
					wfile.getFD().sync();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (wfile != null)
				{
					try {
						wfile.close();
					} catch (Exception e) {
					}
				}
			}
		}
		break;
		case TFLT_FileSystem:
		{			
			File file = new File(path);
			FileOutputStream wfile = null;
			try
			{
				wfile = new FileOutputStream(file);
				wfile.write(data);
				Log.d("writeBytes", fileType + "." + path + (forceSync ? "(forceSync)" : ""));
				if (forceSync)
				{
					wfile.getFD().sync();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (wfile != null)
				{
					try {
						wfile.close();
					} catch (Exception e) {
					}
				}
			}
		}
		break;
		default:
		{
		}
		break;
		}		
	}
	
	/**
	 * Works only in the app's private files directory. Returns false if nothing was deleted.
	 */
	static public boolean deleteFromUserDir(Context context, String filePath)
	{
		boolean result =false;

		result = context.deleteFile(filePath);
		
		return result;
	}
	
	/**
	 * mkdirs also creates missing parents. It returns false when the directory already exists, so
	 * false does not always mean failure. Asset paths and unknown codes give false.
	 */
	static public boolean fileMakeDirs(Context context, byte fileType,
										String path)
	{
		boolean result = false;
		switch (fileType)
		{
		case TFLT_User:
		{
			File baseDir = context.getFilesDir();
			File file = new File(baseDir, path);
			result = file.mkdirs();
		}
		break;
		case TFLT_FileSystem:
		{			
			File file = new File(path);
			result = file.mkdirs();
		}
		break;
		}
		
		return result;
	}
	
	/**
	 * Absolute path of the directory that TFLT_User paths are resolved against.
	 */
	static public String getUserBaseDir(Context context)
	{
		String result;

		File baseDir = context.getFilesDir();
		result = baseDir.toString();
		
		return result;
	}
	
	/**
	 * Copies one asset to the same relative path under the files directory, overwriting any
	 * existing target because FileOutputStream truncates it. Errors are logged and the copy stops,
	 * leaving any partial target in place.
	 */
	static public void fileCopyAssetToUser(Context context, String filePath)
	{
	    AssetManager assetManager = context.getAssets();
	    InputStream in = null;
	    FileOutputStream out = null;
	    try {
	        in = assetManager.open(filePath, AssetManager.ACCESS_RANDOM);
	        File fTarget = new File(context.getFilesDir() + File.separator +filePath);
	        try {
	            // The parent folders must exist before FileOutputStream can open the target.
	            fTarget.getParentFile().mkdirs();
	            if (!fTarget.exists()) {
	                fTarget.createNewFile();
	            }
	        }
	        catch (IOException e) {
	            Log.e("tag", "create failed", e);
	       
	        }
	        out = new FileOutputStream(fTarget);
	        copyStream(in, out);
	    } catch(IOException e) {
	        Log.e("tag", "Failed to copy asset file: " + filePath, e);
	    }
	    finally {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	                // NOOP
	            }
	        }
	        if (out != null) {
	            try {
	                out.close();
	            } catch (IOException e) {
	                // NOOP
	            }
	        }
	    }  
	}

	/**
	 * Copies in 1 KB chunks until read returns -1 at end of stream, writing only the count
	 * actually read, so the last short chunk is not padded. Closing both streams is left to the
	 * caller.
	 */
	private static void copyStream(InputStream input, FileOutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = input.read(buffer)) != -1) {
		    output.write(buffer, 0, read);
		}
	}
}
