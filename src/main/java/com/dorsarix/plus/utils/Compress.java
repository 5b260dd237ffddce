package com.dorsarix.plus.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
	 * name make putNextEntry throw, and the error is only printed.
	 */
	public void zip() {
		try {
			BufferedInputStream origin;
			FileOutputStream dest = new FileOutputStream(zipPath);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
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
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
