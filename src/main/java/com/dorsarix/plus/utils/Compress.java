package com.dorsarix.plus.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class Compress {

	private ArrayList<String> fileList;
	private String zipPath;

	public Compress(ArrayList<String> _files, String _zipPath) {
		fileList = _files;
		zipPath = _zipPath;
	}

	/**
	 * Entries are stored flat under each file's last path segment. Two inputs with the same file
	 * name make putNextEntry throw. Returns false when the archive could not be written whole.
	 */
	public boolean zip() {
		BufferedInputStream origin = null;
		ZipOutputStream out = null;
		try {
			FileOutputStream dest = new FileOutputStream(zipPath);
			out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte[] data = new byte[2048];

			for (int i = 0; i < fileList.size(); i++) {
				Timber.v("Adding: %s", fileList.get(i));
				FileInputStream fi = new FileInputStream(fileList.get(i));
				origin = new BufferedInputStream(fi, 2048);

				ZipEntry entry = new ZipEntry(fileList
					.get(i)
					.substring(fileList.get(i).lastIndexOf("/") + 1));
				out.putNextEntry(entry);

				int count;
				// Copies in 2048-byte chunks, the size of the buffer.
				while ((count = origin.read(data, 0, 2048)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			IOUtils.closeQuietly(origin);
			IOUtils.closeQuietly(out);
		}

	}
}
