/*
 * Declares how saved EqSettings rows are inserted, deleted and observed as LiveData lists.
 */
package com.zalnedex.flextune.dao;

import androidx.lifecycle.LiveData;

import com.zalnedex.flextune.model.EqSettings;

import java.util.List;

public interface SaveDao {
	void insert(EqSettings element);

	LiveData<List<EqSettings>> loadAll();

	void delete(EqSettings... elements);
}
