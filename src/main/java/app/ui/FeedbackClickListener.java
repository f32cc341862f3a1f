/*
 * Opens the device's email chooser for a message to a fixed address when a view is clicked, and
 * titles the chooser with the app name.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import luo.speedometergpspro.R;

public class FeedbackClickListener implements View.OnClickListener
{

    public final Context context;

    public FeedbackClickListener(Context context)
    {
        super();
        this.context = context;
    }

    @Override
    public void onClick(View view)
    {
        // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle email.
        Uri uri = Uri.parse("mailto:developer@mail.example");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        this.context.startActivity(Intent.createChooser(it, context.getResources().getString(R.string.app_name)));
    }
}
