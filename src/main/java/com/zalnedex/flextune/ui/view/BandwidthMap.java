/*
 * Two-way map between the three bandwidth selection view ids and their bandwidth values, so a
 * chosen id gives a value and a value gives back its id.
 */
package com.zalnedex.flextune.ui.view;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import com.zalnedex.flextune.R;

public class BandwidthMap {
    public static final BiMap<Integer, Float> bandwidths = HashBiMap.create();
    static{
        bandwidths.put(R.id.bandwidth_selection_1, 1.5f);
        bandwidths.put(R.id.bandwidth_selection_2, 2.0f);
        bandwidths.put(R.id.bandwidth_selection_3, 2.5f);
    }
}
