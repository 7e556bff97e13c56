/*
 * Drives a two-page settings panel in a meeting room. A ViewPager shows a beauty grid and a filter
 * grid, and one shared BeautySeekBarHolder adjusts the value of whichever item is selected on the
 * visible page. Clicking a cell calls the listener stored in its item, which marks the item
 * selected, clears the previous one, rebinds the seek bar and pushes the value to the
 * MeetingRoomPresenter. Releasing the seek bar comes back through onProgressCommit, which applies
 * the value and saves it on the item. The beauty list is built synchronously in loadData, while
 * the filter list is built on an io thread and installed on the main thread; the selected item and
 * index of each page live in fields shared by all these callbacks.
 */
package com.ys7.ezm.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.MeetingRoomPresenter;
import com.pellalio.vcs.UiUtils;
import com.google.android.material.tabs.TabLayout;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.ui.base.YsBaseAdapter;
import com.ys7.ezm.ui.base.YsBaseDto;
import com.ys7.ezm.ui.base.YsDtoStyle;
import com.ys7.ezm.ui.base.YsRvBaseHolder;
import com.ys7.ezm.ui.widget.CommonDialog;
import com.ys7.ezm.ui.widget.TextCircleImageView;
import com.ys7.ezm.util.BeautyItemFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BeautyConfigHolder
{
	/**
	 * The Integer data ends up in tvItem.setText as a string resource id. progress starts at
	 * defaultValue and is overwritten by each seek-bar commit, and selected drives the highlighted
	 * state of the cell.
	 */
	public static class ConfigItem extends YsBaseDto<Integer>
	{
		public boolean selected;
		public int progress;
		public int defaultValue;

		public ConfigItem(Integer data, int defaultValue, boolean selected)
		{
			super(data);
			this.defaultValue = defaultValue;
			this.selected = selected;
			this.progress = defaultValue;
		}
	}

	/**
	 * beautyType picks the presenter call in the click and commit handlers: 1 setColorIntensity, 2
	 * setRedIntensity, 3 setBlurIntensity, and 0 clearBeautyIntensities on a click. BeautyHolder
	 * invokes listener on a click.
	 */
	public static class BeautyItem extends ConfigItem
	{
		public int iconRes;
		public int beautyType;
		public ItemSelectListener listener;

		public BeautyItem(Integer data, int iconRes, int defaultValue, int beautyType, boolean selected, ItemSelectListener listener)
		{
			super(data, defaultValue, selected);
			this.iconRes = iconRes;
			this.beautyType = beautyType;
			this.listener = listener;
		}

	}

	/**
	 * filterName is sent to controller.setFilter together with progress on selection and on
	 * commit.
	 */
	public static class FilterItem extends ConfigItem
	{
		public int iconRes;
		public String filterName;
		public ItemSelectListener listener;

		public FilterItem(Integer data, int iconRes, int defaultValue, String filterName, boolean selected, ItemSelectListener listener)
		{
			super(data, defaultValue, selected);
			this.filterName = filterName;
			this.iconRes = iconRes;
			this.listener = listener;
		}
	}

	@BindView(R2.id.tabLayout)
	TabLayout tabLayout;
	@BindView(R2.id.viewPager)
	ViewPager viewPager;
	@BindView(R2.id.viewSeekBar)
	View viewSeekBar;
	@BindView(R2.id.tvReset)
	TextView tvReset;

	private Context context;
	private MeetingRoomPresenter controller;

	private BeautySeekBarHolder seekBarHolder;

	private RecyclerView beautyRecycler;
	private RecyclerView filterRecycler;
	private YsBaseAdapter beautyAdapter;
	private YsBaseAdapter filterAdapter;
	private PagerAdapter pagerAdapter;
	
	private List<YsBaseDto> beautyList;
	private List<YsBaseDto> filterList;
	/**
	 * -1 means nothing is selected on that page; otherwise it is the position, in beautyList or
	 * filterList, of the item held in the matching selected field.
	 */
	private int selectedBeautyIndex = -1;
	private int selectedFilterIndex = -1;

	/**
	 * beautyListener is handed to the filter list and reacts to filter cells; filterListener is
	 * handed to the beauty list and reacts to beauty cells and to the reset.
	 */
	private ItemSelectListener beautyListener;
	private ItemSelectListener filterListener;
	/**
	 * Selected item of each page. The seek bar is rebound to one of them whenever the page
	 * changes.
	 */
	private BeautyItem selectedBeauty;
	private ConfigItem selectedFilter;

	public BeautyConfigHolder(View contentView, MeetingRoomPresenter controller)
	{
		this.controller = controller;
		// Binding must come first: viewSeekBar, tabLayout, viewPager and tvReset stay null until
		// this fills them, and the seek bar holder below is built on viewSeekBar.
		ButterKnife.bind(this, contentView);
		this.context = contentView.getContext();
		// When the committed item is the selected beauty item, the value goes to the presenter by
		// beauty type; any other item is cast to FilterItem and sent with its filterName. Either
		// way the value is then stored on the item, so later page switches and reselections show
		// it.
		this.seekBarHolder = new BeautySeekBarHolder(viewSeekBar, new BeautySeekBarHolder.ProgressListener()
		{
			@Override
			public void onProgressCommit(int progress, ConfigItem config)
			{
				if(selectedBeauty != null && config == selectedBeauty)
				{
					switch (selectedBeauty.beautyType)
					{
						case 1:
							controller.setColorIntensity(progress);
							break;
						case 2:
							controller.setRedIntensity(progress);
							break;
						case 3:
							controller.setBlurIntensity(progress);
							break;
						default:
					}
				}
				else if(selectedFilter != null)
				{
					controller.setFilter(((FilterItem)config).filterName, progress);
				}
				config.progress = progress;
			}
		});

		// 5dp above and below every cell, so adjacent rows sit 10dp apart.
		int space = UiUtils.dpToPx(context, 5);

		final String beauty = context.getString(R.string.ys_mt_beauty_config_beauty);
		final String filter = context.getString(R.string.ys_mt_beauty_config_filter);

		// Both pages inflate the same layout and keep it for the holder's lifetime, so the pager
		// re-adds the same RecyclerView each time a page is instantiated, keeping its adapter and
		// scroll position.
		beautyRecycler = (RecyclerView) View.inflate(context, R.layout.ezm_layout_item_beauty_viewpage, null);
		filterRecycler = (RecyclerView) View.inflate(context, R.layout.ezm_layout_item_beauty_viewpage, null);

		beautyRecycler.setLayoutManager(new GridLayoutManager(context, 6));
		filterRecycler.setLayoutManager(new GridLayoutManager(context, 6));
		beautyRecycler.addItemDecoration(new RecyclerView.ItemDecoration(){
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.bottom = outRect.top = space;
			}
		});
		filterRecycler.addItemDecoration(new RecyclerView.ItemDecoration(){
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.bottom = outRect.top = space;
			}
		});

		// Maps each item class to its cell layout and holder class. Both adapters share this
		// table.
		List<YsDtoStyle> styleList = new ArrayList<YsDtoStyle>()
		{
			{
				add(new YsDtoStyle(BeautyItem.class, R.layout.ezm_layout_item_beauty, BeautyHolder.class));
				add(new YsDtoStyle(FilterItem.class, R.layout.ezm_layout_item_filter, FilterHolder.class));
			}
		};

		beautyAdapter = new YsBaseAdapter(context, styleList);
		filterAdapter = new YsBaseAdapter(context, styleList);

		beautyRecycler.setAdapter(beautyAdapter);
		filterRecycler.setAdapter(filterAdapter);

		// Exactly two pages: position 0 is the beauty grid and 1 is the filter grid.
		// instantiateItem returns the view itself, which is why isViewFromObject can compare by
		// identity.
		pagerAdapter = new PagerAdapter()
		{
			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				container.addView(position == 0 ? beautyRecycler : filterRecycler);
				return position == 0 ? beautyRecycler : filterRecycler;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView(position == 0 ? beautyRecycler : filterRecycler);
			}

			@Override
			public int getCount()
			{
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			public CharSequence getPageTitle(int position)
			{
				return position == 0 ? beauty : filter;
			}
		};
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// Creates one tab per page, labelled from getPageTitle. The listener added after it does
		// nothing.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// Reset only applies to beauty items, so it is hidden on the filter page.
				tvReset.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
				// The first item of each page has no adjustable value
				if((position == 0 && selectedBeautyIndex == 0)
					|| (position == 1 && selectedFilterIndex == 0))
				{
					seekBarHolder.hide();
				}
				else
				{
					seekBarHolder.show();
				}

				// bindItem runs after the visibility check above and sets visibility again from
				// the item's defaultValue: -1 hides the bar, any other value shows it.
				if(position == 0 && selectedBeauty != null)
				{
					seekBarHolder.bindItem(selectedBeauty);
					seekBarHolder.setProgress(selectedBeauty.progress);
				}
				else if(position == 1 && selectedFilter != null)
				{
					seekBarHolder.bindItem(selectedFilter);
					seekBarHolder.setProgress(selectedFilter.progress);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
		pagerAdapter.notifyDataSetChanged();
		// Called last because the listeners it creates use the adapters and seekBarHolder set up
		// above.
		loadData();
	}

	/**
	 * After confirmation, each beauty item of type 1 to 3 takes its default and progress from the
	 * presenter's defaults, and the presenter is set to that value. Type 0 items are left
	 * unchanged.
	 */
	@OnClick(R2.id.tvReset)
	public void onClick(View view)
	{
		int viewId = view.getId();
		if(viewId == R.id.tvReset)
		{
			new CommonDialog.CommonDialogBuilder(context).setTitle(R.string.ys_mt_beauty_config_reset_title).setMessage(R.string.ys_mt_beauty_config_reset_msg).setPositiveButton(R.string.ezm_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BeautyItem selected = null;
					for (YsBaseDto dto : beautyList) {
						BeautyItem item = (BeautyItem) dto;
						switch (item.beautyType) {
							case 1:
								int colorIntensity = controller.getDefaultColorIntensity();
								item.defaultValue = item.progress = colorIntensity;
								controller.setColorIntensity(colorIntensity);
								break;
							case 2:
								int redIntensity = controller.getDefaultRedIntensity();
								item.defaultValue = item.progress = redIntensity;
								controller.setRedIntensity(redIntensity);
								break;
							case 3:
								// If several type-3 items exist, the last one becomes the item
								// selected after the reset.
								selected = item;
								int blurIntensity = controller.getDefaultBlurIntensity();
								item.defaultValue = item.progress = blurIntensity;
								controller.setBlurIntensity(blurIntensity);
								break;
							default:
						}
					}
					// Selects the type-3 item through the normal click path. That path returns
					// early if the item is already selectedBeauty, and the block below then
					// rebinds the seek bar to the new value instead.
					if (filterListener != null)
						filterListener.onItemSelected(selected);
					if (selected != null && selected == selectedBeauty)
					{
						seekBarHolder.bindItem(selected);
						seekBarHolder.setProgress(selected.progress);
					}
					seekBarHolder.show();
					// Redraws every beauty cell so the selected flags changed during the reset are
					// shown.
					beautyAdapter.notifyDataSetChanged();
				}
			}).setNegativeButton(R.string.ezm_cancel, null).create().show();
		}
	}

	/**
	 * Creates both item listeners, builds the two lists and seeds each page's selected fields from
	 * whichever item already has selected set.
	 */
	protected void loadData()
	{
		beautyListener = new ItemSelectListener()
		{

			@Override
			public void onItemSelected(ConfigItem item)
			{
				// A repeated click on the current filter does nothing.
				if(item == null || item == selectedFilter)
				{
					return;
				}
				if(item.selected)
				{
					seekBarHolder.bindItem(item);
					seekBarHolder.setProgress(item.progress);
				}
				// The item is found by identity to get its adapter position, and only that cell
				// and the previous one are redrawn. Example: going from position 1 to 3 marks item
				// 3 selected, applies its filter, clears item 1's flag and records index 3.
				for (int i = 0; i < filterList.size(); i++)
				{
					if(filterList.get(i) == item)
					{
						item.selected = true;
						filterAdapter.notifyItemChanged(i);
						seekBarHolder.bindItem(item);
						seekBarHolder.setProgress(item.progress);
						// Position 0 applies the name origin with value 0 instead of the item's
						// own filterName and progress.
						if(i == 0)
						{
							controller.setFilter("origin", 0);
						}
						else
						{
							controller.setFilter(((FilterItem)item).filterName, item.progress);
						}
						if(selectedFilterIndex > -1 && selectedFilterIndex != i)
						{
							selectedFilter.selected = false;
							filterAdapter.notifyItemChanged(selectedFilterIndex);
						}
						selectedFilter = item;
						selectedFilterIndex = i;
						break;
					}
				}
			}
		};
		// This listener is given to createBeautyList, so it handles beauty-item clicks and the
		// reset. setBeautySelected receives beautyType before the per-type call.
		filterListener = new ItemSelectListener()
		{
			@Override
			public void onItemSelected(ConfigItem item)
			{
				if(item == null || item == selectedBeauty)
				{
					return;
				}
				if(item.selected)
				{
					seekBarHolder.bindItem(item);
					seekBarHolder.setProgress(item.progress);
				}
				for (int i = 0; i < beautyList.size(); i++)
				{
					if(beautyList.get(i) == item)
					{
						item.selected = true;
						beautyAdapter.notifyItemChanged(i);
						seekBarHolder.bindItem(item);
						seekBarHolder.setProgress(item.progress);
						BeautyItem beauty = (BeautyItem) item;
						controller.setBeautySelected(beauty.beautyType);
						switch (beauty.beautyType) {
							case 0:
								controller.clearBeautyIntensities();
								// Type 0 clears the values of all other beauty items
								for (YsBaseDto dto : beautyList) {
									// The zeroed progress values are what the presenter receives
									// the next time one of those items is clicked.
									BeautyItem beautyItem = (BeautyItem) dto;
									if(beautyItem.beautyType != 0)
										beautyItem.progress = 0;
								}
								break;
							case 1:
								controller.setColorIntensity(item.progress);
								break;
							case 2:
								controller.setRedIntensity(item.progress);
								break;
							case 3:
								controller.setBlurIntensity(item.progress);
								break;
							default:
						}
						// selectedBeauty is checked too, because a click can come before any item
						// was seeded as selected.
						if(selectedBeautyIndex > -1 && selectedBeauty != null
								&& selectedBeautyIndex != i)
						{
							selectedBeauty.selected = false;
							beautyAdapter.notifyItemChanged(selectedBeautyIndex);
						}
						selectedBeauty = beauty;
						selectedBeautyIndex = i;
						break;
					}
				}
			}
		};
		// Each beauty item gets filterListener here, so beauty cell clicks route into it.
		beautyList = BeautyItemFactory.createBeautyList(controller, filterListener);
		beautyAdapter.update(beautyList);
		// Only the first item with selected set is taken; if none has it, the seek bar stays
		// unbound.
		for (int i = 0; i < beautyList.size(); i++)
		{
			ConfigItem config = (ConfigItem) beautyList.get(i);
			if(config.selected)
			{
				seekBarHolder.bindItem(config);
				seekBarHolder.setProgress(config.progress);
				selectedBeauty = (BeautyItem) config;
				selectedBeautyIndex = i;
				break;
			}
		}

		// The filter list is built on an io thread. filterList, selectedFilter, selectedFilterIndex
		// and the filter adapter are only updated later, in onNext on the main thread.
		Observable.create(new ObservableOnSubscribe<Object>()
		{
			@Override
			public void subscribe(ObservableEmitter<Object> e)
			{
				String filterName = controller.getFilterName();
				int filterIntensity = controller.getFilterIntensity();
				List<YsBaseDto> builtList = BeautyItemFactory.createFilterList(40,
						filterIntensity, filterName, beautyListener);
				e.onNext(builtList);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new YsCallback<Object>()
		{
			@Override
			@SuppressWarnings("unchecked")
			public void onNext(Object list)
			{
				// Unlike the beauty list, the seek bar is not bound here. It keeps the beauty item
				// until the filter page is selected.
				filterList = (List<YsBaseDto>) list;
				for (int i = 0; i < filterList.size(); i++)
				{
					ConfigItem config = (ConfigItem) filterList.get(i);
					if(config.selected)
					{
						selectedFilter = config;
						selectedFilterIndex = i;
						break;
					}
				}
				filterAdapter.update(filterList);
			}
		});
	}

	/**
	 * Measures the seek bar track after layout. Once a width is known, later calls do nothing.
	 */
	public void refreshSeekBar()
	{
		seekBarHolder.measureWhenReady();
	}
	
	/**
	 * The click listener is attached once but reads beautyDTO at click time, so it acts on the
	 * item most recently passed to setData.
	 */
	public static class BeautyHolder extends YsRvBaseHolder<BeautyItem>
	{
		@BindView(R2.id.ivItem)
		ImageView ivItem;
		@BindView(R2.id.tvItem)
		TextView tvItem;
		@BindView(R2.id.flItem)
		FrameLayout flItem;
		
		private BeautyItem beautyDTO;

		public BeautyHolder(View view, Context context)
		{
			super(view, context);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					beautyDTO.listener.onItemSelected(beautyDTO);
				}
			});
		}

		@Override
		public void setData(BeautyItem data)
		{
			this.beautyDTO = data;
			// The views' selected state mirrors data.selected, so it follows each
			// notifyItemChanged.
			flItem.setSelected(data.selected);
			tvItem.setSelected(data.selected);
			ivItem.setImageResource(data.iconRes);
			// getData yields an Integer, which unboxes to setText(int) and is therefore read as a
			// string resource id.
			tvItem.setText(data.getData());
		}
	}

	public static class FilterHolder extends YsRvBaseHolder<FilterItem>
	{
		@BindView(R2.id.ivBg)
		ImageView ivBg;
		@BindView(R2.id.ivItem)
		TextCircleImageView ivItem;
		@BindView(R2.id.tvItem)
		TextView tvItem;

		private FilterItem filterDTO;

		public FilterHolder(View view, Context context)
		{
			super(view, context);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// As in BeautyHolder, this reads the item last passed to setData.
					filterDTO.listener.onItemSelected(filterDTO);
				}
			});
		}

		@Override
		public void setData(FilterItem data)
		{
			this.filterDTO = data;
			ivItem.setImageResource(data.iconRes);
			tvItem.setText(data.getData());
			ivBg.setSelected(data.selected);
			tvItem.setSelected(data.selected);
		}
	}

	/**
	 * Shared callback for both item kinds. It receives the clicked item, or from the reset the
	 * type-3 item, which is null when the list has none.
	 */
	public interface ItemSelectListener
	{
		void onItemSelected(ConfigItem config);
	}

}
