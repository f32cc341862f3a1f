/*
 * Flattens a track list into RecyclerView rows. One summary row sits at position 0, then a date
 * header comes before each run of tracks that share the first ten characters of startTime,
 * followed by those tracks' rows. buildItems must run after tracks is set and before the list is
 * shown, because it fills items, sections and the distance totals that onBindViewHolder reads. In
 * each ListItem, index selects a track for track rows and a TrackSection for header rows, and
 * headerPosition lets a track row find its header. onCreateViewHolder picks day or night layouts,
 * and track clicks go to listener.
 */
package app.backup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.map.style.MapStyles;
import app.utils.AppHelper;
import d.f.a.SectionedAdapter;
import app.base.SpeedUnit;
import app.util.ClickFilter;
import app.util.TimeFormatUtils;

import java.util.ArrayList;

import luo.app.App;
import luo.speedometergpspro.R;

/**
 * 轨迹信息列表的适配器
 * 用于显示所有已保存的轨迹的简要信息
 * 
 * 主要功能：
 * 1. 将轨迹按日期分组显示
 * 2. 显示轨迹的基本信息（时间、距离、车辆类型等）
 * 3. 支持日间/夜间两种显示样式
 * 4. 提供轨迹点击交互
 * 5. 统计总距离和轨迹组距离
 */
public class TrackInfoAdapter extends SectionedAdapter<RecyclerView.ViewHolder> {
	public static final String TAG = "i";
	
	// 上下文对象
	public Context context;
	
	// 多种视图类型常量
	private static final int TYPE_NORMAL = 1;   // 普通轨迹项
	/**
	 * These are the numbers getItemViewType returns and onCreateViewHolder switches on. Any type
	 * other than the track and header types gets the summary layout.
	 */
	private static final int TYPE_COUNT = 2;    // 计数项
	private static final int TYPE_SECTION = 0;  // 日期分组项
	
	// 点击监听器
	public ItemClickListener listener;
	
	/**
	 * Sum of all track distances after any unit conversion, shown in the summary row and rebuilt
	 * from zero by each buildItems call.
	 */
	public double totalDistance = 0;  // 总距离
	public ArrayList<TrackSection> sections;  // 分组信息
	public ArrayList<ListItem> items;  // 列表项
	/**
	 * Tracks of the same date must be adjacent, because a date that comes back after a different
	 * one starts a second section.
	 */
	public ArrayList<Track> tracks;  // 轨迹数据
	/**
	 * Provides distanceScale and speedScale for conversion and distanceUnitLabel for display.
	 */
	public SpeedUnit settings;  // 单位设置
	
	/**
	 * 列表项类
	 * 表示列表中的一个条目，可以是计数项、分组标题或轨迹条目
	 */
	public class ListItem {
		/**
		 * Adapter position of this row, equal to its index in items.
		 */
		public int position;  // 在列表中的位置
		/**
		 * Position of the header row this row belongs to; 0 for the summary row.
		 */
		public int headerPosition;  // 所属分组的位置
		public final int viewType;  // 视图类型
		/**
		 * For track rows an index into tracks, for header rows an index into sections, and 0 for
		 * the summary row.
		 */
		public int index;  // 索引

		/**
		 * The ten-character date key for header and track rows; the summary row keeps "#".
		 */
		public String dateLabel = "#";  // 日期标签
		
		public ListItem(int type, int index) {
			this.viewType = type;
			this.index = index;
		}
		
		@Override
		public String toString() {
			return dateLabel;
		}
	}
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public TrackInfoAdapter(Context context) {
		this.context = context;

		sections = new ArrayList<>();
		items = new ArrayList<>();

		settings = App.instance.getMapManager();
	}
	
	/**
	 * 判断指定位置是否是分组标题
	 * @param position 位置
	 * @return 是否是分组标题
	 */
	@Override
	public boolean isSection(int position) {
		// Only date headers count as sections; the summary row at position 0 does not.
		return items.get(position).viewType == TYPE_SECTION;
	}
	
