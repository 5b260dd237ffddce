package com.dorsarix.plus.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class Decompress {
	private InputStream inputStream;
	private String location;

	public Decompress(String zipFile, String location) throws FileNotFoundException {
		this(new FileInputStream(zipFile), location);
	}

	public Decompress(FileInputStream zipInputStream, String location){
		this.inputStream = zipInputStream;
		this.location = location;

		// With the trailing slash, entry names can be appended to location directly.
		if (!this.location.endsWith("/")) {
			this.location += "/";
		}

		// Make sure the target directory exists
		createDirectory("");
	}

	private void createDirectory(String dir){
		File f = new File(location + dir);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	/**
	 * Canonical paths resolve "../" and links. The entry must be the root itself or lie beneath
	 * it. The added separator stops "/out2" from matching "/out". A path that cannot be resolved
	 * counts as outside.
	 */
	private boolean isInsideLocation(String name) {
		try {
			String base = new File(location).getCanonicalPath();
			String target = new File(location + name).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns how many file entries were written. A file that cannot be written is skipped; any
	 * other IO error stops the loop and the count reached so far is returned. The input stream is
	 * always closed.
	 */
	public int unzip() {
		ZipInputStream zipInputStream = null;
		int filesExtracted = 0;

		try {
			zipInputStream = new ZipInputStream(inputStream);
			ZipEntry ze;

			byte[] buffer = new byte[1024];

			Timber.d("Unzipping directory");

			while ((ze = zipInputStream.getNextEntry()) != null) {
				if (!isInsideLocation(ze.getName())) {
					Timber.w("Skipping entry outside target folder: %s", ze.getName());
					zipInputStream.closeEntry();
					continue;
				}
				if (ze.isDirectory()) {
					this.createDirectory(ze.getName());
					// continue skips the count. getNextEntry closes the current entry itself.
					continue;
				} else {
					FileOutputStream fileOutputStream = null;
					try {
						fileOutputStream = new FileOutputStream(location + ze.getName());
						int count;
						while ((count = zipInputStream.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, count);

						}
					} catch (IOException e) {
						// A file that could not be written, e.g. without its folder or on a full
						// disk, is left out of the count.
						continue;
					} finally {
						IOUtils.closeQuietly(fileOutputStream);
					}
				}
				zipInputStream.closeEntry();
				// Counts every file entry written, directories excluded
				filesExtracted++;
			}
		} catch (IOException e) {
			Timber.e("Decompress - unzip exception: %s", e.getMessage());
		} finally {
			IOUtils.closeQuietly(zipInputStream);
		}

		return filesExtracted;
	}
}
