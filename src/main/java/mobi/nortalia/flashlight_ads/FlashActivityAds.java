/*
 * Adds a banner ad and consent handling on top of FlashActivity. onCreate decides from two string
 * resources whether the banner and the monetize button can be used. onStart passes the stored
 * KEY_ADS flag to adsPrepare, which either hides the ad views or requests a consent update and
 * calls showAds once the consent object reports true. showAds starts a thread that runs
 * initMobileAds, which sets up the ads SDK and then posts showBanner to the UI thread. count()
 * turns KEY_ADS on at set counts, so the ads appear from the next onStart.
 */
package mobi.nortalia.flashlight_ads;

import B0.X_2;
import B0.g_2;
import B0.m_2;
import B0.p_2;

import D0.F_2;
import D0.T_2;
import D0.V_2;
import D0.Y_2;
import D0.Z_2;
import D0.c0_2;
import D0.e_2;
import D0.k_2;
import D0.l_2;
import D0.n_2;
import D0.o_2;
import D0.s_2;
import D0.v_2;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdView;

import j0.g0_2;
import j0.h0_2;
import j0.i0_2;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import mobi.nortalia.flashlight.FlashActivity;
import mobi.nortalia.flashlight.FlashPreference;

public class FlashActivityAds extends FlashActivity
{
    /**
     * Count at which KEY_ADS is first turned on; after that it is turned on again at every count
     * above 8 that is divisible by ENABLE_ADS_INTERVAL, such as 40, 80 and 120.
     */
    protected static final int ENABLE_ADS_FIRST_TIME  =  8;
    protected static final int ENABLE_ADS_INTERVAL    = 40;
    private AdView adView;
    /**
     * Set in adsPrepare before the background update runs, so that onConsentUpdateResult can check
     * it later.
     */
    private H0.c_2 consentInformation;
    private boolean monetizeBannerEnabled;

    @Override
    public void monetizeBtnClick()
    {
        super.monetizeBtnClick();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        monetizeBannerEnabled = !getString(R.string.admob_banner).isEmpty(); // starts showing ads
        monetizeBtnEnabled = !getString(R.string.admob_interstitial).isEmpty(); // starts showing button
        // Looked up here because adsPrepare, called from onStart after onCreate, always changes or
        // uses adView.
        adView = findViewById(R.id.adView);
    }

    /**
     * userAgreed is the KEY_ADS preference. The button is hidden unless both monetizeBtnEnabled
     * and userAgreed are true, and it is never made visible here. The banner path needs both
     * monetizeBannerEnabled and userAgreed, or adView is set to GONE.
     */
    private void adsPrepare(boolean userAgreed)
    {
        if (!monetizeBtnEnabled || !userAgreed)
            monetizeBtn.setVisibility(View.GONE);
        if (monetizeBannerEnabled && userAgreed)
        {
            // Debug settings for the consent form (EEA geography, test device)
            m_2 debugSettingsBuilder = new m_2(this);
            debugSettingsBuilder.b = 1;
            ((ArrayList) debugSettingsBuilder.a).add("D12006FD10398414C3B7A7D39BE7444E");
            debugSettingsBuilder.a();
            t0.c_2 requestParameters = new t0.c_2(12);
            Z_2 consent = (Z_2) ((T_2) D0.c_2.c(this).j).a_4();
            consentInformation = consent;
            synchronized (consent.c)
            {
                consent.d = true;
            }
            D0.c_2 consentClient = consent.b;
            // Request a consent information update in the background
            c0_2 updateTask = new c0_2(consentClient, this, requestParameters,
                    this::runConsentFlow, FlashActivityAds::logConsentError);
            ((Executor) consentClient.f).execute(updateTask);
            // Checks the consent state as it is now, without waiting for the update; the update's
            // callbacks check it again when they finish.
            if (((Z_2) consentInformation).a())
                showAds();
        }
        else
        {
            System.err.println("m3x ad hide");
            adView.setVisibility(View.GONE);
        }
    }

