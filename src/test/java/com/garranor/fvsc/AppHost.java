package com.garranor.fvsc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garranor.fvsc.core.FvscCore;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part under Robolectric: starts the app from its launcher FvscActivity, creates the
 * service and the activities that the app asks Android for, and lets time pass so that the core's
 * loop runs.
 */
final class AppHost {
	final ActivityController<FvscActivity> app;
	final ServiceController<FvscService> service;

	AppHost() {
		app = Robolectric.buildActivity(FvscActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		service = Robolectric.buildService(FvscService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
	}

	/** Lets ms pass on the main thread: the core's loop runs every 30 ms. */
	static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		pass(100);
	}

	/** The activity that the app asked Android to start, not yet created. */
	static <T extends Activity> ActivityController<T> next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("started " + intent);
		return Robolectric.buildActivity(type, intent);
	}

	static <T extends Activity> T started(Class<T> type) {
		return next(type).setup().get();
	}

	/** From now on, each call that the screens make on the core, "name [args]", before it goes on. */
	final List<String> calls = new ArrayList<String>();

	void recordCalls() throws Exception {
		Field lc = FvscManager.class.getDeclaredField("mLc");
		lc.setAccessible(true);
		final FvscCore core = (FvscCore) lc.get(null);
		lc.set(null, Proxy.newProxyInstance(FvscCore.class.getClassLoader(), new Class<?>[] { FvscCore.class },
				(proxy, method, args) -> {
					if (!method.getName().equals("android_fvsc_loop"))
						calls.add(method.getName() + " " + Arrays.toString(args));
					return method.invoke(core, args);
				}));
	}

	/** Wi-Fi on with the address ip, or off for null, as the screens see it. */
	static void wifi(String ip) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ip != null)
			shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		for (Context screen : new Context[] { FvscChooseMode.instance(), FvscCamListActivity.instance() }) {
			if (screen == null)
				continue;
			WifiManager wifi = (WifiManager) screen.getSystemService(Context.WIFI_SERVICE);
			wifi.setWifiEnabled(ip != null);
			shadowOf(wifi).setConnectionInfo(info);
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Long-presses line `line` of the camera list and picks `entry` from its menu. */
	static void menu(int line, String entry) {
		FvscCamListActivity.instance().getListView().getChildAt(line).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter entries = menu.getListView().getAdapter();
		for (int i = 0; i < entries.getCount(); i++)
			if (entries.getItem(i).toString().equals(entry)) {
				shadowOf(menu).clickOnItem(i);
				pass(100);
				return;
			}
		throw new AssertionError(entry + " is not in the menu");
	}

	/** Answers the dialog on show with its first button. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pass(100);
	}

	/** The camera list's lines as they show: "first line / second line". */
	static List<String> lines() {
		ListView list = FvscCamListActivity.instance().getListView();
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			lines.add(((TextView) row.findViewById(R.id.cam_name_mac)).getText() + " / "
					+ ((TextView) row.findViewById(R.id.cam_status_ip)).getText());
		}
		return lines;
	}
}
