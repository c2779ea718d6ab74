/*
 * Drives the archive screen as a user would: each test launches the app with one camera, writes
 * recordings, sounds or logs into the folders MyU.get_core_path_films names, opens
 * Archive_Activity through the main screen's archive button and follows the activity or dialog
 * each tap starts. Work that reaches the main thread from another thread is waited for with
 * wait_ui, which polls the main looper and runs what arrived. Playback is checked by handing
 * PlayView a proxy SurfaceHolder that draws into a bitmap and counts posted frames. write_avi,
 * chunk and concat build small RIFF/AVI files and are shared with ArchiveRulesTest.
 */
package com.norneno.realvisors4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.ListView;
import android.widget.TextView;
import com.norneno.c.Vars;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

/** The archive screen, opened from the main screen's archive button, with recordings put in its folders beforehand. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchiveTest {
	static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE;
	/**
	 * The main screen from the launch in start; every test reaches the archive from it.
	 */
	Activity main;

	@Before
	public void start() {
		AppRun.add_cameras(1);
		main = AppRun.launch();
	}

	/** Archive folder of a type (index 1, 5: lists that the app opens from elsewhere). */
	File dir(int type) {
		return new File(MyU.get_core_path_films(main, type));
	}

	/** Presses the main screen's archive button; type != 0 stands in for the entry that opens the other lists. */
	Archive_Activity open(int type) {
		main.findViewById(MyU.gid(main, "id_archive")).performClick();
		// Set after the click but before follow builds the activity, so the value is in place when
		// the new screen is set up.
		Vars.archive_file_index = type;
		return (Archive_Activity) AppRun.follow(main);
	}

	ListView list(Archive_Activity a) {
		return (ListView) MyU.gv(a, "myListView");
	}

	void tap(Archive_Activity a, int pos, boolean longclick) {
		ListView l = list(a);
		// The long press calls the listener directly with the row's child view, passing the
		// position as the row id too.
		if (longclick) l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(pos), pos, pos);
		else l.performItemClick(l.getChildAt(pos), pos, pos);
		// Lets the UI work posted by the tap run before the test looks at the result.
		AppRun.idle(100);
	}

	void click(Activity a, Dialog d, String id) {
		(d == null ? MyU.gv(a, id) : MyU.gv(d, a, id)).performClick();
		AppRun.idle(100);
	}

	@Test
	public void lists_each_type_by_name() throws Exception {
		write_avi(new File(dir(0), "rec1.avi"), RED);
		new File(dir(0), "notes.txt").createNewFile();
		new File(dir(1), "snd1.wav").createNewFile();
		new File(dir(5), "log1.txt").createNewFile();
		// Names come without their extension, and notes.txt in folder 0 is not listed.
		assertEquals("rec1", list(open(0)).getItemAtPosition(0));
		// Folder 1 holds exactly the one wav file, so the sound list has a single row.
		assertEquals(1, list(open(1)).getCount());
		assertEquals("snd1", list(open(1)).getItemAtPosition(0));
		assertEquals("log1", list(open(5)).getItemAtPosition(0));
	}

	@Test
	public void tap_plays_video_in_player() throws Exception {
		write_avi(new File(dir(0), "rec1.avi"), RED, GREEN, BLUE);
		Archive_Activity a = open(0);
		tap(a, 0, false);
		// Robolectric gives PlayView no surface, so the test installs the proxy holder and makes
		// the surface callbacks itself in the order a window does: created, then changed to 40x30;
		// play_thread then draws the frames.
		Player p = (Player) AppRun.follow(a);
		Bitmap screen = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		int[] drawn = {0};
		SurfaceHolder h = screen_holder(screen, drawn);
		p.play_view.mSurfaceHolder = h;
		p.play_view.surfaceCreated(h);
		p.play_view.surfaceChanged(h, 0, 40, 30);
		p.play_thread.join(5000);
		// All three frames are posted, and the last one, blue, is what stays at the centre of the
		// bitmap.
		assertEquals(3, drawn[0]);
		int c = screen.getPixel(20, 15);
		assertTrue(Color.blue(c) > 200 && Color.red(c) < 50 && Color.green(c) < 50);
	}

	@Test
	public void tap_sound_opens_viewer() throws Exception {
		new File(dir(1), "snd1.wav").createNewFile();
		Archive_Activity a = open(1);
		tap(a, 0, false);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("audio/*", i.getType());
		assertTrue(new File(i.getData().getPath()).isFile());
	}

	@Test
	public void tap_log_shows_its_text() throws Exception {
		Files.write(new File(dir(5), "log1.txt").toPath(), "camera 1 started".getBytes());
		Archive_Activity a = open(5);
		tap(a, 0, false);
		Activity log = AppRun.follow(a);
		assertEquals("camera 1 started", ((TextView) MyU.gv(log, "id_log_text")).getText().toString());
	}

	@Test
	public void long_click_selects_range() throws Exception {
		for (int n = 0; n < 4; n++) {
			File f = new File(dir(0), "rec" + n + ".avi");
			write_avi(f, RED);
			// Four recordings one minute apart with rec0 the newest, so the list order matches n.
			f.setLastModified(System.currentTimeMillis() - n * 60000L);
		}
		Archive_Activity a = open(0);
		tap(a, 2, true);
		ListView l = list(a);
		for (int n = 0; n < 4; n++) {
			int bg = ((ColorDrawable) MyU.gv(l.getChildAt(n), a, "Layout_row").getBackground()).getColor();
			// Long-pressing row 2 marks rows 0 to 2 with 0xFFFFCCCC and leaves row 3 transparent.
			assertEquals(n <= 2 ? 0xFFFFCCCC : Color.TRANSPARENT, bg);
		}
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		click(a, d, "id_positive2");
		AppRun.idle(100);
		// Confirming the dialog opens Player, and the pressed row is kept in
		// Vars.last_selected_index.
		assertEquals(Player.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, Vars.last_selected_index);
	}

	@Test
	public void delete_asks_then_empties_list() throws Exception {
		write_avi(new File(dir(0), "rec1.avi"), RED);
		write_avi(new File(dir(0), "rec2.avi"), RED);
		Archive_Activity a = open(0);
		assertEquals(2, list(a).getCount());
		click(a, null, "MenuButton");
		click(a, ShadowDialog.getLatestDialog(), "id_delete_records");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(MyU.gs(a, "id_you_can_delete_films"), ((TextView) MyU.gv(ask, a, "id_title")).getText().toString());
		// Asking does not delete yet: both files are still in the folder while the question is
		// shown.
		assertEquals(2, dir(0).list().length);
		// a second archive screen opened and closed meanwhile leaves this one's dialog as it was
		org.robolectric.Robolectric.buildActivity(Archive_Activity.class).setup().pause().stop().destroy();
		click(a, ask, "id_positive2");
		// The list empties only after work another thread posts back, so wait_ui is repeated up to
		// 20 times, about 5 s in all.
		for (int n = 0; n < 20 && list(a).getCount() > 0; n++) {
			wait_ui();
		}
		assertEquals(0, dir(0).list().length);
		assertEquals(0, list(a).getCount());
	}

	@Test
	public void empty_folder_shows_empty_list() {
		Archive_Activity a = open(0);
		assertEquals(0, list(a).getCount());
		// An empty folder also raises the film_noexists toast.
		assertEquals(MyU.gs(a, "film_noexists"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storage_info_storage_choice_and_help_open() {
		Archive_Activity a = open(0);
		click(a, null, "id_close");
		CharSequence info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
		// id_close opens an alert whose message includes the folder path.
		assertTrue(info.toString().contains(dir(0).getPath()));
		click(a, null, "MenuButton");
		click(a, ShadowDialog.getLatestDialog(), "id_help");
		Activity help = AppRun.follow(a);
		assertEquals(MyU.gs(a, "help_archive_file"), ((TextView) MyU.gv(help, "id_help_text")).getText().toString());
		click(a, null, "MenuButton");
		click(a, ShadowDialog.getLatestDialog(), "id_change_sd_card");
		assertTrue(AppRun.follow(a) instanceof Dialog_sd_card_Activity);
	}

	@Test
	public void list_refreshes_while_recording() throws Exception {
		write_avi(new File(dir(0), "rec1.avi"), RED);
		Archive_Activity a = open(0);
		assertEquals(1, list(a).getCount());
		// Marks a film as just finished; the screen is then expected to pick up rec2 and put it at
		// the top without being reopened, waiting up to 50 rounds of 250 ms.
		Vars.Tick_when_last_film_finished = System.currentTimeMillis();
		write_avi(new File(dir(0), "rec2.avi"), RED);
		for (int n = 0; n < 50 && list(a).getCount() < 2; n++) {
			wait_ui();
		}
		assertEquals("rec2", list(a).getItemAtPosition(0));
	}

	/** Waits up to 250 ms for work posted to the main thread by another thread, and runs it. */
	static void wait_ui() {
		((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(250);
		// idle(0) runs whatever is already due after the poll.
		AppRun.idle(0);
	}

	/** A display surface for PlayView: frames are drawn into screen, and counted. */
	static SurfaceHolder screen_holder(Bitmap screen, int[] drawn) {
		Surface surface = new Surface() {
			@Override
			public boolean isValid() { // as a shown window's surface is
				return true;
			}
		};
		return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
				(proxy, m, args) -> {
					// Only the three calls that drawing needs are answered; any other method
					// returns false if it returns boolean and null otherwise.
					switch (m.getName()) {
					case "getSurface": return surface;
					case "lockCanvas": return new Canvas(screen);
					// Each posted canvas counts as one drawn frame.
					case "unlockCanvasAndPost": drawn[0]++; return null;
					default: return m.getReturnType() == boolean.class ? false : null;
					}
				});
	}

	/** An MJPEG AVI with one 32x24 frame of each colour. */
	static void write_avi(File f, int... colors) throws Exception {
		ByteArrayOutputStream movi = new ByteArrayOutputStream();
		// The movi list starts with its four-character type, followed by one 00dc chunk per JPEG
		// frame.
		movi.write("movi".getBytes());
		for (int c : colors) {
			Bitmap b = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
			b.eraseColor(c);
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			movi.write(chunk("00dc", jpeg.toByteArray()));
		}
		ByteBuffer avih = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
		// avih fields at little-endian offsets: 0 microseconds per frame (40000, i.e. 25 fps), 16
		// total frames, 24 number of streams, 32 width, 36 height.
		avih.putInt(0, 40000).putInt(16, colors.length).putInt(24, 1).putInt(32, 32).putInt(36, 24);
		ByteArrayOutputStream riff = new ByteArrayOutputStream();
		riff.write("AVI ".getBytes());
		riff.write(chunk("LIST", concat("hdrl".getBytes(), chunk("avih", avih.array()))));
		riff.write(chunk("LIST", movi.toByteArray()));
		// The RIFF chunk wraps the AVI form type, the hdrl list and the movi list in that order.
		Files.write(f.toPath(), chunk("RIFF", riff.toByteArray()));
	}

	static byte[] chunk(String id, byte[] data) throws Exception {
		// Chunk data is padded to an even length as RIFF requires: a 5-byte payload takes 8 + 5 +
		// 1 = 14 bytes, with the pad byte left zero while the size field still says 5.
		ByteBuffer b = ByteBuffer.allocate(8 + data.length + (data.length & 1)).order(ByteOrder.LITTLE_ENDIAN);
		b.put(id.getBytes()).putInt(data.length).put(data);
		return b.array();
	}

	static byte[] concat(byte[] a, byte[] b) {
		// The first array's bytes come first, then the second's.
		return ByteBuffer.allocate(a.length + b.length).put(a).put(b).array();
	}
}
