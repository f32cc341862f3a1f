/*
 * A LinearLayout that inflates the Baidu info-window layout into itself and keeps the title and
 * content TextViews it contains. The setters change the text or visibility of one of the two
 * views, so callers can hide either line without rebuilding the window.
 */
package app.location.dialog.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import luo.speedometergpspro.R;

public class BaiduInfoWindow extends LinearLayout
{
    public TextView title;
    public TextView content;

    public BaiduInfoWindow(Context context)
    {
        super(context);
        // Inflating with this as the root attaches the layout's views to this LinearLayout, so
        // each findViewById lookup searches this window's own children.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.infowindow_baidu, this);
        this.title = (TextView) rootView.findViewById(R.id.info_title);
        this.content = (TextView) rootView.findViewById(R.id.info_content);
    }

    public void setContent(String text)
    {
        this.content.setText(text);
    }

    /**
     * v takes the View visibility constants, such as View.VISIBLE or View.GONE.
     */
    public void setContentVisibility(int v)
    {
        this.content.setVisibility(v);
    }

    public void setTitle(String text)
    {
        this.title.setText(text);
    }

    public void setTitleVisibility(int v)
    {
        this.title.setVisibility(v);
    }
}
