/*
 * Builds a panel from the itemeditor layout for one DrawableObject. The user can pick another
 * bitmap from the given resource IDs, flip the object's mirror flag, or ask for removal. Picking
 * and flipping change the object directly and then call listener.itemChanged. Remove only calls
 * listener.itemRemoved and leaves the caller to take the object away. Every callback is skipped
 * while listener is null.
 */
package com.garralio.vampire;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ItemEditor extends LinearLayout {
	public interface ItemEditorListener {
		public void itemChanged(DrawableObject obj);
		public void itemRemoved(DrawableObject obj);
	}
	
	private Integer[] myItems;
	private DrawableObject myObj;
	public ItemEditorListener listener;
	LayoutInflater mInflater;

	public ItemEditor(Context context, ViewGroup root, Integer[] items, DrawableObject obj) {
		super(context);
		myItems = items;
		myObj = obj;
		// If no entry matches obj.bmpId, the list starts at the first item. The Integer is
		// unboxed, so this compares values.
		int curInd = 0;
		for (int i=0; i<items.length; i++) {
			if (items[i] == obj.bmpId) {
				curInd = i;
				break;
			}
		}
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View editor = mInflater.inflate(R.layout.itemeditor, this);
		editor.setBackgroundColor(Color.BLACK);

		ListView lv = (ListView)findViewById(R.id.itemList);
		if (lv != null) {
			// Each row shows the image for its resource ID. Rows are reused through convertView,
			// so the image is always set again.
			lv.setAdapter(new ArrayAdapter<Integer>(getContext(), R.layout.itemedititem, items) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View row;
					if (convertView == null)
						row = mInflater.inflate(R.layout.itemedititem, null);
					else
						row = convertView;
					ImageView iv = (ImageView)row.findViewById(R.id.imageView);
					iv.setImageResource(myItems[position]);
					return row;
				}
			});
			// Scrolls the list so the object's current bitmap is in view.
			lv.setSelection(curInd);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The new bitmap is decoded and bmpId updated before the listener runs, so it
					// sees both kept in step.
					myObj.bmp = BitmapFactory.decodeResource(getResources(), myItems[position]);
					myObj.bmpId = myItems[position];
					if (listener != null)
						listener.itemChanged(myObj);
				}
			});
		}
		Button mirrorButton = (Button)findViewById(R.id.mirror);
		if (mirrorButton != null) {
			mirrorButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myObj.mirror = !myObj.mirror;
					if (listener != null)
						listener.itemChanged(myObj);
				}
			});
		}
		Button removeButton = (Button)findViewById(R.id.remove);
		if (removeButton != null) {
			removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.itemRemoved(myObj);
				}
			});
		}
		// The inflate call returns this panel, so this is the black background set above. An alpha
		// of 220 leaves it slightly see-through.
		getBackground().setAlpha(220);
	}

}
