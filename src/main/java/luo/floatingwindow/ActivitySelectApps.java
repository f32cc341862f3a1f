/*
 * Lets the user choose which installed apps are kept in the selected-apps setting. The main list
 * shows the default map apps and previously selected apps that have a launcher activity; a
 * floating button opens a dialog with every other launcher activity. Both lists are built by
 * loadAppLists on a worker thread and handed to the UI thread with runOnUiThread, while
 * isReloading and isDialogLoading stop a second load from starting during one. Tapping a row
 * toggles its checkbox, saves the whole selection and asks a running AppDetectionService to reload
 * it.
 */
package luo.floatingwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import luo.speedometergps.BaseAppCompatActivity;
import luo.speedometergpspro.R;

public class ActivitySelectApps extends BaseAppCompatActivity {
    /**
     * Adapter of the main list; the dialog builds its own AppAdapter each time it opens.
     */
    private AppAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set before a worker starts and cleared on the UI thread in updateMapAppsAdapter, so swipes
     * during a load start no second thread.
     */
    private boolean isReloading = false;
    /**
     * Cleared only when the dialog is cancelled, so the button cannot start a second dialog load
     * until then.
     */
    private boolean isDialogLoading = false;
    /**
     * In-memory copy of the saved selection, changed by setAppSelected and written back whole
     * after each change.
     */
    private List<String> selectedPackages;
    private String TAG = "ActivitySelectApps";
    /**
     * Filled by loadAppLists: mapApps holds the matched entries in display order, otherApps every
     * launcher activity left over.
     */
    private List<ResolveInfo> otherApps;
    private List<ResolveInfo> mapApps;
    private FloatingActionButton showSelectDialogButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_apps);
        selectedPackages = FloatingSettings.getSelectedApps(this);
        RecyclerView list = (RecyclerView)findViewById(R.id.recyclerview);
        adapter = new AppAdapter();
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                ActivitySelectApps.this.onRefresh();
            }
        });
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent));
        // The spinner is shown before the first load and turned off by updateMapAppsAdapter.
        refreshLayout.setRefreshing(true);
        reloadMapApps();

        showSelectDialogButton = (FloatingActionButton)findViewById(R.id.show_select_dialog);
        showSelectDialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onSelectFabClicked(view);
            }
        });
    }

    private void onRefresh() {
        reloadMapApps();
    }

    private void reloadMapApps() {
        System.out.println(TAG + ":reloadMapApps");
        if(!isReloading) {
            isReloading = true;
            // The package query runs off the UI thread; views are only touched later in
            // updateMapAppsAdapter.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    loadMapAppsInBackground();
                }
            }).start();
        }
    }

    /**
     * Runs on the UI thread after a load, hands the new list to the adapter and re-allows reloads.
     */
    private void updateMapAppsAdapter() {
        adapter.setItems(mapApps);
        refreshLayout.setRefreshing(false);
        isReloading = false;
    }

    private void loadMapAppsInBackground() {
        loadAppLists(this);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateMapAppsAdapter();
            }
        });
    }

    /**
     * Defaults are removed from the selection first, so a package in both appears once, and the
     * display order is defaults followed by the remaining selected packages. Each package takes
     * the first launcher activity with that package name and removes it from the pool, so the
     * leftovers form otherApps. Example: defaults [A, B] and selected [B, C] give a selection of
     * [C] and an order of [A, B, C]; if B has no launcher activity, mapApps is [A, C].
     */
    private void loadAppLists(Context context) {

        List<String> defaultMapApps = FloatingSettings.getDefaultMapApps();
        System.out.println(TAG + ":defaultMapApps:" + defaultMapApps.toString());

        List<String> selectApps = FloatingSettings.getSelectedApps(context);
        System.out.println(TAG + ":selectApps:" + selectApps.toString());
        Iterator<String> itSelectApps = selectApps.iterator();
        while (itSelectApps.hasNext()) {
            String name = itSelectApps.next();
            System.out.println("itSelectApps.next()=" + name);
            if (PackageListUtils.contains(defaultMapApps, name)) {
                itSelectApps.remove();
            }
        }

        // A second getDefaultMapApps call serves as the base list and addAll appends to it, so
        // that method must return a list that accepts additions.
        List<String> allPackages = FloatingSettings.getDefaultMapApps();
        allPackages.addAll(selectApps);
        System.out.println(TAG + ":allDisplayApps:" + allPackages.toString());

        List<ResolveInfo> availableResolveInfoList = queryLauncherActivities(context);
        List<ResolveInfo> resultList = new ArrayList<>();
        Iterator<String> iterator = allPackages.iterator();
        while (iterator.hasNext()) {
            String packageName = iterator.next();
            Iterator<ResolveInfo> iter = availableResolveInfoList.iterator();
            while (iter.hasNext()) {
                ResolveInfo resolveInfo = iter.next();
                if (packageName.equals(resolveInfo.activityInfo.packageName)) {
                    resultList.add(resolveInfo);
                    iter.remove();
                    // Removing the matched entry from the pool keeps it out of otherApps; the
                    // break allows one match per package.
                    iterator.remove();
                    break;
                }
            }
        }
        mapApps = resultList;
        System.out.println(TAG + ":mMapAppsList:" + mapApps.toString());

        otherApps = availableResolveInfoList;
        System.out.println(TAG + ":mOtherAppsList:" + otherApps.toString());
    }

    /**
     * Returns activities that answer ACTION_MAIN with CATEGORY_LAUNCHER, the ones a launcher
     * shows; loadAppLists later trims this list in place.
     */
    private List<ResolveInfo> queryLauncherActivities(Context context) {
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager manager = context.getPackageManager();
        result = manager.queryIntentActivities(intent, 0);
        return result;
    }

    /**
     * The spinner stays on until showSelectDialog hides it.
     */
    private void onSelectFabClicked(View view) {
        refreshLayout.setRefreshing(true);
        prepareSelectDialog();
    }

    private void prepareSelectDialog() {
        if(!isDialogLoading) {
            isDialogLoading = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    loadOtherAppsForDialog();
                }
            }).start();
        }
    }

    /**
     * Reruns the full loadAppLists so otherApps reflects the latest selection; this also replaces
     * mapApps without refreshing the main adapter.
     */
    private void loadOtherAppsForDialog() {
        this.loadAppLists(this);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A screen the user has left gets no dialog.
                if (!isFinishing()) {
                    showSelectDialog();
                }
            }
        });
    }

    /**
     * The dialog gets a fresh adapter over otherApps; ticks in it are saved at once through
     * setAppSelected.
     */
    private void showSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_apps);
        builder.setIcon(R.drawable.ic_apps_white_48px);
        View controlView = LayoutInflater.from(this).inflate(R.layout.dialog_select_app, null);
        RecyclerView recycler = (RecyclerView) controlView.findViewById(R.id.recyclerview);
        AppAdapter appAdapter = new AppAdapter();
        recycler.setAdapter(appAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        appAdapter.setItems(otherApps);

        builder.setView(controlView);
        final AlertDialog dialog = builder.create();
        // Only cancelling is hooked, as by the back key or a touch outside; it is the one path
        // that clears isDialogLoading.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onSelectDialogDismissed(dialogInterface);
            }
        });
        dialog.show();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Reloads the main list, since ticks in the dialog may have added apps to it.
     */
    private void onSelectDialogDismissed(DialogInterface dialogInterface) {
        refreshLayout.setRefreshing(true);
        reloadMapApps();
        isDialogLoading = false;
    }

    /**
     * Entries without a package name are ignored. Checking adds the package and unchecking removes
     * one occurrence; the whole list is then saved, and AppDetectionService is told to reload only
     * if an instance exists.
     */
    private void setAppSelected(ResolveInfo resolveInfo, boolean selected) {
        String packageName = resolveInfo.activityInfo.packageName;
        if(packageName != null && !packageName.isEmpty()) {
            if (selected) {
                selectedPackages.add(packageName);
            } else {
                selectedPackages.remove(packageName);
            }
            FloatingSettings.setSelectedApps(this, selectedPackages);
            if(AppDetectionService.getInstance()!=null) {
                AppDetectionService.getInstance().reloadSelectedApps();
            }
        }
    }

    /**
     * Binds ResolveInfo entries to rows with icon, label, package name and checkbox; stable ids
     * are turned on, so getItemId must give the same id for the same entry.
     */
    class AppAdapter extends RecyclerView.Adapter {

        private List<ResolveInfo> items;
        private PackageManager packageManager;

        public AppAdapter() {
            super();
            setHasStableIds(true);
            items = new ArrayList<ResolveInfo>();
            packageManager = getPackageManager();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAppViewHolder(parent, viewType);
        }

        public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.list_item_app, parent, false);
            return new AppViewHolder(view);
        }

        /**
         * A null list becomes an empty one; otherwise the caller's list is held directly rather
         * than copied.
         */
        public void setItems(List<ResolveInfo> resolveInfos) {
            if (resolveInfos == null) {
                items = new ArrayList<ResolveInfo>();
            }else{
                items = resolveInfos;
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAppItem((AppViewHolder) holder, position);
        }
        /**
         * The checkbox state is read from the saved selection on every bind rather than from
         * selectedPackages. This app's own package is always shown unchecked and disabled.
         */
        public void bindAppItem(AppViewHolder holder, int position) {
            ResolveInfo item = items.get(position);
            holder.iconView.setImageDrawable(item.loadIcon(packageManager));
            holder.nameView.setText(item.loadLabel(packageManager));
            String packageName = item.activityInfo.packageName;
            holder.packageView.setText(packageName);
            List<String> selectPackages = FloatingSettings.getSelectedApps(ActivitySelectApps.this);
            holder.checkBox.setChecked(PackageListUtils.contains(selectPackages,packageName));
            if(item.activityInfo.packageName.equals("luo.speedometergpspro")) {
                holder.checkBox.setChecked(false);
                holder.checkBox.setEnabled(false);
            }else {
                holder.checkBox.setEnabled(true);
            }
        }
        @Override
        public int getItemCount() {
            return items.size();
        }
        @Override
        public long getItemId(int position) {
            ResolveInfo item = items.get(position);
            // Ids come from the package name's hash, so a row keeps its id across reloads.
            return item.activityInfo.packageName.hashCode();
        }

        class AppViewHolder extends RecyclerView.ViewHolder{
            ImageView iconView;
            TextView nameView;
            TextView packageView;
            CheckBox checkBox;
            public AppViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView)itemView.findViewById(R.id.image_app);
                nameView = (TextView)itemView.findViewById(R.id.text_name);
                packageView = (TextView)itemView.findViewById(R.id.text_desc);
                checkBox = (CheckBox)itemView.findViewById(R.id.checkbox);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onItemClicked(view);
                    }
                });
            }

            /**
             * Rows for this app's own package ignore clicks. Otherwise the checkbox is toggled
             * first and its new state saved, so the box and the setting agree.
             */
            private void onItemClicked(View view) {
                int position = getAdapterPosition();
                // the item may be gone while the list is being refreshed
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if(!items.get(position).activityInfo.packageName.equals("luo.speedometergpspro")) {
                    checkBox.toggle();
                    setAppSelected(items.get(position), checkBox.isChecked());
                }
            }
        }
    }

}
