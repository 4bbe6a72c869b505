/*
 * Downloads mileage allowance tables and splits them by vehicle into car, motorcycle and moped
 * lists of TableEntry. get() starts a GET through the shared WebService, and
 * onJSONRequestFinished(JSONArray) parses the reply. Success is reported only when all three lists
 * come out non-empty. An object reply, a request error or a JSON exception ends in
 * onFailedReceivingTables, and the listener is cleared after its first callback.
 */
package com.ralrilio.android.backend.servicesPlus;

import com.ralrilio.android.backend.WebService;
import com.dranelor.base.http.RequestType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePlusMileageAllowanceWS implements WebService.JSONListener {

	public interface MileageAllowanceListener {
		void onReceivedTables(int year, ArrayList<TableEntry> carTable, ArrayList<TableEntry> motorcycleTable, ArrayList<TableEntry> mopedTable);

		void onFailedReceivingTables();
	}

	MileageAllowanceListener listener;

	public static void get(MileageAllowanceListener listener) {
		StringBuilder url = new StringBuilder("http://www.backend.example/iphone/").append("frais.kilometriques.php");
		WebService.instance().launchJSONRequest(url.toString(), RequestType.GET, new ServicePlusMileageAllowanceWS(listener));
	}

	public ServicePlusMileageAllowanceWS(MileageAllowanceListener listener) {
		this.listener = listener;
	}

	@Override
	public void onJSONRequestFinished(JSONArray result) {
		if (listener != null) {

			int year = 0;
			ArrayList<TableEntry> carTable = new ArrayList<TableEntry>();
			ArrayList<TableEntry> motorcycleTable = new ArrayList<TableEntry>();
			ArrayList<TableEntry> mopedTable = new ArrayList<TableEntry>();

			try {

				// Only the first array element is read; an empty reply throws here and is reported
				// as a failure.
				JSONObject object = result.getJSONObject(0);
				year = object.getInt("annee_baremes");
				JSONArray array = object.getJSONArray("baremes");

				for (int i = 0; i < array.length(); i++) {
					JSONObject vehicleObj = array.getJSONObject(i);
					String type = vehicleObj.getString("type");
					ArrayList<TableEntry> currentTable = null;
					// Types other than these three leave currentTable null, so their entries are
					// skipped rather than rejected.
					if (type.equals("voiture"))
						currentTable = carTable;
					else if (type.equals("motocyclette"))
						currentTable = motorcycleTable;
					else if (type.equals("cyclomoteur"))
						currentTable = mopedTable;

					if (currentTable != null) {
						JSONArray powers = vehicleObj.getJSONArray("puissances");
						for (int p = 0; p < powers.length(); p++) {
							JSONObject powerObj = powers.getJSONObject(p);
							// optInt yields 0 when the field is missing, and then every entry in
							// that power block carries power 0. Each coefficient row becomes its
							// own entry: a power block with two coefs rows adds two entries that
							// share the same power.
							int power = powerObj.optInt("puisance");
							JSONArray tables = powerObj.getJSONArray("coefs");
							for (int t = 0; t < tables.length(); t++) {
								JSONObject tableObj = tables.getJSONObject(t);
								TableEntry entry = new TableEntry();
								entry.power = power;
								entry.km_max = tableObj.optInt("max");
								entry.coef = tableObj.getDouble("coef");
								// A missing ajout gives an offset of 0, whereas a missing coef
								// throws and fails the whole reply.
								entry.offset = tableObj.optDouble("ajout", 0);
								currentTable.add(entry);
							}
						}
					}

				}

			}
			catch (JSONException e) {
				e.printStackTrace();
				onJSONRequestFailed(null);
				return;
			}

			// A reply in which any vehicle table is empty is treated as unusable and reported as a
			// failure.
			if (carTable.size() > 0 && motorcycleTable.size() > 0 && mopedTable.size() > 0) {
				listener.onReceivedTables(year, carTable, motorcycleTable, mopedTable);
			} else {
				listener.onFailedReceivingTables();
			}
			listener = null;
		}
	}

	@Override
	public void onJSONRequestFinished(JSONObject result) {
		if (listener != null) {
			listener.onFailedReceivingTables();
			listener = null;
		}
	}

	@Override
	public void onJSONRequestFailed(String errorMessage) {
		if (listener != null) {
			listener.onFailedReceivingTables();
			listener = null;
		}
	}

	/**
	 * One row of a table: the power it applies to, km_max read from max (0 when absent), and the
	 * coef and offset taken from the reply.
	 */
	public class TableEntry {
		public int power;
		public int km_max;
		public double coef;
		public double offset;

		@Override
		public String toString() {
			return "power: " + power + ", km_max: " + km_max + ", coef: " + coef + ", offset: " + offset;
		}

	}

}
