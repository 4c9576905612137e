/*
 * Static helpers for formatting bytes as hex, rounding floats to decimal places and showing a
 * two-button confirmation dialog.
 */
package com.zalnedex.flextune;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class Util {
  public static boolean debugEnabled = false;

  public static String toHexString(byte[] bytes) {
    String rvalue = "";

    try {
      for (int i = 0; i < bytes.length; i++) {
        // Masking with 0xFF keeps negative bytes in 00–FF, and a colon follows every byte but the
        // last; e.g. {0x0A, -1} gives "0A:FF", an empty array gives "", and a null array ends in
        // the catch, which returns "".
        rvalue = String.format("%s%02X%s", rvalue, bytes[i] & 0xFF, (i == bytes.length - 1) ? "" : ":");
      }
    }
    catch (Exception ex) {
      Log.d("Util", "Error in .GetByteStringFromArray", ex);
      return "";
    }
    return rvalue;
  }

  // ------------------------------------------------------------------------------------------------------------------
  public static float roundTo(float rounding, int digitsRight) {
    float factor = (float)Math.pow(10, digitsRight);
    // Scale, round to a whole number, then scale back; e.g. roundTo(3.14159f, 2) uses factor 100,
    // rounds 314.159 to 314 and returns 3.14.
    return Math.round(rounding * factor) / factor;
  }

  // ------------------------------------------------------------------------------------------------------------------
  public static void showConfirmDialog(Context context, String dialogMessage, DialogInterface.OnClickListener positiveButtonClickListener,
      String positiveButtonLabel, DialogInterface.OnClickListener negativeButtonClickListener, String negativeButtonLabel) {
    AlertDialog dialog = new AlertDialog.Builder(context).setMessage(dialogMessage)
        .setPositiveButton(positiveButtonLabel, positiveButtonClickListener)
        .setNegativeButton(negativeButtonLabel, negativeButtonClickListener).create();

    // Either button runs its listener and then the dialog closes; a null listener just closes it.
    dialog.show();
  }
}
