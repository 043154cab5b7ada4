/*
 * Connects a native-side caller to Android UI and services through the activity held in
 * LoaderActivity.m_Activity: integer preferences, OK or Yes/No dialogs, a web view over the whole
 * frame, the account email, a status-bar notification and an email subscription request. The
 * dialog and web-view calls only store their arguments in fields and post a Runnable to the UI
 * thread, so the caller learns the outcome later by polling AuxModule_HasAnsweredDialog and
 * AuxModule_GetLastReponse. The email comes back one character at a time:
 * AuxModule_ObtainUserEmail runs first, caching the string and returning its length, then
 * AuxModule_GetUserEmailCharAt reads indexes 0 to length minus 1.
 */
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.dorvivia.UserEmailFetcher;
import com.cytelor.marmalade.LoaderActivity;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

class AuxModule implements OnClickListener
{
	enum EnumMsgType {Ok,YesNo};
	
	/**
	 * The dialog settings are written by the AuxModule_ShowMsg methods and read later on the UI
	 * thread by showMessageReal, so a second call before the first dialog is built overwrites
	 * them.
	 */
	EnumMsgType _msgType = EnumMsgType.Ok;
	String _redirectUrl = null;
	String _message = null;
	String _title = null;
	String _userEmail = null;
	boolean _hasAsweredDialog = false;
	/**
	 * Set to 1 after a positive button and 0 after a negative one; it starts at 0 and keeps its
	 * last value between dialogs.
	 */
	int _lastButtonDialogPressed = 0;
	
    // SHORTCUT METHODS
    public void AuxModule_SetInt( String key, int val )
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( LoaderActivity.m_Activity );
		SharedPreferences.Editor prefEditor = prefs.edit();
		
