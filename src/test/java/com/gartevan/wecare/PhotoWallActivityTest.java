/*
 * Checks that the photo wall for WatchTest's child shows twelve stored photos and sends the
 * expected timestamps in its page requests.
 */
package com.gartevan.wecare;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.gartevan.wecare.watch.WatchTest;

import org.junit.Test;

import java.util.List;

import appserver.DataApi;
import appserver.Request;

public class PhotoWallActivityTest extends WatchTest {

	@Test
	public void listsTheDevicePhotosPageByPage() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Twelve one-byte photos, each with different content.
			DataApi.postPhoto(server, childId, new byte[] {(byte) i});
		}
		Intent intent = new Intent(context(), PhotoWallActivity.class).putExtra("child_id", childId);
		PhotoWallActivity wall = open(PhotoWallActivity.class, intent);
		ViewGroup refresh = (ViewGroup) ((ViewGroup) wall.findViewById(R.id.recyclerview)).getChildAt(0);
		// The view with the recyclerview id is a container whose first child holds the
		// RecyclerView as its last child.
		RecyclerView grid = (RecyclerView) refresh.getChildAt(refresh.getChildCount() - 1);
		// the first page fits on the screen, so its last photo shows and the next page is asked for at once
		idleUntil(() -> grid.getAdapter().getItemCount() == 12);
		List<Request> asked = server.store.requestsTo("childphone/ifc/getDevicePhoto.html");
		// Exactly two requests are expected: the first with an empty timestamp, the second with
		// the createTime of the store's third photo.
		assertEquals(2, asked.size());
		assertEquals("", asked.get(0).get("timestamp"));
		assertEquals(server.store.list("photo", childId).get(2).getString("createTime"), asked.get(1).get("timestamp"));
	}
}
