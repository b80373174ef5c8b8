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

public class AdapterforBackground extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	public DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Integer[] mThumbId;

	public AdapterforBackground(Context c, Integer[] thumbIds) {
		mInflater = LayoutInflater.from(c);
		mThumbId = thumbIds;
		mContext = c;
		imageLoader = ImageLoader.getInstance();
		// The singleton must be initialised before the first displayImage call in getView.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// Shows place_holder while loading, hand for an empty URI and big_problem on failure;
		// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.place_holder)
				.showImageForEmptyUri(R.drawable.hand)
				.showImageOnFail(R.drawable.big_problem).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	public int getCount() {
		// The count follows the array passed in, so a null array throws here.
		return mThumbId.length;
	}

	public Object getItem(int position) {
		return mThumbId[position];
	}

	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0;
	}

	// create a new ImageView for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.allgriditem, null);
			holder = new ViewHolder();
			holder.imageView = convertView.findViewById(R.id.image);
			holder.imageView.setMaxHeight(80);
			holder.imageView.setMaxWidth(80);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage("drawable://" + mThumbId[position],
				holder.imageView, options);

		return convertView;
	}

}
