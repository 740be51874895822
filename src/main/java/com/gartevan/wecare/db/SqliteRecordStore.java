/*
 * Reads a child's footprint notice switches through the inherited findFootprintSet and returns
 * them as OperateRecord objects, the form RecordStore callers ask for.
 */
package com.gartevan.wecare.db;

import android.content.Context;

import com.gartevan.wecare.database.SQlFootprintSetImpl;
import com.gartevan.wecare.model.FootprintReceiveSet;
import com.gartevan.wecare.model.OperateRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The footprint notice switches in the footprintset table of the app's database.
 */
public class SqliteRecordStore extends SQlFootprintSetImpl implements RecordStore {

	public SqliteRecordStore(Context context) {
		super(context);
	}

	@Override
	public List<OperateRecord> queryByChildId(String childId) {
		// The result is never null: when findFootprintSet returns null or no rows, an empty list
		// comes back.
		List<OperateRecord> records = new ArrayList<OperateRecord>();
		List<FootprintReceiveSet> sets = findFootprintSet(childId);
		if (sets != null) {
			for (FootprintReceiveSet set : sets) {
				// Only id, attribute, value and child id are copied into each new record.
				OperateRecord record = new OperateRecord();
				record.setId(set.getId());
				record.setAttribute(set.getAttribute());
				record.setAttribute_value(set.getAttribute_value());
				record.setChild_id(set.getChild_id());
				records.add(record);
			}
		}
		return records;
	}
}
