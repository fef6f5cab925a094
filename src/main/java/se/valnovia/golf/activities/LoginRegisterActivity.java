/*
 * Lets a user log in by picking a provider and entering two credentials, or skip login, and then
 * opens the main screen. onCreate binds the views, fills both spinners, creates a LoginManager
 * from the device id, and wires the listeners. Choosing a provider changes the input hints and,
 * for Sappa or Annat, shows a sub-provider spinner in place of the client-number field. A tap on
 * register maps the provider to an operator, runs ValnoviaLoginCheck, then asks LoginManager to
 * validate the device. A confirmed login stores the credentials through loginSuccess; a device
 * conflict asks the user, and errors show a dialog. A launching URI with key1, key2 and operator
 * query parameters runs the same check without the form.
 */
package se.valnovia.golf.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import se.valnovia.golf.R;
import se.valnovia.golf.application.ValnoviaGolf;
import se.valnovia.golf.custom_views.Roboto_Bold_Text_View;
import se.valnovia.golf.custom_views.Roboto_Regular_Edit_Text;
import se.valnovia.golf.interfaces.LoginDevicesListener;
import se.valnovia.golf.models.Customer;
import se.valnovia.golf.models.Device;
import se.valnovia.golf.networking.LoginManager;
import se.valnovia.golf.utils.Constants;
import se.valnovia.golf.utils.UserUtils;
import se.valnovia.golf.utils.ValnoviaLoginCheck;

public class LoginRegisterActivity extends ValnoviaGolfBaseActivity {

    /**
     * These seven fields are package-private rather than private, so the generated view binder in
     * the same package can assign them during ButterKnife.bind.
     */
    View mSkipLoginContainer;

    Spinner mSappaLoginProviderDropdown;

    RelativeLayout mSappaSpinnerContainer;

    Spinner mLoginProviderDropdown;

    Roboto_Bold_Text_View mRegisterButton;

    Roboto_Regular_Edit_Text mClientNumber;

    Roboto_Regular_Edit_Text mPostcode;

    /**
     * Kept as a field because the provider listener looks up the position of "Sappa" in it.
     */
    SpinnerArrayAdapter<String> sappaAdapter;

