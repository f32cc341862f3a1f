/*
 * Watches touches on the map container and calls a listener when a press lasts more than 200 ms
 * from down to up. This lets the owner react after the user drags or long-presses the map. Every
 * event is still passed on to the children.
 */
package luo.customview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class MapContainerLayout   extends ConstraintLayout {

    public long lastDownTime =0L;

    public MapContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapUpdateListener updateListener;

    public void setUpdateMapAfterUserInterActionListener(MapUpdateListener listener){
        this.updateListener = listener;
    }

    public interface MapUpdateListener{
        void onUpdate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Uptime is monotonic, so changes to the wall clock cannot distort the press
                // duration.
                lastDownTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                long currentUpTime = SystemClock.uptimeMillis();
                // With a down at 1000 ms, an up at 1150 ms is ignored as a tap, while an up at
                // 1300 ms triggers onUpdate.
                if((currentUpTime -lastDownTime) > 200 && updateListener!=null){
                    updateListener.onUpdate();
                }
                break;

        }
        // Forwarded in every case, so the map keeps receiving all touches whether or not a
        // listener is set.
        return super.dispatchTouchEvent(ev);
    }
}
