package ti.dfusionmobile.assets;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import ti.dfusionmobile.hwswinfo.tiHwSwInfo;

public class tiAAM {
		
	/**
	 * Reads the whole file in 64-byte chunks and compares it exactly with versionName. Any
	 * difference, including a trailing newline, gives false. A read error is only logged, and
	 * whatever was read before it is still compared.
	 */
	private static boolean isVersionFileContentsCorrect(File versionFile,String versionName) {
		boolean bCorrect = true;
		String file_contents = "";
		// check file contents
				try {
					FileInputStream fd = new FileInputStream(versionFile);
					final int BUF_SIZE = 64;
					byte [] file_contents_buf = new byte [BUF_SIZE];
					int read_ret = -1;
					do {
						read_ret = fd.read(file_contents_buf);
							
						if (read_ret == -1)
							break;
	            	
						// Each chunk is decoded with the platform default charset, the same one
						// appVersion.getBytes() uses when PrepareAssets writes the file.
						file_contents = file_contents + new String(file_contents_buf,0,read_ret);
					}
					while (true);
					fd.close();
				}
				catch (IOException e) {
		        System.out.println("Java : error when preparing scenario files : " + e.toString());
				}
				if (file_contents == "") 
					bCorrect = false;
				else {
				
					if (versionName == "")
						bCorrect = false;
					else {
						if (file_contents.compareTo(versionName) != 0)
							bCorrect = false;
					}
				}
		return bCorrect;
	}
	
	/**
	 * Looks at the same version.info location that PrepareAssets writes. Here the path comes from
	 * tiHwSwInfo.getPackageName(), while PrepareAssets uses the scenarioPackageName it is given,
	 * so both must name the same package for the answers to agree.
	 */
	public static boolean isCorrectVersionFilePresent(boolean useSdCard,String appVersion) {
		boolean bPresent = false;
		String versionFileName = "version.info";
		
		if (useSdCard) {
		// we DO use the External Storage (SDCard)
			
			File externalStorageDirectory = Environment.getExternalStorageDirectory();
		
			// On external storage the file is <external root>/<package>/version.info.
			File dir = new File(externalStorageDirectory.getPath() + File.separator + tiHwSwInfo.getPackageName());
			File versionFile = new File(dir + File.separator + versionFileName);		
		
			if (!dir.isDirectory())
				bPresent = false;
			else {
			// directory present
				
				if ((!versionFile.isFile()) || (!versionFile.exists()))
				// the version file is not present
					bPresent = false;
				else {
				// the version file exists, check the contents
					bPresent = isVersionFileContentsCorrect(versionFile,appVersion);
				}
			}
		}
		else {
		// we DO NOT use the External Storage (SDCard)
			
			File versionFile = new File("/data/data/" + tiHwSwInfo.getPackageName() + "/files/" + versionFileName);
			
			if ((!versionFile.isFile()) || (!versionFile.exists()))
			// the version file is not present
				bPresent = false;
			else {
			// the version file exists, check the contents
				bPresent = isVersionFileContentsCorrect(versionFile,appVersion);
			}
		}
		
		return bPresent;
	}
	
	/**
	 * Copies the scenario assets out of the APK only when version.info is missing, differs from
	 * appVersion, or bForceRecopy is set, and returns whether a copy was made. An IOException is
	 * only logged, and the flag computed up to that point is returned.
	 */
	public static boolean PrepareAssets(Context ctx,boolean bForceRecopy,boolean useSdCard,String [][]scenario_files_list,String []ScenarioNamesArray,int numberOfScenarios,String scenarioPackageName,String appVersion) {
		boolean bCopiedOverNewScenario = false;
		String versionFileName = "version.info";
	// Copy the test assets (scenarios) from the APK package (class path) to the storage directory
		try {
			// get information about the System's External Storage
			File externalStorageDirectory = Environment.getExternalStorageDirectory();
						
		// get information about the scenario storage directory
			File dir = null;
			File versionFile = null;
			if (useSdCard == true) {
			// we DO use the External Storage (SDCard)
			
				dir = new File(externalStorageDirectory.getPath() + File.separator + scenarioPackageName);
				versionFile = new File (dir + File.separator + versionFileName);
			
				if (!dir.isDirectory())
					bCopiedOverNewScenario = true;
				else {
				// directory present, test if scenario files always same (same APK - same version)
					
					if (!versionFile.isFile() || !versionFile.exists()) {
					// the version file is not present
						bCopiedOverNewScenario = true;
					}
					else {
					// check the contents of the version file
						bCopiedOverNewScenario = !isVersionFileContentsCorrect(versionFile,appVersion);
					}
				}	// directory present
				
				// Applied after the version check so that forcing overrides a matching version
				// file.
				if (bForceRecopy == true) {
					bCopiedOverNewScenario = true;
					Log.i("Info","Forcing silent recopy of the scenario");
				}
			}
			else {
			// we DO NOT use the External Storage (SDCard)
			// we store the scenario inside the data folder of the Application				
				 
				versionFile = new File ("/data/data/" + scenarioPackageName + "/files/" + versionFileName);
				
				if (!versionFile.isFile() || !versionFile.exists()) {
				// the version file is not present
					bCopiedOverNewScenario = true;
				}
				else {
				// check the contents of the version file
					bCopiedOverNewScenario = !isVersionFileContentsCorrect(versionFile,appVersion);
				}
				
				if (bForceRecopy == true) {
					bCopiedOverNewScenario = true;
					Log.i("Info","Forcing silent recopy of the scenario");
				}
			} // we DO NOT use the External Storage (SDCard)
			
		// deal with the case where we need to copy over the scenario
			if (bCopiedOverNewScenario == true) {
			// we need to copy over the scenario				
				if (useSdCard == true) {
				// we DO use the External Storage (SDCard)
					
					if (dir.isDirectory()) {
					// delete contents of directory
						File[] children = dir.listFiles();
						 
						// Old files are removed first so that files absent from the new scenario
						// set do not remain next to the new ones.
						int numFiles = children.length;
						for (int i = 0; i < numFiles; i++) {
							children[i].delete();
						}
					
					// remove this directory as well
						dir.delete();
					}
					
				// create directory 
					dir.mkdir();	
					
				// copy contents
					tiAAMCommon.makeAssetsAccessibleToNative(ctx,true,scenario_files_list,ScenarioNamesArray,numberOfScenarios);
				}	// we DO use the External Storage (SDCard)
				else {
				// we DO NOT use the External Storage (SDCard)				
					tiAAMCommon.makeAssetsAccessibleToNative(ctx,false,scenario_files_list,ScenarioNamesArray,numberOfScenarios);	
				}
			}	// we need to copy over the scenario
			
		// create the version file
			// the version file is not present - or we have force recopy - - to be done after the rest of the scenario files are copied
			if (bCopiedOverNewScenario == true) {
				if (appVersion!="") {
									
					System.out.println("ti_info_file:" + versionFile + " versionName:"+appVersion);
					// The version file is written only after the copy, so a run stopped before
					// this point leaves no matching file and the next call copies again.
					FileOutputStream fout = new FileOutputStream(versionFile);
					// The file holds exactly appVersion with no newline, which the exact
					// comparison in isVersionFileContentsCorrect relies on.
					fout.write(appVersion.getBytes());
					fout.flush();
					fout.close();
				}
			}        
	    }	// try
	    catch (IOException e) {
	        System.out.println("Java : error when preparing scenario files : " + e.toString());
	    }	// catch
		
		return bCopiedOverNewScenario;
	}
}	// class
