package tellatia.imgdownloader;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import tellatia.imgdownloader.activity.Main2Activity;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class).setup().get();
        assertNotNull(a.findViewById(R.id.edt_search));
    }
}
