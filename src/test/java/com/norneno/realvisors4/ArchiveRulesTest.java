/*
 * Checks the archive's listing rules and its AVI frame reader against files put on disk. The list
 * test launches the app with one camera so that Start.it and its alarm object exist, puts files of
 * several types and ages into the type folders, then calls get_list_files with different arguments
 * and compares the names and counts it returns. The AVI test writes a three-frame MJPEG file with
 * ArchiveTest.write_avi, reads its size and frame index through Player, decodes the middle frame,
 * and then cuts the file short to check that a partly written last frame is left out.
 */
package com.norneno.realvisors4;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import com.norneno.c.Vars;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The archive's rules: which files a list holds and how, and reading the frames of an AVI recording. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchiveRulesTest {

	static File put(File dir, String name, int days_old) throws Exception {
		File f = new File(dir, name);
		f.createNewFile();
		// Each file is dated days_old days back, minus one minute per character of its name, so
		// names of different lengths get distinct times: a.avi (5 characters) is 5 minutes old and
		// bb.AVI (6) is 6 minutes old, which makes a the newer of the two.
		f.setLastModified(System.currentTimeMillis() - days_old * 86400000L - 60000L * name.length());
		return f;
	}

	@Test
	public void list_holds_the_type_newest_first_without_extension() throws Exception {
		AppRun.add_cameras(1);
		AppRun.launch();
		AlarmClass alarm = Start.it.alarmObj;
		File video = new File(MyU.get_core_path_films(Start.it, 0));
		put(video, "a.avi", 0);
		put(video, "bb.AVI", 0);
		put(video, "bb.mp4", 0);
		put(video, "c.txt", 0);
		// old.avi is dated three days back, and neither listing of folder 0 below includes it.
		put(video, "old.avi", 3);
		put(new File(MyU.get_core_path_films(Start.it, 5)), "log.txt", 0);
		put(new File(Vars.sdPath), "s.wav", 0);
		MyU.Hour_Min from = new MyU.Hour_Min(0, 0), to = new MyU.Hour_Min(24, 0);
		// With the boolean before the last argument true, extensions are dropped and bb.AVI and
		// bb.mp4 collapse into one name; the order is newest first, and c.txt is not listed.
		assertEquals(Arrays.asList("a", "bb"), Arrays.asList(alarm.get_list_files(1, from, to, false, 0, null, 0, true, 1)));
		List<String> all = Arrays.asList(alarm.get_list_files(1, from, to, false, 0, null, 0, false, 0));
		assertEquals(3, all.size());
		assertTrue(all.containsAll(Arrays.asList("a.avi", "bb.AVI", "bb.mp4")));
		assertEquals(4, alarm.get_list_files(5, from, to, false, 0, null, 0, true, 0).length);
		// The seventh argument selects the folder: with 5 only log.txt from folder 5 comes back,
		// with 1 only s.wav from Vars.sdPath.
		assertArrayEquals(new String[]{"log"}, alarm.get_list_files(1, from, to, false, 0, null, 5, true, 0));
		assertArrayEquals(new String[]{"s"}, alarm.get_list_files(1, from, to, false, 0, null, 1, true, 0));
		// A camera index with no files lists nothing; it is put back to 0 afterwards because Vars
		// is static and shared with later tests.
		Vars.selected_camera_index = 1;
		assertEquals(0, alarm.get_list_files(1, from, to, false, 0, null, 0, true, 0).length);
		Vars.selected_camera_index = 0;
	}

	@Test
	public void reads_the_frames_of_an_avi() throws Exception {
		File f = File.createTempFile("rec", ".avi");
		ArchiveTest.write_avi(f, Color.RED, Color.GREEN, Color.BLUE);
		assertArrayEquals(new int[]{32, 24}, Player.get_size_avi(f.getPath()));
		// Each entry is a long array whose first element is an offset into the file, which
		// read_avi_frame uses and the truncation below relies on.
		List<long[]> frames = Player.get_avi_frames(f.getPath());
		assertEquals(3, frames.size());
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			byte[] jpeg = Player.read_avi_frame(raf, frames.get(1));
			Bitmap bm = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			// Frame 1 is the green one; JPEG shifts colours slightly, hence thresholds rather than
			// exact values.
			assertTrue(Color.green(bm.getPixel(16, 12)) > 200 && Color.red(bm.getPixel(16, 12)) < 50);
		}
		// a recording still being written: its last frame is not whole yet
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			// Ending the file ten bytes past the third frame's offset leaves that frame
			// incomplete, so only two frames are indexed.
			raf.setLength(frames.get(2)[0] + 10);
		}
		assertEquals(2, Player.get_avi_frames(f.getPath()).size());
	}
}
