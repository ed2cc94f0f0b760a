package stubserver;

import static com.obdera.chinaacc.bank.caishui.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import com.obdera.chinaacc.bank.caishui.app.dao.LocalDataStore;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.chinaacc.bank.caishui.app.net.AreaLoader;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server replacement answers the app's own signed area request, and the app stores what it computed from areas.tsv. */
@RunWith(RobolectricTestRunner.class)
public class LawServerTest {

    @Test
    public void areaLoaderStoresTheServersAreaList() throws Exception {
        LawServer.start();
        Context context = RuntimeEnvironment.getApplication();
        List<Message> messages = new ArrayList<>();
        new AreaLoader(messages::add, context).loadAreas();
        assertTrue(idleUntil(() -> !messages.isEmpty()));
        assertEquals(100, messages.get(0).what);

        long rows = Files.lines(Paths.get("stubs/server/data/areas.tsv")).filter(l -> !l.startsWith("#")).count() - 1;
        List<Province> stored = new LocalDataStore(context).listProvinces();
        assertEquals(rows, stored.size());
        Province beijing = null;
        for (Province p : stored) {
            if (p.getProvinceName().equals("北京")) {
                beijing = p;
            }
        }
        assertEquals(1, beijing.getProvinceId());
        assertEquals("beijing", beijing.getProvinceEname());
    }
}
