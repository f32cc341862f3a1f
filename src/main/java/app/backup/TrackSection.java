package app.backup;

/**
 * 轨迹分组类
 * 用于按日期对轨迹进行分组，并统计每组的基本信息
 */
public class TrackSection {
	/**
	 * Incremented once per track added to this date group.
	 */
	public int count = 0;                // 分组内轨迹总数
	public String date;                  // 分组日期
	/**
	 * Holds distances already in the display unit chosen when the list was built.
	 */
	public double totalDistance = 0;     // 分组内轨迹总距离
}
