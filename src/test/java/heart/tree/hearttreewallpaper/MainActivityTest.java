/*
 * Starts MainActivity as the launcher does and checks three things: the thumbnails both grids
 * show, what the wallpaper draws after taps, and the preview intent the button sends. Taps go
 * through performItemClick, and the wallpaper frame is drawn with the service test's helpers. That
 * way a tap's effect is checked through the static bitmaps the engine reads. Each test begins with
 * those bitmaps cleared and ends by destroying the image loader singleton, because both live for
 * the whole test process.
 */
package heart.tree.hearttreewallpaper;

import static heart.tree.hearttreewallpaper.HeartTreeLiveWallpaperServiceTest.HEIGHT;
import static heart.tree.hearttreewallpaper.HeartTreeLiveWallpaperServiceTest.count;
import static heart.tree.hearttreewallpaper.HeartTreeLiveWallpaperServiceTest.engine;
import static heart.tree.hearttreewallpaper.HeartTreeLiveWallpaperServiceTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Colours expected in the second background and the second tree drawables.
	 */
	static final int BACKGROUND2 = Color.rgb(16, 97, 49);
	static final int TREE2 = Color.rgb(231, 65, 165);

	private MainActivity activity;

	/** Starts the screen that the launcher intent of the manifest names. */
	@Before
	public void launch() {
		// The images are static and outlive a test, so each starts without a pick.
		new HeartTreeLiveWallpaperServiceTest().freshProcess();
		// Resolving the launcher intent checks the manifest's launcher entry as well as the class
		// it names.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("heart.tree.hearttreewallpaper");
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Runs the main-thread work posted during setup before a test inspects the grids.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The loader keeps its first context, so each test starts with a new one. */
	@After
	public void destroyLoader() {
		ImageLoader.getInstance().destroy();
	}

	private GridView grid(int id) {
		return activity.findViewById(id);
	}

	/** Waits for the loader to put the thumbnail in place, then checks its centre pixel. */
	private static void assertThumbnail(int expected, GridView grid, int position)
			throws InterruptedException {
		// Each grid holds three items, one for each id in MainActivity's arrays.
		assertEquals(3, grid.getChildCount());
		ImageView image = grid.getChildAt(position).findViewById(R.id.image);
		int shown = 0;
		// Up to 300 tries of 10 ms, about three seconds, each running posted work. The loop stops
		// as soon as the centre pixel matches, and the assert then fails with the last pixel seen.
		for (int tries = 0; tries < 300 && shown != expected; tries++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
			shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		}
		assertEquals(expected, shown);
	}

	@Test
	public void gridsShowTheThumbnailsFromTheLoader() throws InterruptedException {
		// Position 0 of the background grid must show the first background, and position 1 of the
		// tree grid the second tree.
		assertThumbnail(HeartTreeLiveWallpaperServiceTest.BACKGROUND1, grid(R.id.backgroundgrid), 0);
		assertThumbnail(TREE2, grid(R.id.treegrid), 1);
	}

	@Test
	public void tapsChangeWhatTheWallpaperDraws() {
		GridView backgrounds = grid(R.id.backgroundgrid), trees = grid(R.id.treegrid);
		// Position 1 in each grid picks the second background and the second tree.
		backgrounds.performItemClick(backgrounds.getChildAt(1), 1, 0);
		trees.performItemClick(trees.getChildAt(1), 1, 0);

		// The engine is built after the taps, so it must draw the picks and no trace of the
		// defaults.
		Bitmap frame = frame(engine());
		assertTrue(count(frame, BACKGROUND2, 0, HEIGHT) > 0);
		assertEquals(0, count(frame, HeartTreeLiveWallpaperServiceTest.BACKGROUND1, 0, HEIGHT));
		assertTrue(count(frame, TREE2, HEIGHT / 3, HEIGHT) > 0);
		assertEquals(0, count(frame, HeartTreeLiveWallpaperServiceTest.TREE1, 0, HEIGHT));
	}

	@Test
	public void buttonOpensLiveWallpaperPreviewOfTheService() throws Exception {
		activity.findViewById(R.id.setwallpaper).performClick();

		// The button starts an activity rather than setting the wallpaper, so the test reads the
		// intent Robolectric recorded.
		Intent preview = shadowOf(activity).getNextStartedActivity();
		ComponentName service = new ComponentName(activity, HeartTreeLiveWallpaperService.class);
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
		assertEquals(service,
				preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// Android binds a wallpaper service only if the manifest guards it with BIND_WALLPAPER, so
		// the preview would fail without it.
		assertEquals(Manifest.permission.BIND_WALLPAPER,
				activity.getPackageManager().getServiceInfo(service, 0).permission);
	}
}
