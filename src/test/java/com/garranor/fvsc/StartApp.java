package com.garranor.fvsc;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric from its launcher, FvscActivity, with the stand-in core of
 * stubs/fvsc, and prints what it shows: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		AppHost host = new AppHost();
		FvscActivity app = host.app.get();
		TabHost tabs = app.getTabHost();
		System.out.println("FvscActivity started; FvscService created the core: " + FvscManager.getLc());
		System.out.println("Database open: " + app.getDataBase().isOpen());
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			TextView label = tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			System.out.println("Tab " + label.getText() + (tabs.getCurrentTab() == i ? "  (shown)" : ""));
		}
		print(FvscChooseMode.instance().getWindow().getDecorView(), "  ");
	}

	/** The views on screen, an image button with the name of its picture. */
	private static void print(View view, String indent) {
		String what = view.getClass().getSimpleName();
		if (view.getId() > 0 && view.getId() >> 24 == 0x7f)
			what += " " + view.getResources().getResourceEntryName(view.getId());
		if (view instanceof ImageButton)
			what += " [" + view.getResources().getResourceEntryName(
					shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId()) + "]";
		System.out.println(indent + what);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
