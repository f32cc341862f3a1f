/*
 * Moves into the tapped subfolder: reads its name from the dialog's list adapter, appends it to
 * the browser's current path and refreshes the list.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.io.File;

public class FolderItemClickListener implements DialogInterface.OnClickListener
{
    public final FolderBrowser folderBrowser;

    public FolderItemClickListener(FolderBrowser folderBrowser)
    {
        this.folderBrowser = folderBrowser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        ListView lw = ((AlertDialog) dialog).getListView();
        Object item = lw.getAdapter().getItem(which);
        // The adapter holds bare folder names, so a separator is added first: "/sdcard" plus
        // "Music" gives "/sdcard/Music".
        String folderName = File.separator + item;
        this.folderBrowser.currentPath = this.folderBrowser.currentPath + folderName;
        FolderBrowser.refresh(this.folderBrowser);
    }
}
