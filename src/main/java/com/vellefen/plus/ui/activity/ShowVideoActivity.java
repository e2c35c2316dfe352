/*
 * Plays a video full screen once a VideoTask has fetched it. Callers open the screen through
 * show(), which passes the URL as an intent extra. onCreate reads that extra and starts the task.
 * The task's listener feeds the progress bar and finally hands the resulting path to the
 * VideoView. Playback loops until the user taps the label, which pauses the video and closes the
 * screen with a custom exit animation.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.vellefen.plus.R;
import com.vellefen.plus.task.VideoTask;

public class ShowVideoActivity extends BaseActivity1 {
	private VideoView mVideoView;
	private TextView mClickLabel;
	private ProgressBar mProgressBar;

	private VideoTask mVideoTask;

	private String video_url = "";

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static void show(Activity activity, String video_url) {
		Intent intent = new Intent(activity, ShowVideoActivity.class);
		intent.putExtra("video_url", video_url);
		intent.putExtra("show_activity_animation", 10);
		activity.startActivity(intent);
	}

	/**
	 * From a note's picture: the picture's size and url are not needed, the video plays alone.
	 */
	public static void show(Activity activity, int width, int height, String picUrl, String video_url) {
		show(activity, video_url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Android throws if window features are requested after setContentView, so these two calls
		// must stay above it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.show_videoview_layout);

		mVideoView = (VideoView) findViewById(R.id.show_videoview_show_view);
		// Loop the video when it reaches the end
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinding to 0 before start() makes each completion restart playback from the
				// beginning, which gives an endless loop.
				mVideoView.seekTo(0);
				mVideoView.start();
			}
		});
		
		
		mClickLabel = (TextView) findViewById(R.id.show_video_view_click_label);
		mClickLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mVideoView.pause();
				ShowVideoActivity.this.finish();
				// This is called right after finish() so that these two animations replace the
				// default exit transition.
				ShowVideoActivity.this.overridePendingTransition(R.anim.alpha_0_100, R.anim.bigimage_disappear);
			}
		});

		mProgressBar = (ProgressBar) findViewById(R.id.show_videoview_show_progress);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing extra yields null here, replacing the empty-string default; the check
			// before executing the task covers both null and empty.
			video_url = bundle.getString("video_url");
		}

		mVideoTask = new VideoTask(video_url);
		mVideoTask.setDownloadListener(new VideoTask.DownloadListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress) {
				mProgressBar.setProgress(progress);
			}

			@Override
			public void onFinish(String result) {
				// A null or empty result skips playback, but the progress bar is still hidden
				// below.
				if (!TextUtils.isEmpty(result)) {
					mVideoView.setVideoPath(result);
					mVideoView.start();
				}

				mProgressBar.setVisibility(View.GONE);
			}
		});

		// With no URL the task never runs, so onFinish is never reached and the progress bar stays
		// visible.
		if (video_url != null && video_url.length() > 0) {
			mVideoTask.execute(new String[] { video_url });
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
