/*
 * Binds a list of items into RecyclerView rows. Each row has one or two option pickers, a value
 * entered by seek bar when the item's unit contains "Porcentaje" or by a decimal text field
 * otherwise, and a delete button on rows after the first. onBindViewHolder fills a row from its
 * item, then installs listeners that write picker choices and value edits back into the shared
 * data list and report each change through notifyChanges. Deletion is handed to the callback's
 * deleteItem. Handlers find their item through row positions stored as view tags.
 * progressSeekBarPorcentualValue is one field shared by every row.
 */
package com.selnorio.android.utils.wizardpager.wizard.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnorio.android.R;
import com.selnorio.android.puma.model.POMInfoReqMultipleValueListItem;
import com.selnorio.android.utils.DecimalDigitsInputFilter;
import com.xw.repo.BubbleSeekBar;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class POMInfoReqMultipleValuesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "puma";
    /**
     * Receives every value change and every delete request. Each use is null-checked, so it may be
     * null; edits then still reach the data items, but nobody is told.
     */
    private CallbackPOMInfoReqMultipleValuesItemValueChange mCallbackPOMInfoReqMultipleValuesItemValueChange;
    /**
     * Filled with addAll from the constructor argument, so later changes to the caller's list do
     * not show up in the first picker. The pick handler treats index 0 of this list as a
     * no-selection entry.
     */
    private ArrayList<String> mSelOptionsValues = new ArrayList<>();
    /**
     * Option strings for the second picker, with the same copy and index-0 rule as the first list.
     */
    private ArrayList<String> mSelOptionsValues2 = new ArrayList<>();
    /**
     * Stored as the caller's array, not copied.
     */
    private int[] mSelOptionsValuesId;
    private int[] mSelOptionsValuesId2;
    /**
     * Activity that the spinner dialogs are built on.
     */
    Activity Mcontext;
    /**
     * Holds one row's views plus the spinner dialogs and text watcher created for it during bind,
     * so the next bind of the same holder can detach the old watcher.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder   {
        public RelativeLayout ddlSelOptions;
        public RelativeLayout ddlSelOptionsdos;
        public TextView seleccionaOptions;
        public TextView seleccionaOptions2;
        public LinearLayout layoutPorcentualValueInfoReq;
        public EditText editTextValue;
        public BubbleSeekBar seekBarPorcentualValue;
        public TextView txtPorcentualValueSelected;
        public Button btnEliminarItemInfoReqMultiple;
        /**
         * Recreated on every bind from the first option list. Its item-click listener is bound
         * only when the first picker row is clicked.
         */
        public SpinnerDialog spinnerDialog;
        public SpinnerDialog spinnerDialogDos;
        /**
         * Last watcher attached to editTextValue. Bind removes it before calling setText;
         * otherwise the old watcher would write the new text into the item and position it
         * captured.
         */
        public TextWatcher textWatcher;

        /**
         * Looks every child view up once per holder so binds reuse them. The dialog and watcher
         * fields start null until the first bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ddlSelOptions = itemView.findViewById(R.id.ddlSelOptions);
            ddlSelOptionsdos = itemView.findViewById(R.id.ddlSelOptions2);
            seleccionaOptions2 = (TextView) itemView.findViewById(R.id.seleccionaOptions2);
            seleccionaOptions = itemView.findViewById(R.id.seleccionaOptions);


            layoutPorcentualValueInfoReq = itemView.findViewById(R.id.layout_porcentual_value_info_req);
            seekBarPorcentualValue = itemView.findViewById(R.id.seekBarPorcentualValue);
            editTextValue = itemView.findViewById(R.id.editTextValue);
            txtPorcentualValueSelected = itemView.findViewById(R.id.txtPorcentualValueSelected);
            btnEliminarItemInfoReqMultiple = itemView.findViewById(R.id.btnEliminarItemInfoReqMultiple);
        }

    }
    /**
     * Shared across all rows rather than kept per row. Bind, the picker handler and the seek bar
     * listener each overwrite it, and it feeds the percent label text.
     */
    private float progressSeekBarPorcentualValue = 0;
    private static final String ARG_KEY = "key";
    /**
     * The caller's list itself is kept, not copied. Handlers mutate its items in place, and
     * getItemCount reads its live size.
     */
    private List<POMInfoReqMultipleValueListItem> data;

    /**
     * Only the two option lists are copied. data, both id arrays and the callback are kept as the
     * caller's objects.
     */
    public POMInfoReqMultipleValuesAdapter(Activity context, List<POMInfoReqMultipleValueListItem> data,
                                           ArrayList<String> mSelOptionsValues,ArrayList<String> mSelOptionsValues2, int[] mSelOptionsValuesId, int[] mSelOptionsValuesId2,
                                           CallbackPOMInfoReqMultipleValuesItemValueChange pCallbackPOMInfoReqMultipleValuesItemValueChange) {
        this.data = data;
        // The option lists start empty here, so after clear and addAll each holds exactly the
        // caller's entries in order.
        this.mSelOptionsValues.clear();
        this.mSelOptionsValues2.clear();
        this.mSelOptionsValues.addAll(mSelOptionsValues);
        this.mSelOptionsValues2.addAll(mSelOptionsValues2);
        this.mSelOptionsValuesId = mSelOptionsValuesId;
        this.mSelOptionsValuesId2 = mSelOptionsValuesId2;
        this.mCallbackPOMInfoReqMultipleValuesItemValueChange = pCallbackPOMInfoReqMultipleValuesItemValueChange;
        Mcontext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type, including the constant 1 from getItemViewType, goes to the default
        // branch and inflates the same row layout without attaching it to parent.
        switch (viewType) {
            default:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pom_edit_wizard_fragment_info_req_multiple_values, parent, false);
                return new ViewHolder(v);
        }
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Only holders of this class's own ViewHolder are bound; any other holder is left
        // untouched.
        if (holder instanceof ViewHolder) {
                final POMInfoReqMultipleValueListItem item = data.get(position);
                final ViewHolder viewHolder = (ViewHolder) holder;
                Log.d("Adapter",item.getSelectValue());

                // The watcher must come off before setText below; otherwise setting the stored
                // value would fire the previous bind's watcher and report a change the user never
                // made.
                if (viewHolder.textWatcher != null) {
                    viewHolder.editTextValue.removeTextChangedListener(viewHolder.textWatcher);
                }
                // Concatenating with "" converts the stored value to its string form for the
                // field.
                viewHolder.editTextValue.setText(item.getPorcentualValue()+"");

                // Items whose tipo is "L" get only the first picker; any other tipo also shows the
                // second one.
                if(item.getTipo().equals("L")){
                    viewHolder.ddlSelOptionsdos.setVisibility(View.GONE);
                }else{
                    viewHolder.ddlSelOptionsdos.setVisibility(View.VISIBLE);
                }

                // Position tags on the seek bar, pickers, text field and delete button let the
                // listeners look the item up again. They hold the position as of this bind.
                viewHolder.seekBarPorcentualValue.setTag(position);

                System.out.println("valorMaximo "+item.getMaxPorcentualValue() + " position"+position );
                System.out.println("valorMaximo "+item.getPorcentualValue() );

                // A maximum of 0 or less leaves the seek bar's current maximum unchanged here.
                if(item.getMaxPorcentualValue()  > 0){
                    viewHolder.seekBarPorcentualValue.getConfigBuilder().max(item.getMaxPorcentualValue()).build();
                }


                Log.d("daniel3", item.getPorcentualValue() + " - " + position + " - " + data.size());


                viewHolder.ddlSelOptions.setTag(position);
                viewHolder.ddlSelOptionsdos.setTag(position);
                viewHolder.editTextValue.setTag(position);
                // setFilters replaces any filters from an earlier bind rather than adding to them.
                viewHolder.editTextValue.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9,2)});



                System.out.println("aquiii "+mSelOptionsValues.size());
                // A new dialog per bind, built from the copied first option list, so every row
                // offers the same choices.
                viewHolder.spinnerDialog = new SpinnerDialog(Mcontext,mSelOptionsValues,"Seleccionar", R.style.DialogAnimations_SmileWindow,"Cerrar");


                viewHolder.ddlSelOptions.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // positionData comes from the tag at click time, while the unit and tipo
                        // checks below use the item captured at this bind.
                        final int positionData = (int)viewHolder.ddlSelOptions.getTag();
                        // The item-click listener is rebound on each click before the dialog is
                        // shown, so the dialog reports into the row that opened it.
                        viewHolder.spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                            @Override
                            public void onClick(String selectedItem, int selectedIndex) {


                                // Picking an option re-applies the unit-driven layout. Units
                                // without "Porcentaje" switch to the text field with the seek bar
                                // hidden; units with it switch to the seek bar.
                                if (!item.getUnit().contains("Porcentaje")) {

                                    viewHolder.seekBarPorcentualValue.setVisibility(View.GONE);
                                    progressSeekBarPorcentualValue = item.getPorcentualValue();

                                    viewHolder.editTextValue.setVisibility(View.VISIBLE);
                                    if(item.getTipo().equals("L")){
                                        viewHolder.ddlSelOptionsdos.setVisibility(View.GONE);
                                    }else{
                                        viewHolder.ddlSelOptionsdos.setVisibility(View.VISIBLE);
                                    }


                                    // The hidden seek bar mirrors the typed number as both its
                                    // maximum and its progress; for example, "40.5" gives max 40.5
                                    // and progress 40.5. Text that does not parse is logged and
                                    // leaves the bar as it was.
                                    if (!TextUtils.isEmpty(viewHolder.editTextValue.getText().toString())) {
                                        Log.d("KEVIN !isEmpty",viewHolder.editTextValue.getText().toString());
                                        try {
                                            viewHolder.seekBarPorcentualValue.getConfigBuilder().max(Float.parseFloat(viewHolder.editTextValue.getText().toString()));
                                            viewHolder.seekBarPorcentualValue.setProgress(Float.parseFloat(viewHolder.editTextValue.getText().toString()));
                                        } catch (NumberFormatException e) {
                                            Log.e(TAG, e.getLocalizedMessage());
                                        }
                                    } else {
                                        Log.d("KEVIN isEmpty","EMPTY");
                                        // An empty field sets the bar to max 0 and progress 0.
                                        viewHolder.seekBarPorcentualValue.getConfigBuilder().max(0);
                                        viewHolder.seekBarPorcentualValue.setProgress(0);
                                    }

                                    // The label shows "Cant." for units containing "Cantidad",
                                    // blank for units containing the text "null", and the unit
                                    // string itself otherwise.
                                    if (item.getUnit().contains("Cantidad")) {
                                        viewHolder.txtPorcentualValueSelected.setText("Cant.");
                                    } else {
                                        if(item.getUnit().contains("null")){
                                            viewHolder.txtPorcentualValueSelected.setText("");
                                        }else{
                                            viewHolder.txtPorcentualValueSelected.setText(item.getUnit());
                                        }
                                    }
                                } else {
                                    viewHolder.seekBarPorcentualValue.setVisibility(View.VISIBLE);
                                    viewHolder.editTextValue.setVisibility(View.GONE);
                                    // A positive item maximum bounds the bar; otherwise the bar is
                                    // capped at 100. Progress and label then come from the stored
                                    // value, e.g. 35 shows "35.0%" because the shared field is a
                                    // float.
                                    if(item.getMaxPorcentualValue()  > 0){
                                        viewHolder.seekBarPorcentualValue.getConfigBuilder().max(item.getMaxPorcentualValue());
                                    }else{
                                        viewHolder.seekBarPorcentualValue.getConfigBuilder().max(100);
                                    }

                                    viewHolder.seekBarPorcentualValue.setProgress(item.getPorcentualValue());
                                    progressSeekBarPorcentualValue = item.getPorcentualValue();
                                    viewHolder.txtPorcentualValueSelected.setText(progressSeekBarPorcentualValue + "%");
                                }




                                try {
                                    // The choice string is looked up in the adapter's own list by
                                    // index. Index 0 is stored as the empty string, so choosing
                                    // the first entry clears the selection. Any exception, such as
                                    // an index out of range, is only logged.
                                    String itemInfoRange = mSelOptionsValues.get(selectedIndex);
                                    if (selectedIndex == 0) {
                                        itemInfoRange = "";
                                    }
                                    viewHolder.seleccionaOptions.setText(itemInfoRange);
                                    // The item is fetched again from data by the tagged position,
                                    // and the selection is written into that entry.
                                    POMInfoReqMultipleValueListItem itemListInfoReqChanged = data.get(positionData);
                                    System.out.println("entroo "+positionData);
                                    itemListInfoReqChanged.setSelectValue(itemInfoRange);
                                    if (mCallbackPOMInfoReqMultipleValuesItemValueChange != null) {
                                        mCallbackPOMInfoReqMultipleValuesItemValueChange.notifyChanges(positionData, itemListInfoReqChanged);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG,e.getLocalizedMessage());
                                }
                            }
                        });

                        viewHolder.spinnerDialog.showSpinerDialog();
                    }
                });

                // Second dialog, built per bind from the second option list in the same way as the
                // first.
                viewHolder.spinnerDialogDos = new SpinnerDialog(Mcontext,mSelOptionsValues2,"Seleccionar", R.style.DialogAnimations_SmileWindow,"Cerrar");

                viewHolder.ddlSelOptionsdos.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // Same flow as the first picker, but it writes selectValueDos and does not
                        // touch the value controls.
                        final int positionData = (int)viewHolder.ddlSelOptionsdos.getTag();
                        viewHolder.spinnerDialogDos.bindOnSpinerListener(new OnSpinerItemClick() {
                            // Inside this callback, item and position are the dialog's chosen
                            // string and index, shadowing the bound item and row position. The row
                            // comes from positionData.
                            @Override
                            public void onClick(String item, int position) {


                                try {
                                    String itemInfoRange = mSelOptionsValues2.get(position);
                                    if (position == 0) {
                                        itemInfoRange = "";
                                    }
                                    viewHolder.seleccionaOptions2.setText(itemInfoRange);
                                    POMInfoReqMultipleValueListItem itemListInfoReqChanged = data.get(positionData);
                                    itemListInfoReqChanged.setSelectValueDos(itemInfoRange);
                                    if (mCallbackPOMInfoReqMultipleValuesItemValueChange != null) {
                                        mCallbackPOMInfoReqMultipleValuesItemValueChange.notifyChanges(positionData, itemListInfoReqChanged);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG,e.getLocalizedMessage());
                                }
                            }
                        });

                        viewHolder.spinnerDialogDos.showSpinerDialog();
                    }
                });

                viewHolder.btnEliminarItemInfoReqMultiple.setTag(position);


                // The first row cannot be deleted because its delete button is hidden.
                if(position > 0){
                    viewHolder.btnEliminarItemInfoReqMultiple.setVisibility(View.VISIBLE);

                }else{
                    viewHolder.btnEliminarItemInfoReqMultiple.setVisibility(View.GONE);
                }


                System.out.println("valueaqui "+item.getSelectValue());
                // Saved selections are restored only when the first one is non-empty; otherwise
                // both labels are cleared. The second label is set together with the first, even
                // if the second selection is empty.
                if(StringUtils.isNotEmpty(item.getSelectValue())) {
                    viewHolder.seleccionaOptions.setText(item.getSelectValue());
                    viewHolder.seleccionaOptions2.setText(item.getSelectValueDos());
                } else {
                    viewHolder.seleccionaOptions.setText("");
                    viewHolder.seleccionaOptions2.setText("");
                }

                // Bind then resets the bar's progress and the shared field from the stored value
                // and labels it as a percent, e.g. 20 shows "20.0%". The unit check below may
                // overwrite that label.
                viewHolder.seekBarPorcentualValue.setProgress(item.getPorcentualValue());



                progressSeekBarPorcentualValue = item.getPorcentualValue();


                viewHolder.txtPorcentualValueSelected.setText(progressSeekBarPorcentualValue + "%");





                Log.d("KEVIN !isEmpty44",progressSeekBarPorcentualValue+"");
                // Same unit-driven layout as in the picker handler, applied at bind so a rebound
                // row shows the right control before any picker click.
                if(!item.getUnit().contains("Porcentaje")){
                    viewHolder.seekBarPorcentualValue.setVisibility(View.GONE);
                    progressSeekBarPorcentualValue = item.getPorcentualValue();

                    viewHolder.editTextValue.setVisibility(View.VISIBLE);

                    // Here the text just set from the item drives the hidden bar's maximum and
                    // progress. Unlike in the picker handler, the parse is not inside a try block.
                    if (!TextUtils.isEmpty(viewHolder.editTextValue.getText().toString())) {
                        Log.d("KEVIN !isEmpty",viewHolder.editTextValue.getText().toString());
                        viewHolder.seekBarPorcentualValue.getConfigBuilder().max(Float.parseFloat(viewHolder.editTextValue.getText().toString()));
                        viewHolder.seekBarPorcentualValue.setProgress(Float.parseFloat(viewHolder.editTextValue.getText().toString()));
                    } else {

                        Log.d("KEVIN isEmpty","EMPTY");
                        Log.d("KEVIN isEmpty",Integer.toString(viewHolder.seekBarPorcentualValue.getProgress()));
                        viewHolder.seekBarPorcentualValue.getConfigBuilder().max(0);
                        viewHolder.seekBarPorcentualValue.setProgress(0);
                    }

                    if (item.getUnit().contains("Cantidad")) {
                        viewHolder.txtPorcentualValueSelected.setText("Cant.");
                    } else {
                        if(item.getUnit().contains("null")){
                            viewHolder.txtPorcentualValueSelected.setText("");
                        }else{
                            viewHolder.txtPorcentualValueSelected.setText(item.getUnit());
                        }
                    }
                }

                // Listeners are set on every bind and capture this bind's item and position; the
                // previous text watcher is removed at the start of the bind.
                viewHolder.textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Skips the update when the captured position is no longer inside data,
                        // e.g. after rows were removed.
                        if(position<data.size()) {
                            Log.d("KEVINluis", s.toString());
                            // Empty or incomplete input counts as 0.
                            String valueText = "0";
                            if (s.length() != 0) {
                                valueText = s.toString();
                            }
                            // Text that does not parse, such as a lone "." or "-", also falls back
                            // to "0".
                            try {
                                Float.parseFloat(valueText);
                            } catch (NumberFormatException e) {
                                valueText = "0";
                            }
                            // Captured before the bar updates and written back afterwards, so the
                            // label ends as it was before this keystroke.
                            String selectText = viewHolder.txtPorcentualValueSelected.getText().toString();

                            // For non-percentage units the typed value becomes the bar's maximum
                            // and progress and also the item's stored maximum; for example, typing
                            // 80 stores max 80 and value 80.
                            if (!item.getUnit().contains("Porcentaje")) {
                                viewHolder.seekBarPorcentualValue.getConfigBuilder().max(Float.parseFloat(valueText));
                                viewHolder.seekBarPorcentualValue.setProgress(Float.parseFloat(valueText));
                                item.setMaxPorcentualValue(Float.parseFloat(valueText));
                            }

                            item.setPorcentualValue(Float.parseFloat(valueText));
                            viewHolder.txtPorcentualValueSelected.setText(selectText);

                            // Fetched again from data by the bind-time position and passed to
                            // notifyChanges after every keystroke, including ones that fall back
                            // to 0.
                            POMInfoReqMultipleValueListItem itemListInfoReqChanged = data.get(position);
                            if (mCallbackPOMInfoReqMultipleValuesItemValueChange != null) {
                                mCallbackPOMInfoReqMultipleValuesItemValueChange.notifyChanges(position, itemListInfoReqChanged);
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                viewHolder.editTextValue.addTextChangedListener(viewHolder.textWatcher);

                // onProgressChanged only updates the shared field and the label.
                // getProgressOnActionUp and getProgressOnFinally also write the value into the
                // item at the tagged position and notify the callback.
                viewHolder.seekBarPorcentualValue.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
                    @Override
                    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                        // A visible bar uses the integer progress. When the bar is hidden behind
                        // the text field the float progress is used, so 40.5 stays 40.5.
                        if(viewHolder.seekBarPorcentualValue.getVisibility() == View.VISIBLE){
                            progressSeekBarPorcentualValue = progress;
                        }else{
                            progressSeekBarPorcentualValue = progressFloat;
                        }

                        try {
                            if (viewHolder.txtPorcentualValueSelected != null)
                                viewHolder.txtPorcentualValueSelected.setText(progressSeekBarPorcentualValue + "%");
                        } catch (Exception e) {
                            Log.e(TAG,e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                        System.out.println("cambiando variable 2 ");
                        if(viewHolder.seekBarPorcentualValue.getVisibility() == View.VISIBLE){//is bar
                            if (viewHolder.txtPorcentualValueSelected != null)
                                viewHolder.txtPorcentualValueSelected.setText(progress + "%");
                        }else{//is edittext
                            if (viewHolder.txtPorcentualValueSelected != null)
                                viewHolder.txtPorcentualValueSelected.setText(progressFloat + "%");
                        }

                        // The position comes from the tag set at bind. A visible bar stores the
                        // whole-number progress; a hidden one stores the float.
                        int positionData = (int) bubbleSeekBar.getTag();
                        POMInfoReqMultipleValueListItem itemListInfoReqChanged = data.get(positionData);
                        if(viewHolder.seekBarPorcentualValue.getVisibility() == View.VISIBLE){//is bar
                            itemListInfoReqChanged.setPorcentualValue(progress);
                        }else{//is edittext
                            itemListInfoReqChanged.setPorcentualValue(progressFloat);
                        }

                        if (mCallbackPOMInfoReqMultipleValuesItemValueChange != null) {
                            mCallbackPOMInfoReqMultipleValuesItemValueChange.notifyChanges(positionData, itemListInfoReqChanged);
                        }


                    }

                    @Override
                    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                        System.out.println("cambiando variable " + progressSeekBarPorcentualValue);
                        if(viewHolder.seekBarPorcentualValue.getVisibility() == View.VISIBLE){//is bar
                            if (viewHolder.txtPorcentualValueSelected != null)
                                viewHolder.txtPorcentualValueSelected.setText(progress + "%");
                        }else{//is edittext
                            if (viewHolder.txtPorcentualValueSelected != null)
                                viewHolder.txtPorcentualValueSelected.setText(progressFloat + "%");
                        }

                        int positionData = (int) bubbleSeekBar.getTag();
                        POMInfoReqMultipleValueListItem itemListInfoReqChanged = data.get(positionData);
                        if(viewHolder.seekBarPorcentualValue.getVisibility() == View.VISIBLE){//is bar
                            itemListInfoReqChanged.setPorcentualValue(progress);
                        }else{//is edittext
                            itemListInfoReqChanged.setPorcentualValue(progressFloat);
                        }

                        if (mCallbackPOMInfoReqMultipleValuesItemValueChange != null) {
                            mCallbackPOMInfoReqMultipleValuesItemValueChange.notifyChanges(positionData, itemListInfoReqChanged);
                        }
                    }


                });

                viewHolder.btnEliminarItemInfoReqMultiple.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The row position comes from the tag set at bind. Removing the entry
                            // and refreshing this adapter, which is passed along, are left to the
                            // callback.
                            int positionData = (int) v.getTag();
                            System.out.println("positionData "+ positionData);
                            if (mCallbackPOMInfoReqMultipleValuesItemValueChange != null) {
                                mCallbackPOMInfoReqMultipleValuesItemValueChange.deleteItem(positionData,POMInfoReqMultipleValuesAdapter.this);
                            }
                        } catch (Exception e) {
                            Log.e(TAG,e.getLocalizedMessage());
                        }
                    }
                });

                // The value area layout is shown only for items flagged isValorPorcentual. The
                // unit checks above still run for items where it is hidden.
                if (item.isValorPorcentual()) {
                    viewHolder.layoutPorcentualValueInfoReq.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.layoutPorcentualValueInfoReq.setVisibility(View.GONE);
                }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for every position.
        return 1;
    }

    @Override
    public int getItemCount() {
        // Reads data's live size, so it follows adds and removes made to the caller's list.
        return data.size();
    }

    /**
     * Implemented by the host. notifyChanges gets the position and the already-updated item after
     * each edit; deleteItem gets the position and this adapter so the row can be removed.
     */
    public interface CallbackPOMInfoReqMultipleValuesItemValueChange {
        void notifyChanges(int position, POMInfoReqMultipleValueListItem item);
        void deleteItem(int position,POMInfoReqMultipleValuesAdapter adapter);
    }
}
