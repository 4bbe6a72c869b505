/*
 * Turns JSON from the server into Article objects by reading the "id" and "titre" fields, either
 * from one object or from each object in an array.
 */
package com.ralrilio.android.backend;

import com.ralrilio.android.backend.articles.Article;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleJSONParser
{

	public ArrayList<Article> parse(JSONArray array)
	{
		ArrayList<Article> articles = new ArrayList<Article>();

		for (int i = 0; i < array.length(); i++) 
		{ 
			Article article = new Article();
			// A malformed element is only logged. Its Article is still added and keeps any field
			// set before the error, so the list length always equals the array length.
			try
			{
				JSONObject json_data = array.getJSONObject(i);
				
				article.setId(json_data.getString("id")==null ?"":json_data.getString("id"));
				article.setTitle(json_data.getString("titre")==null ?"":json_data.getString("titre"));
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			articles.add(article);
		}
		
		return articles;
		
	}
	public Article parse(JSONObject json_data)
	{
		Article article = new Article();
		try
		{
			article.setId(json_data.getString("id")==null ?"":json_data.getString("id"));
			article.setTitle(json_data.getString("titre")==null ?"":json_data.getString("titre"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return article;
		
	}
}
