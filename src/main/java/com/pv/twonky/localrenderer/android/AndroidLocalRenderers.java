package com.pv.twonky.localrenderer.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.ImageSwitcher;

import com.pv.twonky.localrenderer.CompositeLocalRenderer;
import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/***
 * 
 * Composite wrapper for all the local (in-built) renderers 
 * of the Android platform.
 * On top of the CompositeLocalRenderer class, this
 * allows a developer to set and query audio/video and image 
 * viewing/rendering specific properties of the renderer.
 *
 */
public class AndroidLocalRenderers extends CompositeLocalRenderer
{
	//private members
	private SurfaceView videoSurface = null;
	private TextureView videoTexture = null;
	private ImageSwitcher imageSwitcher = null;
	private AndroidRenderer androidRenderer = null;
	private ImageRenderer imageRenderer = null;
	private ExoLdmr exoLdmr = null;
	
	/**
	 * Constructor
	 * 
	 * @param context - Android context
	 * @param supportAudio - create a renderer for audio rendering
	 * @param supportVideo - create a renderer for video rendering
	 * @param supportImages - create a renderer for image rendering
	 * @param userAgent - user agent passed to the renderers
	 */
	public AndroidLocalRenderers(Context context, boolean supportAudio, boolean supportVideo, boolean supportImages, String userAgent)
	{
		super(context, userAgent);
		Rect display = resolveDisplaySizeInLandscape(context);
		// Locale.US keeps the digits ASCII under any default locale, giving values such as
		// "1920x1080".
		String maxResolution = String.format(Locale.US, "%dx%d", display.width(), display.height());
		this.properties().addValue("DmrPropMaxResolution", maxResolution);
		this.properties().addValue("DmrPropStatus", RendererErrorStatus.OK.name());
		if (supportAudio || supportVideo)
		{
			LocalRendererVolumeEx r;
			// Only one audio/video renderer is created, so at most one of exoLdmr and
			// androidRenderer is non-null.
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				// ExoLdmr doesn't support devices before API 16 (Jelly Bean)
				exoLdmr = new ExoLdmr(context, userAgent);
				r = exoLdmr;
			}
			else
			{
				androidRenderer = new AndroidRenderer(supportAudio, supportVideo, context, null, userAgent);
				r = androidRenderer;
			}
			this.renderers().add(r);
			setDefaultAVRenderer(r);
		}
		if (supportImages)
		{
			imageRenderer = new ImageRenderer(context, ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), userAgent);
			// The image renderer reports the same landscape maximum resolution as the composite.
			imageRenderer.properties().addValue("DmrPropMaxResolution", maxResolution);
			this.renderers().add(imageRenderer);
			setDefaultImageRenderer(imageRenderer);
		}
	}
	
	/**
	 * set the video surface view to be used for video rendering;
	 * note that the complete SurfaceView, NOT the SurfaceHolder must be passed in!
	 * @param v - SurfaceView to be used.
	 */
	public void setVideoSurfaceView(SurfaceView v)
	{
		videoSurface = v;
		if (androidRenderer != null) androidRenderer.setSurface(v);
		
		// exoLdmr is only ever assigned on API 16+, so this call and the casts below run only
		// there.
		if (exoLdmr != null && Build.VERSION.SDK_INT >= 16) {
			exoLdmr.setVideoSurfaceView(v);
		}
	}
	
	/**
	 * Only ExoLdmr renders to a TextureView; AndroidRenderer is not given it.
	 */
	public void setVideoTextureView(TextureView v)
	{
		videoTexture = v;
		if (exoLdmr != null && Build.VERSION.SDK_INT >= 16) {
			exoLdmr.setVideoTextureView(v);
		}
	}
	
	
	/**
	 * get the videoSurface surface view
	 * @return surface view set or null if it was not set before
	 */
	public SurfaceView getVideoSurfaceView()
	{
		return videoSurface;
	}
	
	/**
	 * set the image switcher view to be used for image rendering
	 * @param v - the ImageSwitcher to be used.
	 */
	public void setImageSwitcher(ImageSwitcher v)
	{
		imageSwitcher = v;
		// Requires construction with supportImages; otherwise imageRenderer is null.
		imageRenderer.setImageSwitcher(v);
	}
	
	/**
	 * get the image switcher used for image rendering
	 * @return the image switcher set or null if it was not set before
	 */
	public ImageSwitcher getImageSwitcher()
	{
		return imageSwitcher;
	}

	/**
	 * get the fetched media's video height
	 * @return video height; 0 if unknown or undefined
	 */
	public int getVideoHeight()
	{
		LocalRenderer r = getActiveRenderer();
		if (r != null)
		{
			if (r instanceof AndroidRenderer)
			{
				return ((AndroidRenderer)r).getVideoHeight();
			}
			else if (r instanceof ExoLdmr && Build.VERSION.SDK_INT >= 16) {
				return ((ExoLdmr)r).getVideoHeight();
			}
		}
		// Also 0 when the active renderer is the image renderer.
		return 0;
	}

	/**
	 * get the fetched media's video width
	 * @return video width; 0 if unknown or undefined
	 */
	public int getVideoWidth()
	{
		LocalRenderer r = getActiveRenderer();
		if (r != null)
		{
			if (r instanceof AndroidRenderer)
			{
				return ((AndroidRenderer)r).getVideoWidth();
			}
			else if (r instanceof ExoLdmr && Build.VERSION.SDK_INT >= 16) {
				return ((ExoLdmr)r).getVideoWidth();
			}
		}
		return 0;
	}
	
	
	/**
	 * Get the fetched media's video width-to-height ratio.
	 * Right now determined only for ExoLdmr. 
	 * @return width-to-height ratio
	 */
	public float getVideoWidthToHeight()
	{
		LocalRenderer r = getActiveRenderer();
		if (r != null && !(r instanceof AndroidRenderer))
		{
			if (r instanceof ExoLdmr && Build.VERSION.SDK_INT >= 16) {
				return ((ExoLdmr)r).getVideoWidthToHeight();
			}
		}
		// Returns 1 when there is no active renderer, when it is an AndroidRenderer, or when it is
		// not ExoLdmr.
		return 1;
	}

	
	@Override
	protected boolean isDirectItemSupported(MediaResource item)
	{
		if (item != null)
		{
			MediaObjectMetadata md = item.getMediaObjectMetadata();
			MediaResource m = md.getDirectMediaItem();
			// A direct item counts as supported only when it would be routed to exoLdmr.
			if (m != null && exoLdmr != null && exoLdmr == getRendererForItem(m))
				return true;
		}
		return false;
	}

	@Override
	protected LocalRenderer getRendererForItem(MediaResource item)
	{
		if (item != null) {
			String p = item.getProtocolInfo();
			String url = item.getUrl();
			// A DTCP protocol always routes to exoLdmr, even before the exoLdmr null check below.
			if (p != null && p.contains("application/x-dtcp1")) {
				return exoLdmr;
			}
						
			String[] dtcpProtocols = new String[] { "m2ts", "mpeg-tts", "MPEG_TS", "MPTS", "vnd.apple.mpegurl", "video/mpeg", "AVC_MP4_BL_CIF15_AAC_520", "application/x-dtcp1" };
			String[] applePushStreamSuffixes = new String[] { "isma", "ismv", ".ism/manifest", ".ism/Manifest", "isml/manifest", "isml/Manifest", ".m3u8" };
			if (!TextUtils.isEmpty(p) && exoLdmr != null) {
				// Protocol info is matched by substring, the URL by suffix; both are case
				// sensitive, which is why both "manifest" and "Manifest" are listed.
				for (String suffix : dtcpProtocols) {
					if (p.contains(suffix))
						return exoLdmr;
				}
				for (String suffix : applePushStreamSuffixes) {
					if (url.endsWith(suffix))
						return exoLdmr;
				}
			}
		}
		
		// Anything not claimed above is resolved by the composite's default rule.
		return super.getRendererForItem(item);
	}

	/**
	 * This method resolves the device display size, ignoring the current display state,
	 * with the longer side as width. API 17+ uses the real metrics, API 14-16 the raw
	 * size getters via reflection, and older versions the default display's metrics.
	 */
	@SuppressLint("NewApi")
	private Rect resolveDisplaySizeInLandscape(Context ctx)
	{
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= 17)
		{
			display.getRealMetrics(dm);
		}
		else if (Build.VERSION.SDK_INT >= 14)
		{
			try {
				// The raw size getters are reached by reflection on API 14-16; if either lookup or
				// call fails, the display metrics are used instead.
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				dm.heightPixels = (Integer) mGetRawH.invoke(display);
				dm.widthPixels = (Integer) mGetRawW.invoke(display);
			} catch (Exception e) {
				display.getMetrics(dm);
			}
		}
		else
		{
			display.getMetrics(dm);
		}
		
		// The longer side becomes the width whatever the current orientation, so a portrait
		// 1080x1920 screen yields a 1920x1080 rectangle.
		int width = Math.max(dm.widthPixels, dm.heightPixels);
		int height = Math.min(dm.widthPixels, dm.heightPixels);
		
		return new Rect(0, 0, width, height);
	}

	/**
	 * Set connection timeout in the sub-renderer.
	 */
	public void setConnectionTimeout(int millis) {
		// Applies only to the image renderer and requires construction with supportImages.
		imageRenderer.setConnectionTimeout(millis);
	}
	
	/**
	 * @return timeout at the sub-renderer
	 */
	public int getConnectionTimeout() {
		return imageRenderer.getConnectionTimeout();
	}
}
