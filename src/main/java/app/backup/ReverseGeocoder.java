/*
 * Turns a latitude and longitude into an HTML-formatted address string and reports it through
 * GeocodeCallback. reverseGeocode reads the map provider setting. Provider 0 queries the Android
 * Geocoder synchronously on the caller's thread. Providers 1 and 2 both go to reverseGeocodeWeb,
 * which sends an asynchronous OkHttp request to the Baidu reverse geocoding service and answers
 * from OkHttp's callback thread. Both paths wrap the first line in a font tag whose colour follows
 * night mode and separate the later parts with <br>.
 */
package app.backup;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import app.map.style.MapStyles;
import app.utils.AppHelper;
import com.baidu.mapapi.model.LatLng;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AnalyticsLogger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 反向地理编码工具类
 * 用于将地理坐标（经纬度）转换为人类可读的地址信息
 * 根据地图设置选择系统Geocoder或百度Web API
 * 
 * 主要功能：
 * 1. 根据经纬度获取地址信息
 * 2. 支持系统Geocoder和百度Web API的反向地理编码
 * 3. 提供回调接口返回地理编码结果
 */
public class ReverseGeocoder {
	public static final String TAG = "j";

	/**
	 * 根据经纬度获取地址信息
	 * 根据不同的地图提供商调用相应的反向地理编码方法
	 *
	 * @param context 应用上下文
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @param geocodeCallback 地理编码结果回调
	 */
	public void reverseGeocode(Context context, double latitude, double longitude, GeocodeCallback geocodeCallback) {
		// A provider value other than 0, 1 or 2 matches no case, so the callback is never invoked.
		int provider = AnalyticsLogger.getMapProvider(context);

		switch (provider) {
		case 0: // 谷歌地图（系统Geocoder）
			com.google.android.gms.maps.model.LatLng googleLatLng = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			try {
				// getFromLocation blocks until the lookup finishes; the last argument asks for at
				// most one result.
				List<Address> addresses = geocoder.getFromLocation(googleLatLng.latitude, googleLatLng.longitude,1);

				if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);
					String featureName, subLocality, subAdminArea, locality, adminArea;

					featureName = address.getFeatureName();
					subLocality = address.getSubLocality();
					subAdminArea = address.getSubAdminArea();
					locality = address.getLocality();
					adminArea = address.getAdminArea();

					// Parts are appended from most to least specific, and null ones are skipped.
					// In day mode, featureName X, locality Y and country Z give <font
					// color="black">X</font><br>Y<br>Z.
					String html = "";
					if (featureName != null) {
						html = html + (MapStyles.isNightMode(context) ? "<font color='#FFFFFF'>" + featureName + "</font><br>" : "<font color=\"black\">" + featureName + "</font><br>");
					}
					if (subLocality != null) {
						html = html + subLocality + "<br>";
					}
					if (subAdminArea != null) {
						html = html + subAdminArea + "<br>";
					}
					if (locality != null) {
						html = html + locality + "<br>";
					}
					if (adminArea != null) {
						html = html + adminArea + "<br>";
					}

					String countryName = address.getCountryName();

					if (countryName != null) {
						html = html + countryName;
					}
					// If every part was null, the first full address line is used instead.
					if (html.equals("")) {
						html = address.getAddressLine(0);
					}
					geocodeCallback.onAddress(html);
				} else {
					// A null or empty result list is reported as an error rather than as an empty
					// address.
					geocodeCallback.onError("Address size is zero!");
				}
			} catch (IOException e) {
				e.printStackTrace();
				geocodeCallback.onError(e.toString());
			}
			break;
		case 1: // 百度
			LatLng latLng = new LatLng(latitude, longitude);
			reverseGeocodeWeb(context, latLng, geocodeCallback);
			break;
		case 2: // 同样使用百度的反向地理编码API
			LatLng latLng2 = new LatLng(latitude, longitude);
			reverseGeocodeWeb(context, latLng2, geocodeCallback);
			break;
		}
	}

	/**
	 * 使用百度的Web API进行反向地理编码
	 * 通过HTTP请求获取地址信息
	 * 
	 * @param context 应用上下文
	 * @param latLng 百度地图坐标
	 * @param geocodeCallback 地理编码结果回调
	 */
	public void reverseGeocodeWeb(final Context context, LatLng latLng, final GeocodeCallback geocodeCallback) {
		// The host comes from the geocoder.server system property, with the public Baidu host as
		// the default. coordtype=wgs84ll tells the service to read the coordinates as WGS-84, and
		// output=json selects the format parsed below.
		String url = System.getProperty("geocoder.server", "https://api.map.baidu.com") + "/reverse_geocoding/v3/?ak=YOUR_BAIDU_AK&location="
				+ (latLng.latitude + "," + latLng.longitude)
				+ "&output=json&coordtype=wgs84ll";

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// Each call builds a new client with 10-second connect and read timeouts.
		builder.connectTimeout(10L, TimeUnit.SECONDS);
		builder.readTimeout(10L, TimeUnit.SECONDS);
		OkHttpClient okHttpClient = builder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.method("GET", null);
		requestBuilder.url(url);
		Request request = requestBuilder.build();
		Call call = okHttpClient.newCall(request);

		// enqueue returns at once, and onResponse or onFailure runs later on an OkHttp worker
		// thread. Callers must switch threads before touching views.
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream(), "UTF-8"));
					// Lines are trimmed and joined into one string before parsing.
					String myLine, body = "";
					while ((myLine = reader.readLine()) != null) {
						body = body + myLine.trim();
					}
					AppHelper.printPair(TAG, "sb=" + body + "");
					ObjectMapper objectMapper = new ObjectMapper();
					// An empty body produces no callback at all.
					if (body.length() > 0) {

						JsonNode rootNode = objectMapper.readTree(body);

						// findValue searches the whole tree and returns the first field with this
						// name at any depth.
						JsonNode statusNode = rootNode.findValue("status");
						// toString gives the node's JSON text, so a numeric status of 0 becomes
						// "0"; only that value counts as success, and any other status goes to
						// onError.
						String status = statusNode.toString();
						AppHelper.printPair(TAG, "status=" + status + "");
						if (status.equals("0")) {
							JsonNode resultNode = rootNode.findValue("result");
							JsonNode formatted_addressNode = resultNode.findValue("formatted_address");
							String formatted_address = formatted_addressNode.toString();
							// toString on a text node keeps the surrounding quotes, so they are
							// stripped here and again for country and province.
							formatted_address = formatted_address.replace("\"", "");
							JsonNode addressComponentNode = resultNode.findValue("addressComponent");
							JsonNode countryNode = addressComponentNode.findValue("country");
							String country = countryNode.toString().replace("\"", "");
							JsonNode provinceNode = addressComponentNode.findValue("province");
							String province = provinceNode.toString().replace("\"", "");
							String html = "";
							// In day mode, formatted address A, province P and country C give
							// <font color="black">A</font><br>P<br>C; empty parts are skipped.
							if (!formatted_address.equals(""))
								html += (MapStyles.isNightMode(context) ? "<font color='#FFFFFF'>" + formatted_address + "</font><br>" : "<font color=\"black\">" + formatted_address + "</font><br>");
							if (!province.equals(""))
								html += province + "<br>";
							if (!country.equals(""))
								html += country;
							if (geocodeCallback != null) {
								geocodeCallback.onAddress(html);
								AppHelper.printPair(TAG, "html=" + html);
							}
						} else {
							if (geocodeCallback != null) {
								geocodeCallback.onError("status=" + status);
								AppHelper.printPair(TAG, "status=" + status);
							}
						}
					}
				} catch (IOException e) {
					// Failures while reading the body or parsing the JSON are passed to onError as
					// the exception text.
					if (geocodeCallback != null) {
						geocodeCallback.onError(e.toString());
					}
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				AppHelper.printPair(TAG, e.toString());
				if (geocodeCallback != null) {
					geocodeCallback.onError(e.toString());
				}
			}
		});
	}

	/**
	 * 地理编码结果回调接口
	 * 用于返回地理编码的结果或错误信息
	 */
	public interface GeocodeCallback {
		/**
		 * 地址解析成功回调
		 * @param address 解析得到的地址字符串
		 */
		void onAddress(String address);
		
		/**
		 * 地址解析失败回调
		 * @param message 错误信息
		 */
		void onError(String message);
	}
}