    /**
     * The form path sets these before the check and the link path sets them after it succeeds.
     * loginSuccess reads both and stores them in UserUtils.
     */
    String customerNumber;
    String postCode;
    /**
     * Created in onCreate. It holds the device id and the credentials that validateDevice and
     * updateDevice work with.
     */
    LoginManager loginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);

        // Must run before configureProviderSpinners and before the listeners are attached, because
        // both use the bound view fields.
        ButterKnife.bind(this);

        configureProviderSpinners();

        // Identifies this device to LoginManager. Every later validateDevice and updateDevice call
        // goes through this one instance.
        String deviceId = Settings.System.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        loginManager = new LoginManager(deviceId);

        ((ValnoviaGolf) getApplication()).sendGoogleAnalyticsScreenView(getResources().getString(R.string.google_analytics_tracking_login));

        mLoginProviderDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Resets the layout first, so that a previous Sappa or Annat choice does not leave
                // the client-number field hidden. Each case below then changes only what differs
                // from that default.
                resetSpinnerVisibilities();

                // The case labels match the provider display strings exactly. Entries such as
                // "Allente (Valnovia)", "Kalejdo" or "Telenor" match no case and fall to default.
                // Renaming a list entry silently changes its hints.
                String selectedProvider = mLoginProviderDropdown.getSelectedItem().toString();
                switch (selectedProvider) {
                    case "Telia":
                        mClientNumber.setHint(getString(R.string.telia_user_number));
                        mPostcode.setHint("Postnummer");
                        break;
                    case "Serverado":
                        mClientNumber.setHint("Abonnentnummer");
                        mPostcode.setHint("Kundnummer");
                        break;
                    case "Sappa":
                        // Choosing Sappa preselects the entry with the same name in the sorted
                        // sub-provider list. Choosing Annat keeps whatever sub-provider was
                        // already selected.
                        mSappaLoginProviderDropdown.setSelection(sappaAdapter.getPosition("Sappa"));
                        // Falls through: Sappa shares the sub-provider layout with "Annat"
                    case "Annat":
                        // For these two providers the field is hidden, because the tap handler
                        // takes the customer number from the sub-provider map instead of from
                        // typed text.
                        mClientNumber.setVisibility(View.GONE);
                        mSappaSpinnerContainer.setVisibility(View.VISIBLE);
                        mPostcode.setHint("Kundnummer");
                        break;
                    case "Valnovia":
                        mClientNumber.setHint("Kundnummer");
                        mPostcode.setHint("Postnummer");
                        break;
                    case "Hoist":
                        mClientNumber.setHint("Kundnummer");
                        mPostcode.setHint("Organisationsnummer");
                        break;
                    case "ComHem":
                        mClientNumber.setHint("Kundnummer");
                        mPostcode.setHint("Postnummer");
                        break;
                    case "ConnectTV":
                        mClientNumber.setHint("Kundnummer");
                        mPostcode.setHint("Kortnummer");
                        break;
                    // This branch also covers the prompt entry at index 0, which is not a provider
                    // name.
                    default:
                        mClientNumber.setHint("Kundnummer");
                        mPostcode.setHint("Postnummer");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSkipLoginContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping login marks the golf card as inactive before leaving.
                UserUtils.getInstance().setGolfCardStatus(false);
                goToMainActivity();
            }
        });

        mRegisterButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The masked action removes the pointer-index bits, so the cases below match for
                // any finger.
                int action = MotionEventCompat.getActionMasked(event);

                switch (action) {
                    // Returning true on DOWN is what lets this listener receive the matching UP.
                    // The light background shows the pressed state.
                    case MotionEvent.ACTION_DOWN: {
                        mRegisterButton.setBackgroundResource(R.drawable.rounded_light_blue_button);
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        mRegisterButton.setBackgroundResource(R.drawable.rounded_dark_blue_button);

                        // The login work runs on finger-up, after the background has been restored
                        // to dark.
                        String selectedProvider = mLoginProviderDropdown.getSelectedItem().toString();
                        if (selectedProvider.equals("Sappa") || selectedProvider.equals("Annat")) {
                            // For Sappa and Annat, the customer number is the map value for the
                            // chosen sub-provider name. It is null if the name is not a key in
                            // that map.
                            String sappaProvider = mSappaLoginProviderDropdown.getSelectedItem().toString();
                            customerNumber = Constants.getSappaLoginProviders().get(sappaProvider);
                        } else {
                            customerNumber = mClientNumber.getText().toString();
                        }

                        // The operator is looked up by display name. Any name missing from this
                        // map, including the prompt entry, gives null and stops here with an
                        // error, before any network call.
                        String operator = Constants.getValnoviaLoginProviders().get(selectedProvider);

                        if (operator == null) {

                            showErrorAlert(getString(R.string.credentials_invalid));
                            return true;
                        }

                        // The postcode is read only once the operator is known, so an unknown
                        // provider leaves the postCode field unchanged.
                        postCode = mPostcode.getText().toString();

                        // A second tap before the callback can overwrite the fields, so the
                        // callback puts back the credentials that this check validated.
                        final String checkedCustomerNumber = customerNumber;
                        final String checkedPostCode = postCode;
                        // The UI work in these callbacks is posted with runOnUiThread. The success
                        // path first passes the credentials to loginManager and chains the device
                        // check.
                        new ValnoviaLoginCheck(customerNumber, postCode, operator).validate(new ValnoviaLoginCheck.LoginCheckListener() {
                            @Override
                            public void onSuccess(final Customer customer) {
                                customerNumber = checkedCustomerNumber;
                                postCode = checkedPostCode;

                                // Both setters run before validateDevice, which works with the
                                // credentials stored on loginManager.
                                loginManager.setPostCode(postCode);
                                loginManager.setCustomerNumber(customerNumber);

                                loginManager.validateDevice(new LoginDevicesListener() {
                                    @Override
                                    public void onSuccess(Device device) {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loginSuccess();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Device device) {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showLoginConfirmationAlert(device);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError() {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showErrorAlert(getString(R.string.credentials_temporary_error));
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A rejected login marks the golf card as inactive before
                                        // the error dialog is shown.
                                        UserUtils.getInstance().setGolfCardStatus(false);
                                        showErrorAlert(getString(R.string.credentials_invalid));
                                    }
                                });
                            }

                            @Override
                            public void onError(IOException e) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UserUtils.getInstance().setGolfCardStatus(false);
                                        showErrorAlert(getString(R.string.credentials_temporary_error));
                                    }
                                });
                            }
                        });

                        // Consumes the UP whether or not the login attempt went ahead.
                        return true;
                    }
                    default: {
                        // Other actions, such as MOVE or CANCEL, are not consumed. After a CANCEL
                        // the light background is not reset here.
                        return false;
                    }
                }
            }
        });

        // Login from a launching URI uses its query parameters as credentials instead of the form.
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            final String key1 = data.getQueryParameter("key1");
            final String key2 = data.getQueryParameter("key2");
            final String operator = data.getQueryParameter("operator");
            // All three parameters must be present. If any one is missing, nothing happens and the
            // user fills in the form.
            if (key1 != null && key2 != null && operator != null) {
                new ValnoviaLoginCheck(key1, key2, operator).validate(new ValnoviaLoginCheck.LoginCheckListener() {
                    @Override
                    public void onSuccess(final Customer customer) {

                        // Unlike the form path, the fields are only written after the check
                        // succeeds, so they always match the validated pair.
                        customerNumber = key1;
                        postCode = key2;

                        // These run in the reverse order from the form path. Both setters still
                        // run before validateDevice.
                        loginManager.setCustomerNumber(customerNumber);
                        loginManager.setPostCode(postCode);

                        loginManager.validateDevice(new LoginDevicesListener() {
                            @Override
                            public void onSuccess(Device device) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginSuccess();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Device device) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoginConfirmationAlert(device);
                                    }
                                });
                            }

                            @Override
                            public void onError() {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorAlert(getString(R.string.credentials_temporary_error));
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UserUtils.getInstance().setGolfCardStatus(false);
                                showErrorAlert(getString(R.string.credentials_invalid));
                            }
                        });
                    }

                    @Override
                    public void onError(IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UserUtils.getInstance().setGolfCardStatus(false);
                                showErrorAlert(getString(R.string.credentials_temporary_error));
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only delegates to the base class. This screen handles no activity results of its own.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void goToMainActivity() {
        Intent intent = new Intent(LoginRegisterActivity.this, MainActivity.class);
        // CLEAR_TASK with a new task removes the activities below, so back cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The extra is set on every route to the main screen, including the skip-login route.
        intent.putExtra(Constants.JUST_LOGGED_IN, true);
        startActivity(intent);
        // This screen is closed as well, so it cannot be reached again with back.
        finish();
    }

    /**
     * Index 0 is a prompt, not a provider. The other names must match the switch labels and the
     * keys of getValnoviaLoginProviders, or login ends in the invalid-credentials error.
     */
    private void configureProviderSpinners() {
        ArrayList<String> list = new ArrayList<>();
        list.add(0, getString(R.string.activity_login_register_provider_text));
        list.add(1, "Allente (Valnovia)");
        list.add(2, "Telia");
        list.add(3, "ComHem");
        list.add(4, "Kalejdo");
        list.add(5, "ConnectTV");
        list.add(6, "Serverado");
        list.add(7, "Hoist");
        list.add(8, "Telenor");
        list.add(9, "Bredband");
        list.add(10, "Allente (Canal Digital)");
        list.add(11, "Ownit");
        list.add(12, "Sappa");
        list.add(13, "Annat");
        list.add(14, "Boxer");
        list.add(15, "Värnamo Energi");
        list.add(16, "Bjäre Kraft");
        list.add(17, "Sydantenn");

        String[] providers = list.toArray(new String[list.size()]);

        SpinnerArrayAdapter<String> adapter = new SpinnerArrayAdapter<>(this, android.R.layout.simple_spinner_item, providers);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        mLoginProviderDropdown.setAdapter(adapter);

        // The sub-provider names are the keys of the Sappa map, sorted so that their order does
        // not depend on the map's iteration order.
        ArrayList<String> sappaProviders = new ArrayList<>(Constants.getSappaLoginProviders().keySet());
        Collections.sort(sappaProviders);
        String[] sappaProviderNames = sappaProviders.toArray(new String[sappaProviders.size()]);
        sappaAdapter = new SpinnerArrayAdapter<>(this, android.R.layout.simple_spinner_item, sappaProviderNames);
        sappaAdapter.setDropDownViewResource(R.layout.spinner_item);
        mSappaLoginProviderDropdown.setAdapter(sappaAdapter);
    }

    /**
     * Shows a dialog whose only button just closes it, leaving the user on this screen.
     */
    private void showErrorAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginRegisterActivity.this);
        builder.setTitle(getString(R.string.error));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * OK calls updateDevice and then loginSuccess right away, moving the login to this device.
     * Avbryt just closes the dialog and stays logged out.
     */
    private void showLoginConfirmationAlert(Device device) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginRegisterActivity.this);
        builder.setTitle("Bekräftelse");
        builder.setMessage("Du är redan inloggad på en annan enhet. Vill du logga in på denna istället?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loginManager.updateDevice();
                loginSuccess();
            }
        });
        builder.setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Every caller runs on the UI thread, either inside runOnUiThread or in a dialog click
     * handler.
     */
    private void loginSuccess() {

        UserUtils.getInstance().setUserLoggedIn();
        UserUtils.getInstance().setGolfCardStatus(true);
        // Stores the values held in the fields, which match the credentials the check accepted on
        // both paths.
        UserUtils.getInstance().setCustomerNumber(customerNumber);
        UserUtils.getInstance().setPostCode(postCode);

        goToMainActivity();
    }

    @Override
    String getActivityTitle() {
        // Returns an empty title, so this screen shows no title.
        return "";
    }

    /**
     * Restores the default layout: sub-provider spinner hidden, client-number field shown.
     */
    public void resetSpinnerVisibilities() {
        mSappaSpinnerContainer.setVisibility(View.GONE);
        mClientNumber.setVisibility(View.VISIBLE);
    }

    /**
     * Spinner adapter that shows its items in the Roboto Regular typeface.
     */
    private class SpinnerArrayAdapter<T> extends ArrayAdapter {

        /**
         * Extends the raw ArrayAdapter type, so T only types the constructor's array.
         */
        public SpinnerArrayAdapter(Context context, int resource, T[] objects) {
            super(context, resource, objects);
        }

        @Override
        public TextView getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because simple_spinner_item is a single TextView. getDropDownView is
            // not overridden, so the dropdown rows keep the spinner_item layout without this
            // typeface.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTypeface(ValnoviaGolf.ROBOTO_REGULAR);
            return view;
        }
    }
}
