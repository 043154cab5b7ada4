package com.dalsano.frenchsworld;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* Not a test: launches Main as the launcher does and prints the views on its screen (mvn test -Dtest=Start). */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		print(main.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// Views without an id print none.
		String id = view.getId() == View.NO_ID ? "" : " id=" + view.getResources().getResourceEntryName(view.getId());
		String[] visibility = { "visible", "invisible", "gone" };
		// VISIBLE, INVISIBLE and GONE are 0, 4 and 8, so dividing by 4 gives indices 0, 1 and 2.
		// For example, GONE is 8 / 4 = 2.
		System.out.println(indent + view.getClass().getName() + id + " " + visibility[view.getVisibility() / 4]);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
