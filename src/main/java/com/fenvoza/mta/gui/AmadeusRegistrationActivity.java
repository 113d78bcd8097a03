/*
 * Collects email, password, phone country and phone number for device registration, with a hint
 * button for each field. On submit the validator checks the form, the entries are saved to
 * Preference, and a JSON-RPC registerDevice call runs on an IMSAsyncTask whose result the click
 * handler waits for. The returned ResponseStatus picks one of four dialogs. The activity result
 * stays RESULT_CANCELED unless the device registered or was already registered. onResume prefills
 * the country spinner and phone field from saved values, the device locale or the telephony
 * service.
 */
package com.fenvoza.mta.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenvoza.mta.adapter.PhoneCountryCodeAdapter;
import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.config.Preference;
import com.fenvoza.mta.gui.task.IMSAsyncTask;
import com.fenvoza.mta.model.BaseRegistrationRequest;
import com.fenvoza.mta.model.RegistrationRequest;
import com.fenvoza.mta.model.RegistrationResponse;
import com.fenvoza.mta.model.ResponseStatus;
import com.fenvoza.mta.phone.PhoneCountryCode;
import com.fenvoza.mta.phone.PhoneCountryCode.PhoneCountry;
import com.fenvoza.mta.service.ims.IMSService;
import com.fenvoza.mta.service.rpc.JsonRPCClient;
import com.fenvoza.mta.util.StringUtils;
import com.fenvoza.mta.validator.RegistrationValidator;

import java.util.List;

public class AmadeusRegistrationActivity extends Activity {
  private final static String TAG = AmadeusRegistrationActivity.class.getSimpleName();

  /**
   * These are ids passed to showDialog and resolved in onCreateDialog; only their distinctness
   * matters.
   */
  private static final int SERVER_ERROR = 44000;
  private static final int UNKNOWN_COMPANY_CODE = 44001;
  private static final int SUCCESS_REGISTRATION = 44002;
  private static final int ALREADY_REGISTERED = 44003;

  private RegistrationValidator validator;
  private PhoneCountryCodeAdapter adapter;

