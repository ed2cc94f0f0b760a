/*
 * Checks, on the database Robolectric provides, that DatabaseHelper's schema holds the thirteen
 * expected tables and that LocalDataStore saves, updates, lists and looks up provinces and writes
 * an organization row. setUp runs TestSupport.freshStart, which clears DatabaseHelper's static
 * instance, so getInstance builds a helper for this test's application. The test then reads
 * sqlite_master and LawOrganizationModel directly with rawQuery, so it checks what the store wrote
 * rather than what the store reads back.
 */
package com.obdera.chinaacc.bank.caishui.app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.bank.caishui.TestSupport;
import com.obdera.chinaacc.bank.caishui.app.db.DatabaseHelper;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.chinaacc.bank.caishui.search.model.OrgOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DatabaseHelper creates the app's tables; LocalDataStore writes and reads provinces and units. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataStoreTest {

    @Before
    public void setUp() throws Exception {
        // Must come before any DatabaseHelper.getInstance call here; otherwise getInstance could
        // hand back the helper an earlier test left in the static field.
        TestSupport.freshStart();
    }

    @Test
    public void createsTablesAndKeepsProvincesAndUnits() {
        Context ctx = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getDatabase();
        List<String> tables = new ArrayList<>();
        // The type filter keeps only tables, so indexes or views in sqlite_master don't enter the
        // list.
        Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        // containsAll passes with extra tables present; only these thirteen must exist.
        assertTrue(tables.containsAll(Arrays.asList("UPDATE_TABLE", "LatestLawModel", "LawSearchHistoryModel",
                "LawCategoryModel", "LawFavoriteModel", "UserModel", "BannerModel", "LawOrganizationModel",
                "LawRegionModel", "LawCategoryHistory", "LawMoreApp", "RecentlyChoiceArea", "DownLoadModel")));

        LocalDataStore store = new LocalDataStore(ctx);
        // A fresh store reports no regions, so the later true comes from the saves below.
        assertFalse(store.hasRegions());
        store.saveProvince(province(2, "天津", "tianjin"));
        // Id 1 is saved after id 2, yet list.get(0) below is id 1, so the listing does not follow
        // insertion order.
        store.saveProvince(province(1, "北京", "beijing"));
        // Saving an existing id updates that row instead of adding one.
        store.saveProvince(province(2, "天津市", "tianjin"));
        assertTrue(store.hasRegions());
        ArrayList<Province> list = store.listProvinces();
        // Three saves end in two rows, and row two carries the third save's name "天津市".
        assertEquals(2, list.size());
        assertEquals("北京", list.get(0).getProvinceName());
        assertEquals(2, list.get(1).getProvinceId());
        assertEquals("天津市", list.get(1).getProvinceName());
        // The id comes back as a String, and an unknown name gives "" rather than null.
        assertEquals("2", store.findProvinceId("天津市"));
        assertEquals("", store.findProvinceId("上海"));
        assertTrue(store.updateProvince(province(2, "天津", "tianjin")));

        store.saveOrganization(new OrgOption("7", "财政部"));
        // moveToFirst checks only the first row of the table.
        c = db.rawQuery("select orgID, orgName from LawOrganizationModel", null);
        assertTrue(c.moveToFirst());
        assertEquals("7", c.getString(0));
        assertEquals("财政部", c.getString(1));
        c.close();
    }

    /**
     * Builds a Province from id, name and ename only; other fields stay at their defaults.
     */
    private static Province province(int id, String name, String ename) {
        Province p = new Province();
        p.setProvinceId(id);
        p.setProvinceName(name);
        p.setProvinceEname(ename);
        return p;
    }
}
