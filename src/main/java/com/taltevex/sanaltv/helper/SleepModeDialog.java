/*
 * Shows a dialog that sets or cancels a sleep timer run by KapatmaServisi. Both buttons first stop
 * any running timer. For a positive minute count, setting then starts the service again with that
 * count in the Sure extra, so a new value replaces the old one. Every path dismisses the dialog.
 */
package com.taltevex.sanaltv.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.service.KapatmaServisi;

public class SleepModeDialog {

	public static void showSleepModeDialog(final Context context) {

		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_sleepmode);

		Button btnAyarla = (Button) dialog.findViewById(R.id.ayarla);
		Button btnIptal = (Button) dialog.findViewById(R.id.iptal);
		final EditText edtMinute = (EditText) dialog.findViewById(R.id.kapanmasuresi);

		btnAyarla.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer is stopped before parsing, so a bad or zero entry still cancels the
				// old one.
				context.stopService(new Intent(context, KapatmaServisi.class));
				int iMinute;
				try {
					// Empty or non-numeric text, such as "" or "5a", throws NumberFormatException
					// and is handled as a cancel.
					iMinute = Integer.parseInt(edtMinute.getText().toString());
				} catch (NumberFormatException nex) {
					Toast.makeText(context, context.getString(R.string.uykumodu_iptalmesaj), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					return;
				} catch (Throwable t) {
					Toast.makeText(context, context.getString(R.string.uykumodu_iptalmesaj), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					throw t;
				}
				// Zero or negative minutes are also handled as a cancel.
				if (iMinute > 0) {
					Intent intent = new Intent(context, KapatmaServisi.class);
					intent.putExtra("Sure", iMinute);
					context.startService(intent);
					Toast.makeText(context, iMinute + " " + context.getString(R.string.uykumodu_tamamlandimesaj), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} else {
					Toast.makeText(context, context.getString(R.string.uykumodu_iptalmesaj), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}
		});
		btnIptal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.stopService(new Intent(context, KapatmaServisi.class));
				Toast.makeText(context, context.getString(R.string.uykumodu_iptalmesaj), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
