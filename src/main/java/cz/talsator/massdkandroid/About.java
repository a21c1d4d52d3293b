/*
 * Activity that shows which app opened it, an optional family logo, and a list of app families
 * fetched from a REST service. onCreate reads its settings from intent extras and binds views,
 * then builds the Retrofit client before loading families, because loading uses that client.
 * Families are drawn first from a Gson cache in preferences and then replaced by a fresh server
 * response, which is cached again. Icons are downloaded for fresh data and read from stored images
 * for cached data.
 */
package cz.talsator.massdkandroid;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.talsator.massdkandroid.Rest.App;
import cz.talsator.massdkandroid.Rest.AppFamily;
import cz.talsator.massdkandroid.Rest.EndpointInterface;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class About extends BaseActivity {
    private static final String TAG = About.class.getSimpleName();

    /**
     * Static, so every About instance shares it; onCreate overwrites it from the intent before the
     * Retrofit client is built.
     */
    public static String baseUrl ="https://api.vendor.example:8443/";

    private EndpointInterface apiService;

    ImageView callingAppIcon;
    TextView callingAppText;
    LinearLayout appFamiliesLayout;
    LinearLayout masterTouchLayout;
    ImageView familyLogo;
    View easterEggView;
    String language;
    String appPackageName;
    String appHash;
    Family family;
    com.google.gson.Gson gson = new com.google.gson.Gson();

    /**
     * Counts easter-egg taps made within the last two seconds; see setupEasterEgg.
     */
    AtomicInteger easterEggTaps = new AtomicInteger(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_layout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        appPackageName = getIntent().getStringExtra("ABOUT_APP_PACKAGE_NAME");
        appHash = getIntent().getStringExtra("ABOUT_APP_HASH");
        family = (Family) getIntent().getSerializableExtra("ABOUT_INTENT_FAMILY");
        // Must run before setupApiService, which builds the client from this value.
        About.baseUrl = getIntent().getStringExtra("ABOUT_INTENT_BASE_URL");

        setTitle(getString(R.string.about));
        if (getSupportActionBar() != null) {
            // A missing colour extra gives 0, which is a fully transparent bar background.
            this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getIntent().getIntExtra("ABOUT_INTENT_BAR_COLOR", 0)));
        }

        // bindViews has to come first because every following step uses the view fields it fills.
        bindViews();
        updateCallingAppHeader();
        updateFamilyLogo();
        setupApiService();
        loadAppFamilies();
        setupEasterEgg();

        schedulePopup(new HamburgerMenu(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        return true;
    }

    private void updateCallingAppHeader() {
        callingAppIcon.setImageDrawable(MassUtils.getAppIcon(this, appPackageName));
        callingAppText.setText(MassUtils.getAppLabel(this, appPackageName));
    }

    private void updateFamilyLogo() {
        Drawable logo = Family.getLogo(family, this);
        Log.d(TAG, "Display MasterTouch: Family: " + family + " Logo: " + logo);
        // Only MASTER has a logo (see Family.getLogo); otherwise the logo section is hidden and
        // the app label is centred with a 50 dp bottom margin to keep the spacing.
        if (logo != null) {
            familyLogo.setImageDrawable(logo);
        } else {
            masterTouchLayout.setVisibility(View.GONE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int bottomMargin = (int) MassUtils.dpToPixels(50.0F, this);
            layoutParams.setMargins(0,0, 0, bottomMargin);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            callingAppText.setLayoutParams(layoutParams);
        }
    }

    private void setupApiService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        apiService = retrofit.create(EndpointInterface.class);

        // Every about request is sent with English as its language.
        language = "en";
    }

    private void loadAppFamilies() {
        List<AppFamily> appFamilies = readCachedAppFamilies();
        // A null cache result skips the cached pass; the network call is made either way.
        if (appFamilies != null) {
            showAppFamilies(appFamilies, true);
        }

        apiService.getAppsForAbout(language, appHash).enqueue(new Callback<List<AppFamily>>() {
            @Override
            public void onResponse(Call<List<AppFamily>> call, Response<List<AppFamily>> response) {
                // Only HTTP 200 replaces the shown list and refreshes the cache, so other codes
                // and failures keep whatever the cache showed; Retrofit delivers this callback on
                // the main thread on Android, so views can be changed here.
                switch (response.code()) {
                    case 200:
                        showAppFamilies(response.body(), false);
                        cacheAppFamilies(response.body());
                        break;
                }
            }

            @Override
            public void onFailure(Call<List<AppFamily>> call, Throwable t) {
            }
        });
    }

    private void showAppFamilies(List<AppFamily> appFamilies, boolean cached) {
        // Clearing first makes the network result replace the cached views instead of adding to
        // them.
        appFamiliesLayout.removeAllViews();
        for (final AppFamily family : appFamilies) {
            // A family with no apps gets no header at all.
            if (family.getApps().isEmpty()) {
                Log.d(TAG, "No apps in family " + family.getName());
                continue;
            }
            View familyView = createFamilyView(family.getName());
            for (final App app : family.getApps()) {
                addAppView(app, familyView, cached);
            }
        }
    }

    private View createFamilyView(String familyName) {
        View familyView = MassUtils.inflateView(this, appFamiliesLayout, R.layout.about_app_family_layout);
        ((TextView) familyView.findViewById(R.id.about_app_family_title)).setText(getString(R.string.app_family_by) + familyName);
        return familyView;
    }

    private void addAppView(final App app, View familyView, boolean cached) {
        Log.d(TAG, "Adding app " + app.getName());

        LinearLayout familyHorizontalScrollView = (LinearLayout) familyView.findViewById(R.id.about_app_family_scroll);

        View appView = MassUtils.inflateView(this, familyHorizontalScrollView, R.layout.about_app_layout);

        ((TextView) appView.findViewById(R.id.about_app_name)).setText(app.getName());

        // Both branches key the image by the last segment of the icon URL, so the file stored by
        // the download task is the one a later cached pass loads.
        if (!cached) {
            new ImageDownloadTask((ImageView) appView.findViewById(R.id.about_app_logo), this, MassUtils.getUriLastSegment(app.getIconUrl())).execute(app.getIconUrl());
        } else {
            ((ImageView) appView.findViewById(R.id.about_app_logo)).setImageBitmap(MassUtils.loadImage(MassUtils.getUriLastSegment(app.getIconUrl()), this));
        }

        appView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the id query parameter of the store URL, e.g. a URL ending in
                // ?id=com.example.app yields com.example.app, and passes it to launchApp.
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(app.getStoreUrl());
                String appId = sanitizer.getValue("id");
                MassUtils.launchApp(About.this, appId);
            }
        });
    }

    private void bindViews() {
        callingAppIcon = (ImageView) findViewById(R.id.about_calling_app_icon);
        callingAppText = (TextView) findViewById(R.id.about_calling_app_text);
        appFamiliesLayout = (LinearLayout) findViewById(R.id.about_app_families);
        masterTouchLayout = (LinearLayout) findViewById(R.id.about_master_touch);
        familyLogo = (ImageView) findViewById(R.id.family_logo);
        easterEggView = findViewById(R.id.easter_egg);
    }

    private void setupEasterEgg() {
        easterEggView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap adds one and schedules its own removal two seconds later, so the count
                // equals the taps in the last two seconds and the toast appears when five land
                // inside that window; the Handler runs each removal on the main thread, the same
                // thread as the taps.
                easterEggTaps.set(easterEggTaps.intValue() + 1);
                if (easterEggTaps.intValue() == 5) {
                    Toast.makeText(About.this, "100% Verified HAMBURGER by Example Labs.", Toast.LENGTH_SHORT).show();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        easterEggTaps.set(easterEggTaps.intValue() - 1);
                    }
                }, 2000);
            }
        });
    }

    private void cacheAppFamilies(List<AppFamily> appFamilies) {
        // Stores the list as JSON under a fixed key, which readCachedAppFamilies reads back.
        MassUtils.saveString(this, "ABOUT_APP_FAMILIES_SHARED_PREFERENCES", gson.toJson(appFamilies));
    }

    private List<AppFamily> readCachedAppFamilies() {
        String json = MassUtils.loadString(this, "ABOUT_APP_FAMILIES_SHARED_PREFERENCES");
        // The TypeToken keeps the generic element type, so Gson builds AppFamily objects instead
        // of generic maps.
        final Type listType = new com.google.gson.reflect.TypeToken<List<AppFamily>>() {}.getType();
        return gson.fromJson(json, listType);
    }
}
