/*
 * Loads the job types and help types used for help searches from one JSON object, and keeps the
 * help types in a static list that getHelpDescription reads. The get method starts the request
 * with a new instance as the WebService callback. The reply fills job types from activite and the
 * shared list from recherche, and the listener gets both lists only when both are non-empty. Each
 * help icon name maps to a drawable and to a SERVICE_ bit flag. The listener is cleared after the
 * first callback.
 */
package com.ralrilio.android.backend.help;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.WebService;
import com.dranelor.base.http.RequestType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpParametersWS implements WebService.JSONListener {
	/**
	 * Each flag is a distinct bit, so flags can be combined with OR, as HelpPoisWS does for a
	 * POI's services; for example, financing plus training is 0x0002 | 0x0020 = 0x0022.
	 */
	public static final int SERVICE_INFORMATION			= 0x0001;
	public static final int SERVICE_FINANCING 			= 0x0002;
	public static final int SERVICE_ACCOMODATION		= 0x0004;
	public static final int SERVICE_SOCIAL_HELPS 		= 0x0008;
	public static final int SERVICE_EXAMINATION			= 0x0010;
	public static final int SERVICE_TRAINING			= 0x0020;
	public static final int SERVICE_FISCAL_EXONERATIONS	= 0x0040;
	public static final int SERVICE_FORMALITIES			= 0x0080;
	
	public class JobType {
		JobType(int id, String name) { this.id = id; this.name = name; }
		public int id;
		public String name;
	}

	/**
	 * This list is shared by every instance and refilled by the latest object reply. It is empty
	 * before the first reply, and it can hold a partial list after a parse error.
	 */
	static ArrayList<HelpType> helpTypes = new ArrayList<HelpType>();
	
	public class HelpType {
		HelpType(int id, int type, String name, int iconId) { this.id = id; this.type = type; this.name = name; this.iconId = iconId; }
		public int id;
		public int iconId;
		public int type;
		public String name;
	}

	/**
	 * Searches linearly by SERVICE_ flag and returns the name of the first match. It returns an
	 * empty string when no loaded help type has that flag.
	 */
	public static String getHelpDescription(int type) {
		for (HelpType helpType : helpTypes) {
			if (helpType.type == type) {
				return helpType.name;
			}
		}
		return "";
	}
	
	public interface HelpParametersListener {
		public void onReceivedHelp(ArrayList<JobType> jobTypes, ArrayList<HelpType> helpTypes);
		public void onFailedReceivingHelp();
	}

	HelpParametersListener listener = null;
	
	static public void get(HelpParametersListener listener) {
		StringBuilder requestString = new StringBuilder("http://www.entrepreneur-portal.example/iphone/").append("aide.activite.php");
		WebService.instance().launchJSONRequest(requestString.toString(), RequestType.GET, new HelpParametersWS(listener));				
	}

	HelpParametersWS(HelpParametersListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onJSONRequestFinished(JSONArray jsonArray) {
		if (listener != null) {
			listener.onFailedReceivingHelp();
		}
		listener = null;
	}

	@Override
	public void onJSONRequestFinished(JSONObject jsonObject) {
		if (listener != null) {
			ArrayList<JobType> jobTypes = new ArrayList<JobType>();
			
			// A parse error stops reading job types but keeps the ones already added, and the help
			// types are still parsed.
			try {
				JSONArray jsonJobTypes = jsonObject.getJSONArray("activite");
				for (int i = 0; i < jsonJobTypes.length(); i++) {
					JSONObject jobType = jsonJobTypes.getJSONObject(i);
					int id = jobType.getInt("id");
					String name = jobType.getString("nom");
					if (name != null) {
						jobTypes.add(new JobType(id, name));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}				
			try {
				helpTypes.clear();
				
				JSONArray jsonHelpTypes = jsonObject.getJSONArray("recherche");
				for (int i = 0; i < jsonHelpTypes.length(); i++) {
					JSONObject helpType = jsonHelpTypes.getJSONObject(i);
					int id = helpType.getInt("id");
					String iconName = helpType.getString("icone");
					int iconId = getIconId(iconName);
					int type = getType(iconName);
					String name = helpType.getString("nom");
					// The type is 0 for an icon name that getType does not know, so such entries
					// are left out.
					if (name != null && type > 0) {
						helpTypes.add(new HelpType(id, type, name, iconId));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}				

			// Success needs at least one job type and one help type. The listener receives the
			// static helpTypes list itself.
			if (jobTypes.size() != 0 && helpTypes.size() != 0) {
				listener.onReceivedHelp(jobTypes, helpTypes);
			} else {
				listener.onFailedReceivingHelp();
			}
		}
		listener = null;
	}

	@Override
	public void onJSONRequestFailed(String error) {
		if (listener != null) {
			listener.onFailedReceivingHelp();
		}
		listener = null;
	}
	
	/**
	 * Maps a help icon name to its drawable resource, or to 0 for null or unknown names.
	 */
	static int getIconId(String iconName) {
		int iconId = 0;
		if (iconName != null) {
			if (iconName.equals("information")) {
				iconId = R.drawable.information;
			} else if (iconName.equals("financements")) {
				iconId = R.drawable.financements;
			} else if (iconName.equals("hebergement")) {
				iconId = R.drawable.hebergement;
			} else if (iconName.equals("aide_sociales")) {
				iconId = R.drawable.aide_sociales;
			} else if (iconName.equals("formations")) {
				iconId = R.drawable.formations;
			} else if (iconName.equals("exonerations_fiscales")) {
				iconId = R.drawable.exonerations_fiscales;
			} else if (iconName.equals("concours")) {
				iconId = R.drawable.concours;
			} else if (iconName.equals("formalites")) {
				iconId = R.drawable.formalites;
			}
		}
		return iconId;
	}

	/**
	 * Maps the same names as getIconId to SERVICE_ flags; concours gives SERVICE_EXAMINATION. Null
	 * or unknown names give 0, which the parser treats as unknown.
	 */
	static int getType(String iconName) {
		int type = 0;
		if (iconName != null) {
			if (iconName.equals("information")) {
				type = SERVICE_INFORMATION;
			} else if (iconName.equals("financements")) {
				type = SERVICE_FINANCING ;
			} else if (iconName.equals("hebergement")) {
				type = SERVICE_ACCOMODATION;
			} else if (iconName.equals("aide_sociales")) {
				type = SERVICE_SOCIAL_HELPS ;
			} else if (iconName.equals("formations")) {
				type = SERVICE_TRAINING;
			} else if (iconName.equals("exonerations_fiscales")) {
				type = SERVICE_FISCAL_EXONERATIONS;
			} else if (iconName.equals("concours")) {
				type = SERVICE_EXAMINATION ;
			} else if (iconName.equals("formalites")) {
				type = SERVICE_FORMALITIES;
			}
		}
		return type;
	}
}
