/*
 * Keeps the chosen background and tree as static bitmaps for the wallpaper engine, and fills in
 * defaults first so a frame can be drawn before any pick. onCreate decodes those defaults and
 * binds two grids of drawable ids through their adapters. Each tap replaces the matching bitmap
 * with one freshly decoded from the tapped id, and the button sends the live wallpaper intent
 * naming HeartTreeLiveWallpaperService. The fields are static, so a pick outlives this activity
 * and is seen by any engine created later in the same process.
 */
package heart.tree.hearttreewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Launcher screen: the user picks a background and a tree from thumbnail grids, then opens the
 * system's live wallpaper preview. The wallpaper engine draws the images held here.
 */
public class MainActivity extends Activity {
	/**
	 * Drawable ids in grid order; index 0 is the default that loadDefaults decodes.
	 */
	static Integer[] backgrounds = { R.drawable.background1,
			R.drawable.background2, R.drawable.background3 };
	static Integer[] trees = { R.drawable.tree1, R.drawable.tree2,
			R.drawable.tree3 };
	static Integer[] twinklinstar = { R.drawable.spark1, R.drawable.spark2,
			R.drawable.spark3, R.drawable.spark4, R.drawable.spark5,
			R.drawable.spark6 };
	static Integer[] selectedparticle = { R.drawable.particle1,
			R.drawable.particle2, R.drawable.particle3, R.drawable.particle4,
			R.drawable.particle5, R.drawable.particle6 };
	/**
	 * Null only until loadDefaults runs, then replaced on each tap in its grid.
	 */
	static Bitmap finalbackimage;
	static Bitmap finaltreeimage;
	static Bitmap rainbowimage;

	/**
	 * Loads the first background, the first tree and the rainbow unless they are already there,
	 * so the wallpaper can draw in a process where this screen never ran.
	 */
	static void loadDefaults(Resources res) {
		// Only rainbowimage is tested because it is set only here: once it is non-null, all three
		// have been decoded, and a later call keeps the user's picks instead of resetting them to
		// index 0.
		if (rainbowimage == null) {
			finalbackimage = BitmapFactory.decodeResource(res, backgrounds[0]);
			finaltreeimage = BitmapFactory.decodeResource(res, trees[0]);
			rainbowimage = BitmapFactory.decodeResource(res, R.drawable.rainbow);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Runs before the grids are built, so the wallpaper has images even if the button is
		// pressed without any tap.
		loadDefaults(getResources());

		GridView backgroundGrid = findViewById(R.id.backgroundgrid);
		backgroundGrid.setAdapter(new AdapterforBackground(this, backgrounds));
		backgroundGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap decodes a new full-size bitmap and overwrites the field the engine
				// draws from.
				finalbackimage = decode(parent.getItemAtPosition(position));
			}
		});
		GridView treeGrid = findViewById(R.id.treegrid);
		treeGrid.setAdapter(new Adapterfortree(this, trees));
		treeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				finaltreeimage = decode(parent.getItemAtPosition(position));
			}
		});
		findViewById(R.id.setwallpaper).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the system preview for this package's service rather than setting the
				// wallpaper directly.
				startActivity(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
						.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
								new ComponentName(MainActivity.this,
										HeartTreeLiveWallpaperService.class)));
			}
		});
	}

	/**
	 * The adapters must return these Integer drawable ids from getItem, or the cast throws
	 * ClassCastException.
	 */
	private Bitmap decode(Object resourceId) {
		return BitmapFactory.decodeResource(getResources(), (Integer) resourceId);
	}
}
