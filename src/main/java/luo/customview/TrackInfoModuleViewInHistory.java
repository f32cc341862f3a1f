/*
 * Inflates a label/value layout into this LinearLayout and arranges it by screen orientation:
 * stacked and centred in portrait, otherwise side by side with the label right-aligned against a
 * left-aligned value. The arrangement is reapplied on every configuration change, and the setters
 * forward text and size to the inner views.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import luo.speedometergpspro.R;

public class TrackInfoModuleViewInHistory extends LinearLayout
{
    private TextView labelView, dataView;
    private LinearLayout containerView;
    /**
     * Kept so updateOrientation can read the current configuration.
     */
    private Context context;

    public TrackInfoModuleViewInHistory(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void updateOrientation()
    {
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            containerView.setOrientation(LinearLayout.VERTICAL);
            labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            dataView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }else{
            containerView.setOrientation(LinearLayout.HORIZONTAL);
            labelView.setGravity(Gravity.RIGHT);
            dataView.setGravity(Gravity.LEFT);
        }
    }

    private void initView(Context context)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's views here, so lookups on the
        // returned view find them.
        View v = layoutInflater.inflate(R.layout.view_trackinfo_module_in_history, this);
        containerView = (LinearLayout) v.findViewById(R.id.view_container);
        labelView = (TextView) v.findViewById(R.id.label);
        dataView = (TextView) v.findViewById(R.id.data);
        // Must run after the lookups, since it uses all three views.
        updateOrientation();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }

    public void setTextData(String text)
    {
        dataView.setText(text);
    }

    public void setTextLabel(String text)
    {
        labelView.setText(text);
    }

    public void setTextSize(float size)
    {
        // Sizes are in pixels, with the label at 90% of the value: a size of 40 gives a 36 px
        // label.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.9f);
        dataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
