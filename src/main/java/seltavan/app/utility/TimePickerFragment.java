/*
 * Time dialog: the fragment opens a platform TimePickerDialog on the hour and minute of a preset
 * DateTime, following the device's 24-hour setting. Its host activity must implement
 * OnTimeSetListener. onAttach captures the host, and picks and cancels are forwarded to it.
 */
package seltavan.app.utility;

import androidx.lifecycle.viewmodel.CreationExtras;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import org.joda.time.DateTime;

public class TimePickerFragment extends AppCompatDialogFragment implements TimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener {
  /**
   * The default is the time the fragment was constructed. It is read only when onCreateDialog
   * runs.
   */
  private DateTime dateTime = DateTime.now();
  private TimePickerDialog.OnTimeSetListener callbackListener;

  @Override
  public CreationExtras getDefaultViewModelCreationExtras() {
    return CreationExtras.Empty.INSTANCE;
  }

  /**
   * Attaching to a host that does not implement OnTimeSetListener fails at once with a
   * ClassCastException that names the host.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      callbackListener = (TimePickerDialog.OnTimeSetListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement OnTimeSetListener.");
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);

    // The cancel is passed on only when the host also implements OnCancelListener.
    if (callbackListener != null && callbackListener instanceof DialogInterface.OnCancelListener) {
      ((DialogInterface.OnCancelListener) callbackListener).onCancel(dialog);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new TimePickerDialog(getActivity(), this, dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), DateFormat.is24HourFormat(getActivity()));
  }

  @Override
  public void onTimeSet(TimePicker view, int hour, int minute) {
    // Unlike the date fragment, this forwards whether or not the view is shown.
    if (callbackListener != null) {
      callbackListener.onTimeSet(view, hour, minute);
    }
  }

  /**
   * This must be called before the dialog is created to change the initial time.
   */
  public void setDateTime(DateTime dateTime) {
    this.dateTime = dateTime;
  }
}
