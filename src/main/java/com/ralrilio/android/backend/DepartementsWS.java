/*
 * Fetches a list of departments, each an id and a name, from one of two JSON endpoints and hands
 * it to a DepartementsListener. Each static request creates its own DepartementsWS holding the
 * caller's listener. The WebService singleton later calls one of the JSONListener methods on it.
 * Every callback clears the listener afterwards, so a response is reported at most once.
 */
package com.ralrilio.android.backend;

import com.dranelor.base.http.RequestType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class permettant de contacter un web service et d'obtenir la liste des départements avec leur ID
 *
 */
public class DepartementsWS implements WebService.JSONListener
{
	public interface DepartementsListener 
	{
		void onReceivedDepartements(ArrayList<Department> departments);
		void onFailedReceivingDepartements();		
	}
	
	
	/**
	 * toString returns only the name, so widgets that render items through toString, such as an
	 * ArrayAdapter, show the department title.
	 */
	public class Department 
	{
		public String id = "";
		public String name = "";
		Department(String id, String name) {
			this.id = id;
			this.name = name;
		}
		public String toString() {
			return name;
		}
	}
	
	// STATIQUE
	public static void getHelp(DepartementsListener listener)
	{
		StringBuilder url = new StringBuilder();
		url.append("http://www.business-creation.example/iphone/");
		url.append("aide.departement.php");
		
		WebService.instance().launchJSONRequest(url.toString(), RequestType.GET, new DepartementsWS(listener));
	}
	public static void getEvents(DepartementsListener listener)
	{
		StringBuilder url = new StringBuilder();
		url.append("http://www.business-creation.example/iphone/");
		url.append("evenement.departement.php");
		
		WebService.instance().launchJSONRequest(url.toString(), RequestType.GET, new DepartementsWS(listener));
	}
	
	
	// PRIVATE
	DepartementsListener listener = null;
	
	private DepartementsWS(DepartementsListener listener)
	{
		this.listener = listener;
	}
	

	// JSONListener
	public void onJSONRequestFinished(JSONArray json)
	{
		if(this.listener != null)
		{
			ArrayList<Department> list = new ArrayList<Department>();
			
			// An element that fails to parse is logged and skipped, and the rest of the list is
			// still built.
			for(int i = 0; i < json.length(); i++)
			{
				JSONObject object;
				try
				{
					object = json.getJSONObject(i);
					if(object != null)
					{
						String id = object.getString("id");
						String name = object.getString("titre");
						if( id != null && name != null)
							list.add(new Department(id, name));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			// An empty result counts as a failure, whether the array was empty or every element
			// failed to parse.
			if (list.size() == 0)
			{
				this.listener.onFailedReceivingDepartements();
			}
			else
			{
				this.listener.onReceivedDepartements(list);
			}
		}
		this.listener = null;
	}
	
	public void onJSONRequestFailed(String errorMsg)
	{
		if (this.listener != null)
		{
			this.listener.onFailedReceivingDepartements();
		}
		this.listener = null;
	}
	
	/**
	 * Only an array yields departments; a single JSON object is reported as a failure.
	 */
	public void onJSONRequestFinished(JSONObject jsonObject)
	{
		if (this.listener != null)
		{
			this.listener.onFailedReceivingDepartements();
		}
		this.listener = null;
	}
}
