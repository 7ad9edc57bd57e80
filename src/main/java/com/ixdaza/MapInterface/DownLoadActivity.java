/*
 * Offline map download screen with one row per entry of cityCodes. Each row shows a name, the
 * expected size, a download button and a progress bar used for partial files. onCreate builds the
 * names and reads finished downloads from /sdcard/ixdaza/downlist.txt through loadDownloadList. It
 * then lists the zip files already in /sdcard/ixdaza/zip/ and uses both sources to set each row to
 * fresh, continue or finished. Download progress lives in static fields shared with ZipDownloader
 * and the static Handlers. recordDownload appends a finished code to downlist.txt and resets that
 * shared state. Row layouts are kept in the static items array, indexed like cityCodes.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdaza.ToIxdaza.ZipDownloader;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TextUtils2;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.StopGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class DownLoadActivity extends Activity
{

	/**
	 * Set to the most recently created instance in onCreate. Every row view is constructed with
	 * it.
	 */
	public static Context appContext;
	/**
	 * Comma-joined codes read from downlist.txt, rebuilt on each loadDownloadList call. Repeated
	 * codes stay repeated here.
	 */
	private String finishedCodes = "";
	public static boolean downloadIdle = true;
	static LinearLayout layoutHolder;
	private static boolean paused = false;
	public static TextView finishedText = null;
	/**
	 * Number of distinct codes in downlist.txt, counted through a TreeSet. onCreate sets it to 0
	 * before reading the file.
	 */
	public static int finishedCount = 0;
	public static boolean downloading = false;
	private LinearLayout contentView;
	public static String currentCode = "";
	/**
	 * cityCodes, cityFileSizes and the names built in onCreate match by position: row i uses
	 * cityCodes[i] and cityFileSizes[i], so reorder all three together. A code is also the zip
	 * file name under /sdcard/ixdaza/zip/ and the first field in downlist.txt.
	 */
	public static String[] cityCodes = { "31",
													"11",
													"12",
													"50",
													"44",
													"13",
													"14",
													"15",
													"21",
													"22",
													"23",
													"32",
													"33",
													"34",
													"35",
													"37",
													"36",
													"41",
													"42",
													"43",
													"45",
													"51",
													"52",
													"53",
													"54",
													"61",
													"62",
													"63",
													"64",
													"65",
													"46" };

	/**
	 * Each size is a number of megabytes followed by one letter. onCreate drops the last character
	 * and parses the rest as a float, so "12.1M" becomes 12.1 × 1024 × 1024 = 12687770 bytes.
	 */
	public static String[] cityFileSizes = { "12.1M",
															"10.8M",
															"10.2M",
															"11.5M",
															"33.7M",
															"31.5M",
															"24.5M",
															"19.1M",
															"18.1M",
															"13.5M",
															"12.8M",
															"36.8M",
															"29.8M",
															"38.2M",
															"17.1M",
															"33.7M",
															"29.5M",
															"33.6M",
															"31.1M",
															"32.1M",
															"29.3M",
															"36.4M",
															"24.9M",
															"28.8M",
															"7.8M",
															"26.4M",
															"16.8M",
															"10.4M",
															"8.5M",
															"9.4M",
															"3.6M" };
															
	/**
	 * Starts at 1, and recordDownload sets it back to 1 rather than 0.
	 */
	public static long downloadTotal = 1L;
	public static long downloadedBytes = 0L;
	public static String downloadingName = "";
	public static String downloadingCode = null;
	/**
	 * -1 means no row is downloading. recordDownload restores this value together with a null
	 * downloadingCode.
	 */
	public static int downloadingIndex = -1;
	private static boolean initialized = false;
	private int cityCount;
	private String[] cityNames = null;
	private ArrayList downloadList = new ArrayList();
	private ArrayList localFiles = new ArrayList();
	private ArrayList finishedRecords = new ArrayList();
	static LinearLayout[] items;
	/**
	 * Each Handler is created when the class initialises and binds to the Looper of the thread
	 * that triggers that initialisation.
	 */
	public static android.os.Handler updateHandler = new DownloadCountHandler();
	public static android.os.Handler completeHandler = new DownloadCompleteHandler();
	public static android.os.Handler failHandler = new DownloadErrorHandler();
	public static android.os.Handler progressHandler = new DownloadStatusHandler();
	public static android.os.Handler stopHandler = new DownloadProgressHandler();
	private static android.os.Handler mainHandler = new android.os.Handler();
	public static android.os.Handler errorHandler = new DownloadFailedHandler();

	@SuppressWarnings("unchecked")
	public static void refreshView()
	{
		mainHandler.post(new UnzipDoneRunnable());
	}

	/**
	 * Deletes only /sdcard/ixdaza/zip/<code>.zip if it exists. No other file in dir is
	 * removed.
	 */
	public static void deleteZipFile(File dir, String code)
	{
		String zipPath = "/sdcard/ixdaza/zip/" + code + ".zip";
		File files[] = dir.listFiles();
		File file = new File(zipPath);
		if(file.exists())
		{
			file.delete();
		}
	}
	@SuppressWarnings("unchecked")
	public static void recordDownload(String code)
	{
		// The downloader's streams are closed before the finished entry is written.
		ZipDownloader.closeStreams();
		// The byte count is captured here because the reset at the end of this method sets
		// downloadedBytes to 0.
		long size = downloadedBytes; 
		FileWriter writer = null;
		try
		{
			File dir = new File("/sdcard/ixdaza");
			if (!dir.exists()) dir.mkdirs();
			File downloadListFile = new File("/sdcard/ixdaza/" + "downlist.txt");
			// Opened in append mode, so each call adds one line of the form code,size,true, and a
			// code recorded twice appears twice. For code 31 after 12687770 bytes the line is
			// "31,12687770,true,". loadDownloadList reads fields 0 to 2 of every line.
			writer = new FileWriter(downloadListFile, true);
			writer.write(code + "," + size + "," + true + "," + "\n");
			writer.flush();
		} catch (Exception e) {
			File downloadFile = new File("/sdcard/ixdaza/" + "downlist.txt");
			e.printStackTrace();
		} finally{
			if(writer != null){
				try
				{
					writer.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				
			}
		}
		// This reset runs whether or not the write succeeded. It leaves the downloader idle with
		// no current row.
		DownLoadActivity.downloadIdle = true;
		DownLoadActivity.downloadedBytes = 0;
		downloadTotal = 1L;
		downloadingIndex = -1;
		downloadingCode = null;
		downloading = false;
	}
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = this;
		setContentView(R.layout.download);
		finishedText = (TextView) findViewById(R.id.downfinish);
		this.contentView = ((LinearLayout) findViewById(R.id.content));
		this.contentView.setOnTouchListener(new MapTouchListener(this));
		// One name per entry of cityCodes. The first five names are fixed. The loop then starts at
		// historyItems[1], which goes to names[5].
		String[] names = new String[cityCodes.length];
		names[0] = "上海";
		names[1] = "北京";
		names[2] = "天津";
		names[3] = "重庆";
		names[4] = "广东";
		int offset = 0;
		for (int i = 1; i < AppState.historyItems.size(); i++)
		{	
			// "广东" is already at index 4: skip it and shift the following entries back by one
			if(((StopGroup)AppState.historyItems.get(i)).getName().equals("广东"))
			{
				offset = -1;
				continue;
			}
			// Example: with historyItems names [a, b, 广东, c], i=1 writes b to names[5], i=2 is
			// skipped, and i=3 writes c to names[4+3-1] = names[6].
			names[4 + i + offset] = ((StopGroup)AppState.historyItems.get(i)).getName();
		}
		this.cityNames = names;

		// One slot per name. items is static, so each onCreate replaces the array for every holder
		// of it.
		items = new LinearLayout[this.cityNames.length];

		if (this.cityNames.length > 0)
		{
			this.cityCount = this.cityNames.length;
			finishedCount = 0;
			// Must run before the rows are built, because each row checks finishedRecords and the
			// status text uses finishedCount.
			loadDownloadList();
			// collect the zip files already present on the card
			File directory = new File("/sdcard/ixdaza/zip/");
			// If the folder is missing it is created, and localFiles stays empty.
			if (!directory.exists()){
				directory.mkdirs();
			}
			else
			{
				File files[] = directory.listFiles();
				if(files.length != 0)
				{
					for (File file : files)
					{
							HashMap map = new HashMap();
				            // The code is the file name up to its first dot, so 31.zip gives "31".
				            map.put("citycode", file.getName().substring(0, file.getName().indexOf(".")));
				            // The current file length is stored as the number of bytes already
				            // downloaded.
				            map.put("downlen", file.length() + "");
							this.localFiles.add(map);
					}
				}
			}
			String statusText = "当前正在下载0个,已下载完成 " + DownLoadActivity.finishedCount + " 个" ;
			finishedText.setText(statusText);
			
			ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			for (int i =  0; i < this.cityCount; i++){
				LinearLayout itemLayout = new LinearLayout(appContext);
				itemLayout.setLayoutParams(rowParams);
				itemLayout.setOrientation(LinearLayout.VERTICAL);
				itemLayout.setPadding(5, 0, 5, 10);
				LinearLayout baseLayout = new LinearLayout(appContext);
				baseLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				baseLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				LinearLayout infoLayout = new LinearLayout(appContext);
				infoLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				infoLayout.setOrientation(LinearLayout.VERTICAL);
				infoLayout.setGravity(Gravity.CENTER);
				
				TextView cityNameText = new TextView(appContext);
				cityNameText.setTextSize(18.0F);
				cityNameText.setTextColor(Color.BLACK);
				cityNameText.setText(cityNames[i]);
				
				TextView cityLenText = new TextView(appContext);
				cityLenText.setTextSize(15.0F);
				cityLenText.setText("(" + cityFileSizes[i] + ")");
				cityLenText.setTextColor(Color.parseColor("#333333"));

				infoLayout.addView(cityNameText);
				infoLayout.addView(cityLenText);
				baseLayout.addView(infoLayout);
				
				LinearLayout controlLayout = new LinearLayout(appContext);
				controlLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				controlLayout.setOrientation(LinearLayout.HORIZONTAL);
				controlLayout.setGravity(Gravity.RIGHT);	
                
				final TextView noDownloadText = new TextView(appContext);
				noDownloadText.setTextSize(15.0F);
				noDownloadText.setTextColor(Color.BLACK);
				noDownloadText.setText("no");
				noDownloadText.setVisibility(View.GONE);
				noDownloadText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				
				TextView downloadFinish = new TextView(appContext);
				downloadFinish.setTextSize(15.0F);
				downloadFinish.setTextColor(Color.BLACK);
				downloadFinish.setText("下载完成");
				downloadFinish.setVisibility(View.GONE);
				downloadFinish.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                Button downloadButton = new Button(appContext);
                downloadButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                downloadButton.setText("点击下载");

                controlLayout.addView(noDownloadText);
                controlLayout.addView(downloadFinish);
                controlLayout.addView(downloadButton);
                baseLayout.addView(controlLayout);
                
                itemLayout.addView(baseLayout); 
                
                LinearLayout barLayout = new LinearLayout(appContext);
                barLayout.setLayoutParams(rowParams);
                barLayout.setPadding(0, 0, 0, 10);
				ProgressBar progressBar = new ProgressBar(appContext, null, android.R.attr.progressBarStyleHorizontal);
				progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 15));
				progressBar.setMax(100);
				progressBar.setVisibility(View.GONE);
				
				// Partial state: a local zip whose code matches this row shows its percentage, a
				// visible bar and a continue button.
				if(localFiles.size() != 0)
				{
					for (int j = 0; j < localFiles.size(); j++)
					{
						try
						{
							HashMap tempMap = (HashMap) localFiles.get(j);
							String citycode = (String) tempMap.get("citycode");
							int localsize = 0;
							try
							{
								// A length that does not parse as an int leaves localsize at 0, so
								// the row shows 0 percent.
								localsize = Integer.parseInt((String) tempMap.get("downlen"));
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							// Expected byte size for this row, computed from cityFileSizes. For
							// example, "12.1M" gives 12687770.
							int length = (int) (Float.parseFloat(cityFileSizes[i].substring(0, cityFileSizes[i].length() - 1)) * 1024F * 1024F);
							
							if(citycode.equals(cityCodes[i]))
							{
								Log.d("Not", "---------NOT FINISHED");
								// The multiplication is done in long, so large byte counts do not
								// overflow before the division. For example, 6000000 of 12687770
								// bytes gives 47 percent.
								int percent = (int) (localsize * 100L / length);
								progressBar.setProgress(percent);
								progressBar.setVisibility(View.VISIBLE);
								downloadButton.setText("继续下载");
								StringBuilder builder = new StringBuilder("("); 
								// Sizes are shown in whole kilobytes through
								// TextUtils2.formatThousands. For example, 6000000 bytes gives
								// 5859 before formatting.
								builder.append(TextUtils2.formatThousands((localsize / 1024) + "")).append("K").append("/").
								append(TextUtils2.formatThousands((length / 1024) + "")).append("K，已完成 ").append(percent).append("%)");
	    						cityLenText.setText(builder.toString());
	    						downloadFinish.setVisibility(View.GONE);
							}
						} catch (NumberFormatException e)
						{
							e.printStackTrace();
						}
					}
				}
				// Runs after the partial check, so a finished record wins: the bar and button are
				// hidden and the size turns green even when a zip for the code is also present.
				if (finishedRecords.size() != 0){
					int count = finishedRecords.size();
					for (int index = 0; index < count; index++)
					{
						String currCityCode = (String) ((HashMap)finishedRecords.get(index)).get("citycode");
						if(currCityCode.equals(cityCodes[i]))
						{
							Log.d("finish", "----------FINISHED");
							progressBar.setVisibility(View.GONE);
							cityLenText.setText("(" + cityFileSizes[i] + "，已完成下载)");
    						cityLenText.setTextColor(Color.parseColor("#7ab900"));
							downloadButton.setVisibility(View.GONE);
						}
					}
				}
				
				barLayout.addView(progressBar);
				itemLayout.addView(barLayout);
				TextView dividerLine = new TextView(appContext);
				dividerLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
				dividerLine.setPadding(0, 10, 0, 0);
				dividerLine.setBackgroundResource(R.drawable.line);
				itemLayout.addView(dividerLine);
				items[i] = itemLayout;
				this.contentView.addView(itemLayout); 
				// The listener gets the row index i, which lines up with cityCodes, cityFileSizes
				// and items.
				downloadButton.setOnTouchListener(new DownloadTouchListener(this, itemLayout,noDownloadText,
						downloadButton, i));
			}
		}
	}

	/**
	 * Reads downlist.txt line by line and splits each line on commas. Each line becomes a
	 * citycode, downlen and finish map appended to finishedRecords. Its code is added to
	 * finishedCodes and to a TreeSet that counts distinct codes. Any exception deletes the file,
	 * including a missing file or a line with fewer than three fields. In that case finishedCount
	 * keeps the value it had, and records read before the failure remain in finishedRecords.
	 */
	private ArrayList loadDownloadList()
	{
		this.finishedCodes = "";
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try
		{
			File file = new File("/sdcard/ixdaza/downlist.txt");

			Set set = new TreeSet();
			fileReader = new FileReader(file);
			bufferedReader = new BufferedReader(fileReader);
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				String fields[] = line.split(",");
				HashMap record = new HashMap();
				record.put("citycode", fields[0]);
				String cityCode = fields[0];
				record.put("downlen", fields[1]);
				record.put("finish", fields[2]);
				this.finishedCodes += cityCode + ",";
				this.finishedRecords.add(record);
				set.add(cityCode);
			}

			finishedCount = set.size();
		}catch (Exception e) {
		    File file = new File("/sdcard/ixdaza/downlist.txt");
		    file.delete();
		    e.printStackTrace();
		} finally{
			try
			{
				if(null != bufferedReader)
				{
					bufferedReader.close();
				}
				if(null != fileReader)
				{
					fileReader.close();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
			return this.finishedRecords;
			
	}
	@Override
	public boolean onKeyDown(int keycode,KeyEvent event){
		// Back calls finish(). false is returned for every key without calling the superclass.
		if(keycode == KeyEvent.KEYCODE_BACK)
		{
			
			finish();
		}
		
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		MapOverlayLayout.notifyMapLock();
		return super.onTouchEvent(event);
	}
}
