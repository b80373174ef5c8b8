/*
 * Runs a live wallpaper that redraws about every 100 ms while visible. Each frame paints a scaled
 * background, a rainbow band at the top, a tree over the lower two thirds and eighteen twinkling
 * sparks that drift by growing offsets, then moves the particles spawned by touches. Each touch
 * adds a particle with a random image and velocity, and once more than thirty exist a random one
 * is removed first. An overlapping pair of particles plays a pop sound once per contact. Images
 * come from MainActivity's static fields and arrays, which the service loads in onCreate before
 * any engine draws.
 */
package heart.tree.hearttreewallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class HeartTreeLiveWallpaperService extends WallpaperService {
	static final String TAG = "NYAN";
	static final Handler mNyanHandler = new Handler();
	/**
	 * This offset lives on the service, so every engine shares it, while sparkOffsetX belongs to
	 * each engine; drawFrame resets both together.
	 */
	int sparkOffsetY = 0;
	int l1x, l1y, l2x, l2y, l3x, l3y, l4x, l4y;

	public HeartTreeLiveWallpaperService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Engines are created only after the service's onCreate, so this runs before any draw
		// reads MainActivity's images.
		MainActivity.loadDefaults(getResources());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new MyWallpaperEngine();

	}

	class MyWallpaperEngine extends Engine {

		/**
		 * Sizes both image arrays and bounds imageIndex to 0..5, so each MainActivity array read
		 * in draw needs at least six entries.
		 */
		final int frameCount = 6;
		SoundPool sp;
		int soundIdPop;
		private Bitmap[] bubbleImageArray = new Bitmap[frameCount];
		public Bitmap bubbleImage;
		private Bitmap[] movie = new Bitmap[frameCount];
		private final Handler handler = new Handler();
		private ArrayList<Allparticle> particles = new ArrayList<Allparticle>();
		Allparticle oneAllparticle;
		private int bubblesLimit = 30;
		int speed = 7;
		/**
		 * Records pairs of particle list positions (key1 < key2) that currently overlap, so a
		 * contact pops only once.
		 */
		private ArrayList<ParticleCollision> particleCollision = new ArrayList<ParticleCollision>();
		public Bitmap spark1;
		public Bitmap spark2;
		public Bitmap spark3;
		public Bitmap spark4;
		public Bitmap spark5;
		public Bitmap spark6;
		public Bitmap rainbow;
		int sparkOffsetX;
		private int movieIndex;
		private final Runnable drawRunner = new Runnable() {
			public void run() {
				draw();
			}
		};
		private boolean visible = true;
		private boolean once = false;
		/**
		 * Taken from the system display rather than the surface, and used only to size the
		 * sprites.
		 */
		int height;

		MyWallpaperEngine() {
			height = Resources.getSystem().getDisplayMetrics().heightPixels;
			// Allows up to five pop sounds at once; load returns the sound id immediately.
			sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			soundIdPop = sp.load(getBaseContext(), R.raw.pop, 1);
			bubbleImage = (BitmapFactory.decodeResource(getResources(),
					R.mipmap.star4));
			movieIndex = 0;

			particleCollision.clear();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			sp.release();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				// Posting restarts the frame loop, and removing the callbacks stops it.
				handler.post(drawRunner);
			} else {
				handler.removeCallbacks(drawRunner);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Cleared so draw stops rescheduling itself once the surface is gone.
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			draw();
		}

		void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			// All twelve sprites are decoded and scaled on every call, so a change to
			// MainActivity's arrays shows on the next frame; each is a square of height/50 + 50,
			// for example 1920 / 50 = 38, giving 88 px.
			spark1 = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(),
							MainActivity.twinklinstar[0]),
					(height / 50) + 50, (height / 50) + 50, false);
			spark2 = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(),
							MainActivity.twinklinstar[1]),
					(height / 50) + 50, (height / 50) + 50, false);
			spark3 = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(),
							MainActivity.twinklinstar[2]),
					(height / 50) + 50, (height / 50) + 50, false);
			spark4 = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(),
							MainActivity.twinklinstar[3]),
					(height / 50) + 50, (height / 50) + 50, false);
			spark5 = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(),
							MainActivity.twinklinstar[4]),
					(height / 50) + 50, (height / 50) + 50, false);
			spark6 = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(),
							MainActivity.twinklinstar[5]),
					(height / 50) + 50, (height / 50) + 50, false);
			bubbleImageArray[0] = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(),
							MainActivity.selectedparticle[0]),
					(height / 50) + 50, (height / 50) + 50, false);
			bubbleImageArray[1] = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(),
							MainActivity.selectedparticle[1]),
					(height / 50) + 50, (height / 50) + 50, false);
			bubbleImageArray[2] = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(),
							MainActivity.selectedparticle[2]),
					(height / 50) + 50, (height / 50) + 50, false);
			bubbleImageArray[3] = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(),
							MainActivity.selectedparticle[3]),
					(height / 50) + 50, (height / 50) + 50, false);
			bubbleImageArray[4] = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(),
							MainActivity.selectedparticle[4]),
					(height / 50) + 50, (height / 50) + 50, false);
			bubbleImageArray[5] = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(),
							MainActivity.selectedparticle[5]),
					(height / 50) + 50, (height / 50) + 50, false);

			Canvas c = null;
			try {
				// lockCanvas can return null while the surface isn't ready; that frame is skipped
				// but the loop is still rescheduled below.
				c = holder.lockCanvas();
				if (c != null) {
					drawFrame(c);
				}
			} finally {
				if (c != null) {

					holder.unlockCanvasAndPost(c);
				}
			}
			// Removing before posting leaves a single pending runner even when draw is also called
			// from a touch or scroll, so extra calls don't multiply the loop.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 100);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Every MotionEvent, including moves, adds a particle at the touch point, so a drag
			// leaves a trail.
			createBubble((int) event.getX(), (int) event.getY());
			super.onTouchEvent(event);
		}

		void playPop() {
			// Plays at full volume on both channels, priority 0, no loop, normal rate.
			sp.play(soundIdPop, 1, 1, 0, 0, 1);
		}

		public void createBubble(int x, int y) {
			// Locks on the engine, the same monitor as drawFrame, so the list is not changed while
			// a frame iterates it.
			synchronized (this) {
				oneAllparticle = new Allparticle();
				oneAllparticle.x = x;
				oneAllparticle.y = y;

				oneAllparticle.imageIndex = (int) (Math.random() * frameCount);
				Log.v(TAG, "image: " + oneAllparticle.imageIndex);
				// With an 88 px sprite the radius is 44; it centres the drawing and sets the
				// collision distance.
				oneAllparticle.radius = bubbleImageArray[oneAllparticle.imageIndex]
						.getWidth() / 2;
				// Velocity on each axis is 0..39 px per frame with a random sign, so -39..39.
				oneAllparticle.offsetX = (int) (Math.random() * 40);
				if (Math.random() > 0.5) {
					oneAllparticle.offsetX = oneAllparticle.offsetX * -1;
				}
				oneAllparticle.offsetY = (int) (Math.random() * 40);
				if (Math.random() > 0.5) {
					oneAllparticle.offsetY = oneAllparticle.offsetY * -1;
				}
				if (this.particles.size() > bubblesLimit) {
					// The cast rounds toward zero, so the index lies in 0 to 28; only a random() of
					// exactly 0 gives -1, whose exception is caught so the new particle is still added.
					int index = (int) (Math.random() * bubblesLimit - 1);
					try {
						this.particles.remove(index);
					} catch (IndexOutOfBoundsException e) {
						Log.v(TAG, "size: " + this.particles.size()
								+ "index: " + index);
					}
				}
				particles.add(oneAllparticle);
				// Drawing here shows the new particle at once and restarts the 100 ms timer.
				draw();
			}
		}

		/**
		 * Synchronized on the engine, the same monitor createBubble holds, and reentrant, so
		 * createBubble's call through draw does not block.
		 */
		synchronized void drawFrame(Canvas canvas) {

			canvas.save();
			final int h = canvas.getHeight(), w = canvas.getWidth();

			Bitmap bg = Bitmap.createScaledBitmap(MainActivity.finalbackimage,
					canvas.getWidth(), canvas.getHeight(), true);
			Bitmap tree = Bitmap.createScaledBitmap(
					MainActivity.finaltreeimage, canvas.getWidth(),
					(canvas.getHeight() * 2 / 3), true);
			canvas.drawBitmap(bg, 0.0f, 0.0f, null);
			rainbow = Bitmap.createScaledBitmap(MainActivity.rainbowimage,
					canvas.getWidth(), (canvas.getHeight() / 3), true);
			// The rainbow is h/3 tall and shifted 50 px above the top; the tree fills the lower
			// two thirds, for example h = 1920 gives a 1280 px tree starting at y = 640.
			canvas.drawBitmap(rainbow, 0.0f, -50.0f, null);
			canvas.drawBitmap(tree, 0.0f, h / 3, null);
			Random rand = new Random();

			// Three passes draw each sprite at a random point, shifted by the offsets with mixed
			// signs so the sparks spread in different directions.
			canvas.drawBitmap(spark1, rand.nextInt(w) + sparkOffsetX,
					rand.nextInt(h) - sparkOffsetY, null);
			canvas.drawBitmap(spark2, rand.nextInt(w) - sparkOffsetX,
					rand.nextInt(h) + sparkOffsetY, null);
			canvas.drawBitmap(spark3, rand.nextInt(w) + sparkOffsetX,
					rand.nextInt(h) + sparkOffsetY, null);
			canvas.drawBitmap(spark4, rand.nextInt(w) - sparkOffsetX,
					rand.nextInt(h) + sparkOffsetY, null);
			canvas.drawBitmap(spark5, rand.nextInt(w) + sparkOffsetX,
					rand.nextInt(h) - sparkOffsetY, null);
			canvas.drawBitmap(spark6, rand.nextInt(w) - sparkOffsetX,
					rand.nextInt(h) + sparkOffsetY, null);

			canvas.drawBitmap(spark1, rand.nextInt(w) - sparkOffsetX,
					rand.nextInt(h) - sparkOffsetY, null);
			canvas.drawBitmap(spark2, rand.nextInt(w) + sparkOffsetX,
					rand.nextInt(h) - sparkOffsetY, null);
			canvas.drawBitmap(spark3, rand.nextInt(w) - sparkOffsetX,
					rand.nextInt(h) + sparkOffsetY, null);
			canvas.drawBitmap(spark4, rand.nextInt(w) - sparkOffsetX,
					rand.nextInt(h) - sparkOffsetY, null);
			canvas.drawBitmap(spark5, rand.nextInt(w) - sparkOffsetX,
					rand.nextInt(h) - sparkOffsetY, null);
			canvas.drawBitmap(spark6, rand.nextInt(w) + sparkOffsetX,
					rand.nextInt(h) - sparkOffsetY, null);

			canvas.drawBitmap(spark1, rand.nextInt(w) - sparkOffsetX,
					rand.nextInt(h) + sparkOffsetY, null);
			canvas.drawBitmap(spark2, rand.nextInt(w) + sparkOffsetX,
					rand.nextInt(h) - sparkOffsetY, null);
			canvas.drawBitmap(spark3, rand.nextInt(w) - sparkOffsetX,
					rand.nextInt(h) + sparkOffsetY, null);
			canvas.drawBitmap(spark4, rand.nextInt(w) - sparkOffsetX,
					rand.nextInt(h) - sparkOffsetY, null);
			canvas.drawBitmap(spark5, rand.nextInt(w) + sparkOffsetX,
					rand.nextInt(h) + sparkOffsetY, null);
			canvas.drawBitmap(spark6, rand.nextInt(w) - sparkOffsetX,
					rand.nextInt(h) - sparkOffsetY, null);

			// Both offsets grow 10..19 px per frame and reset when X passes the width; with w =
			// 1080 that takes about 57 to 108 frames.
			sparkOffsetX += 10 + (rand.nextInt(10));
			sparkOffsetY += 10 + (rand.nextInt(10));
			if (sparkOffsetX > w) {
				sparkOffsetX = 0;
				sparkOffsetY = 0;
			}
			Iterator<Allparticle> it;
			if (particles.size() > 0) {
				it = particles.iterator();
				while (it.hasNext()) {
					oneAllparticle = it.next();
					// Drawn centred on its point, then moved by its velocity; positions are not
					// bounded to the screen.
					canvas.drawBitmap(
							bubbleImageArray[oneAllparticle.imageIndex],
							oneAllparticle.x - oneAllparticle.radius,
							oneAllparticle.y - oneAllparticle.radius, null);

					oneAllparticle.x += oneAllparticle.offsetX;
					oneAllparticle.y += oneAllparticle.offsetY;

					// This pair scan sits inside the particle loop, so it repeats once per
					// particle each frame; p starts after n so each pair is checked once per scan.
					for (int n = 0; n < this.particles.size(); n++) {
						for (int p = n + 1; p < this.particles.size(); p++) {

							double dist = Math
									.sqrt((Math
											.pow(this.particles.get(n).x
													- this.particles.get(p).x,
													2.0))
											+ (Math
													.pow(this.particles
															.get(n).y
															- this.particles
																	.get(p).y,
															2.0)));
							// Overlap means the summed radii reach the centre distance, for
							// example two 44 px radii with centres 80 px apart.
							if ((this.particles.get(n).radius + this.particles
									.get(p).radius) >= dist) {
								boolean can = true;
								// A pair already recorded stays silent, so only the first frame of
								// a contact adds a record and pops.
								for (int i = 0; i < particleCollision.size(); i++) {
									if (particleCollision.get(i).key1 == n
											&& particleCollision.get(i).key2 == p) {
										can = false;
									}
								}

								if (can) {
									ParticleCollision status = new ParticleCollision();
									status.key1 = n;
									status.key2 = p;
									particleCollision.add(status);
									playPop();
								}
							} else {
								// Once a recorded pair separates, its record is dropped so their
								// next contact pops again.
								int collisionIndex = -1;
								for (int i = 0; i < particleCollision.size(); i++) {
									if (particleCollision.get(i).key1 == n
											&& particleCollision.get(i).key2 == p) {
										collisionIndex = i;
									}

								}

								if (collisionIndex != -1) {
									try {
										particleCollision.remove(collisionIndex);
										particleCollision.trimToSize();

									} catch (RuntimeException e) {
										// can be ignored
									}

								}
							}
						}
					}
				}

			}
			canvas.restore();

		}
	}
}
