/*
 * Shows a dialog for changing the account password: the constructor wires three password fields,
 * hint buttons and a validator to a caller-supplied layout, and create() builds the AlertDialog
 * around that layout. When OK is pressed, validate() first checks the entered current password
 * against the stored one and then checks the new and confirmation fields. Only after both checks
 * pass does it send the change to the server on an IMSAsyncTask and wait for the reply. A reply
 * mapped to success stores the new password, clears the fields and closes the dialog; any other
 * outcome writes a message into the error text view and leaves the dialog open.
 */
package com.fenvoza.mta.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.config.Preference;
import com.fenvoza.mta.crypto.DESCipher;
import com.fenvoza.mta.gui.task.IMSAsyncTask;
import com.fenvoza.mta.model.BaseRegistrationResponse;
import com.fenvoza.mta.service.rpc.JsonRPCClient;
import com.fenvoza.mta.util.StringUtils;
import com.fenvoza.mta.validator.PasswordValidator;
import com.fenvoza.mta.validator.ValidationResult;
import com.fenvoza.mta.validator.Validator;

public class ChangePasswordDialog {
    /**
     * The log cat tag.
     */
    private static final String TAG = "ChangePasswordDialog";
    /**
     * The context.
     */
    private final Context ctx;
    /**
     * The layout of the view.
     */
    private final View layout;
    /**
     * The edit text that displays the current password entered by the user.
     */
    private EditText etPassword;
    /**
     * The edit text that displays the new password entered by the user.
     */
    private EditText etNewPassword;
    /**
     * The edit text that displays the confirmation password  entered by the user.
     */
    private EditText etConfirmPassword;
    /**
     * The text view that should display the errors occurred during the validation.
     */
    private TextView tvError;
    /**
     * The validator used to validate the entered passwords.
     */
    private Validator passwordValidator;

