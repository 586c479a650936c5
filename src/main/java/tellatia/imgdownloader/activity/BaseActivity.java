/*
 * Base for the app's screens that clears a shared set of Rx disposables on destroy and listens on
 * the default EventBus only between resume and pause. While registered, a RequestPermissionEvent
 * starts a runtime permission request on the main thread, using the event's Num ordinal as the
 * request code. The result callback maps that code back to a Num and toasts its success string, or
 * a failure message.
 */
package tellatia.imgdownloader.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.Toast;

import tellatia.imgdownloader.event.RequestPermissionEvent;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {

    /**
     * Subclasses add their subscriptions here; clear() in onDestroy disposes them all and leaves
     * the container usable.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Makes viewGroup the whole content view, then inflates layoutResID and attaches it under the
     * child with parentID, which must exist inside viewGroup.
     */
    public void inflateLayoutInto(int layoutResID, ViewGroup viewGroup, int parentID) {
        super.setContentView(viewGroup);
        getLayoutInflater().inflate(layoutResID, viewGroup.findViewById(parentID), true);
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause keeps events from reaching an activity that is not in the
        // foreground.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RequestPermissionEvent event) {
        ActivityCompat.requestPermissions(this, event.getPermissions(), event.getNumOrdinal());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, from a cancelled request, counts as denied. Every request
        // answered here must use a Num ordinal as its code, since values()[requestCode] indexes by it.
        boolean allGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) allGranted = false;
        }
        if (allGranted) {
            Toast.makeText(this, getString(RequestPermissionEvent.getResourceId(RequestPermissionEvent.Num.values()[requestCode])), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Operation failed", Toast.LENGTH_LONG).show();
        }
    }
}
