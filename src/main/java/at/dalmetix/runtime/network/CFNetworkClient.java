/*
 * Sends one HTTP request described by a CFHttpRequest and packs its status code and body into a
 * CFHttpResult. It also reports whether the device is on wifi, mobile data or neither. sendRequest
 * picks a request type from the method name, copies every header, then takes one of three paths.
 * POST and PUT carry a text or file entity through Apache HttpClient, DELETE goes through
 * HttpURLConnection so it can carry a body, and any other method is sent without a body through
 * HttpClient. The private helpers write a single multipart/form-data file part using the boundary
 * constants.
 */
package at.dalmetix.runtime.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.androidannotations.annotations.EBean;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

@EBean
public class CFNetworkClient {

	private final static String CONTENT_TYPE = "Content-Type";
	private final static String METHOD_GET = "GET";
	private final static String METHOD_POST = "POST";
	private final static String METHOD_PUT = "PUT";
	private final static String METHOD_DELETE = "DELETE";
	
	// image upload
	private final static String LINE_END = "\r\n";
	/**
	 * In the multipart body a part opens with "--*****" and the body closes with "--*****--", each
	 * followed by CRLF.
	 */
	private final static String TWO_HYPHENS = "--";
	private final static String BOUNDARY =  "*****";
	
	/**
	 * A new DefaultHttpClient is built for each call, and the method name is matched
	 * case-insensitively, so "post" and "POST" both send a POST; network and I/O failures
	 * propagate as IOException.
	 */
	public CFHttpResult sendRequest(CFHttpRequest request, boolean isBinary) throws IOException, ClientProtocolException {
		
		HttpClient httpClient = new DefaultHttpClient();
		
		CFHttpResult response = new CFHttpResult();
		HttpResponse resp = null;
		
		// Whatever type is chosen, its URI comes from URI.create, which throws
		// IllegalArgumentException for a string that is not a valid URI.
		HttpUriRequest postOrPut = null;
		if (request.getMethod().equalsIgnoreCase(METHOD_POST)) {
			postOrPut = new HttpPost();;
		}
		else if (request.getMethod().equalsIgnoreCase(METHOD_PUT)) {
			postOrPut = new HttpPut();;
		}
		else if (request.getMethod().equalsIgnoreCase(METHOD_DELETE)) {
			postOrPut = new HttpDelete();;
		}
		else {
			// Any method string other than the three above, e.g. "HEAD" or "PATCH", is sent as
			// GET.
			postOrPut = new HttpGet();
		}

		((HttpRequestBase) postOrPut).setURI(URI.create(request.getUrl()));
		
		// add headers from HttpRequest
		for (String h : request.getHeaders().keySet()) {
			
			((HttpRequestBase) postOrPut).addHeader(h, request.getHeaders().get(h));
		}
		
		// set body on post or put
		if (postOrPut instanceof HttpEntityEnclosingRequest) {
			
			// Only HttpPost and HttpPut reach this branch, because HttpGet and HttpDelete do not
			// implement HttpEntityEnclosingRequest.
			HttpEntity entity;
			
			// if there is data in bufferBody
			if (!TextUtils.isEmpty(request.getBody()) && isBinary == false) {
				// A non-empty body is sent as UTF-8 text when isBinary is false; the header loop
				// above has already copied any Content-Type the caller set.
				entity = new StringEntity(request.getBody(), "UTF-8");
				if (request.getHeaders().containsKey(CONTENT_TYPE)) {
					String contentType = request.getHeaders().get(CONTENT_TYPE);
				}					
			// if there is data in bufferFile
			}
			else if (!TextUtils.isEmpty(request.getBinaryFile()) && isBinary == true) {
				File file = new File(Uri.parse(request.getBinaryFile()).getPath());					
				// The extension check is case-sensitive: "photo.jpeg" becomes image/jpeg, but
				// "photo.JPG" stays application/octet-stream.
				String contentType = "application/octet-stream";
				if (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg")) {
					contentType = "image/jpeg";
				}
				else if (file.getName().endsWith(".png")) {
					contentType = "image/png";
				}
				entity = new FileEntity(file, contentType);				
			}
			// use string data to send in body
			else {
				// Reached in two cases: the body is empty and isBinary is false, or isBinary is
				// true and no file is given. The body string is then sent as is.
				entity = new StringEntity(request.getBody(), "UTF-8");
			}
				
			((HttpEntityEnclosingRequest) postOrPut).setEntity(entity);			
			resp = httpClient.execute(postOrPut);						
			
			StatusLine sl = resp.getStatusLine();
			
			// The whole response entity is buffered in memory, and toString decodes it with the
			// platform default charset.
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			if (resp.getEntity() != null) {
				resp.getEntity().writeTo(ostream);
			}
			ostream.close();
			
			response.setResultBody(ostream.toString());			
			response.setResultCode(sl.getStatusCode());
		}
		else if(request.getMethod().equalsIgnoreCase(METHOD_DELETE)) {

			// This path uses HttpURLConnection so a DELETE can carry a body; the method and
			// headers must be set before getOutputStream, which opens the connection.
			URL url= new URL(request.getUrl());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				connection.setRequestMethod("DELETE");
				for (String h : request.getHeaders().keySet()) {
					connection.setRequestProperty(h, request.getHeaders().get(h));
				}
				connection.setDoOutput(true);
				OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
				osw.write(request.getBody());
				// Flushing pushes the writer's buffered bytes into the connection before
				// getResponseCode sends the request and reads the reply.
				osw.flush();
				// The status code is always recorded, but the body is read only for 200; for any
				// other code the result body is not set here.
				response.setResultCode(connection.getResponseCode());
				if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = new BufferedInputStream(connection.getInputStream());    			
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					String inputLine;
					StringBuilder sb = new StringBuilder();
					// readLine drops line breaks, so a response "a\nb" is stored as "ab".
					while ((inputLine = reader.readLine()) != null) {
						sb.append(inputLine);
					} 				
					
					System.out.println(sb.toString()); 				
					response.setResultBody(sb.toString());
				}
			} finally {
				// This runs even when reading throws, so the connection is released on every path.
				connection.disconnect();
			}			
		}
		else { // for other methods than post or put or delete

			resp = httpClient.execute(postOrPut);

			StatusLine sl = resp.getStatusLine();
			
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();			
			if (resp.getEntity() != null) {
				resp.getEntity().writeTo(ostream);
			}
			ostream.close();
			
			// Each percent sign gets a trailing space, e.g. "50%" becomes "50% "; the DELETE and
			// POST/PUT paths do not do this.
			String body = ostream.toString().replaceAll("%", "% ");
			
			response.setResultBody(body);
			response.setResultCode(sl.getStatusCode());
		}		
		
		return response;
	}	

	/**
	 * Returns the current connection type. Either wifi, mobile, or none.
	 * @param context The application context.
	 * @return The current connection type.
	 */
	public String getConnectionType(Context context) {

		// The value stays "none" when there is no active network, when it is not connected, or
		// when its type is neither wifi nor mobile, e.g. ethernet. Reading the active network
		// needs the ACCESS_NETWORK_STATE permission.
		String connectionType = "none";

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = manager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected() ) {

			switch (netInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				connectionType = "wifi";
				break;
			case ConnectivityManager.TYPE_MOBILE:
				connectionType = "mobile";
				break;
			}
		}
		return connectionType;
	}
	
	/**
	 * Writes the delimiter, a Content-Disposition line with the field name and file name, an
	 * optional Content-Type line, a blank line, the raw file bytes, and then the closing
	 * delimiter. Each call therefore ends the multipart body after one part. It returns the stream
	 * it was given.
	 */
	private DataOutputStream appendFileToOutputStream(DataOutputStream os, String name, File file, String contentType) throws IOException {
		 	
		os.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
		os.writeBytes("Content-Disposition: form-data; name=\"" + name + "\";filename=\""
				+ file.getName() + "\"" + LINE_END);

		if(!TextUtils.isEmpty(contentType)) {
			os.writeBytes("Content-Type: " + contentType + LINE_END);	
		}
		// The empty line separates the part headers from the part content.
		os.writeBytes(LINE_END);

		byte[] data = fileToByteArray(file);
		os.write(data);
		
		os.writeBytes(LINE_END);

		// End
		os.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);			
		
		return os;
	}

	/**
	 * The buffer is sized from file.length() cast to int and filled with a single read. An empty
	 * file yields an empty array, since reading into a zero-length array returns 0 rather than -1.
	 */
	private byte[] fileToByteArray(File file) throws IOException {
		 
	    byte[] bytes = new byte[(int) file.length()];
	    
	    InputStream is = null;
	    
	    try {
	    	is = new FileInputStream(file);
	        if ((is.read(bytes)) == -1) {
	            throw new IOException("EOF reached while trying to read the whole file");
	        }
	    } finally {
	        // A failure while closing is only logged, so bytes already read are still returned.
	        try {
	            if (is != null) {
	                is.close();
	            }
	        } catch (IOException e) {
	            Log.e(getClass().getName(), e.toString());
	        }
	    }
	    return bytes;
	}
}
