/*
 * Collects track summary fields from an XML document fed by a SAX parser into one MetaData object.
 * startElement empties the text buffer, and characters appends each chunk the parser delivers,
 * possibly several per element. endElement copies the buffered text into the field that matches
 * the element's local name. Fields whose elements never appear keep their defaults: "0" for
 * numbers and coordinates, "" for the rest. filePath and fileUri are never set by this handler.
 */
package app.backup;

import android.net.Uri;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.utils.AppHelper;

/**
 * GPX元数据解析器
 * 用于解析GPX文件中的元数据信息，包括轨迹基本信息、统计数据等
 */
public class GpxMetaHandler extends DefaultHandler {
	public static final String TAG = GpxMetaHandler.class.getSimpleName();

	/**
	 * 元数据项类
	 * 用于存储GPX文件的元数据信息
	 */
	public class MetaData {
		/**
		 * Every value is kept as the raw string from the document; nothing here parses or checks
		 * it.
		 */
		public String vehicle = "";      // 车辆类型
		public String startTime = "";    // 开始时间
		public String endTime = "";      // 结束时间
		public String distance = "0";    // 总距离
		public String avgSpeed = "0";    // 平均速度
		public String maxSpeed = "0";    // 最大速度
		public String duration = "";     // 总耗时
		public String filePath = "";     // 文件路径
		public String startLat = "0";    // 起点纬度
		public String startLng = "0";    // 起点经度
		public String endLat = "0";      // 终点纬度
		public String endLng = "0";      // 终点经度
		public Uri fileUri = null;       // 文件URI
		public String title = "";        // 标题
		public String description = "";  // 描述
	}

	/**
	 * startDocument does not reset this object, so if one handler reads a second document, fields
	 * missing from that document keep the first document's values.
	 */
	public MetaData metaData = new MetaData();  // 元数据存储对象
	public StringBuilder text = new StringBuilder();  // 文本缓冲区

	// XML解析回调方法
	@Override
	public void startDocument() throws SAXException {}

	@Override
	public void endDocument() throws SAXException {}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Because the buffer is cleared at every start tag, at an end tag it holds only the text
		// read since the last opened element, which is the element's own text for leaf elements.
		text.delete(0, text.length());  // 清空文本缓冲区
	}

	/**
	 * Names are compared exactly and case-sensitively, so starttime must be all lower case while
	 * startLat is camel case; elements with any other name are ignored. SAX fills localName only
	 * when the parser is namespace aware.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// 解析车辆类型
		if (localName.equals("vehicle")) {
			metaData.vehicle = text.toString();
		} 
		// 解析开始时间
		else if (localName.equals("starttime")) {
			metaData.startTime = text.toString();
			AppHelper.printPair(TAG,"metaData.startTime = " + metaData.startTime);
		}
		// 解析结束时间
		else if (localName.equals("endtime")) {
			metaData.endTime = text.toString();
			AppHelper.printPair(TAG," metaData.endTime = " + metaData.endTime);
		}
		// 解析总距离
		else if (localName.equals("distance")) {
			metaData.distance = text.toString();
			AppHelper.printPair(TAG,"metaData.distance = " + metaData.distance);
		}
		// 解析总耗时
		else if (localName.equals("duration")) {
			metaData.duration = text.toString();
			AppHelper.printPair(TAG,"metaData.duration = " + metaData.duration);
		}
		// 解析最大速度
		else if (localName.equals("maxspeed")) {
			metaData.maxSpeed = text.toString();
		} 
		// 解析平均速度
		else if (localName.equals("avgspeed")) {
			metaData.avgSpeed = text.toString();
		}
		// 解析标题
		else if (localName.equals("title")) {
			metaData.title = text.toString();
		} 
		// 解析描述
		else if (localName.equals("description")) {
			metaData.description = text.toString();
		} 
		// 解析起点纬度
		else if (localName.equals("startLat")) {
			metaData.startLat = text.toString();
		} 
		// 解析起点经度
		else if (localName.equals("startLng")) {
			metaData.startLng = text.toString();
		} 
		// 解析终点纬度
		else if (localName.equals("endLat")) {
			metaData.endLat = text.toString();
		} 
		// 解析终点经度
		else if (localName.equals("endLng")) {
			metaData.endLng = text.toString();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// One element's text can arrive in several calls, so the chunks are appended rather than
		// assigned.
		text.append(new String(ch, start, length));  // 收集文本内容
	}
}
