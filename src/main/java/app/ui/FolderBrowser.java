/*
 * Holds the state of a folder picker: a root path, the current path, and the list of subfolder
 * names that an inner adapter shows as rows. Listeners change currentPath and then call refresh,
 * which reloads items from disk, updates the path label and notifies the adapter. items, pathView
 * and adapter start null or unset and must be assigned before the first refresh. The list holds
 * only subfolder names, so callers join them onto currentPath themselves.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.AppHelper;
import luo.speedometergpspro.R;

public class FolderBrowser
{
	
	public interface FolderSelectionListener
	{
		void onFolderSelected(String path);
	}
	
	public class FolderAdapter extends BaseAdapter 
	{
		
		public class FolderViewHolder 
		{
			
			public ImageView icon;
			public TextView pathText;
			
		}
		
		public Context context;
		public List<String> items;
		public LayoutInflater inflater;
		
		public FolderAdapter(Context context, List<String> items) 
		{
			super();
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() 
		{
			return items.size();
		}

		@Override
		public Object getItem(int i) 
		{
			return items.get(i);
		}

		@Override
		public long getItemId(int i) 
		{
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			FolderViewHolder holder;
			View v;
			// Row views are recycled, and the holder stored as the tag means findViewById runs
			// only once per inflated row.
			if (convertView == null) 
			{
				holder = new FolderViewHolder();
				v = inflater.inflate(R.layout.list_item_select_folder, null);
				holder.icon = (ImageView) v.findViewById(R.id.img_folder);
				holder.pathText = (TextView) v.findViewById(R.id.text_path_folder);
				v.setTag(holder);
			} 
			else 
			{
				holder = (FolderViewHolder) convertView.getTag();
				v = convertView;
			}
			
			// Every row gets the same folder icon; only the name text differs.
			Drawable icn = AppHelper.loadDrawable(context, R.drawable.ic_folder);
			holder.icon.setBackground(icn);
			holder.pathText.setText(items.get(position));
			return v;
		}
		
	}
	
	public boolean enabled = true;
	public String rootPath = "";
	public String title = "";
	public String currentPath = "";
	public List<String> items = null;
	public Context context;
	public FolderSelectionListener listener = null;
	public FolderAdapter adapter = null;
	public TextView pathView;
	
	public FolderBrowser(Context context, String title, FolderSelectionListener listener) 
	{
		super();
		this.context = context;
		this.title = title;
		// The root starts as the external storage directory. The canonical form lets it match
		// currentPath as a string, and the absolute path is kept if canonicalization throws.
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		this.listener = listener;
		try 
		{
			rootPath = new File(rootPath).getCanonicalPath();
		} 
		catch (IOException e) 
		{
		}
	}

	public static void refresh(FolderBrowser browser) 
	{
		// The list is cleared and refilled in place rather than replaced, then the label and the
		// adapter are updated.
		browser.items.clear();
		browser.items.addAll(browser.listSubfolders(browser.currentPath));
		browser.pathView.setText(browser.currentPath);
		browser.adapter.notifyDataSetChanged();
	}

	public final List<String> listSubfolders(String directory) 
	{
		List<String> subfolders = new ArrayList<String>();
		try 
		{
			File f = new File(directory);
			// A missing path or a plain file gives an empty list. The catch also covers listFiles
			// failing on an unreadable directory.
			if (f.exists() && f.isDirectory()) 
			{
				for (File file : f.listFiles()) 
				{
					if (file.isDirectory()) 
					{
						subfolders.add(file.getName());
					}
				}
			}
		} catch (Exception e) 
		{
		}
		// The sort ignores case, so "alarms" comes before "DCIM".
		Collections.sort(subfolders, String.CASE_INSENSITIVE_ORDER);
		return subfolders;
	}
	
}
