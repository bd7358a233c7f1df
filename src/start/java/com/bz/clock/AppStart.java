package com.bz.clock;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: what the phone does when the app's icon is tapped, with the server stand-in running.
 * Run by the README's start command (not by mvn test); prints what the main screen shows and
 * saves a screenshot of it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// boot comes before launch so the app starts from cleared statics and a running server, as
		// on a fresh install.
		PhoneHost.boot();
		PhoneHost.launch();
		// The splash waits 3 s before it opens the main screen.
		Thread.sleep(3100);
		// Lets the splash's delayed step and the first requests run.
		PhoneHost.settle();
		// Throws unless exactly ActAlarmMain was the activity started.
		ActAlarmMain main = PhoneHost.next(ActAlarmMain.class);
		// The push binding that ActInit started registers the user and syncs.
		PhoneHost.runServices();
		// A service may start ActAlarmMain again. The open controller then gets the intent, and
		// that activity is used.
		ActAlarmMain shown = PhoneHost.next();
		if (shown != null) {
			main = shown;
		}

		ListView list = main.findViewById(R.id.lvmain);
		System.out.println("main screen: " + (main.findViewById(R.id.show_frist).getVisibility() == View.VISIBLE
				? "first-run guide over the list" : "list"));
		System.out.println("list: " + (list.getVisibility() == View.VISIBLE ? list.getCount() + " alarms"
				: "empty (" + (main.findViewById(R.id.show_left).getVisibility() == View.VISIBLE ? "my alarms"
						: "other alarms") + ")"));
		System.out.println("menu: " + ((TextView) main.findViewById(R.id.tv_number)).getText() + " / "
				+ ((TextView) main.findViewById(R.id.tv_nickname)).getText());

		main.findViewById(R.id.show_frist).performClick();
		View root = main.getWindow().getDecorView();
		// Measured and laid out by hand at a fixed 480x800 so draw has a size that matches the
		// bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target/main-screen.png");
		// FileOutputStream does not create directories, so target/ must exist. The stream is
		// closed even if compress fails.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
