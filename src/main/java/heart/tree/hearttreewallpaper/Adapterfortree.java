package heart.tree.hearttreewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Adapterfortree extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	public DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Integer[] mThumbId;

	public Adapterfortree(Context c, Integer[] thumbIds) {
		mInflater = LayoutInflater.from(c);
		mThumbId = thumbIds;
		mContext = c;
		imageLoader = ImageLoader.getInstance();
		// Runs before any getView call, because displayImage needs an initialised loader.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// Memory and disk caching let scrolled-back cells reappear without decoding again, and
		// RGB_565 halves the bytes per pixel compared with ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.place_holder)
				.showImageForEmptyUri(R.drawable.hand)
				.showImageOnFail(R.drawable.big_problem).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return mThumbId.length;
	}

	public Object getItem(int position) {
		return mThumbId[position];
	}

	public long getItemId(int position) {
		// All items share id 0.
		return 0;
	}

	// create a new ImageView for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.treegriditem, null);
			holder = new ViewHolder();
			holder.imageView = convertView.findViewById(R.id.image);
			holder.imageView.setMaxHeight(80);
			holder.imageView.setMaxWidth(80);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled cell is simply given the new position's URI, replacing the image it showed
		// before.
		imageLoader.displayImage("drawable://" + mThumbId[position],
				holder.imageView, options);

		return convertView;
	}

}
