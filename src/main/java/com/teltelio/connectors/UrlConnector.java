/*
 * Reads a whole URL response as text: getData opens the stream, reads it line by line and closes
 * it in a finally block, even if reading fails.
 */
package com.teltelio.connectors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlConnector {

	private InputStream is;
	private URL url;
	
	public UrlConnector (String url) throws MalformedURLException {
		this.url = new URL(url);
	}
	
	public UrlConnector (URL url){
		this.url = url;
	}
	
	private void connect() throws IOException {

		url.openConnection();
		is = url.openConnection().getInputStream();
	}

	private void close() throws IOException {
		is.close();
	}
	
	public String getData() throws IOException {
		
		StringBuffer text = new StringBuffer();
		boolean isFirst = true;
		connect();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line;
		try {
			while ((line = br.readLine()) != null) {
				if (isFirst) {
					text.append(line);
					isFirst = false;
				} else {
					// The separator goes only between lines, so three lines get two and none
					// trails; the reader decodes with the platform default charset.
					text.append(System.getProperty("line.separator"));
					text.append(line);
				}			
			}
		} finally {
			close();
		}

		return text.toString();
	}
}
