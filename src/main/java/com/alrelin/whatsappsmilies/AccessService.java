/*
 * Watches accessibility events from WhatsApp and Facebook Messenger and looks for "!ws<number>;"
 * codes in typed or displayed message text. When it finds one, it shows the matching emote in a
 * system-alert overlay, or starts PlayEmote for three full-screen emotes; clicked "!we!" text
 * opens ShowDecoded instead. onServiceConnected must run first: it checks a stored license value
 * through AesCrypto and LicenseStore, and only on success inflates the overlay, attaches it hidden
 * and narrows the event filter to two packages. onAccessibilityEvent then carries conversation,
 * picker, scroll and last-shown state in fields from one event to the next, and uses that state to
 * decide when to walk the node tree for message text. Each display cancels the pending stopAction
 * on the hide handler and posts it again 5000 ms later.
 */
package com.alrelin.whatsappsmilies;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import junit.framework.Assert;

public class AccessService extends AccessibilityService {

    private static final String TAG = "RecorderService";
    /**
     * Layout for the overlay window; the instance built in onServiceConnected is the one passed to
     * addView.
     */
    private WindowManager.LayoutParams params;
    private WindowManager wm;
    /**
     * Overlay root inflated from R.layout.main, holding the R.id.msg text and the R.id.webView
     * image. It stays null unless the license check in onServiceConnected passes, which is why
     * most accesses sit inside try blocks.
     */
    ViewGroup view;
    ImageView mImageView;
    /**
     * Frame animation last started on mImageView. It is stopped before the next emote replaces the
     * background, and it is null until the first animated emote has run.
     */
    AnimationDrawable frameAnimation;
    /**
     * Text last shown from the WhatsApp node tree. It is reset to "" on every conversation-related
     * class name, so the same message can display again after navigating.
     */
    private String lastMessage;
    /**
     * Set true by ThreadViewActivity, MessageViewActivity and com.whatsapp.Conversation events,
     * and false by Conversations and ThreadListActivity events. It gates click handling and the
     * Jelly Bean ListView path.
     */
    private boolean inConversation;

    /**
     * One-event memory for scroll detection: it is TYPE_VIEW_SCROLLED right after a lone scroll
     * event and 0 otherwise.
     */
    private int lastEventType;

    private SharedPreferences sp;

    /**
     * True only for the single event where a content change directly follows one scroll.
     */
    private boolean scrolled;

    /**
     * Starts true, so nothing displays until a message that differs from lastMessage has been
     * read.
     */
    private boolean messageShown=true;
    /**
     * Keeps the input method picker from reopening on every keystroke while the field still
     * contains "!ws".
     */
    private boolean pickerShown=false;
    /**
     * Allows Messenger text to display after a thread list was seen. It is cleared whenever a
     * Messenger emote is accepted for display.
     */
    private boolean threadListOpened=false;
    private boolean decorViewSeen=false;
    private boolean listViewOpened=false;
    /**
     * Set when the body after the code can't be split out. From Jelly Bean onward it blocks the
     * WhatsApp display.
     */
    private boolean decodeFailed=false;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service, so
     * delayed stopAction posts run there.
     */
    Handler hide = new Handler();
    /**
     * Messenger text last displayed. The same text won't trigger a second display even when events
     * for it repeat.
     */
    private String lastEmoteText = "";

    /**
     * BackgroundCleaner built with this service. It is posted 5000 ms after each display and
     * removed whenever a new one starts.
     */
    Runnable stopAction = new BackgroundCleaner( this);


    /**
     * Resolves a drawable by name in this app's package. getIdentifier returns 0 when no such
     * drawable exists, and the asserts throw AssertionFailedError on null arguments.
     */
    public static int getDrawableId(Context context, String name) {
        Assert.assertNotNull(context);
        Assert.assertNotNull(name);
        Resources res = context.getResources();

        String pkgName = context.getPackageName();

        return res.getIdentifier(name, "drawable", pkgName);
    }

