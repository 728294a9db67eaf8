/*
 * Static helpers that read resources through one shared application Context and load asset fonts
 * once per process. Every method dereferences the static context field, so it must be assigned
 * before the first call or a NullPointerException follows. The typeface getters create their
 * Typeface on first use, keep it in a static field and return that same instance on every later
 * call, which is how the TextView subclasses share fonts.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Utile class for access application resources
 */
public final class ResourceUtils {
    
    /**
     * Paths are relative to the APK assets folder, the root that Typeface.createFromAsset resolves
     * against.
     */
    private static final String SAMSUNG_ONE_GUI_700_PATH    = "fonts/SamsungOneUI-700_v2.2.ttf";
    private static final String SAMSUNG_ONE_GUI_600_PATH    = "fonts/SamsungOneUI-600_v2.1.ttf";
    
    private static final String SAMSUNG_ONE_GUI_500_PATH    = "fonts/SamsungOneUI-500_v2.1.ttf";
    private static final String SAMSUNG_ONE_GUI_400_PATH    = "fonts/SamsungOneUI-400_v2.5.ttf";
    private static final String SAMSUNG_ONE_GUI_300_PATH    = "fonts/SamsungOneUI-300_v2.0.ttf";
    private static final String SAMSUNG_ONE_GUI_200_PATH    = "fonts/SamsungOneUI-200_v2.0.ttf";
    
    private static final String ROBOTO_REGULAR_PATH         = "fonts/Roboto-Regular.ttf";
    private static final String ROBOTO_MEDIUM_PATH          = "fonts/Roboto-Medium.ttf";
    
    
    /**
     * Each field stays null until its getter first runs, then holds the shared Typeface for as
     * long as the class is loaded.
     */
    private static Typeface font200Typeface;
    private static Typeface font400Typeface;
    private static Typeface font500Typeface;
    private static Typeface font300Typeface;
    private static Typeface font600Typeface;
    private static Typeface font700Typeface;
    private static Typeface fontRobotoRegulatTypeface;
    private static Typeface fontRobotoMediumTypeface;
    
    
    /**
     * Global android application context
     */
    public static volatile Context context;

    /**
     * Private constructor
     */
    private ResourceUtils() {
        // Throwing here means even a reflective call cannot create an instance, so the class stays
        // static-only.
        throw new AssertionError("You can't create instance of this class.");
    }
    
    public static CharSequence getText(int sId) {

        // getText keeps any styling spans in the resource, while getString below returns plain
        // text.
        return context.getText(sId);
    }

    /**
     * Get string value from resources by resource id
     */
    public static String getString(int sId) {

        // Id 0 is never a valid resource id, so an unset id yields "" rather than a
        // Resources.NotFoundException from the lookup.
        if (sId == 0) {
            return "";
        }

        return context.getString(sId);
    }

    /**
     * Get strings array from resources by resource id
     */
    public static String[] getStringArray(int resArray) {

        return context.getResources().getStringArray(resArray);
    }

    /**
     * Get integer array from resources by resource id
     */
    public static int[] getIntArray(int resArray) {

        return context.getResources().getIntArray(resArray);
    }

    /**
     * Get dimension from resources by resource id
     */
    public static int getDimension(int resId) {

        // The value comes back in whole pixels: getDimensionPixelSize rounds, and a nonzero
        // dimension becomes at least 1 pixel.
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Get integer from resources by resource id
     */
    public static int getInteger(int resId) {

        return context.getResources().getInteger(resId);
    }

    /**
     * Get color from resources by resource id
     */
    public static int getColor(int resId) {

        return context.getResources().getColor(resId);
    }

    /**
     * Get color state list from resources by resource id
     */
    public static ColorStateList getColorStateList(int resId) {

        return context.getResources().getColorStateList(resId);
    }

    /**
     * Get resource configuration
     */
    public static Configuration getConfiguration() {

        return context.getResources().getConfiguration();
    }

    public static Drawable getDrawable(int resId) {

        return context.getResources().getDrawable(resId);
    }

    public static Resources getResources() {

        return context.getResources();
    }

    /**
     * Ratio of the screen density to the 160 dpi baseline, e.g. densityDpi 480 gives 480 / 160 =
     * 3.0 and 240 gives 1.5; the float cast keeps the fraction.
     */
    public static float pixelRatio() {

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return ((float) metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
    }
    
    /**
     * Get String values by resource name
     */   
    public static String getString(String resourceName){       
        
        Resources resources  = context.getResources();
        // getIdentifier looks the name up among string resources of this app's package and returns
        // 0 when none matches, e.g. an unknown name gives 0 and the method returns "".
        int resId = resources.getIdentifier(resourceName, "string", context.getPackageName());
        
        String result = "";
        if (resId != 0)
            result = resources.getString(resId);
        
        return result;
    }
    
    /**
     * First call reads the font file from assets; createFromAsset throws a RuntimeException if the
     * file is missing, so a bad path fails here, not at draw time.
     */
    public static Typeface get700TypeFace(){
        if(font700Typeface == null){            
            font700Typeface =  Typeface.createFromAsset(context.getAssets(), ResourceUtils.SAMSUNG_ONE_GUI_700_PATH);
        }
      return font700Typeface;
    }
    
    /**
     * Same lazy pattern as get700TypeFace; each weight has its own cache field, so loading one
     * never loads another.
     */
    public static Typeface get600TypeFace(){
        if(font600Typeface == null){            
            font600Typeface =  Typeface.createFromAsset(context.getAssets(), ResourceUtils.SAMSUNG_ONE_GUI_600_PATH);
        }
        return font600Typeface;
    }
    
    public static Typeface get500TypeFace(){
        if(font500Typeface == null){            
            font500Typeface =  Typeface.createFromAsset(context.getAssets(), ResourceUtils.SAMSUNG_ONE_GUI_500_PATH);
        }
        return font500Typeface;
    }
    
    public static Typeface get400TypeFace(){
        if(font400Typeface == null){            
            font400Typeface =  Typeface.createFromAsset(context.getAssets(), ResourceUtils.SAMSUNG_ONE_GUI_400_PATH);
        }
        return font400Typeface;
    }
    
    public static Typeface get300TypeFace(){
        if(font300Typeface == null){            
            font300Typeface =  Typeface.createFromAsset(context.getAssets(), ResourceUtils.SAMSUNG_ONE_GUI_300_PATH);
        }
        return font300Typeface;
    }
    
    public static Typeface get200TypeFace(){
        if(font200Typeface == null){            
            font200Typeface =  Typeface.createFromAsset(context.getAssets(), ResourceUtils.SAMSUNG_ONE_GUI_200_PATH);
        }
        return font200Typeface;
    }
    
    
    /**
     * Roboto faces follow the same cache-on-first-call rule as the weight-numbered faces above.
     */
    public static Typeface getRobotoRegularTypeFace(){
        if(fontRobotoRegulatTypeface == null){            
            fontRobotoRegulatTypeface =  Typeface.createFromAsset(context.getAssets(), ResourceUtils.ROBOTO_REGULAR_PATH);
        }
        return fontRobotoRegulatTypeface;
    }
    
    public static Typeface getRobotoMediumTypeFace(){
        if(fontRobotoMediumTypeface == null){            
            fontRobotoMediumTypeface =  Typeface.createFromAsset(context.getAssets(), ResourceUtils.ROBOTO_MEDIUM_PATH);
        }
        return fontRobotoMediumTypeface;
    }
}
