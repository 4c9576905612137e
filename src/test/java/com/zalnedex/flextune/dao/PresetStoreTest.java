/*
 * Runs the preset DAO against the app database. A preset inserted through the shared database
 * executor appears in the observed loadAll list. Inserting a copy with the same name replaces that
 * row instead of adding a second one. Deleting the copy then empties the list.
 */
package com.zalnedex.flextune.dao;

import static com.zalnedex.flextune.stubs.StartApp.settle;
import static org.junit.Assert.assertEquals;

import androidx.lifecycle.LiveData;

import com.zalnedex.flextune.database.AppDatabase;
import com.zalnedex.flextune.model.EqSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresetStoreTest {
    @Test
    public void insertedPresetsAreListedReplacedByNameAndDeleted() throws Exception {
        SaveDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getSaveDao();
        List<List<EqSettings>> seen = new ArrayList<>();
        LiveData<List<EqSettings>> all = dao.loadAll();
        // observeForever keeps the LiveData active without a lifecycle owner, so its value is
        // refreshed after each write; seen collects every list it emits.
        all.observeForever(seen::add);

        EqSettings preset = new EqSettings();
        preset.setName("Hall");
        preset.setBass(4f);
        // get() blocks until the insert has run on the executor, and settle then gives the
        // LiveData time to deliver the new list before getValue is read.
        AppDatabase.executor.submit(() -> dao.insert(preset)).get();
        settle(300);
        EqSettings stored = all.getValue().get(0);
        assertEquals("Hall", stored.name);
        assertEquals(4f, stored.sub, 0f);
        // Only the name and bass were set, yet f4 reads back 10000, so unset fields keep the
        // EqSettings defaults; the bass set by setBass is stored in sub.
        assertEquals(10000f, stored.f4, 0f);

        // The copy keeps the name "Hall", so its insert leaves one row whose sub is now 9.
        EqSettings louder = new EqSettings(preset);
        louder.setBass(9f);
        AppDatabase.executor.submit(() -> dao.insert(louder)).get();
        settle(300);
        assertEquals(1, all.getValue().size());
        assertEquals(9f, all.getValue().get(0).sub, 0f);

        AppDatabase.executor.submit(() -> dao.delete(louder)).get();
        settle(300);
        assertEquals(0, all.getValue().size());
    }
}
