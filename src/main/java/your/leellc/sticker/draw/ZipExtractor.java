/*
 * Unpacks a zip file into targetDir, creating that directory up front in the constructor, and
 * skips any entry whose name has a ".." segment. Paths are joined as plain strings, so targetDir
 * needs its own trailing separator: "/data/out/" plus "a.png" gives "/data/out/a.png".
 */
package your.leellc.sticker.draw;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
	private String zipPath;
    private String targetDir;
    
    public ZipExtractor(final String zipPath, final String targetDir) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        makeDirectory("");
    }
    
    private void makeDirectory(final String subPath) {
    	File dir  = new File(this.targetDir + subPath);
        if(!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    // True when the entry name would climb out of the target directory
    private static boolean leavesTargetDir(final String entryName) {
    	// Splits on both slash kinds; "../x.png" and "a\..\b" are rejected, while "a..b.png" is
    	// kept because no part equals ".." exactly.
    	for (String part : entryName.split("[/\\\\]")) {
    		if (part.equals("..")) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public void extract() {
    	// The zip and each entry's file are closed however the extraction ends.
    	try (final FileInputStream fis = new FileInputStream(this.zipPath);
    			final ZipInputStream zis = new ZipInputStream(fis)) {
    		ZipEntry ze = null;
    		while ((ze = zis.getNextEntry()) != null) {
    			Log.v("Decompress", "Unzipping "+ ze.getName());
    			if (leavesTargetDir(ze.getName())) {
    				continue;
    			}
    			if (ze.isDirectory()) {
    				this.makeDirectory(ze.getName());
    	        } else { 
    	        	try (final FileOutputStream outputStream = new FileOutputStream(this.targetDir + ze.getName())) {
    	    			// Copies one byte per read; read returns -1 at the end of the current
    	    			// entry, not of the whole archive.
    	    			for (int c = zis.read(); c != -1; c = zis.read()) {
    	    				outputStream.write(c);
    	    			}
    	    			zis.closeEntry();
    	        	}
    	        }
    		}
    	} catch(Exception e) {
    		Log.e("Decompress", "unzip", e);
    	}
    }
}
