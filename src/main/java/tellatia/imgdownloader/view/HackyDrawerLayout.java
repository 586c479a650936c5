/*
 * Tracks the disallow-intercept flag that children request. For events with more than one pointer,
 * it clears that flag around the DrawerLayout dispatch and then restores it.
 */
package tellatia.imgdownloader.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Lets multi-touch events reach the drawer even while a child has disallowed
 * intercepting touch events.
 */
public class HackyDrawerLayout extends DrawerLayout {

    /**
     * Last value requested by a child, kept here because the flag is otherwise only passed up to
     * the superclass.
     */
    private boolean disallowIntercept = false;

    public HackyDrawerLayout(Context context) {
        super(context);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean returnValue;
        if ((ev.getPointerCount() > 1) && disallowIntercept) {
            // Calling the override updates the field too; setting true afterwards restores the
            // child's request for later events.
            requestDisallowInterceptTouchEvent(false);
            returnValue = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
        } else {
            returnValue = super.dispatchTouchEvent(ev);
        }

        return returnValue;
    }
}
