/*
 * Two-part date dialog: the fragment wraps a platform DatePickerDialog that opens on a preset date
 * with earlier days blocked, and its host activity must implement OnDateSetListener. onAttach
 * captures the host as the listener, and picks and cancels are passed back to it. setDateTime and
 * setMinDateTime only take effect if called before onCreateDialog builds the dialog.
 */
package seltavan.app.utility;

import androidx.lifecycle.viewmodel.CreationExtras;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import org.joda.time.DateTime;

public class DatePickerFragment extends AppCompatDialogFragment implements DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {
  private DateTime dateTime = DateTime.now();
  private DatePickerDialog.OnDateSetListener callbackListener;
  /**
   * Defaults to midnight at the start of today. It is computed from the dateTime field as that
   * field was first set, so a later setDateTime call does not move it.
   */
  private Long minDate = dateTime.withTimeAtStartOfDay().getMillis();

  /**
   * Returns an empty set of creation extras instead of the fragment's default ones.
   */
  @Override
  public CreationExtras getDefaultViewModelCreationExtras() {
    return CreationExtras.Empty.INSTANCE;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host context becomes the listener. A host that does not implement it fails here, at
    // attach time, rather than when a date is picked.
    try {
      callbackListener = (DatePickerDialog.OnDateSetListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement OnDateSetListener.");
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
    // Joda months run from 1 to 12 and the platform dialog's from 0 to 11, so March (3) is passed
    // as 2.
    DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
    dialog.getDatePicker().setMinDate(minDate);
    return dialog;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int month, int day) {
    // Results are forwarded only while the picker view is shown. The month passed on stays
    // zero-based.
    if (view.isShown()) {
      if (callbackListener instanceof DatePickerDialog.OnDateSetListener) {
        callbackListener.onDateSet(view, year, month, day);
      }
    }
  }

  public void setDateTime(DateTime dateTime) {
    this.dateTime = dateTime;
  }

  public void setMinDateTime (Long minDate) {
    this.minDate = minDate;
  }
}