	/**
	 * 构建列表项
	 * 根据轨迹数据创建分组和列表项
	 * 
	 * @param convertUnits 是否按当前单位换算距离和速度
	 */
	public void buildItems(boolean convertUnits) {
		// With no track list set, the previous rows and totals stay untouched.
		if (tracks == null) {
			return;
		}

		sections.clear();
		items.clear();
		totalDistance = 0;  // 重置总距离
		
		// With zero tracks, only the summary row is built and totalDistance stays 0.
		int numOfTracks = tracks.size();
		// 当前分组标题所在的位置
		int sectionPosition = 0;
		// Starts at 1 because the summary row takes position 0.
		int itemPosition = sectionPosition + 1;

		// 添加计数项
		ListItem countItem = new ListItem(TYPE_COUNT, 0);
		countItem.headerPosition = 0;
		countItem.position = 0;
		items.add(countItem);
		
		// 遍历所有轨迹
		for (int i = 0; i < numOfTracks; ++i) {
			// The first track always opens a section because there is no earlier date to compare
			// with.
			if (i == 0) {
				// 第一个轨迹
				String startTime = tracks.get(0).startTime;
				TrackSection section = new TrackSection();
				// substring(0, 10) needs every startTime to have at least ten characters, and
				// those characters are the grouping key.
				String dateFormatAll = startTime.substring(0, 10);  // 提取日期部分
				section.date = dateFormatAll;
				sections.add(section);

				// 添加分组标题
				ListItem header = new ListItem(TYPE_SECTION, 0);
				header.dateLabel = dateFormatAll;
				// Remembered so the following track rows of this date store it as their
				// headerPosition.
				sectionPosition = itemPosition;
				header.position = itemPosition++;
				header.headerPosition = sectionPosition;
				items.add(header);

				// 添加轨迹项
				ListItem lItem = new ListItem(TYPE_NORMAL, i);
				lItem.dateLabel = dateFormatAll;
				lItem.headerPosition = sectionPosition;
				lItem.position = itemPosition++;
				items.add(lItem);

				// 转换单位（如果需要）
				if (convertUnits) {
					// 距离
					tracks.get(i).distance = (float) AppHelper.roundDouble(
							tracks.get(i).distance * settings.distanceScale, 3);
					// The conversion above writes scaled, rounded values back into the Track
					// objects, with three decimals for distance and two for speeds. For example,
					// distance 10 with a distanceScale of 0.621371 becomes 6.214.
					AppHelper.printPair(TAG, "distance=" + (tracks.get(i).distance));

					// 最大速度
					tracks.get(i).maxSpeed = (float) AppHelper.roundDouble(
							tracks.get(i).maxSpeed * settings.speedScale, 2);

					// 平均速度
					tracks.get(i).avgSpeed = (float) AppHelper.roundDouble(
							tracks.get(i).avgSpeed * settings.speedScale, 2);
				}

				// 更新统计数据
				++section.count;
				// Totals add the converted distance, so section and overall sums are in the
				// display unit when convertUnits is true.
				section.totalDistance += tracks.get(i).distance;
				totalDistance += tracks.get(i).distance;
			} else {
				// 非第一个轨迹
				String previousDate = tracks.get(i - 1).startTime;
				String thisDate = tracks.get(i).startTime;

				// 提取日期部分
				String dateFormatAll = thisDate.substring(0, 10);

				// 如果日期变化，创建新的分组
				if (!dateFormatAll.equals(previousDate.substring(0, 10))) {
					// A date different from the previous track's opens a new section, and the
					// header's index is that section's position in sections.
					TrackSection section = new TrackSection();
					section.date = dateFormatAll;
					sections.add(section);

					// 添加分组标题
					ListItem header = new ListItem(TYPE_SECTION, sections.size() - 1);
					header.dateLabel = dateFormatAll;
					sectionPosition = itemPosition;
					header.position = itemPosition++;
					header.headerPosition = sectionPosition;
					items.add(header);
				}

				// 添加轨迹项
				ListItem lItem = new ListItem(TYPE_NORMAL, i);
				lItem.dateLabel = dateFormatAll;
				lItem.headerPosition = sectionPosition;
				lItem.position = itemPosition++;
				items.add(lItem);

				// 转换单位（如果需要）
				if (convertUnits) {
					// 距离
					tracks.get(i).distance = (float) AppHelper.roundDouble(
							tracks.get(i).distance * settings.distanceScale, 3);
					System.out.println("distance=" + (tracks.get(i).distance));

					// 最大速度
					tracks.get(i).maxSpeed = (float) AppHelper.roundDouble(
							tracks.get(i).maxSpeed * settings.speedScale, 2);

					// 平均速度
					tracks.get(i).avgSpeed = (float) AppHelper.roundDouble(
							tracks.get(i).avgSpeed * settings.speedScale, 2);

				}

				// 更新统计数据
				TrackSection currentSection = sections.get(sections.size() - 1);
				// The last section is always this track's, because a new one was appended above
				// whenever the date changed.
				++currentSection.count;
				currentSection.totalDistance += tracks.get(i).distance;
				AppHelper.printPair(TAG, "currentSection.getTrackOfDistance()=" + currentSection.totalDistance + "");
				totalDistance += tracks.get(i).distance;
			}
			AppHelper.printPair(TAG, "totalDistance=" + totalDistance + "");
		}
		AppHelper.printPair(TAG, "itemsList.size()=" + items.size() + "");
		AppHelper.printPair(TAG, "trackBeanList.size()=" + tracks.size() + "");
	}
	
