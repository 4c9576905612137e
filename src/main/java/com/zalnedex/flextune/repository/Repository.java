/*
 * Stores and loads saved EqSettings through the DAO from AppDatabase. setContext and then setup
 * must run first, since setup opens the database and insert or delete use the DAO it sets. Inserts
 * and deletes run on AppDatabase.executor, off the caller's thread.
 */
package com.zalnedex.flextune.repository;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zalnedex.flextune.dao.SaveDao;
import com.zalnedex.flextune.database.AppDatabase;
import com.zalnedex.flextune.model.EqSettings;

import java.util.List;

public class Repository {
    private AppDatabase database;
    private static String TAG = Repository.class.getSimpleName();
    SaveDao dao;
    /**
     * Placeholder with no value until setup replaces it with the DAO's loadAll result. Observers
     * of the placeholder never see database rows, so call getEntities after setup.
     */
    private LiveData<List<EqSettings>> entities = new MutableLiveData<>();
    private Context context;
    private void insertEntity(EqSettings entity) {
        this.dao.insert(entity);
    }
    public void insert(EqSettings entity) {
        AppDatabase.executor.execute(() -> insertEntity(entity));
    }
    public LiveData<List<EqSettings>> getEntities() {
        return entities;
    }
    private void deleteEntity(EqSettings entity) {
        this.dao.delete(entity);
    }
    public void delete(EqSettings entity) {
        AppDatabase.executor.execute(() -> deleteEntity(entity));
    }
    public void setContext(Context context) {
        this.context = context;
    }

    public void setup() {
        Log.v(TAG, "Setup Database...");
        this.database = AppDatabase.getInstance(context);
        this.dao = this.database.getSaveDao();
        this.entities = this.dao.loadAll();
        Log.v(TAG, "Finished Setting Up Database...");
    }
}
