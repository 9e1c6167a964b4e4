/*
 * Main menu screen. The list of MenuOpcion entries is turned into maps and bound to a row layout,
 * and the rows slide and fade in one after another. Tapping a row launches that entry's Intent,
 * with startActivityForResult when its result code is above 0. Results with request codes 100, 50,
 * 110 and 120 come back to onActivityResult, which shows a toast. At creation the screen also
 * fetches the Firebase instance ID token, then logs it and shows it as a toast.
 */
package com.selnorio.android.puma;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.selnorio.android.R;
import com.selnorio.android.common.MenuOpcion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PumaMain extends ListActivity {
	private static final String TAG = "puma-main";
	private final Handler mHandler = new Handler();

	private List<MenuOpcion> menuPumaViewer() {
		List<MenuOpcion> listaOpciones = new ArrayList<MenuOpcion>();
		return listaOpciones;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		List<MenuOpcion> listadoMenu = this.menuPumaViewer();

		// The from and to arrays pair by index: "icon" goes to imageView1, "title" to
		// lblCustomerNumber and "subtitle" to TextView02. The "intent" and "id_result" keys are
		// not displayed but are read back on click.
		List<Map<String, Object>> itemAdapter = MenuOpcion
				.toListItemHashMap(listadoMenu);

		SimpleAdapter adapter = new SimpleAdapter(this, itemAdapter,
				R.layout.pumaviewer_mainitem_with_icons0, new String[] { "icon",
						"title", "subtitle" }, new int[] {
						R.id.imageView1, R.id.lblCustomerNumber,
						R.id.TextView02 });

		setListAdapter(adapter);

		// Create animation
		AnimationSet set = new AnimationSet(true);
		// Each row fades from transparent to opaque over 50 ms while it slides down from one row
		// height above over 100 ms; the set shares one interpolator.
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		// The delay is a fraction of the set's duration, which is 100 ms, the longer of the two
		// animations; so each row starts 50 ms after the previous one, and the third row starts at
		// 100 ms.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		ListView lv = this.getListView();
		lv.setLayoutAnimation(controller);
		Log.i(TAG, "handler: " + mHandler.toString());

		FirebaseInstanceId.getInstance().getInstanceId()
			.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
				@Override
				public void onComplete(Task<InstanceIdResult> task) {
					// On failure the exception is only logged and no token is shown.
					if (!task.isSuccessful()) {
						Log.w(TAG, "getInstanceId failed", task.getException());
						return;
					}

					// Get new Instance ID token
					String token = task.getResult().getToken();

					// Log and toast
					String msg = getString(R.string.app_name, token);
					Log.d(TAG, msg);
					Toast.makeText(PumaMain.this, msg, Toast.LENGTH_SHORT).show();
				}
			});

	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		@SuppressWarnings("unchecked")
		Map<String, Object> item = (Map<String, Object>) lv
				.getItemAtPosition(position);
		int responseNumber = 0;
		// The row is the map built by MenuOpcion.toHash; a row without an Intent does nothing.
		// id_result decides whether a request code is attached, so that only such launches reach
		// onActivityResult.
		Intent action = (Intent) item.get("intent");
		if (action != null) {
			responseNumber = (Integer) item.get("id_result");
			if (responseNumber > 0) {
				startActivityForResult(action, responseNumber);
				Log.i(TAG, "onListItemClick(startActivityForResult)");
			} else {
				startActivity(action);
				Log.i(TAG, "onListItemClick(startActivity)");
			}
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyLongPress");
		// Returning true consumes long presses of every key.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of 0 is Activity.RESULT_CANCELED; any other code shows the toast only when
		// an Intent came back, and null data shows nothing.
		if (requestCode == 100) {
			if (resultCode == 0) {
				// operation canceled
			} else {
				if (data != null) {
					Toast.makeText(this, getString(R.string.puma_sync_done),
							Toast.LENGTH_SHORT).show();

				} else {
					// failure, no data returned
				}
			}

		}

        if (requestCode == 50) {
            if (resultCode == 0) {
                // operation canceled
            } else {
                if (data != null) {
                    Toast.makeText(this, getString(R.string.puma_newrec_done),
                            Toast.LENGTH_SHORT).show();

                } else {
                    // failure, no data returned
                }
            }

        }
        // Request codes 110 and 120 show the same confirmation message.
        if (requestCode == 110) {
            if (resultCode == 0) {
                // operation canceled
            } else {
                if (data != null) {
                    Toast.makeText(this, R.string.puma_infosend_done,
                            Toast.LENGTH_SHORT).show();

                } else {
                    // failure, no data returned
                }
            }

        }
        if (requestCode == 120) {
            if (resultCode == 0) {
                // operation canceled
            } else {
                if (data != null) {
                    Toast.makeText(this, R.string.puma_infosend_done,
                            Toast.LENGTH_SHORT).show();

                } else {
                    // failure, no data returned
                }
            }

        }
	}
}
