/*
 * Lists the rows of the local family table by name, ordered by _id. It opens FamilyModifyActivity
 * with action 1 for a new member, or with action 2 plus the chosen Family. The table is read again
 * in every onResume, so changes made on the edit screen show on return. families and the adapter's
 * names are filled together, so one list position indexes both.
 */
package com.gartevan.wecare.userinfo;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.database.DatabaseHelper;
import com.gartevan.wecare.model.Family;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The family members kept in the local table family: add opens an empty FamilyModifyActivity, a member opens it
 * with that member.
 */
public class UserFamilyActivity extends WeCareActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final List<Family> families = new ArrayList<Family>();
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_family);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before reloading, so a resume after the edit screen does not append a second
		// copy of every member.
		families.clear();
		List<String> names = new ArrayList<String>();
		SQLiteDatabase db = new DatabaseHelper(getApplicationContext()).getReadableDatabase();
		// The column order here fixes the indexes 0 to 4 read below; adding or reordering a column
		// means changing those getters too.
		Cursor cursor = db.query("family", new String[] { "_id", "name", "sex", "age", "height" }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			Family family = new Family();
			family.setId(cursor.getInt(0));
			family.setName(cursor.getString(1));
			family.setSex(cursor.getString(2));
			family.setAge(cursor.getString(3));
			family.setHeight(cursor.getString(4));
			families.add(family);
			// A null name still gets a row, shown as the unset text, so that positions stay
			// aligned with families.
			names.add(family.getName() == null ? getString(R.string.unset) : family.getName());
		}
		// Cursor and database are closed before the adapter is built; the adapter holds only the
		// copied names.
		cursor.close();
		db.close();
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.faimly_list_item, R.id.name, names));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.UserFamilyActivity_back));
			finish();
			break;
		case R.id.add:
			MobclickAgent.onEvent(this, getString(R.string.UserFamilyActivity_add));
			startActivity(new Intent(this, FamilyModifyActivity.class).putExtra("action", 1));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes families directly because names were added in the same order. Passing
		// the Family as an extra requires the model to be Serializable or Parcelable.
		startActivity(new Intent(this, FamilyModifyActivity.class).putExtra("action", 2).putExtra("family",
				families.get(position)));
	}
}
