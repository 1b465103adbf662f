/* Stand-in for MediaChooser (not served): only the folder name the app sets; the chooser itself is not used. */
package com.learnncode.mediachooser;

public class MediaChooser {

	private static String folderName;

	private MediaChooser() {
	}

	/** Stores the folder name picked pictures belong to. */
	public static void setFolderName(String name) {
		folderName = name;
	}
}
