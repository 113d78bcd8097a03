/*
 * Shows the detail of one pushed message, taking a DetailInfo and a display type from saved state
 * or the launch intent. The simple type lists every entry's text and makes URL entries tappable
 * links. The feedback type hides that text and adds one button per button-type entry. Pressing a
 * button hands the message id and the button's original text to SendWorker, which sends them
 * through AnswerWorker behind a progress dialog and then closes the activity.
 */
package com.fenvoza.mta.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.model.DetailInfo;
import com.fenvoza.mta.model.DetailInfo.ButtonInfo;
import com.fenvoza.mta.service.ims.AnswerWorker;

import java.util.Arrays;

public class AmadeusMessageDetailActivity extends Activity {

  private static final String TAG = AmadeusMessageDetailActivity.class.getSimpleName();

  public static final String MESSAGE_DATA = "message.data";
  public static final String MESSAGE_TYPE = "message.type";

  public static final int TYPE_SIMPLE = 0;
  public static final int TYPE_FEEDBACK = 1;

  private DetailInfo info;
  private int messageType;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Saved state takes priority over the launch intent, so a recreated activity shows the data
    // stored by onSaveInstanceState rather than re-reading the extras.
    if (savedInstanceState != null) {
      info = savedInstanceState.getParcelable(MESSAGE_DATA);
      messageType = savedInstanceState.getInt(MESSAGE_TYPE);
    } else if (getIntent() != null && getIntent().getExtras() != null) {
      info = getIntent().getExtras().getParcelable(MESSAGE_DATA);
      messageType = getIntent().getExtras().getInt(MESSAGE_TYPE, TYPE_SIMPLE);
    } else {
      // finish() does not end onCreate: the layout is still set and initView still runs, where the
      // null info triggers the early return.
      finish();
    }

    setContentView(R.layout.amadeus_message_detail);
    initView();
  }

  private void initView() {
    if (info == null) {
      finish();
      return;
    }

    TextView message = (TextView) findViewById(R.id.txt_message);
    message.setText(info.serviceName);

    TextView pushed = (TextView) findViewById(R.id.txt_pushed);
    // info.pushed is read as epoch milliseconds and shown relative to now, for example "5 minutes
    // ago".
    CharSequence timestamp = DateUtils.getRelativeTimeSpanString(info.pushed);
    pushed.setText(timestamp);

    // Any type other than the two constants leaves the message-data view as the layout defines it
    // and adds no buttons.
    switch (messageType) {
      case TYPE_SIMPLE:
        TextView messageData = (TextView) findViewById(R.id.txt_message_data);
        messageData.setVisibility(View.VISIBLE);
        SpannableStringBuilder text = generateRichText();
        messageData.setMovementMethod(LinkMovementMethod.getInstance());
        messageData.setText(text, TextView.BufferType.SPANNABLE);
        break;
      case TYPE_FEEDBACK:
        findViewById(R.id.txt_message_data).setVisibility(View.GONE);
        addButtons((ViewGroup) findViewById(R.id.ll_content));
        break;
      default:
        // nothing
    }
  }

  private void addButtons(ViewGroup parent) {
    // Converts 7 dp to whole pixels for the gap under each button; on a display with density 2.0
    // this gives 14 px.
    final int buttonMargin =
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources()
                    .getDisplayMetrics());

    for (ButtonInfo buttonInfo : info.buttonInfos) {
      // Entries whose type is not a button are skipped, so the feedback view can show fewer
      // buttons than buttonInfos holds.
      if (buttonInfo.type.isButton()) {
        final LayoutInflater inflater = getLayoutInflater();
        // The button is inflated without a parent, so the layout's own params are dropped;
        // full-width params with the margin are therefore set explicitly.
        Button button = (Button) inflater.inflate(R.layout.amadeus_feedback_button, null);
        LayoutParams params =
                new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = buttonMargin;
        button.setLayoutParams(params);
        button.setText(buttonInfo.text);
        // The tag carries the ButtonInfo into the click listener, which reads back its original
        // text as the answer to send.
        button.setTag(buttonInfo);
        Log.d(TAG, String.format("Create Button = %s (tag = %s)", buttonInfo, button.getTag()));
        button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Log.d(TAG, String.format("Pressed Button = %s", v.getTag()));
            sendAnswer(((ButtonInfo) v.getTag()).original);
          }
        });
        parent.addView(button);
      }
    }
  }

  private void sendAnswer(String action) {
    Log.d(TAG, String.format("Send answer msgId = %s / answer = %s ", info.msgID, action));
    // msgID and the answer become params[0] and params[1] of SendWorker.doInBackground.
    new SendWorker().execute(info.msgID, action);
  }

  /**
   * Puts each entry's text on its own line, and gives URL entries a link span and a colour over
   * just their text. For "Yes" followed by a URL entry "Open", the builder holds "Yes\nOpen", so
   * end = 8 and start = 8 - 4 = 4.
   */
  private SpannableStringBuilder generateRichText() {
    SpannableStringBuilder builder = new SpannableStringBuilder();
    for (ButtonInfo button : info.buttonInfos) {
      if (builder.length() > 0) {
        builder.append('\n');
      }
      builder.append(button.text);
      if (button.isUrlData()) {
        int end = builder.length();
        int start = end - button.text.length();
        builder.setSpan(new URLSpan(button.getUrl()), start, end, 0);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_5)), start,
                end, 0);
      }
    }
    return builder;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putInt(MESSAGE_TYPE, messageType);
    outState.putParcelable(MESSAGE_DATA, info);
    super.onSaveInstanceState(outState);
  }

  /**
   * Sends one answer off the UI thread behind a cancelable progress dialog and closes the activity
   * once the send returns.
   */
  private class SendWorker extends AsyncTask<String, Void, Boolean> {

    private ProgressDialog pd;

    @Override
    protected Boolean doInBackground(String... params) {
      Log.d(TAG, String.format("doInBackground called! parameters = %s", Arrays.toString(params)));
      return new AnswerWorker(AmadeusMessageDetailActivity.this, params[0]).execute(params[1]);
    }

    @Override
    protected void onPreExecute() {
      Log.d(TAG, "onPreExecute called!");
      pd =
              ProgressDialog.show(AmadeusMessageDetailActivity.this,
                      AmadeusMessageDetailActivity.this.getString(R.string.async_sender_pd_title),
                      AmadeusMessageDetailActivity.this.getString(R.string.async_sender_pd_msg),
                      true, true, new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                          // cancel(false) lets a running send complete. AsyncTask then calls
                          // onCancelled instead of onPostExecute, so the activity stays open and
                          // no failure toast appears.
                          SendWorker.this.cancel(false);
                        }
                      });
    }

    @Override
    protected void onPostExecute(Boolean result) {
      Log.d(TAG, String.format("onPostExecute called! success = %s", result));
      super.onPostExecute(result);
      pd.dismiss();
      // A failed send is reported by a toast, but the activity finishes in both cases.
      if (!result)
      {
        Toast.makeText(AmadeusMessageDetailActivity.this,
                AmadeusMessageDetailActivity.this.getString(R.string.err_send_answer),
                Toast.LENGTH_LONG).show();
      }
      AmadeusMessageDetailActivity.this.finish();
    }

    @Override
    protected void onCancelled() {
      Log.d(TAG, "onCancelled called!");
    }
  }
}
