/*
 * Factory that lets ViewModelProvider build DeviceSearchViewModel with the device manager and
 * lifecycle owner it needs, since that class has no no-argument constructor.
 */
package com.zalnedex.flextune.viewmodel.factory;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zalnedex.flextune.repository.DeviceViewModel;
import com.zalnedex.flextune.viewmodel.DeviceSearchViewModel;

public class DeviceSearchViewModelFactory implements ViewModelProvider.Factory {
    protected DeviceViewModel manager;
    protected LifecycleOwner owner;

    public DeviceSearchViewModelFactory(DeviceViewModel manager, LifecycleOwner owner){
        this.manager = manager;
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass){
        // ViewModelProvider calls this only when its store has no instance yet, so a later
        // caller's owner is not used.
        return (T) new DeviceSearchViewModel(manager, owner);
    }
}
