/*
 * Stores one serialized settings object in a file under the options folder and loads it back,
 * through a single shared instance. Callers set the file name on that instance first;
 * saveOptionSettings then writes the object, and retrieveOptionSettings reads it. When the file is
 * missing, retrieveOptionSettings returns an Integer of 1 and tries to write it as the default.
 * The file name is instance state, shared by every caller of getInstance.
 */
package com.fenvetec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class ThreadControl {

	/**
	 * Built once when the class loads; getAbsoluteFolderName also creates the options folder if it
	 * is missing.
	 */
	private static final String OPTION_PATH =  UpgradeManagerDirectory.getAbsoluteFolderName("options")+System.getProperty( "file.separator" );

	private String filename = "";

	private static ThreadControl threadControl= new ThreadControl() ;

	public void setFileName( String filename )	
	{ 
		this.filename = filename ; 
	}

	public static ThreadControl getInstance() 
	{
		return threadControl;
	}

	public void saveOptionSettings(Object data) throws Exception {
		try {
			File file = new File( OPTION_PATH + filename );
			
			// An existing file that cannot be written is deleted, and the save fails.
			if( file.exists() ) {
				if( ! file.canWrite() )  {
					file.delete() ;
					throw new Exception();
				}
			}
	
			FileOutputStream fos = new FileOutputStream(file);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				
				oos.writeObject(data);
				oos.flush();

				oos.close();
			} finally {
				fos.close();
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			// Any failure reaches the caller as a new Exception without a message, after the stack
			// trace is printed.
			throw new Exception();
		}
	}

	public Object retrieveOptionSettings() throws Exception {

		Object data = new Object() ;
			
        try {
			File file = new File( OPTION_PATH + filename );

			if( file.exists() ) {
				if( ! file.canWrite() )  {
					throw new Exception();
				}
			    
			    FileInputStream fis = new FileInputStream(file);
			    try {
			        ObjectInputStream ois = new ObjectInputStream(fis);
			        
			        data = ois.readObject();
			        
			        ois.close();   
			    } finally {
			        fis.close();
			    }
			} else { 
			    // no settings file yet: use the default thread limit and store it when possible
			    data = new Integer (1);
			    // The default value is set before the write is tried, and createDefault handles
			    // its own errors, so a failed write still returns 1.
			    createDefault(); 
			} 
 		}     
 		catch (Exception e) {
 	        e.printStackTrace();
 	        throw new Exception();
        }
		return data;
	}

	public boolean isThreadFileExist() {
		File file = new File( OPTION_PATH + filename );
		return file.exists();
	}
	
	public void createDefault() {
		try {
			saveOptionSettings(new Integer(1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
