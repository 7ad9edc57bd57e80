/*
 * Shows the favorites file as a list of name and address rows through FavoriteAdapter. onCreate
 * reads the file into the static favoriteSet through TextFiles.readLines, then again line by line
 * into favoriteItems, and builds rows from those lines. The intent extra "whichForm" is stored in
 * formName. activityContext points to the live instance, and onDestroy clears it only if it still
 * points to this one.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaza.adapter.FavoriteAdapter;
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

public class FavoriteActivity extends Activity {
	public static Set favoriteSet = null;
	private static List favoriteItems = null;
	private ListView favoriteListView = null; 
	public static Context activityContext = null;
	String formName = "";
	private TextView titleView = null;
	private Button mapButton = null;
	private Button clearButton = null;
    private String favoritePath = "/sdcard/ixdaza/favorites/favorite.txt";
    /**
     * Static, and cleared at the start of each showFavorites call, so rows left by an earlier
     * instance are not shown twice.
     */
    private static ArrayList favoriteRows = new ArrayList();
    
	private void showFavorites(ListView listView, List favoriteItems)
	{
		this.favoriteRows.clear();
		try
		{
			for (Iterator it = favoriteItems.iterator(); it.hasNext(); )
			{
				String line = String.valueOf(it.next());
				// Only the first two caret-separated fields are used. A line with fewer than two
				// fields throws ArrayIndexOutOfBoundsException, which is not caught here.
				String[] fields = line.split("\\^");
				HashMap row = new HashMap();
				row.put("name", fields[0]);
				row.put("address", fields[1]);
				this.favoriteRows.add(row);
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		FavoriteAdapter favoriteResultAdapter = new FavoriteAdapter(this, this.favoriteRows, new String[] { "name", "address"}, new int[] { R.id.mapBtn, R.id.favoriteName, R.id.favoriteAddress, R.id.clearBtn});
		listView.setAdapter(favoriteResultAdapter);
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_ui);
		activityContext = this;
		this.formName = getIntent().getStringExtra("whichForm");
		
		this.favoriteListView = ((ListView)findViewById(R.id.favorite_List));
		// Static, so it holds the set read by the most recent onCreate.
		FavoriteActivity.favoriteSet = TextFiles.readLines(this.favoritePath);
		
		try{
			BufferedReader favoriteFile = new BufferedReader(new InputStreamReader(new FileInputStream(this.favoritePath)));
			try{
				try
				{
					// If the file cannot be opened, this block is skipped and favoriteItems keeps
					// its last value. showFavorites then lists those lines, or none on first use.
					favoriteItems = new ArrayList();
					for (String line = favoriteFile.readLine(); 
							line != null; 
							line = favoriteFile.readLine())
					{
						favoriteItems.add(line);
					}
					favoriteFile.close();
				}
				catch (IOException e){
					e.printStackTrace();
				}
			}
			catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		catch (FileNotFoundException e){
			e.printStackTrace();
		}
		showFavorites(this.favoriteListView, favoriteItems);

		this.favoriteListView.setOnItemClickListener(this.favoriteItemClickListener);

		
	}
	protected void onDestroy() 
	{
		super.onDestroy();
		// Without this check, an older instance destroyed later would clear the reference held for
		// a newer one.
		if (activityContext == this)
			activityContext = null;
	}
    /**
     * Declared after the methods but still initialised with the other fields, before onCreate sets
     * it on the list.
     */
    private AdapterView.OnItemClickListener favoriteItemClickListener = new FavoriteItemClickListener(this);
	
	
}
