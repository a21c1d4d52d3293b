/*
 * Builds a side-menu view with a promotion banner on top, fixed Rate, Share and About rows,
 * optional Log in and Register rows, and a list of other apps grouped by family. Static state set
 * by initialize (app hash, language, RestClient, billing helper, tracker, login flags) is shared
 * by every instance, so initialize must run before any menu is inflated. The family list is shown
 * from a Gson cache in shared preferences first and is then replaced by the Retrofit response.
 * Tapping the small banner opens a big-banner dialog whose button starts a chain: buy, then log in
 * or register, then save the purchase on the server, then refresh promotions and open a
 * registration URL. onAccountResult and onBillingResult take the activity results that the host
 * passes on, and they continue that chain.
 */
package cz.talsator.massdkandroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.talsator.massdkandroid.Rest.App;
import cz.talsator.massdkandroid.Rest.AppFamily;
import cz.talsator.massdkandroid.Rest.BigBanner;
import cz.talsator.massdkandroid.Rest.CallResult;
import cz.talsator.massdkandroid.Rest.EndpointInterface;
import cz.talsator.massdkandroid.Rest.Promotion;
import cz.talsator.massdkandroid.billing.BillingResult;
import cz.talsator.massdkandroid.billing.BillingClient;
import cz.talsator.massdkandroid.billing.Purchase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Instance fields hold this view's rows and colors, while the static fields hold configuration and
 * the last promotion-loading flag, so two menus in one process read the same values.
 */
public class HamburgerMenu extends FrameLayout {

    private static final String TAG = HamburgerMenu.class.getSimpleName();
    /**
     * Created in initialize; used by purchaseBigBanner, consumePurchase in saveTransaction, and
     * onBillingResult.
     */
    private static BillingHelper billingHelper;
    /**
     * When non-null, the big banner's Buy button calls this instead of purchaseBigBanner.
     */
    private static DialogInterface.OnClickListener bigBannerBuyListener;
    private static String appHash;
    private static String packageName;
    private static String language;
    /**
     * Per-instance Retrofit endpoint, used only to fetch app families; promotions, login and
     * purchases go through the static restApi.
     */
    private EndpointInterface api;
    private static boolean showLogin;
    private static boolean showRegister;
    /**
     * Shared client built by initialize from appHash and language; every promotion and account
     * call goes through it, so it is null until initialize runs.
     */
    private static RestClient restApi = null;
    // Analytics
    private static Tracker tracker;

    /**
     * Every promotion method returns early when this is false; initView sets it back to true for
     * all instances.
     */
    private static boolean promotionsEnabled = true;

    private static Family appFamily;
    /**
     * Read by initRetrofit when a view is built and passed to About; changing it later does not
     * affect an existing view's api.
     */
    public static String baseUrl = "https://api.sdk-host.example/";
    private static boolean consumable;
    /**
     * Shared preferences key under which the app-family list is cached as JSON.
     */
    private static String appFamiliesPreferencesKey = "APP_FAMILIES_SHARED_PREFERENCES";
    /**
     * These keys name the extras that openAbout puts on the About intent.
     */
    private static String aboutPackageNameKey = "ABOUT_APP_PACKAGE_NAME";
    private static String aboutAppHashKey = "ABOUT_APP_HASH";
    private static String aboutIntentFamilyKey = "ABOUT_INTENT_FAMILY";
    private static String aboutIntentBarColorKey = "ABOUT_INTENT_BAR_COLOR";
    private static String aboutIntentBaseUrlKey = "ABOUT_INTENT_BASE_URL";
    /**
     * Non-null while the row is shown; rebuildMenu uses that to decide whether to add the row
     * again.
     */
    private View loginItem = null;
    private View registerItem = null;
    /**
     * Last non-null image given to setHamburgerImage; refreshSmallBanner shows it again when there
     * is no promotion to display.
     */
    private Drawable hamburgerDrawable = null;
    /**
     * Views added through addMenuItem, in insertion order; the color setters walk this list.
     */
    private List<View> menuItems = new ArrayList<>();
    /**
     * Other-app rows and family titles, kept so the color setters can recolor rows that already
     * exist.
     */
    private List<View> otherAppViews = new ArrayList<>();
    private List<View> familyTitleViews = new ArrayList<>();
    private ImageDownloadTask bannerTask;
    private Gson gson = new Gson();
    private Integer iconColor = null;
    private Integer menuItemTextColor = null;
    private Integer familyTitleColor = null;
    private Integer dividerColor = null;
    /**
     * Shared by the whole account chain: startTransaction or onAccountResult shows it, and
     * whichever step ends the chain dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Last promotion received; showSmallBanner, showBigBanner and showRegistrationUrls read it.
     */
    Promotion promotion;


    private ImageView advertisementImage;
    private LinearLayout menuLayout;
    private LinearLayout otherAppsLayout;


