package com.teltelio.connectors;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileConnector {

	File file;
	
	public FileConnector (File file) {
		this.file = file;
	}
	
	public FileConnector (String filePath) {
		this.file = new File(filePath);
	}
	
	/**
	 * Reads one char at a time while ready() reports buffered input, using the platform default
	 * charset.
	 */
	public String getData() throws IOException {
		StringBuffer strReturn = new StringBuffer();

		try (FileReader freader = new FileReader(file)) {
			while(freader.ready()) {
				strReturn.append( (char)freader.read());
			}
		}
		
		return strReturn.toString();
	}
}
