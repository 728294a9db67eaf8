/*
 * Bridges Android MediaRouter discovery of Cast devices into Twonky local renderer registrations,
 * one per Cast device, keyed by the device id in mFoundDevices. The constructor checks the
 * receiver app option and builds the selector and callback. startService then obtains the router
 * on the UI thread and registers the callback with active discovery, and stopService undoes that
 * and destroys every registration. Router events go to private helpers that post to the main
 * looper and start an AsyncTask. On SDK 11 and later these tasks run one at a time, in posting
 * order, on the single thread of mExecutor. startService must run before stopService, because only
 * startService assigns mRouter.
 */
package com.pv.twonky.localrenderer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import android.text.TextUtils;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.images.WebImage;
import com.pv.twonky.localrenderer.android.GoogleCastLdmr;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.mediacontrol.IconInfo;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.util.Log;
import com.pv.util.ThreadUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
  * Discovers Chromecast devices on the local network and exposes each of them as a Twonky LDMR.
  */
public class GoogleCastService {
    private final String TAG = GoogleCastService.class.getSimpleName();

	private MediaRouter mRouter;
	private MediaRouteSelector mSelector;
	private MediaRouter.Callback mCallback;
    /**
     * Maps a CastDevice id to the registration of the GoogleCastLdmr created for it. Entries are
     * added, updated and removed from inside the background tasks below.
     */
    private final Map<String, LocalRenderer.Registration> mFoundDevices = new HashMap<String, LocalRenderer.Registration>(); 
    /**
     * With executeOnExecutor, this single thread runs every add, update, remove and clear task in
     * the order it was queued, so those map changes don't interleave with one another.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Stays null when the receiver app id option is unset, because the constructor returns before
     * assigning it.
     */
    private Context mContext = null;
    private String mUserAgent = "";


    public GoogleCastService(Object aContext, String userAgent) {
        Log.d(TAG, "creating Google Cast Discovery");
        // With no receiver app id, the constructor returns early and leaves the context, callback
        // and selector unset. startService and stopService repeat the same check, so they also
        // return before touching those fields.
        String id = MediaControl.getOption(LocalServerOption.CHROMECAST_RECEIVER_APP_ID.toString());
        if (id == null || id.length() == 0) {
            Log.d(TAG, "Chromecast receiver app id not set. Not initializing GoogleCastService.");
            return;
        }

        // check if context is passed by the caller
        if (aContext instanceof Context) {
            mContext = (Context) aContext;

            mUserAgent = userAgent;
	        mCallback = new MediaRouterCallback();
	        // The selector limits discovery to Cast routes for the category built from this fixed
	        // receiver id, not from the option value read above.
	        mSelector = new MediaRouteSelector.Builder()
	        		.addControlCategory(CastMediaControlIntent.categoryForCast("CC1AD845")).build();
        } else {
            throw new IllegalArgumentException("Invalid context passed to GoogleCastService.");
        }
	}

