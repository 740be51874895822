/*
 * Declares the storage operations for footprint receive settings: insert, update, lookup by child
 * and set type, lookup by child alone, all rows, and a count.
 */
package com.gartevan.wecare.database;

import com.gartevan.wecare.model.FootprintReceiveSet;

import java.util.List;

public interface SQlFootprintSet {

	long add(FootprintReceiveSet footprintSet);

	int updata(FootprintReceiveSet footprintSet);

	FootprintReceiveSet findFootprintSet(String childId, String setType);

	List<FootprintReceiveSet> findFootprintSet(String childId);

	List<FootprintReceiveSet> findAll();

	int findCount();
}
