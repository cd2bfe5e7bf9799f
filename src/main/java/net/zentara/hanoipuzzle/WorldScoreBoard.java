/*
 * Shows one page after another of the world ranking for the puzzle size chosen by the caller.
 * onCreate reads the disk count, sets up the header and a load-more footer button, then calls
 * loadMoreList for the first page. loadMoreList runs a background thread that POSTs the disk count
 * and the number of rows already held to a score server. It parses the JSON reply and replaces
 * mArrItem with a longer copy. Through a Handler it then posts either a list refresh or the same
 * refresh plus a no-more-data dialog, depending on whether rows were added.
 */
package net.zentara.hanoipuzzle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import net.daum.adam.publisher.AdView;
import net.zentara.ScoreBoard.ScoreBoard;
import net.zentara.hanoipuzzle.ListAdapter.ListItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorldScoreBoard extends ScoreBoard {
	private final String TAG = "WorldScoreBoard_Activity";
	private final String LOGTAG = "WorldScoreBoard_Activity_adam";
	/**
	 * Every row loaded so far, in server order; its size is the offset sent with the next request,
	 * and the worker thread swaps in a new list rather than adding to this one.
	 */
	ArrayList<ListItem> mArrItem;
	ListAdapter la;
	/**
	 * Sent to the server as toh_gametype; the value 9 gets its own title instead of a disk count.
	 */
	int mInt_countOfDisks = 3; // Default is 3

	/**
	 * Id passed to showDialog when a load adds no rows; onCreateDialog builds the same alert for
	 * any id.
	 */
	private static final int DIALOG_NO_MORE_DATA = 1;

	protected void onStart() {
		super.onStart();
		Log.i(TAG, "call onStart");
	}

	protected void onResume() {
		super.onResume();

		Log.i(TAG, "call onResume");
	}

	protected void onPause() {
		super.onPause();

		Log.i(TAG, "call onPause");
	}

	protected void onStop() {
		super.onStop();

		Log.i(TAG, "call onStop");
	}

	LinearLayout ll_btnborder;
	Button btnLoadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "ScoreBoard Activity create");

		// If extras exist but lack the key, Bundle.getInt returns 0, so only a missing Bundle
		// falls back to 3.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			mInt_countOfDisks = extra.getInt("countOfDisks");
		}else{
			mInt_countOfDisks = 3; // Default is 3
		}

		mArrItem = new ArrayList<ListItem>();

		Button closeButton = (Button) findViewById(R.id.head_btn_back);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button world_ranking_button = (Button) findViewById(R.id.show_world_ranking);
		world_ranking_button.setVisibility(View.GONE);

		TextView header = (TextView)findViewById(R.id.head_title_text);
		// For example, 5 gives "World Record - 5" followed by the Disks string, while 9 shows the
		// Caterpillar string instead.
		if(mInt_countOfDisks==9){
			header.setText("World Record - " + getString(R.string.Caterpillar));
		}else{
			header.setText("World Record - " + mInt_countOfDisks + getString(R.string.Disks));
		}

		Spinner spinnerSearch = (Spinner)findViewById(R.id.spinner1);
		spinnerSearch.setVisibility(View.GONE);

		// The button is wrapped in a LinearLayout so its 30-pixel bottom margin applies; the
		// wrapper, not the button, is what becomes the list footer.
		btnLoadMore = new Button(this);
		ll_btnborder = new LinearLayout(this);
		LinearLayout.LayoutParams parambtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		parambtn.setMargins(0, 0, 0, 30);

		ll_btnborder.addView(this.btnLoadMore,parambtn); 
		this.btnLoadMore.setText(R.string.LoadMore);

		this.btnLoadMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMoreList();
			}
		});

		RelativeLayout progressWithLogo = (RelativeLayout) findViewById(R.id.progressWithLogo);
		progressWithLogo.setVisibility(View.GONE);

		btnLoadMore.setClickable(true);

		// The first page starts loading at once, with the offset at 0 because mArrItem is still
		// empty.
		loadMoreList();
	}

	public void onDestroy() {
		super.onDestroy(); 

		// Both ad views are released and nulled so a late reference cannot reach a destroyed view.
		if (adamView != null) {
			adamView.destroy();
			adamView = null;
		}
		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
	}

	/**
	 * Passing null key and trust managers to init makes the TLS context use the platform defaults,
	 * and the result becomes the process-wide default factory for HTTPS connections opened
	 * afterwards; on failure the trace is printed and the previous default stays.
	 */
	private static void installDefaultSocketFactory() {
		// Install a socket factory that validates certificate chains with the platform's trust managers
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates to whatever default verifier HttpsURLConnection holds when a handshake runs, so
	 * setting it on a connection keeps default host-name checking.
	 */
	static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	private void loadMoreList(){
		// show hourglass
		RelativeLayout progressWithLogo = (RelativeLayout) findViewById(R.id.progressWithLogo);
		progressWithLogo.setVisibility(View.VISIBLE);	

		// Blocks further clicks until one of the posted runnables re-enables the button, so only
		// one load runs at a time.
		btnLoadMore.setClickable(false);

		// fetch the records on a background thread
		final int pre_count_data = mArrItem.size();
		// Created here on the UI thread (loadMoreList is only called from onCreate and a click
		// listener), so runnables posted from the worker run on the main thread.
		final Handler handler = new Handler();
		final Runnable updateUI = new Runnable(){
			public void run(){				

				//ListView is used to display the content in TextView and we get the ListView from our xml file
				ListView listview = (ListView) findViewById(R.id.listView1);
				//Re-add the load-more button as the list footer so that user can click on it
				listview.removeFooterView(ll_btnborder);
				// Removing first keeps the footer from being added twice; on the first load the
				// removal finds nothing.
				listview.addFooterView(ll_btnborder);

				// recode the old values firstVisiblePosition
				int i = listview.getFirstVisiblePosition();
				/////////////////////////////////////////////////////////
				//we got the content. Now insert it in list
				if(mArrItem != null){
					// A new adapter is built over the current mArrItem because the worker replaced
					// the list object; setSelectionFromTop restores the position saved just
					// before, which setAdapter would otherwise reset.
					ListAdapter la = new ListAdapter(WorldScoreBoard.this, R.layout.listlayout, mArrItem);            
					listview.setAdapter(la);
					listview.setSelectionFromTop(i, 0);
					listview.setChoiceMode(ListView.CHOICE_MODE_NONE);
					listview.setTextFilterEnabled(true);
					la.notifyDataSetChanged();
				}				

				// update UI

				RelativeLayout progressWithLogo = (RelativeLayout) findViewById(R.id.progressWithLogo);
				progressWithLogo.setVisibility(View.GONE);

				btnLoadMore.setClickable(true);

				appendAdmobAD();	
			}
		};

		// Same refresh as updateUI, used when the request added no rows (empty page, error status
		// code, or any exception), followed by the alert.
		final Runnable showAlert = new Runnable(){
			public void run(){				

				//ListView is used to display the content in TextView and we get the ListView from our xml file
				ListView listview = (ListView) findViewById(R.id.listView1);
				//Re-add the load-more button as the list footer so that user can click on it
				listview.removeFooterView(ll_btnborder);
				listview.addFooterView(ll_btnborder);

				// recode the old values firstVisiblePosition
				int i = listview.getFirstVisiblePosition();
				/////////////////////////////////////////////////////////
				//we got the content. Now insert it in list
				if(mArrItem != null){
					ListAdapter la = new ListAdapter(WorldScoreBoard.this, R.layout.listlayout, mArrItem);            
					listview.setAdapter(la);
					listview.setSelectionFromTop(i, 0);
					listview.setChoiceMode(ListView.CHOICE_MODE_NONE);
					listview.setTextFilterEnabled(true);
					la.notifyDataSetChanged();
				}

				// update UI

				RelativeLayout progressWithLogo = (RelativeLayout) findViewById(R.id.progressWithLogo);
				progressWithLogo.setVisibility(View.GONE);

				btnLoadMore.setClickable(true);

				// The dialog is shown only while the activity is not finishing.
				if (!isFinishing()) // closed while the load ran
					showDialog(DIALOG_NO_MORE_DATA);
				
				appendAdmobAD();	
			}
		};
		
		Runnable task = new Runnable(){  
			public void run() {        
				String targetURL = System.getProperty("scoreServerURL", "https://m.scoreserver.example:46161/puzzlegames/hanoipuzzle/TOH_Download_Score.jsp");
				// For example, 4 disks with 20 rows already shown gives
				// "toh_gametype=4&toh_begin_ranking=20".
				String urlParameters =  "toh_gametype=" + mInt_countOfDisks + "&toh_begin_ranking=" + mArrItem.size();
				Log.i(TAG, urlParameters);
				HttpURLConnection conn = null;
				try
				{
					int TIMEOUT_INTERVAL = 30 * 1000;
					URL url = new URL(targetURL);
					conn = (HttpURLConnection) url.openConnection();
					// For HTTPS the first connection is dropped and reopened after installing the
					// default socket factory, so the new connection is created with that factory.
					if ((url.getProtocol().toLowerCase()).equals("https")) {
						conn.disconnect();
						installDefaultSocketFactory();
						HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
						https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
						conn = https; 
					}

					if (conn != null) {
						conn.setRequestMethod("POST");
						// The body is only ASCII digits, letters and punctuation, so its byte
						// count from the default charset equals its length and can be declared up
						// front.
						conn.setFixedLengthStreamingMode(urlParameters.getBytes().length);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						conn.setUseCaches(false);
						conn.setConnectTimeout(TIMEOUT_INTERVAL);
						conn.setReadTimeout(TIMEOUT_INTERVAL);
						conn.setDoInput(true);
						conn.setDoOutput(true);

						// timer to interrupt hanging conn
						new Thread(new InterruptThread(Thread.currentThread(), conn, TIMEOUT_INTERVAL)).start();

						// Write urlParameters to output stream first
						DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
						wr.writeBytes(urlParameters);
						wr.flush();
						wr.close();

						// Then read input from input stream
						int code = conn.getResponseCode();
						Log.i(TAG, "return code=" + code);
						InputStream is = null;
						// Any status other than 200 skips parsing and leaves mArrItem unchanged,
						// which leads to the alert.
						if (code == HttpURLConnection.HTTP_OK) {
							is = conn.getInputStream();
							// Decoded once whole, so no character is split between two reads.
							ByteArrayOutputStream buffer = new ByteArrayOutputStream();
							byte[] b = new byte[4096];
							for (int n; (n = is.read(b)) != -1;) {
								buffer.write(b, 0, n);
							}
							is.close();
							Log.i(TAG, buffer.toString());
							
							ArrayList<ListItem> lArr_items = new ArrayList<ListItem>();
							JSONObject json = new JSONObject(buffer.toString());
							// {
							//	    "cmd":"list",
							//	    "status":"success",
							//	    "disks":"3",
							//	    "offset":"0",
							//	    "req_id":"40484251",
							//	    "until":"1",
							//	    "records":[].
							// } 
							json.getString("cmd");
							// The results are discarded, but getString throws JSONException when a
							// key is missing, so a reply without these fields is caught below and
							// adds no rows.
							json.getString("status");
							json.getString("disks");
							json.getString("offset");
							json.getString("req_id");
							json.getString("until");
							
							JSONArray record_arr = json.getJSONArray("records");
							// Each record needs rd, nm, co, rk and dv; one missing key aborts the
							// whole page, because rows are merged into mArrItem only after the
							// loop ends.
							for(int i=0; i< record_arr.length(); i++){
								JSONObject obj = (JSONObject) record_arr.get(i);
								String userRecord = obj.getString("rd"); // Record
								String userName = obj.getString("nm"); // Name
								String userCountry = obj.getString("co"); // Country
								String userRanking = obj.getString("rk"); // Ranking
								obj.getString("dv"); // Device
								
								ListItem listitem = new ListItem();
								listitem.name=userName;
								listitem.record=userRecord;
								listitem.ranking=userRanking;
								listitem.country_code=userCountry;
								
								lArr_items.add(listitem);
							}
							
							// The shown adapter holds mArrItem, so the rows go into a copy that
							// replaces it; the posted runnable hands the copy to a new adapter.
							ArrayList<ListItem> lArr_all = new ArrayList<ListItem>(mArrItem);
							for(int j=0; j<lArr_items.size(); j++){
								lArr_all.add(lArr_items.get(j));
							}						
							// The assignment is the only change to shared state, and it happens
							// only after the whole reply has parsed.
							mArrItem = lArr_all;
						}
					}
				}
				catch(SocketTimeoutException e)
				{
					e.printStackTrace();
				}
				catch(MalformedURLException e)
				{
					e.printStackTrace();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}	
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(conn != null) {
						conn.disconnect();
					}
				}
				// For example, 20 rows before and 30 after posts updateUI; an empty records array
				// or any caught exception leaves 20 and posts showAlert.
				if(mArrItem.size() > pre_count_data) // Got data
					handler.post(updateUI);
				else
					handler.post(showAlert);
			}  
		};

		Thread dataThread = new Thread(task);
		// Rethrows runtime exceptions and errors that escape the task; the task itself catches
		// every Exception.
		dataThread.setUncaughtExceptionHandler(new ExceptionHandler());
		dataThread.start();
	}

	// Closes the connection after the timeout in case it hangs
	public class InterruptThread implements Runnable {
		/**
		 * The parent thread is stored but never used here; only the connection is acted on.
		 */
		Thread parent;
		URLConnection con;
		long timeoutmillies;
		public InterruptThread(Thread parent, URLConnection con, long timeoutmillis){
			this.parent = parent;
			this.con = con;
			this.timeoutmillies = timeoutmillis;
		}
		@Override
		public void run() {
			try {
				// Sleeps for the full timeout, then disconnects whether or not the request has
				// finished, which closes a connection whose read is still blocked.
				Thread.sleep(timeoutmillies);
			} catch (InterruptedException e) {
				//Should never happen
			}
			System.out.println("Timer thread forcing parent to quit connection"); 
			((HttpURLConnection)con).disconnect();
			System.out.println("Timer thread closed connection held by parent, exiting");  
		}
	};

	public class ExceptionHandler implements Thread.UncaughtExceptionHandler{
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			// Runtime exceptions and errors are thrown again from the handler; any other throwable
			// is ignored.
			if(e instanceof RuntimeException)
				throw (RuntimeException)e;
			if(e instanceof Error)
				throw (Error)e;
		}
	}    

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the no-more-data alert with the same layout for any id; the confirm button only
		// dismisses it.
		return new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.alert_dialog_nomore_data)
				.setPositiveButton(R.string.alert_dialog_confirm,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Click OK to do nothing.
					}
				})
				.create();
	}

	protected com.google.ads.AdView mAdView;
	protected AdView adamView;

	/**
	 * Called after each load finishes, so every page shown requests a fresh ad from the view
	 * declared in the layout.
	 */
	protected void appendAdmobAD(){
		// Create an ad.
		mAdView = (com.google.ads.AdView) findViewById(R.id.adView);

		mAdView.setVisibility(View.VISIBLE);

		mAdView.loadAd(new AdRequest());
	}
}
