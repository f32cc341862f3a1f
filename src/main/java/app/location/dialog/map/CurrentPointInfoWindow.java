/*
 * A LinearLayout that inflates the current-point info-window layout into itself and keeps
 * references to its text views and vehicle image. Those views show title, duration, speed,
 * altitude, distance, latitude and longitude. The constructor fills all references once. Each
 * setter then writes preformatted text, or an image resource, into exactly one of those views, so
 * callers format values themselves before passing them in.
 */
package app.location.dialog.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import luo.speedometergpspro.R;

public class CurrentPointInfoWindow extends LinearLayout
{

    public TextView title;
    public TextView duration;
    public TextView speed;
    public TextView altitude;
    public TextView distance;
    public TextView lat;
    public TextView lng;
    public ImageView vehicleImage;

    public CurrentPointInfoWindow(Context context)
    {
        super(context);
        // The layout is inflated directly into this view. Every field is looked up from it right
        // away, so the setters rely on these ids being present in the layout.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.infowindow_current_point_baidu, this);
        this.title = (TextView) rootView.findViewById(R.id.title);
        this.duration = (TextView) rootView.findViewById(R.id.content_duration);
        this.speed = (TextView) rootView.findViewById(R.id.content_speed);
        this.altitude = (TextView) rootView.findViewById(R.id.content_altitude);
        this.distance = (TextView) rootView.findViewById(R.id.content_distance);
        this.lat = (TextView) rootView.findViewById(R.id.content_lat);
        this.lng = (TextView) rootView.findViewById(R.id.content_lng);
        this.vehicleImage = (ImageView) rootView.findViewById(R.id.vehicle_image);
    }

    public void setAltitude(String text)
    {
        this.altitude.setText(text);
    }

    public void setDistance(String text)
    {
        this.distance.setText(text);
    }

    public void setDuration(String text)
    {
        this.duration.setText(text);
    }

    public void setLat(String text)
    {
        this.lat.setText(text);
    }

    public void setLng(String text)
    {
        this.lng.setText(text);
    }

    public void setSpeed(String text)
    {
        this.speed.setText(text);
    }

    public void setTitle(String text)
    {
        this.title.setText(text);
    }

    /**
     * resId is a drawable resource id; the image view loads and replaces its picture on every
     * call.
     */
    public void setVehicleImage(int resId)
    {
        this.vehicleImage.setImageResource(resId);
    }
}
