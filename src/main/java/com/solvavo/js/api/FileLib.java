/*
 * Implements the kony.io script namespace over FileObject instances. createInstance builds a
 * FileObject from a path String or a File, plus a handle. execute treats args[0] as that
 * FileObject and forwards the method index to the matching file operation. Absent optional
 * arguments default to null for strings and false for flags. Any non-null result comes back as a
 * one-element array.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

import app.content.FileObject;

/**
 * 
 * Library of FS APIs
 *
 */
public final class FileLib extends JSLibrary {

	/**
	 * Position in this array gives the method number that execute switches on.
	 */
	private final static String[] methodNames = {
		/*00*/"copyTo", 
		/*01*/"moveTo", 
		/*02*/"remove",
		/*03*/"rename",
		/*04*/"createFile",
		/*05*/"createDirectory",
		/*06*/"exists",
		/*07*/"getFilesList",
		/*08*/"isFile",
		/*09*/"isDirectory",
		/*10*/"read",
		/*11*/"write"};		

	public final String[] getMethods() {
		return FileLib.methodNames;
	}

	public final String getNameSpace() {
		return "kony.io";
	}

	public final Object[] execute(int method_number, Object[] args) {

		int length = args.length;
		FileObject file = (FileObject)(length> 0 ? args[0] : null);
		// With no arguments, or a null first argument, execute fails with LuaError code 100 before
		// any file operation runs.
		if(file == null)
			throw new LuaError("File object cannot be null", 100);
		Object result = null;
		switch (method_number) {
			case 0: //copyTo
				result = file.copyTo((String)(length>=2 ? args[1] : null),
						(String)(length>=3 ? args[2] : null));
				break;
			case 1 : //moveTo
				result = file.moveTo((String)(length>=2 ? args[1] : null),
								(String)(length>=3 ? args[2] : null));
				break;
			case 2 : //remove
				// A missing flag defaults to false; for example, remove with only the file passes
				// false.
				file.remove((Boolean)(length>=2 ? args[1] : false));
				break;
			case 3 : //rename
				result = file.rename((String)(length>=2 ? args[1] : null));
				break;
			case 4 ://createFile
				result = file.createFile();
				break;
			case 5 : //createDirectory
				result = file.createDirectory();
				break;
			case 6 : //exists
				result = file.fileExists();
				break;
			case 7 : //getFilesList
				result = file.getFilesList();
				break;
			case 8 : //isFile
				result = file.isFile();
				break;
			case 9 : //isDirectory
				result = file.isDirectory();
				break;
			case 10 : //read
				result = file.read();
				break;
			case 11 : //write
				// The data to write passes through uncast; the flag defaults to false when fewer
				// than three arguments are given.
				result = file.write((length>=2 ? args[1] : null),
								(Boolean)(length>=3 ? args[2] : false));
				break;
				
		}

		// remove stores no value, so it and any operation returning null give null instead of an
		// array.
		return result != null ? new Object[] { result } : null;
	}

	public final Object createInstance(Object[] args, long handle) {
		
		// Only a String path or a File as the first argument builds an object; any other type, or
		// no arguments at all, returns null.
		if(args.length > 0) {
		    Object arg = args[0];
		    if(arg instanceof String) {
		        return (new FileObject((String)arg, handle) );
		    }
		    else if(arg instanceof File) {
                        return(new FileObject((File)arg, handle));
		    }
		}
		return null;
	}

}
