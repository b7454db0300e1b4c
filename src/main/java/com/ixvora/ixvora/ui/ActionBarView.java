/*
 * Builds a horizontal bar from settings that ResourceHelper reads out of string resources. The
 * settings cover the status bar color, a background, a title, and a close control. The background
 * may be a color, a local drawable or an image URL, and the close control is either an image
 * button or a text button. build() does all the work in one pass and returns the bar for the
 * caller to place. A background image or close icon given as a URL is fetched through BitmapLoader
 * and lands on the bar or on closeImageButton after build() returns. Both close controls report
 * the close to IxvoRaImpl and finish the activity through their click listeners.
 */
package com.ixvora.ixvora.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvora.ixvora.IxvoRaImpl;
import com.ixvora.ixvora.helpers.BitmapLoader;
import com.ixvora.ixvora.util.ResourceHelper;

public class ActionBarView {
    private static String logTag = "IR-CAb";
    /**
     * Package-private so the click listener classes can finish this activity.
     */
    Activity activity;
    private ResourceHelper config;
    /**
     * Created only on the image-button path of build(), before any network load starts, so
     * CloseImageBitmapListener always finds it when the icon arrives.
     */
    ImageButton closeImageButton;

    /**
     * Button tint taken from ir_btnTintColor; it becomes a color filter on the image button or the
     * text color of the text button.
     */
    private String tintColor;

    /**
     * Starts true and is cleared by each background branch that applies something; if it is still
     * true after the checks, the default background is used. Because it is a field, a second
     * build() call starts from the value the first left.
     */
    private boolean needsDefaultColor = true;

    /**
     * Holds whichever close control was built; it stays null when no ir_actionbarButtonTitle
     * resource exists, and then no close control is added.
     */
    private View closeButtonView;


    /**
     * Every setting read in build() goes through this helper bound to the activity.
     */
    public ActionBarView(Activity activity) {
        this.activity = activity;
        this.config = new ResourceHelper(activity);
    }

