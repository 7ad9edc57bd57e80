/*
 * Bound service that starts a LocationUpdater thread when created and hands clients a
 * LocationBinder, plus static helpers shared with the map screens. selectProvider fills
 * mapIndex.locationProvider and mapIndex.lastLocation, and postStatus forwards a status string to
 * MapOverlayLayout.locationHandler. getOffset returns a two-value offset for a point and caches it
 * per level-14 tile. simplifyAddress shortens an address and records its city in the static
 * cityName, and postRequest sends a POST body to mapIndex.url and returns the raw reply. onDestroy
 * clears searching and sets destroyed.
 */
package com.ixdaza.MapInterface;

import android.app.Service;
import android.content.Intent;
import android.location.Criteria;
import android.os.IBinder;
import android.os.Message;

import com.ixdaza.cache.CacheStore;
import com.ixdaza.g.ImageData;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;
import com.ixdaza.mapview.MapOverlayLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class LacationService extends Service implements SearchCallback{
	public static int passCount=0;
	private static Object lock=new Object(); 
    public static String cityName="";
	boolean destroyed=false;	
	private String lastAddress=null;
	int sampleCount=20;
	int intervalMillis=5000;
	int minSamples=5;
	boolean searching=false;
	private LocationBinder binder = new LocationBinder(this);
	public static void selectProvider(){
		//Criteria 对象是选择定位提供者的过滤条件
        Criteria criteria=new Criteria(); 
		//要求高精度
   	 	criteria.setAccuracy(Criteria.ACCURACY_FINE);  
	    //不要求海拔
	    criteria.setAltitudeRequired(false); 
	    //不要求方位
	    criteria.setBearingRequired(false); 
	    //允许产生费用
	    criteria.setCostAllowed(true); 
	    //低功耗
	    criteria.setPowerRequirement(Criteria.POWER_LOW); 
	    //根据 Criteria 对象为您返回最佳的提供方与位置更新的要求。
		mapIndex.locationProvider=mapIndex.locationManager.getBestProvider(criteria,true);  
		// The last known location is read from the provider just chosen; passing true made
		// getBestProvider consider enabled providers only.
		mapIndex.lastLocation=mapIndex.locationManager.getLastKnownLocation(mapIndex.locationProvider);  
	}
	
	public static void postStatus(String message){
		String status=message;
		// The suffix encodes the locate toggle: "msg,0" when locateSelected is true, and "msg,1"
		// otherwise.
		if(MapOverlayLayout.locateSelected){
			status=message+","+0;
		}else{
			status=message+","+1;
		}
		Message  msg = new Message();
		msg.obj = status;
		MapOverlayLayout.locationHandler.sendMessage(msg);
	}
	public static double[] getOffset(double longitude,double latitude) throws UnsupportedEncodingException{
		double[] offset = new double[2];
		System.out.println("获取偏移量");
		double[] spanArray = TileMath.getTileInfo(longitude,latitude,14);
		// The cache key joins the second and first values from getTileInfo at level 14, so every
		// point in the same tile shares one entry.
		String key = (int)spanArray[1]+"_"+(int)spanArray[0];
		byte[] offsetCached=CacheStore.read(key,"gps");
		if(offsetCached!=null){
			// Cached entries are two numbers separated by one space, as written further down.
			String str = new String(offsetCached,"UTF-8").trim();
			String[] parts = (str).split(" ");
			offset[0]=Double.parseDouble(parts[0]);
			offset[1]=Double.parseDouble(parts[1]);
		}else{
			try {
				String request = mapIndex.deviceInfo.buildRequest67(longitude, latitude);
				ImageData img = new ImageData();
				byte[] data = postRequest(request);
				img.name="##67";
				img.data=data;
				long l=System.currentTimeMillis();
				
				List fields = ResponseParser.splitFields(data, "##67");
				String gpsResponse = new String((byte[]) fields.get(1));
				String[] gpsPos = gpsResponse.split("\\^");
				String longitudeText = gpsPos[0];
				String latitudeText=gpsPos[1];
				// Values shorter than three characters leave the offset at 0,0, and that zero pair
				// is still cached, so later calls for the same tile skip the request.
				if(longitudeText.length()>=3&&latitudeText.length()>=3){
					offset[0]=Double.parseDouble(longitudeText);
					offset[1]=Double.parseDouble(latitudeText);
				}
				CacheStore.write(key,(offset[0]+" "+offset[1]).getBytes("utf-8"), 14, "gps");
			} catch (Exception e) {
			}
		}
		// Any failure in the request or parsing is swallowed, and the caller gets 0,0.
		return offset;
	}
	public static String simplifyAddress(String address){
		String result=address;
		if(address.indexOf("(")!=-1){
			result=address.substring(0,address.indexOf("("));
		}
		
		// Example: "北京市海淀区 中关村,大街(北门)" drops "(北门)", sets cityName to "北京市", and then becomes
		// "海淀区,大街", because the part after the space keeps only the text after its first comma.
		if(result.indexOf("市")!=-1&&result.indexOf("区")!=-1&&result.indexOf("市")<result.indexOf("区")){
			cityName=result.substring(0,result.indexOf("市")+1);
			result=result.substring(result.indexOf("市")+1);
		}
		
				
		if(result.indexOf(" ")!=-1){
			String front=result.substring(0,result.indexOf(" "));
			String back=result.substring(result.indexOf(" ")+1);
			if(back.indexOf(",")!=-1){
				back=back.substring(back.indexOf(",")+1);
			}
			result=front+","+back;
		}
		return result;
	}
	static void startSearching(LacationService service){
		service.searching=true;
	}
	/**
	 * The argument is sent as the UTF-8 POST body. The target is always mapIndex.url.
	 */
	public static byte[] postRequest(String request) throws IOException {
		HttpURLConnection connection=(HttpURLConnection)new URL(mapIndex.url).openConnection();
		
		connection.setDoOutput(true);
		connection.setConnectTimeout(15000);
		connection.setRequestMethod("POST");
		connection.getOutputStream().write(request.getBytes("utf-8"));
		
		connection.getOutputStream().flush();
		connection.getOutputStream().close();
		
		InputStream is=connection.getInputStream();
		
		int value;
		ByteArrayOutputStream buffer=new ByteArrayOutputStream();
		// The reply is copied one byte at a time until the end of the stream.
		while((value=is.read())!=-1){
			buffer.write(value);
		}
		int size=buffer.size();
		
		// An empty response also notifies timeoutHandler with what=0. The empty array is still
		// returned.
		if(size==0){
			AppState.isSearchOpen = true;
			Message  msg = Message.obtain();
			msg.what=0;
			MapOverlayLayout.timeoutHandler.sendMessage(msg);
		}
		is.close();
		connection.disconnect();
		
		byte[] response = buffer.toByteArray();
		return response;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Each onCreate starts a new LocationUpdater thread bound to this instance.
		new Thread(new LocationUpdater(this)).start();
   }
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.destroyed=true;
		this.searching=false;
		
	}

}
