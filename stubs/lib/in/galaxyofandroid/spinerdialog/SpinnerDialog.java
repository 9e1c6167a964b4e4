// Stand-in for the SearchableSpinner library's dialog (in.galaxyofandroid.spinerdialog), whose
// artifact is not served. Only the members the app calls: a dialog with the given title that lists
// the items, a search box filtering them (case-insensitive, contains), and a close button. A tap
// hands the item and its position in the original list to the bound listener and closes it.
package in.galaxyofandroid.spinerdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

public class SpinnerDialog {
    private final Activity context;
    private final ArrayList<String> items;
    private final String dTitle;
    private final int style;
    private final String closeTitle;
    private OnSpinerItemClick onSpinerItemClick;

    /**
     * @param style a window animation style, applied to the dialog's window
     */
    public SpinnerDialog(Activity activity, ArrayList<String> items, String dialogTitle, int style, String closeTitle) {
        this.context = activity;
        this.items = items;
        this.dTitle = dialogTitle;
        this.style = style;
        this.closeTitle = closeTitle;
    }

    /**
     * The listener is read when an item is tapped, so it may be bound after the dialog is shown.
     */
    public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick) {
        this.onSpinerItemClick = onSpinerItemClick;
    }

    /**
     * Lists the items as they are at the time of the call.
     */
    public void showSpinerDialog() {
        final ArrayList<Integer> originalPositions = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());

        final EditText searchBox = new EditText(context);
        searchBox.setSingleLine(true);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(searchBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(dTitle)
                .setView(root)
                .setNegativeButton(closeTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onSpinerItemClick != null) {
                    onSpinerItemClick.onClick(adapter.getItem(position), originalPositions.get(position));
                }
                alertDialog.dismiss();
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString(), adapter, originalPositions);
            }
        });
        filter("", adapter, originalPositions);

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().getAttributes().windowAnimations = style;
        }
        alertDialog.show();
    }

    private void filter(String query, ArrayAdapter<String> adapter, ArrayList<Integer> originalPositions) {
        String q = query.toLowerCase(Locale.getDefault());
        adapter.clear();
        originalPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).toLowerCase(Locale.getDefault()).contains(q)) {
                adapter.add(items.get(i));
                originalPositions.add(i);
            }
        }
    }
}
