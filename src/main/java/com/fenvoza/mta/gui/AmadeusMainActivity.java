/*
 * Runs the main screen as a ViewFlipper of six tabs (home/login, messages, dialogues, settings,
 * about and check-in), switched by a row of buttons whose selected and enabled state
 * setDisplayedChild keeps in step with the child shown. Each onResume opens two message cursors
 * from the MessageDAO and binds them to list views, and onPause closes them. A local broadcast
 * receiver, registered in onCreate, re-queries those cursors and the unread counts when the IMS
 * service reports new messages, and it shows the service's errors. Login, password reset and
 * location check-in run network calls in AsyncTask subclasses, and login and password reset wait
 * for the task's result before choosing the tab or message to show. Location updates fill
 * currentLocation, which the check-in buttons send or open in a map, and each resume requests the
 * location and phone-state permissions while either is missing.
 */
package com.fenvoza.mta.gui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.config.Preference;
import com.fenvoza.mta.gui.dialog.ChangePasswordDialog;
import com.fenvoza.mta.gui.dialog.RegistrationPhoneNumberDialog;
import com.fenvoza.mta.gui.task.IMSAsyncTask;
import com.fenvoza.mta.model.BaseRegistrationRequest;
import com.fenvoza.mta.model.BaseRegistrationResponse;
import com.fenvoza.mta.model.DetailInfo;
import com.fenvoza.mta.model.DialogueInfo;
import com.fenvoza.mta.model.LoginResponse;
import com.fenvoza.mta.model.MessageInfo;
import com.fenvoza.mta.model.MessageType;
import com.fenvoza.mta.model.ResponseStatus;
import com.fenvoza.mta.phone.PhoneCountryCode;
import com.fenvoza.mta.service.db.DatabaseService;
import com.fenvoza.mta.service.db.MessageDAO;
import com.fenvoza.mta.service.ims.AbstractIMSService;
import com.fenvoza.mta.service.ims.AnswerWorker;
import com.fenvoza.mta.service.ims.IMSService;
import com.fenvoza.mta.service.rpc.JsonRPCClient;
import com.fenvoza.mta.util.StringUtils;
import com.fenvoza.mta.validator.RegistrationValidator;
import com.fenvoza.mta.view.CurrentLocation;
import com.fenvoza.mta.view.binder.MessageBinder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Amadeus main window (home screen)
 * 
 */
