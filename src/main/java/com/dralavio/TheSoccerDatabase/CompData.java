/*
 * Keeps parallel tables describing each competition and supplies the app's storage helpers. The
 * tables are id, logos, countries, names and standingUrls, where position i of each belongs to the
 * same competition. getDb copies a bundled SQLite database out of numbered asset chunks onto
 * external storage and opens it. The inner DbDelta downloads a separate delta database on a
 * background thread and keeps a version string in private storage to decide when to fetch again;
 * the new file is only swapped in on a later getDbDelta call. Other helpers build logo URLs from
 * an asset list, keep a pro flag and a view counter in private files, and write the current
 * selection to a text file. Most methods reach the Android context through the static mTsd, so
 * setInstance must run before them.
 */
package com.dralavio.TheSoccerDatabase;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CompData {

	static final String TAG = "CompData";
	/**
	 * Path relative to the external storage root; writeCurrentFile appends it to that directory.
	 */
	static final String CURRENT_COMP = "/TheFootballDatabase/current_competition.txt";
	/**
	 * Used three ways: as the database file name, as the prefix of the asset chunks, and as the
	 * line the server's version list must contain for downloads to proceed.
	 */
	static final String DATABASE_NAME = "tfd_stripped.3.4";
	/**
	 * Read together with logos, countries and names by position; the constructor only logs when
	 * their lengths differ.
	 */
	static final int[] id = 	{12,	2,	1,	14,	16,	33,	17,	18,	19, 	10, 	32, 	7, 	3,	20,	31,		13,		5		,51,21,	4,	22,		6,			30, 9, 		29,			23,		24,				11,		25,						26,			34,						27,			15,						8,									35,			50,							41,			45,						46,							43,					38,							39,					36,					37,				49,				44,				40,				48,					42,						47	};
	static final int[] logos = 	{R.drawable.argentina,R.drawable.australia,R.drawable.belgium,R.drawable.brazil,R.drawable.chile,R.drawable.china,R.drawable.colombia,R.drawable.denmark,R.drawable.egypt,R.drawable.england,R.drawable.finland,R.drawable.france,R.drawable.germany,R.drawable.greece,R.drawable.india,R.drawable.italy,R.drawable.japan,R.drawable.korea_small,R.drawable.mexico,R.drawable.netherlands,R.drawable.norway,R.drawable.portugal,R.drawable.qatar,R.drawable.russia,R.drawable.saudiarabia,R.drawable.scotland,R.drawable.southafrica,R.drawable.spain,R.drawable.sweden,R.drawable.switzerland,R.drawable.taiwan,R.drawable.thailand,R.drawable.turkey,R.drawable.usa,R.drawable.afc_champions_league,R.drawable.soccerball,R.drawable.concacaf_cl,R.drawable.copa_libertadores,R.drawable.copa_sudamericana,R.drawable.ofc_o_league,R.drawable.champions_league,R.drawable.europa_league,R.drawable.afc_challenge_cup,R.drawable.afc_cup,R.drawable.soccerball,R.drawable.csf,R.drawable.uefa,R.drawable.soccerball,R.drawable.gold_cup,R.drawable.fifa_world_cup};
	static final int[] countries = {12, 	2,	1,	14,	16,		33,	17,	18	,19, 	10, 	32, 	7, 	3,	20,	31,		13,		5		,41,21,	4,	22,		6,			30, 9, 		29,			23,		24,				11,		25,						26,			34,						27,			15,						8,					35	,40	,37	,39	,39	,38	,36	,36	,35	,35	,40	,39	,36	,40	,37	,40	 };
	static final String[] names = {"Argentina  -  Primera División", "Australia  -  A league","Belgium  -  1e Klasse","Brazil  -  Serie A","Chile  -  Primera División","China  -  CSL","Colombia  -  Primera A","Denmark  -  Superliga","Egypt  -  Premier League","England  -  Premier League","Finland  -  Veikkausliiga","France  -  Ligue 1","Germany  -  Bundesliga","Greece  -  Super League","India  -  I-League","Italy  -  Serie A","Japan  -  J League","Korea  -  K League Classic","Mexico  -  Primera División","Netherlands  -  Eredivisie","Norway  -  Eliteserien","Portugal  -  Liga Sagres","Qatar  -  Stars League","Russia  -  Premier League","SaudiArabia  -  Pro League","Scotland  -  Premier League","SouthAfrica  -  PSL","Spain  -  Primera División","Sweden  -  Allsvenskan","Switzerland  -  Super League","Taiwan  -  Inter City league", "Thailand - Thai Premier League", "Turkey  -  Süper Lig","USA  -  MLS (only history)","Asia - AFC Champions League","Club Friendlies (only history)","N-America - Concacaf Champions League","S-America - Copa Libertadores","S-America - Copa Sudamericana","OFC O-League","Europe - UEFA Champions League","Europe - UEFA Europa League","Asia - AFC Challenge Cup","Asia - Asian Cup","World - Confederations Cup","S-America - Copa America","European Championships (only history)","Friendlies (only history)","N-America - Gold Cup","World - World Cup"};

	static TheSoccerDatabase mTsd = null;
	DbDelta mDbDelta= null;
	/**
	 * Server number put into logo URLs; it stays in the range 3 to 6.
	 */
	int mServerCnt = 3;

	/**
	 * Indexed like names; an empty string means no standing code, as at indices 24 and 30 and
	 * every entry from index 34 onward.
	 */
	static final String[] standingUrls = { "arg", "aus", "bel", "bra", "chi", "chn", "col", "den", "egy", "eng", "fin", "fra", "ger", "gre", "ind", "ita", "jpn", "kor", "mex", "ned", "nor", "por", "qat", "rus", "", "sco", "rsa","esp","swe","sui","","tha","tur","usa","","","","","","","","","","","","","","","",""};

	File sdcard = Environment.getExternalStorageDirectory();
	/**
	 * Built from the storage root read when the object is created; getDb also deletes this file
	 * when it installs a fresh database.
	 */
	String mDbDeltaFile = sdcard.getAbsolutePath() + "/TheFootballDatabase/delta";
	String mDbFile = null;

	public CompData() {
		// Math.random() is in [0,1), so floor(random*4) gives 0 to 3, and the start value is 3 to
		// 6.
		mServerCnt = (int)(Math.floor(Math.random()*4)) + 3;
		mDbDelta = new DbDelta();
        // Only logs a mismatch; construction still goes on.
        if((logos.length != countries.length) || (logos.length != id.length)|| (logos.length != names.length))
        {
        	Log.v("CHECK CompData  ERROR!!! ","");	
        }
	}
	
	/**
	 * Maps a table index to a category by range, e.g. 10 gives 1, 40 gives 2 and 45 gives 3.
	 */
	static public int GetType(int index)
	{
		int type = 1;
		if(index >= 34)type = 2;	//international club competitions
		if(index >= 42)type = 3;	//national team competitions
		return type;
	}

	class DbDelta {
		/**
		 * Created while CompData is being built, so it binds to that thread's looper. The toasts
		 * posted from the download thread run there.
		 */
		final Handler mHandler = new Handler();
		File sdcard = Environment.getExternalStorageDirectory();
		String mDbDeltaFileTemp = sdcard.getAbsolutePath() + "/TheFootballDatabase/delta_tmp";
		/**
		 * Set by loadFile only after a complete unzip; mUpdateResults and getDbDelta read it.
		 */
		boolean bLoadedDbDelta = false;

		// Create runnable for posting
		final Runnable mUpdateResults = new Runnable() {
			public void run() {
				// The thread posts this after every loadFile, so the toast shows only when a
				// download actually finished.
				if (bLoadedDbDelta) {
					Toast t = Toast.makeText(mTsd, "New scores downloaded (up to yesterday)", Toast.LENGTH_SHORT);
					t.show();
				}
			}
		};

		final Runnable mUpdateAppMessage = new Runnable() {
			public void run() {
				Toast t = Toast.makeText(mTsd, "Please update this app in the market to retrieve the latest scores.", Toast.LENGTH_LONG);
				t.show();
			}
		};

		/**
		 * Returns the first line of the private file "Ver", or a string of zeros when the file is
		 * missing, unreadable, empty or shorter than 19 characters. loadFile can therefore always
		 * take substring(0, 19).
		 */
		private String getVer() {
			String r = "00000000000000000000000000000000000000000";
			try {
				FileInputStream fIn = mTsd.openFileInput("Ver");
				InputStreamReader isr = new InputStreamReader(fIn);
				BufferedReader in = new BufferedReader(isr);
				r = in.readLine();
				in.close();
			} catch (IOException ioe) {
			}
			if(r == null)
				r = "00000000000000000000000000000000000000000";
			if(r.length() < 19)
				r = "00000000000000000000000000000000000000000";
			return r;
		}

		/**
		 * Overwrites the stored version; returns 0 on success and -1 if writing failed.
		 */
		private int setVer(String Ver) {
			int r = 0;
			try {
				FileOutputStream fOut = mTsd.openFileOutput("Ver", mTsd.MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				osw.write(Ver);
				osw.flush();
				osw.close();
				fOut.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
				r = -1;
			}
			return r;
		}

		/**
		 * Opens the delta database, or returns null when no delta file exists.
		 */
		public SQLiteDatabase getDbDelta() {
			File f_tmp = new File(mDbDeltaFileTemp);
			// The swap happens only when this session downloaded a new file and the temp copy is
			// still there. The old file is deleted first so that the rename does not collide with
			// it.
			if (bLoadedDbDelta && f_tmp.exists()) {
				File f = new File(mDbDeltaFile);
				f.delete();
				File f1 = new File(mDbDeltaFile);
				f_tmp.renameTo(f1);
			}

			SQLiteDatabase db = null;
			File f = new File(mDbDeltaFile);
			if (f.exists()) {
				db = SQLiteDatabase.openDatabase(mDbDeltaFile, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			return db;
		}

		/**
		 * Checks that the server still lists DATABASE_NAME, then compares the server's delta
		 * version with the stored one, and downloads and unzips the delta when they differ or no
		 * delta exists.
		 */
		private void loadFile() {
			String InternalVer = getVer();
			String DownloadVer = "";

			boolean AppVersionCorrect = false;
			boolean InternetConnected = true;
			try {
				URLConnection conn = new URL("http://tsdb.soccerdata.example/AppVersion.txt").openConnection();
				conn.connect();
				String s = "                       ";
				InputStream in = conn.getInputStream();

				byte[] buf = new byte[1024];

				// Each chunk is read in after the ones before it.
				int n, len = 0;
				try {
					// Each read fills the buffer after the bytes already read, up to 1024 bytes. s
					// is rebuilt from the whole buffer, so unfilled slots stay zero characters.
					while ((n = in.read(buf, len, buf.length - len)) > 0) {
						len += n;
						s = new String(buf);
					}
				} finally {
					in.close();
				}
				String curr = DATABASE_NAME + '\n';
				// Needs the name followed by a newline, so it must end a line in the first 1024
				// bytes.
				if (s.contains(curr))
					AppVersionCorrect = true;
			} catch (IOException e) {
				InternetConnected = false;
				Log.v(TAG, "ERROR: loading version File.txt!!", e);
			}
			// The update prompt appears only when the server answered but did not list this
			// database name; a network failure stays silent.
			if (!AppVersionCorrect && InternetConnected) {
				mHandler.post(mUpdateAppMessage);
			}

			if (AppVersionCorrect) {
				try {
					URLConnection conn = new URL("http://tsdb.soccerdata.example/DeltaVersion.txt").openConnection();
					conn.connect();
					String s = "                       ";
					InputStream in = conn.getInputStream();

					byte[] buf = new byte[1024];

					int n, len = 0;
					try {
						while ((n = in.read(buf, len, buf.length - len)) > 0) {
							len += n;
							s = new String(buf);
						}
					} finally {
						in.close();
					}
					// DownloadVer becomes the first 20 characters plus a newline. It stays empty
					// if the request failed, and because setVer stores that empty string, getVer
					// later falls back to zeros.
					if (s != null && s.length() >= 20)
						DownloadVer = s.substring(0, 20) + '\n';
				} catch (IOException e) {
					Log.v(TAG, "ERROR: loading version File.txt!!", e);
				}
				Log.i(TAG, "DownloadVer: " + DownloadVer);
				if (InternalVer != null)
					Log.i(TAG, "InternalVer: " + InternalVer);

				// Downloads when the delta file is absent or when the stored version's first 19
				// characters do not start DownloadVer. For example, stored "A…" against downloaded
				// "B…" fetches again. An empty DownloadVer never matches, so a failed version
				// request also causes a download attempt.
				if (!new File(mDbDeltaFile).exists() || InternalVer != null && !DownloadVer.startsWith(InternalVer.substring(0, 19))) {
					// Clears any leftover temp file from a partial earlier attempt.
					new File(mDbDeltaFileTemp).delete();
					ZipInputStream zis = null;
					try {
						URLConnection conn = new URL("http://tsdb.soccerdata.example/delta_football.zip").openConnection();
						conn.setConnectTimeout(2000);
						conn.setReadTimeout(20000);
						conn.connect();
						InputStream in = conn.getInputStream();
						zis = new ZipInputStream(new BufferedInputStream(in));
						ZipEntry entry;
						// Every entry is written to the same temp path, and each new
						// FileOutputStream truncates it, so the last entry's content is what
						// remains.
						while ((entry = zis.getNextEntry()) != null) {
							System.out.println("Unzipping: " + entry.getName());

							int size;
							byte[] buffer = new byte[2048];

							File f2 = new File(mDbDeltaFileTemp);
							FileOutputStream fout = new FileOutputStream(f2);
							BufferedOutputStream bos = new BufferedOutputStream(fout, buffer.length);

							try {
								while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
									bos.write(buffer, 0, size);
								}

								bos.flush();
							} finally {
								bos.close();
							}
						}
						zis.close();

						in.close();

						// The flag and stored version change only after all entries were written.
						// If anything fails before this point, the old version stays and the next
						// run tries again.
						bLoadedDbDelta = true;
						setVer(DownloadVer);
						Log.i(TAG, "Delta File downloaded: " + DownloadVer);
					} catch (IOException e) {
						Log.v(TAG, "ERROR: loading dbDeltaFile!!", e);
					} finally {
						// A failed download closes its streams too.
						try {
							if (zis != null)
								zis.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}

		/**
		 * Runs loadFile off the calling thread, then posts mUpdateResults to the handler's thread
		 * whatever the outcome.
		 */
		void startGetFile() {
			// Fire off a thread to do some work that we shouldn't do directly in the UI thread
			Thread t = new Thread() {
				public void run() {
					loadFile();
					mHandler.post(mUpdateResults);
				}
			};
			t.start();
		}
	}

	public static TheSoccerDatabase getInstance() {
		return mTsd;
	}

	public static void setInstance(TheSoccerDatabase a) {
		mTsd = a;
	}

	/**
	 * Finds the first line of the asset logo_links.txt that contains logo. It takes the text from
	 * just after the last '@' before the match up to the end of the match and appends it to a host
	 * built from mServerCnt. Returns null when logo is null or empty, when no line matches or no
	 * '@' precedes the match, or when reading fails.
	 */
	public String getLink(String logo)
	{
		// Any logo name containing this digit sequence is looked up under a fixed file name
		// instead.
		if (logo != null && logo.contains("1473")) {
			logo = "basel.jpg";
		}
		String result = null;
    	// Advances on every call, even ones that return null, cycling 3, 4, 5, 6, 3; a value of 5
    	// yields 6, and 6 wraps to 3.
    	mServerCnt = mServerCnt >= 6 ? 3 : ++mServerCnt;
		if(logo != null && logo.compareTo("") != 0)
		try {

	        InputStream myInput = mTsd.getAssets().open("logo_links.txt");
		    
		    BufferedReader r = new BufferedReader(new InputStreamReader(myInput));
	
		    String line = r.readLine();
		    while(line != null)
		    {
		    	int pos=-1,pos2;
		    	// Searches backwards from the match start. For a line "x@/a/b.png" and logo
		    	// "b.png", the result ends with "/a/b.png".
		    	if((pos = line.indexOf(logo)) != -1)
		    		pos2 = line.lastIndexOf('@',pos);
		    	else pos2=-1;
		    	
		    	if( pos2 != -1 )
		    	{
		    		result ="http://lh";
		    		result += String.valueOf(mServerCnt);
		    		result += ".googleusercontent.com";
		    		result += line.substring(pos2+1, pos+logo.length());
		    		break;
		    	}
		    	line = r.readLine();
		    }
		    myInput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns an open handle to the main database, installing it from assets first if its file is
	 * absent; returns null if the copy fails.
	 */
	public SQLiteDatabase getDb() {
		String dirstr = sdcard.getAbsolutePath() + File.separator + "external_sd";
		String dirstr1 = sdcard.getAbsolutePath() + File.separator + "external_sd";
		File fd = new File(dirstr);
		// When the external_sd folder exists but can't be written, Android/data is used instead.
		// dirstr1 holds its parent because mkdir creates only one level.
		if(fd.exists() && !fd.canWrite())
		{
			dirstr1 = sdcard.getAbsolutePath() + File.separator + "Android";
			dirstr = sdcard.getAbsolutePath() + File.separator + "Android/data";
		}
		mDbFile = dirstr + File.separator + DATABASE_NAME;
		File f = new File(mDbFile);
		// Installing a missing database first deletes every file in the folder whose name contains
		// the base prefix, plus the delta file.
		if (f.exists() == false) {
			if (dirstr != null) {
				File dir = new File(dirstr);
				if (dir.exists()) {
					String patt = "tfd_stripped";
					String[] info = dir.list();
					if (info != null) {
						for (int n = 0; n < info.length; n++) {
							File n2 = new File(dirstr + File.separator + info[n]);
							if (n2.isFile() && info[n].indexOf(patt) != -1)
								n2.delete();
						}
					}
					File d = new File(mDbDeltaFile);
					if(d.exists())
						d.delete();
				}
			}
			try {
				File dir = new File(dirstr1);
				 dir.mkdir();
				 dir = new File(dirstr);
				 dir.mkdir();
				OutputStream myOutput = new FileOutputStream(mDbFile);
				byte[] buffer = new byte[1024];
				// Assets DATABASE_NAME.001 through .009 are appended in order into one file.
				for (int i = 1; i <= 9; i++) {
					InputStream myInput = mTsd.getAssets().open(DATABASE_NAME + ".00" + String.valueOf(i));
					int length;
					while ((length = myInput.read(buffer)) > 0) {
						myOutput.write(buffer, 0, length);
					}
					myInput.close();
				}
				myOutput.flush();
				myOutput.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				if (f.exists())
				{
					f.delete();
				}
				return null;
			} catch (Exception e) {
				e.printStackTrace();				
				if (f.exists())
				{
					f.delete();
				}
				return null;
			}
		}

		SQLiteDatabase db = SQLiteDatabase.openDatabase(mDbFile, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		if(db == null)
			f.delete();	//try again next time
		return db;
	}
	
	/**
	 * Writes the pro marker to a private file, then adds 100 to the view counter even if that
	 * write failed; returns 0 or -1.
	 */
	public int setPro() {
		int r = 0;
		try {
			FileOutputStream fOut = mTsd.openFileOutput("tsd.dat",mTsd.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write("pro4789733");
			osw.flush();
			osw.close();
			fOut.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			r = -1;
		}
		incViewCounter(100); //bonus for becoming Pro user

		return r;
	}

	/**
	 * True only when the first line of tsd.dat contains the marker; a missing file gives false.
	 */
	public boolean checkPro() {
		boolean b = false;
		try {
			FileInputStream fIn = mTsd.openFileInput("tsd.dat");
			InputStreamReader isr = new InputStreamReader(fIn);
			BufferedReader in = new BufferedReader(isr);
			String l = in.readLine();
			if (l.contains("pro4789733"))
				b = true;
			else
				b = false;
		} catch (IOException ioe) {
			;
		}
		return b;
	}
	
	/**
	 * Read-add-write on views.dat; stored 40 with nr 100 becomes 140. The new total is returned
	 * even if saving fails.
	 */
	public int incViewCounter(int nr) {
		int c = getViewCounter();
		c += nr;
		try {
			FileOutputStream fOut = mTsd.openFileOutput("views.dat",mTsd.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write(String.valueOf(c));
			osw.flush();
			osw.close();
			fOut.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return c;
	}
	
	/**
	 * Gives 0 when views.dat is missing or unreadable.
	 */
	public int getViewCounter() {
		int c = 0;
		try {
			FileInputStream fIn = mTsd.openFileInput("views.dat");
			InputStreamReader isr = new InputStreamReader(fIn);
			BufferedReader in = new BufferedReader(isr);
			String l = in.readLine();
			in.close();
			c = Integer.parseInt(l);
		} catch (IOException ioe) {
			;
		}
		Log.i(TAG, "ViewCounter : " + String.valueOf(c));
		return c;
	}
	
	/**
	 * Writes the three indices on separate lines, creating the folder if needed; returns 0 on
	 * success and -1 on any I/O failure.
	 */
	static public int writeCurrentFile(int competitionIndex, int homeIndex, int awayIndex) {
		try {
			File path = Environment.getExternalStorageDirectory();
			File f = new File(path + "/TheFootballDatabase");
			f.mkdir();


			FileOutputStream fOut = new FileOutputStream(path + CompData.CURRENT_COMP);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			String s = String.valueOf(competitionIndex);
			s += "\n";
			osw.write(s);
			s = String.valueOf(homeIndex);
			s += "\n";
			osw.write(s);
			s = String.valueOf(awayIndex);
			s += "\n";
			osw.write(s);
			
			osw.flush();
			osw.close();
			fOut.close();
			return 0;
		} catch (IOException ioe) {
		}
		return -1;
	}
}
