/*
 * Looks up app resources by name through Resources.getIdentifier, which yields 0 for an unknown
 * name, and turns a 0 id, an empty value or any exception into a caller-supplied default or null.
 * It also loads a custom font named by a string resource, shows an error toast from any thread,
 * converts dp to pixels, parses "#..." and "rgba(...)" colors and applies them to views, and
 * forces the locale saved under "ir_custom_locale". All lookups share the single context field, so
 * a locale set by applyCustomLocale affects string lookups made afterwards through the same
 * resources.
 */
package com.ixvora.ixvora.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvora.ixvora.IxvoRaImpl;
import com.ixvora.ixvora.helpers.PrefsManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ResourceHelper {
    /**
     * Context used for resource lookups
     */
    Context context;

    public ResourceHelper(Context mContext) {
        this.context = mContext;
    }

    /**
     * @define Returns resource id belonging to the drawable name as defined in xml
     * @param: Name of the drawable as a String
     * @return: Resource Id of the drawable
     */
    public int getDrawableId(String drawableName) {
        return context.getResources().getIdentifier(drawableName,
                "drawable", context.getPackageName());
    }

    /**
     * @define Returns resource id belonging to the string name as defined in xml
     * @param: Name of the string as a String
     * @return: Resource Id of the string
     */
    public int getStringId(String stringName) {
        return context.getResources().getIdentifier(stringName,
                "string", context.getPackageName());
    }

    /**
     * Same name lookup as the documented methods above, for integer resources; 0 means no such
     * name.
     */
    public int getIntegerId(String variableName) {
        return context.getResources().getIdentifier(variableName,
                "integer", context.getPackageName());
    }

    private int getColorId(String colorName) {
        return context.getResources().getIdentifier(colorName,
                "color", context.getPackageName());
    }

    /**
     * Message comes from the "ir_err_msg" string, falling back to the fixed text when missing or
     * empty. Toasts must be made on a thread with a looper, so isSubThread posts a ToastRunnable
     * to the main looper instead of calling Toast directly.
     */
    public void showToast(boolean isSubThread) {
        String errorMessage = "Something went wrong";
        try {
            errorMessage = getStringOrDefault("ir_err_msg", "Something went wrong");
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-UIU ", "Error1 = " + e);
        }

        if (isSubThread) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new ToastRunnable(this, errorMessage));
        } else {
            Toast.makeText(context, errorMessage,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The "ir_fontStyle" string names an asset file; a missing resource, an empty name or an asset
     * that fails to load all give Typeface.DEFAULT.
     */
    public Typeface loadCustomTypeface() {
        try {
            int fontStyleFileId = context.getResources().getIdentifier(
                    "ir_fontStyle", "string", context.getPackageName());

            if (fontStyleFileId != 0) {
                String fontStyleFileName = context.getString(fontStyleFileId);

                if (!fontStyleFileName.isEmpty()) {
                    return Typeface.createFromAsset(context.getAssets(), fontStyleFileName);
                } else {
                    return Typeface.DEFAULT;
                }
            } else {
                return Typeface.DEFAULT;
            }
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    /**
     * Parses "rgba(r,g,b,a)" and returns {alpha, red, green, blue}, alpha scaled to 0-255.
     */
    public int[] parseRgbaArray(String rgbaColor) {
        String bkg_col;

        int bkg_alp;
        int bkg_red;
        int bkg_green;
        int bkg_blue;

        // Keeps only the text between the first "(" and the last ")"; example
        // "rgba(255,128,0,0.5)" gives red 255, green 128, blue 0, and alpha 0.5 becomes "50.00",
        // then 50*255/100 = 127.5, truncated to 127, returning {127, 255, 128, 0}. Fewer than four
        // parts throws to the caller.
        rgbaColor = rgbaColor.substring(rgbaColor.indexOf("(") + 1, rgbaColor.lastIndexOf(")"));
        String[] rgbaSplit = rgbaColor.split(",");

        bkg_red = (int) Double.parseDouble(rgbaSplit[0]);
        bkg_green = (int) Double.parseDouble(rgbaSplit[1]);
        bkg_blue = (int) Double.parseDouble(rgbaSplit[2]);
        // Locale.US fixes the decimal point as ".", so Double.valueOf below can read the formatted
        // text in any default locale.
        bkg_col = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(Double
                .parseDouble(rgbaSplit[3]) * 100);
        bkg_alp = (int) ((Double.valueOf(bkg_col.trim()).doubleValue() * 255) / 100);

        return new int[]{bkg_alp, bkg_red, bkg_green, bkg_blue};
    }

    public int dpToPx(int dp) {
        float density = context.getResources()
                .getDisplayMetrics()
                .density;
        // Adding 0.5 before truncating rounds to nearest: 5 dp at density 1.5 gives 7.5 + 0.5 = 8
        // px.
        return (int) (dp * density + 0.5f);
    }

    public String getStringOrDefault(String stringName, String defaultValue) {
        try {
            int stringId = getStringId(stringName);
            if (stringId != 0) {
                String stringValue = context.getResources().getString(stringId);
                // An empty resource value counts as absent, unlike getStringOrNull, which returns
                // it unchanged.
                return (!stringValue.isEmpty()) ? stringValue : defaultValue;
            } else {
                return defaultValue;
            }
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-UIU ", "Error7 = " + e);
            return defaultValue;
        }
    }

    public String getStringOrNull(String stringName) {
        try {
            int stringId = getStringId(stringName);
            if (stringId != 0)
                return context.getResources().getString(stringId);
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-UIU ", "Error2 = " + e);
        }
        return null;
    }

    public int getFontStyle(String stringName, int defaultValue) {
        try {
            String stringValue = getStringOrNull(stringName);
            // A missing string makes stringValue null and the switch throw, which the catch turns
            // into defaultValue; unrecognised names fall through to it too.
            switch (stringValue) {
                case "normal":
                    return Typeface.NORMAL;
                case "bold":
                    return Typeface.BOLD;
                case "italic":
                    return Typeface.ITALIC;
                case "bold-italic":
                    return Typeface.BOLD_ITALIC;
            }
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-UIU ", "Error3 = " + e);
        }
        return defaultValue;
    }

    public int getIntegerOrDefault(String integerName, int defaultValue) {
        try {
            int intId = getIntegerId(integerName);
            if (intId != 0)
                return context.getResources().getInteger(intId);
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-UIU ", "Error4 = " + e);
        }
        return defaultValue;
    }

    public int getPositiveIntegerOrDefault(String integerName, int defaultValue) {
        try {
            int intId = getIntegerId(integerName);
            if (intId != 0) {
                int intValue = context.getResources().getInteger(intId);
                // Zero and negative values also give defaultValue.
                return (intValue > 0) ? intValue : defaultValue;
            }
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-UIU ", "Error5 = " + e);
        }
        return defaultValue;
    }

    public int getColorOrDefault(String colorName, String defaultValue) {
        // The default is parsed before the try, so an invalid defaultValue throws
        // IllegalArgumentException even when colorName resolves.
        int colorResult = Color.parseColor(defaultValue);
        try {
            int colorId = getColorId(colorName);
            if (colorId != 0)
                colorResult = context.getResources().getColor(colorId);
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-UIU ", "Error6 = " + e);
        }
        return colorResult;
    }

    /**
     * Applies a "#..." or "rgba(...)" color to the view's background, or to its text when isText is set.
     * Returns the parsed color, or -1 for an unsupported format.
     */
    public int applyColor(String inputText, View view, boolean isText) {

        if (inputText.length() != 0) {
            switch (inputText.substring(0, 1)) {
                case "#":
                    // Parsing sits outside the try, so an invalid hex string throws to the caller;
                    // only failures setting the color, such as a view that is not a TextView when
                    // isText is set, are swallowed, and the color is still returned.
                    int color = Color.parseColor(inputText);
                    try {
                        if (!isText) {
                            view.setBackgroundColor(color);
                        } else {
                            ((TextView) view).setTextColor(color);
                        }
                    } catch (Exception ignoredEx) {

                    }
                    return color;
                case "r":
                    // Assumes a five-character "rgba(" prefix and a closing ")";
                    // "rgba(255,0,0,0.5)" yields alpha 127 (255*0.5 = 127.5, truncated) and color
                    // 0x7FFF0000. Components go through Integer.parseInt, so spaces or fractional
                    // red, green or blue throw.
                    List<String> rgba = Arrays.asList(inputText.substring(5, inputText.length() - 1).split(","));
                    int alpha = (int) (255 * Float.parseFloat(rgba.get(3)));
                    int red = Integer.parseInt(rgba.get(0));
                    int green = Integer.parseInt(rgba.get(1));
                    int blue = Integer.parseInt(rgba.get(2));
                    int rgbaToArgb = Color.argb(alpha, red, green, blue);
                    try {
                        if (!isText) {
                            view.setBackgroundColor(rgbaToArgb);
                        } else {
                            ((TextView) view).setTextColor(rgbaToArgb);
                        }
                    } catch (Exception ignoredEx) {

                    }
                    return rgbaToArgb;
                default:
                    return -1;
            }
        }
        return -1;
    }

    public void applyCustomLocale() {
        Log.i("IR-UIU ", "Checking for Custom Locale!!");
        String custom_locale = null;
        try {
            PrefsManager prefsManager = new PrefsManager(context);
            SharedPreferences sharedPreferences = prefsManager.getPreferences();
            custom_locale = sharedPreferences.getString("ir_custom_locale", null);
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-UIU ", "Error9 = " + e);
        }

        try {
            // The literal text "null" is treated the same as no stored locale.
            if ((custom_locale != null) && !custom_locale.isEmpty() && !custom_locale.equals("null")) {
                Resources resources = context.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();

                // setLocale is only available from API 17; older releases assign the public locale
                // field and lowercase the code first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setLocale(new Locale(custom_locale));
                } else {
                    configuration.locale = new Locale(custom_locale.toLowerCase());
                }

                // Updates this context's Resources in place, so later lookups through it resolve
                // strings for the chosen locale.
                resources.updateConfiguration(configuration, displayMetrics);
                Log.i("IR-UIU ", "Custom Locale added!!");
            }
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-UIU ", "Error8 = " + e);
        }
    }
}
