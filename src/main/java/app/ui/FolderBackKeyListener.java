/*
 * Makes the Back key move the shared FolderBrowser up one directory per press. At the browser's
 * root path the key is passed back to the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.File;

public class FolderBackKeyListener implements DialogInterface.OnKeyListener
{
    public final FolderBrowser folderBrowser;

    public FolderBackKeyListener(FolderBrowser folderBrowser)
    {
        this.folderBrowser = folderBrowser;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Only the key-down event is handled, so one press moves up one level rather than two.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            FolderBrowser fb = this.folderBrowser;
            // Returning false here lets the dialog's default Back handling run.
            if (fb.currentPath.equals(fb.rootPath))
            {
                return false;
            }
            else
            {
                // getParent drops the last path segment, so /storage/emulated/0/Music becomes
                // /storage/emulated/0 before refresh reloads the list.
                File parent = new File(this.folderBrowser.currentPath);
                this.folderBrowser.currentPath = parent.getParent();
                FolderBrowser.refresh(this.folderBrowser);
                return true;
            }
        }
        else
        {
            return false;
        }
    }
}
