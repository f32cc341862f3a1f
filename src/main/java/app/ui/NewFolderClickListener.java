/*
 * Asks for a folder name in a text-input dialog, creates that folder inside the browser's current
 * path and moves the browser into it. An empty name or a failed creation shows a toast and leaves
 * the path unchanged.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import luo.speedometergpspro.R;
import common.text.view.format.StringUtils;

public class NewFolderClickListener implements View.OnClickListener
{
    public final FolderBrowser folderBrowser;

    public NewFolderClickListener(FolderBrowser folderBrowser)
    {
        this.folderBrowser = folderBrowser;
    }

    @Override
    public void onClick(View view)
    {
        // The field is final so the anonymous OK handler can read its text after the dialog
        // closes.
        final EditText input = new EditText(this.folderBrowser.context);
        new AlertDialog.Builder(this.folderBrowser.context)
                .setTitle(R.string.new_folder_name)
                .setView(input)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // After trimming, a name made only of spaces counts as empty and is rejected.
                    String newFolder = input.getText().toString().trim();
                    if (newFolder.equals(""))
                    {
                        Toast.makeText(NewFolderClickListener.this.folderBrowser.context, "Failed to create '" + newFolder + "' folder", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // An already existing folder counts as success
                    File newDir = new File(NewFolderClickListener.this.folderBrowser.currentPath + File.separator + newFolder);
                    // mkdir creates only one level, so a name such as "a/b" fails unless "a"
                    // already exists; the toast then shows the name.
                    if (!newDir.exists() && !newDir.mkdir())
                    {
                        Toast.makeText(NewFolderClickListener.this.folderBrowser.context, "Failed to create '" + newFolder + "' folder", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        String subFolder = StringUtils.concat(File.separator, newFolder);
                        FolderBrowser fb = NewFolderClickListener.this.folderBrowser;
                        // On success the browser enters the folder, so "/sdcard" plus "Maps"
                        // becomes "/sdcard/Maps", and refresh lists its subfolders.
                        fb.currentPath = fb.currentPath + subFolder;
                        FolderBrowser.refresh(NewFolderClickListener.this.folderBrowser);
                    }
                }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }
}
