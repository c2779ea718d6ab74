package com.norneno.google.drive;

/**
 * STAND-IN for the cloud drive (Google Drive, YouTube): sign-in is not rebuilt, so no account is
 * ever signed in and every slot of cloud_core stays null.
 */
public class CloudUtils {

	/** A signed-in cloud account. */
	public static class Cloud_core {
		public String user_name = null;
	}

	/** Index 0 = Google Drive, 1 = YouTube; null = not signed in. */
	public static Cloud_core[] cloud_core = new Cloud_core[2];
}
