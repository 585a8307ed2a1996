/*
 * Queries a remote service for a user's trip summaries, GPS track points, and weekly or monthly
 * driving statistics, and hands the parsed results to caller-supplied callbacks. Each of the four
 * query methods starts a new thread and checks connectivity through the stored Context. It then
 * builds a JSON request whose head carries a fixed version, a timestamp, an order string and the
 * app key, and whose body carries the user id plus that method's parameters. The request is posted
 * through HttpUtil, and the transport code and then the reply's body.result are mapped onto this
 * class's status constants. The app key and user id given to the constructor are reused by every
 * request, and callbacks run on the worker thread, not the caller's.
 */
package com.dorvotro.drive_dna.sdk;

import android.content.Context;
import android.util.Log;

import com.dorvotro.drive_dna.utils.HttpUtil;
import com.dorvotro.drive_dna.utils.NetworkUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Description: 向服务器请求查询驾驶相关数据
 */
public class QueryDataFromService {
	private static final String TAG = "QueryDataFromService";

	/**
	 * Status codes passed as msg to the callbacks: QUERY_SUCCESS only ever reaches success(), the
	 * other six only failed(). NETWORK_UNAVAILABLE comes from the local connectivity check,
	 * ERROR_QUERY_INVALID_APPKEY and ERROR_QUERY_SERVER_OTHER from the reply's body.result or a
	 * parse failure, and the last three from the HTTP transport code.
	 */
	public static final int QUERY_SUCCESS = 0;
	public static final int NETWORK_UNAVAILABLE = 1;
	public static final int ERROR_QUERY_INVALID_APPKEY = 2;
	public static final int ERROR_QUERY_SERVER_OTHER = 3;
	public static final int ERROR_QUERY_CONNECT = 4;
	public static final int ERROR_QUERY_TIMEOUT = 5;
	public static final int ERROR_QUERY_NOT_FOUND = 6;
	
	/**
	 * Copied into head.key of every request without any validation here.
	 */
	private String appKey;
	/**
	 * Copied into body.user_id of every request.
	 */
	private String user_id;
	/**
	 * Used only for the connectivity check at the start of each query thread, and held for the
	 * lifetime of this object.
	 */
	private Context mContext;

	/**
	 * Stores the three values as given, with no null checks; every later query reuses them, so one
	 * instance serves one app key and one user.
	 */
	public QueryDataFromService(String appKey, String user_id, Context context) {
		this.appKey = appKey;
		this.user_id = user_id;
		this.mContext = context;
	}

