package com.fenvoza.mta.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoza.mta.adapter.PhoneCountryCodeAdapter;
import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.config.Preference;
import com.fenvoza.mta.gui.task.IMSAsyncTask;
import com.fenvoza.mta.model.BaseRegistrationResponse;
import com.fenvoza.mta.model.UpdateRegistrationDataRequest;
import com.fenvoza.mta.phone.PhoneCountryCode;
import com.fenvoza.mta.service.rpc.JsonRPCClient;
import com.fenvoza.mta.util.StringUtils;
import com.fenvoza.mta.validator.RegExpressionValidator;
import com.fenvoza.mta.validator.ValidationResult;
import com.fenvoza.mta.validator.Validator;

import java.util.List;

/**
 * Class {@link RegistrationPhoneNumberDialog} displays a dialog with the given phone number view
 * provided in the constructor.
 *
 */
public class RegistrationPhoneNumberDialog {
    /**
     * The log cat tag.
     */
    private static final String TAG = "RegistrationPhoneNumberDialog";
    /**
     * The context.
     */
    private final Context ctx;
    /**
     * The spinner that displays the phone number country.
     */
    private Spinner spPhoneCountryCode;
    /**
     * The edit text field that displays the phone number.
     */
    private EditText etPhoneNumber;
    /**
     * The text view to display the errors.
     */
    private TextView tvError;
    /**
     * The phone number validator.
     */
    private Validator phoneNumberValidator;
    /**
     * The layout of the view.
     */
    private final View layout;
    /**
     * The phone country selector adapter.
     */
    private PhoneCountryCodeAdapter adapter;

    /**
     * Constructs a new {@link RegistrationPhoneNumberDialog} that uses the given view to display the
     * phone number.
     *
     * @param context the phone number dialog context
     * @param layout  the view containing the phone number entry fields
     */
    public RegistrationPhoneNumberDialog(Context context, View layout) {
        this.ctx = context;
        this.layout = layout;
        this.etPhoneNumber = (EditText) this.layout.findViewById(R.id.editPhone);
        this.spPhoneCountryCode = (Spinner) this.layout.findViewById(R.id.spPhoneCountryCode);
        adapter = new PhoneCountryCodeAdapter(context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(PhoneCountryCode.getAvailablePhoneCountryCodes());
        spPhoneCountryCode.setAdapter(adapter);
        this.tvError = (TextView) this.layout.findViewById(R.id.txtError);
        this.layout.findViewById(R.id.btnHintPhoneCountry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(RegistrationPhoneNumberDialog.this.ctx, R.string.hintPhoneCountryCode, Toast.LENGTH_LONG).show();
            }
        });

        this.layout.findViewById(R.id.btnHintPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(RegistrationPhoneNumberDialog.this.ctx, R.string.hintPhoneNumber, Toast.LENGTH_LONG).show();
            }
        });

        this.phoneNumberValidator = new RegExpressionValidator(this.etPhoneNumber,
                true,
                String.format(context.getString(R.string.errRequiresMessage), context.getString(R.string.lblPhoneNumber)),
                context.getString(R.string.errInvalidPhoneNumber),
                "^[0-9]*$");
    }


    /**
     * Creates a new {@link AlertDialog} that display the phone number view dialog.
     *
     * @return the phone number dialog
     */
    public AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.dlgPhoneNumberTitle)
                .setIcon(R.drawable.ic_dialog_edit);
        builder.setNegativeButton(ctx.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // reset the error text view
                tvError.setText("");
            }
        });
        builder.setPositiveButton(ctx.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing intentionally
            }
        });
        final AlertDialog dlg = builder.create();
        dlg.setView(layout, 0, 0, 0, 0);
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ValidationResult result = validate();
                        if (result.isValid()) {
                            try {
                                UpdateRegistrationDataRequest request = new UpdateRegistrationDataRequest(ctx);
                                PhoneCountryCode.PhoneCountry selectedItem = (PhoneCountryCode.PhoneCountry) spPhoneCountryCode.getSelectedItem();
                                request.phoneNumber = selectedItem.getPhoneCode() + etPhoneNumber.getText().toString();
                                IMSAsyncTask<UpdateRegistrationDataRequest, BaseRegistrationResponse> task =
                                        new IMSAsyncTask<UpdateRegistrationDataRequest, BaseRegistrationResponse>(ctx) {
                                            @Override
                                            protected BaseRegistrationResponse doInBackground(UpdateRegistrationDataRequest... params) {
                                                try {
                                                    return new JsonRPCClient().updateDeviceData(params[0]);
                                                } catch (Exception e) {
                                                    Log.e(TAG, "An error occurs during the update registration process", e);
                                                }
                                                return null;
                                            }
                                        };
                                // start task
                                task.execute(request);
                                // wait to finalize
                                BaseRegistrationResponse response = task.get();
                                if (response == null) {
                                    tvError.setText(ctx.getText(R.string.err_server));
                                } else if (response.isSuccess()) {
                                    // store also the country code and phone number on the device.
                                    Preference.setRegisterPhoneNumber(ctx, selectedItem.toString(), etPhoneNumber.getText().toString());
                                    tvError.setText("");
                                    dlg.dismiss();
                                } else {
                                    tvError.setText(ctx.getText(R.string.err_server));
                                }
                            } catch (Exception e) {
                                tvError.setText(ctx.getText(R.string.err_server));
                            }
                        } else {
                            tvError.setText(result.getMessage());
                        }
                    }
                });
            }
        });
        return dlg;
    }

    /**
     * Validate the user input.
     */
    private ValidationResult validate() {
        PhoneCountryCode.PhoneCountry selectedItem = (PhoneCountryCode.PhoneCountry) spPhoneCountryCode.getSelectedItem();
        if(selectedItem == null || selectedItem.getPhoneCode() == -1){
            return new ValidationResult(false,
                    ctx.getString(R.string.errRequiresMessage, ctx.getString(R.string.lblPhoneCountryCode)));
        }
        return this.phoneNumberValidator.validate();
    }

    /**
     * Update the {@link android.widget.Spinner} and {@link android.widget.EditText} with the
     * given country code and phone number.
     *
     * @param countryCode the country code to use
     * @param phoneNumber  the phone number to use
     */
    public void update(String countryCode, String phoneNumber) {
        PhoneCountryCode.PhoneCountry phoneCode;
        if(StringUtils.isEmpty(countryCode) && StringUtils.isEmpty(phoneNumber)) {
            // try to use the locale
            phoneCode = PhoneCountryCode.getPhoneCode(ctx.getResources().getConfiguration().locale);
        }else{
            phoneCode = PhoneCountryCode.getPhoneCountry(countryCode);
        }
        List<PhoneCountryCode.PhoneCountry> countries = PhoneCountryCode.getAvailablePhoneCountryCodes();
        if(phoneCode == null){
            // add an please select item
            phoneCode = new PhoneCountryCode.PhoneCountry(ctx.getString(R.string.pleaseSelectItem),"--","---",-1);
            countries.add(0,phoneCode);
        }
        this.etPhoneNumber.setText(phoneNumber);
        this.tvError.setText("");
        // replace the entries added earlier instead of appending duplicates
        adapter.clear();
        adapter.addAll(countries);
        this.spPhoneCountryCode.setSelection(adapter.getPosition(phoneCode));
    }
}
