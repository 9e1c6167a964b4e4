/*
 * Lists the device's accounts so the user can sign in with one, or add another through the system
 * settings screen. The activity only hosts a retained fragment. That fragment reloads the list on
 * every resume, then starts a LoginAsyncTask with the tapped account's name and stored password.
 * The task calls back into onLoginOk or onLoginError. mLoginTask acts as a one-login-at-a-time
 * guard: it is set when a task starts and cleared in both callbacks, and taps are refused while it
 * is set.
 */
package com.selnorio.android.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.adapters.AccountsEfficientAdapter;
import com.selnorio.android.puma.model.LoginModel;
import com.selnorio.android.puma.model.PumaAccount;
import com.selnorio.android.puma.sync.tasks.LoginAsyncTask;
import com.selnorio.android.utils.PumaAlertDialog;

import java.util.ArrayList;

/**
 * Host activity; the account list, the login start and the login callbacks all live in
 * PlaceholderFragment.
 */
public class AccountSelectorActivity extends AppCompatActivity {
    final static String TAG = "puma.auth.selector";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pumaviewer_account_dummy);
        Log.i(TAG, "init puma-account");
        PlaceholderFragment fragment=new PlaceholderFragment();
        // Keeping the fragment instance across configuration changes keeps mLoginTask and the
        // running login tied to the same callback object.
        fragment.setRetainInstance(true);
        // After recreation the fragment manager restores the retained fragment itself, so adding
        // it again would stack a second fragment in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(
                            R.id.container_account_selector,
                            fragment
                    )
                    .commit();
        }
    }


    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED to the caller, whatever the list shows.
        setResult(RESULT_CANCELED);
        finish();
    }


    public static class PlaceholderFragment extends Fragment implements LoginAsyncTask.TaskLoginCallbacks {


        LoginAsyncTask mLoginTask =null;
        /**
         * Static, so it is shared by every instance; replaced on each CargarCuentas call and
         * indexed by click position in the row listener.
         */
        static ArrayList<PumaAccount> mCuentas;
        final Handler fragmentHandler=new Handler();



        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            return inflater.inflate(R.layout.pumaviewer_account_selector_fragment, container, false);
        }



        @Override
        public void onResume() {
            super.onResume();

            // Reloading here also refreshes the list after the user comes back from the
            // add-account settings screen.
            Log.i(TAG, "onResume()");
            //cargar: las cuentas pumas definidas
            CargarCuentas();

        }


        @Override
        public void onStart() {
            super.onStart();
            Log.i(TAG, "onStart()");
        }


        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (getView() != null) {
                Button mBtnOtraCuenta = (Button) getView().findViewById(R.id.btnOtraCuenta);
                mBtnOtraCuenta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //nos preparamos y vamos a crear una cuenta
                        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
                        // Request code 18 must match the check in onActivityResult; started from
                        // the fragment, so the result is delivered back to it.
                        startActivityForResult(intent, 18);
                    }
                });
            }
        }
        /**
         * Cargar las cuentas pumas, en caso de no haber cuentas retorna
         */


        private void CargarCuentas() {
            Log.i(TAG,"PlaceholderFragment: CargarCuentas");
            // No view yet means no ListView to fill, so loading is skipped until a later resume.
            if (getView()==null)
                return;
            ListView mListaCuentas = (ListView) getView().findViewById(R.id.listView1);

            AccountManager am = (AccountManager) getActivity()
                    .getSystemService(ACCOUNT_SERVICE);

            //re-listar
            String prev= PumaPreferences.getInstance().getLastLoginId(getActivity());
            // The last login id from preferences is passed along with the AccountManager to build
            // the list.
            mCuentas= PumaAccount.createListFromManager(am, prev);

            // On a null or empty list the adapter and click listener are removed, so the ListView
            // shows nothing.
            if (mCuentas!=null && mCuentas.size()>0) {

                // The adapter gets the same list object the click listener indexes, so a row
                // position maps straight to its PumaAccount.
                AccountsEfficientAdapter aea = new AccountsEfficientAdapter(getActivity(), mCuentas);

                mListaCuentas.setAdapter(aea);

                mListaCuentas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                        // A second tap while a login is running only shows a toast; the field is
                        // cleared again in onLoginOk and onLoginError.
                        if (mLoginTask != null) {
                            Toast.makeText(getActivity(), "Tarea en ejecución, espere unos segundos.....", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //coger la fila seleccionada
                        AccountManager am = (AccountManager) getActivity()
                                .getSystemService(ACCOUNT_SERVICE);

                        PumaAccount pAccount=  mCuentas.get(position);
                        Account systemAccount = pAccount.getSystemAccount();

                        try {
                            // Anything thrown from here up to execute is caught below and shown as
                            // a toast. When it fails before the task is assigned, mLoginTask stays
                            // null and another tap is allowed.
                            String pass = am.getPassword(systemAccount);
                            //vamos a iniciar sesion

                            Bundle bundle = new Bundle();

                            bundle.putString("loginid", pAccount.getName());
                            bundle.putString("password", pass);

                            // The callback target is the fragment currently registered in the
                            // container, so results reach the attached instance.
                            mLoginTask = new LoginAsyncTask(getActivity(),((AccountSelectorActivity.PlaceholderFragment)getFragmentManager().findFragmentById(
                                    R.id.container_account_selector)));

                            mLoginTask.execute(bundle);


                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Ha ocurrido un error, verifique que su cuenta sea valida", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                mListaCuentas.setAdapter(null);
                mListaCuentas.setOnItemClickListener(null);
            }

        }



        /**
         * Crear una cuenta
         * @param requestCode
         * @param resultCode
         * @param data
         */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // The new account is not handled here; it shows up through CargarCuentas on the next
      // onResume.
      if (requestCode == 18) {
         // Result is ok and it is not about cancellation
          if (resultCode != RESULT_CANCELED) {
              if (data != null) {
                  Log.i(TAG, "Data is not null in first account result");
              }

          }
             }
         }



        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Log.i(TAG, "onActivityCreated -init");
            Log.i(TAG, "onActivityCreated -end");
        }


        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            Log.i(TAG, "onAttach");

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i(TAG,"onCreate");

        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.i(TAG,"onDestroy");
        }


        @Override
        public void onDetach() {
            super.onDetach();
            Log.i(TAG,"onDetach");

        }



        @Override
        public void onLoginOk(LoginModel model) {
            //no tiene sentido aqui, hacer un cast, simplemente obtenemos la aplicacion final

            // Cleared first so no later tap is blocked.
            mLoginTask = null;
            try {
                // If saving fails the error dialog is shown and the activity stays open.
                PumaApp.getInstance().SaveLoginDataInSession(model);
            } catch (Exception e) {
                e.printStackTrace();
                // The dialog shows the exception message and the early return keeps the activity
                // open.
                PumaAlertDialog.createSimpleAlertDialog(getActivity(), e.getMessage());
                return;
            }

            Activity activity = getActivity();
            activity.finish();
        }

        @Override
        public void onLoginError(Bundle errorBundle) {
            // Example: the base error text, then " (account selector activity) ", then the
            // bundle's errorUi value. With a null bundle no dialog is shown at all.
            String msg = getText(R.string.puma_sync_error_orders) + " (account selector activity) ";
            if (errorBundle != null) {
                try {
                    msg += errorBundle.getString("errorUi");

                    //si existe token de autenticacion lo borramos de la cuenta
                    String authToken = errorBundle.getString("authtoken");
                    final AccountManager am = (AccountManager) this.getActivity().getSystemService(ACCOUNT_SERVICE);
                    // The token from the failed login is invalidated for the app's account type,
                    // so a later request has to fetch a new one.
                    am.invalidateAuthToken("com.selnorio.android.puma.sync.account", authToken);
                    PumaAlertDialog.createSimpleAlertDialog(getActivity(), msg);
                } catch (Exception e) {
                    // Any failure while building the message or invalidating the token is shown as
                    // its own message instead.
                    PumaAlertDialog.createSimpleAlertDialog(getActivity(), e.getMessage());
                }
            }

            // Cleared last, after the error handling, so the next row tap can start a new login.
            mLoginTask = null;
        }
    }
}
