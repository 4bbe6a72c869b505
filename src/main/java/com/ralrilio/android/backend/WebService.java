/*
 * Fetches JSON, XML and images over HTTP through one shared singleton and keeps responses in a
 * cache directory on external storage. JSON and XML requests first try readFromCache, which drops
 * cached files that are empty, older than a day or past an optional daily update time, unless the
 * device is offline. On a cache hit the listener is called before the launch method returns. On a
 * miss, an async task runs the request, and its onTaskEnded callback writes the raw bytes back
 * with saveToCache before passing the parsed result on. Images are stored separately, keyed by
 * their path after MEDIA_URL.
 */
package com.ralrilio.android.backend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;

import com.dranelor.base.http.JSONRequest;
import com.dranelor.base.http.Request;
import com.dranelor.base.http.RequestState;
import com.dranelor.base.http.RequestType;
import com.dranelor.base.threading.AsyncTask;
import com.dranelor.base.threading.AsyncTaskListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebService {

	/**
	 * fileForURL strips exactly this many leading characters from every cached URL, so JSON and
	 * XML URLs are expected to begin with this prefix.
	 */
	public static final String MAIN_URL = "http://www.portal.example/iphone/";
	/**
	 * fileForMedia strips this prefix's length from image URLs in the same way to name their
	 * files.
	 */
	public static final String MEDIA_URL = "http://media.portal.example/image/";

	private static final String TAG = "BizPortal";

	/**
	 * Built eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static WebService instance = new WebService();

	/**
	 * Static and unset until setConnectivityManager is called; isConnected reads it on every cache
	 * lookup.
	 */
	static ConnectivityManager connectivityManager = null;

	private WebService() {
	}

	public static WebService instance() {
		return instance;
	}

	public static void setConnectivityManager(ConnectivityManager connectivityManager) {
		WebService.connectivityManager = connectivityManager;
	}

	/**
	 * Returns false if the manager was never set: the NullPointerException is caught and logged.
	 * readFromCache then treats the device as offline and serves any existing file, however old or
	 * empty.
	 */
	public static Boolean isConnected() {
		Boolean networkIsConnected = false;
		try {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if(networkInfo == null){
				networkIsConnected = false;
			} else {
				networkIsConnected = networkInfo.isConnected();
			}
		} catch (Exception e) {
			Log.e(TAG, "Unable to get network info.", e);
		}
		return networkIsConnected;
	}

	// JSON
	public void launchJSONRequest(String url, RequestType type, JSONListener jsonListener) {
		launchJSONRequest(url, type, jsonListener, null, false);
	}

	public void launchJSONRequest(String url, RequestType type, JSONListener jsonListener,
			List<BasicNameValuePair> post) {
		launchJSONRequest(url, type, jsonListener, post, false);
	}

	/**
	 * Does nothing for a null listener. A cache hit calls the listener synchronously. A network
	 * request reports later from APCEJSONAsyncRequest.onTaskEnded, which also refreshes the cache
	 * file.
	 */
	public void launchJSONRequest(String url, RequestType type, JSONListener jsonListener,
			List<BasicNameValuePair> post, boolean forceNetworkRequest) {
		Log.d(TAG, "JSON request: " + url);

		if (jsonListener != null) {

			APCEJSONRequest jsonRequest = new APCEJSONRequest(url, type);

			if (post != null) {
				jsonRequest.setValueToPost(post);
			}

			// Posted values always go to the network: the cache is keyed by URL alone.
			if (forceNetworkRequest || post != null) {
				APCEJSONAsyncRequest asyncTask = new APCEJSONAsyncRequest(jsonRequest,
						jsonListener);
				asyncTask.execute();
			} else {
				// Passing null skips the daily update-time check, so JSON cache entries expire
				// only by emptiness or the 24-hour age limit.
				InputStream cachedStream = readFromCache(url, null);
				if (cachedStream != null) {
					// Parses the cached bytes with the same code path as a network answer, so the
					// listener receives an identical result either way.
					jsonRequest.computeResponse(cachedStream);
					try {
						cachedStream.close();
					} catch (IOException e) {
					}

					// An array result takes precedence; if parsing yields neither an array nor an
					// object, the failure callback gets an empty body rather than null.
					if (jsonRequest.getResponseArray() != null) {
						jsonListener.onJSONRequestFinished(jsonRequest.getResponseArray());
					} else if (jsonRequest.getResponseObject() != null) {
						jsonListener.onJSONRequestFinished(jsonRequest.getResponseObject());
					} else {
						jsonListener.onJSONRequestFailed("");
					}
				} else {
					APCEJSONAsyncRequest asyncTask = new APCEJSONAsyncRequest(jsonRequest,
							jsonListener);
					asyncTask.execute();
				}
			}

		}
	}

	// XML
	public void launchXMLRequestWithoutCache(String url, RequestType type, XMLListener xmlListener) {
		launchXMLRequest(url, type, xmlListener,false,false,null);
	}

	public void launchXMLRequest(String url, RequestType type, XMLListener xmlListener, boolean forceNetworkRequest) {
		launchXMLRequest(url, type, xmlListener,forceNetworkRequest,true,null);
	}
	
	/**
	 * Wraps hour and minute in an UpdateTime, e.g. 6 and 0, so a file cached before 06:00 today is
	 * refetched once 06:00 has passed.
	 */
	public void launchXMLRequest(String url, RequestType type, XMLListener xmlListener, boolean forceNetworkRequest,
			int updateHour, int updateMinut) {
		launchXMLRequest(url, type, xmlListener, forceNetworkRequest, true, new UpdateTime(updateHour, updateMinut));
	}

	/**
	 * With useCache false, the cache is neither read nor written. With forceNetworkRequest true
	 * and useCache true, the read is skipped but the fresh answer is still saved.
	 */
	public void launchXMLRequest(String url, RequestType type, XMLListener xmlListener, boolean forceNetworkRequest,
			boolean useCache, UpdateTime updateTime) {
		Log.d(TAG, "XML request: " + url);

		if (xmlListener != null) {
			if (forceNetworkRequest || !useCache) {
				APCEXMLAsyncRequest asyncTask = new APCEXMLAsyncRequest(new APCEXMLRequest(url, type), xmlListener, useCache);
				asyncTask.execute();
			} 
			else {
				InputStream inputStream = readFromCache(url, updateTime);
				if (inputStream != null) {
					// The listener receives the open file stream and is responsible for closing
					// it; nothing here closes it.
					xmlListener.onXMLRequestFinished(inputStream);
				} else {
					APCEXMLAsyncRequest asyncTask = new APCEXMLAsyncRequest(
							new APCEXMLRequest(url, type), xmlListener, useCache);
					asyncTask.execute();
				}
			}
		}
	}

	// Bitmap
	public void downloadBitmap(String url, ImageView imageView) {
		// Null or empty URLs and a null view are ignored. A decodable file already in the media
		// directory is shown at once; otherwise the image is downloaded, written to that same path
		// and then shown.
		if (url != null && url.length() > 0 && imageView != null) {
			File file = fileForMedia(url);
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				APCEBitmapAsyncRequest asyncTask = new APCEBitmapAsyncRequest(new APCEBitmapRequest(url,
						file.getAbsolutePath()), imageView);
				asyncTask.execute();
			}
		}
	}
	
	// Cache management
	private static InputStream readFromCache(String url, UpdateTime updateTime) {
		// Returns null on any miss. Every stale-file branch deletes the file and leaves the stream
		// null, which makes the caller start a network request.
		InputStream inputStream = null;
		try {
			File file = fileForURL(url);
			if (file.exists()) {
				// Si on a pas de connexion, m'en fous, on utilise le fichier
				if(!isConnected()){
					Log.d(TAG, "No available connexion, using cache file "+file.getAbsolutePath());
					inputStream = new FileInputStream(file);
				}	
				// Delete empty files
				else if (file.length() == 0) {
					Log.d(TAG, "Found file " + file.getAbsolutePath()
							+ " in cache, but it is empty, deleting it");
					file.delete();
				}

				// Delete too old files
				else if ((System.currentTimeMillis() - file.lastModified()) > 24 * 60 * 60 * 1000) {
					Log.d(TAG, "Found file " + file.getAbsolutePath()
							+ " in cache, but it is too old, deleting it");
					file.delete();
				}

				// Check if during the day, the file must be updated
				else {
					if (updateTime != null) {
						Calendar current = Calendar.getInstance();
						Calendar lastModified = Calendar.getInstance();
						// Only hour and minute are overwritten, so update is today at that time,
						// with the current seconds and milliseconds.
						Calendar update = Calendar.getInstance();
						lastModified.setTime(new Date(file.lastModified()));
						update.set(Calendar.HOUR_OF_DAY, updateTime.updateHour);
						update.set(Calendar.MINUTE, updateTime.updateMinute);

						Log.d(TAG, "current: " + current.getTime().toString() + ", lastModified: "
								+ lastModified.getTime().toString() + ", update: "
								+ update.getTime().toString());

						// Si la date du cache est avant l'heure de mise à jour du jour et que l'heure
						// actuelle est après l'heure de mise à jour => on update
						if (lastModified.before(update) && current.after(update)) {
							Log
									.d(
											TAG,
											"Found file "
													+ file.getAbsolutePath()
													+ " in cache, but it needs to be updated because is has been created at "
													+ lastModified.getTime().toString()
													+ " and it has to be updated at "
													+ update.getTime().toString());
							file.delete();
						} else {
							inputStream = new FileInputStream(file);
							Log.d(TAG, "Found file " + file.getAbsolutePath() + " in cache");
						}
					} else {
						inputStream = new FileInputStream(file);
						Log.d(TAG, "Found file " + file.getAbsolutePath() + " in cache");
					}
				}
			} else {
				// The file does not exist, so this constructor throws FileNotFoundException; the
				// catch below logs the miss and null is returned.
				inputStream = new FileInputStream(file);
				Log.d(TAG, "Found file " + file.getAbsolutePath() + " in cache");
			}
		}
		catch (FileNotFoundException e) {
			Log.d(TAG, "Could not find cache file, will launch a request");
		}

		return inputStream;
	}

	/**
	 * Consumes the given stream fully. The returned in-memory stream holds the same bytes, so the
	 * caller still gets the data if writing the file fails.
	 */
	private static InputStream saveToCache(String url, InputStream is) {
		byte[] buffer = copyInputStreamToMemory(is);

		try {
			File file = fileForURL(url);
			try (FileOutputStream fout = new FileOutputStream(file)) {
				fout.write(buffer);
			}
			Log.d(TAG, "Successfully wrote cache file " + file.getAbsolutePath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return new ByteArrayInputStream(buffer);
	}

	private static File fileForURL(String url) {
		// Creates the cache directory on first use; failing to create it is only logged, and the
		// later file write then fails inside saveToCache.
		File directory = new File("" + Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "BizPortal" + File.separator + "cache");
		if (!directory.exists() && !directory.mkdirs()) {
			Log.e(TAG, "Failed creating " + directory.getAbsolutePath() + " on SD card");
		}

		String filename = new String(url);
		// Example: MAIN_URL + "list.php?id=3" becomes "list.php?id=3", then "list_php_id=3" after
		// the replacements below.
		filename = filename.substring(MAIN_URL.length());
		filename = filename.replace(' ', '_');
		filename = filename.replace('.', '_');
		filename = filename.replace('?', '_');
		filename = filename.replace('/', '_');
		return new File(directory, filename);
	}

	private static File fileForMedia(String url) {
		File directory = new File("" + Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "BizPortal" + File.separator + "media");
		if (!directory.exists() && !directory.mkdirs()) {
			Log.e(TAG, "Failed creating " + directory.getAbsolutePath() + " on SD card");
		}

		String filename = new String(url);
		filename = filename.substring(WebService.MEDIA_URL.length());
		filename = filename.replace(' ', '_');
		filename = filename.replace('.', '_');
		filename = filename.replace('?', '_');
		filename = filename.replace('/', '_');
		return new File(directory, filename);
	}

	// Utils
	/**
	 * A failed read throws, so a request ends in error instead of passing on a truncated answer.
	 */
	private static byte[] copyInputStreamToMemory(InputStream is) {
		// Reads in 1024-byte chunks until read returns -1 and returns every byte read; an empty
		// stream gives an empty array.
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream output = new ByteArrayOutputStream(buffer.length);

		int totalSize = 0;

		try {
			while (true) {
				int len = is.read(buffer);
				if (-1 == len) {
					break;
				}
				output.write(buffer, 0, len);
				totalSize += len;
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}

		return output.toByteArray();
	}
	
	/**
	 * Inner, not static, class; an instance is created only through WebService, with the hour read
	 * as HOUR_OF_DAY (0–23).
	 */
	class UpdateTime {
		public int updateHour;
		public int updateMinute;
		
		public UpdateTime(int hour, int minute){
			updateHour = hour;
			updateMinute = minute;
		}
	}
	
	// JSON
	public class APCEJSONRequest extends JSONRequest {

		private byte[] buffer;

		public APCEJSONRequest(String url, RequestType type) {
			super(url, type);
			setTimeouts(100000, 100000);
		}

		@Override
		public void computeResponse(InputStream is) {
			// Keeps the raw bytes so onTaskEnded can write them to the cache after parsing; the
			// parent class parses a copy from memory.
			buffer = copyInputStreamToMemory(is);
			super.computeResponse(new ByteArrayInputStream(buffer));
		}

		public byte[] getBuffer() {
			return buffer;
		}

	}

	public interface JSONListener {
		public void onJSONRequestFinished(JSONObject responseObject);

		public void onJSONRequestFinished(JSONArray responseArray);

		public void onJSONRequestFailed(String body);
	}

	private class APCEJSONAsyncRequest extends AsyncTask implements AsyncTaskListener {

		JSONListener jsonListener;

		public APCEJSONAsyncRequest(APCEJSONRequest jsonRequest, JSONListener jsonListener) {
			super(jsonRequest);
			setAsyncTaskListener(this);
			this.jsonListener = jsonListener;
		}

		public void onTaskStarted(AsyncTask asyncTask) {
		}

		public void onTaskProgressUpdated(AsyncTask asyncTask, int period) {
		}

		/**
		 * On failure, the listener gets the response body or "" and never null. Afterwards, the
		 * listener and the task's own listener are cleared so the task reports only once.
		 */
		public void onTaskEnded(AsyncTask asyncTask) {
			if (jsonListener != null) {
				APCEJSONRequest jsonRequest = (APCEJSONRequest) asyncTask.getRequest();
				if (asyncTask.getRequest().getState() != RequestState.FINISHED_NORMALY) {
					String body = jsonRequest.getBody();
					if (body != null) {
						jsonListener.onJSONRequestFailed(body);
					} else {
						jsonListener.onJSONRequestFailed("");
					}
				} else {
					// save cache
					InputStream is = new ByteArrayInputStream(jsonRequest.getBuffer());
					// The bytes are saved before the result is checked, so a parseable but empty
					// answer is cached too.
					saveToCache(jsonRequest.getUrl(), is);

					if (jsonRequest.getResponseArray() != null) {
						jsonListener.onJSONRequestFinished(jsonRequest.getResponseArray());
					} else if (jsonRequest.getResponseObject() != null) {
						jsonListener.onJSONRequestFinished(jsonRequest.getResponseObject());
					} else {
						jsonListener.onJSONRequestFailed("");
					}
				}
			}

			jsonListener = null;
			setAsyncTaskListener(null);
		}
	}

	// XML
	private class APCEXMLRequest extends Request {

		private byte[] buffer;

		APCEXMLRequest(String url, RequestType type) {
			super(url, type);
			setTimeouts(100000, 100000);
		}

		/**
		 * Only buffers the bytes; parsing is left to the XMLListener, which receives them as a
		 * stream.
		 */
		public void computeResponse(InputStream is) {
			buffer = copyInputStreamToMemory(is);
		}

		public byte[] getBuffer() {
			return buffer;
		}

	}

	public interface XMLListener {
		public void onXMLRequestFinished(InputStream inputStream);

		public void onXMLRequestFailed(String body);
	}

	private class APCEXMLAsyncRequest extends AsyncTask implements AsyncTaskListener {

		XMLListener xmlListener;
		/**
		 * When false, the downloaded bytes go to the listener without being written to the cache
		 * file.
		 */
		boolean useCache = true;

		public APCEXMLAsyncRequest(APCEXMLRequest xmlRequest, XMLListener xmlListener, boolean useCache) {
			super(xmlRequest);
			setAsyncTaskListener(this);
			this.xmlListener = xmlListener;
			this.useCache = useCache;
		}

		public void onTaskStarted(AsyncTask asyncTask) {
		}

		public void onTaskProgressUpdated(AsyncTask asyncTask, int period) {
		}

		public void onTaskEnded(AsyncTask asyncTask) {

			if (asyncTask.getRequest().getState() != RequestState.FINISHED_NORMALY) {
				xmlListener.onXMLRequestFailed(asyncTask.getRequest().getBody());
			} else {
				APCEXMLRequest xmlRequest = (APCEXMLRequest) asyncTask.getRequest();

				InputStream is;
				if(useCache)
					is = saveToCache(xmlRequest.getUrl(), new ByteArrayInputStream(xmlRequest.getBuffer()));
				else
					is = new ByteArrayInputStream(xmlRequest.getBuffer());
				
				if (xmlListener != null) {
					xmlListener.onXMLRequestFinished(is);
					// Cleared after the single delivery so the task no longer holds the listener.
					xmlListener = null;
				}
			}

			setAsyncTaskListener(null);
		}
	}

	// Bitmap
	private class APCEBitmapRequest extends Request {

		private Bitmap bitmap = null;
		private String path = null;

		/**
		 * path is the media file chosen by fileForMedia; the download is always a GET.
		 */
		APCEBitmapRequest(String url, String path) {
			super(url, RequestType.GET);
			setTimeouts(10000, 10000);
			this.path = path;
		}

		public void computeResponse(InputStream is) {
			byte[] buffer = copyInputStreamToMemory(is);
			try {
				// The bytes are written before decoding, so a response that fails to decode is
				// still stored and is retried as a download on the next call, because decodeFile
				// returns null for it.
				try (FileOutputStream fout = new FileOutputStream(path)) {
					fout.write(buffer);
				}
				Log.d(TAG, "Successfully wrote cache file " + path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(buffer));
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}

	private class APCEBitmapAsyncRequest extends AsyncTask implements AsyncTaskListener {

		ImageView imageView;

		public APCEBitmapAsyncRequest(APCEBitmapRequest bitmapRequest, ImageView imageView) {
			super(bitmapRequest);
			setAsyncTaskListener(this);
			this.imageView = imageView;
		}

		public void onTaskStarted(AsyncTask asyncTask) {
		}

		public void onTaskProgressUpdated(AsyncTask asyncTask, int period) {
		}

		public void onTaskEnded(AsyncTask asyncTask) {
			if (imageView != null) {
				// The view is updated only on a normal finish with a decodable image; otherwise it
				// keeps whatever it showed before.
				if (asyncTask.getRequest().getState() == RequestState.FINISHED_NORMALY) {
					APCEBitmapRequest bitmapRequest = (APCEBitmapRequest) getRequest();
					if (bitmapRequest.getBitmap() != null) {
						imageView.setImageBitmap(bitmapRequest.getBitmap());
					}
				}
			}
			imageView = null;
			setAsyncTaskListener(null);
		}
	}

	// URL Utils
	public static String buildUrl(String base, ArrayList<Pair<String, String>> parameters) {
		// A null list throws here. Names and values are appended as given, without encoding: base
		// "a" with (x,1) and (y,2) gives "a?x=1&y=2", and an empty list returns base unchanged.
		if (!parameters.isEmpty()) {
			boolean first = true;
			StringBuilder sb = new StringBuilder(base);
			for (Pair<String, String> param : parameters) {
				if (first) {
					sb.append('?');
					first = false;
				} else {
					sb.append('&');
				}
				sb.append(param.first);
				sb.append('=');
				sb.append(param.second);
			}
			return sb.toString();
		}
		return base;
	}
}
