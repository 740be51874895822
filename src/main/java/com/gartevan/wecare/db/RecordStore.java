package com.gartevan.wecare.db;

import com.gartevan.wecare.model.OperateRecord;

import java.util.List;

/**
 * Where the footprint notice switches of each child are kept.
 */
public interface RecordStore {
	List<OperateRecord> queryByChildId(String childId);
}
