/*
 * Runs a portrait camera screen that lays a chosen picture over the live camera preview and lets
 * the user drag, resize and fade it. It then freezes one frame into a composite bitmap that can be
 * saved or shared. gameState moves between the menu (0), the picture catalogue (1), the camera
 * with overlay (2) and a taken shot (3), and onBackPressed steps back through those states. The
 * camera is opened in onResume and released in onPause, and surfaceCreated binds it to the surface
 * and starts the preview; the shot button only sets a flag that the next preview frame acts on.
 * Around this the activity wires VK and Facebook sharing, interstitial and banner ads paced by
 * checkAd, analytics events, and a promo dialog built from a JSON list fetched at start-up.
 */
package com.jallevan.perfectpress2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.jallevan.perfectpress2.GoogleAnalyticsApp.TrackerName;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.TabPageIndicator;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.util.VKUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements SurfaceHolder.Callback, Camera.PreviewCallback 
{

	/**
	 * Id passed to VKSdk.initialize in onCreate.
	 */
	private final String VK_APP="YOUR_VK_APP_ID";  
	/**
	 * Application name given to the Facebook share dialog built in the menu handler.
	 */
	private final String FB_APP="PerfectAbs"; 
	/**
	 * Promo dialog built by DownloadImageTask; it stays null until the first download finishes,
	 * which the second-OK handler checks before showing it.
	 */
	private AlertDialog windowDialog;
	private SharedPreferences sPref; 
	 
	/**
	 * Analytics tracker used by the button handlers; their events use category Progress and carry
	 * news_counter as the label.
	 */
	public Tracker tracker;  

  	/**
  	 * Promo fields filled from the first JSON object in RequestTask.onPostExecute; imageLink is
  	 * cleared before each parse, so an empty value means the last fetch gave no image entry.
  	 */
  	private String imageLink=""; 
  	private String windowText=""; 
  	private String windowLink=""; 
  	private String windowButtonNo="";
  	private String windowButtonYes=""; 
  	
  	/**
  	 * Base address of the promo list, read from resources in onCreate and reused when a dialog
  	 * button triggers a refetch.
  	 */
  	private String LIST_URL=""; 

  	/**
  	 * Screen state: 0 menu, 1 catalogue, 2 live camera with overlay, 3 frame captured;
  	 * onBackPressed branches on it.
  	 */
  	private int gameState=0; 
  	/**
  	 * Counts presses of OK in this session; the promo dialog is scheduled only when it reaches 2,
  	 * and the analytics events report it as their label.
  	 */
  	private int news_counter=0; 
  	/**
  	 * Fade run on R.id.flash after each capture; fillAfter keeps the view at zero alpha and the
  	 * end listener then hides it.
  	 */
  	private AlphaAnimation flashAnim;
  	private UiLifecycleHelper uiHelper;
  	
  	/**
  	 * Layout params of the overlay image bg, fetched once and mutated in place by setPosition.
  	 */
  	private FrameLayout.LayoutParams lap;
  	
  	private ImageView bg;
  	/**
  	 * Index into bgs and bgs_small; only list 0 is built, and nothing in this class reassigns it.
  	 */
  	private int category=0;
 	/**
 	 * Catalogue index of the picked overlay, or -1 when the picture came from the gallery; sent in
 	 * the Done analytics action.
 	 */
 	private int choosed=0; 

 	
 	/**
 	 * Default decode options shared by the portrait capture decodes in onPreviewFrame.
 	 */
 	BitmapFactory.Options options = new BitmapFactory.Options();
 	private ViewPager viewPager = null;
 	/**
 	 * Decoded, rotated and scaled camera frame from the last capture, shown in R.id.iv.
 	 */
 	private Bitmap cam_bmp;
 	/**
 	 * Composite snapshot of the screen view from the last capture; the save, Instagram and share
 	 * handlers skip their work while it is null.
 	 */
 	private Bitmap bitmap;
 
  
  	/**
  	 * Builds the whole UI once: window flags, SDK setup, ads, overlay lists, every listener, the
  	 * promo fetch and the camera surface. The camera itself is opened in onResume, which runs
  	 * after this.
  	 */
  	@Override
  	protected void onCreate(Bundle savedInstanceState) 
  	{
  		super.onCreate(savedInstanceState);
  		// Portrait is forced here, so surfaceCreated and onPreviewFrame normally take their
  		// portrait branches.
  		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
  		// The no-title feature must be requested before setContentView, which is why these calls
  		// come first.
  		requestWindowFeature(Window.FEATURE_NO_TITLE);
  		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
  		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
  		setContentView(R.layout.activity_main); 
  		
  		// Facebook UI helper; each lifecycle callback below forwards to it, and onActivityResult
  		// uses it to finish pending share dialogs.
  		uiHelper = new UiLifecycleHelper(this, null);  
        uiHelper.onCreate(savedInstanceState); 
        
        VKUIHelper.onCreate(this);   
        // Registers sdkListener, whose token callbacks resume a VK post that had to wait for
        // login.
        VKSdk.initialize(sdkListener, VK_APP);
        vk_link="https://play.google.com/store/apps/details?id="+this.getPackageName(); 
        // Logs the certificate fingerprint reported by the VK helper; reading fingerprints[0]
        // needs at least one entry in the returned array.
        String[] fingerprints = VKUtil.getCertificateFingerprint(this, this.getPackageName());  
        Log.d("vk hash key", String.valueOf(fingerprints[0]));  
  
  		try 
  		{
  			PackageInfo info;
  			// Each signing certificate is hashed with SHA and logged in Base64; any failure is
  			// only logged, so start-up continues.
  			info = getPackageManager().getPackageInfo("com.jallevan.perfectpress2", PackageManager.GET_SIGNATURES);
  			for (Signature signature : info.signatures)
  			{
  				MessageDigest md;
  				md = MessageDigest.getInstance("SHA");
  				md.update(signature.toByteArray());
  				String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT)); 
  				Log.e("fb hash key", keyHash); 
  			}
  		}
  		catch (NameNotFoundException e1)
  		{
  			Log.e("name not found", e1.toString());
  		}
  		catch (NoSuchAlgorithmException e) 
  		{
  			Log.e("no such an algorithm", e.toString());
  		}
  		catch (Exception e) 
  		{
  			Log.e("exception", e.toString());
  		} 
  


    	// The application object must be a GoogleAnalyticsApp for this cast to succeed.
    	GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
    	tracker = application.getTracker(TrackerName.APP_TRACKER); 
    	tracker.setScreenName("MainActivity"); 
  		
  		interstitial = new InterstitialAd(this);  
  		// adABTest is fixed at 0 just here, so the first ad unit id is the one set; the same value
  		// later picks the 500 ms ad delay after OK.
  		adABTest=0;
  		if (adABTest==0) interstitial.setAdUnitId(getString(R.string.banner_inter)); 
  		else if (adABTest==1) interstitial.setAdUnitId(getString(R.string.banner_inter2));
  		else interstitial.setAdUnitId(getString(R.string.banner_inter3)); 
   
   
  		Log.d(TAG,"Choosed AD var: "+String.valueOf(adABTest)); 
  		AdRequest.Builder adRequestBuilder = new AdRequest.Builder(); 
  		// Device ids from the testersId array are registered as test devices on both the
  		// interstitial and the banner request.
  		String testers[] = getResources().getStringArray(R.array.testersId); 
  		for (int i=0; i< testers.length; i++) adRequestBuilder.addTestDevice(testers[i]);  
  		final AdRequest adRequest = adRequestBuilder.build(); 
   
 
  		interstitial.setAdListener(new AdListener() {
  			@Override
  			public void onAdLoaded() { 
  			}

  			@Override
  			public void onAdClosed() { 
  				// Reloading after each close keeps an ad ready for the next show call from
  				// checkAd, the menu buttons or back.
  				interstitial.loadAd(adRequest); 
  			}
  		});  
  		interstitial.loadAd(adRequest);   
  		final Handler adShow = new Handler();
  		// Polls every 2 seconds, starting AD_WAITING (5000 ms) after creation, and shows the
  		// interstitial once it has loaded; after that one show it stops rescheduling itself.
  		final Runnable runAd = new Runnable() { 
  		    public void run() { 
  		        if (interstitial.isLoaded()) interstitial.show();
  		        else adShow.postDelayed(this, 2000);
  		    } 
  		};  
  		
  		adShow.postDelayed(runAd, AD_WAITING);
  
 		AdView adView = (AdView)findViewById(R.id.adVi);
  		AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder(); 
  		for (int i=0; i< testers.length; i++) adRequestBannerBuilder.addTestDevice(testers[i]);
  		final AdRequest adRequestBanner = adRequestBannerBuilder.build();   
  		adView.loadAd(adRequestBanner);  
  	     
  		// One category is built: bgs holds full-size overlays and bgs_small the matching
  		// thumbnails in the same order, 18 each, so a thumbnail at index c in CreateChooser maps
  		// to the full image at the same index.
  		bgs.add(new ArrayList<Integer>());
  		bgs.get(bgs.size()-1).add(R.drawable.a1); 
  		bgs.get(bgs.size()-1).add(R.drawable.a2); 
  		bgs.get(bgs.size()-1).add(R.drawable.a3); 
  		bgs.get(bgs.size()-1).add(R.drawable.a4); 
  		bgs.get(bgs.size()-1).add(R.drawable.a5); 
  		bgs.get(bgs.size()-1).add(R.drawable.a6); 
  		bgs.get(bgs.size()-1).add(R.drawable.a7); 
  		bgs.get(bgs.size()-1).add(R.drawable.a8);    
  		bgs.get(bgs.size()-1).add(R.drawable.a9); 
  		
  		bgs.get(bgs.size()-1).add(R.drawable.b1); 
  		bgs.get(bgs.size()-1).add(R.drawable.b2); 
  		bgs.get(bgs.size()-1).add(R.drawable.b3); 
  		bgs.get(bgs.size()-1).add(R.drawable.b4); 
  		bgs.get(bgs.size()-1).add(R.drawable.b5); 
  		bgs.get(bgs.size()-1).add(R.drawable.b6); 
  		bgs.get(bgs.size()-1).add(R.drawable.b7); 
  		bgs.get(bgs.size()-1).add(R.drawable.b8);    
  		bgs.get(bgs.size()-1).add(R.drawable.b9);      
  		
  		bgs_small.add(new ArrayList<Integer>());
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sa1); 
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sa2); 
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sa3); 
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sa4); 
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sa5); 
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sa6); 
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sa7); 
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sa8);    
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sa9); 
  		
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sb1); 
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sb2); 
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sb3); 
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sb4); 
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sb5); 
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sb6); 
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sb7); 
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sb8);    
  		bgs_small.get(bgs_small.size()-1).add(R.drawable.sb9);    


  		// One typeface from the assets folder is applied to the four menu texts below.
  		Typeface TitleTypeface = Typeface.createFromAsset(getAssets(), "fonts/ARIALN.TTF"); 
  		((TextView) findViewById(R.id.choose_text)).setTypeface(TitleTypeface);
  		((TextView) findViewById(R.id.start_btn)).setTypeface(TitleTypeface);
  		((TextView) findViewById(R.id.more_btn)).setTypeface(TitleTypeface);
  		((TextView) findViewById(R.id.fat_txt)).setTypeface(TitleTypeface);
 
  		flashAnim = new AlphaAnimation(1.0f,0.0f);
  		flashAnim.setDuration(200);
  		flashAnim.setFillAfter(true); 
  		flashAnim.setAnimationListener(new Animation.AnimationListener() {

  			@Override
  			public void onAnimationStart(Animation animation) 
  			{
  			}

  			@Override
  			public void onAnimationRepeat(Animation animation)
  			{
  			}

  			@Override
  			public void onAnimationEnd(Animation animation)
  			{
  				findViewById(R.id.flash).setVisibility(View.INVISIBLE);
  			}
  		});   
 
  		// The shot button only raises a flag; the capture itself runs on the next preview frame in
  		// onPreviewFrame, which clears it.
  		findViewById(R.id.shot).setOnClickListener
  		(
  				new OnClickListener() 
  				{
  					@Override
  					public void onClick(View v) 
  					{ 
  						screenshot=true;
  					}
  				}
  				); 
 
  		// Start hides any gallery image and the menu, shows the catalogue and moves to state 1.
  		findViewById(R.id.start_btn).setOnClickListener(
  				new OnClickListener() 
  				{
  					@Override
  					public void onClick(View v) 
  					{     
  						findViewById(R.id.fromgal).setVisibility(View.INVISIBLE); 
  						findViewById(R.id.menu).setVisibility(View.INVISIBLE);    
  						findViewById(R.id.catlist).setVisibility(View.VISIBLE); 
  						if (needBeforeGal)
  						{ 
  							Handler adHdl = new Handler();
  							Runnable adRun = new Runnable() 
  							{
  								@Override
  								public void run() 
  								{
  									if (interstitial!=null && interstitial.isLoaded())interstitial.show();

  								}
  							};
  							adHdl.postDelayed(adRun , 500);
  							needBeforeGal=false;
  						}  
  						gameState=1;
  	 
  					}
  				}
  				);   
 
  		// Returns from a finished shot to the menu with the catalogue behind it and reports
  		// Repeat.
  		ImageView repeat = (ImageView) findViewById(R.id.repeat); 
  		repeat.setOnClickListener(
  				new OnClickListener() 
  				{
  					@Override
  					public void onClick(View v) 
  					{       
  						tracker.send(new HitBuilders.EventBuilder()
  						.setCategory("Progress")
  						.setAction("Repeat")
  						.setLabel(String.valueOf(news_counter))  
  						.build()); 
  						findViewById(R.id.catlist).setVisibility(View.VISIBLE);
  						findViewById(R.id.menu).setVisibility(View.VISIBLE);    
  						gameState=0; 
  					}
  				}
  				); 
 
  		// Discards the frozen frame: hides it and the confirm controls and brings back the shot
  		// button, plus the camera switch when the device has more than one camera.
  		findViewById(R.id.rePhoto).setOnClickListener(
  				new OnClickListener() 
  				{
  					@Override
  					public void onClick(View v) 
  					{       
			 				findViewById(R.id.rePhoto).setVisibility(View.INVISIBLE); 
			 				findViewById(R.id.ok).setVisibility(View.INVISIBLE); 
			 				if (Camera.getNumberOfCameras()>1) findViewById(R.id.useOtherCamera).setVisibility(View.VISIBLE); 
			 				findViewById(R.id.shot).setVisibility(View.VISIBLE);  
			 				findViewById(R.id.iv).setVisibility(View.INVISIBLE); 
  					}
  				}
  				); 
 
		// Language and package name are sent as query parameters; the reply is parsed in
		// RequestTask.onPostExecute, which then starts DownloadImageTask.
		MY_LANG = Locale.getDefault().getLanguage();  
		LIST_URL=getResources().getString(R.string.web);  
		new RequestTask().execute(LIST_URL+"?lang="+MY_LANG+"&package="+this.getPackageName()); 
		 
		// OK commits the shot: the capture controls give way to the save and share row, and
		// canMove turns false so later drags and seekbar changes no longer move or fade the
		// overlay.
		findViewById(R.id.ok).setOnClickListener
		(
				new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{        
						findViewById(R.id.rePhoto).setVisibility(View.INVISIBLE); 
						findViewById(R.id.ok).setVisibility(View.INVISIBLE); 
						findViewById(R.id.sizers).setVisibility(View.INVISIBLE);
						findViewById(R.id.repeat).setVisibility(View.VISIBLE);
						findViewById(R.id.saveMenu).setVisibility(View.VISIBLE); 
						findViewById(R.id.save).setVisibility(View.VISIBLE); 
						findViewById(R.id.vk).setVisibility(View.VISIBLE);
						findViewById(R.id.instagram).setVisibility(View.VISIBLE); 
						findViewById(R.id.shot).setVisibility(View.INVISIBLE);
						findViewById(R.id.useOtherCamera).setVisibility(View.INVISIBLE);   
						findViewById(R.id.fat_btn).setVisibility(View.VISIBLE); 
  
						canMove=false;
  
						// The interstitial is scheduled only if it is already loaded at press
						// time, 500 ms later when adABTest is 0 and 3000 ms otherwise; the
						// runnable checks again before showing.
						int delay=3000;
  						if (adABTest==0)delay=500;
  						if (interstitial.isLoaded())
  						{
  							Handler adHdl = new Handler();
  							Runnable adRun = new Runnable() 
  							{
  								@Override
  								public void run() 
  								{
  									if (interstitial!=null && interstitial.isLoaded())interstitial.show();

  								}
  							};
  							adHdl.postDelayed(adRun , delay);

  						}
   
  						news_counter++;
  						// Only the second OK in a session schedules the promo dialog, 1 second
  						// later; the third and later presses skip it.
  						if (news_counter==2)
  						{
  							Handler dialogHdl = new Handler();
  							Runnable dialogUpdater = new Runnable() 
  							{
  								@Override
  								public void run() 
  								{
									// windowDialog exists only after the promo image task has
									// finished. Until then no dialog is shown.
									if (!imageLink.trim().equals("") && windowDialog!=null)
									{
										// Dialog buttons exist only after show, so they are looked
										// up here and then recoloured, bolded and enlarged.
										windowDialog.show(); 
										Button buttonNo=windowDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
										Button buttonYes=windowDialog.getButton(AlertDialog.BUTTON_POSITIVE);     
										if (buttonNo!=null) buttonNo.setBackgroundColor(Color.parseColor("#ff796a")); 
										buttonNo.setTextColor(Color.parseColor("#ffffff"));
										buttonNo.setTypeface(null, Typeface.BOLD); 
										buttonNo.setTextSize(20);  
										
										if (buttonYes!=null) buttonYes.setBackgroundColor(Color.parseColor("#95dc72")); 
										buttonYes.setTextColor(Color.parseColor("#ffffff"));
										buttonYes.setTypeface(null, Typeface.BOLD); 
										buttonYes.setTextSize(20); 
									} 
 
  								}
  							};
  							dialogHdl.postDelayed(dialogUpdater, 1000);
  						}
  	 
  						tracker.send(new HitBuilders.EventBuilder()
  						.setCategory("Progress")
  						.setAction("Done "+String.valueOf(choosed))
  						.setLabel(String.valueOf(news_counter))  
  						.build()); 
  					}
  				}
  				);  
 
		 // Moves the catalogue pager to its first page; viewPager stays null until the catalogue
		 // is built on first window focus.
		 findViewById(R.id.male).setOnClickListener
		  ( 
				 new OnClickListener() 
				  {
				  @Override
				  public void onClick(View v) 
				  {        	
					  if (viewPager!=null) viewPager.setCurrentItem(0); 
				  }
				  }
				  );		    
			 
		 // Moves the catalogue pager to its second page, under the same null guard.
		 findViewById(R.id.female).setOnClickListener
		  ( 
				 new OnClickListener() 
				  {
				  @Override
				  public void onClick(View v) 
				  {        	
					  if (viewPager!=null) viewPager.setCurrentItem(1); 
				  }
				  }
				  );		   
		 
		 bg = (ImageView) findViewById(R.id.ibg);  
		  
		
  		// Writes the composite as a JPEG at quality 80 named t_ plus the current milliseconds into
  		// Pictures/perfectpress2, creating the folder if needed. It then broadcasts a media scan
  		// so galleries list the file and confirms with a dialog; write errors are only printed.
  		ImageView save = (ImageView) findViewById(R.id.save); 
  		save.setOnClickListener
  		(
  				new OnClickListener() 
  				{
  					@Override
  					public void onClick(View v) 
  					{       
  						tracker.send(new HitBuilders.EventBuilder()
  						.setCategory("Progress")
  						.setAction("Save") 
  						.setLabel(String.valueOf(news_counter))  
  						.build()); 
  						 
  						if (bitmap!=null)
  						{
  							File picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/perfectpress2/");
  							picturesDirectory.mkdirs();
  							String fileName = "t_"+String.valueOf(System.currentTimeMillis())+ ".jpg";
  							// imageFile holds the most recent file written by the save, Instagram
  							// or share handler.
  							imageFile = new File(picturesDirectory, fileName); 
  							FileOutputStream fout=null;
  							try 
  							{
  								fout = new FileOutputStream(imageFile);
  								bitmap.compress(CompressFormat.JPEG, 80, fout);
  								fout.flush();
  								fout.close();
  								Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
  								Uri contentUri = Uri.fromFile(imageFile);
  								mediaScanIntent.setData(contentUri);
  								sendBroadcast(mediaScanIntent);  
  								AlertDialog.Builder savedDialogBuilder = new AlertDialog.Builder(MainActivity.this);
  								savedDialogBuilder.setMessage(getString(R.string.saved));
  								savedDialogBuilder.setCancelable(true);

  								savedDialogBuilder.setPositiveButton(
  										"OK",
  										new DialogInterface.OnClickListener() {
  											public void onClick(DialogInterface dialog, int id) {
  												dialog.cancel();
  											}
  										});
  								AlertDialog savedDialog = savedDialogBuilder.create();
  								savedDialog.show();
  							}
  							catch (FileNotFoundException e) 
  							{ 
  								e.printStackTrace();
  							} 
  							catch (IOException e) 
  							{
  								e.printStackTrace();
  								try { fout.close(); } catch (IOException e2) {}
  							}  
  						}

  					}
  				}
  				); 
 
		 // Writes the composite file the same way as save, then hands the file and a caption built
		 // from string resources to createInstagramIntent.
		 findViewById(R.id.instagram).setOnClickListener
		  (
				 new OnClickListener() 
				  {
				  @Override
				  public void onClick(View v) 
				  {        	
					  tracker.send(new HitBuilders.EventBuilder()
					  .setCategory("Progress")
					  .setAction("Instagram") 
					  .setLabel(String.valueOf(news_counter))  
					  .build()); 
					  
					  if (bitmap!=null)
					  {
						  File picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/perfectpress2/");
						  picturesDirectory.mkdirs();
						  String fileName = "t_"+String.valueOf(System.currentTimeMillis())+ ".jpg";
						  imageFile = new File(picturesDirectory, fileName);   
						  FileOutputStream fout=null;
						  try 
						  { 
							  fout = new FileOutputStream(imageFile);
							  bitmap.compress(CompressFormat.JPEG, 80, fout);
							  fout.flush();
							  fout.close();
							  createInstagramIntent(Uri.fromFile(imageFile), getString(R.string.post_title)+" "+getString(R.string.post_desc)+" "+getString(R.string.hash)+" "+getString(R.string.in_url)); 
						  } 
						  catch (FileNotFoundException e1) 
						  {
							  e1.printStackTrace();
						  }
						  catch (IOException e1) 
						  {
							  e1.printStackTrace(); 
							  try { fout.close(); } catch (IOException e2) {}
						  }
						  
						  
					  }
				  }
				  }
				  );		   
		 
  		ImageView vk = (ImageView) findViewById(R.id.vk); 
  		vk.setOnClickListener
  		(
  				new OnClickListener() 
  				{
  					@Override
  					public void onClick(View v) 
  					{        	
  						tracker.send(new HitBuilders.EventBuilder()
  						.setCategory("Progress")
  						.setAction("VK") 
  						.setLabel(String.valueOf(news_counter))  
  						.build()); 
  						 
  						
  						// postVKWall reads these three fields, possibly later after a login
  						// round-trip, so they are set before it is called.
  						vk_bitmap=bitmap;
  						vk_text=getString(R.string.post_desc)+" "+getString(R.string.hash)+" "+getString(R.string.vk_url);
  						vk_title=getString(R.string.post_title);
  						postVKWall();
  					}
  				}
  				); 
 
		 findViewById(R.id.share).setOnClickListener
		  (
				 new OnClickListener() 
				  {
				  @Override
				  public void onClick(View v) 
				  {        	
					  tracker.send(new HitBuilders.EventBuilder()
					  .setCategory("Progress")
					  .setAction("Share") 
					  .setLabel(String.valueOf(news_counter))  
					  .build()); 
					  
					  if (bitmap!=null)
					  {
						  File picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/perfectpress2/");
						  picturesDirectory.mkdirs();
						  String fileName = "t_"+String.valueOf(System.currentTimeMillis())+ ".jpg";
						  imageFile = new File(picturesDirectory, fileName);   
						  FileOutputStream fout=null;
						  try 
						  { 
							  fout = new FileOutputStream(imageFile);
							  bitmap.compress(CompressFormat.JPEG, 80, fout);
							  fout.flush();
							  fout.close();
							  createShareIntent(Uri.fromFile(imageFile), getString(R.string.post_title)+" "+getString(R.string.post_desc)+" "+getString(R.string.hash)+" "+getString(R.string.def_url)); 
						  } 
						  catch (FileNotFoundException e1) 
						  {
							  e1.printStackTrace();
						  }
						  catch (IOException e1) 
						  {
							  e1.printStackTrace(); 
							  try { fout.close(); } catch (IOException e2) {}
						  }
						  
						  
					  }
				  }
				  }
				  );		   
		 
		 
  		ImageView vk_menu = (ImageView) findViewById(R.id.vk_menu); 
  		vk_menu.setOnClickListener
  		(
  				new OnClickListener() 
  				{
  					@Override
  					public void onClick(View v) 
  					{        	
  						tracker.send(new HitBuilders.EventBuilder()
  						.setCategory("Progress")
  						.setAction("VkMenu") 
  						.setLabel(String.valueOf(news_counter))  
  						.build());   
  						 
  						// The logo decoded here is replaced by null before posting; postVKWall
  						// then attaches its own decoded logo because vk_bitmap is null.
  						vk_bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.logo);
  						vk_text=getString(R.string.menu_title)+" "+getString(R.string.hash)+" "+getString(R.string.vk_url);
  						vk_title=getString(R.string.post_title);
  						vk_bitmap=null;
  						postVKWall();
  					}
  				}
  				); 
 
		 ImageView facebook_menu = (ImageView) findViewById(R.id.facebook_menu); 
		 facebook_menu.setOnClickListener
		  (
				 new OnClickListener() 
				  {
				  @Override
				  public void onClick(View v) 
				  {        	
					  tracker.send(new HitBuilders.EventBuilder()
					  .setCategory("Progress")
					  .setAction("FacebookMenu") 
					  .setLabel(String.valueOf(news_counter))  
					  .build());  

					  List<Bitmap> bitmaps = new ArrayList<Bitmap>();
					  bitmaps.add(bitmap);
					  // Builds a link share whose picture address is SITE_URL plus the package
					  // name and .png; trackPendingDialogCall lets onActivityResult complete the
					  // call.
					  FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(MainActivity.this)
					  .setApplicationName(FB_APP)
					  .setName(getString(R.string.menu_title))
					  .setDescription(getString(R.string.menu_desc)+" "+getString(R.string.hash))
					  .setPicture(SITE_URL+getPackageName()+".png")   
					  .setLink(getString(R.string.fb_url))
					  .build();
					  uiHelper.trackPendingDialogCall(shareDialog.present()); 
				  }
				  }
				  );		   
		 
		 // Initial overlay params; setPosition later edits this same object and reapplies it.
		 lap = (FrameLayout.LayoutParams)  bg.getLayoutParams();
  		// A drag on the screen view moves the overlay centre by the finger delta: a down at
  		// (100,200) followed by a move to (130,190) adds 30 to tX and -10 to tY. oldX and oldY are
  		// reset on each down, so a new touch starts from its own point. tX and tY keep
  		// accumulating while canMove is false and take effect at the next setPosition with canMove
  		// true. Each release counts toward checkAd.
  		findViewById(R.id.screen).setOnTouchListener
  		(
  				new View.OnTouchListener()
  				{
  					@Override
  					public boolean onTouch(View v, MotionEvent event)
  					{ 
  						switch (event.getActionMasked())
  						{
  						case MotionEvent.ACTION_DOWN:
  							oldX=(int) event.getX(); 
  							oldY=(int) event.getY();  
  							break; 
  						case MotionEvent.ACTION_MOVE:
  							tX+=(event.getX()-oldX);
  							tY+=(event.getY()-oldY);
  							oldX=(int) event.getX(); 
  							oldY=(int) event.getY();  
  							setPosition();
  							break; 
  						case MotionEvent.ACTION_UP: 
  							oldX=(int) event.getX(); 
  							oldY=(int) event.getY();  
  							checkAd();
  							break; 
  						case MotionEvent.ACTION_CANCEL: 
  							break;  
  						case MotionEvent.ACTION_OUTSIDE:  
  							break;  
  						}	

  						// Returning true consumes the down event, which lets this view keep
  						// receiving the move and up events of the same gesture.
  						return true;
  					}
  				});
 
		 SeekBar resize = (SeekBar) findViewById(R.id.resize); 
  		resize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

  			@Override
  			public void onStopTrackingTouch(SeekBar seekBar) { 		
  			}

  			@Override
  			public void onStartTrackingTouch(SeekBar seekBar) {	
  			}

  			@Override
  			public void onProgressChanged(SeekBar seekBar, int progress,
  					boolean fromUser) {
  				// Progress below 1 is raised to 1, so the overlay keeps at least 1% of the
  				// catalogue size; each change also counts toward checkAd.
  				int temp_p=progress;
  				if (temp_p<1) temp_p=1;
  				scale=temp_p;
  				setPosition();
  				checkAd();
  			}
  		}); 
 
		 SeekBar alphaBar = (SeekBar) findViewById(R.id.alpha); 
  		alphaBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

  			@Override
  			public void onStopTrackingTouch(SeekBar seekBar) { 		
  			}

  			@Override
  			public void onStartTrackingTouch(SeekBar seekBar) {	
  			}

  			@Override
  			public void onProgressChanged(SeekBar seekBar, int progress,
  					boolean fromUser) {
  				// The same floor keeps alpha at 1%, which setAlpha maps to 0.01; each change also
  				// counts toward checkAd.
  				int temp_p=progress;
  				if (temp_p<1) temp_p=1;
  				alpha=temp_p;
  				setAlpha();
  				checkAd();
  			}
  		});  
		 
				
	 
		 findViewById(R.id.more_btn).setOnClickListener
		  (
				 new OnClickListener() 
				  {
				  @Override
				  public void onClick(View v) 
				  {        	
					  tracker.send(new HitBuilders.EventBuilder()
					  .setCategory("Progress")
					  .setAction("FromGallery") 
					  .setLabel(String.valueOf(news_counter))  
					  .build()); 
					  
					  // The picked image comes back in onActivityResult under SELECT_PICTURE.
					  Intent intent = new Intent();
					  intent.setType("image/*");
	                  intent.setAction(Intent.ACTION_GET_CONTENT);
	                  startActivityForResult(Intent.createChooser(intent,"Select Picture"), SELECT_PICTURE);  
					 
				  }
				  }
				  ); 
		 
	  
		 findViewById(R.id.fat_btn).setOnClickListener
		  (
				 new OnClickListener() 
				  {
				  @Override
				  public void onClick(View v) 
				  {        	
					  tracker.send(new HitBuilders.EventBuilder()
					  .setCategory("Progress")
					  .setAction("ClickFatBelly") 
					  .setLabel(String.valueOf(news_counter))  
					  .build());
					  
					  // Opens a store listing in the store app, falling back to the web page when
					  // no activity handles market: links.
					  try 
					  {
						  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jallevan.perfectfatbelly")));
					  } 
					  catch (ActivityNotFoundException anfe) 
					  {
					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.jallevan.perfectfatbelly")));
					  } 
				  }
				  }
				  );	
		 
		 findViewById(R.id.back2menu).setOnClickListener
		  (
				 new OnClickListener() 
				  {
				  @Override
				  public void onClick(View v) 
				  {        	
					  
					  gameState=0;   
					  findViewById(R.id.menu).setVisibility(View.VISIBLE);  
				  }
				  }
				  );	
  
		 findViewById(R.id.helper_close).setOnClickListener
		  (
				 new OnClickListener() 
				  {
				  @Override
				  public void onClick(View v) 
				  {        	
					  
					  
					  findViewById(R.id.helper).setVisibility(View.INVISIBLE);
				  }
				  }
				  );
		 
		 // Consumes touches on the helper picture so they do not reach the views underneath.
		 findViewById(R.id.helper_img).setOnTouchListener(new View.OnTouchListener() {
		      @Override
		         public boolean onTouch(View v, MotionEvent event) {
		             return true; //Consume the event here.
		        }
		  });  
		 
		 // getVar returns an empty string for a missing key, so on first launch the helper stays
		 // visible and first_time is stored as false; later launches hide it at once.
		 String f_t=getVar("first_time");
		 if (!f_t.equals("false"))
		 {
			 setVar("first_time","false");
		 }
		 else findViewById(R.id.helper).setVisibility(View.INVISIBLE);
		 
  
 	     ImageView useOtherCamera = (ImageView) findViewById(R.id.useOtherCamera); 
 
  		// With a single camera the switch button is hidden and gets no listener.
  		if (Camera.getNumberOfCameras()==1) 
  		{
  			Log.d("","Just one camera :((");
  			useOtherCamera.setVisibility(View.INVISIBLE);
  		}
  		else 
  		{
  			useOtherCamera.setOnClickListener(new OnClickListener() {
  				@Override
  				public void onClick(View v) {
  					// camera was just ready - release and free it first
  					if (mCam != null) {
  						mCam.setPreviewCallback(null);
  						mCam.stopPreview();
  						mCam.release();
  						mCam = null;
  					}  
  					// if current was 0, lets use position 1
  					if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
  						currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT; 
  					} else {
  						// if current was 1, lets use position 0
  						currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK; 
  					}  

  					// Open failures are swallowed and leave mCam null; surfaceCreated then skips
  					// binding and sizing.
  					try {
  						mCam = Camera.open(currentCameraId);
  					} catch (Exception e) {
  					}  
  					// Rebinds the surface to the new camera, sizes it to that camera's preview and
  					// starts the preview, then tries an interstitial.
  					surfaceCreated(mCamSH);  
  					if(interstitial!=null && interstitial.isLoaded()) interstitial.show();
  					
  				}
  			}); 
  		} 
  		// Surface callbacks go to this activity; the push-buffer type is required for camera
  		// preview on older platform releases.
  		mCamSV = (SurfaceView) findViewById(R.id.surface_camera);
  		mCamSH = this.mCamSV.getHolder();
  		mCamSH.addCallback(this);
  		mCamSH.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  		// Keeps the screen on while the catalogue view is visible.
  		findViewById(R.id.catlist).setKeepScreenOn(true);  
  		
  	}
  	
 	/**
 	 * Called on each drag release and each seekbar change. With MAX_AD 7, calls one to six only
 	 * raise adCounter and the seventh resets it to 0 and shows the ad if loaded; if none is loaded
 	 * that turn passes and counting starts over.
 	 */
 	private void checkAd() 
 	{ 		
 		// Every MAX_AD-th drag or seekbar move shows the interstitial, if one is loaded.
 		adCounter++;
 		if (adCounter>=MAX_AD)
 		{
 			adCounter=0;
 			if (interstitial!=null && interstitial.isLoaded()) interstitial.show();
 		}
	}

	//=========================
 	private final String TAG = "ppress";
 	//============== VAR
 	private static final String SITE_URL = "http://press.example/abs/";
 	private int adABTest=0;
 	/**
 	 * Last touch point, updated on every down, move and up.
 	 */
 	private int oldX=0; 
 	private int oldY=0;
 
 	//========== VK
 	private static final String[] sMyScope = new String[]{
 			VKScope.WALL, VKScope.PHOTOS, VKScope.NOHTTPS
 	}; 
 	private String vk_link="";
 	private String vk_text="";
 	private String vk_title="";
 	private Bitmap vk_bitmap;
 
 	//============= AD
 	public InterstitialAd interstitial;
 	private int adCounter=0; 
 	
 	//=========== Make bmp
 	private SurfaceView mCamSV;
 	private SurfaceHolder mCamSH;
 	/**
 	 * Camera opened in onResume, CloseView or the switch handler and released in onPause; null
 	 * whenever opening failed.
 	 */
 	private Camera mCam; 
 	/**
 	 * Set by the shot button and cleared by the next onPreviewFrame, so each press captures one
 	 * frame.
 	 */
 	private boolean screenshot=false;
 	/**
 	 * Surface size computed in surfaceCreated from the preview aspect ratio.
 	 */
 	private int w;
 	private int h;
 	/**
 	 * Camera id toggled by the switch button between the back and front constants; onResume
 	 * reopens the same id.
 	 */
 	private int currentCameraId = CameraInfo.CAMERA_FACING_BACK;
 	/**
 	 * Overlay centre in screen-view pixels; set to the catalogue centre when a picture is picked.
 	 */
 	private int tX=0;
 	private int tY=0;
 	/**
 	 * Overlay size and opacity in percent, mirrored by the resize and alpha seekbars.
 	 */
 	private int scale=100;
 	private int alpha=100;
 	private boolean needBeforeGal=false;
 	/**
 	 * Cleared by OK to freeze the overlay and set again by CloseView.
 	 */
 	private boolean canMove=true;
 
 
 	//=========== List
 	private String MY_LANG="";
 	/**
 	 * Delay in ms before the start-up interstitial poll begins.
 	 */
 	private final int AD_WAITING=5000;
 	private ArrayList<ArrayList<Integer> > bgs = new ArrayList<ArrayList<Integer> >();
 	private ArrayList<ArrayList<Integer> > bgs_small = new ArrayList<ArrayList<Integer> >();
 	private int counter = 0;
 	private boolean catalogCreated=false; 
 	/**
 	 * Catalogue grid: 9 thumbnails per page in rows of 3.
 	 */
 	private int ON_PAGE=9; 
 	private int IN_ROW=3; 
 	/**
 	 * Number of checkAd calls between interstitial attempts.
 	 */
 	private int MAX_AD=7;
 	
 	//========== Images;  
 	private static final int SELECT_PICTURE = 1;  
 	//====== save
 	private File imageFile; 
 	
 	/**
 	 * Fetches the promo list off the main thread. doInBackground returns the body of a 200
 	 * response and an empty string for any other status or I/O failure. onPostExecute runs on the
 	 * main thread, parses the result and always starts DownloadImageTask, even with an empty
 	 * imageLink.
 	 */
 	class RequestTask extends AsyncTask<String, String, String>{

 		@Override
 		protected String doInBackground(String... uri) {
 			HttpClient httpclient = new DefaultHttpClient();
 			HttpResponse response;
 			String responseString = "";
 			try {
 				response = httpclient.execute(new HttpGet(uri[0]));
 				StatusLine statusLine = response.getStatusLine();
 				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
 					responseString = EntityUtils.toString(response.getEntity(), "UTF-8");

 				} else{
 					//Closes the connection.
 					response.getEntity().getContent().close();
 					// Throwing here routes a non-200 status into the empty catch below, so the
 					// result stays empty.
 					throw new IOException(statusLine.getReasonPhrase());
 				}
 			} catch (ClientProtocolException e) {
 			} catch (IOException e) {
 			}
 			return responseString;
 		}

 		@Override
 		protected void onPostExecute(String result) {
 			super.onPostExecute(result); 
 			imageLink="";
 			// Only the first object of the array is read. imageLink is cleared first, so a failure
 			// at or before the image key leaves it empty, and the second-OK handler then does not
 			// show the dialog.
 			try 
 			{ 
 				JSONArray jArray;
 				jArray = new JSONArray(result);
 				JSONObject jObject = jArray.getJSONObject(0);
 				windowLink=jObject.getString("link"); 
 				windowText=jObject.getString("text"); 
 				imageLink=jObject.getString("image");
 				windowButtonYes=jObject.getString("button_yes");
 				windowButtonNo=jObject.getString("button_no");
 			} 
 			catch (JSONException e) 
 			{ 
 			} 
 			new DownloadImageTask().execute(imageLink); 
 		}

 	}
 	/**
 	 * Downloads the promo picture and, on the main thread, builds windowDialog from alert_dialog
 	 * with that picture, the text and the two button labels. A failed download yields a null
 	 * bitmap, and the dialog is still built.
 	 */
 	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {  

 		protected Bitmap doInBackground(String... urls) {
 			String urldisplay = urls[0];
 			Bitmap icon = null;
 			try {
 				InputStream in = new java.net.URL(urldisplay).openStream();
 				icon = BitmapFactory.decodeStream(in);
				in.close();
 			} catch (Exception e) {
 				Log.e("Error", e.getMessage());
 				e.printStackTrace();
 			}
 			return icon;
 		}

 		protected void onPostExecute(Bitmap result) {
 			BitmapDrawable dialogIcon = new BitmapDrawable(result);

 			AlertDialog.Builder windowDialogBuilder = new AlertDialog.Builder(MainActivity.this); 
 			View linearlayout = getLayoutInflater().inflate(R.layout.alert_dialog,null);
 			windowDialogBuilder.setView(linearlayout); 
 			ImageView dialogImage = (ImageView) linearlayout.findViewById(R.id.alert_image);
 			dialogImage.setImageDrawable(dialogIcon); 

 			TextView dialogText = (TextView) linearlayout.findViewById(R.id.alert_text);
 			dialogText.setText(windowText); 
 
 			// Both buttons refetch the promo list, which in turn replaces windowDialog with a
 			// newly built one; Yes also opens windowLink in a viewer.
 			windowDialogBuilder.setPositiveButton(windowButtonYes,new DialogInterface.OnClickListener() {

 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					new RequestTask().execute(LIST_URL+"?lang="+MY_LANG+"&package="+getPackageName());
 					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(windowLink)));
 				}
 			});

 			windowDialogBuilder.setNegativeButton(windowButtonNo,new DialogInterface.OnClickListener() {

 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					new RequestTask().execute(LIST_URL+"?lang="+MY_LANG+"&package="+getPackageName()); 
 				}
 			});
 			windowDialog = windowDialogBuilder.create();  
 		}
 	}
 	
 
 	/**
 	 * Lays out thumbnails as pages of ON_PAGE tiles in a ViewPager and adds a tab indicator above
 	 * it when there is more than one page. Tiles are squares of width/IN_ROW: for width 720 a tile
 	 * is 240 px, and j = 4 lands in column 1, row 1, giving left 240 and top 240 + 80 = 320. The
 	 * 80 px top offset sits below the 70 px indicator. items is the full-size list, and each
 	 * thumbnail comes from bgs_small at the same index.
 	 */
 	private void CreateChooser(List<Integer> items, RelativeLayout v)
 	{ 
 		List<View> pages = new ArrayList<View>(); 
 		
 		int width=v.getWidth();
 		int Ypos=80;
 		int c=0;
 		// 18 items at 9 per page give ceil(2.0) = 2 pages; 10 items would also give 2, with one
 		// tile on the second.
 		int maxPages=(int) Math.ceil((float)items.size()/ON_PAGE); 
 		for (int i=0; i<maxPages; i++)
 		{ 
 			RelativeLayout boxesLayout = new RelativeLayout(this); 
 			for (int j=0; j<ON_PAGE && c<items.size(); c++, j++)
 			{ 
 				ImageView boxView = new ImageView(this);
 				RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(width/IN_ROW, width/IN_ROW);  
 				int Xpos=(int)(((float) (j%IN_ROW))*width/IN_ROW); 
 				// j/IN_ROW is integer division, so floor has nothing left to do; the row advances
 				// every IN_ROW tiles.
 				int Ypos2=(int)(Math.floor(j/IN_ROW)*(float)width/IN_ROW)+Ypos; 
 				lp.topMargin=Ypos2; 
 				lp.leftMargin=Xpos;
 				boxView.setLayoutParams(lp); 
 				boxView.setImageResource(bgs_small.get(category).get(c));
 				final int index=c;
 				// Picking a tile shows the full overlay centred on the catalogue at scale 50 and
 				// alpha 75 and syncs both seekbars. A setProgress that changes the value also
 				// fires the seekbar listeners, so setPosition and checkAd run again. The tile then
 				// restores the capture controls and camera via CloseView, records the index and
 				// restarts the preview through surfaceCreated.
 				boxView.setOnClickListener(new OnClickListener() {

  					@Override
  					public void onClick(View view) {
  						bg.setImageResource(bgs.get(category).get(index));
  						findViewById(R.id.catlist).setVisibility(View.INVISIBLE);
  						findViewById(R.id.ibg).setVisibility(View.VISIBLE);
  						tX=findViewById(R.id.catlist).getWidth()/2;
 						tY=findViewById(R.id.catlist).getHeight()/2; 
 						scale=50;
 						alpha=75;
 						((SeekBar)findViewById( R.id.resize)).setProgress(scale);
 						((SeekBar)findViewById(R.id. alpha)).setProgress(alpha);
 						setPosition();
 						setAlpha();
 						CloseView(); 
  						gameState=2;
  						choosed=index;
 						CloseView(); 
 						surfaceCreated(mCamSH);
 					}
 				});
 				boxesLayout.addView(boxView);
 			}
  
 			pages.add(boxesLayout);
 		} 
 		MainPagerAdapter pagerAdapter = new MainPagerAdapter(MainActivity.this, pages);     
 		viewPager = new ViewPager(this);   
 		viewPager.setAdapter(pagerAdapter);  
 			
 		viewPager.setCurrentItem(0);   
 		if (Math.ceil((float) items.size()/ON_PAGE)>1)
 		{ 
 			TabPageIndicator tabPageIndicator = new TabPageIndicator(this);
 			tabPageIndicator.setViewPager(viewPager); 
 			RelativeLayout.LayoutParams cplp = new RelativeLayout.LayoutParams(width, 70);  
 			cplp.topMargin=0; 
 			cplp.leftMargin=0;
 			tabPageIndicator.setLayoutParams(cplp);
 			v.addView(tabPageIndicator); 
 		}  
  		v.addView(viewPager);  
 	} 
 	/**
 	 * Builds the catalogue once, on the first focus gain, when the list layout has been measured;
 	 * before layout getWidth returns 0, which would give every tile zero size.
 	 */
 	@Override
     public void onWindowFocusChanged(boolean hasFocus) { 
 		if (!catalogCreated) 
 	 	{
 	 		catalogCreated=true;
 	 		CreateChooser(bgs.get(category), (RelativeLayout) findViewById(R.id.tlist));
 	 	}
     }
 	
 	private void setPosition() 
 	{
 		// Sizes the overlay as scale percent of the catalogue view and centres it on tX, tY. With
 		// a 720x1280 catalogue and scale 50 the overlay is 360x640, and a centre of 360, 640 gives
 		// margins 180 and 320. Nothing changes while canMove is false.
 		if (canMove)
 		{
 			lap.width=findViewById(R.id.catlist).getWidth()*scale/100;
 			lap.height=findViewById(R.id.catlist).getHeight()*scale/100;
 		
 			lap.leftMargin=tX-lap.width/2;
 			lap.topMargin=tY-lap.height/2; 
 			bg.setLayoutParams(lap);
 		}
 	}
 	
 	private void setAlpha() 
 	{
 		// Maps alpha percent to the 0..1 view alpha: 75 becomes 0.75; skipped while canMove is
 		// false.
 		if (canMove)
 		{
 			bg.setAlpha((float)alpha/100); 
 		}
 		
	} 

 	//================= vk and social
 	private void postVKWall() 
 	{ 
 		// Without a live session this only starts login; sdkListener.onReceiveNewToken then calls
 		// back here 200 ms later through vkRunnable. With a session it opens the share dialog with
 		// vk_text, a link titled vk_title, and vk_bitmap or the app logo as a PNG attachment.
 		if (!VKSdk.wakeUpSession()) VKSdk.authorize(sMyScope);
 		else
 		{
 			VKShareDialog shareDialog=new VKShareDialog(); 
 			if (vk_bitmap!=null) shareDialog.setAttachmentImages(
 													new VKUploadImage[] {
 															new VKUploadImage(vk_bitmap, VKImageParameters.pngImage())
 														}
 													); 
 			else shareDialog.setAttachmentImages(
 					new VKUploadImage[] {
 							new VKUploadImage(BitmapFactory.decodeResource(getResources(), R.drawable.logo), VKImageParameters.pngImage())
 						}
 					); 
 			
 			shareDialog.setText(vk_text)
 			.setAttachmentLink(vk_title,getString(R.string.vk_url))
 			.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
 		        @Override
 		        public void onVkShareComplete(int postId) { 
		        }
 	
		        @Override
		        public void onVkShareCancel() { 
				}
 
			}) 
 			.show(getSupportFragmentManager(), "VK_SHARE_DIALOG"); 
 		}
	} 
 	/**
 	 * Callbacks from VKSdk: an expired token restarts login with the same scope, and a new token
 	 * resumes the pending post; captcha errors, denials and accepted tokens are ignored.
 	 */
 	private final VKSdkListener sdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) { 
        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            VKSdk.authorize(sMyScope);
        }

        @Override
        public void onAccessDenied(VKError authorizationError) { 
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
     	   vkHandler.postDelayed(vkRunnable, 200); 
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) { 
        }
    };   
    
    /**
     * Targets the first matching activity whose package name starts with the Instagram package, so
     * the image goes there directly. When no such activity is found it falls back to the system
     * chooser over all image receivers. The caption travels in EXTRA_TEXT.
     */
    private void createInstagramIntent(Uri uri, String caption) {


    	Intent share = new Intent(Intent.ACTION_SEND);
    	share.setType("image/*");
    	share.putExtra(Intent.EXTRA_STREAM, uri);
    	share.putExtra(Intent.EXTRA_TEXT, caption);


    	boolean sel=false;
    	// Find the app
    	List<ResolveInfo> matches = getPackageManager().queryIntentActivities(share, 0);
    	for (final ResolveInfo info : matches) {
    		if (info.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
    			share.setPackage(info.activityInfo.packageName); 
    			sel=true;
    			break;
    		}
    	}
   
    	if (!sel) startActivity(Intent.createChooser(share, "Share to"));
    	else startActivity(share);
    	
     
    }
 
    /**
     * Starts the image send intent directly, without a chooser, so the system resolver decides the
     * target.
     */
    private void createShareIntent(Uri uri, String caption) {


     	Intent share = new Intent(Intent.ACTION_SEND);
     	share.setType("image/*");
     	share.putExtra(Intent.EXTRA_STREAM, uri);
     	share.putExtra(Intent.EXTRA_TEXT, caption);

     	startActivity(share); 
      
     }
 
    
    /**
     * Retries postVKWall after login; sdkListener posts it on vkHandler.
     */
    private Runnable vkRunnable = new Runnable() {
		@Override
		public void run() {   
	       	postVKWall();
		}
	};
    
    /**
     * Created when the activity object is built, so it posts to the main thread's looper.
     */
    private Handler vkHandler = new Handler(); 
    
    /**
     * Every result goes to the VK and Facebook helpers first, and the Facebook callback restarts
     * the preview via surfaceCreated after either outcome. A gallery pick is handled only when
     * resultCode is OK and the code is SELECT_PICTURE.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
    {
    	VKUIHelper.onActivityResult(requestCode, resultCode, data);
    	uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Activity", String.format("Error: %s", error.toString())); 
                surfaceCreated(mCamSH);

            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("Activity", "Success!");  
                surfaceCreated(mCamSH);
            } 
        });
    	
    	//========== Image loaded from gallery
    	if (resultCode == RESULT_OK) {

    		if (requestCode == SELECT_PICTURE) {
    			//========== Load image
    			Uri selectedImage = data.getData(); 
    			// Resolves the picked content URI to a file path through the DATA column and
    			// decodes that file into fromgal, marking choosed as -1; a null cursor skips the
    			// whole update.
    			String[] filePathColumn = { MediaStore.Images.Media.DATA };
    			Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null); 
    			if (cursor != null) {
    				cursor.moveToFirst(); 
    				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
    				String picturePath = cursor.getString(columnIndex);
    				cursor.close(); 
				  	findViewById(R.id.menu).setVisibility(View.INVISIBLE);    
					findViewById(R.id.catlist).setVisibility(View.VISIBLE);
					ImageView imageView = (ImageView) findViewById(R.id.fromgal);
    				imageView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
    				imageView.setVisibility(View.VISIBLE);
					gameState=1; 
					choosed=-1;   
    			} 
    		}
    	}
    }
    
    /**
     * Returns the SHA-1 of the string's UTF-8 bytes as 40 lowercase hex characters.
     */
    public static String getHash(String str){
        byte[] output = null ;
    	try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.reset();
            output = digest.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } 
    	return convertToHex(output); 
	}
    
    /**
     * Same digest and hex form, over raw bytes.
     */
    public static String getHash(byte[] data){
        byte[] output = null ;
    	try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.reset();
            output = digest.digest(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }  
    	return convertToHex(output); 
	}
 
    /**
     * Emits two lowercase hex digits per byte, high nibble first: the do-while runs twice, first
     * with the high nibble and then with the low one. The unsigned shift plus mask keeps negative
     * bytes in 0..15, so 0x3F gives "3f" and 0xA5 gives "a5".
     */
    private static String convertToHex(byte[] data) { 
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do { 
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    } 
    
  	/**
  	 * Returns to live capture: hides the result and share views and shows the shot button, the
  	 * camera switch when there are several cameras, and the sizers. It binds the camera to the
  	 * surface but does not start the preview; the tile click that calls it follows with
  	 * surfaceCreated.
  	 */
  	private void CloseView()
  	{	
  		findViewById(R.id.repeat).setVisibility(View.INVISIBLE);
  		findViewById(R.id.saveMenu).setVisibility(View.INVISIBLE);
  		findViewById(R.id.save).setVisibility(View.INVISIBLE); 
  		findViewById(R.id.vk).setVisibility(View.INVISIBLE);
  		findViewById(R.id.instagram).setVisibility(View.INVISIBLE);
  		findViewById(R.id.iv).setVisibility(View.INVISIBLE); 
  		findViewById(R.id.shot).setVisibility(View.VISIBLE); 
 		if (Camera.getNumberOfCameras()>1) findViewById(R.id.useOtherCamera).setVisibility(View.VISIBLE); 
 		findViewById(R.id.sizers).setVisibility(View.VISIBLE);
 		// setPosition runs before canMove is set true, so it only applies if canMove was already
 		// true.
 		setPosition();
		gameState=2;
		canMove=true;
  		try{
  			// This opens the current camera, unless it is already open.
  			if (mCam==null) mCam=Camera.open(currentCameraId);
  			if (mCam!=null) {
  				mCam.setPreviewDisplay(mCamSH);
  				mCam.setPreviewCallback(this);	
  			 }
  		}catch (Exception e){}
  		
  	}     
 
 	//================ events 
 	@Override
     public void onBackPressed() { 
		// State 0 runs the default back action and then tries an interstitial; 1 returns to the
		// menu. States 2 and 3 report Repeat and return to the menu with the catalogue shown and
		// the confirm controls and sizers hidden.
		switch (gameState)
		{
			case 0:
				// super.onBackPressed runs before the ad is tried.
				super.onBackPressed();

 	    		Log.d("showad","showad");  
 	    		if (interstitial!=null && interstitial.isLoaded()) interstitial.show(); 
 	    		break;
			case 1: 
	 			findViewById(R.id.menu).setVisibility(View.VISIBLE);    
 	    		gameState=0;
				break;
			case 2:
			case 3:   
 	    		tracker.send(new HitBuilders.EventBuilder()
 	    		.setCategory("Progress")
 	    		.setAction("Repeat")
 	    		.setLabel(String.valueOf(news_counter))  
 	    		.build()); 
				findViewById(R.id.menu).setVisibility(View.VISIBLE);   
				findViewById(R.id.catlist).setVisibility(View.VISIBLE);
		 		findViewById(R.id.rePhoto).setVisibility(View.INVISIBLE); 
				findViewById(R.id.ok).setVisibility(View.INVISIBLE); 
				findViewById(R.id.sizers).setVisibility(View.INVISIBLE);
	    		Log.d("showad","showad");
		 		gameState=0;
				break;
		}
    	 
     }
 	@Override
     public void onPause() {
         super.onPause(); 
         uiHelper.onPause(); 
         Log.d("state","OnPause"); 
 		// Clears the preview callback before stopping and releasing, so no further frames reach
 		// onPreviewFrame; mCam is nulled so later code knows to reopen.
 		if (mCam!=null) {
 			mCam.setPreviewCallback(null);
 			mCam.stopPreview();
 			mCam.release();
 			mCam = null;
 		} 
     }
 	@Override
     protected void onSaveInstanceState(Bundle outState){
         super.onSaveInstanceState(outState);
         uiHelper.onSaveInstanceState(outState); 
     }
 	@Override
     public void onResume() {
         super.onResume();
         uiHelper.onResume();  
  		   VKUIHelper.onResume(this);
  		   Log.d("state","onResume"); 

  			// Reopens the current camera; the preview starts only when surfaceCreated runs, either
  			// from the surface callback or from a direct call in this class.
  			try{ 
  				mCam=Camera.open(currentCameraId); 
  			}catch (Exception e){}   
     }
 	@Override
     public void onDestroy() { 
         super.onDestroy();
         uiHelper.onDestroy();
         VKUIHelper.onDestroy(this);
         }
 	@Override
     public boolean onKeyDown(int keyCode, KeyEvent event) { 
         // The menu key is consumed, so no options menu opens.
         if (keyCode == KeyEvent.KEYCODE_MENU) {  
             return true;
         } else { 
             return super.onKeyDown(keyCode, event);
         }
     } 
 	//================ camera
 	@Override
 	public void surfaceChanged(SurfaceHolder holder,
 			int format, int width, int height) { 
 	}
 	/**
 	 * Called by the surface and directly after camera changes. It binds the preview to the holder
 	 * with this activity as frame callback, then sizes the surface at full width to the preview's
 	 * aspect ratio. In portrait, a 640x480 preview gives f 1.333 and a 720 px wide surface becomes
 	 * 960 tall, because the 90-degree display rotation swaps the preview's sides. The screen view
 	 * gets the same size.
 	 */
 	@Override
 	public void surfaceCreated(SurfaceHolder holder) { 
 		try { 
 			if (mCam!=null) {
 				mCam.setPreviewDisplay(holder); 
 					mCam.setPreviewCallback(this);	

 			}
 		} catch (IOException e) {
 			e.printStackTrace(); 
 		} 
 		if (mCam!=null) {
 			Camera.Size previewSize = this.mCam.getParameters().getPreviewSize(); 
 			float f = (float) previewSize.width / previewSize.height;
 			this.w = mCamSV.getWidth();
 			this.h = mCamSV.getHeight();
 			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
 			{  
 				// for portrait phone version
 				mCam.setDisplayOrientation(90); 
 				this.w = mCamSV.getWidth(); 
 				this.h = (int) (w * f);
 			}
 			else 
 			{
 				mCam.setDisplayOrientation(0);
 				this.w = mCamSV.getWidth();
 				this.h = (int) (w / f);
 			}
 			ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
 			mCamSV.getHolder().setFixedSize(w, h);
 			mCamSV.setLayoutParams(layoutParams); 
 			
 			RelativeLayout.LayoutParams lpr = new RelativeLayout.LayoutParams(w, h);
 			
 			findViewById(R.id.screen).setLayoutParams(lpr);  
 			this.mCam.startPreview();
 			} 
 	}
 	@Override
 	public void surfaceDestroyed(SurfaceHolder holder) { 
 	}
 	/**
 	 * Runs for every preview frame but works only while screenshot is set. The NV21 frame is
 	 * compressed to a full-quality JPEG and decoded. In portrait it is rotated 90 degrees and, for
 	 * the front camera, also mirrored. It is then stretched to the surface size and shown in iv,
 	 * the screen view's drawing cache is copied into bitmap for the save and share handlers, and
 	 * the flash animation plays.
 	 */
 	@Override
 	public void onPreviewFrame(byte[] bytes, Camera camera) 
 	{
 		if (screenshot)
 		{
	 		screenshot=false;
	 		gameState=3; 
 	  	 	Camera.Parameters parameters = camera.getParameters();
 			int width = parameters.getPreviewSize().width;
 			int height = parameters.getPreviewSize().height;

 			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
 			Rect rect = new Rect(0, 0, width, height);
 			YuvImage yuvimage = new YuvImage(bytes, ImageFormat.NV21, width, height, null);
 			yuvimage.compressToJpeg(rect, 100, outstr);
 			
 			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){  
 				if (currentCameraId==CameraInfo.CAMERA_FACING_BACK) cam_bmp=RotateBitmap(BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(), options), 90, false); 
 				else cam_bmp=RotateBitmap(BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(), options), 90, true);
 			} 
 			else cam_bmp=BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size()); 
 		
 			// Scaling is skipped while the surface has no size yet.
 			if (mCamSV.getWidth()>0 && mCamSV.getHeight()>0) cam_bmp=Bitmap.createScaledBitmap(cam_bmp, mCamSV.getWidth(), mCamSV.getHeight(), false);
 
 			((ImageView)findViewById(R.id.iv)).setImageDrawable(new BitmapDrawable(this.getResources(), cam_bmp)); 
 			findViewById(R.id.iv).setVisibility(View.VISIBLE);
 			
 			findViewById(R.id.screen).setDrawingCacheEnabled(true);
 			// Bitmap.createBitmap copies the cache, which is discarded when caching is switched
 			// off on the next line.
 			bitmap = Bitmap.createBitmap(findViewById(R.id.screen).getDrawingCache());
 			findViewById(R.id.screen).setDrawingCacheEnabled(false); 
 			
 			findViewById(R.id.shot).setVisibility(View.INVISIBLE);
 			findViewById(R.id.useOtherCamera).setVisibility(View.INVISIBLE);
 		 	findViewById(R.id.rePhoto).setVisibility(View.VISIBLE); 
 			findViewById(R.id.ok).setVisibility(View.VISIBLE);  
 			ImageView flash=(ImageView) findViewById(R.id.flash);
 			flash.setVisibility(View.VISIBLE); 
 			flash.clearAnimation();
 			flash.startAnimation(flashAnim); 
 		}
 	}
 	/**
 	 * With flip set, the matrix first mirrors horizontally and then rotates by angle, so a
 	 * front-camera frame is mirrored before it is turned; the filtered result is a new bitmap.
 	 */
 	public static Bitmap RotateBitmap(Bitmap source, float angle, boolean flip)
 	{
 		Matrix matrix = new Matrix();
 		if (flip) matrix.preScale(-1.f,1.f);
 		matrix.postRotate(angle);
 		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
 	}
 	//==== check prefs
 	private String getVar(String key) { 
 		   // Reads from the var_ plus package name preferences file; a missing key or any
 		   // exception yields an empty string.
 		   String savedText = ""; 
 		   try{ 
 			   sPref = getSharedPreferences("var_"+this.getPackageName(), MODE_PRIVATE);
 			   savedText = sPref.getString(key, "");
 		   }
 		   catch (Exception e) { } 
 		   return savedText;  
 		 } 
 		 /**
 		  * Stores the value with commit, which writes before returning; exceptions are ignored.
 		  */
 		 private void setVar(String key, String val) { 
 			 try { 
 				 sPref = getSharedPreferences("var_"+this.getPackageName(), MODE_PRIVATE);
 				 SharedPreferences.Editor ed = sPref.edit();
 				 ed.putString(key, val);
 				 ed.commit();   
 			 }
 			 catch (Exception e) { } 
 		 }
 }
