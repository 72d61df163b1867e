/*
 * Bundles the stateless helpers that screens, the floating ball and its accessibility service call
 * directly, plus static fields they share. Language names map to translate codes by index
 * alongside Languages.names; formatUrl builds request URLs and parseResponse flattens the JSON
 * answer into one string. Permission, camera and gallery helpers start system screens whose
 * answers come back to the calling activity under fixed request codes, so its handlers must use
 * the same numbers. floatingState, serviceCommands and capturedImagePath live for the whole
 * process: one component writes them and another reads them.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.floatingtranslatorball.services.BallAccessibilityService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.db.languages.Languages;

/**
 * Static helpers shared by the screens: layout style, translate URLs, speech, toasts, fragments,
 * permissions, the floating ball's LiveData, sharing and ads.
 */
public class AppUtils {

    /** 0 selects the original layouts, 1 the new ones. */
    public static int layoutStyle = 1;

    /** Google translate codes in the order of Languages.names. */
    private static final String[] googleCodes = {"af", "sq", "am", "ar", "hy", "az", "eu", "be", "bn", "bs",
            "bg", "ca", "ceb", "ny", "zh-CN", "zh-TW", "co", "hr", "cs", "da", "nl", "en", "eo", "et", "tl", "fi",
            "fr", "fy", "gl", "ka", "de", "el", "gu", "ht", "ha", "haw", "iw", "hi", "hmn", "hu", "is", "ig", "id",
            "ga", "it", "ja", "jw", "kn", "kk", "km", "rw", "ko", "ku", "ky", "lo", "la", "lv", "lt", "lb", "mk",
            "mg", "ms", "ml", "mt", "mi", "mr", "mn", "my", "ne", "no", "or", "ps", "fa", "pl", "pt", "pa", "ro",
            "ru", "sm", "gd", "sr", "st", "sn", "sd", "si", "sk", "sl", "so", "es", "su", "sw", "sv", "tg", "ta",
            "te", "tt", "th", "tr", "tk", "uk", "ur", "ug", "uz", "vi", "cy", "xh", "yi", "yo", "zu"};

    /** Language name (Languages.names) to Google translate code. */
    public static final Map<String, String> languageCodes = new HashMap<>();

    static {
        // Index i names one language in both arrays; for example, 21 maps "English" to "en". The
        // loop runs to googleCodes.length, so Languages.names needs at least as many entries or
        // class initialisation fails.
        for (int i = 0; i < googleCodes.length; i++) {
            languageCodes.put(Languages.names[i], googleCodes[i]);
        }
    }

    /** Colour resources of the phrasebook categories, by row position. */
    public static final Integer[] categoryIcons = new Integer[31];

    static {
        // The eight colours repeat over the 31 positions: position 9 gets colors[9 % 8] =
        // category_2, and position 30 gets colors[6] = category_7.
        int[] colors = {R.color.category_1, R.color.category_2, R.color.category_3, R.color.category_4,
                R.color.category_5, R.color.category_6, R.color.category_7, R.color.category_8};
        for (int i = 0; i < categoryIcons.length; i++) {
            categoryIcons[i] = colors[i % colors.length];
        }
    }

