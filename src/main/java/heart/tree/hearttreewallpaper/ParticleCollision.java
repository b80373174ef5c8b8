package heart.tree.hearttreewallpaper;

/**
 * One overlapping pair of particles, recorded by their indices in the engine's particle list.
 */
public class ParticleCollision {
	/**
	 * Both are list indices, so they stale once the list changes.
	 */
	public int key1;
	public int key2;
}