	@Override
	public int getItemCount() {
		// Before buildItems runs, items is empty, so the list shows no rows.
		return items == null ? 0 : items.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return items.get(position).viewType;
	}
	
	/**
	 * 绑定视图持有者
	 * 根据不同的项类型绑定不同的数据
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (items.get(position).viewType == TYPE_NORMAL) {
			// 绑定轨迹项
			TrackViewHolder h = (TrackViewHolder) holder;
			// index is the track's position in tracks, and the same value is passed to the click
			// listener.
			final int trackIndex = items.get(position).index;
			final Track track = tracks.get(trackIndex);
			h.title.setText(track.title);
			h.elapsedText.setText(track.timeElapsed);
			String format = "0.000";
			h.distanceText.setText(AppHelper.formatNumber(track.distance, format) + " " + settings.distanceUnitLabel);
			h.vehicleImage.setImageResource(AppHelper.getTransportIcon(track.vehicle));

			// 获取所属分组
			ListItem currentSectionItem = items.get(items.get(position).headerPosition);
			// headerPosition leads to the header row, whose index selects the matching
			// TrackSection.
			TrackSection currentSection = sections.get(currentSectionItem.index);

			// The header at position p is followed by its count tracks at p+1 through p+count, so
			// the row at p+count is the last of its section and hides its divider. For example, a
			// header at 1 with two tracks at 2 and 3 hides it at 3.
			AppHelper.printPair(TAG, "position=" + position + "currentSectionItem="
					+ items.get(position).headerPosition + "");
			
			// 判断是否是分组的最后一项
			if (currentSectionItem.position + currentSection.count == position) {
				((TrackViewHolder) holder).divider.setVisibility(View.GONE);
			}
			else {
				((TrackViewHolder) holder).divider.setVisibility(View.VISIBLE);
			}
			
			// 设置点击事件
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns early when ClickFilter.isFastClick reports true for this view id, so
					// the listener is not called.
					if (ClickFilter.isFastClick(v.getId())) {
						return;
					}

					if (listener != null) {
						listener.onClick(track, trackIndex);
					}
				}
			});
		} else if (items.get(position).viewType == TYPE_SECTION) {
			// 绑定分组标题
			final SectionViewHolder sectionHolder = (SectionViewHolder) holder;
			// The header's index selects its TrackSection, whose date, count and total fill this
			// row.
			final String sectionTitle = sections.get(items.get(position).index).date;
			final int numOfTracks = sections.get(items.get(position).index).count;
			final double distance = sections.get(items.get(position).index).totalDistance;

			// TimeFormatUtils turns the ten-character date key into the displayed title.
			final String title = TimeFormatUtils.formatDate(context, sectionTitle);
			sectionHolder.sectionTitle.setText(title);
			sectionHolder.countText.setText("(" + numOfTracks + ")");
			String format = "0.000";
			sectionHolder.distanceText.setText(AppHelper.formatNumber(distance, format) + " " + settings.distanceUnitLabel);
		} else if (items.get(position).viewType == TYPE_COUNT) {
			// 绑定计数项
			HeaderViewHolder countHolder = (HeaderViewHolder) holder;
			// The count comes from tracks rather than items, so header rows and the summary row
			// are not counted.
			final int numOfTracks = tracks.size();
			String title = context.getString(R.string.all_trips) + ":" + numOfTracks;
			countHolder.allText.setText(title);
			String format = "0.000";
			countHolder.distanceText.setText(AppHelper.formatNumber(totalDistance, format) + " " + settings.distanceUnitLabel);
		}
	}
	
	/**
	 * 创建视图持有者
	 * 根据视图类型和日间/夜间模式创建不同的视图持有者
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Night mode is checked each time a holder is created, and the summary row falls into the
		// final else branch of either theme.
		boolean isDarkTheme = MapStyles.isNightMode(context);
		
		if (isDarkTheme) {
			if (viewType == TYPE_NORMAL) {
				View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_trackinfo_day_night, viewGroup, false);
				return new TrackViewHolder(itemView);
			} else if (viewType == TYPE_SECTION) {
				View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_trackinfo_day_section_night, viewGroup, false);
				return new SectionViewHolder(itemView);
			} else {
				View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_trackinfo_header_night, viewGroup, false);
				return new HeaderViewHolder(itemView);
			}
		} else {
			if (viewType == TYPE_NORMAL) {
				View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_trackinfo_day, viewGroup, false);
				return new TrackViewHolder(itemView);
			} else if (viewType == TYPE_SECTION) {
				View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_trackinfo_day_section, viewGroup, false);
				return new SectionViewHolder(itemView);
			} else {
				View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_trackinfo_header, viewGroup, false);
				return new HeaderViewHolder(itemView);
			}
		}
	}
	
	/**
	 * 轨迹项视图持有者
	 * 用于持有轨迹项的视图组件
	 */
	public static class TrackViewHolder extends RecyclerView.ViewHolder {

