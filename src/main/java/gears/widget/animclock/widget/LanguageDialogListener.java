package gears.widget.animclock.widget;

import android.content.DialogInterface;

/** Handle language dialog selection. */
class LanguageDialogListener implements DialogInterface.OnClickListener {

    /**  Activity reference. */
    final WidgetConfig config;


    LanguageDialogListener(WidgetConfig c) {
        config = c;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The chosen index maps into languageCodes, whose text becomes the saved language value.
        config.languageValue.setText(config.languageCodes[which]);
        dialog.dismiss();
    }

}
