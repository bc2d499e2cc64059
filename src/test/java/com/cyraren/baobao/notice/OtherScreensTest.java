/*
 * Robolectric tests that use NoPermissionActivity as a host for shared screen behaviour: its red
 * title bar with the "导入" action, the startActivity helpers that pass only the extras given to
 * each call, and the reason popup. The popup takes a key order, a key-to-text map, a preselected
 * key and a callback. It lists the texts, colours the preselected one red, limits its height to
 * two thirds of the screen and returns the key of the tapped row.
 */
package com.cyraren.baobao.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyraren.baobao.AppTestBase;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.activity.add.ChooseSexActivity;
import com.cyraren.baobao.personcontact.activity.add.NoPermissionActivity;
import com.cyraren.baobao.personcontact.activity.notice.NoticeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends AppTestBase {
	@Test
	public void noPermissionImportShowsToast() {
		NoPermissionActivity activity = Robolectric.buildActivity(NoPermissionActivity.class).setup().get();
		View bar = activity.findViewById(R.id.title_bar);
		// The title bar's background is a ColorDrawable, so its colour can be compared with the
		// index_red resource.
		assertEquals(activity.getResources().getColor(R.color.index_red), ((ColorDrawable) bar.getBackground()).getColor());
		TextView right = (TextView) bar.findViewById(R.id.view_right_text);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("导入", right.getText().toString());
		right.performClick();
		// Tapping the right-hand text shows a toast with the same text.
		assertEquals("导入", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startHelpersHandOnOnlyTheirOwnExtras() {
		NoPermissionActivity activity = Robolectric.buildActivity(NoPermissionActivity.class).setup().get();
		Bundle extras = new Bundle();
		extras.putString("cid", "7");
		// The bundle's "cid" must reach the started intent.
		activity.startActivity(ChooseSexActivity.class, extras, false);
		assertEquals("7", shadowOf(activity).getNextStartedActivity().getStringExtra("cid"));
		activity.startActivity(NoticeActivity.class, false);
		// A later start with no bundle must not carry the earlier call's "cid".
		assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("cid"));
	}

	/** The popup's window height. */
	private static int windowHeight(PopupWindow pop) {
		// Reads the height set on the popup's root view, which the cap check compares with two
		// thirds of the screen.
		return pop.getContentView().getRootView().getLayoutParams().height;
	}

	@Test
	public void reasonPopupReportsTheChosenKey() {
		NoPermissionActivity activity = Robolectric.buildActivity(NoPermissionActivity.class).setup().get();
		View anchor = activity.findViewById(R.id.title_bar);
		// Integer division comes first: a 1920-pixel screen gives 1920 / 3 * 2 = 1280.
		int cap = activity.getResources().getDisplayMetrics().heightPixels / 3 * 2;
		Map<String, String> reasons = new LinkedHashMap<String, String>();
		// Twelve reasons are enough to reach the height cap.
		for (int i = 1; i <= 12; i++) {
			reasons.put("k" + i, "原因" + i);
		}
		List<String> keys = new ArrayList<String>(reasons.keySet());
		// Reversing gives k12 down to k1, which shows that the popup follows the key list rather
		// than the map's own order.
		Collections.reverse(keys);
		final List<String> chosen = new ArrayList<String>();
		activity.showReasonPopwindow(anchor, keys, reasons, "k3", false, key -> chosen.add(key));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// Twelve rows are capped at exactly two thirds of the screen height.
		assertEquals(cap, windowHeight(pop));
		ListView list = (ListView) pop.getContentView().findViewById(R.id.listview);
		TextView first = (TextView) list.getAdapter().getView(0, null, list);
		// In the reversed order, k3 sits at position 12 - 3 = 9.
		TextView checked = (TextView) list.getAdapter().getView(9, null, list);
		assertEquals("原因12", first.getText().toString());
		assertEquals("原因3", checked.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.black), first.getCurrentTextColor());
		// Only the preselected row is red; the others are black.
		assertEquals(activity.getResources().getColor(R.color.index_red), checked.getCurrentTextColor());
		// Position 1 holds k11, so the callback gets the key, not the text "原因11", and the popup
		// then closes.
		list.performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("k11"), chosen);
		assertFalse(pop.isShowing());

		// without keys: the map's order; a short list keeps its own height
		Map<String, String> two = new LinkedHashMap<String, String>();
		two.put("b", "原因B");
		two.put("a", "原因A");
		// Without a key list, rows follow the LinkedHashMap's insertion order, so "b" comes before
		// "a".
		activity.showReasonPopwindow(anchor, two, "a", false, key -> chosen.add(key));
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Two rows stay below the cap and keep their natural, positive height.
		assertTrue(windowHeight(pop) > 0 && windowHeight(pop) < cap);
		list = (ListView) pop.getContentView().findViewById(R.id.listview);
		assertEquals("原因B", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		list.performItemClick(null, 0, 0);
		// The same callback list collects both choices in order.
		assertEquals(Arrays.asList("k11", "b"), chosen);
	}
}
