/*
 * Click listener that opens the app's Play Store page through an ACTION_VIEW intent.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class PlayStoreClickListener implements View.OnClickListener
{

    public final Context context;

    public PlayStoreClickListener(Context context)
    {
        super();
        this.context = context;
    }

    @Override
    public void onClick(View view)
    {
        // The store page of this package.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // The system picks the store app or a browser, whichever can handle the link.
        context.startActivity(it);
    }
}
