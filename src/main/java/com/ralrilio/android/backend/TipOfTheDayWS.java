/*
 * Fetches the tip of the day as XML and reads it with a SAX handler, reporting a title and text to
 * a TipOfTheDayListener. The static get passes a new instance to the WebService singleton.
 * onXMLRequestFinished then parses the stream with that same object as the handler. Parsing state
 * lives in the instance fields, so each instance serves one request.
 */
package com.ralrilio.android.backend;

import android.util.Xml;

import com.dranelor.base.http.RequestType;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class permettant de contacter un web service afin de récupérer le conseil du jour.
 *
 */
public class TipOfTheDayWS extends DefaultHandler implements WebService.XMLListener
{
	public interface TipOfTheDayListener
	{
		void onReceivedTipOfTheDay(String title, String content);
		void onFailedReceivingTipOfTheDay();
	}
	
	
	// STATIQUE
	private final static String URL = "http://www.business-creation.example/iphone/actualite.conseil.du.jour.php"; 
	
	public static void get(TipOfTheDayListener listener)
	{
		WebService.instance().launchXMLRequest(URL, RequestType.GET, new TipOfTheDayWS(listener), false,1,0);
	}

	
	// PRIVATE
	private String title = null;
	private String content = null;
	private boolean saveContent = false;
	private TipOfTheDayListener listener = null;

	
	public TipOfTheDayWS(TipOfTheDayListener listener)
	{
		this.listener = listener;
	}
	
	// DefaultHandler
	@Override
	public void startElement(String uri,String localName, String name, Attributes attributes) throws SAXException
	{
		// Only the first "titre" attribute seen on an article element is kept. Later articles
		// leave the title unchanged, and it stays null if none appears.
		if(localName.equals("article")) 
		{
			for(int i = 0; i < attributes.getLength(); i++)
			{
				if(this.title == null && attributes.getLocalName(i).equals("titre"))
				{
					title = attributes.getValue(i);
					break;
				}
			}
		}
		
		if(localName.equals("contenu"))
		{
			saveContent = true;
		}
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// The text of the first characters call after a contenu element opens is delivered
		// together with the title. The listener is then cleared, so later chunks reach no one and
		// the trailing failure call does nothing.
		if (saveContent)
		{
			content = new String(ch, start, length);
			if(this.listener != null)
			{
				listener.onReceivedTipOfTheDay(title, content);
				this.listener = null;
			}
		}
	}

	// XMLListener
	public void onXMLRequestFinished(InputStream stream)
	{
		// Parse errors are only printed. If no "contenu" text was seen, the listener is told of
		// the failure.
		try
		{
			Xml.parse(stream, Xml.Encoding.UTF_8, this);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		onXMLRequestFailed(null);
	}
	public void onXMLRequestFailed(String errorMsg)
	{
		if(this.listener != null)
		{
			this.listener.onFailedReceivingTipOfTheDay();
			this.listener = null;
		}
	}
}
