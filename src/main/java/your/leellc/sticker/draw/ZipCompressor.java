/*
 * Writes the given file paths into one zip archive at outputPath, each under its bare file name.
 * The caller builds it with the paths and target, then calls compress once; any failure is printed
 * and swallowed, so compress returns normally either way.
 */
package your.leellc.sticker.draw;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor {
    private String[] files;
    private String outputPath;

    public ZipCompressor(final String[] files, final String outputPath) {
        this.files = files;
        this.outputPath = outputPath;
    }
    
    public void compress() {
        // The zip and each input file are closed however the compression ends.
        try (final FileOutputStream dest = new FileOutputStream(this.outputPath);
                final ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
            final int BUFFER = 2048;
            byte[] data = new byte[BUFFER];
            for(int i=0; i < files.length; i++) {
                Log.v("Compress", "Adding: " + files[i]);
                try (final FileInputStream fi = new FileInputStream(files[i]);
                        final BufferedInputStream bufferedInputStream = new BufferedInputStream(fi, BUFFER)) {
                    int count;
                    // Entries are stored flat, by file name only
                    final ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                    // Two paths with the same file name give a duplicate entry, which
                    // ZipOutputStream rejects with a ZipException that ends the loop in the catch.
                    out.putNextEntry(entry);
                    while ((count = bufferedInputStream.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
