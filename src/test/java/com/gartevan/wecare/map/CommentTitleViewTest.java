/*
 * Checks that the title bar swaps each side's text for a button once one is set, and that it
 * forwards clicks on both sides.
 */
package com.gartevan.wecare.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.R;

import org.junit.Test;

/** The title bar: each side shows its text or its button, and hands on the clicks given for them. */
public class CommentTitleViewTest extends AppTest {

	@Test
	public void eachSideShowsItsTextOrItsButtonAndHandsOnItsClicks() {
		CommentTitleView title = new CommentTitleView(context());
		title.setLeftText("Back");
		title.setRightText("Save");
		// Setting the right button hides the right text set just before it, while the left text
		// stays visible until the left button replaces it.
		title.setRightbtn(R.drawable.rightarrow);
		assertEquals(View.GONE, title.findViewById(R.id.comment_title_right_text).getVisibility());
		assertEquals(View.VISIBLE, title.findViewById(R.id.comment_title_left_text).getVisibility());
		title.setLeftbtn(R.drawable.back);
		assertEquals(View.GONE, title.findViewById(R.id.comment_title_left_text).getVisibility());
		assertEquals(View.VISIBLE, title.findViewById(R.id.comment_title_right).getVisibility());

		// Array slots let the lambdas record clicks, since any local a lambda captures must be
		// effectively final.
		boolean[] clicked = new boolean[2];
		title.setRightBtnClick(v -> clicked[0] = true);
		title.setLeftClick(v -> clicked[1] = true);
		title.findViewById(R.id.comment_title_right).performClick();
		title.findViewById(R.id.comment_title_left).performClick();
		assertTrue(clicked[0] && clicked[1]);
	}
}
