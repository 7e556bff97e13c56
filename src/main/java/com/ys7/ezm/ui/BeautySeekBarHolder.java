/*
 * Controls the value bar under the beauty grids: a SeekBar, a floating label that follows the
 * thumb while dragging, and a marker at the item's default value. bindItem places the marker and
 * sets visibility, setProgress moves the thumb, and releasing the thumb reports the value with the
 * bound item to the ProgressListener. Both positions come from trackWidth, read from the progress
 * drawable after layout. Until measureWhenReady has run, bindItem defers the marker.
 */
package com.ys7.ezm.ui;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellalio.vcs.UiUtils;
import com.ys7.ezm.R2;

public class BeautySeekBarHolder
{

	public interface ProgressListener
	{
		void onProgressCommit(int progress, BeautyConfigHolder.ConfigItem item);
	}


	@BindView(R2.id.flProgress)
	FrameLayout flProgress;
	@BindView(R2.id.tvProgress)
	TextView tvProgress;
	@BindView(R2.id.seekBar)
	SeekBar seekBar;
	@BindView(R2.id.ivIndicatorDefault)
	ImageView ivIndicatorDefault;
	@BindView(R2.id.ivProgress)
	ImageView ivProgress;

	/**
	 * Width in px of the progress drawable; 0 means it has not been measured yet.
	 */
	private int trackWidth;
	private int thumbOffset;
	private int indicatorOffset;
	private View rootView;
	private BeautyConfigHolder.ConfigItem boundItem;
	/**
	 * Set when bindItem ran before trackWidth was known.
	 */
	private boolean pendingBind = false;

	public BeautySeekBarHolder(View rootView, ProgressListener progressListener)
	{
		ButterKnife.bind(this, rootView);

		this.rootView = rootView;
		this.flProgress.setVisibility(View.GONE);
		this.thumbOffset = UiUtils.dpToPx(rootView.getContext(), 1.5f);
		this.indicatorOffset = UiUtils.dpToPx(rootView.getContext(), 7f);
		this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				showProgress(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				flProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// No commit happens until some item has been bound.
				if(boundItem != null)
				{
					progressListener.onProgressCommit(seekBar.getProgress(), boundItem);
				}
				flProgress.setVisibility(View.GONE);
			}
		});
	}

	private void measureTrackWidth()
	{
		Rect seekBarRect = seekBar.getProgressDrawable().getBounds();
		trackWidth = seekBarRect.width();
	}

	public void measureWhenReady()
	{
		if(trackWidth == 0)
		{
			// Posting waits until the seek bar is laid out so the drawable bounds hold real
			// values, and the deferred bindItem then places the marker. If the width is still 0,
			// bindItem just sets pendingBind again.
			seekBar.post(new Runnable()
			{
				@Override
				public void run()
				{
					measureTrackWidth();
					if(pendingBind && boundItem != null)
					{
						pendingBind = false;
						bindItem(boundItem);
					}
				}
			});
		}
	}

	public void bindItem(BeautyConfigHolder.ConfigItem configItem)
	{
		boundItem = configItem;
		// A default value of -1 marks an item without a seek bar
		if(configItem.defaultValue == -1)
		{
			hide();
		}
		else
		{
			if(trackWidth == 0)
			{
				// Track not measured yet; the indicator is placed after measuring
				pendingBind = true;
			}
			else
			{
				// Values are read as a percent of the track. Example: trackWidth 600 and default
				// 40 give 600 * 40 / 100 = 240, plus indicatorOffset. Multiplying first keeps 40 /
				// 100 from truncating to 0.
				int tx = (trackWidth * configItem.defaultValue / 100) + indicatorOffset;
				ivIndicatorDefault.setTranslationX(tx);
			}
			show();
		}
	}

	private void showProgress(int value)
	{
		tvProgress.setText(value+"");
		// Same percent mapping as the default marker, shifted by thumbOffset instead.
		int tx = (trackWidth * value / 100) + thumbOffset;
		flProgress.setTranslationX(tx);
	}

	public void setProgress(int progress)
	{
		showProgress(progress);
		// When the value changes, this also fires onProgressChanged, which calls showProgress
		// again with the same value.
		this.seekBar.setProgress(progress);
	}

	public void hide()
	{
		this.rootView.setVisibility(View.GONE);
	}

	public void show()
	{
		this.rootView.setVisibility(View.VISIBLE);
	}


}
