/*
 * Runs one HTTP GET, POST or PUT with the Apache client and reports the outcome only through a
 * state field. start marks the request RUNNING, builds the method object and copies headers and
 * client parameters onto it. manageRequest then attaches the form values or raw bytes, installs
 * this request's cookie store and executes. A 2xx response sets FINISHED_NORMALY and hands the
 * body stream to the subclass's computeResponse, while 304 and other codes only set a state.
 * Setters for URL, headers, parameters, body and timeouts must run before start to have any
 * effect.
 */
package com.dranelor.base.http;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class Request  {

    // ------------------------------------------
    // Attributes
    // ------------------------------------------
    private static final String TAG = "Request";

    protected String url;
    /**
     * These are client parameters, not query or form values: setHeaderAndParams puts each entry on
     * the method's HttpParams.
     */
    protected HashMap<String, String> parameters;
    public RequestType requestType;
    public long expectedFileSize;
    protected Header[] header;
    protected HttpResponse httpResponse;
    protected String encoding;
    protected boolean isContinued;
    /**
     * Moves from NOT_LAUNCHED to RUNNING and then to one of the FINISHED_ states; manageRequest
     * catches every exception, so this is the only failure signal.
     */
    private RequestState state;
    // Parametres a post dans le body
    private List<BasicNameValuePair> valueToPost;
    /**
     * When set, this is sent as the raw POST or PUT body and the form values are ignored for those
     * methods.
     */
    private byte[] bufferToPost;
    private String postEncodingValue;
    protected DefaultHttpClient httpClient;
    private RequestListener requestListener;
    /**
     * Installed on httpClient right before execute, so cookies the server sets end up here and can
     * be read back with getHttpCookieStore.
     */
    protected HttpCookieStore cookieStore;


    // ------------------------------------------
    // Constructors
    // ------------------------------------------
    public Request(String url, RequestType requestType) {
        // Each request owns its own client, so timeouts set on one request do not touch another.
        this.httpClient = new DefaultHttpClient();
        this.url = url;
        this.requestType = requestType;
        this.encoding = "UTF-8";
        this.valueToPost = new ArrayList<BasicNameValuePair>();
        this.postEncodingValue = "UTF-8";
        this.setState(RequestState.NOT_LAUNCHED);
        this.isContinued = true;
        cookieStore = new HttpCookieStore();
    }

    // ------------------------------------------
    // Abstract methods
    // ------------------------------------------
    /**
     * Creation of an abstract method which will be called to compute the contents of the response
     *
     * @param responseStream InputStream interface to read the contents of the response
     */
    protected abstract void computeResponse(InputStream responseStream);

    /**
     * Method that start the http requests [GET, POST, PUT]
     */
    public void start() {
        this.setState(RequestState.RUNNING);
        HttpRequestBase httpRequestBase = null;
        switch (this.requestType) {
            case GET:
                httpRequestBase = new HttpGet(this.url);
                break;
            case POST:
                httpRequestBase = new HttpPost(this.url);
                break;
            case PUT:
                httpRequestBase = new HttpPut(this.url);
                break;
            default:
                break;
        }
        this.setHeaderAndParams(httpRequestBase);
        this.manageRequest(httpRequestBase, requestType);
    }
    
    private void addCookies(List<Cookie> cookies) {
    	if (CookieJar.getInstance().getCookieStore() == null) {
    		CookieJar.getInstance().setCookieStore(httpClient.getCookieStore());
    	}
    	for (Cookie cookie : cookies) {
    		CookieJar.getInstance().getCookieStore().addCookie(cookie);
    	}
    }

    protected void setHeaderAndParams(HttpRequestBase httpRequestBase) {
        if (this.header != null) {
            for (Header requestHeader : this.header) {
                httpRequestBase.addHeader(requestHeader);
            }
        }
        if (this.parameters != null) {
            // A fresh params object replaces whatever the method carried; nothing is merged.
            HttpParams httpParams = new BasicHttpParams();
            Set<String> parametersKeys = this.parameters.keySet();
            Iterator<String> it = parametersKeys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = this.parameters.get(key);
                httpParams.setParameter(key, value);
            }
            httpRequestBase.setParams(httpParams);
        }
    }

    /**
     * Execution of the http request
     *
     * @param httpRequestBase HttpRequestBase which depend of HttpGet, HttpPost or HttpPut request types
     */
    protected void manageRequest(HttpRequestBase httpRequestBase, RequestType requestType) {
        try {
            // A null value list is an error only for POST and PUT, even when a byte buffer is set,
            // and nothing is sent.
            if(this.valueToPost == null && requestType != RequestType.GET){
                setState(RequestState.FINISHED_BY_ERROR);
            }else{
                // For GET, the values are URL-encoded into the query string, so a=1 and b=2 give
                // url?a=1&b=2, or url?x=0&a=1&b=2 when the URL has a query. An empty list leaves the
                // URL as given.
                if(requestType == RequestType.GET && this.valueToPost!=null && this.valueToPost.size()>0){
                    httpRequestBase.setURI(new URI(this.url + (this.url.contains("?") ? "&" : "?") + URLEncodedUtils.format(this.valueToPost, this.postEncodingValue)));
                }else if(requestType == RequestType.POST){
                    HttpEntity entity;
                    // A byte buffer takes precedence; otherwise the pairs are URL-encoded as a
                    // form body with postEncodingValue.
                    if(bufferToPost != null){
                        entity = new ByteArrayEntity(bufferToPost);
                    }else{
                        entity = new UrlEncodedFormEntity(this.valueToPost, this.postEncodingValue);
                    }
                    ((HttpPost) httpRequestBase).setEntity(entity);
                }else if(requestType == RequestType.PUT){
                    HttpEntity entity;
                    if(bufferToPost != null){
                        entity = new ByteArrayEntity(bufferToPost);
                    }else{
                        entity = new UrlEncodedFormEntity(this.valueToPost, this.postEncodingValue);
                    }
                    ((HttpPut) httpRequestBase).setEntity(entity);
                }
                // Set on every run, so a store passed to setCookieStore after construction is the
                // one used.
                httpClient.setCookieStore(cookieStore);
                httpResponse = httpClient.execute(httpRequestBase);

                // Example: 200 or 204 calls computeResponse, 304 sets
                // FINISHED_NORMALY_NOT_MODIFIED, and 404 or 500 logs the code and sets
                // FINISHED_BY_ERROR.
                int code = httpResponse.getStatusLine().getStatusCode();
                if (code >= 200 && code < 300) {
                    InputStream is = httpResponse.getEntity().getContent();
                    // The state is set before computeResponse runs, so the subclass sees
                    // FINISHED_NORMALY and may replace it through the public setState.
                    setState(RequestState.FINISHED_NORMALY);
                    computeResponse(is);
                } else if (code == 304) {
                    setState(RequestState.FINISHED_NORMALY_NOT_MODIFIED);
                } else {
                    Log.d(TAG,"Error received = "+code);
                    setState(RequestState.FINISHED_BY_ERROR);
                }
            }
        } catch (Exception e) {
            setState(RequestState.FINISHED_BY_ERROR);
        }
    }

    /**
     * Returns the stored list itself, so callers can add pairs to it directly before start.
     */
    public List<BasicNameValuePair> getValueToPost() {
        return valueToPost;
    }

    public void setValueToPost(List<BasicNameValuePair> valueToPost) {
        this.valueToPost = valueToPost;
    }

    /**
     * Passing null goes back to the form-encoded body built from the value list.
     */
    public void setBufferToPost(byte[] buffer) {
        this.bufferToPost = buffer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Null until set, in which case setHeaderAndParams leaves the method's params alone.
     */
    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public Header[] getHeaders() {
        return header;
    }

    public void setHeaders(Header[] header) {
        this.header = header;
    }

    /**
     * Reads the body only when the entity declares a positive Content-Length. An unknown (-1) or
     * zero length, a response without a body, or a failed read gives null.
     */
    public String getBody() {
        String body = null;
        if (httpResponse != null && httpResponse.getEntity() != null) {
            int length = (int) httpResponse.getEntity().getContentLength();
            if (length > 0) {
                byte[] buffer = new byte[(int) httpResponse.getEntity().getContentLength()];
                try {
                    new DataInputStream(httpResponse.getEntity().getContent()).readFully(buffer);
                    body = new String(buffer);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return body;
    }

    public HttpCookieStore getHttpCookieStore() {
        return cookieStore;
    }

    public void setCookieStore(HttpCookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    /**
     * Public so computeResponse implementations and callers can change the outcome after the
     * response is read.
     */
    public void setState(RequestState state) {
        this.state = state;
    }

    public RequestState getState() {
        return this.state;
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public RequestListener getRequestListener() {
        return this.requestListener;
    }

    public void setIsContinued(boolean isContinued) {
        this.isContinued = isContinued;
    }

    public boolean getIsContinued() {
        return this.isContinued;
    }

    @Override
    public String toString() {
        return String.format("Request %s", url);
    }

    /**
     * Writes into the client's own params, so it only affects a later start; both values are
     * milliseconds, and 0 means no timeout in HttpClient.
     */
    public void setTimeouts(int connectionTimeoutMs, int socketTimeoutMs) {
        HttpParams httpParameters = httpClient.getParams();

        // Falls back to a fresh params object if the client has none, so the timeouts are still
        // applied.
        if (httpParameters == null) {
            httpParameters = new BasicHttpParams();
        }

        HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeoutMs);
        HttpConnectionParams.setSoTimeout(httpParameters, socketTimeoutMs);
        httpClient.setParams(httpParameters);
    }


}
