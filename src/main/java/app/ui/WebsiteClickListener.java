/*
 * When the view is clicked, opens a fixed website in whatever app handles VIEW intents for web
 * links, using the context given at construction.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class WebsiteClickListener implements View.OnClickListener
{

    public final Context context;

    public WebsiteClickListener(Context context)
    {
        super();
        this.context = context;
    }

    @Override
    public void onClick(View view)
    {
        Context context = this.context;
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appsite.example"));
        context.startActivity(it);
    }
}
