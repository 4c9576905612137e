/*
 * Factory that builds DeviceListViewModel from a repository and lifecycle owner, since that class
 * has no no-argument constructor for ViewModelProvider to use.
 */
package com.zalnedex.flextune.viewmodel.factory;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zalnedex.flextune.repository.Repository;
import com.zalnedex.flextune.viewmodel.DeviceListViewModel;

public class DeviceListViewModelFactory implements ViewModelProvider.Factory {
    protected Repository manager;
    protected LifecycleOwner owner;

    public DeviceListViewModelFactory(Repository manager, LifecycleOwner owner){
        this.manager = manager;
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Any requested class gets a DeviceListViewModel back through an unchecked cast.
        return (T) new DeviceListViewModel(manager, owner);
    }
}
