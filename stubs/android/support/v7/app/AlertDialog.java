// Stand-in for appcompat-v7's AlertDialog, which no registry here serves: its Builder holds only the
// members the app calls and hands them on to the platform's android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

public class AlertDialog {

	public static class Builder {
		private final android.app.AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new android.app.AlertDialog.Builder(context);
		}

		public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
			builder.setSingleChoiceItems(adapter, checkedItem, listener);
			return this;
		}

		/**
		 * Returns the platform dialog, not appcompat's AlertDialog.
		 */
		public android.app.AlertDialog show() {
			return builder.show();
		}
	}
}