    /**
     * Maps an emote code to a file name that callers only use to pick a resource: a ".gif" name
     * loses its extension and names an anim resource, and any other name loses its last four
     * characters and names a drawable. For example, 30 gives "emotemegusta.gif" and anim
     * "emotemegusta", while 38 gives "b1b.png" and drawable "b1b".
     */
    private String getEmoteFileName(int code) {
        String emoteFile="";

        switch(code){

            case 1:	emoteFile="dancing_trollface.gif";break;

            case 2:	emoteFile="lol.gif";break;
            case 3:	emoteFile="notanymore"	;break;
            case 4:	emoteFile="jiji.jpg";break;


            case 5:	emoteFile="fuck.gif"	;break;
            case 6:	emoteFile="wtfkiss.png";break;
            case 7:	emoteFile="trollumad.gif"	;break;
            case 8:	emoteFile="yaoming.png"	;break;
            case 9:	emoteFile="maximumtrolling.gif"	;break;
            case 10:	emoteFile="nothingtodo.png"	;break;
            case 11:	emoteFile="genius.png"	;break;
            case 12:	emoteFile="awwyea.png"	;break;
            case 13:	emoteFile="pokerface.png"	;break;
            case 14:	emoteFile="itsfree.jpg"	;break;
            case 15:	emoteFile="itssomething.png"	;break;
            case 16:	emoteFile="cutness.png"	;break;

            case 17:	emoteFile="encryptedtext no cuenta"	;break;

            case 18:	emoteFile="emoteallok.gif"	;break;
            case 19:	emoteFile="emoteawesome.gif"	;break;
            case 20:	emoteFile="emotebabas.gif"	;break;
            case 21:	emoteFile="emotecereal.gif"	;break;
            case 22:	emoteFile="emotechallenge.gif"	;break;
            case 23:	emoteFile="emotedatass.gif"	;break;
            case 24:	emoteFile="emoteforeveralone.gif"	;break;

            case 25:	emoteFile="emoteforevercry.gif"	;break;
            case 26:	emoteFile="emotefuckyeah.gif"	;break;
            case 27:	emoteFile="emotekiddingme.gif"	;break;
            case 28:	emoteFile="emotelied.gif"	;break;

            case 29:	emoteFile="emotelol.gif"	;break;
            case 30:	emoteFile="emotemegusta.gif"	;break;
            case 31:	emoteFile="emotemotherofgod.gif"	;break;
            // Codes 118 to 120 give the three names that callers check for "rain", "lips" and
            // "matrix", and these are sent to PlayEmote instead of the overlay.
            case 32:	emoteFile="emoteokey.gif"	;break;
            case 33:	emoteFile="emotepf.gif"	;break;
            case 34:	emoteFile="emoterage.gif"	;break;
            case 35:	emoteFile="emotesire.gif"	;break;
            case 36:	emoteFile="emotetroll.gif"	;break;
            case 37:	emoteFile="emotewhy.gif"	;break;
            case 38:	emoteFile="b1b.png"	;break;
            case 39:	emoteFile="b2b.png"	;break;
            case 40:	emoteFile="b3b.png"	;break;
            case 41:	emoteFile="b4b.png"	;break;
            case 42:	emoteFile="b5b.png"	;break;
            case 43:	emoteFile="b6b.png"	;break;
            case 44:	emoteFile="b7b.png"	;break;
            case 45:	emoteFile="b8b.png"	;break;
            case 46:	emoteFile="b9b.png"	;break;
            case 47:	emoteFile="b10b.png"	;break;
            case 48:	emoteFile="b11b.png"	;break;
            case 49:	emoteFile="b12b.png"	;break;
            case 50:	emoteFile="b13b.png"	;break;
            case 51:	emoteFile="b14b.png"	;break;
            case 52:	emoteFile="b15b.png"	;break;
            case 53:	emoteFile="b16b.png"	;break;
            case 54:	emoteFile="b17b.png"	;break;
            case 55:	emoteFile="b18b.png"	;break;
            case 56:	emoteFile="b19b.png"	;break;
            case 57:	emoteFile="b20b.png"	;break;
            case 58:	emoteFile="b21b.png"	;break;
            case 59:	emoteFile="b22b.png"	;break;
            case 60:	emoteFile="b23b.png"	;break;
            case 61:	emoteFile="b24b.png"	;break;
            case 62:	emoteFile="b25b.png"	;break;
            case 63:	emoteFile="b26b.png"	;break;
            case 64:	emoteFile="b27b.png"	;break;
            case 65:	emoteFile="b28b.png"	;break;
            case 66:	emoteFile="b29b.png"	;break;
            case 67:	emoteFile="b30b.png"	;break;
            case 68:	emoteFile="b31b.png"	;break;
            case 69:	emoteFile="b32b.png"	;break;
            case 70:	emoteFile="b33b.png"	;break;
            case 71:	emoteFile="b34b.png"	;break;
            case 72:	emoteFile="b35b.png"	;break;
            case 73:	emoteFile="b36b.png"	;break;
            case 74:	emoteFile="b37b.png"	;break;
            case 75:	emoteFile="b38b.png"	;break;
            case 76:	emoteFile="b39b.png"	;break;
            case 77:	emoteFile="b40b.png"	;break;
            case 78:	emoteFile="b128_1b.png"	;break;
            case 79:	emoteFile="b128_2b.png"	;break;
            case 80:	emoteFile="b128_3b.png"	;break;
            case 81:	emoteFile="b128_4b.png"	;break;
            case 82:	emoteFile="b128_5b.png"	;break;
            case 83:	emoteFile="b128_6b.png"	;break;
            case 84:	emoteFile="b128_7b.png"	;break;
            case 85:	emoteFile="b128_8b.png"	;break;
            case 86:	emoteFile="b128_9b.png"	;break;
            case 87:	emoteFile="b128_10b.png"	;break;
            case 88:	emoteFile="b128_11b.png"	;break;
            case 89:	emoteFile="b128_12b.png"	;break;
            case 90:	emoteFile="b128_13b.png"	;break;
            case 91:	emoteFile="b128_14b.png"	;break;
            case 92:	emoteFile="b128_15b.png"	;break;
            case 93:	emoteFile="b128_16b.png"	;break;
            case 94:	emoteFile="b128_17b.png"	;break;
            case 95:	emoteFile="b128_18b.png"	;break;
            case 96:	emoteFile="b128_19b.png"	;break;
            case 97:	emoteFile="b128_20b.png"	;break;
            case 98:	emoteFile="b128_21b.png"	;break;
            case 99:	emoteFile="b128_22b.png"	;break;
            case 100:	emoteFile="b128_23b.png"	;break;
            case 101:	emoteFile="b128_24b.png"	;break;
            case 102:	emoteFile="b128_25b.png"	;break;
            case 103:	emoteFile="b128_26b.png"	;break;
            case 104:	emoteFile="b128_27b.png"	;break;
            case 105:	emoteFile="b128_28b.png"	;break;
            case 106:	emoteFile="b128_29b.png"	;break;
            case 107:	emoteFile="b128_30b.png"	;break;
            case 108:	emoteFile="b128_31b.png"	;break;
            case 109:	emoteFile="b128_32b.png"	;break;
            case 110:	emoteFile="b128_33b.png"	;break;
            case 111:	emoteFile="b128_34b.png"	;break;
            case 112:	emoteFile="b128_35b.png"	;break;
            case 113:	emoteFile="b128_36b.png"	;break;
            case 114:	emoteFile="b128_37b.png"	;break;
            case 115:	emoteFile="b128_38b.png"	;break;
            case 116:	emoteFile="b128_39b.png"	;break;
            case 117:	emoteFile="b128_40b.png"	;break;
            case 118:	emoteFile="rain.gif"	      ;break;
            case 119:	emoteFile="lips.gif"	      ;break;
            case 120:	emoteFile="matrix.gif"	;break;

            case 121:	emoteFile="gshy.gif"	;break;
            case 122:	emoteFile="gtorch.gif"	;break;
            case 123:	emoteFile="gvanish.gif"	;break;
            case 124:	emoteFile="gojitos.gif"	;break;
            case 125:	emoteFile="gyawn.gif"	;break;
            case 126:	emoteFile="ggafas.gif"	;break;
            case 127:	emoteFile="gdorky.gif"	;break;
            case 128:	emoteFile="gbat.gif"	;break;
            case 129:	emoteFile="gangel.gif"	;break;

            // Any code outside 1 to 129, including 0 and negatives, falls back to the first
            // b-series image.
            default:emoteFile="b1b.png";break;

        }
        return emoteFile;
    }


