/*
 * Progress dialog that cannot be dismissed with back while it is showing; each back press shows a
 * short please-wait toast instead, using the context given at construction.
 */
package com.selnorio.android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.selnorio.android.R;

public class PumaCustomProgressDialog extends ProgressDialog {
	private Context _context;

	public PumaCustomProgressDialog(Context context){
		super(context);
		_context = context;
	}

	public void onBackPressed() {
		if(this.isShowing()){
			Toast.makeText(_context, _context.getString(R.string.puma_sync_please_wait), Toast.LENGTH_SHORT).show();
		}else{
			super.onBackPressed();
		}
	}
}