    /**
     * Reads all settings from resources on each call and creates new views; loads started from a
     * URL finish after it returns, so the returned bar can still change.
     */
    @SuppressLint("SetTextI18n")
    public LinearLayout build() {


        // setStatusBarColor exists only from Lollipop on; older devices keep their status bar as
        // it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(config.getColorOrDefault("ir_statusBarColor", "#4cae4c"));
        }
        // Loaded once and shared by the title and the text button.
        Typeface typeface = this.config.loadCustomTypeface();
        LinearLayout actionBar = new LinearLayout(activity);
        // The height is 55 dp converted to pixels, while the padding below is given in raw pixels.
        LinearLayout.LayoutParams actionBarParams = new LinearLayout.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, config.dpToPx(55));
        actionBar.setLayoutParams(actionBarParams);
        actionBar.setOrientation(LinearLayout.HORIZONTAL);
        actionBar.setPadding(20, 30, 20, 30);
        int backgroundDrawableId = 0;
        // A result of 0 means no such string resource; the whole background block is then skipped
        // and the bar gets no background of its own.
        int resourceId = config.getStringId("ir_actionbarBackground");
        if (resourceId != 0) {
            String actionbarbackground = activity.getString(resourceId);
                // The configured text itself is looked up as a drawable name, so a value naming a
                // drawable selects a local image; 0 means no match.
                backgroundDrawableId = this.config.getDrawableId(actionbarbackground);
                boolean isImage = false;
                boolean isNetworkImage = false;

                // The checks run in this order: image-URL suffix, then a drawable name, then
                // rgba(, then a #hex value. An empty value leaves needsDefaultColor true, so it
                // falls back to the default color.
                if (actionbarbackground == null || actionbarbackground.isEmpty()) {

                } else if (actionbarbackground.endsWith(".jpg") || actionbarbackground.endsWith(".png") || actionbarbackground.endsWith(".jpeg") || actionbarbackground.endsWith(".gif")) {
                    //Load network file
                    isNetworkImage = isImage = true;
                } else if (backgroundDrawableId != 0) {
                    isImage = true;
                } else if (actionbarbackground.startsWith("rgba(")) {
                    // Each branch that succeeds sets needsDefaultColor to false.
                    needsDefaultColor = false;
                    // Color.argb takes alpha first, so element 0 of the parsed array is used as
                    // alpha and elements 1 to 3 as red, green and blue.
                    int[] rgbaArray = this.config.parseRgbaArray(actionbarbackground);
                    // Below Jelly Bean an rgba background is skipped entirely, and needsDefaultColor
                    // is already false, so no default is applied either.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        actionBar.setBackground(new ColorDrawable(Color.argb(rgbaArray[0], rgbaArray[1], rgbaArray[2], rgbaArray[3])));
                    }
                } else if (actionbarbackground.startsWith("#")) {
                    needsDefaultColor = false;
                    // Only the seven-character #RRGGBB form is accepted; a value such as #FFF or
                    // #80FF0000 sets needsDefaultColor back to true and gets the default color.
                    if (actionbarbackground.length() == 7) {
                        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionbarbackground)));
                    } else {
                        needsDefaultColor = true;
                    }
                } else {
                    needsDefaultColor = true;
                }
                if (isImage) {
                    // A URL with an image suffix is fetched in the background. The background
                    // arrives later through ActionBarBackgroundCallback.
                    if (isNetworkImage) {
                        // Cleared so no default color is painted; until the callback fires, the
                        // bar has no background.
                        needsDefaultColor = false;
                        BitmapLoader bitmapLoader = new BitmapLoader(new ActionBarBackgroundCallback(ActionBarView.this, actionBar));
                        bitmapLoader.execute(actionbarbackground);
                    } else {
                        try {
                            // Cleared before getDrawable, so if loading throws, the error is only
                            // logged and no default color is applied.
                            needsDefaultColor = false;
                            actionBar.setBackgroundDrawable(activity.getResources().getDrawable(backgroundDrawableId));
                        } catch (Exception e) {
                            Log.e(logTag, "Error1 = " + e);
                        }
                    }
                }
                // Reached for an empty value, an unknown format or a hex value of the wrong
                // length; the warning mentions hex even in the other cases.
                if (needsDefaultColor) {
                    IxvoRaImpl.logDebug("Color Code Warning", "Hex color code format is not correct. Correct format is: #RRGGBB");
                    actionBar.setBackgroundDrawable(new ColorDrawable(this.config.getColorOrDefault("ir_actionbarDefaultBg", "#3F51B5")));//Default color
                }
        }

        actionBar.setGravity(Gravity.CENTER_VERTICAL);
        // With a weight sum of 1 and spacer weights 0.6 and 0.4, the two spacers share all width
        // left after the title, the close control and the 25 px end spacer. That puts 60% before
        // the title and 40% after it.
        actionBar.setWeightSum(1);

        //First blank view
        View blankView1 = new View(activity);
        blankView1.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                ActionBar.LayoutParams.MATCH_PARENT,
                0.6f));

        //Title text
        TextView titleView = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(params);
        // The title resource is picked by the activity's simple class name: ShareScreen gets the
        // share title and every other activity gets the login title.
        String currentActivity = activity.getClass().getSimpleName();

        if (currentActivity.equals("ShareScreen")) {
            titleView.setText(this.config.getStringOrDefault("ir_actionbarShareScreenTitle", "Sharing Screen"));//Default title text
        } else {
            titleView.setText(this.config.getStringOrDefault("ir_actionbarLoginScreenTitle", "Login Screen"));//Default title text
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(layoutParams);
        // set text size and color
        titleView.setTextSize(this.config.getPositiveIntegerOrDefault("ir_titleFontSize", 15));
        resourceId = config.getStringId("ir_actionbarTitleColor");
        // Without an ir_actionbarTitleColor resource the title gets the fixed color in the else
        // branch, not the ir_actionbarDefaultTitleColor lookup used for bad values.
        if (resourceId != 0) {
            String actionbarTitleColor = activity.getResources().getString(resourceId);
            // An empty value takes the default title color.
            boolean needsDefaultTitleColor = actionbarTitleColor.isEmpty() || actionbarTitleColor.equals(null);
            if (!needsDefaultTitleColor) {
                if (actionbarTitleColor.startsWith("rgba(")) {
                    needsDefaultTitleColor = false;
                    int[] rgbaArray = this.config.parseRgbaArray(actionbarTitleColor);

                    // Same alpha-first order as the background: element 0 becomes alpha.
                    titleView.setTextColor(Color.argb(rgbaArray[0], rgbaArray[1], rgbaArray[2], rgbaArray[3]));
                } else if (actionbarTitleColor.startsWith("#")) {
                    // Only #RRGGBB is taken; other lengths, and values that start with neither
                    // rgba( nor #, fall to the default title color.
                    if (actionbarTitleColor.length() == 7) {
                        needsDefaultTitleColor = false;
                        titleView.setTextColor(Color.parseColor(actionbarTitleColor));
                    } else {
                        needsDefaultTitleColor = true;
                    }
                } else {
                    needsDefaultTitleColor = true;
                }
            }
            if (needsDefaultTitleColor) {
                IxvoRaImpl.logDebug("Color Code Warning", "Hex color code format is not correct. Correct format is: #RRGGBB");
                titleView.setTextColor(this.config.getColorOrDefault("ir_actionbarDefaultTitleColor", "#4cae4c"));//Default color
            }

        }else{
            titleView.setTextColor(Color.parseColor("#4cae4c"));
        }
        // The style comes from ir_actionbarTitleStyle with bold as the default; the text button
        // reuses the same key.
        int titleFontStyle = this.config.getFontStyle("ir_actionbarTitleStyle", Typeface.BOLD);
        titleView.setTypeface(typeface, titleFontStyle);

        //Second blank view
        View blankView2 = new View(activity);
        blankView2.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                ActionBar.LayoutParams.MATCH_PARENT,
                0.4f));
        // isImgKey starts true and is cleared when the button value names neither a drawable nor
        // an image file, and isTxtKey marks an empty value. Either one sends build() down the
        // text-button path.
        boolean isImgKey = true;
        boolean isTxtKey = false;

        // Without this resource no close control is built at all.
        int bgKeyId = config.getStringId("ir_actionbarButtonTitle");
        if (bgKeyId != 0) {
            String actionbarButtonTitleValue = activity.getResources().getString(bgKeyId);

            if (!actionbarButtonTitleValue.isEmpty() && !actionbarButtonTitleValue.equals(null)) {
                // The value is tried as a drawable name first; unlike the background, a drawable
                // match here wins over an image URL suffix.
                int buttonDrawableId = this.config.getDrawableId(actionbarButtonTitleValue);
                boolean isLocalImage = false;

                if (buttonDrawableId != 0) {
                    isLocalImage = true;
                } else if (actionbarButtonTitleValue.endsWith(".jpg") || actionbarButtonTitleValue.endsWith(".png") || actionbarButtonTitleValue.endsWith(".gif") || actionbarButtonTitleValue.endsWith(".jpeg")) {
                    //Load network file
                    isLocalImage = false;
                } else {
                    // Plain text such as Close ends here and later becomes the text button's
                    // label.
                    isImgKey = false;
                }
                // Read before the image-or-text decision so both paths can use it.
                this.tintColor = this.config.getStringOrNull("ir_btnTintColor");
                if (isImgKey) {
                    //its  image not text.

                    closeImageButton = new ImageButton(activity);
                    closeImageButton.setAdjustViewBounds(true);

                    RelativeLayout closeBtnLayout = new RelativeLayout(activity);
                    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Width and height default to 50 and are set as pixels with no dp conversion.
                    buttonParams.width = this.config.getPositiveIntegerOrDefault("ir_closeBtnWidth", 50);
                    buttonParams.height = this.config.getPositiveIntegerOrDefault("ir_closeBtnHeight", 50);
                    closeBtnLayout.setLayoutParams(buttonParams);

                    closeImageButton.setMinimumWidth(buttonParams.width);
                    closeImageButton.setMinimumHeight(buttonParams.height);

                    buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    // On the image URL path the icon arrives later through
                    // CloseImageBitmapListener, and the color filter set here on the ImageButton
                    // tints that icon once it is shown.
                    if (!isLocalImage) {
                        isImgKey = true;
                        BitmapLoader bitmapLoader = new BitmapLoader(new CloseImageBitmapListener(ActionBarView.this));
                        bitmapLoader.execute(actionbarButtonTitleValue);

                        if (tintColor != null) {
                            if (!tintColor.isEmpty()) {
                                if (tintColor.startsWith("#")) {
                                    if (tintColor.length() == 7) {
                                        closeImageButton.setColorFilter(Color.parseColor(tintColor), PorterDuff.Mode.SRC_ATOP);
                                    } else {
                                        IxvoRaImpl.logDebug("Color Code Warning", "Hex color code format is not correct. Correct format is: #RRGGBB");
                                        closeImageButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);//Default color
                                    }
                                } else if (tintColor.startsWith("rgba(")) {
                                    int[] rgbaArray = this.config.parseRgbaArray(tintColor);
                                    closeImageButton.setColorFilter(Color.argb(rgbaArray[0], rgbaArray[1], rgbaArray[2], rgbaArray[3]), PorterDuff.Mode.SRC_ATOP);
                                } else {
                                    closeImageButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);//Default color
                                }
                            }
                        }

                    } else if (isLocalImage) {
                        isImgKey = true;
                        // A local drawable becomes the button background rather than its image, so
                        // the tint below is applied to the drawable itself.
                        Drawable drawable = activity.getResources().getDrawable(buttonDrawableId);
                        closeImageButton.setBackgroundDrawable(drawable);

                        try {
                            if (this.tintColor != null && !this.tintColor.isEmpty()) {
                                if (this.tintColor.startsWith("#")) {
                                    if (this.tintColor.length() == 7) {
                                        drawable.setColorFilter(Color.parseColor(this.tintColor), PorterDuff.Mode.SRC_ATOP);
                                    } else {
                                        IxvoRaImpl.logDebug("Color Code Warning", "Hex color code format is not correct. Correct format is: #RRGGBB");
                                        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);//Default color
                                    }
                                } else if (this.tintColor.startsWith("rgba(")) {
                                    int[] rgbaArray = this.config.parseRgbaArray(this.tintColor);
                                    drawable.setColorFilter(Color.argb(rgbaArray[0], rgbaArray[1], rgbaArray[2], rgbaArray[3]), PorterDuff.Mode.SRC_ATOP);
                                } else {
                                    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);//Default color
                                }

                            }
                        } catch (Exception e) {
                            // If tinting fails, the text-button block below runs as well, so
                            // closeButtonView ends up as a text button.
                            isImgKey = false;
                        }
                    } else {
                        isTxtKey = true;
                    }

                    closeImageButton.setOnClickListener(new ImageButtonClickListener(ActionBarView.this));
                    closeImageButton.setLayoutParams(buttonParams);
                    // Recorded so the add step at the end picks up the image button.
                    closeButtonView = closeImageButton;
                } else {
                    //its a text not an image
                    isImgKey = false;
                }
            } else {
                isTxtKey = true;
            }
            // Entered for a plain-text value or an empty one; on the empty path no image button
            // was created.
            if (!isImgKey || isTxtKey) {
                Button closeBtn = new Button(activity);
                closeBtn.setBackgroundColor(Color.TRANSPARENT);

                RelativeLayout closeBtnLayout = new RelativeLayout(activity);
                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                closeBtnLayout.setLayoutParams(buttonParams);

                // The defaults here are 150 rather than the image button's 50, again in raw
                // pixels.
                buttonParams.width = this.config.getIntegerOrDefault("ir_closeBtnWidth", 150);
                buttonParams.height = this.config.getPositiveIntegerOrDefault("ir_closeBtnHeight", 150);
                closeBtn.setMinimumWidth(buttonParams.width);
                closeBtn.setMinimumHeight(buttonParams.height);

                buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                closeBtn.setAllCaps(false);
                closeBtn.setTextSize(this.config.getPositiveIntegerOrDefault("ir_closeBtnFontSize", 15));
                // When a string resource ir_btnTintColor exists, its raw value replaces tintColor.
                // On the empty-value path the earlier read never ran, so this is the only place
                // tintColor is set.
                bgKeyId = config.getStringId("ir_btnTintColor");
                if (bgKeyId != 0) {
                    this.tintColor = activity.getString(bgKeyId);
                }

                // Without a tint the button keeps its default text color.
                if (this.tintColor != null && !this.tintColor.isEmpty()) {
                    if (this.tintColor.startsWith("#")) {
                        if (this.tintColor.length() == 7) {
                            closeBtn.setTextColor(Color.parseColor(this.tintColor));
                        } else {
                            IxvoRaImpl.logDebug("Color Code Warning", "Hex color code format is not correct. Correct format is: #RRGGBB");
                            closeBtn.setTextColor(Color.WHITE);//Default color
                        }
                    } else if (this.tintColor.startsWith("rgba(")) {
                        int[] rgbaArray = this.config.parseRgbaArray(this.tintColor);
                        closeBtn.setTextColor(Color.argb(rgbaArray[0], rgbaArray[1], rgbaArray[2], rgbaArray[3]));
                    } else {
                        closeBtn.setTextColor(Color.WHITE);//Default color
                    }
                }

                // Labels of 1 to 15 characters are used as they are; an empty value or one of 16
                // or more characters becomes Done, and a debug message is logged.
                if (actionbarButtonTitleValue.length() <= 15 && actionbarButtonTitleValue.length() > 0) {
                    closeBtn.setText(actionbarButtonTitleValue);
                } else {
                    closeBtn.setText("Done");//Default btn text.
                    IxvoRaImpl.logDebug("Text Length Warning", "Done button text cannot be more than 15 characters.");
                }
                // Uses the title's style key so the button and the title share a weight.
                closeBtn.setTypeface(typeface, config.getFontStyle("ir_actionbarTitleStyle", Typeface.BOLD));
                closeBtn.setOnClickListener(new ButtonClickListener(ActionBarView.this));
                closeBtn.setLayoutParams(buttonParams);
                closeButtonView = closeBtn;
            }
        }
        //Another blank view
        View blankView3 = new View(activity);
        // A fixed 25 px gap after the close control.
        blankView3.setLayoutParams(new LinearLayout.LayoutParams(25, ActionBar.LayoutParams.MATCH_PARENT));

        //Add views...
        actionBar.addView(blankView1);
        actionBar.addView(titleView);
        actionBar.addView(blankView2);
        // Null when ir_actionbarButtonTitle is missing; the bar then holds only the title and the
        // spacers.
        if (closeButtonView!=null){
            actionBar.addView(closeButtonView);
        }

        actionBar.addView(blankView3);
        return actionBar;
    }
}
