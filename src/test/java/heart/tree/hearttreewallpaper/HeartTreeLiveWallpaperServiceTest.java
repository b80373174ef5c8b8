/*
 * Drives the wallpaper engine under Robolectric and judges its output by pixel colour. Frames are
 * drawn onto an off-screen bitmap, and counts of known colours in the top third and in the rest
 * show where each image landed. Other tests check that the frame loop on the main looper runs only
 * while the wallpaper is visible and its surface lives. They also check that touches add particles
 * up to 31, and that the pop sound plays only when two particles overlap. Every test starts with
 * the static images cleared, so the engine has to load its own defaults.
 */
package heart.tree.hearttreewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartTreeLiveWallpaperServiceTest {
	/**
	 * Colours expected in the first background, the first tree and the rainbow; counts take only
	 * exact pixel matches.
	 */
	static final int BACKGROUND1 = Color.rgb(24, 32, 99);
	static final int TREE1 = Color.rgb(66, 195, 66);
	static final int RAINBOW = Color.rgb(255, 130, 0);
	/**
	 * With HEIGHT 480, the split row HEIGHT / 3 is 160.
	 */
	static final int WIDTH = 320, HEIGHT = 480;

	/** The system may start the wallpaper in a process where MainActivity never ran. */
	@Before
	public void freshProcess() {
		MainActivity.finalbackimage = null;
		MainActivity.finaltreeimage = null;
		// Clearing rainbowimage matters most, since loadDefaults decodes only while it is null.
		MainActivity.rainbowimage = null;
	}

	/** Creates the service and its engine as the system does, and decodes the sprites once. */
	static HeartTreeLiveWallpaperService.MyWallpaperEngine engine() {
		HeartTreeLiveWallpaperService service = Robolectric
				.buildService(HeartTreeLiveWallpaperService.class).create().get();
		HeartTreeLiveWallpaperService.MyWallpaperEngine engine = (HeartTreeLiveWallpaperService.MyWallpaperEngine) service
				.onCreateEngine();
		engine.draw();
		return engine;
	}

	static Bitmap frame(HeartTreeLiveWallpaperService.MyWallpaperEngine engine) {
		// A new transparent bitmap per call, so the counts see only what this one drawFrame
		// painted.
		Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		engine.drawFrame(new Canvas(frame));
		return frame;
	}

	/** Counts the pixels of one colour in rows fromRow (inclusive) to toRow (exclusive). */
	static int count(Bitmap frame, int color, int fromRow, int toRow) {
		int n = 0;
		for (int y = fromRow; y < toRow; y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				if (frame.getPixel(x, y) == color) {
					n++;
				}
			}
		}
		return n;
	}

	static void touch(HeartTreeLiveWallpaperService.MyWallpaperEngine engine, int x, int y) {
		// A single ACTION_DOWN at (x, y) with zero down and event times, one call per simulated
		// tap.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void frameShowsBackgroundRainbowAboveAndTreeBelow() {
		Bitmap frame = frame(engine());
		// third is 160: the rainbow may appear only in rows 0 to 159, and the tree only in rows
		// 160 to 479.
		int third = HEIGHT / 3;
		assertTrue(count(frame, BACKGROUND1, 0, HEIGHT) > 0);
		assertTrue(count(frame, RAINBOW, 0, third) > 0);
		assertEquals(0, count(frame, RAINBOW, third, HEIGHT));
		assertTrue(count(frame, TREE1, third, HEIGHT) > 0);
		assertEquals(0, count(frame, TREE1, 0, third));
	}

	@Test
	public void frameLoopRunsOnlyWhileVisibleAndSurfaceLives() {
		HeartTreeLiveWallpaperService.MyWallpaperEngine engine = engine();
		engine.onVisibilityChanged(true);
		for (int frame = 0; frame < 3; frame++) {
			// Clearing spark1 before each 100 ms of looper time proves a frame ran in that window,
			// because drawing sets it again.
			engine.spark1 = null;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertNotNull(engine.spark1);
		}
		engine.onVisibilityChanged(false);
		assertLoopStopped(engine);

		engine.onVisibilityChanged(true);
		// The wallpaper is visible again but its surface is gone, and the loop must still stay
		// stopped.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertLoopStopped(engine);
	}

	/** A frame drawn for an offset change must not start the loop again either. */
	private static void assertLoopStopped(HeartTreeLiveWallpaperService.MyWallpaperEngine engine) {
		engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		// spark1 is cleared after the offset frame, so only a frame posted for later could fill it
		// during the second of idle time.
		engine.spark1 = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(engine.spark1);
	}

	@Test
	public void touchAddsParticleThereAndListStopsAtThirtyOne() throws Exception {
		HeartTreeLiveWallpaperService.MyWallpaperEngine engine = engine();
		touch(engine, 100, 150);
		// After one touch, oneAllparticle holds exactly the touched coordinates.
		assertEquals(100, engine.oneAllparticle.x);
		assertEquals(150, engine.oneAllparticle.y);

		// particles is private, so reflection reads the engine's live list once, and later touches
		// show up in the same object.
		java.lang.reflect.Field field = engine.getClass().getDeclaredField("particles");
		field.setAccessible(true);
		List<?> particles = (List<?>) field.get(engine);
		for (int i = 1; i < 40; i++) {
			touch(engine, i, i);
		}
		// Forty touches in all leave exactly 31 entries, and the list still holds the particle in
		// oneAllparticle.
		assertEquals(31, particles.size());
		assertTrue(particles.contains(engine.oneAllparticle));
	}

	@Test
	public void popPlaysWhenTwoParticlesTouchAndNotForOne() {
		HeartTreeLiveWallpaperService.MyWallpaperEngine lone = engine();
		touch(lone, 100, 100);
		frame(lone);
		// A lone particle has nothing to overlap, so its frame must not play the pop.
		assertFalse(shadowOf(lone.sp).wasResourcePlayed(R.raw.pop));

		HeartTreeLiveWallpaperService.MyWallpaperEngine pair = engine();
		touch(pair, 100, 100);
		// Two touches at the same point make overlapping particles, which one frame must detect
		// and answer with the pop.
		touch(pair, 100, 100);
		frame(pair);
		assertTrue(shadowOf(pair.sp).wasResourcePlayed(R.raw.pop));
	}
}