	public void startService() {
        String id = MediaControl.getOption(LocalServerOption.CHROMECAST_RECEIVER_APP_ID.toString());
        if (id == null || id.length() == 0) {
            Log.d(TAG, "Chromecast receiver app id not set. Not starting Chromecast discovery.");
            return;
        }

	    // start discovery
	    ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRouter = MediaRouter.getInstance(mContext);
                // CALLBACK_FLAG_REQUEST_DISCOVERY makes the router scan actively, so the
                // callback's onRouteAdded, onRouteChanged and onRouteRemoved start to fire for
                // matching routes.
                mRouter.addCallback(mSelector, mCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
            }
	    }, true);
	}

	public void stopService() {
        String id = MediaControl.getOption(LocalServerOption.CHROMECAST_RECEIVER_APP_ID.toString());
        if (id == null || id.length() == 0) {
            Log.d(TAG, "Chromecast receiver app id not set. stopService has no effect.");
            return;
        }

        ThreadUtils.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                // Removing the callback first stops new route events from queueing add tasks.
	                // Selecting the default route then moves the router off any selected Cast
	                // route before all registrations are torn down.
	                mRouter.removeCallback(mCallback);
	                mRouter.selectRoute(mRouter.getDefaultRoute());
	                clearFoundDevices();
	            }
	        }, true);
	}
	
	// // // // // // // // // // // // // // // // // // // // // // // // //
	// internals
	// // // // // // // // // // // // // // // // // // // // // // // // //

	private void clearFoundDevices() {
        // Posting to the main looper puts AsyncTask creation and execution on the main thread,
        // which older Android versions require. It also means the clear is queued behind any tasks
        // already submitted to mExecutor.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        if (mFoundDevices != null) {
                            for (LocalRenderer.Registration r : mFoundDevices.values()) {
                                if (r != null) {
                                    String friendlyName = r.getFriendlyName();
                                    // The name is read before destroy() so the log line can still
                                    // report it. Null map values are skipped.
                                    r.destroy();
                                    Log.d(TAG, "clearFoundDevices() destroyed " + friendlyName);
                                }
                            }
                            mFoundDevices.clear();
                        }
                        return null;
                    }
                };

                // Below SDK 11, executeOnExecutor is unavailable and execute() uses the platform's
                // default AsyncTask executor instead of mExecutor.
                if (Build.VERSION.SDK_INT >= 11) {
                    task.executeOnExecutor(mExecutor);
                } else {
                    task.execute();
                }
            }
        });
	}
	
	private void selectRoute(final MediaRouter.RouteInfo route) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
	            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

	                @Override
	                protected Void doInBackground(Void... params) {
	    				// The device id from the route's Cast extras is the map key. A route
	    				// without Cast extras, or with an empty id, finds no registration and
	    				// connects nothing.
	    				CastDevice dev = CastDevice.getFromBundle(route.getExtras());
	    				String deviceId = null;
	    				if (dev != null) {
	    					deviceId = dev.getDeviceId();
	    				}
	    				LocalRenderer.Registration r = null;
	    				if (!TextUtils.isEmpty(deviceId)) {
	    					r = mFoundDevices.get(deviceId);
	    				}

	    				if (r != null) {
	                        // Every registration in the map comes from addRouteToDevices, whose
	                        // renderer is a GoogleCastLdmr, so the cast holds for any entry found
	                        // here.
	                        GoogleCastLdmr ldmr = (GoogleCastLdmr) r.getRenderer();
	                        ldmr.connectToChromeCast();
	                        Log.d(TAG, "selectRoute() connected " + r.getFriendlyName());
	                    }
	                    
	                    return null;
	                }
	            };

	            if (Build.VERSION.SDK_INT >= 11) {
	                task.executeOnExecutor(mExecutor);
	            } else {
	                task.execute();
	            }
			}
        });
	}
	
	private void checkRoute(final MediaRouter.RouteInfo route) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
	            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

	                @Override
	                protected Void doInBackground(Void... params) {
	    				// Picks one of three outcomes for a changed route. A route that is no
	    				// longer on the local network, or has no Cast device, is removed. A route
	    				// already in the map gets its registration fields refreshed. Otherwise it
	    				// is treated as newly discovered and added. The update and add helpers
	    				// each queue a further task rather than acting inside this one.
	    				if (!isRouteOnLocalNetwork(route)) {
	    					removeRouteFromDevices(route);
	    				} else if (isRouteInDevices(route)) {
	    					updateRouteInDevices(route);
	    				} else {
	    					addRouteToDevices(route);
	    				}
	                    return null;
	                }
	            };

	            if (Build.VERSION.SDK_INT >= 11) {
	                task.executeOnExecutor(mExecutor);
	            } else {
	                task.execute();
	            }
			}
        });
	}

	private boolean isRouteOnLocalNetwork(final MediaRouter.RouteInfo route) {
        CastDevice dev = CastDevice.getFromBundle(route.getExtras());
        // False when the route carries no CastDevice, so such routes are never added and
        // checkRoute removes them.
        return (dev != null && dev.isOnLocalNetwork());
	}
	
	private void removeRouteFromDevices(final MediaRouter.RouteInfo route) {
		// Runs on the caller's thread, the UI thread from onRouteRemoved or the worker from
		// checkRoute. Only the map change itself is deferred, through removeDevice. A null id
		// reaches removeDevice, which then does nothing.
		Log.d(TAG, "removeRouteFromDevices() " + route);
		CastDevice dev = CastDevice.getFromBundle(route.getExtras());
		String deviceId = null;
		if (dev != null) {
			deviceId = dev.getDeviceId();
		}
		removeDevice(deviceId);
	}
	
	@WorkerThread
	private boolean isRouteInDevices(final MediaRouter.RouteInfo route) {
		CastDevice dev = CastDevice.getFromBundle(route.getExtras());
		// False when the route carries no CastDevice, even if some entry exists.
		return (dev != null && mFoundDevices.containsKey(dev.getDeviceId()));
	}

	private void updateRouteInDevices(final MediaRouter.RouteInfo route) {
		Log.d(TAG, "updateRouteInDevices() " + route);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
	            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

	                @Override
	                protected Void doInBackground(Void... params) {
	    				CastDevice dev = CastDevice.getFromBundle(route.getExtras());
	    				if (dev != null) {
	    					LocalRenderer.Registration r = mFoundDevices.get(dev.getDeviceId());
	    					if (r != null) {
	    						// udn, model and friendly name update to the registration
	    						r.setFriendlyName(dev.getFriendlyName());
	    						r.setModelName(dev.getModelName());
	    						// Copies the route's current name, model and id into the existing
	    						// registration instead of creating a new renderer, so a renamed
	    						// device keeps its registration.
	    						r.setUdn(dev.getDeviceId());
	    						Log.d(TAG, "updateRouteInDevices() updated " + r.getFriendlyName());
	    					}
	    				}
	                    return null;
	                }
	            };

	            if (Build.VERSION.SDK_INT >= 11) {
	                task.executeOnExecutor(mExecutor);
	            } else {
	                task.execute();
	            }
			}
        });
	}

	private void addRouteToDevices(final MediaRouter.RouteInfo route) {
		Log.d(TAG, "addRouteToDevices() " + route);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
	            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

	                @Override
	                protected Void doInBackground(Void... params) {
	                    final CastDevice dev = CastDevice.getFromBundle(route.getExtras());
	                    
	                    if (dev == null) {
	                        Log.e(TAG, "addRouteToDevices() device is null");
	                        return null;
	                    }
	                    
	                    // create a new LDMR
	                    String receiverAppId = MediaControl.getOption(LocalServerOption.CHROMECAST_RECEIVER_APP_ID.toString());
	                    // Each discovered device gets its own GoogleCastLdmr. It holds the router,
	                    // the route and the current receiver app id, which is what it later uses
	                    // in connectToChromeCast from selectRoute.
	                    GoogleCastLdmr ldmr = new GoogleCastLdmr(mContext, receiverAppId, route, mRouter, mUserAgent);

	                    // create the registration for this renderer
	                    final LocalRenderer.Registration r = ldmr.createRegistration(
	                            dev.getFriendlyName(),
	                            dev.getModelName(), 
	                            MediaControl.getVersion(), 
	                            "Example Vendor", 
	                            "Twonky GoogleCast Renderer Proxy", 
	                            dev.getFriendlyName(), Boolean.valueOf(false));

	                    // add a local renderer listener
	                    ldmr.addRendererListener(new LocalRendererAdapter() {
	                        @Override
	                        public void onStatusChanged(LocalRenderer renderer, RendererStatus oldStatus, RendererStatus newStatus) {
	                            // Losing contact queues removal of this device by id, which
	                            // destroys its registration and drops it from the map, so a later
	                            // onRouteAdded or onRouteChanged can register it again.
	                            if (newStatus != null && newStatus.equals(RendererStatus.CONTACT_LOST)) {
	                                Log.w(TAG, "addRouteToDevices.onStatusChanged(): contact lost. Removing device " + dev.getDeviceId());
	                                removeDevice(dev.getDeviceId());
	                            }
	                        }
	                    });
	                    
	                    // Two add tasks can be queued for one route, for example from onRouteAdded
	                    // and from onRouteChanged through checkRoute. The second task then finds
	                    // the id present and leaves the first registration in place without
	                    // storing or enabling its own.
	                    if (!isRouteInDevices(route)) {
	                        // add to map
	                        mFoundDevices.put(dev.getDeviceId(), r);
	                        Log.d(TAG, "addRouteToDevices() added " + r.getFriendlyName());
	                        
	                        // set the UDN and resolve the icon URLs manually
	                        r.setUdn(dev.getDeviceId());
	                        // Runs on this worker thread because it opens an HTTP connection for
	                        // each icon. The icons are added before enable() is called.
	                        resolveIcons(r, route);
	                        
	                        // finally, enable device.
	                        if (mFoundDevices.containsKey(dev.getDeviceId())) {
	                            try {
	                                // An IllegalStateException from enable() is logged and
	                                // swallowed. The registration stays in the map, so a later
	                                // removal or clear still destroys it.
	                                Log.d(TAG, "enabling ldmr");
	                                // mark as non-local device
	                                r.setIsLocalDevice(false);
	                                r.enable();
	                            } catch (IllegalStateException e) {
	                                Log.e(TAG, "illegal state while enabling LDMR", e);
	                            }
	                        } else {
	                            // the device has been removed in the meantime.
	                            // we do not activate if the device no longer exists.
	                            Log.w(TAG, "device has been removed before being able to enable it.");
	                        }
	                    }
	                    
	                    return null;
	                }
	            };

	            if (Build.VERSION.SDK_INT >= 11) {
	                task.executeOnExecutor(mExecutor);
	            } else {
	                task.execute();
	            }
			}
        });
	}
	
	private void removeDevice(final String deviceId) {
	  new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
              AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                  @Override
                  protected Void doInBackground(Void... params) {
                      // A null or empty id, such as a route without Cast extras, makes the task a
                      // no-op. The remove result also tells whether anything was registered, so an
                      // unknown id only returns null.
                      if (!TextUtils.isEmpty(deviceId)) {
                          LocalRenderer.Registration r = mFoundDevices.remove(deviceId);
                          if (r != null) {
                              r.destroy();
                              Log.d(TAG, "removeDevice() removed " + r.getFriendlyName());
                          }
                      }
                      return null;
                  }
              };

              if (Build.VERSION.SDK_INT >= 11) {
                  task.executeOnExecutor(mExecutor);
              } else {
                  task.execute();
              }
          }
      });
	}
	
	@WorkerThread
	private void resolveIcons(final LocalRenderer.Registration registration, MediaRouter.RouteInfo routeInfo) {
		// obtain extension bundle
		CastDevice device = CastDevice.getFromBundle(routeInfo.getExtras());
		List<IconInfo> resolvedIcons = registration.icons();

		if (device != null) {
			List<WebImage> originalIcons = device.getIcons();
			// Each Cast icon URL is fetched only far enough to read the image header. With
			// inJustDecodeBounds set, decodeStream fills outWidth, outHeight and outMimeType
			// without allocating a bitmap.
			for (WebImage originalImage : originalIcons) {
				String strUrl = originalImage.getUrl().toString();
				URL url = null;
				HttpURLConnection urlConnection = null;
				int height = 0;
				int width = 0;
				String mimeType = null;
				
				try {
					url = new URL(strUrl);
					urlConnection = (HttpURLConnection) url.openConnection();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(urlConnection.getInputStream(), null, options);
					height = options.outHeight;
					width = options.outWidth;
					mimeType = options.outMimeType;
				} catch (Exception e) {
					// Any failure, whether a malformed URL, an I/O error or a non-HTTP connection,
					// is only logged. The icon is still added with the defaults above. For
					// example, an unreachable URL yields IconInfo(0, 0, null, url).
					Log.e(TAG, "resolveIcons() " + e);
				} finally {
					if (urlConnection != null) {
						// Releases the connection whether or not decoding succeeded. The input
						// stream is not closed separately.
						urlConnection.disconnect();
					}
				}

				Log.d(TAG, "resolved icon: " + width + " " + height + " " + mimeType + " " + strUrl);
				IconInfo resolvedIcon = new IconInfo(width, height, mimeType, strUrl);
				// Appends to the list returned by registration.icons() instead of setting a new
				// list on the registration.
				resolvedIcons.add(resolvedIcon);
			}
		}
	}
	
	// // // // // // // // // // // // // // // // // // // // // // // // //
	// inner classes
	// // // // // // // // // // // // // // // // // // // // // // // // //

	/**
	 * Reacts to route events of the MediaRouter.
	 */
	private final class MediaRouterCallback extends MediaRouter.Callback {

	    @Override
	    @UiThread
	    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
	    	Log.d(TAG, "onRouteSelected " + route);
	    	// Selection only connects a device that already has a registration. A route selected
	    	// before its add task has run is ignored.
	    	selectRoute(route);
	    }

	    @Override
	    @UiThread
	    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
	        // Unselection changes nothing; the renderer stays registered.
	        Log.d(TAG, "onRouteUnselected " + route);
	    }
		
	    @Override
	    @UiThread
	    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
	    	Log.d(TAG, "onRouteAdded, " + route);
	        
	        // add renderer
			if (isRouteOnLocalNetwork(route)) {
				// Non-local routes are dropped here, and there is no duplicate check at this
				// point. The add task itself skips storing the new registration when the id is
				// already mapped.
				addRouteToDevices(route);
			}
		}
		
		@Override
		@UiThread
		public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
			Log.d(TAG, "onRouteRemoved, " + route);
			// Removal does not check the local-network flag, so any route with a known device id
			// is torn down.
			removeRouteFromDevices(route);
		}
		
		@Override
		@UiThread
		public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
			Log.d(TAG, "onRouteChanged " + route);
			// Changes go through checkRoute, which can add, refresh or remove the device depending
			// on its current state.
			checkRoute(route);
		}
		
	    @Override
	    @UiThread
	    public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
	        // Volume changes are only logged and are not forwarded to the renderer.
	        Log.d(TAG, "onRouteVolumeChanged " + route);
	    }

	    @Override
	    @UiThread
	    public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route) {
	        // Presentation display changes are only logged.
	        Log.d(TAG, "onRoutePresentationDisplayChanged " + route);
	    }
	}
}