    /** Unchecked and checked, for two-colour ColorStateLists. */
    public static final int[][] stateSets = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};

    /** Posted when the floating ball is closed. */
    public static final MutableLiveData<Integer> floatingState = new MutableLiveData<>();

    /** The ball's commands to the accessibility service. */
    public static final MutableLiveData<String> serviceCommands = new MutableLiveData<>();

    /** Where openCamera asked the camera to write its picture. */
    public static String capturedImagePath;

    /** Whether translations go to the web translate endpoint first. */
    public static boolean isWebTranslate() {
        return true;
    }

    /** Fills a translate URL template's sl, tl and q slots, in that order, with from, to and the encoded text. */
    public static String formatUrl(String template, String text, String to, String from) {
        // URLEncoder's checked UnsupportedEncodingException forces the try, and the Uri.encode
        // fallback writes a space as %20 instead of +. The arguments arrive as text, to, from but
        // reach the template as from, to, text, so its slots must be sl, tl, q in that order. For
        // example, "sl=%s&tl=%s&q=%s" with ("good day", "fr", "en") gives sl=en&tl=fr&q=good+day.
        try {
            return String.format(template, from, to, URLEncoder.encode(text, "UTF-8"));
        } catch (Exception e) {
            return String.format(template, from, to, Uri.encode(text));
        }
    }

    /** The translate URL template as used for a request. */
    public static String convertUrl(String template) {
        // A null template comes back as the text "null", not as null.
        return String.valueOf(template);
    }

    /** Joins the translated pieces of a translate answer, either shape; "" when there are none. */
    public static String parseResponse(String json) {
        StringBuilder result = new StringBuilder();
        try {
            // The first character picks the shape. An array answer holds at index 0 one array per
            // sentence, with the translated piece at item 0. An object answer lists sentences
            // whose "trans" field holds the piece. [[["Hola ","Hello "],["mundo","world"]]] yields
            // "Hola mundo".
            if (json.trim().startsWith("[")) {
                JSONArray sentences = new JSONArray(json).getJSONArray(0);
                for (int i = 0; i < sentences.length(); i++) {
                    // optString gives "" for a missing item and "null" for a JSON null, so both
                    // values are skipped.
                    String piece = sentences.getJSONArray(i).optString(0);
                    if (!piece.isEmpty() && !piece.equals("null")) {
                        result.append(piece);
                    }
                }
            } else {
                JSONArray sentences = new JSONObject(json).getJSONArray("sentences");
                for (int i = 0; i < sentences.length(); i++) {
                    JSONObject sentence = sentences.getJSONObject(i);
                    if (sentence.has("trans")) {
                        result.append(sentence.getString("trans"));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, a null json included, drops the pieces already joined and returns "",
            // the same result as an answer with no pieces.
            return "";
        }
        return result.toString();
    }

    public static Uri getSpeechUri(String text, String lang) {
        // Only the text is encoded; lang goes into tl exactly as given.
        return Uri.parse("https://translate.google.com/translate_tts?ie=UTF-8&q=" + Uri.encode(text) + "&tl=" + lang + "&client=tw-ob");
    }

    public static boolean isSpeechAvailable(Context context) {
        // An empty list means no activity handles ACTION_RECOGNIZE_SPEECH, so starting
        // createSpeechIntent would throw ActivityNotFoundException.
        List<?> activities = context.getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        return !activities.isEmpty();
    }

    public static Intent createSpeechIntent(String language) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        return intent;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessageWithAction(Activity activity, String message, String action, View.OnClickListener listener) {
        // The snackbar is anchored to the content root, so the activity's content view must
        // already be set.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction(action, listener).show();
    }

    /** Pops the back stack. */
    public static void goBack(FragmentActivity activity) {
        // popBackStack runs asynchronously and does nothing on an empty stack.
        activity.getSupportFragmentManager().popBackStack();
    }

    /** Replaces the container's fragment and adds the change to the back stack. */
    public static void openFragment(int containerId, Fragment fragment, FragmentActivity activity) {
        // Each replace goes on the back stack, so one goBack undoes one openFragment. commit
        // throws IllegalStateException once the activity has saved its state.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    public static void loadImage(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so the flag is added first.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public static void tintDrawable(Drawable drawable, int color) {
        drawable.setTint(color);
    }

    public static void tintRatingBar(RatingBar ratingBar, int color) {
        ratingBar.setProgressTintList(ColorStateList.valueOf(color));
    }

    public static boolean hasOverlayPermission(Context context) {
        // Before API 23 the permission comes with installation and canDrawOverlays does not exist,
        // so true is returned there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    private static Intent overlaySettingsIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
    }

    /** Opens the overlay settings; an activity gets the answer as request 1514. */
    public static void requestOverlayPermission(Context context) {
        Intent intent = overlaySettingsIntent(context);
        // From a service or application context, the screen needs a new task and returns no
        // result, so such callers must check hasOverlayPermission again later.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1514);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void requestOverlayPermission(Context context, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(overlaySettingsIntent(context));
    }

    /** Opens the accessibility settings; the answer comes as request 1513. */
    public static void requestAccessibilityPermission(Activity activity) {
        // This opens the general accessibility list, where the user must find and enable
        // BallAccessibilityService, so read isAccessibilityEnabled when the result arrives.
        activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 1513);
    }

    public static void requestAccessibilityPermission(Context context, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    /** Whether the app's BallAccessibilityService is among the enabled accessibility services. */
    public static boolean isAccessibilityEnabled(Context context) {
        // The setting is a colon-separated list of flattened component names, and it is null when
        // unset.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName service = new ComponentName(context, BallAccessibilityService.class);
        for (String name : enabled.split(":")) {
            // Comparing ComponentNames matches both the full form and the dotted short form, such
            // as "pkg/.services.BallAccessibilityService". A malformed entry unflattens to null
            // and never matches.
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Android 8 on, this lists only the app's own services, which is enough for its own
        // classes; matching is by fully qualified class name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the floating translator is switched on. */
    public static boolean isFeatureEnabled(Context context) {
        return Preferences.getInstance(context).isFloatingServiceOn();
    }

    public static void showFeatureDisabledNotice(Context context) {
        showToast(context, "Floating translator is turned off");
    }

    /** Overlay window parameters of the given size for the ball and the bubbles. */
    public static WindowManager.LayoutParams createLayoutParams(int width, int height) {
        // Android 8 and later require TYPE_APPLICATION_OVERLAY for overlays, and older versions
        // use TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and
        // TRANSLUCENT keeps transparent pixels see-through.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        return new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    }

    /** Moves a screen y into an overlay window, which starts below the status bar. */
    public static int adjustForStatusBar(int y) {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // When the dimension is not found, the offset is 0 and y passes through unchanged.
        int statusBar = id > 0 ? resources.getDimensionPixelSize(id) : 0;
        // With a 63 px status bar, y = 200 becomes 137 and y = 40 is clamped to 0.
        return Math.max(y - statusBar, 0);
    }

    /** Whether the permission is granted; when it is not, asks for it under the request code. */
    private static boolean askPermission(Activity activity, String permission, int requestCode) {
        // On false, the system dialog is shown and its answer goes to onRequestPermissionsResult
        // under requestCode. Callers return at once, so the action must be started again after the
        // grant.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) return true;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /** Asks the camera for a picture written to capturedImagePath, as request 102; first asks for CAMERA (16). */
    public static void openCamera(Activity activity) {
        if (!askPermission(activity, Manifest.permission.CAMERA, 16)) return;
        try {
            // A unique temp name keeps repeated captures from overwriting each other.
            File file = File.createTempFile("capture_", ".jpg", activity.getExternalFilesDir(null));
            // The path is set before launching so the handler for request 102 can find the file.
            // Each call overwrites it, and it stays set even when the launch fails.
            capturedImagePath = file.getAbsolutePath();
            // The authority must match a FileProvider declared for this package that covers the
            // file's folder; otherwise getUriForFile throws and the catch shows the toast.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // These grants let the camera app write the picture through the content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, 102);
        } catch (Exception e) {
            // Reached on file-creation errors, on a URI that cannot be resolved, or on
            // ActivityNotFoundException when no app handles the capture intent.
            showToast(activity, "Camera not available");
        }
    }

    /** Asks for an image from the gallery, as request 101; first asks for READ_EXTERNAL_STORAGE (15). */
    public static void openGallery(Activity activity) {
        if (!askPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 15)) return;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 101);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void rateApp(Activity activity) {
        openStore(activity, "market://details?id=" + activity.getPackageName(),
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    public static void openMoreApps(Activity activity) {
        String query = Uri.encode(activity.getString(R.string.app_name));
        openStore(activity, "market://search?q=" + query + "&c=apps",
                "https://play.google.com/store/search?q=" + query + "&c=apps");
    }

    private static void openStore(Activity activity, String marketUrl, String webUrl) {
        try {
            // The market URL opens the store app and the web URL is the fallback; if neither
            // resolves, nothing happens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /** Ads load unless they were removed by purchase. */
    public static boolean canLoadAds(Activity activity) {
        return !Preferences.getInstance(activity).areAdsRemoved();
    }

    /** An anchored adaptive banner as wide as the container (or the screen). */
    public static AdSize getAdSize(Activity activity, View container) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A container that has not been laid out reports width 0, so the screen width stands in.
        // Pixels are converted to dp for the adaptive size: 1080 px at density 2.75 gives 392 dp.
        float widthPixels = container.getWidth() > 0 ? container.getWidth() : metrics.widthPixels;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (widthPixels / metrics.density));
    }

    /** Binds the ad's headline, body, call to action and icon to the views of a native ad layout. */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Asset views are registered and filled first, and setNativeAd comes last. A layout
        // without one of these ids leaves that view null, and it is skipped. Views that are
        // present must be a TextView or ImageView, or the casts throw.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        if (adView.getHeadlineView() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (adView.getCallToActionView() != null) {
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // A native ad may have no icon, so both the view and the icon are checked.
        if (adView.getIconView() != null && nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        adView.setNativeAd(nativeAd);
    }
}
