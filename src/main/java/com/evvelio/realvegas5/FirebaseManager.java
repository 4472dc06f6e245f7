/*
 * Connects the Cocos2d-x JavaScript layer to Firebase Realtime Database, Firebase Analytics and
 * the instance-ID token. Database listeners turn each snapshot into JSON with Gson, wrap that JSON
 * as a JavaScript string literal, and post an evalString call to the GL thread. Those calls target
 * FirebaseManager.* handlers or Native.callback(id, ...). All state is static and shared. init()
 * must run first, because the listener and value methods use gson and savedListeners. setUserValue
 * writes under userRef, so initUserListener must run before it. pauseConnection and
 * resumeConnection detach and reattach every tracked listener, and pausing happens only after
 * setInitialized.
 */
package com.evvelio.realvegas5;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseManager {
	private static Log log = new Log("FirebaseManager");
	private static Gson gson;

	private static FirebaseAnalytics analytics;

	/**
	 * Maps each database path to the listener that addValueListener attached there.
	 * pauseConnection, resumeConnection and removeValueListener use it. Adding a second listener
	 * for the same path replaces the stored entry.
	 */
	private static Map<String, ValueEventListener> savedListeners;

	private static ValueEventListener userListener;
	private static DatabaseReference userRef;

	/**
	 * setUserValue sets this and its completion callback clears it. While it is true, the user
	 * listener drops every update, including the local echo of the write.
	 */
	private static boolean skipOnValueCallback;


	public static void init() {
		log.method();

		gson = new Gson();
		savedListeners = new HashMap<String, ValueEventListener>();

		analytics = FirebaseAnalytics.getInstance(AppActivity.instance);
	}

	/**
	 * Set by setInitialized and cleared by pauseConnection. It gates both pausing and device-token
	 * notifications, and resumeConnection does not set it again.
	 */
	private static boolean initialized;

	private static DatabaseReference connectedRef;
	private static ValueEventListener connectedListener;

	private static DatabaseReference serverTimeOffsetRef;
	private static ValueEventListener serverTimeOffsetListener;

	public static void initConnectionListener() {
		log.method();

		// ".info/connected" is a Firebase location that reports whether this client currently has
		// a connection.
		connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
		connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				log.method();

				boolean value;
				// Unboxing a null Boolean throws NullPointerException, so a missing value counts
				// as disconnected.
				try {
					value = dataSnapshot.getValue(Boolean.class);
				} catch (NullPointerException e) {
					e.printStackTrace();
					value = false;
				}

				log.d("connected: " + value);

				final boolean connected = value;
				// Firebase callbacks do not run on the Cocos2d-x GL thread, so the evalString call
				// is posted there.
				AppActivity.instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// The boolean goes in as quoted text, so the JavaScript side receives the
						// string 'true' or 'false'.
						Cocos2dxJavascriptJavaBridge.evalString("FirebaseManager.onConnectionChanged('" + connected + "')");
					}
				});
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				log.e("connected onCancelled: " + databaseError.getMessage());
			}
		});
	}

	public static void initServerTimeOffsetListener() {
		log.method();

		// ".info/serverTimeOffset" holds the estimated difference, in milliseconds, between the
		// server clock and the local clock.
		serverTimeOffsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset");
		serverTimeOffsetListener = serverTimeOffsetRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				log.method();

				final String offset = dataSnapshot.getValue(Long.class).toString();
				log.d("offset: " + offset);

				AppActivity.instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// The offset goes in as quoted text; for example, -120 arrives as the
						// string '-120'.
						Cocos2dxJavascriptJavaBridge.evalString("FirebaseManager.onServerTimeOffsetChanged('" + offset + "')");
					}
				});
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				log.e("serverTimeOffset onCancelled: " + databaseError.getMessage());
			}
		});
	}

	public static void initUserListener(String path) {
		log.method();
		log.d("key: " + path);

		// A callbackId of 0 means no Native.callback is ever sent.
		initUserListener(path, 0);
	}

	public static void initUserListener(String path, final int callbackId) {
		log.method();
		log.d("key: " + path);
		log.d("callbackId: " + callbackId);

		// Overwrites the stored reference and listener that removeUserListener, setUserValue and
		// pause/resume act on.
		userRef = FirebaseDatabase.getInstance().getReference(path);
		userListener = userRef.addValueEventListener(new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				log.method();
				log.d("dataSnapshot: " + dataSnapshot);
				log.d("skipOnValueCallback: " + skipOnValueCallback);

				if (skipOnValueCallback) {
					return;
				}

				// A missing node becomes "", which Gson encodes as a quoted empty string, so
				// JavaScript receives the JSON text of an empty string. For example, a map
				// {coins=10} becomes {"coins":10}. toJsString then turns that into the literal
				// "{\"coins\":10}", so the JavaScript handler gets JSON text to parse.
				Object value = dataSnapshot.exists() ? dataSnapshot.getValue() : "";
				log.d("data: " + value);

				final String dataJson = gson.toJson(value);
				log.d("dataJson: " + dataJson);

				AppActivity.instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString("FirebaseManager.onUserDataChanged(" + toJsString(dataJson) + ")");
						// This runs on every change that is not skipped, not only the first, and
						// true reports success.
						if (callbackId > 0) {
							Cocos2dxJavascriptJavaBridge.evalString("Native.callback(" + callbackId + ", true)");
						}
					}
				});
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				log.e("userRef onCancelled: " + databaseError.getMessage());

				AppActivity.instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// A cancelled listener reports failure to the waiting callback.
						if (callbackId > 0) {
							Cocos2dxJavascriptJavaBridge.evalString("Native.callback(" + callbackId + ", false)");
						}
					}
				});
			}
		});
	}

	/**
	 * Gson encodes a String as a quoted, escaped string literal, which is valid inside JavaScript
	 * source; for example, a"b becomes "a\"b".
	 */
	private static String toJsString(String text) {
		return gson.toJson(text);
	}

	public static void removeUserListener() {
		log.method();

		// Needs an earlier initUserListener; it drops both references once the listener is
		// detached.
		userRef.removeEventListener(userListener);
		userRef = null;
		userListener = null;
	}

	public static void setInitialized() {
		log.method();

		initialized = true;
	}

	private static boolean wasPaused;

	/**
	 * The ref and listener objects are kept, and savedListeners keeps its entries, so
	 * resumeConnection can attach the same listeners again.
	 */
	public static void pauseConnection() {
		log.method();
		log.d("initialized: " + initialized);

		if (!initialized) {
			return;
		}

		wasPaused = true;
		initialized = false;

		log.d("connectedRef: " + connectedRef);
		log.d("connectedListener: " + connectedListener);
		if (connectedRef != null) {
			connectedRef.removeEventListener(connectedListener);
		}

		log.d("serverTimeOffsetRef: " + serverTimeOffsetRef);
		log.d("serverTimeOffsetListener: " + serverTimeOffsetListener);
		if (serverTimeOffsetRef != null) {
			serverTimeOffsetRef.removeEventListener(serverTimeOffsetListener);
		}

		log.d("userRef: " + userRef);
		log.d("userListener: " + userListener);
		if (userRef != null) {
			userRef.removeEventListener(userListener);
		}

		FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
		for (Map.Entry<String, ValueEventListener> entry : savedListeners.entrySet()) {
			String key = entry.getKey();
			ValueEventListener listener = entry.getValue();

			log.d("savedListeners key: " + key);
			log.d("savedListeners value: " + listener);

			// A fresh reference to the same path is enough, because removal matches on the
			// listener registered at that location.
			DatabaseReference ref = firebaseDatabase.getReference(key);
			ref.removeEventListener(listener);
		}
	}

	public static void resumeConnection() {
		log.method();
		log.d("wasPaused: " + wasPaused);

		// Resuming does nothing unless a pause actually detached the listeners. Firebase fires
		// each reattached listener again with the current value.
		if (!wasPaused) {
			return;
		}

		wasPaused = false;

		log.d("connectedRef: " + connectedRef);
		log.d("connectedListener: " + connectedListener);
		if (connectedRef != null) {
			connectedRef.addValueEventListener(connectedListener);
		}

		log.d("serverTimeOffsetRef: " + serverTimeOffsetRef);
		log.d("serverTimeOffsetListener: " + serverTimeOffsetListener);
		if (serverTimeOffsetRef != null) {
			serverTimeOffsetRef.addValueEventListener(serverTimeOffsetListener);
		}

		log.d("userRef: " + userRef);
		log.d("userListener: " + userListener);
		if (userRef != null) {
			userRef.addValueEventListener(userListener);
		}

		FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
		for (Map.Entry<String, ValueEventListener> entry : savedListeners.entrySet()) {
			String key = entry.getKey();
			ValueEventListener listener = entry.getValue();

			log.d("savedListeners key: " + key);
			log.d("savedListeners value: " + listener);

			DatabaseReference ref = firebaseDatabase.getReference(key);
			ref.addValueEventListener(listener);
		}
	}

	public static void setUserValue(String path, String data, String type) {
		log.method();
		log.d("key: " + path);
		log.d("value: " + data);
		log.d("type: " + type);

		// Converts the text to the declared type. A non-numeric "int" or "double" throws
		// NumberFormatException. "object" parses JSON into a map whose numbers Gson reads as
		// Double, so {"a":1} stores 1.0. "undefined" writes null, which deletes the node, and an
		// unknown type writes nothing.
		Object value = null;
		if (type.equals("int")) {
			value = Integer.valueOf(data);
		} else if (type.equals("double")) {
			value = Double.valueOf(data);
		} else if (type.equals("boolean")) {
			value = Boolean.valueOf(data);
		} else if (type.equals("string")) {
			value = data;
		} else if (type.equals("object")) {
			value = new Gson().fromJson(data, new TypeToken<HashMap<String, Object>>() {
			}.getType());
		} else if (type.equals("undefined")) {
			value = null;
		} else {
			log.e("type not handled");
			return;
		}

		// Set before the write so that the user listener ignores its own echo. The completion
		// callback clears it whether or not the write failed.
		skipOnValueCallback = true;

		// The path is relative to the node set by initUserListener.
		DatabaseReference ref = userRef.child(path);
		ref.setValue(value, new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(DatabaseError databaseError, DatabaseReference databaseRef) {
				log.method();

				if (databaseError != null) {
					log.e("error: " + databaseError.getMessage());
				}

				skipOnValueCallback = false;
			}
		});
	}

	public static void setValue(String path, String data, String type) {
		setValue(path, data, type, 0);
	}

	/**
	 * Writes to an absolute path from the database root. It calls back once the write completes,
	 * with no argument and even on error.
	 */
	public static void setValue(String path, String data, String type, final int callbackId) {
		log.method();
		log.d("key: " + path);
		log.d("value: " + data);
		log.d("type: " + type);
		log.d("callbackId: " + callbackId);

		Object value = null;
		if (type.equals("int")) {
			value = Integer.valueOf(data);
		} else if (type.equals("double")) {
			value = Double.valueOf(data);
		} else if (type.equals("boolean")) {
			value = Boolean.valueOf(data);
		} else if (type.equals("string")) {
			value = data;
		} else if (type.equals("object")) {
			value = new Gson().fromJson(data, new TypeToken<HashMap<String, Object>>() {
			}.getType());
		} else if (type.equals("undefined")) {
			value = null;
		} else {
			log.e("type not handled");
			return;
		}

		FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
		DatabaseReference ref = firebaseDatabase.getReference(path);
		ref.setValue(value, new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(DatabaseError databaseError, DatabaseReference databaseRef) {
				log.method();

				if (databaseError != null) {
					log.e("error: " + databaseError.getMessage());
				}

				if (callbackId > 0) {
					AppActivity.instance.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxJavascriptJavaBridge.evalString("Native.callback(" + callbackId + ")");
						}
					});
				}
			}
		});
	}

	/**
	 * Reads once. A missing node gives the JSON of an empty string, and a cancel sends no
	 * callback.
	 */
	public static void loadValue(String path, final int callbackId) {
		log.method();
		log.d("key: " + path);
		log.d("callbackId: " + callbackId);

		FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
		DatabaseReference ref = firebaseDatabase.getReference(path);
		ref.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				log.method();
				log.d("dataSnapshot: " + dataSnapshot);

				Object value = dataSnapshot.exists() ? dataSnapshot.getValue() : "";
				log.d("data: " + value);

				final String dataJson = gson.toJson(value);
				log.d("dataJson: " + dataJson);

				AppActivity.instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString("Native.callback(" + callbackId + ", " + toJsString(dataJson) + ")");
					}
				});
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				log.e("ref onCancelled: " + databaseError);
			}
		});
	}

	/**
	 * Unlike loadValue, a missing node sends nothing at all. The listener is stored so it can
	 * later be removed or paused.
	 */
	public static void addValueListener(String path, final int callbackId) {
		log.method();
		log.d("key: " + path);

		FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
		DatabaseReference ref = firebaseDatabase.getReference(path);
		ValueEventListener listener = ref.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				log.method();
				log.d("dataSnapshot: " + dataSnapshot);

				if (!dataSnapshot.exists()) {
					return;
				}

				Object value = dataSnapshot.getValue();
				log.d("data: " + value);

				final String dataJson = gson.toJson(value);
				log.d("dataJson: " + dataJson);

				AppActivity.instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString("Native.callback(" + callbackId + ", " + toJsString(dataJson) + ")");
					}
				});
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				log.e("ref onCancelled: " + databaseError.getMessage());
			}
		});

		log.d("listener: " + listener);
		savedListeners.put(path, listener);
		log.d("savedListeners: " + savedListeners);
	}

	public static void removeValueListener(String path) {
		log.method();
		log.d("key: " + path);

		FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
		DatabaseReference ref = firebaseDatabase.getReference(path);

		// A path with no stored listener is ignored.
		ValueEventListener listener = savedListeners.get(path);
		log.d("listener: " + listener);
		if (listener != null) {
			ref.removeEventListener(listener);
			savedListeners.remove(path);
		}
	}

	public static String getDeviceToken() {
		String token = FirebaseInstanceId.getInstance().getToken();
		// A null token becomes "" so that the JavaScript side always gets a string.
		return token != null ? token : "";
	}

	public static void onDeviceTokenUpdated() {
		log.method();

		// The notification is suppressed until setInitialized, and again after a pause.
		if (!FirebaseManager.initialized) {
			return;
		}

		AppActivity.instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("FirebaseManager.onDeviceTokenUpdated()");
			}
		});
	}

	/**
	 * Looks in the default preferences first. If the ID is not there, it copies one from the
	 * activity's private preferences. Failing both, it generates a new one. commit() writes
	 * synchronously, so later calls find the stored ID.
	 */
	public static String getGuestUserId() {
		log.method();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppActivity.instance);
		String guestUserId = sharedPreferences.getString("guestUserId", null);
		log.d("guestUserId: " + guestUserId);

		if (guestUserId != null) {
			return guestUserId;
		} else {
			String oldGuestUserId = AppActivity.instance.getPreferences(Context.MODE_PRIVATE).getString("guestUserId", null);
			log.d("guestUserId(old): " + oldGuestUserId);
			if (oldGuestUserId != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("guestUserId", oldGuestUserId);
				editor.commit();
				return oldGuestUserId;
			}
		}

		// nextInt(900)+100 gives 100 to 999, always three digits; for example, 457 appends "457"
		// to the timestamp text.
		int rand = new Random().nextInt(900) + 100;
		guestUserId = Utils.getTimestamp() + String.valueOf(rand);
		log.d("guestUserId: " + guestUserId);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("guestUserId", guestUserId);
		editor.commit();

		return guestUserId;
	}

	public static void trackEvent(String name) {
		log.method();
		log.d("name: " + name);

		// Unlike the other track methods, this creates the analytics instance itself when init has
		// not run. It returns silently when no activity exists.
		if (analytics == null) {
			if (AppActivity.instance != null) {
				analytics = FirebaseAnalytics.getInstance(AppActivity.instance);
			} else {
				return;
			}
		}

		analytics.logEvent(name, null);
	}

	public static void trackLevelUp(int level) {
		log.method();
		log.d("level: " + level);

		Bundle bundle = new Bundle();
		bundle.putInt("level", level);
		analytics.logEvent("level_up", bundle);
	}

	public static void trackInterstitialAppeared(String provider, String placement) {
		log.method();
		log.d("provider: " + provider);
		log.d("placement: " + placement);

		Bundle bundle = new Bundle();
		bundle.putString("provider", provider);
		bundle.putString("placement", placement);
		analytics.logEvent("interstitial_appeared", bundle);
	}

	public static void trackInterstitialClicked(String provider, String placement) {
		log.method();
		log.d("provider: " + provider);
		log.d("placement: " + placement);

		Bundle bundle = new Bundle();
		bundle.putString("provider", provider);
		bundle.putString("placement", placement);
		analytics.logEvent("interstitial_clicked", bundle);
	}

	public static void trackPurchase(String productId, int price, String jsonString) {
		log.method();
		log.d("productId: " + productId);
		log.d("price: " + price);
		log.d("jsonString: " + jsonString);

		Bundle bundle = new Bundle();
		bundle.putString("productId", productId);
		bundle.putInt("value", price);

		// If the JSON does not parse or a key is missing, the event is still logged without the
		// scene and popup fields. A sceneName read before the failure is kept.
		try {
			JSONObject json = new JSONObject(jsonString);
			bundle.putString("sceneName", json.getString("sceneName"));
			bundle.putString("popupName", json.getString("popupName"));
		} catch (JSONException e) {
			log.e("trackPurchase exception: " + e.getMessage());
		}

		log.d("bundle:");
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			log.d(key + " = " + bundle.get(key));
		}

		analytics.logEvent("in_app_purchase2", bundle);
	}
}
