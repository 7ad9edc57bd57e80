package com.ixdaza.MapInterface;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixdaza.helper.TextFiles;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Read-only favorites list from /sdcard/ixdaza/favorites/favorite.txt, with one "name^address^x^y"
 * entry per line.
 */
public class FavListActivity extends Activity
{
	private static List favoriteLines = null;
	private TextView titleView = null;
	private ListView historyListView = null;
	private Set historySet = null;
  private String historyPath = "/sdcard/ixdaza/favorites/favorite.txt";
  List historyRows = new ArrayList();

	private AdapterView.OnItemClickListener historyItemClickListener = new FavItemClickListener(this);

	/**
	 * Rows add to historyRows and are never cleared. A null list is caught as NullPointerException
	 * and gives an empty list. A line with fewer than four fields throws, because only the null
	 * case is caught.
	 */
	private void showHistory(ListView paramListView, List favoritelines) {
		try
		{
			for (Iterator local = favoritelines.iterator(); local.hasNext();) {
				String str = String.valueOf(local.next());
				// "^" is a regex anchor, so it is escaped to split on the literal caret.
				String[] strArray = str.split("\\^");
				System.out.println("strTmp");
				HashMap localHashMap = new HashMap();
				localHashMap.put("name", strArray[0]);
				localHashMap.put("address", strArray[1]);
				localHashMap.put("jwx", strArray[2]);
				localHashMap.put("jwy", strArray[3]);

				this.historyRows.add(localHashMap);
			}
		}catch (NullPointerException localNullPointerException){
			localNullPointerException.printStackTrace();
		}
		SimpleAdapter localSimpleAdapter = new SimpleAdapter(this, this.historyRows, R.layout.result_item, new String[] { "name", "address" }, new int[] { R.id.poi_name, R.id.poi_address });

		paramListView.setAdapter(localSimpleAdapter);
	}

	protected void onCreate(Bundle paramBundle){
		super.onCreate(paramBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_result);

		this.titleView = ((TextView)findViewById(R.id.historylabel));
		this.historyListView = ((ListView)findViewById(R.id.historyList));
		this.historySet = TextFiles.readLines(this.historyPath);
		try{
			// If the file is missing, favoriteLines keeps its earlier static value. On the first
			// open that value is null.
			BufferedReader localBufferedReader1 = new BufferedReader(new InputStreamReader(new FileInputStream(this.historyPath)));
			try{
				try{
					favoriteLines = new ArrayList();
					for (String str = localBufferedReader1.readLine(); 
							str != null; 
							str = localBufferedReader1.readLine()){
						favoriteLines.add(str);
					}
					localBufferedReader1.close();
				}catch (IOException localIOException){
					localIOException.printStackTrace();
				}
			}catch (NullPointerException localNullPointerException){
				localNullPointerException.printStackTrace();
			}
		}catch (FileNotFoundException localFileNotFoundException){
			localFileNotFoundException.printStackTrace();
		}
		
		this.titleView.setText("收藏栏");
		showHistory(this.historyListView, favoriteLines);
		this.historyListView.setOnItemClickListener(this.historyItemClickListener);
	}

}
