package com.dralavio.TheSoccerDatabase;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/*-------------------------------------------------------
 * Class for showing web dialog
 *------------------------------------------------------*/
public class WebDialog {
	/**
	 * Fetches news from the server on a background thread and asks the main activity to show its
	 * WEBDIALOG dialog when the news applies to this device.
	 */
	static final String TAG = "webdialog";
	TheSoccerDatabase mTsd = CompData.getInstance();
	static String mMessage = "";
	static String mWebPage = null;
	static String mTitle = "";

	final Handler mHandler = new Handler();

	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};
	/**
	 * These fields are static, so every instance shares the last fetch. getData clears them before
	 * each request.
	 */
	static boolean mShow = false;

	private boolean mChecked = false;

	/*-------------------------------------------------------
	 * Constructor
	 * starts fetching the news data in the background
	 *------------------------------------------------------*/
	WebDialog() {
		// mChecked starts false in every new instance, so each construction starts one fetch.
		if (!mChecked) {
			startLongGetData();
			mChecked = true;
		}
	}

	/*-------------------------------------------------------
	 * getSubString
	 * 	get substrings like $l$US%E....
	 *------------------------------------------------------*/
	private String getSubString(String line, String key, int startFrom) {
		String r=null;
		int s,e;
		// The search starts at startFrom, and s is an index into the full line. The +3 skips a
		// one-character key with its two dollar signs.
		s=line.substring(startFrom).indexOf("$"+key+"$");
		if (s>=0) {
			s+=startFrom+3;
			e=line.substring(s).indexOf("%");
			// e > 0 requires a non-empty value. For "$l$US%", this returns "US".
			if (e>0) {
				e=e+s;
				r=line.substring(s, e);
			}
		}
		return r;
	}
	
	/*-------------------------------------------------------
	 * getUid
	 *------------------------------------------------------*/
	public String getUid() {
		// "0" is the value for an unassigned uid, also when the file exists but is empty.
		String r = "0";
		try {
			FileInputStream fIn = mTsd.openFileInput("uid");
			InputStreamReader isr = new InputStreamReader(fIn);
			BufferedReader in = new BufferedReader(isr);
			r = in.readLine();
			in.close();
		} catch (IOException e) {
		}
		if (r == null)
			r = "0";
		return r;
	}

	/*-------------------------------------------------------
	 * setUid
	 *------------------------------------------------------*/
	public int setUid(String uid) {
		int r = 0;
		try {
			// MODE_PRIVATE overwrites any earlier uid.
			FileOutputStream fOut = mTsd.openFileOutput("uid", Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write(uid);
			osw.flush();
			osw.close();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			r = -1;
		}
		return r;
	}

	/*-------------------------------------------------------
	 * getData
	 *------------------------------------------------------*/
	protected void getData() {
		URL aURL;
		mMessage="";
		mWebPage=null;
		mTitle="";
		mShow=false;
		String uid = getUid(); // uid=0 current uid is not yet assigned
		int s;
		InputStream is = null;
		try {
			aURL = new URL(
					"http://www.news-server.example/livelink_android.php?"
							+ "appid=YOUR_APP_ID&appversion=1.0&uid=" + uid );
			URLConnection conn = aURL.openConnection();
			// Each of the connect and read steps waits at most 3 seconds. A timeout throws
			// IOException, which leaves the cleared fields in place and closes the stream.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.connect();
			is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			s=0;
			while ((line = br.readLine()) != null) {
				// A NO answer stops reading at once, so no later lines are parsed.
				if (line.contains("hasNews|NO")) {
					mShow = false;
					break;
				}
				// The server's uid is stored only when none was saved before.
				if (line.contains("uid|") && uid.compareTo("0") == 0)
					setUid(line.substring(4));
				if (line.contains("hasNews|YES")) {
					mShow=true;
				}
				// Each substring length equals its key length. This assumes the key starts the
				// line.
				if (line.contains("newsMessage|") && line.length() > 12)
					mMessage = line.substring(12);
				if (line.contains("newsHeader|")&& line.length() > 11)
					mTitle = line.substring(11);
				if (line.contains("newsLinkLabel|") && line.length() > 14)
					mWebPage = line.substring(14);
				if (line.contains("newsLink|")) {
					// Each newsLink line is searched from its key on.
					s=line.indexOf("newsLink|");
					if (mShow) {
						// The l value must equal the device country, the E value must equal the
						// version string, and the U value must differ from it. If any check fails,
						// the news is hidden.
						String loc=getSubString(line,"l",s);
						if (loc!=null) {
							Locale l = Locale.getDefault();
							if (l.getCountry().compareTo(loc)!=0)
								mShow=false;
						}
					}
					if (mShow) {
						String ver=getSubString(line,"E",s);
						if (ver!=null && ver.compareTo(CompData.DATABASE_NAME)!=0)
							mShow=false;
					}
					if (mShow) {
						String ver=getSubString(line,"U",s);
						if (ver!=null && ver.compareTo(CompData.DATABASE_NAME)==0)
							mShow=false;
					}
					
				}
			}
			Log.i(TAG,"uid:"+uid+" Show:"+mShow+"  message:"+mMessage+"  title:"+mTitle);
			is.close();
			br.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}

	}

	/*-------------------------------------------------------
	 * start getData
	 *------------------------------------------------------*/
	protected void startLongGetData() {
		Thread t = new Thread() {
			public void run() {
				try {
					getData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The UI is touched only when news should be shown. The post runs the dialog on
				// the thread that created this object.
				if (mShow)
					mHandler.post(mUpdateResults);
			}
		};
		t.start();

	}

	/*-------------------------------------------------------
	 * update UI with results
	 *------------------------------------------------------*/
	private void updateResultsInUi() {
		mTsd.showDialog(mTsd.WEBDIALOG);
	}
}
