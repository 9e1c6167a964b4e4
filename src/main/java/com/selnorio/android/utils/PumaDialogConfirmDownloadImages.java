/*
 * Dialog fragment asking whether to continue an image download, with its title and message string
 * resources passed through newInstance. Its continue and cancel buttons report to the host
 * activity through the callback interface declared here.
 */
package com.selnorio.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.selnorio.android.R;

public class PumaDialogConfirmDownloadImages extends DialogFragment {

	public static PumaDialogConfirmDownloadImages newInstance(int _title,
		int _message) {
	    PumaDialogConfirmDownloadImages fragment = new PumaDialogConfirmDownloadImages();

	    // The ids go into the arguments bundle, which the framework keeps when it recreates the
	    // fragment, so onCreateDialog can read them back.
	    Bundle args = new Bundle();		    
	    args.putInt("title", _title);
	    args.putInt("message", _message);		    

	    fragment.setArguments(args);

	    return fragment;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int _title = getArguments().getInt("title");
		int _message = getArguments().getInt("message");

		return new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(_title)
			.setMessage(_message)
			.setPositiveButton(R.string.puma_btn_continue, new DialogInterface.OnClickListener() {
				// The host activity must implement the callback interface, or this cast throws
				// ClassCastException on click.
				public void onClick(DialogInterface dialog, int which) {
					( (PumaDialogConfirmDownloadImages.DialogConfirmDownloadImagesCallBack) getActivity()).onOkPressed();
				}
			})
			.setNegativeButton(R.string.puma_btn_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					( (PumaDialogConfirmDownloadImages.DialogConfirmDownloadImagesCallBack) getActivity()).onCancelPressed();
				}
			}).create();
	}    


	public interface DialogConfirmDownloadImagesCallBack {
	    void onOkPressed();
	    void onCancelPressed();
	}
}
