package org.vv.business;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Joins two AMR recordings. Every AMR file starts with the 6-byte header "#!AMR\n" followed by
 * its frames, so the second file's frames are appended to the first without its header.
 */
public class AmrMergeTools {
	private static final int AMR_HEADER_LENGTH = 6;

	public void merge(File recordFile, File tmpFile) {
		try (InputStream in = new FileInputStream(tmpFile);
			 OutputStream out = new FileOutputStream(recordFile, true)) {
			long skipped = 0;
			while (skipped < AMR_HEADER_LENGTH && in.read() != -1) {
				skipped++;
			}
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
