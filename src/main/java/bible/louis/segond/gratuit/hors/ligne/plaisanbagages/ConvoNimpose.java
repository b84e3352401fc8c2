/*
 * Shows a dialog where the user writes, edits or deletes the note for one verse, and then reopens
 * a reading screen at that verse. The enum has a single constant, so the cursor, dialog,
 * repository and noteId fields are shared by every call, and each call to mostrarConvoNimpose
 * overwrites them. The method reads the verse row, looks up any saved note, fills the views and
 * shows the dialog. It then builds an intent and wires the OK, delete, cancel and close controls.
 * Each button ends in cerrarConvoNimpose, and the close icon dismisses the dialog; either way the
 * dismiss listener closes the cursor.
 */
package bible.louis.segond.gratuit.hors.ligne.plaisanbagages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bible.louis.segond.gratuit.hors.ligne.EnvironRecure;
import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.GraisseLarche;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.MontagnParfait;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.SaccoConside;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.SemblabExcursi;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.TerriCroyez;

public enum ConvoNimpose {

	sdiscerDegag;

	private int noteId = 0;
	private Cursor cursor;
	private Dialog dialog;
	private TerriCroyez repository;
	public void mostrarConvoNimpose(final Context context, final int verseId, final int targetScreen) {

		final EnvironRecure environRecure = EnvironRecure.getInstance();
		// The cast requires the context to be an AppCompatActivity; any other Context throws
		// ClassCastException here.
		final Activity activity = (AppCompatActivity) context;
		// The shared repository is reused if one exists; otherwise it is initialised from this
		// context.
		repository = environRecure.psapproArmee;
		if(repository == null){
			repository = environRecure.initDataStore(context);
		}
		// The cursor stays open while the dialog is visible. It is closed by the dismiss listener
		// or by cerrarConvoNimpose.
		cursor = repository.getVerseById(verseId);

		dialog = new Dialog(context, R.style.rsittimLencens);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(cursor != null) cursor.close();
			}
		});
		View view = LayoutInflater.from(context).inflate(R.layout.pharaon_justic, null);
		// The minimum height is 3000 divided by the scaled density, so a scaled density of 3 gives
		// 1000 px.
		view.setMinimumHeight((int)(3000 / context.getResources().getDisplayMetrics().scaledDensity));

		String verseNumber;
		String chapterNumber;
		final String verseText;
		final String bookName;
		final String noteDate;
		final int bookId;
		final int bookNumber;
		final String bookNote;

		// The fields are read from the cursor's current row. The numeric columns are read as
		// strings and parsed later, so a non-numeric value throws NumberFormatException.
		verseNumber = cursor.getString(cursor.getColumnIndexOrThrow("numero"));
		bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
		chapterNumber = cursor.getString(cursor.getColumnIndexOrThrow("capitulo"));
		bookName = repository.getBookName(bookId);
		// bookId drives the book name, the chapter count and the intent extras, while bookNumber
		// is the key used for the note lookup, save and delete.
		bookNumber = repository.getBookNumberFromId(bookId);
		// The raw "texto" column is passed through svolentTranspo before display.
		verseText = environRecure.bdyfsrPrefera.svolentTranspo(cursor.getString(cursor.getColumnIndexOrThrow("texto")), GuideDonner.vlamourQuell);

		// The same bookNumber, chapter and verse triple is used for this lookup and for the save in
		// the OK handler.
		bookNote = repository.getNote(bookNumber, Integer.parseInt(chapterNumber), Integer.parseInt(verseNumber));

		TextView vtext = view.findViewById(R.id.vensembLevre);
		TextView vnumber = view.findViewById(R.id.jadversEnterr);
		TextView vcapitulo = view.findViewById(R.id.flevonsDesert);
		EditText vedit = view.findViewById(R.id.icarmeConcoi);
		TextView vnote = view.findViewById(R.id.icourageTheatr);
		TextView vlibro = view.findViewById(R.id.vdnwkuYcgmq);
		final Button okButton = view.findViewById(R.id.ok);
		final Button cancelButton = view.findViewById(R.id.cancel);
		final Button deleteButton = view.findViewById(R.id.delete);
		final ImageView closeButton = view.findViewById(R.id.kinscrOahf);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null) dialog.dismiss();
			}
		});

		vedit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		vedit.setRawInputType(InputType.TYPE_CLASS_TEXT);

		vlibro.setText(bookName);
		vcapitulo.setText(String.format("%s:", chapterNumber));
		vnumber.setText(verseNumber);
		vtext.setText(verseText);


		// Existing note: fields are separated by '|', the third one is its id
		if (bookNote != null) {
			// String.split takes a regex, so the pipe must be escaped. For example,
			// "Remarque|d|12" gives the text "Remarque" and noteId 12. A value with fewer than
			// three fields throws ArrayIndexOutOfBoundsException.
			String[] noteData = bookNote.split("\\|");
			vedit.setText(noteData[0]);
			noteDate = "(" + environRecure.bdyfsrPrefera.formatNoteDate(noteData[1]) +")";
			this.noteId = Integer.parseInt(noteData[2]);
			vnote.setText(noteDate);
		} else {
			vnote.setVisibility(View.GONE);
			// Delete stays disabled when there is no note, so a stale id left in this.noteId is
			// never passed to deleteNote.
			deleteButton.setEnabled(false);
			deleteButton.setTextColor(context.getResources().getColor(R.color.carcherDonnez));
		}

		dialog.setContentView(view);
		// The dialog is shown only while the activity is not finishing. Otherwise the cursor is
		// closed and the dialog is dropped, although the listeners below are still attached.
		if(!activity.isFinishing()) dialog.show();
		else cerrarConvoNimpose();

		final Intent intent;
		// The target depends on targetScreen. Values 1, 2 and 3 pick a specific screen, and any other
		// value opens GraisseLarche.
		switch (targetScreen) {
			case 2:
				intent = new Intent(context, MontagnParfait.class);
				break;
			case 1:
				intent = new Intent(context, SemblabExcursi.class);
				break;
			case 3:
				intent = new Intent(context, SaccoConside.class);
				break;
			default:
				intent = new Intent(context, GraisseLarche.class);
		}
		// These extras are shared by the save and delete outcomes. Cancel and close never start
		// the intent.
		intent.putExtra("Book", bookId);
		intent.putExtra("Chap", Integer.parseInt(chapterNumber));
		intent.putExtra("ChapQuant", repository.getChapterCount(bookId));
		intent.putExtra("BookName", bookName);
		intent.putExtra("Ver", Integer.parseInt(verseNumber));
		// This first stores the String "ModalNotes". OK and delete later replace the same key with
		// int 1 or 2, so the receiver sees a different type depending on the path.
		intent.putExtra("iqmoayJourne", "ModalNotes");


		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view){
				String notaData = vedit.getText().toString().trim();
				// Text that is empty after trimming is neither saved nor deleted; the dialog just
				// closes.
				if(!notaData.equals("")){
					repository.saveNote(bookNumber, Integer.parseInt(chapterNumber), Integer.parseInt(verseNumber), notaData );
					intent.putExtra("iqmoayJourne" ,1);
					// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target
					// activity forward instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					context.startActivity(intent);
				}
				vedit.setCursorVisible(false);
				cerrarConvoNimpose();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view){
				// This uses the id parsed from the note that was found when the dialog opened.
				repository.deleteNote(ConvoNimpose.this.noteId);
				intent.putExtra("iqmoayJourne" ,2);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);
				vedit.setCursorVisible(false);
				cerrarConvoNimpose();
			}
		});


		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view){
				vedit.setCursorVisible(false);
				cerrarConvoNimpose();
			}
		});
	}

	/**
	 * Dismissing the dialog also fires the dismiss listener, which closes the cursor again.
	 * Setting the field to null makes a repeated call skip the dialog steps.
	 */
	public void cerrarConvoNimpose() {
		if (cursor != null) cursor.close();
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
			dialog = null;
		}
	}
}
