/*
 * Shows each directory entry, a map keyed by name, phone and pastor, as three labeled lines in one
 * TextView, reusing recycled rows when given.
 */
package com.example.vamsi.bookcenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.vamsi.bookcenter.R;

import java.util.HashMap;
import java.util.List;

public class CustomLookupDirectoryAdapter extends BaseAdapter {
	  private Activity activity;
	  private LayoutInflater inflater;
	  /**
	   * Raw maps; each must hold non-null values under "name", "phone" and "pastor", since getView
	   * calls toString on all three.
	   */
	  private List<HashMap> directoryItems;

	  public CustomLookupDirectoryAdapter(Activity activity, List<HashMap> directoryItems) {
	    this.activity = activity;
	    this.directoryItems = directoryItems;
	  }

	  @Override
	  public int getCount() {
	    return directoryItems.size();
	  }

	  @Override
	  public Object getItem(int location) {
	    return directoryItems.get(location);
	  }

	  @Override
	  public long getItemId(int position) {
	    return position;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    if (inflater == null)
	      inflater = (LayoutInflater) activity
	          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A recycled view only needs its text replaced, as that is all the row shows.
	    if (convertView == null)
	      convertView = inflater.inflate(R.layout.lookupdirectorydetails, null);
	      
	      final HashMap m = directoryItems.get(position);
	      final TextView nameView = (TextView) convertView.findViewById(R.id.name);
	      m.get("name").toString();
	      // Example: name "A", phone "12" and pastor "B" give "Name: A\nPhone: 12\nPastor: B\n",
	      // ending in a newline.
	      String s1 = "Name: " + m.get("name").toString() + "\n";
	      s1 = s1 + "Phone: " +  m.get("phone").toString() + "\n";
	      s1 = s1 + "Pastor: " +  m.get("pastor").toString() + "\n";
	      
	      nameView.setText(s1);
	      return convertView;
	      
	  }
}
