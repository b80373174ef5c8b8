package heart.tree.hearttreewallpaper;

import android.widget.ImageView;

/**
 * Holds the looked-up views of one grid item, kept in the item view's tag.
 */
public class ViewHolder {
	/**
	 * Read back from the view's tag on reuse instead of searching again.
	 */
	public ImageView imageView;
}
