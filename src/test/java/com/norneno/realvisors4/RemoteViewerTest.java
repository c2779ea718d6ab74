/*
 * Runs MainPageActivity as a viewer of CameraServerStub on loopback. The remote-computer settings
 * are written to the default shared preferences and the app is started through AppRun.launch.
 * Frames on screen are checked through Surf's bitmap, and commands that reach the server through
 * the stub's fields zoom, camera and cn_viewers. Each test clears the static activity references
 * first. Afterwards it closes the video translation and the stub and restores Vars, since these
 * statics would otherwise carry into the next test.
 */
package com.norneno.realvisors4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;
import com.norneno.c.Vars;
import com.norneno.realvisors4.stub.CameraServerStub;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The remote viewer against the stand-in camera server, started by the app's own start with the remote-computer settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteViewerTest {
	/**
	 * A fresh folder per test serves as the stub's root, so channel folders and the archive never
	 * carry over.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Holds the latest stub started; close() shuts only that one, so a test starting a second stub
	 * must close the first itself.
	 */
	CameraServerStub stub;
	Surf surf;

	/** The viewer's surface: Robolectric has no TextureView surface, this one draws into a bitmap. */
	static class Surf extends TextureView {
		/**
		 * lockCanvas always wraps this same 8x8 bitmap, so the last drawn frame stays readable
		 * after unlockCanvasAndPost does nothing.
		 */
		final Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		Surf(Context c) { super(c); }
		@Override public boolean isAvailable() { return true; }
		@Override public Canvas lockCanvas() { return new Canvas(bm); }
		@Override public void unlockCanvasAndPost(Canvas c) { }
		/**
		 * Samples only the centre pixel and sums the red and blue differences, leaving green out.
		 * The limit of 60 tolerates JPEG loss while still telling the two test colours apart. A
		 * red frame checked against Color.BLUE gives 255 + 255 = 510.
		 */
		boolean shows(int colour) {
			int p = bm.getPixel(4, 4);
			return Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.blue(p) - Color.blue(colour)) < 60;
		}
	}

	/**
	 * Read inside open_viewer's launch lambda; each test gets a new instance, so it is false
	 * unless a test sets it first.
	 */
	boolean own_server;

	@Before
	public void reset() {
		// The static instances from an earlier test would otherwise be seen as the current
		// activities.
		MainPageActivity.it = null;
		Archive_Activity.it = null;
	}

	@After
	public void close() {
		MainPageActivity.close_video_translation();
		if (stub != null) stub.close();
		SettingsPages.restore_vars();
	}

	/** A stand-in on port with one channel per colour (one JPEG each) and one recording. */
	CameraServerStub start_stub(int port, int... colours) throws Exception {
		// Channel i is stored in folder i + 1, so channels are numbered from 1 as in the channel
		// strings "1" and "1,2".
		File dir = tmp.getRoot();
		for (int i = 0; i < colours.length; i++) {
			Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			bm.eraseColor(colours[i]);
			new File(dir, "" + (i + 1)).mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, (i + 1) + "/f.jpg"))) {
				bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
			}
		}
		new File(dir, "archive").mkdirs();
		// Three bytes, which is the length remote_archive_lists_and_fetches waits for in the
		// downloaded copy.
		Files.write(new File(dir, "archive/rec1.avi").toPath(), new byte[] { 1, 2, 3 });
		stub = new CameraServerStub(port, dir);
		stub.start();
		return stub;
	}

	/** The remote-computer settings saved as their page saves them, then the app started as the launcher does. */
	MainPageActivity open_viewer(int port, String canals) {
		// commit() writes synchronously, so the settings are stored before the launch below reads
		// them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ip_addr_remote_server", "127.0.0.1").putString("port_remote_server", "" + port)
				.putString("cur_stroka_of_all_canals", canals).commit();
		// The lambda sets the mission and the forced flag for this launch; own_server must be set
		// before open_viewer is called.
		MainPageActivity mpa = (MainPageActivity) AppRun.launch(() -> {
			Vars.what_mission = 1;
			Vars.APP_REVIZOR_FOR_SERVER_AS_CLIENT_forced = own_server;
		});
		// The surface is swapped after launch so the viewer draws frames into Surf's bitmap.
		surf = new Surf(mpa);
		mpa.display_surface_view = surf;
		return mpa;
	}

	@Test
	public void connects_and_shows_frames() throws Exception {
		MainPageActivity mpa = open_viewer(start_stub(0, Color.RED).get_port(), "1");
		assertTrue(AppRun.idle_until(() -> mpa.was_incoming_frames && surf.shows(Color.RED)));
		// These counts are not set by the test, so they can only come from what the stub reported.
		assertEquals(1, Vars.cn_total_canals_on_server);
		assertEquals(CameraServerStub.CN_CAMERAS, Vars.cn_total_cameras_at_remote_android);
		assertEquals(View.VISIBLE, mpa.net_Archive.getVisibility());
	}

	/** Settings > General > mission: the next entry, then Back. */
	static void choose_next_mission(String want) {
		// change picks the next entry of the list and wraps at the end, so want is whatever
		// follows the current mission.
		PreferenceActivity general = (PreferenceActivity) SettingsPages.open_from(settings(), "scr_common");
		assertEquals(want, SettingsPages.change(general, "what_mission"));
		SettingsPages.leave(general);
	}

	static PreferenceActivity settings() {
		return Robolectric.buildActivity(MyPreferences.class).setup().get();
	}

	@Test
	public void mission_chosen_in_settings_decides_what_the_launcher_opens() throws Exception {
		AppRun.launch();
		choose_next_mission("1");
		PreferenceActivity client = settings();
		// A settings root without camera_scr is taken here as the client's main page.
		assertNull(client.findPreference("camera_scr")); // the client's main page
		PreferenceActivity remote = (PreferenceActivity) SettingsPages.open_from(client, "scr_remote_access");
		PreferenceActivity computer = (PreferenceActivity) SettingsPages.open_from(remote, "PreferenceCategory_remote_computer");
		SettingsPages.type(computer, "ip_addr_remote_server", "127.0.0.1");
		SettingsPages.type(computer, "port_remote_server", "" + start_stub(0, Color.RED).get_port());
		SettingsPages.leave(computer);

		// A second launch picks up the mission and the remote address just typed.
		MainPageActivity mpa = (MainPageActivity) AppRun.launch();
		surf = new Surf(mpa);
		mpa.display_surface_view = surf;
		assertTrue(AppRun.idle_until(() -> mpa.was_incoming_frames && surf.shows(Color.RED)));
		// The connection is ended before switching back, so the next launch starts without an open
		// viewer.
		MainPageActivity.close_video_translation();

		choose_next_mission("0");
		assertEquals(2, ((MainPageActivity) AppRun.launch()).app_sender);
	}

	@Test
	public void channel_buttons_step_through_channels() throws Exception {
		MainPageActivity mpa = open_viewer(start_stub(0, Color.RED, Color.BLUE).get_port(), "1,2");
		assertTrue(AppRun.idle_until(() -> mpa.was_incoming_frames && surf.shows(Color.RED)));
		// With the channel string "1,2", Next moves to channel 2 (blue) and Prev goes back to
		// channel 1 (red).
		assertEquals(View.VISIBLE, mpa.Next_canal.getVisibility());
		mpa.Next_canal.performClick();
		assertTrue(AppRun.idle_until(() -> surf.shows(Color.BLUE)));
		assertEquals(2, Vars.cur_canal);
		mpa.Prev_canal.performClick();
		assertTrue(AppRun.idle_until(() -> surf.shows(Color.RED)));
	}

	/** Only the viewer of the phone's own server (sender 3) has zoom buttons. */
	@Test
	public void remote_zoom_changes_server_zoom() throws Exception {
		own_server = true;
		MainPageActivity mpa = open_viewer(start_stub(0, Color.RED).get_port(), "1");
		assertTrue(AppRun.idle_until(() -> mpa.was_incoming_frames && mpa.Next_zoom.getVisibility() == View.VISIBLE));
		mpa.Next_zoom.performClick();
		// One Next step raises the stub's zoom to 1 and enables Prev; stepping back to 0 disables
		// Prev again.
		assertTrue(AppRun.idle_until(() -> stub.zoom == 1 && mpa.Prev_zoom.isEnabled()));
		mpa.Prev_zoom.performClick();
		assertTrue(AppRun.idle_until(() -> stub.zoom == 0 && !mpa.Prev_zoom.isEnabled()));
	}

	@Test
	public void camera_switch_changes_server_camera() throws Exception {
		MainPageActivity mpa = open_viewer(start_stub(0, Color.RED).get_port(), "1");
		assertTrue(AppRun.idle_until(() -> mpa.sip_camera.getVisibility() == View.VISIBLE));
		mpa.sip_camera.performClick();
		assertTrue(AppRun.idle_until(() -> stub.camera == 1));
	}

	/** The archive screen's layouts are not on this branch: its list and download are checked at the data level. */
	@Test
	public void remote_archive_lists_and_fetches() throws Exception {
		MainPageActivity mpa = open_viewer(start_stub(0, Color.RED).get_port(), "1");
		assertTrue(AppRun.idle_until(() -> mpa.net_Archive.getVisibility() == View.VISIBLE));
		mpa.net_Archive.performClick();
		assertTrue(AppRun.idle_until(() -> Vars.films_for_client.length == 1));
		assertArrayEquals(new String[] { "rec1" }, Vars.films_for_client);
		// Gives the activity start time to be queued before the started intent is read.
		AppRun.idle(100);
		assertEquals(Archive_Activity.class.getName(), shadowOf(mpa).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, Vars.Archive_Mode);
		Start.it.alarmObj.call_remote_archive_avi(0, 0, true);
		// The download is complete when the local file reaches the 3 bytes start_stub wrote.
		File got = new File(MyU.get_core_path_films(mpa, 3), "rec1.avi");
		assertTrue(AppRun.idle_until(() -> got.length() == 3));
	}

	@Test
	public void close_ends_the_connection() throws Exception {
		MainPageActivity mpa = open_viewer(start_stub(0, Color.RED).get_port(), "1");
		assertTrue(AppRun.idle_until(() -> mpa.was_incoming_frames && stub.cn_viewers == 1));
		MyU.gv(mpa, "id_close").performClick();
		assertTrue(mpa.isFinishing());
		// The socket reference is cleared while the click is still being handled, but the stub
		// only sees the viewer leave later, so that is waited for.
		assertNull(Vars.openSocket);
		assertTrue(AppRun.idle_until(() -> stub.cn_viewers == 0));
	}

	@Test
	public void server_stopped_shows_message_and_tap_reconnects() throws Exception {
		// Taking a port and closing it at once makes the first connect fail; the same port is
		// reused later so the saved address works on retry.
		int port = start_stub(0, Color.RED).get_port();
		stub.close();
		MainPageActivity mpa = open_viewer(port, "1");
		assertTrue(AppRun.idle_until(() -> mpa.id_Layout_message.getVisibility() == View.VISIBLE));
		assertFalse(mpa.was_incoming_frames);
		start_stub(port, Color.RED);
		mpa.cur_status_message_remote_access.performClick();
		// The tap starts a new MainPageActivity, which AppRun.follow returns for the final wait.
		MainPageActivity again = (MainPageActivity) AppRun.follow(mpa);
		assertTrue(AppRun.idle_until(() -> again.was_incoming_frames));
	}
}