    public void closeImagechooser(View view) {


    }

    public void loademote(View view) {

        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);

        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();


        params = new WindowManager.LayoutParams( WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.FILL_PARENT);
        // Espesificar flags.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        // Tipo de ventana 2003 = system alert, se necesitan permisos para usarlo.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        // Ancho y alto de la ventana.
        params.width = width;
        params.height = height / 2;

        params.format = PixelFormat.TRANSLUCENT;

        params.x = 5000;
        params.y = -height;
    }

    /**
     * Copies the clicked view's tag text to the clipboard. Before Honeycomb it uses the old
     * text-only ClipboardManager, and from Honeycomb on it uses a ClipData. A view with no tag
     * throws NullPointerException at toString.
     */
    public void loademotecode(View view) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText( view.getTag().toString());
        } else {

            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData
                    .newPlainText("encryptedTXT",  view.getTag().toString());
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Only six event types get a name and all others return "default". The click branch in
     * onAccessibilityEvent compares against "TYPE_VIEW_CLICKED" from here.
     */
    private String getEventTypeName(AccessibilityEvent event) {
        String result = "default";
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                result = "TYPE_VIEW_CLICKED";
                break;
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                result = "TYPE_VIEW_FOCUSED";
                break;
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                result = "TYPE_VIEW_LONG_CLICKED";
                break;

            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                result = "TYPE_VIEW_SELECTED";
                break;
            case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
                result = "TYPE_VIEW_TEXT_CHANGED";
                break;
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                result = "TYPE_WINDOW_STATE_CHANGED";
                break;
        }
        return result;
    }

    /**
     * Joins the event's text pieces with no separator, so an event with no text gives "". Every
     * "!ws" and "!we!" check reads this joined string.
     */
    private String getEventText(AccessibilityEvent event) {
        StringBuilder sb = new StringBuilder();
        String res;
        for (CharSequence s : event.getText()) {
            sb.append(s);
        }

        res=sb.toString();


        return res;
    }


    /**
     * Runs for every event the filter admits. It first updates conversation state from class
     * names, then takes either the Messenger branch or the WhatsApp branch depending on package,
     * and finally handles clicks for both apps.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        boolean faceBEnabled = false;
        String messageText="";
        boolean showmsgemote = false;


        try {
            // Any text selection change in the watched apps hides the overlay. The try covers a
            // null view before the license check has passed.
            if(event.getEventType()==AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) view.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Preferences are read again on every event, so changes to autoload, faceB or showmsgemote
        // apply without restarting the service. autoload defaults to true and faceB to false.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        boolean autoload=sp.getBoolean("autoload", true);

        int version=Build.VERSION.SDK_INT;


        // facebook
        faceBEnabled = sp.getBoolean("faceB",false);


        // Matched with contains, so any class whose name includes "Conversations" ends the
        // conversation. The exact com.whatsapp.Conversation name below is not caught here because
        // it lacks the final "s".
        if(event.getClassName().toString().contains("Conversations")) {
            try {
                inConversation=false;
                view.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }
            lastMessage="";
        }

        if(event.getClassName().toString().contains("ThreadListActivity")) {
            try {
                inConversation=false;
                // If view is null this throws before threadListOpened is set. The flag stays
                // unchanged, while inConversation has already been cleared.
                view.setVisibility(View.INVISIBLE);
                threadListOpened=true;
            } catch (Exception e) {
            }
            lastMessage="";
        }


        if(event.getClassName().toString().contains("ThreadViewActivity")) {
            try {
                inConversation=true;
            } catch (Exception e) {
            }
            lastMessage="";
        }

        if(event.getClassName().toString().contains("MessageViewActivity")) {
            try {
                inConversation=true;
            } catch (Exception e) {
            }
            lastMessage="";
        }


        if (event.getClassName().toString().equals("com.whatsapp.Conversation")) {
            try {
                inConversation=true;
            } catch (Exception e) {
            }
            lastMessage="";
        }

        try {
            event.getEventType();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // With faceB off, a Facebook event matches neither this branch nor the WhatsApp branch
        // below, which excludes every package containing "facebook". Only the click handling at
        // the end can still see it, and that also requires faceB.
        if(event.getPackageName().toString().contains("facebook")  && faceBEnabled) {

            // The text is lowercased, so "!WS" also triggers the picker. The class must contain
            // EditText or FrameLayout.
            if(getEventText(event).toLowerCase().contains("!ws") && !pickerShown &&  ( event.getClassName().toString().contains("EditText") || event.getClassName().toString().contains("FrameLayout") )) {
                InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                if(imeManager != null) {
                    // The picker is shown only while the code is incomplete. "!ws12;" matches and
                    // shows nothing, "!ws12" shows it. The pickerShown flag keeps it from reopening
                    // on each keystroke until the text no longer contains "!ws".
                    if(!getEventText(event).toLowerCase().matches("!ws\\d+;")) {
                        imeManager.showInputMethodPicker();
                    }
                }
                pickerShown = true;
            }  else  if(!getEventText(event).toLowerCase().contains("!ws") && event.getClassName().toString().contains("EditText") ) {

                pickerShown = false;
            }

            if(event.getClassName().toString().contains("DecorView") ) decorViewSeen =true;

            // listViewOpened is set only by a BetterListView event that directly follows a
            // DecorView event. Any other non-DecorView event clears both flags.
            if(!event.getClassName().toString().contains("DecorView") &&  decorViewSeen  && event.getClassName().toString().contains("BetterListView")  )
                listViewOpened=true;
            else if(!event.getClassName().toString().contains("DecorView") ) {	decorViewSeen =false;
                listViewOpened=false;
            }



            // Automatic display needs autoload on and API level 14 or higher, since HONEYCOMB_MR2
            // is 13.
            if(autoload && version>Build.VERSION_CODES.HONEYCOMB_MR2 ) {

                // Placeholder; it is overwritten before any use.
                String emoteFile="1";

                try {
                    String messengerText=null ;

                    try {
                        // Reads the compose or last-message text through a fixed child path: last
                        // child, then 0, 0, 1, 0. If any step fails, the second path goes through
                        // child 4 instead. If that also fails, the outer catch at the end of this
                        // block ends handling for the event.
                        messengerText=event.getSource().getChild(  event.getSource().getChildCount()-1).getChild(0).getChild(0).getChild(1).getChild(0).getText().toString();
                    } catch (Exception e) {
                        messengerText=	event.getSource().getChild(4).getChild(  event.getSource().getChild(4).getChildCount()-1).getChild(0).getChild(0).getText().toString();
                    }


                    if( messengerText.toLowerCase().contains("!ws") ) {

                        // Display needs either a thread list seen or a
                        // DecorView-then-BetterListView pair. On Jelly Bean and later, a
                        // FrameLayout event is also enough.
                        if((listViewOpened || threadListOpened  ) ||  ( Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN   && event.getClassName().toString().contains("FrameLayout"))  )  {

                            // All three flags are cleared, so the next display needs a fresh
                            // thread list or DecorView/BetterListView sequence.
                            decorViewSeen =false;
                            threadListOpened=false;
                            listViewOpened=false;


                            String[] lineas=null;
                            String[] emoteCode=null;
                            boolean codeError=false;

                            try {
                                // The split is case-sensitive even though the check above is not.
                                // For "hi !ws12;there" it gives ["hi ", "12;there"] and then
                                // ["12", "there"], so the code is "12". For "!WS12;" or "abc!ws"
                                // there is no element 1, so codeError is set and a toast appears.
                                emoteCode=messengerText.split("!ws");
                                emoteCode=emoteCode[1].split(";");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Error getting emote code, if error persist, pleas contact developer", Toast.LENGTH_SHORT).show();
                                codeError=true;
                            }
                            String body="";
                            try {
                                // Builds the message around the code. "hi !ws12;there" gives
                                // prefix "hi  " (the part before plus a space) and body "hi
                                // there". With nothing after the semicolon, element 1 is missing
                                // and body stays "".
                                lineas=messengerText.split("!ws");
                                String prefix=lineas[0]+" ";
                                lineas=lineas[1].split(";");
                                body=prefix+lineas[1];
                            } catch (Exception e) {
                                // no message text after the emote code
                            }


                            // Requires a usable code and text that differs from the last displayed
                            // Messenger text.
                            if (!codeError && !lastEmoteText.equals(messengerText) ) {
                                // Cancelling first restarts the 5-second timer from this display
                                // instead of letting an older post fire early.
                                hide.removeCallbacks(stopAction);

                                view.setVisibility(View.VISIBLE);

                                TextView msg = (TextView) view
                                        .findViewById(R.id.msg);
                                mImageView = (ImageView) view
                                        .findViewById(R.id.webView);


                                // showmsgemote defaults to false, so the text under the emote is
                                // hidden unless the user enables it.
                                showmsgemote = sp.getBoolean("showmsgemote",false);
                                if(!body.equals(" ") &&  showmsgemote  ) {
                                    msg.setVisibility(View.VISIBLE);
                                    msg.setText(body);
                                } else msg.setVisibility(View.GONE);




                                try {
                                    // A code that isn't a number, such as "1a", throws
                                    // NumberFormatException and falls back to "b1b.png". Numbers
                                    // outside the table fall back inside getEmoteFileName.
                                    emoteFile=getEmoteFileName(Integer.valueOf(emoteCode[0]));
                                } catch (Exception e2) {   emoteFile="b1b.png";
                                }


                                try {

                                    // Clears the previous emote before loading the next: the
                                    // image, the background, the view animation and the frame
                                    // animation. Each step is guarded because mImageView or
                                    // frameAnimation may not exist yet.
                                    mImageView.setImageDrawable(null);

                                    mImageView.setBackgroundResource(0);


                                    try {
                                        mImageView.clearAnimation();

                                    } catch (Exception e) {
                                    }

                                    try {
                                        frameAnimation.stop();
                                    } catch (Exception e) {

                                    }



                                } catch (Exception e) {
                                }




                                // An animated emote name is the text before ".gif", so
                                // "emotelol.gif" becomes "emotelol".
                                if(emoteFile.contains(".gif")) {

                                    String emoteName=emoteFile.split(".gif")[0];



                                    // These three names play full screen in PlayEmote with the
                                    // body and name as extras, and the overlay is hidden.
                                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity
                                    // from a service context.
                                    if(emoteName.contains("matrix") || emoteName.contains("rain") || emoteName.contains("lips")) {
                                        view.setVisibility(View.INVISIBLE);
                                        startActivity(new Intent().setClass(getApplicationContext(), PlayEmote.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                .putExtra("msg", body)
                                                .putExtra("emote", emoteName));


                                    } else {

                                        // The anim resource is set as the background, and the cast
                                        // expects it to inflate to an AnimationDrawable. If the
                                        // background is null or of another type, the throw reaches
                                        // the outer catch and lastEmoteText is not updated.
                                        int id = getApplicationContext().getResources().getIdentifier(emoteName, "anim", getPackageName());

                                        mImageView.setBackgroundResource(
                                                id);
                                        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        frameAnimation = (AnimationDrawable) mImageView
                                                .getBackground();
                                        frameAnimation.start();

                                    }


                                } else {
                                    // Drops a four-character extension such as ".png" or ".jpg",
                                    // so "b12b.png" becomes drawable "b12b".
                                    String imageName=emoteFile.substring(0, emoteFile.length()-4);
                                    mImageView.setImageResource(getDrawableId(getApplicationContext(), imageName));
                                    Animation ani = AnimationUtils.loadAnimation( this,
                                            R.anim.zoominout);
                                    mImageView.startAnimation(ani);
                                }


                                // lastEmoteText changes only after the display steps complete; any
                                // throw before this line leaves it unchanged.
                                hide.postDelayed(stopAction, 5000);
                                lastEmoteText = messengerText;
                            }
                        }
                    }} catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }



        // whatsapp

        else   if(!event.getPackageName().toString().contains("facebook") ) {

            // The WhatsApp picker uses the same rule as Messenger but applies only to text entry
            // classes, and the reset below also requires one of these classes.
            if(event.getClassName().toString().equals("com.whatsapp.ConversationTextEntry")  || event.getClassName().toString().contains("EditText")   ) {

                if(getEventText(event).toLowerCase().contains("!ws") && !pickerShown  ) {
                    InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                    if(imeManager != null) {
                        if(!getEventText(event).toLowerCase().matches("!ws\\d+;")) {
                            imeManager.showInputMethodPicker();
                        }
                    }
                    pickerShown = true;
                }  else  if(!getEventText(event).toLowerCase().contains("!ws")  ) {

                    pickerShown = false;
                }
            }


            // Copied to a local so the double-scroll reset below can zero it without touching the
            // event.
            int eventType =event.getEventType();


            // Two scrolls in a row cancel each other. Both values become 0, so the next content
            // change does not count as a scroll.
            if(lastEventType==AccessibilityEvent.TYPE_VIEW_SCROLLED && eventType==AccessibilityEvent.TYPE_VIEW_SCROLLED ) {
                lastEventType =0;
                eventType =0;

            }


            // a scroll followed by a content change sets the scrolled flag
            if(lastEventType==AccessibilityEvent.TYPE_VIEW_SCROLLED && eventType==AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED ) {
                // For the sequence SCROLLED then CONTENT_CHANGED: the first event leaves scrolled
                // false and stores SCROLLED below. The second event matches here, sets scrolled
                // true and resets the memory to 0.
                lastEventType =0;  scrolled=true; 		}
            else scrolled=false;


            // Only a scroll that follows a non-scroll event is remembered. Every other event
            // clears the memory, so at most one event of lookahead is ever kept.
            if(eventType==AccessibilityEvent.TYPE_VIEW_SCROLLED  &&  lastEventType ==0) lastEventType =AccessibilityEvent.TYPE_VIEW_SCROLLED;
            else lastEventType =0;


            // This reads as (DecorView and the autoload scroll case) or the Jelly Bean case. The
            // Jelly Bean case needs a ListView class and inConversation, but not DecorView and not
            // autoload. The first case excludes RelativeLayout, ListView and LinearLayout classes
            // and needs scrolled.
            if(  event.getClassName().toString().contains("DecorView")  &&  ( 	       		 	 ( version>Build.VERSION_CODES.HONEYCOMB_MR2 && autoload && !event.getClassName().toString().contains("RelativeLayout") &&	!event.getClassName().toString().contains("ListView") &&	!event.getClassName().toString().contains("LinearLayout") && 	scrolled  ) )  	|| ( version>=Build.VERSION_CODES.JELLY_BEAN &&   event.getClassName().toString().contains("ListView") && inConversation    ) ) 	{

                // Resets scroll memory so the next display needs a new scroll and content-change
                // pair.
                lastEventType =0;

                // System.gc only requests a collection; nothing below depends on it having run.
                System.gc();


                try {

                    try {
                        AccessibilityNodeInfo source=event.getSource();
                        AccessibilityNodeInfo node=null;
                        try {
                            // node is the message list container at child path 0, 0, 0, 2, and its
                            // child count picks the last row. If this path fails, node stays null,
                            // the getChildCount calls in the next three attempts throw, and
                            // control reaches the last fallback.
                            node=source.getChild(0).getChild(0).getChild(0).getChild(2);
                        } catch (Exception e) { }

                        // the message node layout differs between versions, so try each known shape
                        try {
                            // Reads two text views from the last row and joins them with the
                            // marker "%&/¨". The body logic later keeps only the part before the
                            // marker. The three attempts differ only in where those two texts sit
                            // inside the row.
                            messageText=source.getChild(0).getChild(0).getChild(0).getChild(2).getChild(node.getChildCount()-1).getChild(1).getChild(0).getChild(0).getText().toString()+"%&/¨"+
                                    source.getChild(0).getChild(0).getChild(0).getChild(2).getChild(node.getChildCount()-1).getChild(1).getChild(0).getChild(1).getText().toString();

                        } catch (Exception e) {
                            try {
                                messageText=source.getChild(0).getChild(0).getChild(0).getChild(2).getChild(node.getChildCount()-1).getChild(0).getChild(0).getChild(0).getText().toString()+"%&/¨"+
                                        source.getChild(0).getChild(0).getChild(0).getChild(2).getChild(node.getChildCount()-1).getChild(0).getChild(0).getChild(1).getText().toString();

                            } catch (Exception e2) {
                                try {
                                    messageText=source.getChild(0).getChild(0).getChild(0).getChild(2).getChild(node.getChildCount()-1).getChild(0).getChild(1).getChild(0).getText().toString()+"%&/¨"+
                                            source.getChild(0).getChild(0).getChild(0).getChild(2).getChild(node.getChildCount()-1).getChild(0).getChild(1).getChild(1).getText().toString();

                                } catch (Exception e3) {
                                    // Last fallback: the first two children of the source's last
                                    // child. If this throws, the catch further down ends handling
                                    // for the event.
                                    messageText=source.getChild(source.getChildCount()-1).getChild(0).getText().toString()+"%&/¨"+
                                            source.getChild(source.getChildCount()-1).getChild(1).getText().toString();
                                }



                            }

                        }
                        // Display below requires messageShown to be false, and this is the only
                        // place that sets it false: the read text differs from the last shown one.
                        // After a display it is set back to true and lastMessage is updated, so
                        // the same text is not shown twice.
                        if(!messageText.equals(lastMessage)) messageShown=false;


                        String[] emoteCode=null;
                        String body="";
                        String emoteFile="";
                        boolean codeError=false;
                        // Reset on every pass so a failure from an earlier message doesn't block
                        // this one.
                        decodeFailed=false;
                        try {
                            // As on the Messenger path, the check ignores case but the split does
                            // not, so "!WS12;" sets codeError and nothing displays.
                            if(messageText.toLowerCase().contains("!ws") ) {
                                emoteCode=messageText.split("!ws");
                                try {
                                    emoteCode=emoteCode[1].split(";");
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    codeError=true;
                                }


                                // For texts "hi !ws12;yo" and t2, messageText is "hi
                                // !ws12;yo%&/¨t2". The body becomes "hi  yo%&/¨t2" and then "hi
                                // yo" after the marker split. For "hi !ws12;" the part after ";"
                                // starts with the marker, so the body is "hi  ".
                                String[] lines=null;
                                try {
                                    lines=messageText.split("!ws");
                                    body=body+lines[0]+" ";
                                    lines=lines[1].split(";");
                                    body=body+lines[1];

                                    lines=body.split("%&/¨");
                                    body=lines[0];

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    decodeFailed=true;
                                    body="";
                                }


                                // Below Jelly Bean, decodeFailed is ignored; from Jelly Bean on it
                                // must be false. For "!ws12" with no semicolon, element 1 of the
                                // ";" split is missing, so decodeFailed is set: nothing shows on
                                // API 16 and up, and older versions show the fallback image with
                                // an empty body.
                                if((!messageShown && !codeError && Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN || (!messageShown && !codeError && !decodeFailed && Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN))) {
                                    hide.removeCallbacks(stopAction);

                                    view.setVisibility(View.VISIBLE);


                                    TextView msg = (TextView) view
                                            .findViewById(R.id.msg);
                                    mImageView = (ImageView) view
                                            .findViewById(R.id.webView);


                                    showmsgemote = sp.getBoolean("showmsgemote",false);
                                    if(!body.equals(" ") &&  showmsgemote  ) {
                                        msg.setVisibility(View.VISIBLE);
                                        msg.setText(body);
                                    } else msg.setVisibility(View.GONE);




                                    try {
                                        // Without a semicolon, emoteCode[0] still carries the
                                        // marker and t2, so valueOf throws and the first b-series
                                        // image is used.
                                        emoteFile=getEmoteFileName(Integer.valueOf(emoteCode[0]));
                                    } catch (Exception e2) {
                                        emoteFile="b1b.png";
                                        e2.printStackTrace();
                                    }


                                    try {

                                        mImageView.setImageDrawable(null);

                                        mImageView.setBackgroundResource(0);


                                        try {
                                            mImageView.clearAnimation();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            frameAnimation.stop();
                                        } catch (Exception e) {

                                        }



                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }




                                    if(emoteFile.contains(".gif")) {

                                        String emoteName=emoteFile.split(".gif")[0];
                                        if(emoteName.contains("matrix") || emoteName.contains("rain") || emoteName.contains("lips")) {

                                            view.setVisibility(View.INVISIBLE);
                                            startActivity(new Intent().setClass(getApplicationContext(), PlayEmote.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .putExtra("msg", body)
                                                    .putExtra("emote", emoteName));


                                        } else {

                                            int id = getApplicationContext().getResources().getIdentifier(emoteName, "anim", getPackageName());

                                            mImageView.setBackgroundResource(
                                                    id);

                                            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                                            frameAnimation = (AnimationDrawable) mImageView
                                                    .getBackground();
                                            frameAnimation.start();



                                        }


                                    } else {
                                        String imageName=emoteFile.substring(0, emoteFile.length()-4);

                                        mImageView.setImageResource(getDrawableId(getApplicationContext(), imageName));

                                        Animation ani = AnimationUtils.loadAnimation( this,
                                                R.anim.zoominout);
                                        mImageView.startAnimation(ani);
                                    }



                                    // messageShown and lastMessage are set only after a full
                                    // display, so a throw earlier leaves the message eligible on
                                    // the next event.
                                    hide.postDelayed(stopAction, 5000);
                                    messageShown=true;
                                    lastMessage=messageText;
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }

        // clicked messages: show the emote or open the decoded text
        if(( ( event.getPackageName().toString().contains("facebook") && faceBEnabled ) && !event.getClassName().toString().contains("ThreadItemView") ||  event.getPackageName().toString().contains("whatsapp")  ) &&
                getEventTypeName(event).equals("TYPE_VIEW_CLICKED") &&
                !event.getClassName().toString().contains("TextEntry") &&
                !event.getClassName().toString().contains("EditText") &&
                inConversation
                ) {
            // Reached only for clicks in a conversation on WhatsApp, or on Facebook with faceB on
            // when the class isn't ThreadItemView, excluding TextEntry and EditText classes. The
            // Facebook part and the WhatsApp part are joined by || without extra parentheses.
            System.gc();
            // Unlike the automatic paths, this branch has no duplicate check: every click on text
            // with "!ws" redisplays the emote.
            if(getEventText(event).toLowerCase().contains("!ws")  	) {
                try {

                    Log.v(TAG, "cargamos emote");


                    // "-1" marks that no code could be parsed. If the split has no element 1,
                    // emoteCode still holds the one-element split result and its first entry is
                    // overwritten with the marker.
                    String[] emoteCode={"-1"};
                    String encrypted="";
                    try {
                        emoteCode=getEventText(event).toLowerCase().split("!ws");


                        emoteCode=emoteCode[1].split(";");
                    } catch (Exception e) {

                        emoteCode[0]="-1";

                        System.gc();
                    }



                    String lineas[] = null;
                    try {
                        // The clicked text is lowercased before the split, so the body shown under
                        // the emote is lowercase. "Hi !ws5;There" gives code "5" and encrypted "hi
                        // there".
                        lineas=getEventText(event).toLowerCase().split("!ws");
                        encrypted=encrypted+lineas[0]+" ";
                        lineas=lineas[1].split(";");
                        try {
                            encrypted=encrypted+lineas[1];
                        } catch (Exception e) {

                            System.gc();
                        }

                    } catch (Exception e) {
                        System.gc();
                        encrypted="";
                    }


                    // A text like "abc!ws" with nothing after the code stops here without touching
                    // the overlay.
                    if(!emoteCode[0].equals("-1")) {


                        // Stays "b1b.png" if any step in the following try throws before the
                        // lookup, including a null view or a non-numeric code.
                        String emoteFile="b1b.png";
                        hide.removeCallbacks(stopAction);

                        try {

                            view.setVisibility(View.VISIBLE);

                            TextView msg = (TextView) view
                                    .findViewById(R.id.msg);
                            mImageView = (ImageView) view
                                    .findViewById(R.id.webView);


                            showmsgemote = sp.getBoolean("showmsgemote",false);
                            // With nothing before "!ws" and nothing after ";", encrypted is
                            // exactly " " and the text line is hidden even when showmsgemote is
                            // on.
                            if(!encrypted.equals(" ") && showmsgemote) {
                                msg.setVisibility(View.VISIBLE);
                                msg.setText(encrypted);
                            } else msg.setVisibility(View.GONE);


                            emoteFile=getEmoteFileName(Integer.valueOf(emoteCode[0]));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }


                        try {

                            mImageView.setImageDrawable(null);

                            mImageView.setBackgroundResource(0);


                            try {
                                mImageView.clearAnimation();
                            } catch (Exception e) {

                                System.gc();
                            }

                            // Unlike the other paths, this stop is not wrapped on its own. If no
                            // animation has run yet, the throw skips only to the catch below,
                            // after the image has already been cleared.
                            frameAnimation.stop();


                        } catch (Exception e) {
                            e.printStackTrace();
                            System.gc();
                        }


                        if(emoteFile.contains(".gif")) {

                            String emoteName=emoteFile.split(".gif")[0];
                            if(emoteName.contains("matrix") || emoteName.contains("rain") || emoteName.contains("lips") ) {
                                view.setVisibility(View.GONE);
                                startActivity(new Intent().setClass(getApplicationContext(), PlayEmote.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra("msg", encrypted)
                                        .putExtra("emote", emoteName));
                            } else {
                                int id = getApplicationContext().getResources().getIdentifier(emoteName, "anim", getPackageName());

                                mImageView.setBackgroundResource(
                                        id);
                                mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                                frameAnimation = (AnimationDrawable) mImageView
                                        .getBackground();
                                frameAnimation.start();

                            }


                        } else {
                            String imageName=emoteFile.substring(0, emoteFile.length()-4);

                            mImageView.setImageResource(getDrawableId(getApplicationContext(), imageName));

                            Animation ani = AnimationUtils.loadAnimation( this,
                                    R.anim.zoominout);
                            mImageView.startAnimation(ani);
                        }


                        // The timer restarts on every click display, so repeated clicks keep the
                        // overlay up until 5000 ms after the last one.
                        hide.postDelayed(stopAction, 5000);


                    }
                } catch (Exception e) {
                    System.gc();
                    e.printStackTrace();


                }



            } else  if((getEventText(event).contains("!we!") && 	!event.getClassName().toString().contains("RelativeLayout") && !event.getClassName().toString().contains("ConversationTextEntry") ) ||
                    (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN &&   event.getClassName().toString().contains("RelativeLayout")  ) ) {

                // The !we! path opens for text containing "!we!" in non-RelativeLayout,
                // non-ConversationTextEntry classes. On Jelly Bean and later it also opens for any
                // RelativeLayout click, even without the marker.
                try {
                    view.setVisibility(View.INVISIBLE);


                    String[] text={""};
                    try {
                        // "abc!we!XYZ;rest" gives ["abc", "XYZ;rest"], then ["XYZ", "rest"], so
                        // "XYZ" is sent. Without the marker, the split has one element, element 1
                        // throws, and text[0] is the whole event text.
                        text=getEventText(event).split("!we!");

                        text=text[1].split(";");


                    } catch (Exception e) {
                        System.gc();
                    }


                    // Passes the first part as the "cryptedtxt" extra. NEW_TASK is needed to start
                    // an activity from the service.
                    startActivity(new Intent().setClass(getApplicationContext(), ShowDecoded.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("cryptedtxt", text[0]));

                } catch (Exception e) {
                    System.gc();
                }


            }


        }


    }

    @Override
    public void onInterrupt() {
        // Only logs; no display or handler state is reset on interrupt.
        Log.v(TAG, "onInterrupt");
    }


    @Override
    protected void onServiceConnected() {

        // Both license values stay null if encryption throws, and that null is then passed on to
        // LicenseStore and getValue.
        String isValidated = null;

        // The ANDROID_ID string and the telephony device id are concatenated into callEverything.
        // That string is both the plaintext for the two encrypted values and the key used to
        // decrypt the stored license below.
        String hora = Settings.Secure.getString(
                this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        TelephonyManager manager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        manager.getDeviceId();
        // getDeviceId needs the phone-state permission, and a SecurityException here leaves
        // onServiceConnected before any overlay setup.
        String aaa = manager.getDeviceId();


        String callEverything=hora+aaa;

        String onValidate = null;
        try {
            onValidate = AesCrypto.encrypt(callEverything, "onvalidate");
        } catch (Exception e1) {

        }
        // LicenseStore receives the encrypted "onvalidate" value, the combined id and true.
        // getValue is then called with the encrypted "isvalidated" value, and its result is
        // decrypted below.
        LicenseStore l = new LicenseStore(getApplicationContext(),onValidate, callEverything,true);
        try {
            isValidated = AesCrypto.encrypt(callEverything, "isvalidated");
        } catch (Exception e1) {

        }
        String license = l.getValue(isValidated);


        try {
            // the overlay is only set up when the stored license decodes to the expected token
            if(AesCrypto.decrypt(callEverything, license).equalsIgnoreCase("yesverywellfandango")) {

                // Everything from here to setServiceInfo runs only when the check passes;
                // otherwise view and wm stay null and the service keeps its default configuration.
                super.onServiceConnected();


                wm  = (WindowManager) getSystemService(WINDOW_SERVICE);

                LayoutInflater inflater = (LayoutInflater)
                        getSystemService(LAYOUT_INFLATER_SERVICE);
                view = (ViewGroup)inflater.inflate(R.layout.main, null);

                // Built the same way as in loademote but sized differently below. These are the
                // params actually attached to the window.
                params = new WindowManager.LayoutParams( WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.FILL_PARENT);
                // Espesificar flags.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

                // Tipo de ventana 2003 = system alert, se necesitan permisos para usarlo.
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

                // Ancho y alto de la ventana.
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();

                params.width = width ;
                // For a 1280-pixel-tall display the overlay is 1280/4+50 = 370 pixels high, with y
                // = -640+50 = -590.
                params.height = height/4+50;

                params.format = PixelFormat.TRANSPARENT;
                params.x = 0;
                params.y = -height/2 + 50;


                // The overlay is added once and hidden at once. From then on, event handling only
                // toggles its visibility and never adds or removes it.
                wm.addView(view, params);

                view.setVisibility(View.GONE);


                Log.v(TAG, "onServiceConnected");

                final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
                // All event types are requested because the handlers depend on scrolls, content
                // changes, clicks, text changes and selection changes together.
                info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
                info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

                // Only these two packages deliver events after this call, so in
                // onAccessibilityEvent the non-Facebook branch sees WhatsApp events only.
                info.packageNames = new String[]  {
                        "com.whatsapp" , "com.facebook.orca"
                };

                setServiceInfo(info);
            }
        } catch (Exception e) {
            // Any failure in decryption or overlay setup is only logged, which leaves the service
            // connected but without an overlay.
            e.printStackTrace();
        }


    }
}
