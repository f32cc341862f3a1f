/*
 * Click listener that opens a fixed Facebook page with an ACTION_VIEW intent, which the system
 * resolves to a browser or an app.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class FacebookClickListener implements View.OnClickListener
{

    public final Context context;

    public FacebookClickListener(Context context)
    {
        super();
        this.context = context;
    }

    @Override
    public void onClick(View view)
    {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleApp"));
        // Throws ActivityNotFoundException if no installed app can open the link.
        context.startActivity(it);
    }
}
