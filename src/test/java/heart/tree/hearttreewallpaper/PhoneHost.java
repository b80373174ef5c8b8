package heart.tree.hearttreewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part that Android plays on a phone, with Robolectric standing in for Android: starts
 * the app from the launcher, picks the second background and tree, presses "Set wallpaper", starts
 * the wallpaper as the system does, touches it twice, and writes what a person would see to PNG
 * files under target/. The README's start command runs it; mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneHost {

	@Test
	public void run() throws Exception {
		// The same launcher intent a home screen would send.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("heart.tree.hearttreewallpaper");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// The image loader decodes on its own threads and shows the thumbnails from the main looper.
		for (int i = 0; i < 50; i++) {
			// A fixed wait of 50 × 20 ms, about 1 s, with no check that every thumbnail arrived.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		GridView backgrounds = activity.findViewById(R.id.backgroundgrid);
		GridView trees = activity.findViewById(R.id.treegrid);
		// Position 1 picks the second background and tree.
		backgrounds.performItemClick(backgrounds.getChildAt(1), 1, 0);
		trees.performItemClick(trees.getChildAt(1), 1, 0);
		activity.findViewById(R.id.setwallpaper).performClick();
		// Robolectric records the preview intent but never opens it, so it is only printed.
		Intent sent = shadowOf(activity).getNextStartedActivity();

		// The screen is captured before the wallpaper starts.
		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));

		HeartTreeLiveWallpaperService service = Robolectric
				.buildService(HeartTreeLiveWallpaperService.class).create().get();
		HeartTreeLiveWallpaperService.MyWallpaperEngine engine = (HeartTreeLiveWallpaperService.MyWallpaperEngine) service
				.onCreateEngine();
		// Becoming visible starts the frame loop; the idle runs its first frame.
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		// Touches at one third and two thirds across, half way down; a 1080-pixel width puts them
		// at 360 and 720.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, window.getWidth() / 3, window.getHeight() / 2, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, window.getWidth() * 2 / 3, window.getHeight() / 2, 0));
		// Robolectric gives the engine no surface, so its frame is drawn on a canvas of the screen's size.
		Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		engine.drawFrame(new Canvas(frame));

		System.out.println("screen: " + write(screen, "screen.png"));
		System.out.println("wallpaper frame: " + write(frame, "wallpaper.png"));
		System.out.println("Set wallpaper sent: " + sent + " naming "
				+ sent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	private static String write(Bitmap bitmap, String name) throws Exception {
		// Throws if target/ does not exist, so a build must have created it.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}
}
