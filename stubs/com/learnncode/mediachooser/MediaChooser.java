/* Stand-in for MediaChooser (not served): the folder name the app sets is accepted; the chooser itself is not used. */
package com.learnncode.mediachooser;

public class MediaChooser {

	private MediaChooser() {
	}

	/** Accepted; nothing reads it. */
	public static void setFolderName(String name) {
	}
}
