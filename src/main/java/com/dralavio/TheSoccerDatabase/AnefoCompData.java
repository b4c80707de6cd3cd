/*
 * Reads the picture index asset once into a static list of four-field records cut from fixed
 * columns of each line, and hands out single fields by record number. The static Index and
 * mAnefoList carry the current selection from the picture list screen, which fills mAnefoList, to
 * the picture viewer, which reads and moves Index.
 */
package com.dralavio.TheSoccerDatabase;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AnefoCompData {
	static int Index = 0;
	static ArrayList<AnefoPictures.HistoryData> mAnefoList = new ArrayList<AnefoPictures.HistoryData>();
	static ArrayList<String[]> mListAll = new ArrayList<String[]>();

	/**
	 * Returns the given field of record i, loading the asset on first call; null if i is out of range.
	 */
	static String getData(int i, int field) {
		String r = null;
		
		if (mListAll.isEmpty()) {
		    try {
		    	InputStream myInput = CompData.mTsd.getAssets().open("fotos_sort.txt");
		    	BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(myInput));
		    	String line = bufferedReader.readLine();
				while( line != null ) {
					// Only lines longer than 74 characters are kept, since the caption starts at
					// column 74 and runs up to the closing quote-brace.
					if (line.length() > 74) {
						String[] s = new String[4];
						s[0] = line.substring(2, 12);
						s[1] = line.substring(16, 24);
						s[2] = line.substring(29, 70);
						int end = line.indexOf("\"}");
						s[3] = line.substring(74, end);
						mListAll.add(s);
					}
					line = bufferedReader.readLine();
				}
		    	myInput.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (i < mListAll.size()) {
			String s[] = mListAll.get(i);
			r = s[field];
		}
		return r;
	}
}