    /**
     * Builds only the API client and loads the promotion. No layout is inflated, so menuLayout and
     * the other views stay null: rebuildMenu cannot run on an instance made this way, but
     * showBigBanner can.
     */
    public HamburgerMenu(Context context) {
        super(context);
        Log.d(TAG, "Simple context constructor, not inflating anything!");
        initRetrofit();
        // Uses the static restApi, so initialize must already have run.
        loadPromotions();
    }

    /**
     * Constructor used when the view is inflated from XML; it builds the whole menu.
     */
    public HamburgerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "Normal context and attributes constructor!");
        initView();
    }

    /**
     * Static, so it affects big banners shown by any instance; passing null brings back the
     * built-in purchase flow.
     */
    public static void setBigBannerBuyOnClickListener(DialogInterface.OnClickListener listener){
        bigBannerBuyListener = listener;
    }

    /**
     * Must run before any menu is inflated. language and appHash are assigned before createRestApi
     * because that method reads them. tracker stays null when trackerId is null, and then taps send
     * no hits.
     */
    public static void initialize(String hash, Family family, String trackerId, String playKey, String sku, boolean consumable, boolean showLogin, boolean showRegister, Context context) {

        Log.d(TAG, "Initialize hamburger menu:");

        Log.d(TAG, "App hash: " + hash + ", App family: " + family);
        Log.d(TAG, "Tracker id: " + trackerId + ", Play key: " + playKey);
        Log.d(TAG, "Sku: " + sku + ", Consumable: " + consumable + ", ShowLogin: " + showLogin);


        // Set app hash
        appHash = hash;

        // Set app family
        appFamily = family;

        // Load package name
        packageName = context.getPackageName();

        // Start billing helper
        billingHelper = new BillingHelper(context, playKey, sku);

        // Load language
        HamburgerMenu.language = MassUtils.getDeviceLanguage();

        // Init api
        restApi = createRestApi(context);

        HamburgerMenu.consumable = consumable;
        HamburgerMenu.showLogin = showLogin;
        HamburgerMenu.showRegister = showRegister;

        // Init google analytics
        if (trackerId != null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(trackerId);
        }

    }


    /**
     * Clears the saved popup flag.
     */
    public static void resetPopupFlag(Context context) {
        MassUtils.saveBoolean(context, context.getString(R.string.sp_popup), false);
    }

    /**
     * The order matters: the layout is inflated before findViews, findViews runs before
     * rebuildMenu uses menuLayout, and initRetrofit runs before getAppFamilies uses api. Login
     * rows are added last so they sit above the fixed rows.
     */
    private void initView() {
        inflate(getContext(), R.layout.hamburger_layout, this);
        this.setBackgroundColor(getResources().getColor(android.R.color.background_light));

        // Enable promotions by default
        promotionsEnabled = true;

        findViews();
        initRetrofit();
        rebuildMenu();

        getAppFamilies();

        loadPromotions();

        // Offer login and registration when not logged in
        if (!isLoggedIn()) {
            addLoginItem();
            addRegisterItem();
        }
    }

    /**
     * Builds a Retrofit endpoint for baseUrl with a Gson converter, so responses arrive as model
     * objects such as List<AppFamily>.
     */
    private void initRetrofit() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Log.d(TAG, "Connecting to API at address " + baseUrl);
        api = retrofit.create(EndpointInterface.class);
    }


    /**
     * Clear and rebuild hamburger menu from scratch.
     */
    public void rebuildMenu() {

        // Clear menu
        menuItems.clear();
        // menuLayout exists only after initView, so calling this on an instance made with the
        // one-argument constructor fails here.
        menuLayout.removeAllViews();

        // Add internal menu items
        addMenuItem(new DrawerItem("Rate", ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_menu_rateus, null)), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracker != null) tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Hamburger menu")
                        .setAction("Android Rate Us Tapped")
                        .setLabel("Android Rate Us Tapped")
                        .build());
                MassUtils.openStorePage(getContext(), packageName);
            }
        }, 0);
        addMenuItem(new DrawerItem("Share", ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_menu_sharethisapp, null)), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracker != null) tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Hamburger menu")
                        .setAction("Android Share Tapped")
                        .setLabel("Android Share Tapped")
                        .build());
                shareApp();
            }
        }, 0);
        addMenuItem(new DrawerItem("About", ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_menu_about, null)), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracker != null) tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Hamburger menu")
                        .setAction("Android About Tapped")
                        .setLabel("Android About Tapped")
                        .build());
                openAbout();
            }
        }, 0);

        // Re-add login item on top
        if (loginItem != null) {
            addLoginItem();
        }

        // Re-add register item on top
        if (registerItem != null) {
            addRegisterItem();
        }

    }

    private void addLoginItem() {

        // With showLogin false no row is made and loginItem keeps its value, so rebuildMenu never
        // re-adds it.
        if (!showLogin)
            return;

        // Create menu item that shows login activity
        loginItem = addMenuItem(
                new DrawerItem("Log in", ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_menu_login, null)),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Start login activity
                        Log.d(TAG, "Starting login Activity.");
                        Intent i = new Intent(getContext(), AccountActivity.class);
                        i.putExtra(getContext().getString(R.string.key_apphash), appHash);
                        i.putExtra(getContext().getString(R.string.key_language), language);
                        // The extra tells AccountActivity which form to show: 1 for login here and
                        // 2 for register; the result returns to the host Activity under request
                        // code 10002.
                        i.putExtra("register_or_login_intent", 1);
                        ((Activity) getContext()).startActivityForResult(i, 10002);
                    }
                },
                0
        ); // Add it on top

    }

    /**
     * Only state 2 acts: both account rows are removed and the banner is reloaded for the
     * logged-in user.
     */
    public void onLoginStateChanged(int state) {
        if (state == 2) {
            Log.d(TAG, "User logged in.");
            removeLoginItem();
            removeRegisterItem();
            refreshSmallBanner();
        }
    }

    private void removeLoginItem() {
        Log.d(TAG, "Remove login item from menu.");
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes a second removal do nothing.
                if (loginItem != null) {
                    menuLayout.removeView(loginItem);
                    loginItem = null;
                }
            }
        });
    }

    private void addRegisterItem() {

        if (!showRegister)
            return;

        // Create menu item that shows register activity
        registerItem = addMenuItem(
                new DrawerItem("Register", ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_menu_register, null)),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Start register activity
                        Log.d(TAG, "Starting register Activity.");
                        Intent i = new Intent(getContext(), AccountActivity.class);
                        i.putExtra(getContext().getString(R.string.key_apphash), appHash);
                        i.putExtra(getContext().getString(R.string.key_language), language);
                        i.putExtra("register_or_login_intent", 2);
                        ((Activity) getContext()).startActivityForResult(i, 10003);
                    }
                },
                0
        ); // Add it on top

    }

    private void removeRegisterItem() {
        Log.d(TAG, "Remove register item from menu.");
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (registerItem != null) {
                    menuLayout.removeView(registerItem);
                    registerItem = null;
                }
            }
        });
    }


    /**
     * Differs from loadPromotions in two ways: it keeps a promotion whenever the list is
     * non-empty, and when nothing can be shown it hides the banner or restores the custom image.
     */
    public void refreshSmallBanner() {

        if (!promotionsEnabled) {
            return;
        }

        final List<Promotion> promotions = new ArrayList<>();

        // Get promotion from the API
        Log.d(TAG, "Refresh small banner: Get promotions for language " + language);
        restApi.getPromotions(promotions, new RestClient.Callback2() {

            @Override
            public void onResult(CallResult result) {
                Log.d(TAG, "Call result: " + result.getCode());
                Log.d(TAG, promotions.size() + " promotion(s)");

                // Save last known promotion
                if (promotions.size() > 0) promotion = promotions.get(0);

                if (result.getCode() == 0 && !promotions.isEmpty()) {
                    showSmallBanner();
                } else {
                    // Without a custom image the banner area is hidden; with one,
                    // setHamburgerImage shows it again and removes the big-banner click listener.
                    if (hamburgerDrawable == null) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (advertisementImage != null) {
                                    advertisementImage.setVisibility(GONE);
                                }
                            }
                        });
                    } else {
                        setHamburgerImage(hamburgerDrawable);
                    }
                }
            }

        });

    }

    /**
     * Returns the inflated row so the caller can remove it later. An index is honoured only when
     * more than three rows exist and it lies within 0..size-3: with 5 rows, index 2 is kept, but
     * index 3 becomes 0; with 3 or fewer rows, every index becomes 0.
     */
    public View addMenuItem(DrawerItem item, OnClickListener onClick, int index) {

        if (menuItems.size() <= 3 || index < 0 || index > menuItems.size()-3) {
            index = 0;
        }

        Log.v(TAG, "Adding menu item " + item.getTitle() + " to position " + index);
        // The row is inserted into menuLayout at the same index at which menuItems receives it
        // below.
        View v = MassUtils.inflateViewAt(getContext(), menuLayout, R.layout.menu_item_layout, index);

        bindMenuItem(v, item, onClick);

        // Add view to list
        menuItems.add(index, v);

        return v;
    }

    /**
     * Colors stored by the setters are applied here too, so rows added after a setter call still
     * get that color.
     */
    private void bindMenuItem(View v, DrawerItem item, OnClickListener onClick) {

        // Set item text
        TextView txt = v.findViewById(R.id.menu_item_text);
        txt.setText(item.getTitle());
        if (menuItemTextColor != null) {
            txt.setTextColor(menuItemTextColor);
        }

        // Set icon
        ImageView ico = v.findViewById(R.id.menu_item_icon);
        ico.setImageDrawable(item.getIcon());

        // Set icon color
        if (iconColor != null) {
            // The alpha channel is split off: for 0x80FF0000, Color.alpha gives 128, so the icon
            // view gets 128/255 ≈ 0.5 opacity, and the tint is the color passed through
            // MassUtils.withAlpha with 1.0f.
            ico.setAlpha(Color.alpha(iconColor) / 255f);
            ico.setColorFilter(MassUtils.withAlpha(iconColor, 1.0f));
        }

        // Attach listener
        v.setOnClickListener(onClick);

    }

    /**
     * Reads the theme's colorPrimary so About can color its bar to match, then passes package
     * name, hash, family and baseUrl under the keys above.
     */
    private void openAbout() {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true the attribute is followed to its final value, and data then holds
        // the color itself.
        getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;

        Intent i = new Intent(getContext(), About.class);
        i.putExtra(aboutPackageNameKey, packageName);
        i.putExtra(aboutAppHashKey, appHash);
        i.putExtra(aboutIntentFamilyKey, appFamily);
        i.putExtra(aboutIntentBarColorKey, color);
        i.putExtra(aboutIntentBaseUrlKey, baseUrl);
        getContext().startActivity(i);
    }

    /**
     * Sends the store page address for this package as plain text; the system picks the receiving
     * app.
     */
    private void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
        shareIntent.setType("text/plain");
        getContext().startActivity(shareIntent);
    }

    private void getAppFamilies() {

        // A one-element array lets the anonymous callback below store the response in a local that
        // is captured as final.
        final List<AppFamily>[] appsList = new List[]{loadCachedAppFamilies()};

        // A null result from the cache shows no families until the response arrives.
        if (appsList[0] != null)
            addAppFamilies(appsList[0]);

        // Retrofit runs this callback on Android's main thread, so it can change views directly.
        api.getAppsForMenu(language, appHash).enqueue(new Callback<List<AppFamily>>() {
            @Override
            public void onResponse(Call<List<AppFamily>> call, Response<List<AppFamily>> response) {

                if (response.isSuccessful()) {

                    // A successful response replaces the rows shown from the cache.
                    addAppFamilies(appsList[0] = response.body());

                    // Cache response
                    cacheAppFamilies(appsList[0]);

                }

            }

            @Override
            public void onFailure(Call<List<AppFamily>> call, Throwable throwable) {

            }

        });

    }

    /**
     * Empty families get no title. For families A with two apps, B with none and C with one, the
     * layout gets A's title, two app rows, C's title and one app row.
     */
    private void addAppFamilies(List<AppFamily> familyList) {

        // Clear all previous views
        otherAppsLayout.removeAllViews();

        for (final AppFamily family : familyList) {

            // First Loop for families
            // Skip empty families
            if (family.getApps().size() == 0)
                continue;

            addAppFamily(family);


            // Second Loop
            // Loop over all apps from the family
            int i = 0;
            // i counts from 0 within each family and is sent as the analytics value for a tap.
            for (final App app : family.getApps()) {

                addApp(app, i);
                i++;

            }
        }
    }

    private void addAppFamily(AppFamily family) {

        Log.d(TAG, "Adding app family " + family.getName());
        // Create view for family banner

        View v = MassUtils.inflateView(getContext(), otherAppsLayout, R.layout.other_apps_app_family_title_layout);
        // Save view reference
        familyTitleViews.add(v);

        // Add layout to menu
        TextView familyTitleTextView = v.findViewById(R.id.familyTitle);
        familyTitleTextView.setText(family.getDescription());

        if (familyTitleColor != null) {
            familyTitleTextView.setTextColor(familyTitleColor);
        }
        if (dividerColor != null) {
            v.findViewById(R.id.divider).setBackgroundColor(dividerColor);
        }

    }

    private void addApp(final App app, final int position) {

        Log.v(TAG, "Adding app " + app.getName() + " [" + app.getStoreUrl() + "]");
        // Create view for app
        View v = MassUtils.inflateView(getContext(), otherAppsLayout, R.layout.other_apps_app_layout);
        // Save view reference
        otherAppViews.add(v);

        // Add layout to menu
        TextView itemText = v.findViewById(R.id.other_item_text);

        // An empty name is shown as a placeholder text.
        itemText.setText(app.getName().isEmpty() ? "App name" : app.getName());
        if (menuItemTextColor != null) {
            itemText.setTextColor(menuItemTextColor);
        }

        // Click listener for app
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracker != null) tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Hamburger menu")
                        .setAction("Click")
                        .setLabel(app.getGoogleId())
                        .setValue(position)
                        .build());
                // Takes the id query parameter of the store URL, so a URL ending in
                // ?id=com.example.app launches com.example.app.
                UrlQuerySanitizer uqs = new UrlQuerySanitizer(app.getStoreUrl());
                MassUtils.launchApp(getContext(), uqs.getValue("id"));
            }
        });


    }

    private void findViews() {
        advertisementImage = findViewById(R.id.hamburger_menu_advertisement_image);
        menuLayout = findViewById(R.id.hamburger_menu_linearLayout);
        otherAppsLayout = findViewById(R.id.hamburger_menu_other_apps);
    }

    /**
     * The cached JSON is what getAppFamilies shows at once the next time a menu is built.
     */
    private void cacheAppFamilies(List<AppFamily> families) {
        // Serialize
        String json = gson.toJson(families);
        // Save to shared preferences
        MassUtils.saveString(getContext(), appFamiliesPreferencesKey, json);
    }

    /**
     * The TypeToken keeps the generic element type; without it Gson would build maps instead of
     * AppFamily objects.
     */
    private List<AppFamily> loadCachedAppFamilies() {
        // Load serialized families
        String json = MassUtils.loadString(getContext(), appFamiliesPreferencesKey);
        // Parse it
        Type listType = new TypeToken<List<AppFamily>>() {
        }.getType();
        // Deserialize
        return gson.fromJson(json, listType);
    }

    /**
     * Set image at top of the hamburger menu.
     * @param drawable Image to be displayed in banner area
     */
    public void setHamburgerImage(Drawable drawable) {
        // A null drawable only hides the image and keeps the last stored drawable, so
        // refreshSmallBanner can still restore it later.
        if (drawable == null) {
            ((Activity) getContext()).runOnUiThread(() -> advertisementImage.setVisibility(GONE));
        } else {
            hamburgerDrawable = drawable;
            ((Activity) getContext()).runOnUiThread(() -> {
                Log.d(TAG, "Set hamburger image.");
                advertisementImage.setVisibility(VISIBLE);
                advertisementImage.setImageDrawable(drawable);
                // Clearing the listener stops the custom image from opening the big banner that
                // showSmallBanner attached.
                advertisementImage.setOnClickListener(null);
            });

        }

    }

    /**
     * A null color only stops later rows from being colored; rows already colored keep their
     * color.
     */
    public void setMenuItemTextColor(Integer color) {
        menuItemTextColor = color;
        if (menuItemTextColor != null) {
            for (View v : menuItems) {
                TextView txt = v.findViewById(R.id.menu_item_text);
                txt.setTextColor(menuItemTextColor);
            }
            for (View v : otherAppViews) {
                TextView txt = v.findViewById(R.id.other_item_text);
                txt.setTextColor(menuItemTextColor);
            }
        }
    }

    public void setFamilyTitleColor(Integer color) {
        familyTitleColor = color;

        if (familyTitleColor != null) {
            for (View v : familyTitleViews) {
                TextView txt = v.findViewById(R.id.familyTitle);
                txt.setTextColor(familyTitleColor);
            }
        }
    }

    /**
     * Unlike the text setters, null clears the tint on existing icons; their view alpha, once set,
     * stays as it was.
     */
    public void setIconColor(Integer color) {
        iconColor = color;

        for (View v : menuItems) {
            ImageView ico = v.findViewById(R.id.menu_item_icon);
            if (iconColor != null) {
                ico.setAlpha(Color.alpha(iconColor) / 255f);
                ico.setColorFilter(MassUtils.withAlpha(iconColor, 1.0f));
            } else {
                ico.clearColorFilter();
            }
        }
    }


    /**
     * Set text color for all rows in HamburgerMenu including family title.
     *
     * @param color New color to be set.
     */
    public void setTextColor(Integer color) {
        setMenuItemTextColor(color);
        setFamilyTitleColor(color);
    }

    /**
     * Applies to the divider in each family title view.
     */
    public void setDividerColor(Integer color) {
        dividerColor = color;

        if (dividerColor != null) {
            for (View v : familyTitleViews) {
                v.findViewById(R.id.divider).setBackgroundColor(dividerColor);
            }
        }
    }

    /**
     * Reads appHash and language at call time, so it gives a usable client only after initialize
     * has set them; baseUrl is only logged here.
     */
    public static RestClient createRestApi(Context context) {
        Log.d(TAG, "Creating RestApi for address " + baseUrl);
        return new RestClient(appHash, language, context);
    }


    /**
     * Loads promotions and shows the small banner of the first one.
     */
    private void loadPromotions() {

        if (!promotionsEnabled) {
            return;
        }

        final List<Promotion> promotions = new ArrayList<>();

        // Get promotion from the API
        Log.d(TAG, "Get promotions for language " + language);
        restApi.getPromotions(promotions, new RestClient.Callback2() {

            @Override
            public void onResult(CallResult result) {

                Log.d(TAG, "Get promotions result code: " + result.getCode() + " (size " + promotions.size() + ")");
                // Only a successful, non-empty result replaces the stored promotion and shows the
                // banner; otherwise the banner is left as it is.
                if (result.getCode() == 0 && !promotions.isEmpty()) {
                    promotion = promotions.get(0);

                    showSmallBanner();

                }
            }

        });

    }

    /**
     * Callers set promotion first, because this reads its small banner. The image is downloaded
     * into advertisementImage, and the tap handler opens the big banner.
     */
    private void showSmallBanner() {

        if (!promotionsEnabled) {
            return;
        }

        Log.d(TAG, "Display small banner.");
        // The last path segment of the banner URL is handed to ImageDownloadTask together with the
        // URL it downloads.
        bannerTask = new ImageDownloadTask(advertisementImage, getContext(), MassUtils.getUriLastSegment(promotion.getSmallBanner().getUrl()));
        bannerTask.execute(promotion.getSmallBanner().getUrl());

        // Attach listener
        if (advertisementImage != null) {
            advertisementImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Small banner clicked.");

                    if (tracker != null) tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Hamburger menu")
                            .setAction("Click")
                            .setLabel(promotion.getSmallBanner().getGoogleAnalyticsId())
                            .build());
                    showBigBanner();

                }
            });
        }
    }


    /**
     * Picks the dialog's positive button. Without registration URLs and with no saved purchase
     * JSON it offers Buy; with saved purchase JSON it offers Log in or Register; with registration
     * URLs it offers Enroll, which opens the first URL.
     */
    public void showBigBanner() {
        Log.d(TAG, "Display big banner.");
        if (promotion == null) {
            return;
        }

        // Get our big banner
        final BigBanner bigBanner = promotion.getBigBanner();

        // Check if we actually have banner, if not, bail out
        if (bigBanner == null) {
            return;
        } else if (((Activity) getContext()).isFinishing()) {
            Log.w(TAG, "Activity is finishing when big banner should be displayed");
            return;
        }

        // Show Buy button if no registration url is available
        boolean buy = promotion.getRegistrationUrls() == null || promotion.getRegistrationUrls().size() == 0;
        Log.d(TAG, "Display buy: " + buy);

        // Remember current orientation and lock screen to portrait
        final int currentOrientation = ((Activity) getContext()).getRequestedOrientation();
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Create new dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);

        if (buy) {
            Log.d(TAG, "Buy json: " + MassUtils.loadString(getContext(), getContext().getString(R.string.sp_purchase_json)));
            // purchaseBigBanner saves the purchase JSON and saveTransaction clears it after
            // consumption, so a saved value means a paid purchase that has not been recorded on
            // the server yet.
            if (MassUtils.loadString(getContext(), getContext().getString(R.string.sp_purchase_json)).equals("")) {
                if (bigBannerBuyListener == null) {
                    builder.setPositiveButton(getContext().getString(R.string.buy), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.d(TAG, "Big banner click: BUY.");
                            if (tracker != null) tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Hamburger menu")
                                    .setAction("Click buy")
                                    .setLabel(bigBanner.getGoogleAnalyticsId())
                                    .build());
                            purchaseBigBanner();
                            dialog.dismiss();
                        }
                    });
                } else {
                    builder.setPositiveButton(getContext().getString(R.string.buy), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.d(TAG, "Big banner click: BUY.");
                            if (tracker != null) tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Hamburger menu")
                                    .setAction("Click buy")
                                    .setLabel(bigBanner.getGoogleAnalyticsId())
                                    .build());
                            // The host listener gets the dialog and button id and then the dialog
                            // is closed; the built-in purchase flow does not run.
                            bigBannerBuyListener.onClick(dialog,id);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                builder.setPositiveButton(getContext().getString(R.string.login_or_register), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d(TAG, "Big banner click: Login or register.");
                        if (tracker != null) tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Hamburger menu")
                                .setAction("Click login or register")
                                .setLabel(bigBanner.getGoogleAnalyticsId())
                                .build());
                        checkLogin();
                        dialog.dismiss();
                    }
                });
            }

        } else {
            builder.setPositiveButton(getContext().getString(R.string.enroll), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Log.d(TAG, "Big banner click: ENROLL");
                    if (tracker != null) tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Hamburger menu")
                            .setAction("Click enroll")
                            .setLabel(bigBanner.getGoogleAnalyticsId())
                            .build());
                    // Passing null tells showRegistrationUrls that no progress dialog or callback
                    // is involved.
                    showRegistrationUrls(null);
                    dialog.dismiss();
                }
            });
        }

        builder.setNegativeButton(getContext().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (tracker != null) tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Hamburger menu")
                        .setAction("Click later")
                        .setLabel(bigBanner.getGoogleAnalyticsId())
                        .build());
                dialog.cancel();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Let user rotate screen once again
                ((Activity) getContext()).setRequestedOrientation(currentOrientation);
            }
        });

        // Add web browser with big banner
        WebView wv;
        try {
            wv = new WebView(getContext());
            // JavaScript and DOM storage are enabled for the page that the WebView loads.
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setDomStorageEnabled(true);
            builder.setView(wv);
        } catch (NullPointerException e) {
            Log.e(TAG, "Activity is finished when web view for big banner should be created");
            return;
        }

        final AlertDialog dialog = builder.create();
        // The window attributes are copied with full height and applied after show(), so the
        // dialog window fills the screen height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        try {
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, "Activity is finished when big banner dialog should be shown");
            return;
        }

        // These ids name the AlertDialog's custom-view container and its outer panel; both are
        // stretched to full height so the WebView is not squeezed.
        FrameLayout customPanel = ((FrameLayout) dialog.getWindow().findViewById(R.id.custom));
        ViewGroup.LayoutParams customPanelParams = customPanel.getLayoutParams();
        customPanelParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        customPanel.setLayoutParams(customPanelParams);

        ViewGroup parentPanel = ((ViewGroup) dialog.getWindow().findViewById(R.id.parentPanel));
        parentPanel.getLayoutParams().height = WindowManager.LayoutParams.MATCH_PARENT;
        parentPanel.setLayoutParams(parentPanel.getLayoutParams());

        // The client puts a large centred spinner over the panel while a page loads and removes it
        // when the page finishes.
        wv.setWebViewClient(new WebViewClient() {

            private final FrameLayout.LayoutParams progressLayoutParams
                    = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            private final ProgressBar progressBar
                    = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "Started loading " + url);
                try {
                    // onPageStarted can fire again for redirects, and adding a view that already
                    // has a parent throws IllegalStateException, so the attach check and the catch
                    // keep a single spinner.
                    if (!ViewCompat.isAttachedToWindow(progressBar)) {
                        customPanel.addView(progressBar, progressLayoutParams);
                    }
                } catch (IllegalStateException e) {
                    Log.w(TAG, e);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "Finished loading " + url);
                customPanel.removeView(progressBar);
            }
        });

        // The URL is loaded after the client is set, so the first page start already shows the
        // spinner.
        wv.loadUrl(bigBanner.getUrl());


    }

    /**
     * On success the purchase JSON is saved, which switches later big banners to Log in or
     * Register, and then checkLogin continues the chain.
     */
    private void purchaseBigBanner() {
        Log.d(TAG, "Payment");
        billingHelper.purchase((Activity) getContext(), new BillingClient.PurchaseListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {

                if (result.isSuccess()) {
                    Log.d(TAG, "Successful!");
                    MassUtils.saveString(getContext(), getContext().getString(R.string.sp_purchase_json), purchase.getOriginalJson());
                    checkLogin();
                } else {
                    Log.d(TAG, "Failed!");
                    // Every failure code except -1005 is shown to the user as a toast.
                    if (result.getResponseCode() != -1005) {
                        Toast.makeText(getContext(), result.getResponseCode() + ": " + result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Without a stored access token this opens AccountActivity and the chain resumes in
     * onAccountResult; otherwise it records the purchase directly with a callback that does
     * nothing.
     */
    public void checkLogin() {
        Log.d(TAG, "Check login.");
        if (!isLoggedIn()) {
            Log.d(TAG, "User not logged in.");
            startRegistration();
        } else {
            Log.d(TAG, "User logged in.");
            startTransaction(new AccountCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onResult(CallResult result) {

                }
            });
        }
    }

    private void startRegistration() {
        Log.d(TAG, "Starting registration Activity.");
        // No register_or_login_intent extra is set here, unlike the menu rows; the result comes
        // back under request code 10001.
        Intent i = new Intent(getContext(), AccountActivity.class);
        i.putExtra(getContext().getString(R.string.key_apphash), appHash);
        i.putExtra(getContext().getString(R.string.key_language), language);
        ((Activity) getContext()).startActivityForResult(i, 10001);
    }

    /**
     * resultCode 1 means AccountActivity returned credentials after registration, which are used
     * to log in; 2 means the user logged in there. Any other code does nothing.
     */
    public void onAccountResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "Registration activity finished.");
        if (resultCode == 1) {
            Log.d(TAG, "User registered.");

            // Stays on screen until the chain ends in loginUser, saveTransaction,
            // refreshPromotions or showRegistrationUrls.
            progressDialog = ProgressDialog.show(getContext(), "Loading ...", "User registration.", true);
            loginUser(
                    data.getStringExtra(getContext().getString(R.string.sp_user_login)),
                    data.getStringExtra(getContext().getString(R.string.sp_user_password)),
                    new AccountCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onResult(CallResult result) {

                        }
                    }
            );

        } else if (resultCode == 2) {
            Log.d(TAG, "User logged in.");

            removeLoginItem();


            startTransaction(new AccountCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onResult(CallResult result) {

                }
            });

        }
    }

    /**
     * Passes the activity result to the billing helper so it can finish the purchase that
     * purchaseBigBanner started.
     */
    public void onBillingResult(int requestCode, int resultCode, Intent data) {
        billingHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void loginUser(String login, String password, final AccountCallback callback) {
        Log.d(TAG, "Login user.");
        Log.d(TAG, "Login: " + login);
        restApi.login(login, password, true, new RestClient.Callback2() {

            @Override
            public void onResult(CallResult result) {
                // On success the chain goes on to save the purchase; on failure it ends here with
                // the dialog dismissed and the result handed to the callback.
                if (result.getCode() == 0) {
                    Log.d(TAG, "Login successful!");

                    removeLoginItem();
                    saveTransaction(callback);

                } else {
                    Log.d(TAG, "Login Failed!");
                    progressDialog.dismiss();
                    callback.onResult(result);
                }

            }
        });
    }

    /**
     * Code 0 consumes a consumable item and then refreshes; code 16 refreshes without consuming;
     * any other code ends the chain with the result.
     */
    private void saveTransaction(final AccountCallback callback) {
        Log.d(TAG, "Save transaction.");
        restApi.saveInAppPurchase(new RestClient.Callback2() {

            @Override
            public void onResult(CallResult result) {
                Log.d(TAG, "Result: " + result.getCode() + ": " + result.getMessage());
                if (result.getCode() == 0) {
                    Log.d(TAG, "Transaction saved!");
                    if (consumable) {
                        Log.d(TAG, "Consume item.");
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                billingHelper.consumePurchase(new BillingClient.ConsumeListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase purchase, BillingResult result) {
                                        Log.d(TAG, "Item consumed!");
                                        // The saved purchase JSON is cleared once consumption
                                        // finishes, whatever its result, so the next big banner
                                        // offers Buy again. A non-consumable purchase keeps its
                                        // JSON, and later banners offer Log in or Register.
                                        MassUtils.saveString(getContext(), getContext().getString(R.string.sp_purchase_json), "");
                                        refreshPromotions(callback);
                                    }
                                });
                            }
                        });
                    } else {
                        Log.d(TAG, "Do not consume item.");
                        refreshPromotions(callback);
                    }

                } else if (result.getCode() == 16) {
                    refreshPromotions(callback);
                } else {
                    progressDialog.dismiss();
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * On code 0 with a promotion, the first refreshed promotion replaces the stored one before
     * registration URLs are shown.
     */
    private void refreshPromotions(final AccountCallback callback) {
        Log.d(TAG, "Refresh promotions.");
        if (!promotionsEnabled) {
            return;
        }
        final List<Promotion> promotions = new ArrayList<>();
        restApi.getPromotions(promotions, new RestClient.Callback2() {

            @Override
            public void onResult(CallResult result) {
                // An empty list leaves no promotion to show, so it ends the chain as a failure does.
                if (result.getCode() == 0 && !promotions.isEmpty()) {
                    Log.d(TAG, "Refresh Done!");
                    promotion = promotions.get(0);
                    showRegistrationUrls(callback);
                } else {
                    progressDialog.dismiss();
                    callback.onResult(result);
                }
            }

        });

    }

    /**
     * With a callback, the progress dialog is closed and success is reported before the first
     * registration URL opens; the browser's return comes back under request code 10004.
     */
    private void showRegistrationUrls(AccountCallback callback) {
        Log.d(TAG, "Display registration url.");
        if (callback != null) {// Callback is null when called directly from the big banner
            progressDialog.dismiss();
            callback.onSuccess();
        }
        List<String> registrationUrls = promotion.getRegistrationUrls();
        // The list is null when the promotion has none, the case in which Buy is offered.
        if (registrationUrls != null && !registrationUrls.isEmpty()) {
            Log.d(TAG, "There are registration urls!");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(registrationUrls.get(0)));
            ((Activity) getContext()).startActivityForResult(i, 10004);
        } else {
            Log.d(TAG, "There are no urls!");
        }

    }

    /**
     * Public entry point that shows the shared progress dialog and records the purchase on the
     * server.
     */
    public void startTransaction(AccountCallback callback) {
        progressDialog = ProgressDialog.show(getContext(), "Loading ...", "User registration.", true);
        saveTransaction(callback);
    }


    public boolean isLoggedIn() {
        // A non-empty access token under sp_access_token counts as logged in.
        return !MassUtils.loadString(getContext(), getContext().getString(R.string.sp_access_token)).equals("");
    }

    /**
     * onSuccess is called once registration URLs are about to show; onResult gets the failing
     * CallResult from any step that ends the chain early.
     */
    public interface AccountCallback {
        void onSuccess();

        void onResult(CallResult result);
    }
}
