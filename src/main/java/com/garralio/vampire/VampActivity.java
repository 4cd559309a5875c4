/*
 * Runs a five-step photo editing flow: pick a picture from the camera or gallery, place eye
 * overlays, place fang and mouth overlays, paint skin, then save or share. The int field state
 * holds the current step; the next button and the back key move it up or down, and initGUI
 * rebuilds the visible buttons and their listeners for that step each time it changes. Pictures
 * arrive through onActivityResult, are decoded at reduced size into workBmp by loadImage and
 * handed to the VampEditor view, which also gets first eye positions from face detection. Around
 * this flow the activity shows a banner and interstitial ads, sends analytics events, may prompt
 * for a review, and on first run in some regions asks for consent before it continues.
 */
package com.garralio.vampire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public class VampActivity extends Activity {
    /**
     * Step values for state. Code compares them with <, > and steps with ++ and --, so they must
     * stay consecutive and in this order, from SELECT_SOURCE at 0 up to SHARE_SAVE at 4.
     */
    public static final int SELECT_SOURCE = 0;
    public static final int SET_EYES = 1;
    public static final int SET_FANGS = 2;
    public static final int DRAW_SKIN = 3;
    public static final int SHARE_SAVE = 4;

    public static final boolean ENABLE_ADS = true;
   
    /**
     * Built once in onCreate and reused by every banner that newAdView creates.
     */
    private AdRequest adRequest;
    AdView adview;

    private TipDialog tips;
    
    /**
     * Current step. It is copied into VampEditor.state whenever a bitmap is handed to the editor,
     * and it is written to and read back from the saved instance state.
     */
    private int state=SELECT_SOURCE;
    
    /**
     * Overlay picker laid over editLayout, or null when none is open. itemEdit creates one only
     * while this is null, so at most one exists at a time; editDone and the back key remove it and
     * reset this to null.
     */
    private ItemEditor itemEditor=null;
    
    private Random rand=new Random();

    /**
     * Replaced by a fresh ad after each display, because showInter calls loadInter right after
     * show.
     */
    private InterstitialAd inter;

    /**
     * The private "vampireme" preferences file, which holds runcount and showtips. The
     * interstitial timestamp and the consent flag live in the default preferences instead.
     */
    private SharedPreferences sharedPref;
    
    /**
     * The order matters here: the temp file name is needed by the camera and gallery handlers, the
     * window feature must be requested before setContentView, and sharedPref must exist before
     * TipDialog and initGUI read from it. With state still at SELECT_SOURCE, the first initGUI
     * shows the start screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adRequest = new AdRequest.Builder().build();

        // Camera and gallery results are both written to this one file in the app's private files
        // directory.
        tmpImageName="myimage.jpg";
        mTempFile=getFileStreamPath(tmpImageName);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main);


        sharedPref=getSharedPreferences("vampireme", MODE_PRIVATE);
        tips=new TipDialog(this,sharedPref);
        
        initGUI();

        LinearLayout layout=(LinearLayout) findViewById(R.id.outerLayout);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The banner goes at the bottom of outerLayout, as wide as its parent and as tall as its
        // content.
        layout.addView(newAdView(),lp);

        loadInter();

        CommentNagger cn=new CommentNagger(this, sharedPref);
        int c=sharedPref.getInt("runcount", 0);
        // The prompt appears when runcount modulo 11 is 10: for counts 10, 21 and 32 it shows, for
        // 11 or 20 it does not, and never again once dismissed.
        if (!cn.wasDismissed() && (c % 11)==10) {
            cn.show();
        }

        // A bundle holds these keys only when the activity was past SELECT_SOURCE, because
        // onSaveInstanceState writes nothing on the start screen.
        if (savedInstanceState != null) {
	        state=savedInstanceState.getInt("state", SELECT_SOURCE);
	        if (state>SELECT_SOURCE) {
                // The rotation is restored before loadImage, since loadImage applies inputRotation
                // while decoding.
                inputRotation=savedInstanceState.getInt("rotate");
				View v=findViewById(R.id.editLayout);
				if (v!=null) v.setVisibility(View.VISIBLE);
				v=findViewById(R.id.startLayout);
				if (v!=null) v.setVisibility(View.GONE);
				
				VampEditor ve=(VampEditor)findViewById(R.id.editor);
				if (ve!=null) {
					// The editor's own items are restored before the picture is reloaded and the
					// buttons are rebuilt for the saved step.
					ve.loadState(savedInstanceState);
				}
				
		    	loadImage(savedInstanceState.getString("filename"));
		    	initGUI(false);
		    	ve.invalidate();
	        }
        }

        // Runs last so the consent dialog appears over the finished layout; declining it finishes
        // the activity.
        euConsent();
    }

    /**
     * Destroys any earlier banner before making its replacement. The caller adds the returned
     * view; SMART_BANNER lets the ads library fit the height to the screen.
     */
    private AdView newAdView() {
        if (adview!=null) {
            adview.destroy();
        }
        adview = new AdView(this);
        adview.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adview.setAdSize(AdSize.SMART_BANNER);
        adview.loadAd(adRequest);
        return adview;
    }

    private void initGUI() {
    	initGUI(true);
    }
    
    /**
     * Hands workBmp back to the editor, then sets up either the start screen or the edit screen
     * for the current state, and in both cases finishes by reattaching all button listeners.
     */
    private void initGUI(boolean preserveState) {
    	final VampEditor ve=(VampEditor)findViewById(R.id.editor);
    	// Skipped until a picture has been decoded; setting ve.state keeps the view's step in line
    	// with the activity's.
    	if (workBmp!=null && ve!=null) {
    		ve.setBitmap(workBmp);
    		ve.invalidate();
    		ve.state=state;
    	}

        if (state==SELECT_SOURCE) {
    		// A new picture starts unrotated, and reset clears whatever the editor held from the
    		// last picture.
    		inputRotation=0;
			View v=findViewById(R.id.startLayout);
			if (v!=null) v.setVisibility(View.VISIBLE);
			v=findViewById(R.id.editLayout);
			if (v!=null) v.setVisibility(View.GONE);
			if (ve!=null) ve.reset();
			initFB();
			CheckBox cb=(CheckBox)findViewById(R.id.showTips);
			if (cb!=null) {
				// The box defaults to checked when showtips has never been stored; each change is
				// committed at once.
				cb.setChecked(sharedPref.getBoolean("showtips", true));
				cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Editor ed=sharedPref.edit();
						ed.putBoolean("showtips", isChecked);
						ed.commit();
					}
				});
			}
        } else {
			// The listener is rebuilt on every edit-screen refresh, so its closure always refers
			// to the current editor and layout.
			final RelativeLayout relLayout=(RelativeLayout) findViewById(R.id.editLayout);
			ve.listener=new VampEditor.VampEditorListener() {
				@Override
				public void itemEdit(DrawableObject obj) {
					if (itemEditor==null) {
		    			// The list offered depends on both the step and the item: eyes by default,
		    			// fangs during SET_FANGS, and mouths for any object whose type is "mouth".
		    			// A mouth tapped during SET_FANGS therefore gets the mouth list, not the
		    			// fang list.
		    			Integer []items=eyes;
		    			if (state==SET_FANGS) {
		    				items=fangs;
		    			}
		    			if (obj.type.equals("mouth")) {
		    				items=mouths;
		    			}
						itemEditor=new ItemEditor(VampActivity.this,null , items, obj);
						// The editor view receives the picker's choices, so a selection goes
						// straight back to the item being edited.
						itemEditor.listener=ve;
						relLayout.addView(itemEditor);
					}
				}
				@Override
				public void editDone() {
					// Clearing the reference is what lets the next itemEdit call open a new
					// picker.
					relLayout.removeView(itemEditor);
					itemEditor=null;
				}
			};

    		// Every step-specific button is hidden first and only the current step's set is shown
    		// again, so no button is left over from the previous step. The next button reads
    		// "next" on every step except SHARE_SAVE, where it reads "start over".
    		findViewById(R.id.button_bar).setVisibility(View.VISIBLE);
    		findViewById(R.id.editor).setVisibility(View.VISIBLE);
    		findViewById(R.id.add_fang).setVisibility(View.GONE);
    		findViewById(R.id.add_mouth).setVisibility(View.GONE);
    		findViewById(R.id.rotate).setVisibility(View.GONE);
    		findViewById(R.id.share).setVisibility(View.GONE);
    		findViewById(R.id.save).setVisibility(View.GONE);
            findViewById(R.id.add_eye).setVisibility(View.GONE);
            findViewById(R.id.zoom).setVisibility(View.GONE);
    		findViewById(R.id.undobtn).setVisibility(View.GONE);
    		findViewById(R.id.magicbtn).setVisibility(View.GONE);
    		
    		Button bn=(Button)findViewById(R.id.next);
    		bn.setText(R.string.next);

    		if (state==SET_EYES) {
    			findViewById(R.id.add_eye).setVisibility(View.VISIBLE);
    			findViewById(R.id.rotate).setVisibility(View.VISIBLE);
    			findViewById(R.id.zoom).setVisibility(View.VISIBLE);
    		} else if (state==SET_FANGS) {
    			findViewById(R.id.add_fang).setVisibility(View.VISIBLE);
    			findViewById(R.id.add_mouth).setVisibility(View.VISIBLE);
    			findViewById(R.id.zoom).setVisibility(View.VISIBLE);
    		} else if (state==DRAW_SKIN) {
    			findViewById(R.id.undobtn).setVisibility(View.VISIBLE);
    			findViewById(R.id.magicbtn).setVisibility(View.VISIBLE);
    		} else if (state==SHARE_SAVE) {
    			findViewById(R.id.share).setVisibility(View.VISIBLE);
    			findViewById(R.id.save).setVisibility(View.VISIBLE);
    			bn.setText(R.string.start_over);
    		}

    		// TipDialog is told the step and shown on every edit-screen rebuild, including when
    		// moving back a step.
    		tips.setState(state);
    		tips.show();

    	}
    	
    	initButtons();
    }

    /**
     * Tries to open the page in its native app, passing a profile id as an extra. If that app is
     * not installed, startActivity throws ActivityNotFoundException and the page opens in a
     * browser instead.
     */
    private void initFB() {
        ImageView iv=(ImageView)findViewById(R.id.facebookView);
        if (iv!=null) {
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    try {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClassName("com.facebook.katana", "com.facebook.katana.ProfileTabHostActivity");
                        intent.putExtra("extra_user_id", 292238907516615L);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        String url="https://www.facebook.com/pages/ExamplePage/100000000000000";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                }
            });
        }
    }

    /**
     * Attaches click listeners to every button found in the layout; a missing button is skipped by
     * its null check. Because setOnClickListener replaces the previous listener, calling this on
     * each initGUI does not stack handlers. Button backgrounds are set to alpha 128 out of 255,
     * about half transparent.
     */
    private void initButtons() {
    	View b=findViewById(R.id.camera);
    	if (b!=null) {
	    	b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    EasyTracker easyTracker = EasyTracker.getInstance(VampActivity.this);
                    easyTracker.send(MapBuilder
                            .createEvent("gui",      // Event category (required)
                                    "action",  // Event action (required)
                                    "camera",   // Event label
                                    null)            // Event value
                            .build());

					// Devices without a camera get a toast instead of an intent that nothing could
					// handle.
					if (getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA)) {
						startCameraActivity();
					} else {
						Toast.makeText(VampActivity.this, R.string.nocamera, Toast.LENGTH_SHORT).show();
					}
				}
			});
    	}
    	b=findViewById(R.id.load);
    	if (b!=null) {
	    	b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    EasyTracker easyTracker = EasyTracker.getInstance(VampActivity.this);
                    easyTracker.send(MapBuilder
                            .createEvent("gui",      // Event category (required)
                                    "action",  // Event action (required)
                                    "load",   // Event label
                                    null)            // Event value
                            .build());
                    startImageActivity();
				}
			});
    	}
    	b=findViewById(R.id.next);
    	if (b!=null) {
    		b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EasyTracker easyTracker = EasyTracker.getInstance(VampActivity.this);
                    easyTracker.send(MapBuilder
                            .createEvent("gui",      // Event category (required)
                                    "action",  // Event action (required)
                                    "next",   // Event label
                                    null)            // Event value
                            .build());
                    // Advances one step until SHARE_SAVE; at SHARE_SAVE, the start-over button
                    // asks before returning to the start. Going from SET_EYES (1) to SET_FANGS (2)
                    // first places one random fang through initFangs, and only then redraws the
                    // buttons.
                    if (state<SHARE_SAVE) {
                        state++;
                        VampEditor ve=(VampEditor)findViewById(R.id.editor);
                        if (state==SET_FANGS) {
                            int bmpId=fangs[rand.nextInt(fangs.length)];
                            ve.initFangs(BitmapFactory.decodeResource(getResources(), bmpId), bmpId);
                        }

                        initGUI();

                    } else {
                        showBackConfirmDialog();
                    }
                }
            });
    	}
        if (b!=null) b.getBackground().setAlpha(128);
    	
    	b=findViewById(R.id.zoom);
    	if (b!=null) {
    		b.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    VampEditor ve=(VampEditor)findViewById(R.id.editor);
                    if (ve!=null) {
                        // toggleZoom returns the new zoom state, and the icon shows the opposite
                        // action: zoom-out while zoomed in, zoom-in otherwise.
                        boolean z=ve.toggleZoom();
                        Button b=(Button)findViewById(R.id.zoom);
                        if (b!=null) {
                            if (z)
                                b.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_zoom_out,0,0);
                            else
                                b.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_zoom_in,0,0);
                        }
                    }
                }
            });
    	}
        if (b!=null) b.getBackground().setAlpha(128);
            
    	b=findViewById(R.id.save);
    	if (b!=null) {
	    	// A single factory serves both buttons; its flag decides the title, the analytics
	    	// labels and whether a send chooser follows the save.
	    	b.setOnClickListener(makeSaveListener(false));
    	}
        if (b!=null) b.getBackground().setAlpha(128);
    	b=findViewById(R.id.share);
    	if (b!=null) {
	    	b.setOnClickListener(makeSaveListener(true));
    	}
        if (b!=null) b.getBackground().setAlpha(128);
    	
    	b=findViewById(R.id.add_fang);
    	if (b!=null) {
	    	b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    EasyTracker easyTracker = EasyTracker.getInstance(VampActivity.this);
                    easyTracker.send(MapBuilder
                            .createEvent("gui",      // Event category (required)
                                    "action",  // Event action (required)
                                    "add fang",   // Event label
                                    null)            // Event value
                            .build());

					VampEditor ve=(VampEditor)findViewById(R.id.editor);
		    		// The new item lands in the right third horizontally and the middle third
		    		// vertically. For example, 900x1200 gives x 600..899 and y 400..799. The flag
		    		// alternates with the parity of the current item count. The image is picked at
		    		// random, and its id is passed with it.
		    		int bmpId=fangs[rand.nextInt(fangs.length)];
		    		if (ve!=null) ve.addItem(workBmp.getWidth()*2/3+Math.abs(rand.nextInt())%(workBmp.getWidth()/3),
		    				workBmp.getHeight()/3+Math.abs(rand.nextInt())%(workBmp.getHeight()/3),
		    				BitmapFactory.decodeResource(getResources(), bmpId),
		    				bmpId, ve.objCount()%2!=0, "fang" );
				}
			});
    	}
        if (b!=null) b.getBackground().setAlpha(128);
    	b=findViewById(R.id.add_mouth);
    	if (b!=null) {
	    	b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    EasyTracker easyTracker = EasyTracker.getInstance(VampActivity.this);
                    easyTracker.send(MapBuilder
                            .createEvent("gui",      // Event category (required)
                                    "action",  // Event action (required)
                                    "add mouth",   // Event label
                                    null)            // Event value
                            .build());
					VampEditor ve=(VampEditor)findViewById(R.id.editor);
		    		// Mouths use the same random placement and alternating flag as fangs. Their
		    		// "mouth" type is what later makes the picker offer the mouth list.
		    		int bmpId=mouths[rand.nextInt(mouths.length)];
		    		if (ve!=null) ve.addItem(workBmp.getWidth()*2/3+Math.abs(rand.nextInt())%(workBmp.getWidth()/3),
		    				workBmp.getHeight()/3+Math.abs(rand.nextInt())%(workBmp.getHeight()/3),
		    				BitmapFactory.decodeResource(getResources(), bmpId),
		    				bmpId, ve.objCount()%2!=0, "mouth" );
				}
			});
    	}
        if (b!=null) b.getBackground().setAlpha(128);
        b=findViewById(R.id.add_eye);
        if (b!=null) {
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EasyTracker easyTracker = EasyTracker.getInstance(VampActivity.this);
                    easyTracker.send(MapBuilder
                            .createEvent("gui",      // Event category (required)
                                    "action",  // Event action (required)
                                    "add eye",   // Event label
                                    null)            // Event value
                            .build());
                    VampEditor ve=(VampEditor)findViewById(R.id.editor);
                    // Eyes use the same placement rule, with type "eye".
                    int bmpId=eyes[rand.nextInt(eyes.length)];
                    if (ve!=null) ve.addItem(workBmp.getWidth()*2/3+Math.abs(rand.nextInt())%(workBmp.getWidth()/3),
                            workBmp.getHeight()/3+Math.abs(rand.nextInt())%(workBmp.getHeight()/3),
                            BitmapFactory.decodeResource(getResources(), bmpId),
                            bmpId, ve.objCount()%2!=0, "eye" );
                }
            });
        }
        if (b!=null) b.getBackground().setAlpha(128);
    	
    	b=findViewById(R.id.undobtn);
        if (b!=null) b.getBackground().setAlpha(128);
    	if (b!=null) {
    		b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					VampEditor ve=(VampEditor)findViewById(R.id.editor);
                    EasyTracker easyTracker = EasyTracker.getInstance(VampActivity.this);
                    easyTracker.send(MapBuilder
                            .createEvent("gui",      // Event category (required)
                                    "action",  // Event action (required)
                                    "undo",   // Event label
                                    null)            // Event value
                            .build());
					// Undo is only visible during DRAW_SKIN, where it removes drawn strokes
					// through the editor.
					if (ve!=null) ve.undoDraw();
				}
			});
    	}
    	
    	b=findViewById(R.id.rotate);
        if (b!=null) b.getBackground().setAlpha(128);
    	if (b!=null) {
    		b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					VampEditor ve=(VampEditor)findViewById(R.id.editor);
					// Turns by a further 90 degrees and wraps around, so 270 becomes 0. Reloading
					// lastLoadedFile applies the new angle at decode time and reruns face
					// detection; reset first drops the items placed on the old orientation.
					inputRotation=(inputRotation+90)%360; 
					ve.reset();
					loadImage(lastLoadedFile);
				}
			});
    	}
        b=findViewById(R.id.magicbtn);
        if (b!=null) b.getBackground().setAlpha(128);
        if (b!=null) {
            b.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    VampEditor ve=(VampEditor)findViewById(R.id.editor);
                    // A random filter shown during DRAW_SKIN; noFilter in the back-key handler
                    // removes it when leaving that step.
                    ve.randomFilter();
                }
            });
        }
        if (b!=null) b.getBackground().setAlpha(128);
    	
    }

    /**
     * Name of the shared temp image. Both the camera path and the gallery fallback write to it
     * inside the private files directory.
     */
    private String tmpImageName;
    Intent intent;
    File mTempFile;

    /**
     * Empties or creates the temp file, then starts the capture intent with an output URI under
     * this app's own content authority. The result comes back under CAMERA_INTENT. On an
     * IOException the stack trace is logged and no camera is started.
     */
    protected void startCameraActivity() {
        try {
            // Creating or truncating the file here makes it exist before its URI is handed to the
            // camera app. The file stays private: the camera app writes into it through the
            // provider's URI, which the platform grants it along with this intent.
            FileOutputStream fos=openFileOutput(tmpImageName, MODE_PRIVATE);
            fos.close();
            File file = new File(getFilesDir(),tmpImageName);
            if (!file.exists()) {
                file.mkdirs();
                file.createNewFile();
            }
            // The URI names the file only by its name, so the provider serving this authority must
            // map it to the files directory used above.
            Uri outputFileUri = Uri.parse("content://com.garralio.vampire.photo/"+tmpImageName);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(intent, CAMERA_INTENT);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private void startImageActivity() {
    	mTempFile=getFileStreamPath(tmpImageName);
    	mTempFile.getParentFile().mkdirs();

    	intent=new Intent(Intent.ACTION_GET_CONTENT, null);
    	intent.setType("image/*");

    	intent.putExtra(MediaStore.EXTRA_OUTPUT,
    			Uri.fromFile(mTempFile));

    	String title = getResources().getString(R.string.load_image);

    	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());

    	startActivityForResult(Intent.createChooser(intent,title), LOAD_INTENT);
    }

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private final int CAMERA_INTENT=0;
    private final int LOAD_INTENT=1;
    /**
     * Rotation in degrees applied by loadImage: 0, 90, 180 or 270.
     */
    private int inputRotation=0;
    
    /**
     * The currently decoded picture. loadImage replaces it, add-item placement reads its size, and
     * onDestroy recycles it.
     */
    Bitmap workBmp;
    
    /**
     * Handles only RESULT_OK, so a cancelled camera or picker leaves the start screen as it was.
     * On success the edit layout is shown, state moves from SELECT_SOURCE to SET_EYES, and the
     * picture is loaded. State is raised before loadImage so that loadImage sees SET_EYES and
     * places the first pair of eyes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.i("MakeMachine","resultCode: "+resultCode);

        if (resultCode == RESULT_OK) {

    		findViewById(R.id.editLayout).setVisibility(View.VISIBLE);
    		findViewById(R.id.startLayout).setVisibility(View.GONE);
            
    		
    		if (requestCode == CAMERA_INTENT) {
        		state++;
        		loadImage(getFilesDir()+File.separator+tmpImageName);
            	initGUI();
    		} else {
    			Uri selectedImageUri = data.getData();

    			String selectedImagePath;
    			if (selectedImageUri==null) {
    				selectedImagePath = data.getAction();
    				selectedImagePath=selectedImagePath.replace("file://", "");

    			} else {
    				selectedImagePath = getPath(selectedImageUri);
    			}

    			// No file path: decode through the content resolver and store it in the temp file
    			if (selectedImagePath==null) {
    				Bitmap picked=null;
    				try {
    					picked = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);

    				} catch (FileNotFoundException e) {
    					e.printStackTrace();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    				if (picked!=null) {
        				selectedImagePath=Uri.fromFile(mTempFile).toString();
        				if (selectedImagePath!=null && selectedImagePath.startsWith("file://")) {
            				selectedImagePath=selectedImagePath.replace("file://", "");
        				}
    					File f=new File(selectedImagePath);
						try {
							FileOutputStream fos=new FileOutputStream(f);
	    					picked.compress(CompressFormat.JPEG,  90, fos);
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
    					picked.recycle();
    				}
    			}

    			// State advances only when some path was obtained. Otherwise the user is told, and
    			// initGUI shows the start layout again while state remains SELECT_SOURCE.
    			if (selectedImagePath != null) {
            		state++;

    				loadImage(selectedImagePath);
                	initGUI();    					
    			} else {
    				Toast.makeText(this, R.string.error_loading, Toast.LENGTH_LONG).show();
    				initGUI();
    			}
    		} 
        }
        
    }

    /**
     * Returns the DATA column of the first row, or null when the query yields no cursor, no such
     * column or no row.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if(cursor!=null)
        {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A missing column gives index -1, and moveToFirst returns false on an empty result;
            // either case yields null.
            if (column_index<0 || !cursor.moveToFirst()) return null;
            return cursor.getString(column_index);
        }
        else return null;
    }

    /**
     * Any entry may be drawn at random, with its own id passed for added items, so every array
     * must be non-empty.
     */
    Integer [] fangs={R.drawable.fang,R.drawable.fang4,
    		R.drawable.fang_1,R.drawable.fang_2,R.drawable.fang_3,R.drawable.fang_4,
    		R.drawable.fang_11,R.drawable.fang_12,R.drawable.fang_13,R.drawable.fang_14,
    		R.drawable.fang_22,R.drawable.fang_23,R.drawable.fang_24,
    		R.drawable.fang_31,R.drawable.fang_32,R.drawable.fang_33,
    		R.drawable.fang_41,R.drawable.fang_42,
    		R.drawable.fang5_1,R.drawable.fang5_2,R.drawable.fang5_3,R.drawable.fang5_4,
    		R.drawable.fang6_1,R.drawable.fang6_2,R.drawable.fang6_3

	};

    /**
     * Eye overlays: one is picked at random in loadImage and by the add-eye button, and the whole
     * list is offered in the picker for non-mouth items outside SET_FANGS.
     */
    Integer [] eyes={
    		R.drawable.eyes8,
    		R.drawable.eyes1,R.drawable.eyes1_2,
                R.drawable.eyes1_3,R.drawable.eyes1_4,R.drawable.eyes1_5,R.drawable.eyes1_6,R.drawable.eyes1_7,R.drawable.eyes1_8,
    		R.drawable.eyes2_4,
    		R.drawable.eyes3_1,R.drawable.eyes3_2,R.drawable.eyes3_3,
    		R.drawable.eyes5,R.drawable.eyes6_1,R.drawable.eyes6_2,
    		R.drawable.eyes6_3,R.drawable.eyes6_4,
    		R.drawable.eyes6_5,R.drawable.eyes6_6,R.drawable.eyes6_7,
    		R.drawable.eyes7_1,R.drawable.eyes7_2,R.drawable.eyes7_3,R.drawable.eyes7_4,
    		R.drawable.eyes9_1,R.drawable.eyes9_2,R.drawable.eyes9_3
    };

    /**
     * Mouth overlays: the add-mouth button draws from this list, and the picker offers it for any
     * "mouth" item.
     */
    Integer [] mouths={
            R.drawable.mouth10,R.drawable.mouth9,
            R.drawable.mouth8,R.drawable.mouth7,R.drawable.mouth6,R.drawable.mouth5,R.drawable.mouth4,R.drawable.mouth3,
            R.drawable.mouth1,R.drawable.mouth2,
    };
    
	/**
	 * Path of the last picture that decoded successfully. The rotate button reloads it and
	 * onSaveInstanceState stores it; a failed load sets it to "".
	 */
	private String lastLoadedFile;
    
    /**
     * Decodes the file in two passes: first only its bounds, then the pixels at a reduced size. It
     * then rotates if needed, gives the bitmap to the editor, and seeds the eye positions from
     * face detection. On failure it returns state to SELECT_SOURCE, and each caller's following
     * initGUI then shows the start screen.
     */
    protected void loadImage(String filename) {

        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.send(MapBuilder
                .createEvent("gui",      // Event category (required)
                        "action",  // Event action (required)
                        "load img",   // Event label
                        null)            // Event value
                .build());

		final Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, bounds);
		// When the bounds pass cannot read the file, outWidth stays at zero or below and
		// inJustDecodeBounds stays true, so the second decode returns null and the failure branch
		// runs.
		if (bounds.outWidth > 0) {
			// The longer side picks the sample size: 4000x3000 gives 4000/1000+1 = 5, and 800x2500
			// gives 2500/1000+1 = 3. A square 3000x3000 goes to the height branch and gets 4,
			// while 1000x1000 is not reduced because 1000 is not above 1000.
			if (bounds.outWidth > bounds.outHeight && bounds.outWidth > 1000) {
				bounds.inSampleSize = (bounds.outWidth / 1000) + 1;
			} else if (bounds.outHeight > 1000) {
				bounds.inSampleSize = (bounds.outHeight / 1000) + 1;
			}
			bounds.inJustDecodeBounds = false;
		}
		// RGB_565 uses 2 bytes per pixel instead of 4, and it is the format the platform
		// FaceDetector works on.
		bounds.inPreferredConfig=Bitmap.Config.RGB_565;

		final Bitmap tmp=BitmapFactory.decodeFile(filename, bounds);
		// Rotating builds a new bitmap with filtering, after which the unrotated decode is
		// recycled.
		if (inputRotation!=0 && tmp!=null) {
			Matrix matrix=new Matrix();
			matrix.postRotate(inputRotation);
			workBmp = Bitmap.createBitmap(tmp,0,0,tmp.getWidth(),tmp.getHeight(),matrix,true);
			tmp.recycle();
		} else {
			workBmp=tmp;
		}

    	if (workBmp!=null) {
            VampEditor ve=(VampEditor)findViewById(R.id.editor);
        	lastLoadedFile=filename;
        	if (ve!=null) {
        		ve.setBitmap(workBmp);
        		ve.invalidate();
        		ve.state=state;
        	}
        	// Detection runs on a half-size copy, and its coordinates are doubled back. For
        	// example, a midpoint of (200,150) and an eye distance of 60 in the copy give eyes at
        	// (340,300) and (460,300) in workBmp, an xdiff of 120.
        	int scaleFactor=2;
        	Bitmap scaled=Bitmap.createScaledBitmap(workBmp, workBmp.getWidth()/scaleFactor, workBmp.getHeight()/scaleFactor, true);
        	int xdiff=0;
        	if (scaled != null) {
	            // Looks for at most one face; only face[0] is read.
	            FaceDetector fd= new FaceDetector(scaled.getWidth(),scaled.getHeight(),1);
	            FaceDetector.Face []face=new FaceDetector.Face[1];
	            int cnt=fd.findFaces(scaled, face);
	            if (cnt>0) {
	            	PointF cp=new PointF();
	            	face[0].getMidPoint(cp);
		            if (ve!=null) {
			            ve.eyePos[0].set(cp.x*scaleFactor-face[0].eyesDistance()*scaleFactor/2, cp.y*scaleFactor);
			            ve.eyePos[1].set(cp.x*scaleFactor+face[0].eyesDistance()*scaleFactor/2, cp.y*scaleFactor);
			            xdiff=(int)(ve.eyePos[1].x-ve.eyePos[0].x);
		            }
	            } 
        	}
        	// No usable face found: fall back to default eye positions
        	if (xdiff<40 && ve!=null) {
                // An xdiff under 40 pixels, including 0 when no face was found, counts as
                // unusable. For a 900x1200 picture the defaults are then (300,400) and (600,400).
                ve.eyePos[0].set(workBmp.getWidth()/3, workBmp.getHeight()/3);
                ve.eyePos[1].set(workBmp.getWidth()*2/3, workBmp.getHeight()/3);
	        }
            // Starting eyes are placed only on SET_EYES; at later steps, the items restored from
            // the bundle are used instead. The absolute value of the remainder keeps the index
            // within 0..length-1.
            if (state==SET_EYES && ve!=null) {

                int bmpId=eyes[Math.abs(rand.nextInt()%eyes.length)];
                ve.initEyes(BitmapFactory.decodeResource(getResources(), bmpId), bmpId);
            }

        } else {
            easyTracker.send(MapBuilder
                            .createEvent("gui",      // Event category (required)
                                    "action",  // Event action (required)
                                    "load img fail",   // Event label
                                    null)            // Event value
                            .build()
            );

            Toast.makeText(this, R.string.error_loading, Toast.LENGTH_LONG).show();
            // The caller's initGUI then shows the start screen, and the cleared path keeps a stale
            // file from being saved or rotated.
            state = SELECT_SOURCE;
            lastLoadedFile="";
    	}
    }

    /**
     * The back key is handled in order of priority: first close an open picker (and possibly show
     * an interstitial), then step back, and only on the start screen finish the activity. Leaving
     * SET_EYES would discard the picture, so it asks first. Leaving DRAW_SKIN removes any random
     * filter. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
        	if (itemEditor!=null) {
    			RelativeLayout relLayout=(RelativeLayout) findViewById(R.id.editLayout);
    			if (relLayout!=null) {
					relLayout.removeView(itemEditor);
					itemEditor=null;
    			}

                showInter();

    			return true;
        	}
            if (state>SELECT_SOURCE) {

            	if (state==SET_EYES) {
            		showBackConfirmDialog();
            		return true;
            	} else if (state==DRAW_SKIN) {
    				VampEditor ve=(VampEditor)findViewById(R.id.editor);
    				ve.noFilter();
            	}
            	
            	// One step back, for example from SHARE_SAVE (4) to DRAW_SKIN (3), with the
            	// buttons redrawn for that step.
            	state--;
            	initGUI();
	            return true;
            }
            
        	finish();            
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Asks before returning to the start screen. It is used by back at SET_EYES and by start over
     * at SHARE_SAVE. Yes resets state, frees the editor's data, swaps the layouts and may show an
     * interstitial; No leaves everything unchanged.
     */
    private void showBackConfirmDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(VampActivity.this);
        alert.setMessage(R.string.go_back);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                state=SELECT_SOURCE;
				VampEditor ve=(VampEditor)findViewById(R.id.editor);
				if (ve!=null) ve.cleanUp();
				findViewById(R.id.editLayout).setVisibility(View.GONE);
				findViewById(R.id.startLayout).setVisibility(View.VISIBLE);
            	initFB();
				initGUI();
                showInter();
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    /**
     * Each call builds a new InterstitialAd with its own request, so one that has been shown is
     * never reused. The listener overrides only call through to the base class.
     */
    private void loadInter() {
        inter=new InterstitialAd(this);
        inter.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        inter.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest.Builder builder=new AdRequest.Builder();

        AdRequest adRequest = builder.build();
        inter.loadAd(adRequest);
    }

    /**
     * Shows an interstitial only if one has loaded and more than 30 seconds have passed since the
     * last one, as stored under "lastinter". Example: last at 100000 ms and now 125000 ms gives
     * 125000 > 130000, false, so nothing is shown. After showing, it preloads the next one and
     * stores the time.
     */
    public void showInter() {
        if (inter!=null && inter.isLoaded()) {
            long now=System.currentTimeMillis();
            Log.i("showInter","Loaded");
            if (now>PreferenceManager.getDefaultSharedPreferences(this).getLong("lastinter", 0)+30*1000) {
                inter.show();
                loadInter();
                Editor ed=PreferenceManager.getDefaultSharedPreferences(this).edit();
                ed.putLong("lastinter", now);
                ed.commit();
            } else {
                Log.i("showInter","Out of threshold");
            }
        } else {
            Log.i("showInter","Not Loaded");
        }
    }
    
    /* When the screen is rotated the Activity in Android is destroyed. To avoid
     * having to re-instantiate the visible objects, we want to save the state and
     * re-load the objects: */
    @Override
    protected void onSaveInstanceState(Bundle os) {
    	// The keys mirror what onCreate reads back. On the start screen nothing is saved, so state
    	// defaults to SELECT_SOURCE after recreation.
    	if (state>SELECT_SOURCE) {
    		os.putString("filename", lastLoadedFile);
    		os.putInt("rotate", inputRotation);
    		os.putInt("state", state);
			VampEditor ve=(VampEditor)findViewById(R.id.editor);
			if (ve!=null) ve.saveState(os);
    	}
        super.onSaveInstanceState(os);
    }

    /**
     * Paired with onStop so the analytics tracker sees this activity's visible period.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.activityStop(this);
    }

    private View.OnClickListener makeSaveListener(final boolean share) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(VampActivity.this);
                String title=getResources().getString(R.string.save);
                if (share) {
                    title=getResources().getString(R.string.share);
                }
                title+=": "+getResources().getString(R.string.entername);
                alert.setTitle(title);

                // Set an EditText view to get user input
                final EditText input = new EditText(VampActivity.this);
                alert.setView(input);

                // The confirm button is labelled save even in share mode; the share flag only
                // changes the title and what follows the save.
                alert.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        VampEditor editor=(VampEditor)findViewById(R.id.editor);
                        if (share) {
                            EasyTracker easyTracker = EasyTracker.getInstance(VampActivity.this);
                            easyTracker.send(MapBuilder
                                            .createEvent("gui",      // Event category (required)
                                                    "action",  // Event action (required)
                                                    "save and share",   // Event label
                                                    null)            // Event value
                                            .build()
                            );
                        } else {
                            EasyTracker easyTracker = EasyTracker.getInstance(VampActivity.this);
                            easyTracker.send(MapBuilder
                                            .createEvent("gui",      // Event category (required)
                                                    "action",  // Event action (required)
                                                    "save",   // Event label
                                                    null)            // Event value
                                            .build()
                            );

                        }
                        String sn=editor.saveBitmap(input.getText().toString());
                        if (sn!=null && sn.length()>0) {
                            Toast.makeText(VampActivity.this, getResources().getString(R.string.savedas)+" "+sn, Toast.LENGTH_SHORT).show();

                            if (share) {
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("image/jpeg");
                                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+sn.replace(" ", "%20")));
                                share.putExtra(Intent.EXTRA_TITLE, input.getText().toString());
                                startActivity(Intent.createChooser(share, getResources().getString(R.string.sharepicture)));
                                EasyTracker easyTracker = EasyTracker.getInstance(VampActivity.this);
                                easyTracker.send(MapBuilder
                                                .createEvent("gui",      // Event category (required)
                                                        "action",  // Event action (required)
                                                        "shared",   // Event label
                                                        null)            // Event value
                                                .build()
                                );
                            }
                        } else {
                            Toast.makeText(VampActivity.this, getResources().getString(R.string.savedas)+" "+sn, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Cancel only records an analytics event; nothing is saved.
                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (share) {
                            EasyTracker easyTracker = EasyTracker.getInstance(VampActivity.this);
                            easyTracker.send(MapBuilder
                                            .createEvent("gui",      // Event category (required)
                                                    "action",  // Event action (required)
                                                    "save and share cancel",   // Event label
                                                    null)            // Event value
                                            .build()
                            );
                        } else {
                            EasyTracker easyTracker = EasyTracker.getInstance(VampActivity.this);
                            easyTracker.send(MapBuilder
                                            .createEvent("gui",      // Event category (required)
                                                    "action",  // Event action (required)
                                                    "save cancel",   // Event label
                                                    null)            // Event value
                                            .build()
                            );
                        }
                        // Canceled.
                    }
                });

                alert.show();
            }
        };
    }

    /**
     * Frees the picture, the editor's data and the banner. The isRecycled check avoids recycling a
     * bitmap twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (workBmp!=null && !workBmp.isRecycled()) {
            workBmp.recycle();
        }
        VampEditor ve=(VampEditor)findViewById(R.id.editor);
        if (ve!=null) ve.cleanUp();
        if (adview!=null) adview.destroy();
    }
    /**
     * Shows a consent dialog when showCookieHint says it is needed. Accept stores termsAccepted in
     * the default preferences. Any dialog button also dismisses it, so choosing details opens the
     * policy page and then, with the flag still unset, the dismiss listener finishes this
     * activity.
     */
    private void euConsent() {
        if (showCookieHint()) {
            AlertDialog alertDialog = new AlertDialog.Builder(VampActivity.this).create();
            alertDialog.setTitle(R.string.eu_title);
            alertDialog.setMessage(getResources().getString(R.string.eu_text));
            alertDialog.setButton(getResources().getString(R.string.eu_details), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/android_privacy.txt"));
                    startActivity(browserIntent);
                }
            });
            alertDialog.setButton2(getResources().getString(R.string.eu_accept), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Editor editor = PreferenceManager.getDefaultSharedPreferences(VampActivity.this)
                            .edit();
                    editor.putBoolean("termsAccepted", true);
                    editor.commit();
                }
            });

            alertDialog.setOnDismissListener(new OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if (!PreferenceManager.getDefaultSharedPreferences(VampActivity.this)
                            .getBoolean("termsAccepted", false)) {
                        finish();
                    }
                }
            });
            alertDialog.show();
        }
    }
    /**
     * Returns false once consent is stored. Otherwise it returns true at the first hint of a
     * listed region: the SIM country, then the network country on non-CDMA phones, then a time
     * zone ID containing "euro" or "europe". Any exception, or a time zone ID shorter than 10
     * characters, also ends in true. For example, SIM "us", network "us" and zone
     * "America/New_York" give false, while zone "UTC" gives true.
     */
    boolean showCookieHint() {
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("termsAccepted", false)) {
            return false;
        } else {
            // Two-letter country codes, compared without regard to case with the upper-cased SIM
            // or network code.
            List<String> list = new ArrayList<String>();
            list.add("AT");
            list.add("BE");
            list.add("BG");
            list.add("HR");
            list.add("CY");
            list.add("CZ");
            list.add("DK");
            list.add("EE");
            list.add("FI");
            list.add("FR");
            list.add("GF");
            list.add("PF");
            list.add("TF");
            list.add("DE");
            list.add("GR");
            list.add("HU");
            list.add("IE");
            list.add("IT");
            list.add("LV");
            list.add("LT");
            list.add("LU");
            list.add("MT");
            list.add("NL");
            list.add("PL");
            list.add("PT");
            list.add("RO");
            list.add("SK");
            list.add("SI");
            list.add("ES");
            list.add("SE");
            list.add("ES");
            list.add("GB");

            boolean error = false;

            String TAG = "eucheck";
            try {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                String simCountry = tm.getSimCountryIso();

                // Only a code of exactly two characters is compared; an empty or null one falls
                // through to the next check.
                if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                    simCountry = simCountry.toUpperCase();

                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).equalsIgnoreCase(simCountry)) { // country is in EU
                            Log.i(TAG, "is EU User (sim)");
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                error = true;
            }

            try {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // On CDMA phones the network country is not checked, so the decision falls to the
                // time zone checks.
                if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                    String networkCountry = tm.getNetworkCountryIso();

                    if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                        networkCountry = networkCountry.toUpperCase();

                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).equalsIgnoreCase(networkCountry)) { // country is in EU
                                Log.i(TAG, "is EU User (net)");
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                error = true;
            }

            try {

                String strCurrentTimeZone = TimeZone.getDefault().getID().toLowerCase();

                // A zone like "europe/paris" (12 characters) contains "euro" and returns true. A
                // zone under 10 characters marks an error instead, and that error later makes the
                // method return true.
                if (strCurrentTimeZone.length() >= 10) {
                    if (strCurrentTimeZone.contains("euro")) {

                        Log.i(TAG, "is EU User (time)");
                        return true;
                    }
                } else {
                    // a problem occured
                    error = true;
                }

            } catch (Exception e) {
                error = true;
            }

            try {

                String strCurrentTimeZone = TimeZone.getDefault().getID().toLowerCase();

                if (strCurrentTimeZone.length() >= 10) {
                    if (strCurrentTimeZone.contains("europe")) {

                        Log.i(TAG, "is EU User (time) "+strCurrentTimeZone);
                        return true;
                    }
                } else {
                    // a problem occured
                    error = true;
                }

            } catch (Exception e) {
                error = true;
            }





            // Any check that failed or could not decide leads to showing the consent dialog rather
            // than skipping it.
            if (error) {
                Log.i(TAG, "is EU User (err)");

                return true;
            }
            return false;
        }
    }
}
