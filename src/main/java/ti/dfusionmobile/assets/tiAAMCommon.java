package ti.dfusionmobile.assets;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class tiAAMCommon {
	/**
	 * Copies in 16 KB chunks until end of stream. Neither stream is closed here; the caller owns
	 * both.
	 */
	public static void PipeAndPumpStreams(InputStream from, FileOutputStream to) throws IOException
	{
		byte[] buf = new byte[16384];

		while(true) {
            int got = from.read(buf);
            if(got == -1) break;
            to.write(buf, 0, got);
		}
	}
	
    /**
     * Writes one file under the app's data directory holding the assets named in newNames,
     * concatenated in array order. When newNames is null, the single asset at path is copied. A
     * directory part of path maps to the "app_"-prefixed directory that Context.getDir creates.
     */
    public static void CopyAssetFileToAppWorkSpace(Context ctx, AssetManager AssetMgr, String path,String [] newNames) 
            throws IOException {
            
    	String [] newNames_local = null;
    			
		if (newNames == null)
			newNames_local = new String[1];
    			
		if (newNames == null)
			newNames_local[0] = path;
		else
			newNames_local = newNames;
  	        
        // Ensure any intermediate directories are created
        if (path.charAt(0) == '/') {
            // The leading slash is dropped so the name is relative to both the asset root and the
            // data directory, e.g. "/scn/a.bin" becomes "scn/a.bin".
            path = path.substring(1);
        }
            
        // let's create the intermediary directories that might be needed to store the file from the asset
        int lastSlash = path.lastIndexOf('/');        
  	    if (lastSlash >= 0) {
  	            
  	        String fullDirs = path.substring(0, lastSlash);
            System.out.println("tiAAM: dir=" + fullDirs);
            
            // getDir creates the directory when it is missing and prefixes its name with "app_". It
            // refuses a name holding a separator, so it makes the first level and mkdirs the rest.
            File dirsAssert = ctx.getDir(fullDirs.split("/")[0],Context.MODE_PRIVATE);
            new File(dirsAssert.getParentFile(), "app_" + fullDirs).mkdirs();
            System.out.println("tiAAM: getdir gave : " + dirsAssert.getAbsolutePath());
            System.out.println("tiAAM: goin to create dir : " + fullDirs);
  	    }
            
        // let's obtain the path of the file to be copied (directories made by getDir carry the "app_" prefix)
        // For example, "scn/a.bin" becomes "app_scn/a.bin", matching the directory getDir made. A
        // name with no slash stays directly under the data directory.
        if (lastSlash > 0) {
        	path = "app_" + path;
        }
        
       	String new_file_name = ctx.getApplicationInfo().dataDir + "/" + path;
    
       	File newFile = new File(new_file_name);
       	System.out.println("tiAAM: opening output file: " + new_file_name);
       	
       	// Opening the stream truncates any existing file, so each call replaces the previous
       	// contents.
       	FileOutputStream fout = new FileOutputStream(newFile);
       	
        final int numFiles = newNames_local.length;	// might be more than file from path under multifile conditions
        for(int f = 0; f < numFiles; ++f) {
	      
        	// Entries must be non-empty, because charAt(0) is read. A leading slash is stripped as
        	// it is for path.
        	String filen = newNames_local[f];
 
        // let's take care of the situation when the filename had the relative directory setup - as given by the to the makeAssets
	      	if (filen.charAt(0) == '/') {
	      		filen = filen.substring(1);
	      	}
	      		
        	System.out.println("Copying asset file :" + filen);
    	      
        	InputStream inC1;
		    inC1 = AssetMgr.open(filen);
		    PipeAndPumpStreams(inC1, fout);                    
			inC1.close();
        }   // for each file
    
        fout.flush();  
        fout.close();
      }
    
	
    /**
     * Same concatenation as CopyAssetFileToAppWorkSpace, but the target is <external
     * root>/<package>/<path>. When that package directory is not writable, nothing is written and
     * no exception is raised.
     */
    public static void CopyAssetFileToSDCard(Context ctx, AssetManager AssetMgr, String path,String [] newNames)throws IOException {
    
    	File externalStorageDirectory = null;
        
    	File dir = null;
        
    	String [] newNames_local = null;
    			
    	 String packageName = ctx.getPackageName();
            
		if (newNames == null)
			newNames_local = new String[1];
    			
		if (newNames == null)
			newNames_local[0] = path;
		else
			newNames_local = newNames;
    			
    	externalStorageDirectory = Environment.getExternalStorageDirectory();
    	
    	dir = new File(externalStorageDirectory.getPath() + File.separator + packageName);
    	
    	if (dir.canWrite()) {
        // we have write capability on the SDCard   
            
            	// Ensure any intermediate directories are created
                
                	int lastSlash = path.lastIndexOf('/');
                
  		        if (lastSlash >= 0) {
  		            
  		            String fullDirs = path.substring(0, lastSlash);
  		            
  		            String inputfile = externalStorageDirectory.getPath() + File.separator + packageName + File.separator + fullDirs;
                    File dirsNative = new File(inputfile);
                    System.out.println("tiAAM: goin to create dir : " + inputfile);
                    // mkdirs creates every missing level. It also returns false when the directory
                    // already exists, so the error message alone does not mean the copy will fail.
                    boolean bCreated = dirsNative.mkdirs();
                    
                    if (bCreated == true)
                    	System.out.println("tiAAM: assets subdirectory " + inputfile + " successfully created.");
                    else
                    	System.out.println("tiAAM: ERROR can not create assets subdirectory " + inputfile);
  		        }

                
        // Now that we have the directories, let's open the file - since we supposedly deal only with files
        	File newFile = new File (dir,path);
            FileOutputStream fout = new FileOutputStream(newFile);
            
            final int numFiles = newNames_local.length;	// might be more than file from path under multifile conditions
	          for(int f = 0; f < numFiles; ++f) {
        	  
	        	 String filen = newNames_local[f];
	        	 
	              
	        	  // let's take care of the situation when the filename had the relative directory setup - as given by the to the makeAssets
	        	  if (filen.charAt(0) == '/') {
	        		  filen = filen.substring(1);
	        	  }
	        		  
			      System.out.println("Copying asset file :" + filen);
			          
			      InputStream inC;
			      inC = AssetMgr.open(filen);
			      PipeAndPumpStreams(inC, fout);                    
	              inC.close(); 
            
	          }   // for each file

	          fout.flush();  
	          fout.close();
   		
    	}	// we have write capability on the SDCard
      }
	
    /**
     * pathNames[i] is the destination and filesNames[i] lists the assets concatenated into it,
     * with null meaning the asset at pathNames[i] itself. Both arrays need at least numberOfFiles
     * entries. The first IOException ends the loop, and later entries are not copied.
     */
    public static void makeAssetsAccessibleToNative(Context ctx,boolean useSdCard,String [][]filesNames,String []pathNames, int numberOfFiles) {
        AssetManager AssetMgr;
        AssetMgr = ctx.getResources().getAssets();
        
        try {
        	
        	for(int i = 0; i < numberOfFiles; ++i) {
        		
        		if (useSdCard == true)
        		// we DO use the External Storage (SDCard)     
        			CopyAssetFileToSDCard(ctx,AssetMgr,pathNames[i],filesNames[i]);
        		else
        		// we DO NOT use the External Storage (SDCard)
        			CopyAssetFileToAppWorkSpace(ctx,AssetMgr,pathNames[i],filesNames[i]);
        	}
         
       }	// try
       catch (IOException e) {
           System.out.println("Java : error when preparing scenario files (assets): " + e.toString());
       }
     }
}
