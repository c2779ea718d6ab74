package com.norneno.c;

public class Consts {

	// Edition and feature switches
	public static final boolean FREE_VERSION = true;
	public static final boolean ENABLE_NEW_DTC_VERSION = true;
	public static final boolean ENABLE_VIDEOCALL_VERSION = true;
	public static final boolean ENABLE_IPCAM_VERSION = true;
	public static final boolean DAHUA_DVR_VERSION = true;
	public static final boolean USE_SURFACE_ARRAY_SXEMA = true;

	// Test modes
	public static final boolean USE_TEST_MODE_HUMAN_PASSED = false;
	public static final boolean USE_TEST_MODE_NEW_DTC = false;

	// Not final: MainPageActivity.onCreate stores the display size here.
	public static int display_width = 0;
	public static int display_height = 0;
}
