/*
 * Shows each preset filter as a thumbnail made by applying that filter to one shared source
 * bitmap, with its name and a selection mark. Thumbnails are rendered off the UI thread by
 * FilterTask and kept in a map keyed by full filter name. Until a thumbnail is ready, the cell
 * shows the unfiltered bitmap. The image view's tag points at the latest task for that view, so a
 * result that arrives after the cell was recycled is cached but not drawn.
 */
package com.vellefen.plus.ui.activity.filter.adapter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellefen.core.utils.LogUtil;
import com.vellefen.lightroom.service.WLPresetFilter;
import com.vellefen.plus.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * 滤镜的框
 */
public class FilterGridAdapter extends VellefenBaseAdapter<WLPresetFilter> {

	/**
	 * This is the input for every thumbnail task and also the placeholder shown while a task runs.
	 */
	private Bitmap bitmap;
	/**
	 * 滤镜缩略图的缓存。
	 */
	private Map<String, Bitmap> cacheBitmap = new ConcurrentHashMap<>();

	/**
	 * This position gets the selected label, frame and, unless it is the original, the check mark.
	 */
	private int mSelectIndex = 0;

	/**
	 * Replaces the cache, because thumbnails made from the previous bitmap no longer match.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// The map is swapped rather than cleared. Tasks still running keep a reference to the old
		// map, so their results land there and not in the new cache.
		cacheBitmap = new ConcurrentHashMap<>();
	}

	public void setSelectIndex(int pos) {
		this.mSelectIndex = pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.filter_icon);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.filter_name);
			viewHolder.imageChoose = (ImageView) convertView.findViewById(R.id.filter_choose);
			viewHolder.imageViewSquare = (ImageView) convertView.findViewById(R.id.filter_icon_square);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String filterName = getItem(position).mFilterName;

		if (viewHolder != null && viewHolder.imageView != null) {
			ImageView view = viewHolder.imageView;
			// Clearing the tag detaches any task started earlier for this view, so that task's
			// onPostExecute will not draw into it.
			view.setTag(null);
			//如果缓存中有，优先从缓存中拿
			if (cacheBitmap.containsKey(filterName) && !cacheBitmap.get(filterName).isRecycled()) {
				view.setImageBitmap(cacheBitmap.get(filterName));
			} else {
				//先渲染默认图片
				LogUtil.d("首先渲染默认图片");
				view.setImageBitmap(bitmap);
				FilterTask task = new FilterTask(view, getItem(position), cacheBitmap);
				view.setTag(task);
				// Every cache miss starts its own task, even if another task for the same filter
				// is still running.
				task.execute(bitmap);
			}
			// The cache key uses the full name, but the label drops everything up to the first
			// dot. So "01.Vivid" is shown as "Vivid".
			if (filterName.contains(".")) {
				filterName = filterName.split("\\.")[1];
			}
			viewHolder.textView.setText(filterName);
		}

		// The "Normal" test uses the shortened name, so "00.Normal" also counts as the original
		// and gets no check mark.
		if (position != mSelectIndex) {
			viewHolder.imageChoose.setVisibility(View.GONE);
			viewHolder.textView.setSelected(false);
			viewHolder.imageViewSquare.setSelected(false);
		} else {
			//如果是原图，不显示选中框
			if (!"Normal".equalsIgnoreCase(filterName)) {
				viewHolder.imageChoose.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imageChoose.setVisibility(View.GONE);
			}
			viewHolder.textView.setSelected(true);
			viewHolder.imageViewSquare.setSelected(true);
		}


		return convertView;
	}

	public static class ViewHolder {
		public ImageView imageView;
		public ImageView imageViewSquare;
		public TextView textView;
		public ImageView imageChoose;
	}

	/**
	 * 异步获取滤镜效果缩略图
	 */
	private static class FilterTask extends AsyncTask<Bitmap, String, Bitmap> {
		private final Map<String, Bitmap> cache;
		WeakReference<ImageView> imageView;
		WLPresetFilter filter;

		private FilterTask(ImageView imageView, WLPresetFilter filter, Map<String, Bitmap> cacheBitmap) {
			this.imageView = new WeakReference<ImageView>(imageView);
			this.filter = filter;
			this.cache = cacheBitmap;
		}

		@Override
		protected Bitmap doInBackground(Bitmap... bitmaps) {
			// This one-element array lets the anonymous listener pass its result back to this
			// method.
			final Bitmap[] toReturn = {null};
			// The single count is released by the listener once the filtered bitmap exists.
			final CountDownLatch done = new CountDownLatch(1);

			try {
				//优先处理Filter效果
				filter.bitMapByProcessedBitmap(bitmaps[0], new GPUImage.ResponseListener<Bitmap>() {
					@Override
					public void response(Bitmap item) {
						toReturn[0] = item;
						done.countDown();
					}
				});
				// Returns only after the listener has responded.
				//blocking，等待滤镜处理完成
				done.await();
				return toReturn[0];
			} catch (Exception e) {
			}
			// On any exception, including an interrupted wait, the result is null, and
			// onPostExecute then leaves the placeholder and caches nothing.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap thumbnail) {
			super.onPostExecute(thumbnail);
			if (thumbnail != null) {
				ImageView view = imageView.get();
				// The bitmap is drawn only if the view still carries this task as its tag. The
				// cache below is filled either way.
				if (view != null && view.getTag() == this) {
					view.setImageBitmap(thumbnail);
				}
				// The key is the full filter name, matching the lookup in getView.
				cache.put(filter.mFilterName, thumbnail);
			}
		}
	}
}
