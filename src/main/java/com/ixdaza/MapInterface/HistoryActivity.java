/*
 * Shows each line of the saved history file as a row of a full-screen list. onCreate reads the
 * lines into a set and wraps each one in a map under the key "name". A SimpleAdapter then binds
 * that key to R.id.keyvalue in search_item rows, and row clicks go to HistoryItemClickListener.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixdaza.helper.TextFiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HistoryActivity extends Activity {
	
	private ListView listView=null;
	private Set historyItems=null;
	private TextView titleView=null;
	List historyData=new ArrayList();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_result);
		titleView=(TextView)findViewById(R.id.historylabel);
		listView=(ListView)findViewById(R.id.historyList);
		historyItems=TextFiles.readLines("/sdcard/ixdaza/favorites/history.txt");
		titleView.setText("历史记录");
		ListView listView=this.listView;
		Iterator it=historyItems.iterator();
		HashMap map=null;
        while(it.hasNext()){ 
        	Object o=it.next(); 
        	map = new HashMap();  
        	// Every element must be a String or this cast throws, and rows appear in the set's
        	// iteration order.
        	map.put("name",(String)o); 
        	historyData.add(map);
        }  
		ListAdapter adapter = new SimpleAdapter(HistoryActivity.this,historyData,R.layout.search_item,new String[] { "name"},new int[] {R.id.keyvalue });
         listView.setAdapter(adapter);
         listView.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener=new HistoryItemClickListener(this);
}
