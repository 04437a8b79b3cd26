/*
 * Passes every touch on its view to one GestureDetector and maps the detected gestures onto four
 * empty hooks that subclasses override. A fling counts as a swipe only if it is mostly horizontal
 * and reaches at least 100 px and 100 px/s.
 */
package bmse.de.tesch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches into gestures: a horizontal fling into onSwipeLeft or onSwipeRight, a long press
 * into onSwipeLong and a double tap into onDblTap. The context may be null.
 */
public class OnSwipeTouchListener implements View.OnTouchListener
{
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener (Context context)
    {
        gestureDetector = new GestureDetector (context, new GestureDetector.SimpleOnGestureListener ()
        {
            @Override
            public boolean onDown (MotionEvent e)
            {
                // Claiming the down event makes onTouch return true, so the view keeps receiving
                // the rest of the gesture. Without the later events no fling, long press or double
                // tap can be detected.
                return true;
            }

            @Override
            public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                float dx = e2.getX () - e1.getX ();
                // A swipe from x 300 to 100 with no vertical movement gives dx -200. That is
                // mostly horizontal, long enough and fast enough, so onSwipeLeft runs.
                if (Math.abs (dx) < Math.abs (e2.getY () - e1.getY ()) || Math.abs (dx) < SWIPE_DISTANCE || Math.abs (velocityX) < SWIPE_VELOCITY)
                    return false;
                if (dx > 0)
                    onSwipeRight ();
                else
                    onSwipeLeft ();
                return true;
            }

            @Override
            public void onLongPress (MotionEvent e)
            {
                onSwipeLong ();
            }

            @Override
            public boolean onDoubleTap (MotionEvent e)
            {
                onDblTap ();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch (View v, MotionEvent event)
    {
        return gestureDetector.onTouchEvent (event);
    }

    public void onSwipeLeft ()
    {
    }

    public void onSwipeRight ()
    {
    }

    public void onSwipeLong ()
    {
    }

    public void onDblTap ()
    {
    }
}
