/*
 * Exercises four rules directly, with no server and no game launch. They are plugin loading from a
 * ';'-separated name list, the log flag set from a client's mosdk_log_enable value, the mapping
 * between language codes and locales, and closing a progress form built with two null arguments.
 * Private members are reached by reflection. The plugin and log cases use fresh IRABK instances,
 * so they share no state with IRABK.shared().
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.KHProgress;
import com.teldatia.shuduiab.irab.sc.MOClient;
import com.teldatia.shuduiab.irab.ui.MOProgressForm;
import com.teldatia.shuduiab.irab.ui.QWActivity;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimerTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules init rests on: the plugin list, the log-enable rule, the locale mapping and the progress form. */
@RunWith(RobolectricTestRunner.class)
public class InitRulesTest {

    /**
     * Builds an IRABK through its private constructor, so each case starts with no plugins and its
     * own log flag.
     */
    private static IRABK newSdk() throws Exception {
        Constructor<IRABK> c = IRABK.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    @Test
    public void pluginListLoadsMorliaFirstAndFailsOnAnyBadEntry() throws Exception {
        IRABK sdk = newSdk();
        // Six names give seven plugins because the ptkj Plugin is loaded as well, as the next
        // assertion checks.
        assertTrue(sdk.loadPlugins("google;facebook;wyzf;aihelp;floatwindow;hytracker", new KHProgress()));
        assertNotNull(sdk.getPlugin("com.teldatia.shuduiab.irab.ptkj.Plugin"));
        assertEquals(7, sdk.getPluginsCount());

        assertFalse("an entry with no class", newSdk().loadPlugins("onestore", new KHProgress()));
        assertFalse("a list ending in ';'", newSdk().loadPlugins("google;", new KHProgress()));
        assertFalse("a name twice", newSdk().loadPlugins("google;google", new KHProgress()));
        // Reuses the instance loaded above: a second call fails while its plugins are in place.
        assertFalse("morlia is loaded already", sdk.loadPlugins("appsflyer", new KHProgress()));
    }

    @Test
    public void logIsEnabledOnlyForAListedVersionName() throws Exception {
        IRABK sdk = newSdk();
        Method setLogStatus = IRABK.class.getDeclaredMethod("setLogStatus", MOClient.class);
        setLogStatus.setAccessible(true);
        // the manifest's versionName, set in the headers by ApplicationInit(app)
        setLogStatus.invoke(sdk, client("0.9,1.0"));
        assertTrue(sdk.isSdkLogEnable);
        setLogStatus.invoke(sdk, client("2.0"));
        // The flag was true from the previous call; a version missing from the list leaves it
        // unchanged rather than clearing it.
        assertTrue("an unlisted version keeps the flag", sdk.isSdkLogEnable);
        setLogStatus.invoke(sdk, client(""));
        // An empty list clears the flag.
        assertFalse(sdk.isSdkLogEnable);
    }

    @Test
    public void languageCodesMapToLocalesAndTheSystemLocaleToACode() {
        IRABK sdk = IRABK.shared();
        assertNull(sdk.getLocaleWithMoLanguageCode(""));
        assertEquals(Locale.SIMPLIFIED_CHINESE, sdk.getLocaleWithMoLanguageCode("zh-Hans"));
        assertEquals(new Locale("th"), sdk.getLocaleWithMoLanguageCode("th-TH"));
        // An unknown code falls back to English, while the empty code gives null.
        assertEquals(Locale.ENGLISH, sdk.getLocaleWithMoLanguageCode("xx"));

        // Each row is language, country and expected code. The country picks Hans or Hant for
        // Chinese, French maps to fr-CA, and Japanese falls back to en. Each case replaces the
        // JVM's default locale.
        String[][] cases = {{"zh", "CN", "zh-Hans"}, {"zh", "HK", "zh-Hant"}, {"zh", "MY", "zh-Hant"},
            {"en", "GB", "en"}, {"ko", "KR", "ko-KR"}, {"fr", "FR", "fr-CA"}, {"ja", "JP", "en"}};
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0], c[1]));
            assertEquals(c[0] + "-" + c[1], c[2], sdk.getSetUpLanguage(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void progressFormBuiltWithoutAProgressCloses() {
        QWActivity qw = Robolectric.buildActivity(QWActivity.class).setup().get();
        MOProgressForm form = new MOProgressForm(qw, new HashMap<>(), new ImageView(qw), new ImageButton(qw),
            new RelativeLayout(qw), new TextView(qw), new ProgressBar(qw), null, null, new TimerTask() {
                @Override
                public void run() {}
            });
        // Show then dismiss must leave the form closed, even though two constructor arguments are
        // null.
        form.show();
        form.dismiss();
        assertFalse(form.isShowing());
    }

    /**
     * Builds an MOClient by reflection and puts the given value under mosdk_log_enable in its
     * private appVars table.
     */
    private static MOClient client(String logEnable) throws Exception {
        Constructor<MOClient> c = MOClient.class.getDeclaredConstructor();
        c.setAccessible(true);
        MOClient client = c.newInstance();
        Field vars = MOClient.class.getDeclaredField("appVars");
        vars.setAccessible(true);
        @SuppressWarnings("unchecked")
        Hashtable<String, String> map = (Hashtable<String, String>) vars.get(client);
        map.put("mosdk_log_enable", logEnable);
        return client;
    }
}