		prefEditor.putInt( key, val );
		// commit writes synchronously, so the value is stored before this method returns.
		prefEditor.commit();    
    }
    
    /**
     * Returns defaultval when the key was never stored, e.g. AuxModule_GetInt("HAS_SUBSCRIBED", 0)
     * gives 0 before any subscription succeeds.
     */
    public int AuxModule_GetInt( String key, int defaultval )
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( LoaderActivity.m_Activity );
		return prefs.getInt( key, defaultval );
    }
    
    public void AuxModule_ShowMsgYesNoRedirectOnYes(String title, String message, String url)
    {
    	_msgType = EnumMsgType.YesNo;
    	_redirectUrl = url;
    	_message = message;
    	_title = title;
    	// This only posts the dialog to the UI thread, so the method returns before anything is
    	// shown.
    	LoaderActivity.m_Activity.runOnUiThread( m_ShowMessage );
    	_hasAsweredDialog = false;
    }
    
    public void AuxModule_ShowMsgOk(String title, String message)
    {
    	_msgType = EnumMsgType.Ok;
    	_redirectUrl = null;
    	_message = message;
    	_title = title;
    	LoaderActivity.m_Activity.runOnUiThread( m_ShowMessage );
    	_hasAsweredDialog = false;
    }
    
    public void AuxModule_ShowMsgOkRedirectOnOk(String title, String message, String url)
    {
    	_msgType = EnumMsgType.Ok;
    	_redirectUrl = url;
    	_message = message;
    	_title = title;
    	LoaderActivity.m_Activity.runOnUiThread( m_ShowMessage );
    	// Unlike the other two show methods, this one marks the dialog answered at once, so
    	// AuxModule_HasAnsweredDialog returns true without waiting for the click.
    	_hasAsweredDialog = true;
    }
    
	private void showMessageReal()
	{
		Builder alert = new AlertDialog.Builder( LoaderActivity.m_Activity );

		alert.setTitle( _title );
		alert.setMessage( _message );

		// Every dialog uses this object as its listener, so all button clicks arrive in onClick
		// below.
		if ( _msgType == EnumMsgType.Ok )
			alert.setPositiveButton( "OK", this);
		if ( _msgType == EnumMsgType.YesNo )
		{
			alert.setPositiveButton( "Yes", this);
			alert.setNegativeButton( "No", this);
		}

		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	private final Runnable m_ShowMessage = new Runnable()
	{
		public void run()
		{
			showMessageReal();
		}
	};
	
	/**
	 * Records positive as 1 and negative as 0, flags the dialog answered, and on positive opens
	 * _redirectUrl with an ACTION_VIEW intent when one was set; e.g. Yes on a YesNo dialog with a
	 * URL gives response 1 and starts the viewer.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		if ( which == DialogInterface.BUTTON_POSITIVE )
			_lastButtonDialogPressed = 1;
		if ( which == DialogInterface.BUTTON_NEGATIVE )
			_lastButtonDialogPressed = 0;
		
		_hasAsweredDialog = true;
		if( which == DialogInterface.BUTTON_POSITIVE )
		{
			if ( _redirectUrl != null )
			{
				Intent viewIntent = new Intent( "android.intent.action.VIEW", Uri.parse( _redirectUrl ) );
				LoaderActivity.m_Activity.startActivity( viewIntent );
			}
		}
		dialog.dismiss();
	}
    
    String _ulrMoreGames = null;
    /**
     * Created on the first show and reused after that; later shows only make it visible and load
     * the new URL.
     */
    WebView _webview = null;
    
    final Runnable _showWebView = new Runnable()
    {
        public void run()
        {
            // The view is added to the activity's frame layout only on first use, so repeated
            // shows don't stack views.
            if ( _webview == null )
            {
                _webview = new WebView( LoaderActivity.m_Activity );
                LoaderActivity.m_Activity.m_FrameLayout.addView( _webview );
            }
            _webview.setVisibility( View.VISIBLE );
            _webview.loadUrl( _ulrMoreGames );
        }
    };

    public void AuxModule_ShowWebView( String url )
    {
        _ulrMoreGames = url;
        LoaderActivity.m_Activity.runOnUiThread( _showWebView );
    }

    public void AuxModule_HideWebView()
    {
        // Uses GONE instead of removing the view, so the next AuxModule_ShowWebView reuses it;
        // before the first show this does nothing.
        LoaderActivity.m_Activity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                if ( _webview != null )
                    _webview.setVisibility( View.GONE );
            }
        } );
    }
    
    public boolean AuxModule_HasAnsweredDialog()
    {
    	return _hasAsweredDialog;
    }
    
    public int AuxModule_GetLastReponse()
    {
    	return _lastButtonDialogPressed;
    }
    
    /**
     * Returns 0 when no email is found, otherwise its length, which bounds the valid indexes for
     * AuxModule_GetUserEmailCharAt.
     */
    public int AuxModule_ObtainUserEmail()
    {
    	_userEmail = UserEmailFetcher.getEmail( LoaderActivity.m_Activity );
    	if ( _userEmail == null )
    		return 0;
    	
    	return _userEmail.length();
    }
    
    public int AuxModule_GetUserEmailCharAt(int index)
    {
    	// Returns the UTF-16 code unit as an int; an index outside 0 to length minus 1 throws
    	// StringIndexOutOfBoundsException. With no cached email the result is 0.
    	if ( _userEmail != null )
    		return _userEmail.charAt(index);
    	return 0;
    }
    
    public void AuxModule_SendNotification(String title, String message, String url)
	{	
    	NotificationManager mNotificationManager = (NotificationManager)LoaderActivity.m_Activity.getSystemService(Context.NOTIFICATION_SERVICE);
    	// Looks up a drawable named icon in the app's own package; getIdentifier returns 0 if
    	// there is none.
    	int icon = LoaderActivity.m_Activity.getResources().getIdentifier( "icon", "drawable", LoaderActivity.m_Activity.getPackageName() );
    	CharSequence tickerText = "Hello";
    	long when = System.currentTimeMillis();

    	Notification notification = new Notification( icon, tickerText, when );
    	Context context = LoaderActivity.m_Activity.getApplicationContext();

    	Intent viewIntent = new Intent( "android.intent.action.VIEW", Uri.parse( url ) );
    	// Tapping the notification fires this intent, which opens url.
    	PendingIntent contentIntent = PendingIntent.getActivity( LoaderActivity.m_Activity, 0, viewIntent, 0);
    	notification.setLatestEventInfo(context, title, message, contentIntent);
    	// Because the id is fixed, each notification from this method replaces the previous one.
    	final int HELLO_ID = 1;
    	mNotificationManager.notify(HELLO_ID, notification);
	}

    /**
     * On Yes it fetches the email again and sends it to the subscription server on a new thread;
     * on either button the dialog is dismissed at once without waiting for the request.
     */
    class SubscribeListener implements DialogInterface.OnClickListener
    {
    	public void onClick(DialogInterface dialog, int which)
    	{
    		if ( which == DialogInterface.BUTTON_POSITIVE )
    		{
    			final String userEmail = UserEmailFetcher.getEmail( LoaderActivity.m_Activity );
    			if ( userEmail != null )
    			{
    				// Send it off the UI thread, where network access is refused.
    				new Thread(new Runnable()
    				{
    					public void run()
    					{
		    				try
							{
		    					// Make the connection.
		    					String pack = LoaderActivity.m_Activity.getPackageName();
		    					// The server base comes from the subscribe.server system property,
		    					// with a built-in default; the email is URL-encoded as UTF-8 so
		    					// characters such as + and @ survive the query string.
		    					String dataToSendUrl = System.getProperty("subscribe.server", "https://www.game-studio.example") + "/googleplay/subscribe_email.asp?package=" + pack + "&email=" + URLEncoder.encode(userEmail, "UTF-8");
		    					URL u = new URL(dataToSendUrl);
								URLConnection uc = u.openConnection();
								InputStream raw = uc.getInputStream();

								// Get the data.
								BufferedInputStream bis = new BufferedInputStream(raw);
								ByteArrayBuffer baf = new ByteArrayBuffer(50);
								// Reads one byte at a time until read returns -1 at end of stream,
								// collecting the whole response body.
								while (true)
								{ 
									int current = bis.read();
									if (current == -1)
									{
										break;
									}
									baf.append(current);
								}

								// Convert to a string.
								String webData = new String(baf.toByteArray());

								// Check the server response.
								if ( webData.compareToIgnoreCase("EMAIL_SAVED") == 0 )
								{
									// Remember that the user has subscribed
									SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( LoaderActivity.m_Activity ).edit();
									editor.putInt( "HAS_SUBSCRIBED", 1 ); 
									editor.commit();
								}

							}
							catch (Exception e) {}
    					}
    				}).start();
    			}
    		}
    		dialog.dismiss();
    	}
    }

    public void AuxModule_AskToSubscribe(final String Title, final String Message)
	{
    	// The prompt is skipped once HAS_SUBSCRIBED is 1, which is set only after the server
    	// replies EMAIL_SAVED, and also when no network is active; a failed request leaves the
    	// user to be asked again next time.
    	if ( AuxModule_GetInt( "HAS_SUBSCRIBED", 0) == 0 )
		{
    		if ( AuxModule_IsNetworkAvailable() )
    		{
    			LoaderActivity.m_Activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						Builder alert = new AlertDialog.Builder( LoaderActivity.m_Activity );

						alert.setTitle( Title );
						alert.setMessage( Message );

						// The listener instances keep no state, so each button acts only on its
						// which value.
						alert.setPositiveButton( "Yes", new SubscribeListener());
						alert.setNegativeButton( "No", new SubscribeListener());

						AlertDialog alertDialog = alert.create();
						alertDialog.show();
					}
				});
    		}
		}
	}

    public boolean AuxModule_IsNetworkAvailable()
    {
        ConnectivityManager cManager;
        cManager = (ConnectivityManager)LoaderActivity.m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // No active network gives null; a connection that is still being set up counts as
        // available.
        if ( info != null )
        if ( info.isConnectedOrConnecting() )
        {
            return true;
        }
        return false;
    }

}
