/*
 * Shows a dialog with a seek bar that picks a reading font size and previews it on a sample text.
 * Moving the bar stages two values in a SharedPreferences editor: the step as "fontSize" and the
 * resulting pixel size as "fontSizeModal". Only OK applies the editor, so cancel or close leaves
 * the stored preferences unchanged. After applying, OK relaunches the current activity at the same
 * position, unless daily is 7. The dialog reference is the only state kept in the single enum
 * constant.
 */
package bible.louis.segond.gratuit.hors.ligne.plaisanbagages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NouveaEncor;

public enum ReservCachera {
	sdiscerDegag;

	private Dialog dialog;
	private float fontScale;
	public void mostrarReservCachera(Context context, int verse, int bookId, int chapter, int chapterCount, String bookName, int daily) {
		final NouveaEncor nouveaEncor = NouveaEncor.sdiscerDegag;
		final Activity activity = (AppCompatActivity) context;
		final SharedPreferences prefs = nouveaEncor.getAppPrefs(context);
		// One editor is created per call and shared by the seek bar listener and the OK handler.
		final SharedPreferences.Editor editeur = prefs.edit();


		dialog = new Dialog(context, R.style.rsittimLencens);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.butin_heureux, null);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 2000 divided by the scaled density; a density of 2.0 gives a 1000 px minimum height.
		float heightPixels = 2000 / dm.scaledDensity;
		view.setMinimumHeight((int) heightPixels);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		SeekBar fontBar = view.findViewById(R.id.jlintegDelivre);

		// getDimension returns pixels, truncated here to int. This value is the fallback for both
		// preference keys.
		int defaultFontSize = (int) context.getResources().getDimension(R.dimen.sattacCours);
		int modalFontSize = prefs.getInt("fontSizeModal", defaultFontSize);
		int fontStep = prefs.getInt("fontSize", defaultFontSize);

		// A scaled density above 1 is halved. For example, 3.0 becomes 1.5, so step 0 gives 60 px,
		// while 0.75 stays as it is.
		fontScale= nouveaEncor.getScaledDensity(context);
		if(fontScale>1) fontScale=fontScale/2;

		// A stored modal size equal to the fallback is treated as never set, so the preview uses
		// the step 0 size and the bar starts at 0. Otherwise the bar is restored from the stored
		// step, and the preview uses the stored pixel size.
		if(modalFontSize==defaultFontSize){
			modalFontSize=(int) (fontScale*40);
			fontBar.setProgress(0);
		}else{
			fontBar.setProgress(fontStep);
		}
		final TextView previewText = view.findViewById(R.id.elecoutLampes);
		previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, modalFontSize);

		final TextView modalOk = view.findViewById(R.id.ok);
		final TextView modalCancel = view.findViewById(R.id.cancel);
		final ImageView closeButton = view.findViewById(R.id.kinscrOahf);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) dialog.dismiss();

			}
		});

		dialog.setContentView(view);
		if(!activity.isFinishing()) dialog.show();

		// The listener is attached after the initial setProgress, so restoring the bar stages
		// nothing in the editor.
		fontBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			int fontSize;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each step from 0 to 10 multiplies fontScale by a fixed factor. With fontScale
				// 1.5, step 3 gives (int)(1.5*62) = 93 px. Any progress outside 0 to 10 gives 0.
				switch (progress) {
					case 0:
						fontSize=(int) (fontScale*40);
						break;
					case 1:
						fontSize=(int) (fontScale*45);
						break;
					case 2:
						fontSize=(int) (fontScale*52);
						break;
					case 3:
						fontSize=(int) (fontScale*62);
						break;
					case 4:
						fontSize=(int) (fontScale*70);
						break;
					case 5:
						fontSize=(int) (fontScale*75);
						break;
					case 6:
						fontSize=(int) (fontScale*85);
						break;
					case 7:
						fontSize=(int) (fontScale*95);
						break;
					case 8:
						fontSize=(int) (fontScale*105);
						break;
					case 9:
						fontSize=(int) (fontScale*115);
						break;
					case 10:
						fontSize=(int) (fontScale*125);
						break;
					default:
						fontSize=0;
				}
				// Both values are only staged here; they persist when OK calls apply.
				editeur.putInt("fontSize", progress);
				editeur.putInt("fontSizeModal", fontSize);
				previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});


		modalOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editeur.apply();
				// A daily of 7 only saves and closes. Any other value relaunches the current
				// activity class with the same position extras, so it redraws at the new size.
				if(daily!=7){
					// The relaunch target is the runtime class of the calling context, so the same
					// screen reopens with the new size.
					Class<?> cls = context.getClass();
					Intent intent = new Intent(context, cls);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("Ver", verse);
					intent.putExtra("Book", bookId);
					intent.putExtra("Chap", chapter);
					intent.putExtra("ChapQuant", chapterCount);
					intent.putExtra("BookName", bookName);
					intent.putExtra("Daily", daily);
					context.startActivity(intent);
					// The custom enter and exit animations replace the default transition for this
					// relaunch.
					activity.overridePendingTransition(R.anim.craign_etendir, R.anim.achinoa_celuil);
				}
				cerrarReservCachera();

			}
		});

		modalCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cerrarReservCachera();
			}
		});

	}
	/**
	 * Dismisses and drops the dialog; a repeated call does nothing because the field is then null.
	 */
	public void cerrarReservCachera() {
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
			dialog = null;
		}
	}

}
