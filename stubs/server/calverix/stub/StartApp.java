// Stands in for the device that starts the app: runs the backend stand-in, launches the app's launcher
// activity in Robolectric (the app's host here), lets the splash hand over, prints the screen and saves a
// screenshot. Run by the README's start command: mvn -B test -Dtest=StartApp
package calverix.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		CalverixServer server = CalverixServer.start(0);
		System.setProperty("calverix.server", server.baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// the first start shows the guide once; the start after it is the splash
		Activity first = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("first start: " + shadowOf(first).getNextStartedActivity().getComponent().getShortClassName());
		Activity splash = Robolectric.buildActivity(first.getClass(), launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// Unlike a device, Robolectric only records an activity that another activity starts and
		// does not launch it, so the next activity is built here from the recorded intent.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		ListView list = find(main.getWindow().getDecorView());
		for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() < 3); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("activity: " + main.getClass().getName());
		ListAdapter rows = list.getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++)
			System.out.println("row " + i + ": " + text(rows.getView(i, null, list)).trim().replace('\n', ' '));
		View root = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
		server.stop();
	}

	private static ListView find(View v) {
		if (v instanceof ListView && v.getVisibility() == View.VISIBLE)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = find(((ViewGroup) v).getChildAt(i));
			if (l != null)
				return l;
		}
		return null;
	}

	private static String text(View v) {
		String s = v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}
}
