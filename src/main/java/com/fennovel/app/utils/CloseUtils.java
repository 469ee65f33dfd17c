package com.fennovel.app.utils;

import java.io.Closeable;
import java.io.IOException;

/** Closes what it is given, skipping nulls and ignoring errors on close. */
public class CloseUtils {

	public static void closeIO(Closeable... closeables) {
		for (Closeable vCloseable : closeables) {
			if (vCloseable != null) {
				try {
					vCloseable.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
