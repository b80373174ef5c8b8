/*
 * Holds one particle's centre, radius, per-frame velocity and image index.
 */
package heart.tree.hearttreewallpaper;

public class Allparticle {
	public int x;
	public int y;
	public int radius;
	public int offsetX;
	public int offsetY;
	public int imageIndex;
	public boolean collision;
}