public class AmadeusMainActivity extends Activity implements LocationListener,
    CurrentLocation {

  /**
   * The tab constants go straight to ViewFlipper.setDisplayedChild, so each value must equal the
   * index of its child view in the amadeus_main layout. TAB_CHECK_IN (5) is declared further down.
   */
  private static final int TAB_ABOUT = 0x4;

  private static final int TAB_PREFERENCE = 0x3;

  private static final int TAB_DIALOGUE = 0x2;

  private static final int TAB_MESSAGE = 0x1;

  private static final int TAB_HOME = 0x0;

  /**
   * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog. They only need to
   * differ from each other.
   */
  private static final int DIALOG_CHANGE_PWD = 2348;

  private static final int DIALOG_PHONE_NUMBER = 2347;

  private static final int DIALOG_PASSWORD = 2346;

  private static final int DIALOG_LOGOUT = 2345;

  /**
   * Index of the tab now shown. The tab buttons compare against it to ignore a tap on the open
   * tab, and setDisplayedChild reads it back from the flipper after every switch.
   */
  private int activeChild;

  private ViewFlipper flipper;

  private static final int TAB_CHECK_IN = 0x5;

  /**
   * Target views for SimpleCursorAdapter, matched position by position with the columns from
   * MessageDAO.getMessageListFields(). The two arrays must keep the same order and length, here
   * eight entries.
   */
  private static final int[] VIEW_FIELDS = new int[] {R.id.txt_msg_id,
      R.id.txt_msg_sender, R.id.txt_message, R.id.txt_msg_pushed, R.id.txt_message_data, R.id.txt_msg_answer,
      R.id.txt_msg_hint, R.id.layout_location_button };

  private static final String TAG = AmadeusMainActivity.class.getSimpleName();

  /**
   * Assigned in onResume from DatabaseService and used by refreshButtonLabel, the list binders and
   * the unread counts.
   */
  private MessageDAO dao;

  /**
   * Cursor of simple messages shown in lv_messages. It is opened in onResume, closed in onPause
   * and re-queried by localReceiver.
   */
  private Cursor msgCursor;

  /**
   * Cursor of dialogue messages shown in lv_feedback_messages, with the same lifecycle as
   * msgCursor.
   */
  private Cursor feedbackMsgCursor;

  /**
   * Formats and parses time stamps in the layout that logcat -vtime puts at the start of each
   * line. The pattern has no year, so every parsed value falls in the same default year, and
   * sendLogFile only compares such values with each other.
   */
  private static final SimpleDateFormat LOG_CAT_DATE = new SimpleDateFormat(
      AmadeusMainActivity.ANDROID_LOG_TIME_FORMAT);

  private LocationManager locationManager;

  /**
   * Latest fix. onResume seeds it from the network provider's last known location and
   * onLocationChanged replaces it. It stays null until one of them supplies a fix, and in that
   * case check-in shows err_no_location.
   */
  private Location currentLocation;

  /**
   * Indexed by the status passed to onStatusChanged. The LocationProvider constants
   * OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE and AVAILABLE are 0, 1 and 2.
   */
  private static final String[] STATUS = new String[] {"Out of Service",
      "Temporarily Unavailable", "Available" };

  private static final String ANDROID_LOG_TIME_FORMAT = "MM-dd HH:mm:ss.SSS";

  /**
   * Request code for the registration activity. onActivityResult resets the home tab whenever that
   * activity returns, whatever its result code.
   */
  private static final int REGISTER_REQUEST_CODE = 3333;

  /**
   * Message types passed to AnswerWorker by the two check-in buttons. onPostExecute compares
   * against MSG_TYPE_HOME to choose the word in the confirmation toast.
   */
  private static final int MSG_TYPE_ON_TRIP = 0x03FC;

  private static final int MSG_TYPE_HOME = 0x0412;

  /**
   * Set when onCreateDialog first builds DIALOG_PHONE_NUMBER, and used by onPrepareDialog to
   * refill the fields before each show.
   */
  private RegistrationPhoneNumberDialog phoneNumberDialog;

  /**
   * Bundle key for the displayed tab index, written in onSaveInstanceState and read back in
   * onCreate.
   */
  public static final String TAB_NUMBER = "TAB_NUMBER";

  private static final int REQUEST_PERMISSION = 1;

  /**
   * Checks the email and password fields. It is built in onCreate with only those two fields.
   * Login calls validate(0) and forgot-password calls validate(1).
   */
  private RegistrationValidator validator;

  /**
   * Receives local broadcasts for the action "<package>.new.messages" and dispatches on the
   * NotificationNo extra. A missing extra reads as -1, which matches no case and is only logged.
   */
  private BroadcastReceiver localReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context,
        Intent intent) {
      Log.d(TAG, String.format("Local Receiver: A notification has arrived! (%s)",
          intent.getIntExtra("NotificationNo", -1)));
      switch (intent.getIntExtra("NotificationNo", -1)) {
        // New messages were stored. Re-querying both cursors redraws the lists, and
        // refreshButtonLabel updates the unread counts on the tab buttons.
        case AbstractIMSService.NOTIFICATION_ID:
          Log.d(TAG, "run requery!");
          msgCursor.requery();
          feedbackMsgCursor.requery();
          refreshButtonLabel();
          break;

        case AbstractIMSService.SIMPLE_ERROR_ID:
          // The title falls back to err_service_title when the broadcast carries no
          // message.title.id.
          int titleId = intent.getIntExtra("message.title.id", R.string.err_service_title);
          new AlertDialog.Builder(AmadeusMainActivity.this)
              .setTitle(titleId)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setMessage(intent.getStringExtra("message.body"))
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              })
              .create().show();
          // For a registration error, the alert is followed by resetting the stored registration
          // data and showing the login tab.
          if (titleId == R.string.err_registration_title) {
            Preference.resetRegistrationData(AmadeusMainActivity.this);
            setDisplayedChild(TAB_HOME);
          }
          break;

        case AbstractIMSService.LOAD_ERROR_ID:
          // Loading failed. Retry sends the MESSAGES intent to the service again, the same request
          // the viewDownload entry sends, and Cancel only closes the alert.
          new AlertDialog.Builder(AmadeusMainActivity.this)
              .setTitle(intent.getIntExtra("message.title.id", R.string.err_service_title))
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setMessage(intent.getStringExtra("message.body"))
              .setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  AbstractIMSService.runIntentInService(AmadeusMainActivity.this,
                      new Intent("com.fenvoza.mta.ims.intent.MESSAGES"));
                  dialog.dismiss();
                }
              })
              .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              })
              .create().show();
          break;
      }
    }
  };

  /**
   * ${@inheritDoc}
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Marks the app as running for SplashScreenActivity. finish clears the flag again.
    SplashScreenActivity.appIsRunning = true;
    // The receiver is registered here and unregistered only in onDestroy, so it also receives
    // broadcasts while the activity is paused.
    LocalBroadcastManager.getInstance(getApplicationContext())
        .registerReceiver(this.localReceiver, new IntentFilter(this.getPackageName() + ".new.messages"));
    // Has to come before setContentView, because requesting a window feature after the content is
    // set throws.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    this.setContentView(R.layout.amadeus_main);
    this.flipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
    // A restored tab index takes precedence. Otherwise a remembered login opens the messages tab,
    // and otherwise the home tab opens. onResume still forces the home tab when no registration id
    // is stored.
    int activeTab = TAB_HOME;
    if (savedInstanceState != null) {
      activeTab = savedInstanceState.getInt(TAB_NUMBER);
    } else if (Preference.isRememberMe(this)) {
      activeTab = TAB_MESSAGE;
    }
    this.activeChild = activeTab;
    // Runs after setContentView because every handler is attached to a view looked up in the
    // inflated layout.
    this.initButton();
    this.validator = new RegistrationValidator(this,
        (EditText) findViewById(R.id.editEmail),
        (EditText) findViewById(R.id.editPassword),
        null, null, null);
  }

  /**
   * ${@inheritDoc}
   */
  @Override
  protected void onResume() {
    super.onResume();
    Log.d(TAG, "On Resume!");
    // When the activity was started from a notification, the intent carries its NotificationNo,
    // and that notification is cancelled. Extras without the key cancel id -1.
    if ((getIntent() != null)
        && (getIntent().getExtras() != null)) {
      int notificationId = getIntent().getExtras().getInt("NotificationNo", -1);
      Log.d(TAG, "A push notification has arrived! (" + notificationId + ")");
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.cancel(notificationId);
    }
    // Clears the login fields and refills the about tab on every resume.
    this.initTextFields();
    // Without a registration id only the home tab is shown. activeChild is then read back from the
    // flipper so that it matches the view on screen.
    this.setDisplayedChild(StringUtils.isEmpty(Preference.getRegistrationID(this)) ? TAB_HOME : this.activeChild);
    this.activeChild = this.flipper.getDisplayedChild();
    // The DAO must be fetched before refreshButtonLabel and the cursor loads, which both use it.
    this.dao = DatabaseService.instance(this).getMessageDAO();
    this.refreshButtonLabel();
    // simple message types
    this.msgCursor = this.dao.loadMessages(MessageDAO.TYPE_SIMPLE_MESSAGE);
    // feedback message types
    this.feedbackMsgCursor = this.dao.loadMessages(MessageDAO.TYPE_DIALOG_MESSAGE);
    // The new cursors replace the ones closed in onPause, so each resume builds fresh adapters for
    // both lists.
    this.initListView(this.msgCursor, R.id.lv_messages);
    this.initListView(this.feedbackMsgCursor, R.id.lv_feedback_messages);
    // Runs on every resume, so the request or the explanation dialog appears again each time a
    // permission is still missing.
    this.checkForSpecialPermission();
    // Updates start only if the location permission is already held at this point.
    if (this.isLocationPermissionGranted()) {
      this.prepareLocationUpdate();
      // Seeds currentLocation from the network provider's cached fix so that check-in can work
      // before the first update arrives. The result may be null.
      this.currentLocation = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
  }

  /**
   * Requests whichever of fine location and phone state is missing, in one call. If the system
   * says a rationale should be shown for either permission, an explanation dialog comes first and
   * its single button starts the request. Otherwise the request goes out at once, and nothing
   * happens when both permissions are held.
   */
  private void checkForSpecialPermission() {
    if (!this.isLocationPermissionGranted()
        || !this.isPhoneStatePermissionGranted()) {
      final String[] permissions;
      // For example, location held and phone state missing falls through to the last branch and
      // requests only {READ_PHONE_STATE}.
      if (!this.isLocationPermissionGranted() && !this.isPhoneStatePermissionGranted()) {
        permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE };
      } else if (!this.isLocationPermissionGranted()) {
        permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION };
      } else {
        permissions = new String[] {Manifest.permission.READ_PHONE_STATE };
      }
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
          || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
        // Show an explanation to the user *asynchronously* -- don't block
        // this thread waiting for the user's response! After the user
        // sees the explanation, try again to request the permission.
        new AlertDialog.Builder(this)
            .setTitle(R.string.permission_request_title)
            .setMessage(R.string.permission_request_msg)
            .setPositiveButton(R.string.btn_grant_permission, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                AmadeusMainActivity.this.requestPermission(permissions);
              }
            })
            .create().show();
      } else {
        // No explanation needed, we can request the permission.
        this.requestPermission(permissions);
      }
    }
  }

  /**
   * The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSION.
   */
  private void requestPermission(final String[] permissions) {
    ActivityCompat.requestPermissions(
        this,
        permissions,
        REQUEST_PERMISSION);
  }

  private boolean isLocationPermissionGranted() {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  private boolean isPhoneStatePermissionGranted() {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Only reports the outcome in a toast. Updates start from onResume, not from here.
   */
  @Override
  public void onRequestPermissionsResult(final int requestCode,
      @NonNull final String permissions[],
      @NonNull final int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PERMISSION:
        // If request is cancelled, the result arrays are empty.
        final StringBuilder sb = new StringBuilder();
        // Builds one entry per requested permission. Location granted and phone denied gives
        // "Permission Location granted!; Permission Phone denied!". Any permission other than fine
        // location is labelled Phone, and a permission without a matching result gets "????".
        for (int i = 0; i < permissions.length; i++) {
          if (sb.length() > 0) {
            sb.append("; ");
          }
          sb.append("Permission ");
          sb.append(Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i]) ? "Location " : "Phone ");
          if (i < grantResults.length) {
            sb.append(grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied");
          } else {
            sb.append("????");
          }
          sb.append('!');
        }
        Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG).show();
        break;
    }

  }

  /**
   * ${@inheritDoc}
   */
  @Override
  protected void onPause() {
    Log.d(TAG, "on pause!");
    // Stops updates and closes both cursors opened in onResume, so each resume/pause pair opens
    // and closes one pair of cursors.
    this.locationManager.removeUpdates(this);
    this.msgCursor.close();
    this.feedbackMsgCursor.close();
    super.onPause();
  }

  /**
   * ${@inheritDoc}
   */
  @Override
  protected void onDestroy() {
    // Pairs with the registration in onCreate.
    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.localReceiver);
    super.onDestroy();
  }

  /**
   * ${@inheritDoc}
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Saves the flipper's real index, which onCreate reads back under TAB_NUMBER.
    outState.putInt(TAB_NUMBER, this.flipper.getDisplayedChild());
    super.onSaveInstanceState(outState);
  }

  /**
   * ${@inheritDoc}
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    // Builds each managed dialog the first time its id is passed to showDialog. The Activity keeps
    // and reuses the result, so changes needed on every show belong in onPrepareDialog.
    switch (id) {
      case DIALOG_LOGOUT:
        return new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.dlgLogoutTitle)
            .setMessage(R.string.dlgLogoutMessage)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                // A confirmed logout clears the stored login, empties the login fields and returns
                // to the home tab.
                Preference.doLogout(AmadeusMainActivity.this);
                initHomeView();
                setDisplayedChild(TAB_HOME);
                dialog.dismiss();
              }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
              }
            })
            .create();

      case DIALOG_PASSWORD:
        return new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.dlgPasswordTitle)
            .setMessage(R.string.dlgPasswordMessage)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                // msgId starts as err_server and changes for only two responses: success with code
                // 0 gives forgot_pwd_success, and failure with code 1 gives err_not_activated. Any
                // other code, a null result from a failed call, or an exception while waiting all
                // end in err_server.
                int msgId = R.string.err_server;
                try {
                  // The email comes from the login field that validate(1) checked before this
                  // dialog was shown.
                  String emailAddress = ((EditText) findViewById(R.id.editEmail)).getText().toString();
                  IMSAsyncTask<String, BaseRegistrationResponse> task = new IMSAsyncTask<String, BaseRegistrationResponse>(
                      AmadeusMainActivity.this) {

                    @Override
                    protected BaseRegistrationResponse doInBackground(String... params) {
                      try {
                        return new JsonRPCClient().forgotPassword(params[0]);
                      } catch (Exception e) {
                        Log.e(TAG, "An error occurred during requesting new password!", e);
                        return null;
                      }
                    }
                  };
                  task.execute(emailAddress);
                  // get waits until doInBackground returns, so the message below is chosen only
                  // after the server has answered or the call has failed.
                  BaseRegistrationResponse result = task.get();
                  if (result != null) {
                    if (result.isSuccess() && (result.getResponseCode() == 0)) {
                      msgId = R.string.forgot_pwd_success;
                    } else if (!result.isSuccess() && (result.getResponseCode() == 1)) {
                      msgId = R.string.err_not_activated;
                    }
                  }
                } catch (Exception exc) {
                  // do nothing than show an error
                } finally {
                  // The confirmation closes in every case before the result alert opens.
                  dialog.dismiss();
                }
                showError(R.string.dlgPasswordTitle, msgId);
              }

            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
              }
            })
            .create();

      case DIALOG_PHONE_NUMBER:
        // Kept in a field so that onPrepareDialog can refill it later.
        this.phoneNumberDialog = new RegistrationPhoneNumberDialog(this, getLayoutInflater().inflate(R.layout.dlg_registration_phone_number,
            null));
        return this.phoneNumberDialog.create();

      case DIALOG_CHANGE_PWD:
        return new ChangePasswordDialog(this, getLayoutInflater().inflate(R.layout.dlg_change_pwd, null)).create();

      default:
        return super.onCreateDialog(id);
    }
  }

  /**
   * Alert with a single OK button. Both arguments are string resource ids.
   */
  private void showError(int title, int message) {
    new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
          }
        })
        .create().show();
  }

  /**
   * ${@inheritDoc}
   */
  @Override
  protected void onPrepareDialog(int id,
      Dialog dialog) {
    // Runs before every show, so the phone dialog always displays the country code and number
    // stored at that moment.
    switch (id) {
      case DIALOG_PHONE_NUMBER:
        this.phoneNumberDialog.update(Preference.getRegisterPhoneCountryCode(this),
            Preference.getRegisterPhoneNumber(this));
      break;

      default:
        super.onPrepareDialog(id, dialog);
    }
  }

  /**
   * ${@inheritDoc}
   */
  @Override
  protected void onActivityResult(int requestCode,
      int resultCode,
      Intent data) {
    // Whatever the registration activity returns, the login fields are reset and the home tab is
    // shown.
    if (requestCode == REGISTER_REQUEST_CODE) {
      this.initHomeView();
      this.setDisplayedChild(TAB_HOME);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * ${@inheritDoc}
   */
  @Override
  public void finish() {
    // Clears the flag set in onCreate before the activity finishes.
    SplashScreenActivity.appIsRunning = false;
    super.finish();
  }

  /**
   * Resets the login fields, then fills the about tab with the app version, the registered phone
   * number and values from Build.
   */
  private void initTextFields() {
    this.initHomeView();
    ((TextView) findViewById(R.id.txtVersion)).setText(this.getVersion());
    ((TextView) findViewById(R.id.txtPhoneNumber)).setText(Preference.getRegisterPhoneNumber(this));
    ((TextView) findViewById(R.id.txtModel)).setText(Build.MODEL);
    ((TextView) findViewById(R.id.txtFirmware)).setText(Build.VERSION.RELEASE);
    ((TextView) findViewById(R.id.txtBoard)).setText(Build.BOARD);
    ((TextView) findViewById(R.id.txtDevice)).setText(Build.DEVICE);
    ((TextView) findViewById(R.id.txtId)).setText(Build.ID);
  }

  /**
   * Empties email and password and sets the remember checkbox from the stored preference.
   */
  private void initHomeView() {
    ((EditText) findViewById(R.id.editEmail)).setText("");
    ((EditText) findViewById(R.id.editPassword)).setText("");
    ((CheckBox) findViewById(R.id.chkRemember)).setChecked(Preference.isRememberMe(this));
  }

  /**
   * Attaches every click handler once, from onCreate. The handlers read activeChild,
   * currentLocation and validator at click time, so they see later changes to these fields.
   */
  private void initButton() {
    this.findViewById(R.id.btnHintEmail).setOnClickListener(new View.OnClickListener() {

      public void onClick(View view) {
        Toast.makeText(AmadeusMainActivity.this, R.string.hintEmail, Toast.LENGTH_LONG).show();
      }
    });
    this.findViewById(R.id.btnHintPassword).setOnClickListener(new View.OnClickListener() {

      public void onClick(View view) {
        Toast.makeText(AmadeusMainActivity.this, R.string.hintPassword, Toast.LENGTH_LONG).show();
      }
    });
    this.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        // doLogin waits for the network task, so status is final when the switch runs.
        if (validator.validate(0)) {
          ResponseStatus status = doLogin(
              ((EditText) AmadeusMainActivity.this.findViewById(R.id.editEmail)).getText().toString(),
              ((EditText) AmadeusMainActivity.this.findViewById(R.id.editPassword)).getText().toString());
          switch (status) {
            // default catches every status not listed below, such as SignedUp. It asks the service
            // to update the registration id and opens the messages tab. Each listed failure shows
            // its own message, and the last four share err_server.
            default:
              Intent intent = new Intent("com.fenvoza.mta.ims.intent.update.registration.id");
              AbstractIMSService.runIntentInService(AmadeusMainActivity.this, intent);
              setDisplayedChild(TAB_MESSAGE);
              break;
            case NotRegistered:
              AmadeusMainActivity.this.showError(R.string.err_service_title, R.string.err_not_registered);
              break;
            case NotActivated:
              AmadeusMainActivity.this.showError(R.string.err_service_title, R.string.err_not_activated);
              break;
            case WrongPassword:
              AmadeusMainActivity.this.showError(R.string.err_service_title, R.string.err_wrong_pwd);
              break;
            case MissingLoginParameters:
            case Undefined:
            case InternalError:
            case ServerError:
              AmadeusMainActivity.this.showError(R.string.err_service_title, R.string.err_server);
              break;
          }
        }
      }

    });
    this.findViewById(R.id.txtForgotPassword).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The password-reset confirmation opens only after validate(1) accepts the input.
        if (validator.validate(1)) {
          AmadeusMainActivity.this.showDialog(DIALOG_PASSWORD);
        }
      }
    });
    this.findViewById(R.id.viewNewUser).setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        Intent intent = new Intent(AmadeusMainActivity.this, AmadeusRegistrationActivity.class);
        // Started for a result so that onActivityResult can reset the home tab when the
        // registration activity returns.
        AmadeusMainActivity.this.startActivityForResult(intent, REGISTER_REQUEST_CODE);
      }
    });
    this.findViewById(R.id.viewChangePassword).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        AmadeusMainActivity.this.showDialog(DIALOG_CHANGE_PWD);
      }
    });
    this.findViewById(R.id.viewPhoneNumber).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        AmadeusMainActivity.this.showDialog(DIALOG_PHONE_NUMBER);
      }
    });
    this.findViewById(R.id.viewDownload).setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        // Asks the service to load messages now. Results come back through localReceiver.
        Intent intent = new Intent("com.fenvoza.mta.ims.intent.MESSAGES");
        AbstractIMSService.runIntentInService(AmadeusMainActivity.this, intent);
      }
    });
    this.findViewById(R.id.viewSendLog).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        AmadeusMainActivity.this.sendLogFile();
      }
    });
    this.findViewById(R.id.btnCheckInShowLocation).setOnClickListener(new View.OnClickListener() {

      public void onClick(View view) {
        Log.d(TAG, "Last known location = "
            + (currentLocation == null ? "unknown" : currentLocation));
        if (currentLocation != null) {
          // Opens a geo: URI such as geo:52.52,13.405 in a map app. Without a fix, a short toast
          // is shown instead.
          AmadeusMainActivity.this.startActivity(new Intent(
              Intent.ACTION_VIEW,
              Uri.parse("geo:" + currentLocation.getLatitude() + "," + currentLocation.getLongitude())));
        } else {
          Toast.makeText(AmadeusMainActivity.this, R.string.err_no_location,
              Toast.LENGTH_SHORT).show();
        }
      }
    });
    this.findViewById(R.id.btnCheckInOnTripLocation).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Both check-in buttons share sendLocation and differ only in the message type sent.
        sendLocation(MSG_TYPE_ON_TRIP);
      }
    });
    this.findViewById(R.id.btnCheckInHomeLocation).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        sendLocation(MSG_TYPE_HOME);
      }
    });
    this.findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Tab buttons ignore taps on the tab already shown. The home button never switches
        // directly: from any other tab it asks for logout confirmation, and only a confirmed
        // logout shows the home tab.
        if (activeChild == TAB_HOME) {
          return;
        }
        AmadeusMainActivity.this.showDialog(DIALOG_LOGOUT);
      }

    });
    this.findViewById(R.id.btn_message).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (activeChild == TAB_MESSAGE) {
          return;
        }
        // Opening the message or dialogue tab also refreshes the unread counts.
        AmadeusMainActivity.this.setDisplayedChild(TAB_MESSAGE);
        AmadeusMainActivity.this.refreshButtonLabel();
      }

    });
    this.findViewById(R.id.btn_dialogue).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (activeChild == TAB_DIALOGUE) {
          return;
        }
        AmadeusMainActivity.this.setDisplayedChild(TAB_DIALOGUE);
        AmadeusMainActivity.this.refreshButtonLabel();
      }

    });

    this.findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (activeChild == TAB_ABOUT) {
          return;
        }
        AmadeusMainActivity.this.setDisplayedChild(TAB_ABOUT);
      }

    });
    this.findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (activeChild == TAB_PREFERENCE) {
          return;
        }
        AmadeusMainActivity.this.setDisplayedChild(TAB_PREFERENCE);
      }

    });
    this.findViewById(R.id.btn_checkin).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (activeChild == TAB_CHECK_IN) {
          return;
        }
        AmadeusMainActivity.this.setDisplayedChild(TAB_CHECK_IN);
      }

    });
  }

  /**
   * Collects this app's logcat output from about the last 20 minutes and offers it as a plain-text
   * email. The cutoff is now minus 4 × 300 × 1000 ms = 1,200,000 ms. It is formatted with the
   * logcat pattern and parsed back so that it lacks the year just as parsed log lines do, which
   * lets the two be compared.
   */
  private void sendLogFile() {
    try {
      StringBuilder data = new StringBuilder();
      Date beforeDate = new Date(System.currentTimeMillis() - (4 * 300L * 1000L));
      String date = AmadeusMainActivity.LOG_CAT_DATE.format(beforeDate);
      long beforeMsecs = AmadeusMainActivity.LOG_CAT_DATE.parse(date).getTime();
      List<String> parameters = new ArrayList<String>();
      parameters.add("logcat");
      parameters.add("-bmain");
      parameters.add("-vtime");
      // -d dumps the buffer and exits, so the reader reaches end of stream. -T starts output at
      // the cutoff time, and the filter spec keeps the tag com.fenvoza.mta.amadeus at verbose
      // level.
      parameters.add("-d");
      parameters.add("-T" + date);
      parameters.add("com.fenvoza.mta.amadeus:V");
      Log.d(AmadeusMainActivity.TAG, "Start collecting log data!");
      Process process = new ProcessBuilder().command(parameters).start();
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line = bufferedReader.readLine();

      // Skips lines until the first one whose time stamp parses as later than the cutoff. That
      // line stays in line and is the first one the next loop copies. parse reads only the leading
      // MM-dd HH:mm:ss.SSS text and ignores the rest, while lines that do not start with a time
      // stamp throw and are passed over.
      while (line != null) {
        // verify if it is a new log data
        try {
          long msecs = AmadeusMainActivity.LOG_CAT_DATE.parse(line).getTime();
          if (msecs > beforeMsecs) {
            break;
          }
        } catch (ParseException exc) {
          // lines without a time stamp are skipped
        }
        line = bufferedReader.readLine();
      }
      // From there on every remaining line is copied, whether or not it has a time stamp.
      while (line != null) {
        data.append(line);
        data.append('\n');
        line = bufferedReader.readLine();
      }
      bufferedReader.close();
      process.destroy();
      Log.d(AmadeusMainActivity.TAG, "Finish collecting data! size = " + data.length());
      // Nothing is sent when no line was newer than the cutoff.
      if (data.length() > 0) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"log-support@mail.example" });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "AMM Log data");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, data.toString());
        startActivity(Intent.createChooser(emailIntent, "Send Email"));
      }
    } catch (Exception exc) {
      // Any failure, whether starting logcat, reading its output or parsing the cutoff, is only
      // logged.
      Log.e(AmadeusMainActivity.TAG, "An error occurs during collecting the log data!", exc);
    }
  }

  /**
   * Do the login.
   * 
   * @param email
   *          the email address of the user.
   * @param password
   *          the password of the user.
   * 
   * @return the status of the login, {@link ResponseStatus#InternalError} if
   *         an error occurs.
   */
  public ResponseStatus doLogin(final String email,
      final String password) {
    try {
      // An empty email or password returns MissingLoginParameters without contacting the server.
      if (StringUtils.isNotEmpty(email) && StringUtils.isNotEmpty(password)) {
        AsyncTask<Void, Void, ResponseStatus> task = new AsyncTask<Void, Void, ResponseStatus>() {
          private ProgressDialog pd;

          @Override
          protected ResponseStatus doInBackground(Void... params) {
            try {
              LoginResponse response = new JsonRPCClient().login(email, password,
                  BaseRegistrationRequest.RegistrationVersion.V1);
              // The status is derived from the client id, the activation flag and the response
              // code. Only a successful response that maps to SignedUp stores the login.
              ResponseStatus status = ResponseStatus.getStatus(response.mobileClientID, response.activated, response.getResponseCode());
              if (response.isSuccess()
                  && (status == ResponseStatus.SignedUp)) {
                // Stores the credentials, the remember flag, the phone number, the client id and
                // the company id, which is null when the response has no company.
                Preference.doLogin(AmadeusMainActivity.this,
                    email, password,
                    ((CheckBox) AmadeusMainActivity.this.findViewById(R.id.chkRemember)).isChecked(),
                    response.phoneNumber, response.mobileClientID,
                    (response.company != null) ? response.company.getId() : null);
                // Company data is refreshed only when the response carries a company with an id.
                if ((response.company != null) && (response.company.getId() != null)) {
                  IMSService.refreshCompanyData(AmadeusMainActivity.this, response.company);
                }
              }
              return status;
            } catch (Exception exc) {
              Log.e(AmadeusMainActivity.TAG, "An error occurs during the login process", exc);
              // Any error in the call or in storing the result becomes InternalError.
              return ResponseStatus.InternalError;
            }
          }

          @Override
          protected void onPreExecute() {
            Log.d(AmadeusMainActivity.TAG, "onPreExecute called!");
            // The progress dialog is cancelable. Cancelling calls cancel(false), after which
            // task.get throws CancellationException, and the outer catch turns that into
            // InternalError.
            this.pd = ProgressDialog.show(AmadeusMainActivity.this,
                AmadeusMainActivity.this.getString(R.string.async_common_pd_title),
                AmadeusMainActivity.this.getString(R.string.async_common_pd_msg),
                true, true,
                new DialogInterface.OnCancelListener() {
                  public void onCancel(DialogInterface dialog) {
                    cancel(false);
                  }
                });
          }

          @Override
          protected void onPostExecute(ResponseStatus success) {
            Log.d(AmadeusMainActivity.TAG, String.format("onPostExecute called! success = %s", success));
            super.onPostExecute(success);
            this.pd.dismiss();
          }

          @Override
          protected void onCancelled() {
            Log.d(AmadeusMainActivity.TAG, "onCancelled called!");
          }

        };

        // execute followed by get means the caller receives the finished status, or InternalError
        // if waiting fails.
        task.execute();
        return task.get();
      }
      return ResponseStatus.MissingLoginParameters;
    } catch (Exception exc) {
      Log.e(TAG, "An error occurs during the login process!", exc);
      return ResponseStatus.InternalError;
    }

  }

  /**
   * Sends currentLocation with the given message type through AnswerWorker in the background,
   * behind a cancelable progress dialog. The toast afterwards names Home or On Trip on success and
   * shows err_send_answer otherwise. Without a fix nothing is sent and err_no_location is shown.
   */
  private void sendLocation(final int messageType) {
    Log.d(AmadeusMainActivity.TAG, "Last known location = " + (this.currentLocation == null ? "unknown" : this.currentLocation));
    if (this.currentLocation != null) {
      AsyncTask<Location, Void, Boolean> task = new AsyncTask<Location, Void, Boolean>() {
        private ProgressDialog pd;

        @Override
        protected Boolean doInBackground(Location... params) {
          String phoneNumber = this.getPhoneNumber();
          Log.d(AmadeusMainActivity.TAG,
              String.format("doInBackground called! parameters = %s, msgType = %s, phoneNumber = %s",
                  params, messageType, phoneNumber));
          AnswerWorker worker = new AnswerWorker(AmadeusMainActivity.this, null);
          // The location given to execute arrives as params[0], with the stored client id and the
          // phone number built by getPhoneNumber. The worker's Boolean result goes to
          // onPostExecute.
          return worker.execute(
              params[0],
              messageType,
              Preference.getClientID(AmadeusMainActivity.this),
              phoneNumber);
        }

        @Override
        protected void onPreExecute() {
          Log.d(AmadeusMainActivity.TAG, "onPreExecute called!");
          this.pd = ProgressDialog.show(AmadeusMainActivity.this,
              AmadeusMainActivity.this.getString(R.string.async_sender_pd_title),
              AmadeusMainActivity.this.getString(R.string.async_sender_pd_msg),
              true, true,
              new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                  cancel(false);
                }
              });
        }

        @Override
        protected void onPostExecute(Boolean success) {
          Log.d(AmadeusMainActivity.TAG, String.format("onPostExecute called! success = %s", success));
          super.onPostExecute(success);
          if (success) {
            this.pd.dismiss();
            Toast.makeText(AmadeusMainActivity.this,
                AmadeusMainActivity.this.getString(R.string.dlgCheckIn,
                    (messageType == MSG_TYPE_HOME ? "Home" : "On Trip")),
                Toast.LENGTH_LONG).show();
          } else {
            this.pd.dismiss();
            Toast.makeText(AmadeusMainActivity.this,
                AmadeusMainActivity.this.getString(R.string.err_send_answer),
                Toast.LENGTH_LONG).show();
          }
        }

        @Override
        protected void onCancelled() {
          Log.d(AmadeusMainActivity.TAG, "onCancelled called!");
        }

        // Without a stored country code, or when PhoneCountryCode has no entry for it, the stored
        // number is returned unchanged.
        private String getPhoneNumber() {
          String phone = Preference.getRegisterPhoneNumber(AmadeusMainActivity.this);
          String countryCode = Preference.getRegisterPhoneCountryCode(AmadeusMainActivity.this);
          if (StringUtils.isNotEmpty(countryCode)) {
            PhoneCountryCode.PhoneCountry country = PhoneCountryCode.getPhoneCountry(countryCode);
            // The prefix comes from the stored country code. For example, with stored country
            // "49 - Germany (DE)" and stored number "1701234", the result is "491701234". A number
            // that already starts with 49 is returned unchanged.
            if ((country != null) && !phone.startsWith(String.valueOf(country.getPhoneCode()))) {
              Log.d(AmadeusMainActivity.TAG,
                  String.format("Correcting the  phoneNumber = %s to %s", phone, country.getPhoneCode() + phone));
              return country.getPhoneCode() + phone;
            }
          }
          return phone;
        }

      };
      // The fix is passed as the task parameter, so later updates to currentLocation do not change
      // what is sent.
      task.execute(this.currentLocation);
    } else {
      Toast.makeText(this, R.string.err_no_location, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Returns this package's versionName, or "Unknown" when the package manager cannot find the
   * package.
   */
  private String getVersion() {
    try {
      PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(),
          PackageManager.GET_CONFIGURATIONS);
      return pi.versionName;
    } catch (PackageManager.NameNotFoundException exc) {
      Log.e(TAG, "Could not evaluate the application version!", exc);
    }
    return "Unknown";
  }

  /**
   * Shows the child with the given index and sets the header title for it. In the tab bar, each
   * button and its background are selected only for their own tab, and the message and dialogue
   * buttons are disabled on the home tab. An index outside the six tab constants leaves the title
   * unchanged.
   */
  private void setDisplayedChild(int childId) {
    this.flipper.setDisplayedChild(childId);
    switch (childId) {
      case TAB_HOME:
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.titleWelcome);
        break;

      case TAB_MESSAGE:
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.titleMessage);
        break;

      case TAB_DIALOGUE:
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.titleDialogue);
        break;

      case TAB_PREFERENCE:
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.titleSettings);
        break;

      case TAB_ABOUT:
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.titleAbout);
        break;

      case TAB_CHECK_IN:
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.titleCheckIn);
        break;
    }
    // Read back from the flipper so that activeChild holds the index it actually shows.
    this.activeChild = this.flipper.getDisplayedChild();
    this.findViewById(R.id.bg_btn_message).setSelected(childId == TAB_MESSAGE);
    this.findViewById(R.id.btn_message).setSelected(childId == TAB_MESSAGE);
    this.findViewById(R.id.btn_message).setEnabled(childId != TAB_HOME);
    this.findViewById(R.id.bg_btn_dialogue).setSelected(childId == TAB_DIALOGUE);
    this.findViewById(R.id.btn_dialogue).setSelected(childId == TAB_DIALOGUE);
    this.findViewById(R.id.btn_dialogue).setEnabled(childId != TAB_HOME);
    this.findViewById(R.id.bg_btn_home).setSelected(childId == TAB_HOME);
    this.findViewById(R.id.btn_home).setSelected(childId == TAB_HOME);
    this.findViewById(R.id.bg_btn_about).setSelected(childId == TAB_ABOUT);
    this.findViewById(R.id.btn_about).setSelected(childId == TAB_ABOUT);
    this.findViewById(R.id.bg_btn_settings).setSelected(childId == TAB_PREFERENCE);
    this.findViewById(R.id.btn_settings).setSelected(childId == TAB_PREFERENCE);

    this.findViewById(R.id.bg_btn_checkin).setSelected(childId == TAB_CHECK_IN);
    this.findViewById(R.id.btn_checkin).setSelected(childId == TAB_CHECK_IN);
  }

  /**
   * Puts the unread counts of simple and dialogue messages into the two button texts through
   * generateButtonLabel.
   */
  private void refreshButtonLabel() {
    ((Button) this.findViewById(R.id.btn_message)).setText(this.generateButtonLabel(
        R.string.btnMessage,
        this.dao.countNewMessages(MessageDAO.TYPE_SIMPLE_MESSAGE)));
    ((Button) this.findViewById(R.id.btn_dialogue)).setText(this.generateButtonLabel(
        R.string.btnDialogue,
        this.dao.countNewMessages(MessageDAO.TYPE_DIALOG_MESSAGE)));
  }

  /**
   * Appends the count in parentheses only when it is positive. A label "Messages" with count 3
   * gives "Messages(3)", and with count 0 it stays "Messages".
   */
  private String generateButtonLabel(int resourceString,
      long count) {
    StringBuilder builder = new StringBuilder(this.getString(resourceString));
    if (count > 0) {
      builder.append('(').append(count).append(')');
    }
    return builder.toString();
  }

  /**
   * Binds the cursor to the list, mapping the MessageDAO columns onto VIEW_FIELDS. MessageBinder
   * receives the DAO and this activity, which implements CurrentLocation.
   */
  private void initListView(Cursor cursor,
      int listViewId) {
    Log.d(TAG, "Initialize massage list view!");
    ListView lv = (ListView) this.findViewById(listViewId);
    SimpleCursorAdapter adapter =
        new SimpleCursorAdapter(this,
            R.layout.amadeus_message_list_entry,
            cursor,
            MessageDAO.getMessageListFields(),
            VIEW_FIELDS);
    adapter.setViewBinder(new MessageBinder(this.dao, this));
    lv.setAdapter(adapter);
    // define on click listener
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent,
          View view,
          int position,
          long id) {
        Log.d(TAG, String.format("On click list item pos = %s / id = %s", position, id));
        // The adapter item is the cursor moved to the tapped row, so showDetail reads that row's
        // columns directly.
        AmadeusMainActivity.this.showDetail((SQLiteCursor) parent.getAdapter().getItem(position));
      }
    });
  }

  /**
   * Chooses how to open the tapped row from its type column and builds the detail data from
   * columns 1 to 3 plus the message's stored data list.
   */
  private void showDetail(SQLiteCursor cursor) {
    String messageId = cursor.getString(MessageBinder.COLUMN_ID);
    MessageDAO tempDao = DatabaseService.instance(this).getMessageDAO();
    // WELCOME through DESTINATION open as simple messages. FEEDBACK opens only while it has no
    // stored answer. LOCATION, and any type not listed, opens nothing.
    switch (cursor.getInt(MessageBinder.COLUMN_TYPE)) {
      case MessageType.WELCOME:
      case MessageType.ALERT:
      case MessageType.FLIGHT:
      case MessageType.CAR:
      case MessageType.HOTEL:
      case MessageType.DESTINATION:
        Log.d(TAG, "Generate and show simple message!");
        this.showDetail(messageId,
            AmadeusMessageDetailActivity.TYPE_SIMPLE,
            new MessageInfo(messageId, cursor.getString(1),
                cursor.getString(2), cursor.getLong(3),
                tempDao.loadMessageDataAsStringList(messageId)));
        break;

      case MessageType.FEEDBACK:
      case MessageType.LOCATION:
        // only unanswered messages of type 5 are shown
        if ((cursor.getInt(MessageBinder.COLUMN_TYPE) == MessageType.FEEDBACK)
            && (tempDao.loadMessageAnswer(messageId) == null)) {
          Log.d(TAG, "Generate and show feedback message!");
          this.showDetail(messageId,
              AmadeusMessageDetailActivity.TYPE_FEEDBACK,
              new DialogueInfo(messageId, cursor.getString(1),
                  cursor.getString(2), cursor.getLong(3),
                  tempDao.loadMessageDataAsStringList(messageId)));
        }
        break;
    }
  }

  /**
   * Marks the message read and refreshes the unread counts before starting
   * AmadeusMessageDetailActivity with the message.type and message.data extras.
   */
  private void showDetail(String id,
      int type,
      DetailInfo data) {
    Log.d(TAG, String.format("Detail info = %s", data.getMessage()));
    Intent intent = new Intent(this, AmadeusMessageDetailActivity.class);
    DatabaseService.instance(this).getMessageDAO().setMessageToRead(id);
    this.refreshButtonLabel();
    intent.putExtra("message.type", type);
    intent.putExtra("message.data", data);
    startActivity(intent);
  }

  /**
   * Removes this listener first so that repeated calls keep a single registration. It then listens
   * on the best provider with a minimum interval of 50 ms and a minimum distance of 10 m.
   */
  private void prepareLocationUpdate() {
    this.locationManager.removeUpdates(this);
    this.locationManager.requestLocationUpdates(
        this.getBestLocationProvider(),
        50,
        10, this);
  }

  /**
   * Logs every provider, then asks for the best one under empty Criteria, disabled providers
   * included. GPS is used when none is returned.
   */
  private String getBestLocationProvider() {
    for (String provider : this.locationManager.getAllProviders()) {
      Log.d(TAG, provider);
    }
    Criteria criteria = new Criteria();
    String result = this.locationManager.getBestProvider(
        criteria,
        false);
    result = (result == null ? LocationManager.GPS_PROVIDER : result);
    Log.d(TAG, String.format("Best provider = %s", result));
    return result;
  }

  public void onLocationChanged(Location location) {
    // The stored fix feeds the check-in buttons and getLocation.
    this.currentLocation = location;
    Log.d(TAG, String.format("Location has been changed to %s! ", location.toString()));
  }

  public void onProviderDisabled(String provider) {
    // Every provider change re-registers the listener on whichever provider is now best.
    this.prepareLocationUpdate();
    Log.d(TAG, String.format("Provider '%s' is disabled!", provider));
  }

  public void onProviderEnabled(String provider) {
    this.prepareLocationUpdate();
    Log.d(TAG, String.format("Provider '%s' is enabled!", provider));
  }

  public void onStatusChanged(String provider,
      int status,
      Bundle extras) {
    this.prepareLocationUpdate();
    Log.d(TAG, String.format("Provider '%s' changed status to %s!", provider, STATUS[status]));
  }

  /**
   * CurrentLocation implementation, handed to MessageBinder through initListView. It returns null
   * until a fix is known.
   */
  public Location getLocation() {
    return this.currentLocation;
  }

}
