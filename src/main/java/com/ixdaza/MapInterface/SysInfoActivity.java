/*
 * Fills a read-only system information screen in onCreate. It shows platform, AppState traffic
 * counters, available and total memory, map centre and zoom, location area code and screen DPI. An
 * outer try keeps a failure from stopping the screen, leaving later fields unfilled. The centre
 * line has its own try, so only that line falls back to empty.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SysInfoActivity extends Activity{
	private TextView versionView;
	private TextView platformView;
	private TextView areaView;
	private TextView sendView;
	private TextView receiveView;
	private TextView memoView;
	private TextView centerView;
	private TextView zoomView;
	private TextView lacView;
	private TextView dpiView;
	
	
	private DisplayMetrics metrics;

	
	/**
	 * Returns total RAM formatted by Formatter.formatFileSize. The first /proc/meminfo line, e.g.
	 * "MemTotal: 2048000 kB", splits on whitespace into tokens[1] = 2048000, and times 1024 gives
	 * 2097152000 bytes. An IOException leaves totalMemory at 0, which is then formatted. Other
	 * failures, such as a non-numeric token, propagate to onCreate's outer catch.
	 */
	private String readTotalMemory(){

    	
    	long totalMemory = 0;
 
            try {
            	    FileReader fileReader=new FileReader("/proc/meminfo");
                    // Only the first line is read from this reader.
                    BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
                    String memTotalLine =bufferedReader.readLine(); 
               
               
                    String[] tokens = memTotalLine.split("\\s+"); 
                    // Logs each token with the whole line as its tag.
                    for(String num : tokens) { 
                            Log.i(memTotalLine,num + "\t"); 
                    } 
/* convert from baseKB to bytes */ 
                  
                    totalMemory = Integer.valueOf(tokens[1]).intValue() * 1024L; 
                    bufferedReader.close();
                   
            } catch (IOException e) {} 
         return Formatter.formatFileSize(getBaseContext(), totalMemory);
		}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sysinfo);

   
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        versionView=(TextView)findViewById(R.id.tv_banben);
        platformView=(TextView)findViewById(R.id.tv_pingtai);
        areaView=(TextView)findViewById(R.id.tv_area);
        sendView=(TextView)findViewById(R.id.tv_send);
        receiveView=(TextView)findViewById(R.id.tv_get);
        memoView=(TextView)findViewById(R.id.tv_memo);
        centerView=(TextView)findViewById(R.id.tv_zhongdian);
        zoomView=(TextView)findViewById(R.id.tv_suofang);
        lacView=(TextView)findViewById(R.id.tv_labs);
        dpiView=(TextView)findViewById(R.id.tv_dpi);
       
       try{
       
        platformView.setText("平台：android："+Build.MANUFACTURER+"-"+Build.DEVICE+"-"+Build.MODEL);
        sendView.setText("发送："+AppState.sentBytes/1024+"KB");
        receiveView.setText("接收："+AppState.receivedBytes/1024+"KB");
        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // Shows available memory from ActivityManager.MemoryInfo, a slash, then total memory from
        // /proc/meminfo, both formatted the same way.
        memoView.setText("可用内存："+ Formatter.formatFileSize(getBaseContext(), info.availMem)+"/"+readTotalMemory()); 
        try{
        // Runs just before RequestBuilder.longitude and latitude are read for the centre line.
        TileMath.updateCenter();
        // Each coordinate string is cut to its first 12 characters, so 116.39748123456 gives
        // 116.39748123. A shorter string makes substring throw, and the catch shows an empty
        // centre.
        centerView.setText("中点："+String.valueOf(RequestBuilder.longitude).substring(0,12)+"，"+String.valueOf(RequestBuilder.latitude).substring(0,12));
        }catch(Exception ex){
        	ex.printStackTrace();
        	centerView.setText("中点："+"");
        }
        zoomView.setText("缩放："+mapIndex.zoomLevel);
        // The string "-1" is shown as null. Any other lac value, including null, is shown by
        // string concatenation.
        if("-1".equals(RequestBuilder.lac)){
        	lacView.setText("位置区域码："+"null");
        }else lacView.setText("位置区域码："+RequestBuilder.lac);
        
       
        // densityDpi comes from the metrics filled at the start of onCreate.
        dpiView.setText("DPI："+metrics.densityDpi);
       }catch(Exception ex){
    	   ex.printStackTrace();
       }
	  
    }

}