	/**
	 * 请求数据中，以“时间”为分页基准，在指定时间之后（包括指定时间），根据每页的大小返回单页的行程摘要列表
	 * 若一页的大小加上到当前时间结束，小于一页的大小，则返回的为到当前时间为止最后一页的数据
	 * 
	 * @param time     起始时间，格式为“2017-01-19,22:15:05”
	 * @param size     请求的行程个数
     * @param callback 数据返回及请求结果回调函数
	 */
	public void queryStrokeListData(final String time, final int size, final StrokeListCallBack callback){
		// Each call starts a new unpooled thread, so parallel calls run concurrently and may
		// complete in any order; the callback is invoked on this thread, so UI code must post its
		// results back to the main thread itself.
		Thread t = new Thread() {			
			public void run() {
				// Checked before any JSON is built, so an offline device gets
				// failed(NETWORK_UNAVAILABLE) and no request is sent.
				if (!NetworkUtil.isNetworkConnected(mContext)) {
					Log.e(TAG, "The network is unavailable!");
					if(callback != null)    callback.failed(NETWORK_UNAVAILABLE);
				} else {
					// 生成请求数据json串
					JSONObject sendMsgJson = new JSONObject();
					JSONObject head = new JSONObject();
					JSONObject body = new JSONObject();			

					// org.json put throws only for a null key or a non-finite number, so with
					// these constant keys and values the catch is not expected to run; if it did,
					// the partly built request would still be sent below.
					try {
						head.put("version", 1);
						// Client clock time in milliseconds at the moment the request is built.
						head.put("mill", System.currentTimeMillis());
						// Order string that distinguishes this request from the other three
						// queries, which all go through the same HttpHandle.QUERY target.
						head.put("order", "SDK_STROKELIST_REQ");						
						head.put("zip", false);					
						head.put("encrypt", false);								
						head.put("key", appKey);

						body.put("user_id", user_id);
						body.put("time", time);
						// Page size is forwarded as passed; no bound is enforced here, so zero or
						// negative values reach the server unchanged.
						body.put("size", size);
						sendMsgJson.put("head", head);
						sendMsgJson.put("body", body);
					} catch (JSONException e) {
						e.printStackTrace();
					}

			        String msgJson = sendMsgJson.toString();
					Log.e(TAG, "LHR msgJson=" + msgJson);
					
					// The post is made in line on this worker thread, and its outcome is read from
					// httpResult only after sendByPost returns.
					HttpUtil.HttpResult httpResult=new HttpUtil.HttpResult();
					HttpUtil.sendByPost(HttpUtil.HttpHandle.QUERY, msgJson, httpResult);
					// Transport outcome is checked first: only HTTP_SUCCESS leads to parsing, and
					// every other listed code maps straight to a failure constant.
					switch (httpResult.code) {
					case HttpUtil.HTTP_SUCCESS:
						Log.e(TAG, "LHR result=" + httpResult.result);
						// 解析服务器返回数据
						try {
							JSONObject jResult = new JSONObject(httpResult.result);
							JSONObject jResBody = jResult.getJSONObject("body");
							// body.result is the application-level status: 0 means data follows, 2
							// is reported as an invalid app key, and any other value as a generic
							// server error. A missing body or result key raises JSONException,
							// which the catch below turns into ERROR_QUERY_SERVER_OTHER.
							int code = jResBody.getInt("result");

							if (code == 0) {
								ArrayList<StrokeInList> strokeList = new ArrayList<StrokeInList>();
								JSONArray jStrokeList = jResBody.getJSONArray("list");
								// Every key except "endtime" is read with a strict getter. One
								// missing or mistyped field in any entry ends the loop, the
								// partial list is dropped and ERROR_QUERY_SERVER_OTHER reported.
								for (int i = 0; i < jStrokeList.length(); i++) {
									JSONObject jStroke = jStrokeList.getJSONObject(i);
									StrokeInList stroke = new StrokeInList();
									stroke.stroke = jStroke.getString("stroke");
									stroke.starttime = jStroke.getString("starttime");
									// endtime is optional: if the key is absent, the trip's
									// starttime is used, so such an entry ends up with identical
									// start and end times.
									stroke.endtime = jStroke.optString("endtime", stroke.starttime);
									stroke.startlon = jStroke.getDouble("startlon"); 
									stroke.startlat = jStroke.getDouble("startlat"); 
									stroke.endlon = jStroke.getDouble("endlon"); 
									stroke.endlat = jStroke.getDouble("endlat"); 
									stroke.ave_speed = jStroke.getDouble("ave_speed"); 
									stroke.max_speed = jStroke.getDouble("max_speed"); 
									// getInt accepts a number or a numeric string and truncates
									// fractions, so a reply value of 3.7 is stored as 3; getDouble
									// likewise accepts numeric strings.
									stroke.risky = jStroke.getInt("risky"); 
									stroke.aece = jStroke.getInt("aece"); 
									stroke.dece = jStroke.getInt("dece"); 
									stroke.turn = jStroke.getInt("turn"); 
									stroke.brake = jStroke.getInt("brake"); 
									stroke.speeds = jStroke.getInt("speeds"); 
									stroke.tire = jStroke.getInt("tire"); 
									stroke.run = jStroke.getInt("run"); 
									stroke.drive = jStroke.getInt("drive"); 
									stroke.idle = jStroke.getInt("idle"); 
									stroke.fuel = jStroke.getDouble("fuel"); 
									stroke.mileage = jStroke.getDouble("mileage"); 
									stroke.score = jStroke.getDouble("score"); 
									stroke.end_flag = jStroke.getInt("end_flag"); 	
									strokeList.add(stroke);
								}
								
								// An empty list array still counts as success and delivers an
								// empty ArrayList.
								if(callback != null)    callback.success(QUERY_SUCCESS, strokeList);
							} else if (code == 2) {
								if(callback != null)    callback.failed(ERROR_QUERY_INVALID_APPKEY);
							} else {
								if(callback != null)    callback.failed(ERROR_QUERY_SERVER_OTHER);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if(callback != null)    callback.failed(ERROR_QUERY_SERVER_OTHER);
						}	
						break;
					// All of these transport failures collapse to ERROR_QUERY_CONNECT, so the
					// caller can't tell a bad URL from a refused connection.
					case HttpUtil.ERROR_POST_INVALID_CONTENT:
					case HttpUtil.ERROR_POST_URL:
					case HttpUtil.ERROR_POST_CONNECT:
					case HttpUtil.ERROR_POST_PROTOCOL:
					case HttpUtil.ERROR_POST_ENCODING:
					case HttpUtil.ERROR_POST_OTHER:
						if(callback != null)    callback.failed(ERROR_QUERY_CONNECT);
						break;
					case HttpUtil.ERROR_POST_TIMEOUT:
						if(callback != null)    callback.failed(ERROR_QUERY_TIMEOUT);
						break;
					case HttpUtil.ERROR_POST_NOT_FOUND:
						if(callback != null)    callback.failed(ERROR_QUERY_NOT_FOUND);
						break;
					// A code not listed above falls through here, and neither success nor failed
					// is called for that request.
					default:
						break;
					}
				}
			}
		};
		// Returns at once; results arrive only through the callback.
		t.start();
    }

	/**
	 * 请求数据中，获取从某个时间到另一个时间段内所有的轨迹
	 * 数据被组织为轨迹点列表
	 * 要求设备连接互联网
	 * 
	 * @param starttime 轨迹起始时间  	
	 * @param endtime   轨迹结束时间 
     * @param callback  数据返回及请求结果回调函数
	 */
	public void queryStrokeTrackData(final String starttime, final String endtime, final StrokeTrackCallBack callback){
		// Same thread, connectivity and transport handling as queryStrokeListData; only the order
		// string, the body fields and the reply parsing differ.
		Thread t = new Thread() {			
			public void run() {
				if (!NetworkUtil.isNetworkConnected(mContext)) {
					Log.e(TAG, "The network is unavailable!");
					if(callback != null)    callback.failed(NETWORK_UNAVAILABLE);
				} else {
					// 生成请求数据json串
					JSONObject sendMsgJson = new JSONObject();
					JSONObject head = new JSONObject();
					JSONObject body = new JSONObject();			

					try {
						head.put("version", 1);
						head.put("mill", System.currentTimeMillis());
						head.put("order", "SDK_HISTORYLIST_REQ");						
						head.put("zip", false);					
						head.put("encrypt", false);								
						head.put("key", appKey);

						body.put("user_id", user_id);
						// Both bounds are forwarded as the given strings; their format and order
						// are not checked, so a start later than the end reaches the server
						// unchanged.
						body.put("starttime", starttime);
						body.put("endtime", endtime);
						sendMsgJson.put("head", head);
						sendMsgJson.put("body", body);
					} catch (JSONException e) {
						e.printStackTrace();
					}

			        String msgJson = sendMsgJson.toString();
					Log.e(TAG, "LHR msgJson=" + msgJson);
					
					HttpUtil.HttpResult httpResult=new HttpUtil.HttpResult();
					HttpUtil.sendByPost(HttpUtil.HttpHandle.QUERY, msgJson, httpResult);
					switch (httpResult.code) {
					case HttpUtil.HTTP_SUCCESS:
						Log.e(TAG, "LHR result=" + httpResult.result);
						// 解析服务器返回数据
						try {
							JSONObject jResult = new JSONObject(httpResult.result);
							JSONObject jResBody = jResult.getJSONObject("body");
							int code = jResBody.getInt("result");

							if (code == 0) {
								ArrayList<TrackInList> trackList = new ArrayList<TrackInList>();
								JSONArray jTrackList = jResBody.getJSONArray("list");
								// Each point needs time, lon, lat and type; one malformed point
								// discards the whole track and reports ERROR_QUERY_SERVER_OTHER.
								// Points keep the server's array order.
								for (int i = 0; i < jTrackList.length(); i++) {
									JSONObject jTrack = jTrackList.getJSONObject(i);
									TrackInList track = new TrackInList();
									track.time = jTrack.getString("time");
									track.lon = jTrack.getDouble("lon"); 
									track.lat = jTrack.getDouble("lat"); 
									track.type = jTrack.getInt("type");  
									trackList.add(track);
								}
								
								if(callback != null)    callback.success(QUERY_SUCCESS, trackList);							
							} else if (code == 2) {
								if(callback != null)    callback.failed(ERROR_QUERY_INVALID_APPKEY);
							} else {
								if(callback != null)    callback.failed(ERROR_QUERY_SERVER_OTHER);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if(callback != null)    callback.failed(ERROR_QUERY_SERVER_OTHER);
						}	
						break;
					case HttpUtil.ERROR_POST_INVALID_CONTENT:
					case HttpUtil.ERROR_POST_URL:
					case HttpUtil.ERROR_POST_CONNECT:
					case HttpUtil.ERROR_POST_PROTOCOL:
					case HttpUtil.ERROR_POST_ENCODING:
					case HttpUtil.ERROR_POST_OTHER:
						if(callback != null)    callback.failed(ERROR_QUERY_CONNECT);
						break;
					case HttpUtil.ERROR_POST_TIMEOUT:
						if(callback != null)    callback.failed(ERROR_QUERY_TIMEOUT);
						break;
					case HttpUtil.ERROR_POST_NOT_FOUND:
						if(callback != null)    callback.failed(ERROR_QUERY_NOT_FOUND);
						break;
					default:
						break;
					}
				}
			}
		};
		t.start();
    }

	/**
	 * 查询用户单周的驾驶数据
	 * 
	 * @param date     需查询的周（包含该日期）所在的周日时间戳，格式为“2017-01-20”
	 * @param callback  数据返回及请求结果回调函数
	 */
	public void queryWeekData(final String date, final WeekDataCallBack callback){
		// Same pattern as the other queries, except that the reply body itself holds the week
		// totals alongside the per-day list.
		Thread t = new Thread() {			
			public void run() {
				if (!NetworkUtil.isNetworkConnected(mContext)) {
					Log.e(TAG, "The network is unavailable!");
					if(callback != null)    callback.failed(NETWORK_UNAVAILABLE);
				} else {
					// 生成请求数据json串
					JSONObject sendMsgJson = new JSONObject();
					JSONObject head = new JSONObject();
					JSONObject body = new JSONObject();			

					try {
						head.put("version", 1);
						head.put("mill", System.currentTimeMillis());
						head.put("order", "SDK_WEEK_REQ");						
						head.put("zip", false);					
						head.put("encrypt", false);								
						head.put("key", appKey);

						body.put("user_id", user_id);
						// date is forwarded unchanged; which week it maps to is decided by the
						// server.
						body.put("date", date);
						sendMsgJson.put("head", head);
						sendMsgJson.put("body", body);
					} catch (JSONException e) {
						e.printStackTrace();
					}

			        String msgJson = sendMsgJson.toString();
					Log.e(TAG, "LHR msgJson=" + msgJson);
					
					HttpUtil.HttpResult httpResult=new HttpUtil.HttpResult();
					HttpUtil.sendByPost(HttpUtil.HttpHandle.QUERY, msgJson, httpResult);
					switch (httpResult.code) {
					case HttpUtil.HTTP_SUCCESS:
						Log.e(TAG, "LHR result=" + httpResult.result);
						// 解析服务器返回数据
						try {
							JSONObject jResult = new JSONObject(httpResult.result);
							JSONObject jResBody = jResult.getJSONObject("body");
							int code = jResBody.getInt("result");

							if (code == 0) {
								WeekStatData weekData = new WeekStatData();
								// Always 0 here, since this object is built only in the code == 0
								// branch.
								weekData.result = code;
								// Totals are read with strict getters from the same body object
								// that holds result, so one absent total aborts parsing before the
								// day list is reached.
								weekData.user_id = jResBody.getString("user_id"); 
								weekData.date = jResBody.getString("date");   
								weekData.ave_speed = jResBody.getDouble("ave_speed"); 
								weekData.max_speed = jResBody.getDouble("max_speed"); 
								weekData.risky = jResBody.getInt("risky"); 
								weekData.aece = jResBody.getInt("aece"); 
								weekData.dece = jResBody.getInt("dece"); 
								weekData.turn = jResBody.getInt("turn"); 
								weekData.brake = jResBody.getInt("brake"); 
								weekData.speeds = jResBody.getInt("speeds"); 
								weekData.tire = jResBody.getInt("tire");  
								weekData.run = jResBody.getInt("run");   
								weekData.drive = jResBody.getInt("drive"); 
								weekData.idle = jResBody.getInt("idle");   
								weekData.sleep = jResBody.getInt("sleep");  
								weekData.offline = jResBody.getInt("offline"); 
								weekData.fuel = jResBody.getDouble("fuel");   					
								weekData.mileage = jResBody.getDouble("mileage"); 
								weekData.score = jResBody.getDouble("score"); 
								
								// The per-day list must be present. Any day entry with a missing
								// field ends parsing, and failed(ERROR_QUERY_SERVER_OTHER) is called
								// instead of passing partial week data.
								JSONArray jDayList = jResBody.getJSONArray("list");
								for (int i = 0; i < jDayList.length(); i++) {
									JSONObject jDay = jDayList.getJSONObject(i);
									// DayInWeek is a non-static inner class, so it is created with
									// this query object as its enclosing instance.
									DayInWeek day = new DayInWeek();
									day.user_id = jDay.getString("user_id");
									day.date = jDay.getString("date"); 
									day.ave_speed = jDay.getDouble("ave_speed"); 
									day.max_speed = jDay.getDouble("max_speed"); 
									day.risky = jDay.getInt("risky"); 
									day.aece = jDay.getInt("aece"); 
									day.dece = jDay.getInt("dece"); 
									day.turn = jDay.getInt("turn"); 
									day.brake = jDay.getInt("brake"); 
									day.speeds = jDay.getInt("speeds"); 
									day.tire = jDay.getInt("tire");  
									day.run = jDay.getInt("run");    
									day.drive = jDay.getInt("drive");  
									day.idle = jDay.getInt("idle");    
									day.sleep = jDay.getInt("sleep");  
									day.offline = jDay.getInt("offline"); 
									day.fuel = jDay.getDouble("fuel");			
									day.mileage = jDay.getDouble("mileage"); 
									day.score = jDay.getDouble("score"); 
									// Days are appended in reply order to the list that
									// WeekStatData creates empty with each instance.
									weekData.list.add(day);
								}		
								
								if(callback != null)    callback.success(QUERY_SUCCESS, weekData);							
							} else if (code == 2) {
								if(callback != null)    callback.failed(ERROR_QUERY_INVALID_APPKEY);
							} else {
								if(callback != null)    callback.failed(ERROR_QUERY_SERVER_OTHER);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if(callback != null)    callback.failed(ERROR_QUERY_SERVER_OTHER);
						}	
						break;
					case HttpUtil.ERROR_POST_INVALID_CONTENT:
					case HttpUtil.ERROR_POST_URL:
					case HttpUtil.ERROR_POST_CONNECT:
					case HttpUtil.ERROR_POST_PROTOCOL:
					case HttpUtil.ERROR_POST_ENCODING:
					case HttpUtil.ERROR_POST_OTHER:
						if(callback != null)    callback.failed(ERROR_QUERY_CONNECT);
						break;
					case HttpUtil.ERROR_POST_TIMEOUT:
						if(callback != null)    callback.failed(ERROR_QUERY_TIMEOUT);
						break;
					case HttpUtil.ERROR_POST_NOT_FOUND:
						if(callback != null)    callback.failed(ERROR_QUERY_NOT_FOUND);
						break;
					default:
						break;
					}
				}
			}
		};
		t.start();
    }

	/**
	 * 查询用户单月的驾驶数据
	 * 
	 * @param date     需查询的月份，格式为“2017-01”
	 * @param callback  数据返回及请求结果回调函数
	 */
	public void queryMonthData(final String date, final MonthDataCallBack callback){
		// Same flow as queryWeekData, differing only in the order string and in producing
		// MonthStatData with DayInMonth entries.
		Thread t = new Thread() {			
			public void run() {
				if (!NetworkUtil.isNetworkConnected(mContext)) {
					Log.e(TAG, "The network is unavailable!");
					if(callback != null)    callback.failed(NETWORK_UNAVAILABLE);
				} else {
					// 生成请求数据json串
					JSONObject sendMsgJson = new JSONObject();
					JSONObject head = new JSONObject();
					JSONObject body = new JSONObject();			

					try {
						head.put("version", 1);
						head.put("mill", System.currentTimeMillis());
						head.put("order", "SDK_MONTH_REQ");						
						head.put("zip", false);					
						head.put("encrypt", false);								
						head.put("key", appKey);

						body.put("user_id", user_id);
						// The month string goes out as body.date, the same key the weekly query
						// uses.
						body.put("date", date);
						sendMsgJson.put("head", head);
						sendMsgJson.put("body", body);
					} catch (JSONException e) {
						e.printStackTrace();
					}

			        String msgJson = sendMsgJson.toString();
					Log.e(TAG, "LHR msgJson=" + msgJson);
					
					HttpUtil.HttpResult httpResult=new HttpUtil.HttpResult();
					HttpUtil.sendByPost(HttpUtil.HttpHandle.QUERY, msgJson, httpResult);
					switch (httpResult.code) {
					case HttpUtil.HTTP_SUCCESS:
						Log.e(TAG, "LHR result=" + httpResult.result);
						// 解析服务器返回数据
						try {
							JSONObject jResult = new JSONObject(httpResult.result);
							JSONObject jResBody = jResult.getJSONObject("body");
							int code = jResBody.getInt("result");

							if (code == 0) {
								MonthStatData monthData = new MonthStatData();
								// As in the week branch, result is always 0 when this object is
								// delivered.
								monthData.result = code;
								monthData.user_id = jResBody.getString("user_id"); 
								monthData.date = jResBody.getString("date");   
								monthData.ave_speed = jResBody.getDouble("ave_speed"); 
								monthData.max_speed = jResBody.getDouble("max_speed"); 
								monthData.risky = jResBody.getInt("risky"); 
								monthData.aece = jResBody.getInt("aece"); 
								monthData.dece = jResBody.getInt("dece"); 
								monthData.turn = jResBody.getInt("turn"); 
								monthData.brake = jResBody.getInt("brake"); 
								monthData.speeds = jResBody.getInt("speeds"); 
								monthData.tire = jResBody.getInt("tire");  
								monthData.run = jResBody.getInt("run");   
								monthData.drive = jResBody.getInt("drive"); 
								monthData.idle = jResBody.getInt("idle");   
								monthData.sleep = jResBody.getInt("sleep");  
								monthData.offline = jResBody.getInt("offline"); 
								monthData.fuel = jResBody.getDouble("fuel");   					
								monthData.mileage = jResBody.getDouble("mileage"); 
								monthData.score = jResBody.getDouble("score"); 
								
								// As in the weekly reply, the day list is required: without it
								// getJSONArray throws and no month data is delivered.
								JSONArray jDayList = jResBody.getJSONArray("list");
								for (int i = 0; i < jDayList.length(); i++) {
									JSONObject jDay = jDayList.getJSONObject(i);
									DayInMonth day = new DayInMonth();
									day.user_id = jDay.getString("user_id");
									day.date = jDay.getString("date"); 
									day.ave_speed = jDay.getDouble("ave_speed"); 
									day.max_speed = jDay.getDouble("max_speed"); 
									day.risky = jDay.getInt("risky"); 
									day.aece = jDay.getInt("aece"); 
									day.dece = jDay.getInt("dece"); 
									day.turn = jDay.getInt("turn"); 
									day.brake = jDay.getInt("brake"); 
									day.speeds = jDay.getInt("speeds"); 
									day.tire = jDay.getInt("tire");  
									day.run = jDay.getInt("run");    
									day.drive = jDay.getInt("drive");  
									day.idle = jDay.getInt("idle");    
									day.sleep = jDay.getInt("sleep");  
									day.offline = jDay.getInt("offline"); 
									day.fuel = jDay.getDouble("fuel");			
									day.mileage = jDay.getDouble("mileage"); 
									day.score = jDay.getDouble("score"); 
									monthData.list.add(day);
								}		
								
								if(callback != null)    callback.success(QUERY_SUCCESS, monthData);							
							} else if (code == 2) {
								if(callback != null)    callback.failed(ERROR_QUERY_INVALID_APPKEY);
							} else {
								if(callback != null)    callback.failed(ERROR_QUERY_SERVER_OTHER);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if(callback != null)    callback.failed(ERROR_QUERY_SERVER_OTHER);
						}	
						break;
					case HttpUtil.ERROR_POST_INVALID_CONTENT:
					case HttpUtil.ERROR_POST_URL:
					case HttpUtil.ERROR_POST_CONNECT:
					case HttpUtil.ERROR_POST_PROTOCOL:
					case HttpUtil.ERROR_POST_ENCODING:
					case HttpUtil.ERROR_POST_OTHER:
						if(callback != null)    callback.failed(ERROR_QUERY_CONNECT);
						break;
					case HttpUtil.ERROR_POST_TIMEOUT:
						if(callback != null)    callback.failed(ERROR_QUERY_TIMEOUT);
						break;
					case HttpUtil.ERROR_POST_NOT_FOUND:
						if(callback != null)    callback.failed(ERROR_QUERY_NOT_FOUND);
						break;
					default:
						break;
					}
				}
			}
		};
		t.start();
    }

	/**
	 * One track point as parsed from an entry of a track reply; its public fields are filled
	 * directly by queryStrokeTrackData.
	 */
	public static class TrackInList {
		public String time; // “2017-01-19,15:12:34”
		public double lon; //所在GPS位置，经度
		public double lat; //所在GPS位置，纬度
		public int type;   // 轨迹点标号
	}
	
	/**
	 * One trip summary from a list reply. After parsing, endtime is never null because it falls
	 * back to starttime; every other field is copied from the reply key of the same name.
	 */
	public static class StrokeInList {
		public String stroke;    // 对应轨迹id
		public String starttime; // 轨迹的开始时间
		public String endtime;   // 轨迹的结束时间
		public double startlon;  // 轨迹起始位置经度(GPS)
		public double startlat;  // 轨迹起始位置纬度(GPS)
		public double endlon;    // 轨迹结束位置经度(GPS)
		public double endlat;    // 轨迹结束位置纬度(GPS)
		public double ave_speed; // 当前轨迹的平均车速
		public double max_speed; // 当前轨迹的最大车速
		public int risky;        // 当前轨迹的风险统计
		public int aece;         // 加速统计
		public int dece;         // 减速统计
		public int turn;         // 急转弯统计
		public int brake;        // 急刹车统计
		public int speeds;       // 超速统计
		public int tire;         // 碾压路面统计 
		public int run;          // 行车耗时
		public int drive;        // 驾驶耗时
		public int idle;         // 怠速耗时
		public double fuel;      // 当前轨迹的油耗统计
		public double mileage;   // 当前轨迹的里程统计
		public double score;     // 分数
		public int end_flag;     // 结束标识
	}
	
	/**
	 * Exactly one method is called per request when the transport code is 0 to 8; a reply that
	 * can't be parsed gives failed(ERROR_QUERY_SERVER_OTHER). msg carries one of the constants
	 * declared at the top of this class.
	 */
	public interface StrokeListCallBack {
		void success(int msg, ArrayList<StrokeInList> strokeList);
		void failed(int msg);
	}
	
	/**
	 * Same contract as StrokeListCallBack: success gets QUERY_SUCCESS and the parsed points,
	 * failed gets one of the other status constants, and both run on the query's worker thread.
	 */
	public interface StrokeTrackCallBack {
		void success(int msg, ArrayList<TrackInList> trackList);
		void failed(int msg);
	}
	
	/**
	 * 查询到的用户单周的驾驶数据
	 */	
	public static class WeekStatData {
		/**
		 * Mirrors body.result; it is set only for a successful reply, so it is 0 on every
		 * delivered object.
		 */
		public int result;
		public String user_id;   // 当前统计的用户ID
		public String date;      // 当前统计的日期
		public double ave_speed; // 当前周的总平均车速
		public double max_speed; // 当前周的总最大车速
		public int risky;        // 当前周的总风险统计
		public int aece;         // 加速统计
		public int dece;         // 减速统计
		public int turn;         // 急转弯统计
		public int brake;        // 急刹车统计
		public int speeds;       // 超速统计
		public int tire;         // 碾压路面统计 
		public int run;          // 行车耗时
		public int drive;        // 驾驶耗时
		public int idle;         // 怠速耗时
		public int sleep;        // 睡眠耗时
		public int offline;      // 离线耗时
		public double fuel;      // 当前周的总油耗统计
		public double mileage;   // 当前周的总里程统计
		public double score;     // 分数
		
		/**
		 * Created empty with each instance and filled by queryWeekData; the callback receives this
		 * same list object.
		 */
		public ArrayList<DayInWeek> list = new ArrayList<DayInWeek>();		
	}
		
	/**
	 * Declared non-static, so each instance holds a reference to the QueryDataFromService that
	 * made it and can't be created without one; its fields match the week totals minus result and
	 * list.
	 */
	public class DayInWeek {
		public String user_id;   // 当前统计的用户ID  	
		public String date;      // 当前统计的天  	
		public double ave_speed; // 当前统计的平均车速  	
		public double max_speed; // 当前统计的最大车速  	
		public int risky;        // 风险  	
		public int aece;         // 加速  	
		public int dece;         // 减速  	
		public int turn;         // 急转弯  	
		public int brake;        // 急刹车
		public int speeds;       // 超速  	
		public int tire;         // 碾压路面  	
		public int run;          // 行车耗时   	
		public int drive;        // 驾驶耗时  	
		public int idle;         // 静止耗时	  	
		public int sleep;        // 休眠耗时	  	
		public int offline;      // 离线耗时   	
		public double fuel;      // 耗油  	
		public double mileage;   // 里程
		public double score;     // 分数  	
	}

	/**
	 * success receives QUERY_SUCCESS and a fully parsed week; failed receives one of the other
	 * status constants. Both run on the query's worker thread.
	 */
	public interface WeekDataCallBack {
		void success(int msg, WeekStatData weekData);
		void failed(int msg);
	}
	
	/**
	 * 查询到的用户单月的驾驶数据
	 */
	public static class MonthStatData {
		/**
		 * Set from body.result only on success, so it is 0 whenever delivered.
		 */
		public int result;
		public String user_id;   // 当前统计的用户ID
		public String date;      // 当前统计的月份
		public double ave_speed; // 当前月的总平均车速
		public double max_speed; // 当前月的总最大车速
		public int risky;        // 当前月的总风险统计
		public int aece;         // 加速统计
		public int dece;         // 减速统计
		public int turn;         // 急转弯统计
		public int brake;        // 急刹车统计
		public int speeds;       // 超速统计
		public int tire;         // 碾压路面统计 
		public int run;          // 行车耗时
		public int drive;        // 驾驶耗时
		public int idle;         // 怠速耗时
		public int sleep;        // 睡眠耗时
		public int offline;      // 离线耗时
		public double fuel;      // 当前月的总油耗统计
		public double mileage;   // 当前月的总里程统计
		public double score;     // 分数
		
		/**
		 * Filled in reply order by queryMonthData.
		 */
		public ArrayList<DayInMonth> list = new ArrayList<DayInMonth>();		
	}

	/**
	 * Inner class like DayInWeek, with the same fields but a distinct type, so month and week day
	 * lists can't be mixed.
	 */
	public class DayInMonth {
		public String user_id;   // 当前统计的用户ID  	
		public String date;      // 当前统计的天  	
		public double ave_speed; // 当前统计的平均车速  	
		public double max_speed; // 当前统计的最大车速  	
		public int risky;        // 风险  	
		public int aece;         // 加速  	
		public int dece;         // 减速  	
		public int turn;         // 急转弯  	
		public int brake;        // 急刹车
		public int speeds;       // 超速  	
		public int tire;         // 碾压路面  	
		public int run;          // 行车耗时   	
		public int drive;        // 驾驶耗时  	
		public int idle;         // 静止耗时	  	
		public int sleep;        // 休眠耗时	  	
		public int offline;      // 离线耗时   	
		public double fuel;      // 耗油  	
		public double mileage;   // 里程
		public double score;     // 分数  	
	}

	/**
	 * Monthly counterpart of WeekDataCallBack, following the same threading and status rules.
	 */
	public interface MonthDataCallBack {
		void success(int msg, MonthStatData monthData);
		void failed(int msg);
	}
}