  private Spinner spPhoneCountryCode;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.amadeus_registration);

    spPhoneCountryCode = (Spinner) findViewById(R.id.spPhoneCountryCode);

    adapter =
            new PhoneCountryCodeAdapter(this, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    // Sets the initial spinner contents; onResume adds the available codes again before selecting
    // one.
    adapter.addAll(PhoneCountryCode.getAvailablePhoneCountryCodes());
    spPhoneCountryCode.setAdapter(adapter);

    // Each hint button only shows its matching hint string as a long toast.
    findViewById(R.id.btnHintEmail).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        Toast.makeText(AmadeusRegistrationActivity.this, R.string.hintEmail, Toast.LENGTH_LONG)
                .show();
      }
    });

    findViewById(R.id.btnHintPassword).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        Toast.makeText(AmadeusRegistrationActivity.this, R.string.hintPassword, Toast.LENGTH_LONG)
                .show();
      }
    });

    findViewById(R.id.btnHintConfirmPassword).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        Toast.makeText(AmadeusRegistrationActivity.this, R.string.hintConfirmPassword,
                Toast.LENGTH_LONG).show();
      }
    });

    findViewById(R.id.btnHintPhone).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        Toast.makeText(AmadeusRegistrationActivity.this, R.string.hintPhoneNumber, Toast.LENGTH_LONG)
                .show();
      }
    });

    findViewById(R.id.btnHintPhoneCountry).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        Toast.makeText(AmadeusRegistrationActivity.this, R.string.hintPhoneCountryCode,
                Toast.LENGTH_LONG).show();
      }
    });

    // The validator is given the form's text fields and the spinner, and checks them when
    // registration is pressed.
    validator =
            new RegistrationValidator(this, (EditText) findViewById(R.id.editEmail),
                    (EditText) findViewById(R.id.editPassword), (EditText) findViewById(R.id.editConfirmPassword),
                    spPhoneCountryCode, (EditText) findViewById(R.id.editPhone));

    findViewById(R.id.btnRegistration).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        // Nothing is saved or sent unless the validator accepts the form.
        if (validator.validate(-1)) {
          // Entries are written to Preference before the request is sent, and they stay saved
          // whatever status comes back.
          save();
          // doRegistration waits for the background task's result, so the UI thread is held until
          // the server call ends or fails.
          ResponseStatus status = doRegistration();
          // Registered and AlreadyRegistered both set RESULT_OK and show a dialog that finishes
          // the activity. UnknownCompany and every other status, including the InternalError
          // returned on exceptions, show an error dialog and leave the form open.
          switch (status) {
            case Registered:
              setResult(RESULT_OK);
              showDialog(SUCCESS_REGISTRATION);
              break;
            case AlreadyRegistered:
              setResult(RESULT_OK);
              showDialog(ALREADY_REGISTERED);
              break;
            case UnknownCompany:
              showDialog(UNKNOWN_COMPANY_CODE);
              break;
            default:
              showDialog(SERVER_ERROR);
              break;
          }
        }
      }
    });

    // This is the default result for leaving without registering; only the two success branches
    // replace it with RESULT_OK.
    setResult(RESULT_CANCELED);
  }

  @Override
  protected void onResume() {
    super.onResume();
    String savedNumber = Preference.getRegisterPhoneNumber(this);
    String savedCountryCode = Preference.getRegisterPhoneCountryCode(this);

    PhoneCountry pc;
    // The country is guessed from the device locale only when neither a country code nor a number
    // was saved; otherwise the saved code is looked up.
    if (StringUtils.isEmpty(savedCountryCode) && StringUtils.isEmpty(savedNumber)) {
      pc = PhoneCountryCode.getPhoneCode(getResources().getConfiguration().locale);
    } else {
      pc = PhoneCountryCode.getPhoneCountry(savedCountryCode);
    }

    List<PhoneCountry> countryCodes = PhoneCountryCode.getAvailablePhoneCountryCodes();
    // When no country matches, a "please select" placeholder is added at the front of the list so
    // the spinner still has an item to select.
    if (pc == null) {
      pc =
              new PhoneCountry(getString(R.string.pleaseSelectItem), "--", "---", -1);
      countryCodes.add(0, pc);
    }

    adapter.addAll(countryCodes);
    spPhoneCountryCode.setSelection(adapter.getPosition(pc));

    String defNumber = savedNumber;
    // Without a saved number, the field is prefilled with the line number that TelephonyManager
    // reports.
    if (StringUtils.isEmpty(savedNumber)) {
      defNumber =
              ((TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE)).getLine1Number();
    }

    ((EditText) findViewById(R.id.editPhone)).setText(defNumber);
  }

  /**
   * Returns InternalError unless a server response is mapped. Any exception in starting or
   * awaiting the task is logged and leaves that value.
   */
  private ResponseStatus doRegistration() {
    ResponseStatus status = ResponseStatus.InternalError;
    try {
      if (StringUtils.isEmpty(Preference.getRegistrationID(this))) {
        // no registration ID yet, request an update of the mobile data
        IMSService.runIntentInService(this, new Intent(
                "com.fenvoza.mta.ims.intent.update.mobile.data"));
      }

      RegistrationRequest request = new RegistrationRequest(this);
      // The request is sent as registration version V2, with the company code fixed to AMADEUS.
      request.registrationVersion = BaseRegistrationRequest.RegistrationVersion.V2;
      request.companyCode = "AMADEUS";

      IMSAsyncTask<RegistrationRequest, ResponseStatus> worker =
              new IMSAsyncTask<RegistrationRequest, ResponseStatus>(this) {
                @Override
                protected ResponseStatus doInBackground(RegistrationRequest... params) {
                  ResponseStatus status = ResponseStatus.InternalError;
                  try {
                    JsonRPCClient client = new JsonRPCClient();
                    RegistrationResponse resp = client.registerDevice(params[0]);
                    // On a successful response, a mobile data update is requested from IMSService.
                    if (resp.isSuccess()) {
                      IMSService.runIntentInService(AmadeusRegistrationActivity.this,
                              new Intent("com.fenvoza.mta.ims.intent.update.mobile.data"));
                    }
                    // The status is taken from the response code whether or not isSuccess returned
                    // true.
                    status = ResponseStatus.getStatus(resp.getResponseCode());
                  } catch (Exception e) {
                    Log.e(TAG, "An error occurs during the registration process", e);
                  }
                  return status;
                }
              };

      worker.execute(request);
      // get() blocks until doInBackground returns; an interruption or task failure throws and is
      // caught below.
      status = worker.get();
    } catch (Exception e) {
      Log.e(TAG, "An error occurs during the registration process", e);
    }
    return status;
  }

  /**
   * Stores the email, the password, the selected country's toString() and the phone number. The
   * spinner must have a selected item, since toString() is called on it.
   */
  private void save() {
    PhoneCountry country = (PhoneCountry) spPhoneCountryCode.getSelectedItem();
    Preference.saveRegistration(this,
            ((EditText) findViewById(R.id.editEmail)).getText().toString(),
            ((EditText) findViewById(R.id.editPassword)).getText().toString(),
            country.toString(),
            ((EditText) findViewById(R.id.editPhone)).getText().toString());
  }

  /**
   * Activity-managed dialogs are built once per id and reused on later showDialog calls. The two
   * error dialogs only dismiss, so the user can correct the form and retry. The two success
   * dialogs finish the activity, which returns the RESULT_OK already set.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case SERVER_ERROR:
        dialog =
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.err_service_title)
                        .setMessage(R.string.err_server)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                          }
                        }).create();
        break;
      case UNKNOWN_COMPANY_CODE:
        dialog =
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.err_service_title)
                        .setMessage(R.string.err_unknown_company_code)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                          }
                        }).create();
        break;
      case SUCCESS_REGISTRATION:
        dialog =
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.registration_title)
                        .setMessage(R.string.registration_success)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                            AmadeusRegistrationActivity.this.finish();
                          }
                        }).create();
        break;
      case ALREADY_REGISTERED:
        dialog =
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.registration_title)
                        .setMessage(R.string.err_already_registered)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                            AmadeusRegistrationActivity.this.finish();
                          }
                        }).create();
        break;
      default:
        // Unknown ids fall back to the base Activity.
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }
}
