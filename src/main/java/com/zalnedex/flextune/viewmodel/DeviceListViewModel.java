/*
 * View model that exposes the repository's preset list as LiveData and forwards add and remove
 * calls to that same repository.
 */
package com.zalnedex.flextune.viewmodel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalnedex.flextune.repository.Repository;
import com.zalnedex.flextune.model.EqSettings;

import java.util.List;

public class DeviceListViewModel extends ViewModel {
    private Repository repository;
    private LiveData<List<EqSettings>> presets = new MutableLiveData<>();
    private LifecycleOwner owner;

    public DeviceListViewModel(Repository repository, LifecycleOwner owner) {
        this.repository = repository;
        this.owner = owner;
        // This replaces the field's initial holder, so getPresets returns the repository's own
        // LiveData.
        this.presets = repository.getEntities();
    }

    /**
     * Writes go straight to the repository and reach getPresets only through its LiveData.
     */
    public void addPreset(EqSettings preset){ repository.insert(preset); }

    public LiveData<List<EqSettings>> getPresets(){
        return presets;
    }

    public void removePreset(EqSettings preset){ repository.delete(preset);}

    public void clear() {}
}
