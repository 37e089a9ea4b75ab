/*
 * Shows a titled dialog holding a list of strings and a "use always" checkbox, placed just below
 * an anchor view when one is given. The constructor builds and shows the dialog at once, so a
 * caller sets the listener afterwards on the returned object. A pick closes the dialog first, then
 * reports the position, id and checkbox state to the listener.
 */
package jp.ralvovik.v2.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import jp.co.jfx.matrixtrader.R;

/**
 * A list of entries shown under an anchor view, with a "use always" check below. Picking an
 * entry closes it and tells the listener the entry and whether the check is on.
 */
public class PopoverWithUseAlways {

    public interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id, boolean useAlways);
    }

    private final AlertDialog dialog;
    /**
     * Null until setOnItemSelectedListener is called; a pick made before then only closes the
     * dialog.
     */
    private OnItemSelectedListener listener;

    PopoverWithUseAlways(Context context, String title, List<String> items, int choiceMode, View anchor,
                         DialogInterface.OnDismissListener onDismiss) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(context);
        list.setChoiceMode(choiceMode);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        final CheckBox useAlways = new CheckBox(context);
        useAlways.setText(R.string.POPOVER_USE_ALWAYS);
        content.addView(list);
        content.addView(useAlways);
        dialog = new AlertDialog.Builder(context).setTitle(title).setView(content).setOnDismissListener(onDismiss).create();
        // The checkbox is read at click time, so the value passed is its state at the moment of
        // the pick.
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            if (listener != null) listener.onItemSelected(parent, view, position, id, useAlways.isChecked());
        });
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.TOP;
            // Puts the dialog's top edge at the anchor's bottom: an anchor at screen y 200 and 48
            // px high gives y = 248.
            params.y = location[1] + anchor.getHeight();
        }
        dialog.show();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