    // Loads and shows the consent form if it is still required
    private void runConsentFlow()
    {
        // If the check already passes, no form is needed and the flow ends in
        // onConsentUpdateResult with a null error.
        if (((Z_2) ((T_2) D0.c_2.c(this).j).a_4()).a())
        {
            onConsentUpdateResult(null);
        }
        else
        {
            n_2 formLoader = (n_2) ((T_2) D0.c_2.c(this).h).a_4();
            F_2.a();
            A.c_2 onFormLoaded = new A.c_2(this, this::onConsentUpdateResult, 3);
            g_2 onFormFailed = new g_2(9, this::onConsentUpdateResult);
            F_2.a();
            o_2 formSource = (o_2) formLoader.b.get();
            // With no form source, the failure callback gets an error, and that error also ends in
            // onConsentUpdateResult.
            if (formSource == null)
                onFormFailed.c(new Y_2(3, "No available form can be built.").a());
            else
            {
                D0.d_2 formComponent = (D0.d_2) formLoader.a.a_4();
                D0.c_2 consentComponent = formComponent.a;
                V_2 application = (V_2) consentComponent.e;
                T_2 webViewProvider = T_2.b(new D0.g_2(application, 2));
                V_2 formValue = new V_2(formSource);
                D0.g_2 formProvider = new D0.g_2();
                V_2 formApplication;
                T_2 executorValue;
                v_2 formFactory = new v_2(formApplication = (V_2) consentComponent.e, webViewProvider,
                        (T_2) consentComponent.i, (e_2) consentComponent.k, formProvider,
                        executorValue = (T_2) consentComponent.f);
                s_2 formHolder = new s_2(webViewProvider, formFactory);
                T_2 formLoadTask = T_2.b(new l_2(formApplication, (T_2) consentComponent.g,
                        webViewProvider, executorValue, formValue, formHolder));
                // formProvider is new at this point, so the task can be assigned only once; a
                // second assignment would throw.
                if (formProvider.e != null)
                    throw new IllegalStateException();
                formProvider.e = formLoadTask;
                k_2 form = (k_2) formProvider.a_4();
                // Both callbacks lead to onConsentUpdateResult, so ads are checked again whether
                // the form loads or fails.
                form.a(onFormLoaded, onFormFailed);
            }
        }
    }

    private static void logConsentError(H0.d_2 formError)
    {
        // Writes the error's two fields joined by ": " under the "m3x" tag.
        Log.w("m3x", formError.a + ": " + formError.b);
    }

    /**
     * A null formError means there was no error. Ads depend only on the consent check, not on
     * whether an error occurred.
     */
    private void onConsentUpdateResult(H0.d_2 formError)
    {
        if (formError != null)
            logConsentError(formError);
        if (((Z_2) consentInformation).a())
            showAds();
    }

    /**
     * Empty listener, registered only so the SDK has a completion callback.
     */
    private static void onSdkInitialized(i0.a_2 initializationStatus)
    {
    }

    private void showBanner()
    {
        adView.setVisibility(View.VISIBLE);
        g_2 requestBuilder = new g_2(15);
        f0.e_2 adRequest = new f0.e_2(requestBuilder);
        adView.a(adRequest);
    }

    // Initializes the Mobile Ads SDK, then shows the banner on the UI thread
    private void initMobileAds()
    {
        i0_2 settingManager = i0_2.c();
        boolean startInitialization = false;
        // Under lock a, a pending start queues the listener, an unstarted SDK is marked pending
        // and this caller becomes the one that starts it, and a finished SDK calls the listener at
        // once.
        synchronized (settingManager.a)
        {
            if (settingManager.c)
            {
                settingManager.b.add(FlashActivityAds::onSdkInitialized);
            }
            else if (!settingManager.d)
            {
                settingManager.c = true;
                settingManager.b.add(FlashActivityAds::onSdkInitialized);
                startInitialization = true;
            }
            else
            {
                onSdkInitialized(settingManager.b());
            }
        }
        if (startInitialization)
        {
            synchronized (settingManager.e)
            {
                try
                {
                    settingManager.a(this);
                    settingManager.f.g(new h0_2(settingManager));
                    settingManager.f.s(new X_2());
                }
                catch (RemoteException e)
                {
                    m0.g_2.f("MobileAdsSettingManager initialization failed", e);
                }
                B0.k_2.a(this);
                // Picks the thread that runs initialization: one of two executors when the flags
                // allow it, otherwise the current thread, which is already a background thread
                // from showAds.
                if ((Boolean) p_2.a.i() && (Boolean) j0.m_2.d.c.a(B0.k_2.p))
                {
                    m0.g_2.b("Initializing on bg thread");
                    m0.c_2.a.execute(new g0_2(settingManager, this, 0));
                }
                else if ((Boolean) p_2.b.i() && (Boolean) j0.m_2.d.c.a(B0.k_2.p))
                {
                    m0.c_2.b.execute(new g0_2(settingManager, this, 1));
                }
                else
                {
                    m0.g_2.b("Initializing on calling thread");
                    settingManager.e(this);
                }
            }
        }
        // The banner is posted in every branch, even while initialization is still running on an
        // executor.
        runOnUiThread(this::showBanner);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Defaults to false, so no ads are shown until count() has stored true.
        adsPrepare(prefs.getBoolean(FlashPreference.KEY_ADS, false));
    }

    private void showAds()
    {
        // Keeps initMobileAds, including its calling-thread branch, off the UI thread.
        new Thread(this::initMobileAds).start();
    }

    @Override
    public void count()
    {
        super.count();
        // Example: counts 1 to 7 give false, 8 gives true, 9 to 39 give false, 40 gives true
        // because 40 % 40 == 0, 48 gives false and 80 gives true.
        if (monetizeBannerEnabled && (
            count == ENABLE_ADS_FIRST_TIME
            || count > ENABLE_ADS_FIRST_TIME &&
               (count % ENABLE_ADS_INTERVAL == 0)))
        {
            System.err.println("m3x ads");
            // Only stores the flag. adsPrepare reads it on the next onStart, so the ads appear
            // then.
            prefsEditor.putBoolean(FlashPreference.KEY_ADS, true);
            prefsEditor.commit();
        }
    }
}