    /**
     * Constructs a new {@link ChangePasswordDialog} that uses the given view to display the
     * user password.
     *
     * @param ctx    the context of the dialog
     * @param layout the layout of the view.
     */
    public ChangePasswordDialog(Context ctx, View layout) {
        this.ctx = ctx;
        this.layout = layout;
        // Each field is looked up once here and reused by create(), validate() and clearFields(),
        // so the layout must contain all of these ids or the later calls fail.
        this.etPassword = (EditText) this.layout.findViewById(R.id.editCurrentPassword);
        this.etNewPassword = (EditText) this.layout.findViewById(R.id.editPassword);
        this.etConfirmPassword = (EditText) this.layout.findViewById(R.id.editConfirmPassword);
        this.tvError = (TextView) this.layout.findViewById(R.id.txtError);
        this.layout.findViewById(R.id.btnHintCurrentPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ChangePasswordDialog.this.ctx, R.string.hintCurrentPassword, Toast.LENGTH_LONG).show();
            }
        });

        this.layout.findViewById(R.id.btnHintPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ChangePasswordDialog.this.ctx, R.string.hintNewPassword, Toast.LENGTH_LONG).show();
            }
        });

        this.layout.findViewById(R.id.btnHintConfirmPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ChangePasswordDialog.this.ctx, R.string.hintConfirmPassword, Toast.LENGTH_LONG).show();
            }
        });
        // The new password must start and end with a letter or digit and must contain an uppercase
        // letter and a digit somewhere. For example, A1 passes, a1 fails because it has no
        // uppercase letter, and Ab1! fails on its last character. The validator is also given the
        // stored email and a message for when the password equals that email.
        passwordValidator =
                new PasswordValidator(this.etNewPassword,
                        this.etConfirmPassword,
                        Preference.getEmail(ctx),
                        true,
                        String.format(ctx.getString(R.string.errRequiresMessage),ctx.getString(R.string.lblPassword)),
                        ctx.getString(R.string.errInvalidPassword),
                        ctx.getString(R.string.errEMailPasswordEqual),
                        ctx.getString(R.string.errConfirmPassword),
                        "(?=^[a-zA-Z0-9]).*(?=.*[A-Z])(?=.*\\d).*([a-zA-Z0-9]$)");
    }

    /**
     * Creates a new {@link AlertDialog} that display the change password view dialog.
     *
     * @return the change password dialog
     */
    public AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.btnChangePassword).setIcon(R.drawable.ic_dialog_edit);
        builder.setNegativeButton(ctx.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearFields();
            }
        });
        // This listener is a placeholder. The real OK handling is attached in onShow, so a failed
        // check or request does not close the dialog.
        builder.setPositiveButton(ctx.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        final AlertDialog dlg = builder.create();
        // The caller's layout is used with zero spacing on every side.
        dlg.setView(layout, 0, 0, 0, 0);

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton only returns the button once the dialog is shown, which is why this
                // runs in onShow. Replacing the button's own click listener bypasses the builder
                // behaviour that dismisses the dialog on every press.
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validate()) {
                            try {
                                IMSAsyncTask<String, BaseRegistrationResponse> task =
                                        new IMSAsyncTask<String, BaseRegistrationResponse>(ctx) {
                                            @Override
                                            protected BaseRegistrationResponse doInBackground(String... params) {
                                                try {
                                                    // params[0] is the current password and params[1]
                                                    // the new one, in the order passed to execute below.
                                                    return new JsonRPCClient().changePassword(Preference.getClientID(ctx),
                                                            params[0],params[1]);
                                                } catch (Exception e) {
                                                    Log.e(TAG, "An error occurred during " +
                                                            "change password request!", e);
                                                }
                                                // A null result stands for any failure inside the
                                                // request and is reported as a server error.
                                                return null;
                                            }
                                        };
                                task.execute(etPassword.getText().toString(), etNewPassword.getText().toString());
                                // Blocks until the background request finishes. Exceptions thrown
                                // by get are handled by the outer catch as a server error.
                                BaseRegistrationResponse response = task.get();
                                if (response == null) {
                                    tvError.setText(ctx.getText(R.string.err_server));
                                }else if (response.isSuccess() && response.getResponseCode() == 0) {
                                    // Records the new password in preferences before the fields
                                    // are cleared, since the value is read from the field.
                                    Preference.setPassword(ctx, etNewPassword.getText().toString());
                                    clearFields();
                                    dlg.dismiss();
                                }else if (!response.isSuccess() &&
                                        response.getResponseCode() == 1) {
                                    // Code 1 with a failure flag is shown as an account that is
                                    // not yet activated. Code 2 is shown as a wrong password.
                                    tvError.setText(ctx.getText(R.string.err_not_activated));
                                }else if (!response.isSuccess() &&
                                        response.getResponseCode() == 2) {

                                    tvError.setText(ctx.getText(R.string.err_wrong_pwd));
                                }else{
                                    tvError.setText(ctx.getText(R.string.err_server));
                                }
                            } catch (Exception e) {
                                tvError.setText(ctx.getText(R.string.err_server));
                            }
                        }
                    }
                });
            }
        });
        return dlg;
    }

    /**
     * Clears the fields of the view.
     */
    private void clearFields(){
        // Called on cancel and after a successful change, so a reopened dialog shows no old input
        // or message.
        this.etPassword.setText("");
        this.etNewPassword.setText("");
        this.etConfirmPassword.setText("");
        this.tvError.setText("");
    }
    /**
     * Validates the entered data in the view. The validation includes: is correct current password
     * and the new password meets the complexity requirements.
     *
     * @return {@code true} if the entered data is valid
     */
    private boolean validate(){
        // The current password is encrypted and encoded with DESCipher, and the result is compared
        // to the stored preference value. An empty field short-circuits before encryption and is
        // reported as a wrong password, the same as a mismatch.
        if((!StringUtils.isEmpty(etPassword.getText())) && (new DESCipher(DESCipher.KEY).encryptAndEncode(etPassword.getText().toString()).equals(Preference.getPassword(ctx)))) {

            // The complexity and confirmation checks run only after the current password matches,
            // so only one error message is shown at a time.
            ValidationResult result = passwordValidator.validate();
            if (!result.isValid()) {
                tvError.setText(result.getMessage());
                return false;
            }
            // Clears any message left from an earlier failed attempt before the request is sent.
            tvError.setText("");
            return true;
        }else{
            tvError.setText(ctx.getText(R.string.err_wrong_pwd));
        }
        return  false;
    }
}
