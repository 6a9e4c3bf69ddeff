package gears.widget.animclock;

import android.app.Activity;
import android.os.Bundle;

/** Help screen opened from the widget settings. */
public class Tutorial extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// WidgetConfigTest expects help_text in a text view inside this layout's scroll view.
		setContentView(R.layout.tutorial);
	}
}
