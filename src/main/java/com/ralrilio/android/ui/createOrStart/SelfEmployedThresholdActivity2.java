/*
 * Shows the activity types received from the first step as a multiple-choice list and turns the
 * ticked ones into a comma-separated id string for the third step. onCreate reads the bundle, the
 * date and the year from the intent and builds the descriptions. Each tap toggles the matching
 * slot of arrayStringIds, which runs parallel to itemsBundle. onSubmit refuses an empty selection;
 * otherwise it sends the ids, the date and the result of analyseAnswers to the result screen.
 */
package com.ralrilio.android.ui.createOrStart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.ui.common.activities.BaseActivity;

/**
 * Deuxième étape de la page d'aide à la détermination du plafond du travailleur indépendant. Permet de gérer l'affichage des différents types
 * d'activités à cocher.
 */
public class SelfEmployedThresholdActivity2 extends BaseActivity {

	private ListView listeView = null;
	private Bundle bundle = null;
	private Parcelable[] itemsBundle = null;
	final static String IDS = "ids";
	final static String MUST_DISPLAY_THRESHOLD_AMOUNT = "must_display_threshold_amount";
	/**
	 * One slot per type, at the same index as in itemsBundle: null means unticked, otherwise the
	 * slot holds the type's id as text.
	 */
	private String[] arrayStringIds = null;
	private String date = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity_threshold);
		setTitle(getResources().getString(R.string.start_activity_threshold_title));

		bundle = getIntent().getExtras().getBundle(SelfEmployedThresholdActivity.BUNDLE);
		date = getIntent().getExtras().getString(SelfEmployedThresholdActivity.DATE);

		TextView textViewQuestion = (TextView) findViewById(R.id.textViewQuestion);
		String question = getResources().getString(R.string.start_activity_threshold_question) + " "
				+ getIntent().getExtras().getString(SelfEmployedThresholdActivity.CURRENT_YEAR) + " : ";
		textViewQuestion.setText(question);

		listeView = (ListView) findViewById(R.id.listViewThreshold);
		// Each entry of "types" is cast to a Bundle holding a "description" string and an "id"
		// int.
		itemsBundle = bundle.getParcelableArray("types");

		arrayStringIds = new String[itemsBundle.length];
		String[] descriptions = new String[itemsBundle.length];
		for (int i = 0; i < itemsBundle.length; i++)
			descriptions[i] = ((Bundle) itemsBundle[i]).getString("description");

		listeView.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_multiple_choice_apce, descriptions));
		listeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A second tap on the same row clears the slot, so tapping a row twice leaves that
				// type unselected.
				if (arrayStringIds[position] == null) {
					arrayStringIds[position] = "" + ((Bundle) itemsBundle[position]).getInt("id");
				} else {
					arrayStringIds[position] = null;
				}

			}
		});
	}

	public void onSubmit(View view) {

		String types = "";
		// Joins the ticked ids in list order with a trailing comma: with ids 12 and 40 ticked the
		// result is "12,40,".
		for (String id : arrayStringIds)
			if (id != null)
				types += id + ",";

		// An empty string means no slot was filled.
		if (types.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.request_specify_activity));
			builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// Strips the trailing comma, turning "12,40," into "12,40"; at this point the string
			// always ends with a comma.
			types = types.substring(0, types.length() - 1);
			Intent intent = new Intent(this, SelfEmployedThresholdActivity3.class);
			intent.putExtra(IDS, types);
			intent.putExtra(SelfEmployedThresholdActivity.DATE, date);
			// The year extra is not forwarded; the third step only receives the ids, the date and
			// this flag.
			intent.putExtra(MUST_DISPLAY_THRESHOLD_AMOUNT, analyseAnswers());
			startActivity(intent);
		}
	}

	/*
	 * Cette méthode permet de savoir si l'indication du montant maximal doit s'afficher : au moins une des trois premières activités est
	 * cochée ET au moins une des quatrième ou cinquième activités est cochée.
	 */
	private boolean analyseAnswers() {
		// Reads slots 0 to 4 directly, so the list must hold at least five types. For example,
		// slots 1 and 4 ticked give true, while slots 0 and 2 alone give false.
		if ((arrayStringIds[0] != null || arrayStringIds[1] != null || arrayStringIds[2] != null) && (arrayStringIds[3] != null || arrayStringIds[4] != null))
			return true;
		else
			return false;
	}
}
