/*
 * Shows saved favorites from a caret-separated text file as a list of names and addresses. The
 * file is read twice: once into favoriteSet through TextFiles.readLines, and once line by line
 * into the static favoriteLines list, which feeds the displayed rows. The row maps also keep the
 * coordinates under jwx and jwy. Item clicks go to a listener holding this activity.
 */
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
	/**
	 * Static, so lines from the last successful load stay available across instances.
	 */
	private static List favoriteLines = null;
	private TextView titleView = null;
	private ListView favoriteListView = null;
	private Set favoriteSet = null;
  private String favoritePath = "/sdcard/ixdaza/favorites/favorite.txt";
  List favoriteRows = new ArrayList();

	private AdapterView.OnItemClickListener favoriteItemClickListener = new FavItemClickListener(this);

	/**
	 * Rows add to favoriteRows and are never cleared. A null list is caught as NullPointerException
	 * and gives an empty list. A line with fewer than four fields throws, because only the null
	 * case is caught.
	 */
	private void showFavorites(ListView listView, List favoritelines) {
		try
		{
			for (Iterator it = favoritelines.iterator(); it.hasNext();) {
				String line = String.valueOf(it.next());
				// The caret is escaped because split takes a regular expression. For example,
				// "A^B^1^2" gives four fields.
				String[] fields = line.split("\\^");
				System.out.println("strTmp");
				HashMap row = new HashMap();
				row.put("name", fields[0]);
				row.put("address", fields[1]);
				row.put("jwx", fields[2]);
				row.put("jwy", fields[3]);

				this.favoriteRows.add(row);
			}
		}catch (NullPointerException e){
			e.printStackTrace();
		}
		// Only name and address are bound to views. jwx and jwy stay in the row maps only.
		SimpleAdapter adapter = new SimpleAdapter(this, this.favoriteRows, R.layout.result_item, new String[] { "name", "address" }, new int[] { R.id.poi_name, R.id.poi_address });

		listView.setAdapter(adapter);
	}

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_result);

		this.titleView = ((TextView)findViewById(R.id.historylabel));
		this.favoriteListView = ((ListView)findViewById(R.id.historyList));
		this.favoriteSet = TextFiles.readLines(this.favoritePath);
		// If the file cannot be opened, favoriteLines keeps its previous value, which is null
		// until a load succeeds, and showFavorites lists that.
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.favoritePath)));
			try{
				try{
					favoriteLines = new ArrayList();
					for (String line = reader.readLine(); 
							line != null; 
							line = reader.readLine()){
						favoriteLines.add(line);
					}
					// close is reached only when every line was read. An IOException skips it.
					reader.close();
				}catch (IOException e){
					e.printStackTrace();
				}
			}catch (NullPointerException e){
				e.printStackTrace();
			}
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}
		
		this.titleView.setText("收藏栏");
		showFavorites(this.favoriteListView, favoriteLines);
		this.favoriteListView.setOnItemClickListener(this.favoriteItemClickListener);
	}

}