		public TextView title;           // 标题
		public TextView elapsedText;     // 耗时文本
		public TextView distanceText;    // 距离文本
		public View divider;             // 分隔线
		public ImageView vehicleImage;   // 车辆图标
		
		public TrackViewHolder(View itemView) {
			super(itemView);

			// 初始化视图组件
			title = itemView.findViewById(R.id.title);
			vehicleImage = itemView.findViewById(R.id.vehicle_image);
			elapsedText = itemView.findViewById(R.id.trackinfo_time_elapased);
			distanceText = itemView.findViewById(R.id.trackinfo_distance);
			divider = itemView.findViewById(R.id.divider);
		}
	}
	
	/**
	 * 分组标题视图持有者
	 * 用于持有分组标题的视图组件
	 */
	public static class SectionViewHolder extends RecyclerView.ViewHolder {

		public TextView sectionTitle;   // 分组标题
		public TextView countText;      // 计数文本
		public TextView distanceText;   // 距离文本

		public SectionViewHolder(View itemView) {
			super(itemView);

			// 初始化视图组件
			ConstraintLayout layout = (ConstraintLayout) itemView;
			sectionTitle = itemView.findViewById(R.id.day_section);
			countText = itemView.findViewById(R.id.numbers_day);
			distanceText = itemView.findViewById(R.id.distance_day);
		}
	}

	/**
	 * 计数项视图持有者
	 * 用于持有统计信息的视图组件
	 */
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public TextView allText;        // 总数文本
		public TextView distanceText;   // 距离文本

		public HeaderViewHolder(View itemView) {
			super(itemView);

			// 初始化视图组件
			allText = itemView.findViewById(R.id.tv_track_all);
			distanceText = itemView.findViewById(R.id.tv_track_distance);
		}
	}
	
	/**
	 * 点击监听器接口
	 * 定义点击事件的回调方法
	 */
	public interface ItemClickListener {
		/**
		 * 点击回调
		 * @param track 点击的轨迹
		 * @param position 轨迹在轨迹列表中的索引
		 */
		void onClick(Track track, int position);
	}
}
