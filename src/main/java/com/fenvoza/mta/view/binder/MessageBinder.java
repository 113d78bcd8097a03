/*
 * Binds each row of a message cursor onto a list item's views, deciding for each view id what to
 * show from the row's type and its data column. Location requests without data get buttons to send
 * the current location as the answer or to open it in a map app. Answered feedback or location
 * rows show a timestamped answer line, and unanswered feedback rows show a waiting hint. Sending
 * runs on an AsyncTask behind a cancelable progress dialog, and on success requeries the cursor so
 * the row rebinds. The context must also implement CurrentLocation, since both location actions
 * cast it.
 */
package com.fenvoza.mta.view.binder;

import java.util.List;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.model.MessageType;
import com.fenvoza.mta.service.db.MessageDAO;
import com.fenvoza.mta.service.ims.AnswerWorker;
import com.fenvoza.mta.util.StringUtils;
import com.fenvoza.mta.view.CurrentLocation;

public class MessageBinder implements SimpleCursorAdapter.ViewBinder {
	
	private static final String TAG = MessageBinder.class.getSimpleName();
	
	private MessageDAO dao;
	
	private Context ctx;
	

  /**
   * Fixed column positions read no matter which column is being bound, so the query's projection
   * must keep this order.
   */
  public static final int COLUMN_ID = 0;
  public static final int COLUMN_READ = 4;
  public static final int COLUMN_TYPE = 5;
  public static final int COLUMN_CATEGORY = 6;
  private static final int COLUMN_DATA = 7;
  private static final int COLUMN_SENT = 8;
	
	
	public MessageBinder(MessageDAO dao, Context ctx) {
		Log.d(TAG, "New message binder!");
		
		this.dao = dao;
		this.ctx = ctx;
	}
	

	/**
	 * Returns true in every case, so the adapter never applies its own binding; type and data are
	 * read first because most branches test both.
	 */
	@Override
	public boolean setViewValue(View view, final Cursor cursor, int columnIndex) {
		int type = cursor.getInt(COLUMN_TYPE);
		String data = cursor.getString(COLUMN_DATA);
		
		switch (view.getId()) {
		case R.id.layout_location_button:
  		if (type == MessageType.LOCATION && StringUtils.isEmpty(data)) {
  			view.setVisibility(View.VISIBLE);
  			// The id is captured at bind time, so the click answers this row's message.
  			final String msgId = cursor.getString(COLUMN_ID);
  			view.findViewById(R.id.btn_send_location).setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View view) {
  					sendLocation(msgId, cursor);
  				}
  			});
  			view.findViewById(R.id.btn_show_location).setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View view) {
  					showLocation();
  				}
  			});
  		}
  		else {
          // Hiding is needed because list views are recycled and may still show buttons from an
          // earlier row.
          view.setVisibility(View.GONE);
      }
  		return true;
		case R.id.txt_msg_pushed:
			// Unread rows (read flag 0) are marked selected; the bound column is shown as relative
			// time, e.g. "5 minutes ago".
			view.setSelected(cursor.getInt(COLUMN_READ) == 0);
      ((TextView) view).setText(DateUtils.getRelativeTimeSpanString(cursor.getLong(columnIndex)));
      return true;
		case R.id.txt_message_data:
		  // Blank for location rows and for any row that already has data; otherwise the text is
		  // built from the DAO.
		  if (type == MessageType.LOCATION || StringUtils.isNotEmpty(data)) {
        ((TextView) view).setText("");
		  }
		  else {
        String text = generateMessage(cursor.getString(COLUMN_ID));
        ((TextView) view).setText(text);
		  }
      return true;
		case R.id.txt_msg_answer:
			// Produces a line such as "03/14/12 - 2:05PM: yes" from the sent-time column and the
			// data.
			if ((type == MessageType.FEEDBACK || type == MessageType.LOCATION) && StringUtils.isNotEmpty(data)) {
				((TextView) view).setText(DateFormat.format("MM/dd/yy - h:mmaa", cursor.getLong(COLUMN_SENT)) + ": " + data);
				view.setVisibility(View.VISIBLE);
			}
			else {
				view.setVisibility(View.GONE);
			}
			return true;
    case R.id.txt_msg_hint:
        if (type == MessageType.FEEDBACK && StringUtils.isEmpty(data)) {
          ((TextView) view).setText(ctx.getText(R.string.txt_message_waiting_answer));
          view.setVisibility(View.VISIBLE);
        }
        else {
          view.setVisibility(View.GONE);
      }
      return true;
		// Any other bound view is taken to be a TextView showing the column as a string.
		default:
      ((TextView) view).setText(cursor.getString(columnIndex));
      return true;
		}
	}

	protected void sendLocation(final String msgID, final Cursor cursor) {		
		Location l = ((CurrentLocation) ctx).getLocation();
		Log.d(TAG, "Last known location = " + (l == null ? "unknown" : l));
		
		// With no known location nothing is sent and a short toast is shown instead.
		if (l != null) {
			new AsyncTask<Location, Void, Boolean>() {
				private ProgressDialog pd;

				@Override
				protected Boolean doInBackground(Location... location) {
					Log.d(TAG, String.format("doInBackground called! parameters = %s", location.toString()));
					// Only the first location passed to execute is used; the worker's Boolean
					// result goes to onPostExecute.
					return new AnswerWorker(ctx, msgID).execute(location[0]);
				}
				
				@Override
				protected void onPreExecute() {
					Log.d(TAG, "onPreExecute called!");
					// Cancelling the dialog calls cancel(false), which does not interrupt the
					// worker but makes onCancelled run in place of onPostExecute.
					pd = ProgressDialog.show(ctx, ctx.getString(R.string.async_sender_pd_title), ctx.getString(R.string.async_sender_pd_msg), true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(false);
						}
					});
				}
				
				@Override
				protected void onPostExecute(Boolean success) {
					Log.d(TAG, String.format("onPostExecute called! success = %s", success));
					super.onPostExecute(success);
          if (success) {
            // Reloading the rows rebinds this one, so its buttons hide and its answer line
            // appears.
            cursor.requery();
            pd.dismiss();
          }
          else {
          	pd.dismiss();
          	Toast.makeText(ctx, ctx.getString(R.string.err_send_answer), Toast.LENGTH_LONG).show();
          }
				}
				
				@Override
				protected void onCancelled() {
					Log.d(TAG, "onCancelled called!");
				}
			}.execute(l);
		}
		else {
			showUnknownLocationMessage();
		}
	}
	
	protected void showLocation() {
		Location l = ((CurrentLocation) ctx).getLocation();
		Log.d(TAG, "Last known location = " + (l == null ? "unknown" : l));
		
		if (l != null) {
			// Latitude 48.1 and longitude 11.5 give "geo:48.1,11.5", opened by whichever app
			// handles ACTION_VIEW.
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + l.getLatitude() + "," + l.getLongitude())));
		}
		else {
			showUnknownLocationMessage();
		}
	}

  private String generateMessage(final String messageId) {
    // Each string gets a trailing space, so ["a","b"] becomes "a b " and an empty list gives "".
    List<String> messageDataList = dao.loadMessageDataAsStringList(messageId);
    StringBuilder message = new StringBuilder();
    
    for (String msgData : messageDataList) {
			message.append(msgData).append(" ");
		}
    return message.toString();
  }
  
  private void showUnknownLocationMessage() {
  	Toast.makeText(ctx, ctx.getString(R.string.err_no_location), Toast.LENGTH_SHORT).show();
  }

}
