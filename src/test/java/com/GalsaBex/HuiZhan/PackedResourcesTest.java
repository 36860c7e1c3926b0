/*
 * Checks the image and JSON packs as DLImageTool and DLJsonTool unpack them into the files dir,
 * and how DLPhoneCodePicker uses the phone-code JSON. A @Before step waits for the start-up
 * unpacking. When the unpacked files are gone, it resets both tools so that the next lookup
 * unpacks again; tests also call forgetUnpacked directly to force a fresh unpack. One test reads
 * assets through a shadow that gives short reads, and one scans the sources for every image name
 * the code asks for. One runs lookups with the packs removed, and one checks that a lookup made
 * during the unpacking waits for it.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import com.teldatia.shuduiab.irab.HWUtil;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.R;
import com.teldatia.shuduiab.irab.ptkj.DLPhoneCodePicker;
import com.teldatia.shuduiab.irab.ptkj.Aes.AesUtilForHaiwan;
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool;
import com.teldatia.shuduiab.irab.resourceloader.DLJsonTool;
import com.teldatia.shuduiab.irab.wyzf.DLSelectStyleActivity;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetInputStream;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The image and JSON packs in src/main/assets, as resourceloader unpacks them at start-up. */
@RunWith(RobolectricTestRunner.class)
public class PackedResourcesTest {

    /**
     * Used for every lookup that should find the packs; the wrappers below change only its assets
     * or its resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Waits for the unpacking that ApplicationInit started. Robolectric gives each test a new files
     * dir while the resource tools keep their state, so unpack again when the files are gone.
     */
    @Before
    public void packsLoaded() throws Exception {
        // Polls for up to ten seconds. A timeout is not a failure here, because the check below
        // resets the tools whenever the unpacked files are absent.
        long end = System.currentTimeMillis() + 10000;
        while (!(DLImageTool.shared().isImagesLoadedSuccess() && DLJsonTool.shared().isJsonsLoadedSuccess()
                && IRABK.shared().getProductsInfor() != null) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Checks both an image and the hwjson_2 file. If either is missing, the tools' loaded
        // state no longer matches this test's files dir.
        if (DLImageTool.bitmapNamed(app, "dl_v2_close_bg") == null || !app.getFileStreamPath("hwjson_2").exists()) {
            forgetUnpacked();
        }
    }

    /**
     * Sets every boolean field of both tools to false and empties every Map and List field; fields
     * of other types keep their values. After this the next lookup unpacks the packs again instead
     * of relying on the earlier state.
     */
    static void forgetUnpacked() throws IllegalAccessException {
        for (Object tool : new Object[] {DLImageTool.shared(), DLJsonTool.shared()}) {
            for (Field f : tool.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                Object v = f.get(tool);
                if (f.getType() == boolean.class) f.setBoolean(tool, false);
                else if (v instanceof Map) ((Map<?, ?>) v).clear();
                else if (v instanceof List) ((List<?>) v).clear();
            }
        }
    }

    /**
     * Reads one ARGB pixel. The drawable must be a BitmapDrawable, or the cast throws.
     */
    private static int pixel(Object drawable, int x, int y) {
        return ((BitmapDrawable) drawable).getBitmap().getPixel(x, y);
    }

    /** Asset streams that give at most 100 bytes a call, as any InputStream may. */
    @Implements(AssetManager.AssetInputStream.class)
    public static class ShortReads extends ShadowArscAssetInputStream {
        /**
         * The real asset stream this shadow stands over; the Real reflector calls that stream's
         * own methods.
         */
        @RealObject private AssetManager.AssetInputStream real;

        /**
         * Routed through the three-argument read, so the same cap applies.
         */
        @Implementation protected int read(byte[] b) { return read(b, 0, b.length); }
        /**
         * Caps each read at 100 bytes: asking for 4096 gives at most 100, so code that expects one
         * call to fill its buffer gets short data.
         */
        @Implementation protected int read(byte[] b, int off, int len) { return reflector(Real.class, real).read(b, off, Math.min(len, 100)); }
        /**
         * Skip is capped alike, so a skip of 500 moves at most 100 bytes.
         */
        @Implementation protected long skip(long n) { return reflector(Real.class, real).skip(Math.min(n, 100)); }

        @ForType(AssetManager.AssetInputStream.class)
        interface Real {
            @Direct int read(byte[] b, int off, int len);
            @Direct long skip(long n);
        }
    }

    @Test
    @Config(shadows = ShortReads.class)
    public void startedAppHandsTheScreensTheirImagesAndThePickerItsList() throws Exception {
        // The product list comes from the start-up's unpacked JSON as well.
        assertTrue(IRABK.shared().getProductsInfor().contains("com.galsabex.huizhan.gem60"));

        DLSelectStyleActivity styles = Robolectric.buildActivity(DLSelectStyleActivity.class).setup().get();
        Object close = styles.findViewById(R.id.mosdk_select_pt_activity_close_btn).getBackground();
        // The 48-pixel width and the known pixel colours show that the image was decoded in full
        // despite the 100-byte reads.
        assertEquals(48, ((BitmapDrawable) close).getBitmap().getWidth());
        assertEquals(0xff616161, pixel(close, 24, 1));
        Object discount = ((ImageView) styles.findViewById(R.id.mosdk_select_dicount_iocon)).getDrawable();
        assertEquals(0xfff9a825, pixel(discount, 12, 2));
        // the login form's button and the last of the Facebook tabs, through the forms' own call
        assertEquals(0xff1e88e5, pixel(HWUtil.INSTANCE.getDrawable(app, "dl_v2_button_bg_blue_small"), 32, 1));
        assertEquals(0xff1877f2, pixel(HWUtil.INSTANCE.getDrawable(app, "dmsdk_facebook_itent_selected_4_3"), 24, 1));

        DLPhoneCodePicker.shared().loadPhoneCodes(app);
        List<String> picked = new ArrayList<>();
        // The selected code "+44" decides the checked row; the callback records each code picked.
        DLPhoneCodePicker.shared().showPhoneCodeDialog(styles, "+44", code -> { picked.add(code); return null; });
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // The eighteen entries come from the packed list, with China first.
        assertEquals(18, list.getAdapter().getCount());
        assertEquals("China(+86)", list.getAdapter().getItem(0));
        assertEquals("United Kingdom(+44)", list.getAdapter().getItem(list.getCheckedItemPosition()));
        // Clicking position 10 passes that row's code, "+49", to the callback.
        list.performItemClick(list, 10, 10);
        assertEquals("[+49]", picked.toString());

        // A list that reads back as no JSON array leaves the picker the code's own twelve codes, each with its item.
        try (OutputStream out = app.openFileOutput(DLJsonTool.jsonNamed(app, "lajjy_phone_codes_en.json"), Context.MODE_PRIVATE)) {
            out.write(AesUtilForHaiwan.encryptAES("{}", DLJsonTool.getSECRET()).getBytes("UTF-8"));
        }
        DLPhoneCodePicker.shared().loadPhoneCodes(app);
        DLPhoneCodePicker.shared().showPhoneCodeDialog(styles, "+1", code -> { picked.add(code); return null; });
        list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // With no usable list, the picker falls back to twelve codes; "+1" is checked and position
        // 11 gives "+81".
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("United States of America(+1)", list.getAdapter().getItem(list.getCheckedItemPosition()));
        list.performItemClick(list, 11, 11);
        assertEquals("[+49, +81]", picked.toString());
    }

    /** A name the image pack lacks gives no image, so the pack must hold every name the code asks for. */
    @Test
    public void theImagePackHoldsEveryNameTheCodeAsksFor() throws IOException {
        // Captures the quoted second argument of bitmapNamed, drawableNamed or getDrawable. The
        // first argument may be a name, a call or a Kotlin '!!' chain, so getDrawable(context!!,
        // "dl_v2_close_bg" yields dl_v2_close_bg.
        Pattern call = Pattern.compile("(?:bitmapNamed|drawableNamed|getDrawable)\\(\\s*[\\w.!()]*\\s*,\\s*\"(\\w+)\"");
        // That adapter names its images apart from such calls, so any quoted literal starting with
        // mosdk_ is taken as an image name.
        Pattern mapped = Pattern.compile("\"(mosdk_\\w+)\"");
        TreeSet<String> names = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String src = new String(Files.readAllBytes(p), "UTF-8");
                Matcher m = (p.endsWith("DLSelectGridViewAdapter.kt") ? mapped : call).matcher(src);
                while (m.find()) names.add(m.group(1));
            }
        }
        // Guards against a pattern that silently matches nothing, which would let the lacking
        // check pass with nothing checked.
        assertTrue(names.toString(), names.size() > 80);
        List<String> lacking = new ArrayList<>();
        for (String name : names) {
            List<String> asked = new ArrayList<>(List.of(name));
            if (name.endsWith("_")) { // the Facebook tabs: <name><tab count>_<index>
                asked.clear();
                // Ten names per prefix: 1_0, then 2_0 and 2_1, then 3_0 to 3_2, then 4_0 to 4_3.
                for (int n = 1; n <= 4; n++) for (int i = 0; i < n; i++) asked.add(name + n + "_" + i);
            }
            for (String a : asked) {
                if (DLImageTool.bitmapNamed(app, a) == null) lacking.add(a);
            }
        }
        // Comparing the list's text makes a failure print the missing names.
        assertEquals("[]", lacking.toString());
        // An unknown name gives null rather than throwing.
        assertNull(DLImageTool.drawableNamed(app, "dl_v2_no_such_image"));
    }

    @Test
    public void aMissingPackGivesNoImagesLeavesThePickerItsListAndIsReadOnTheNextLookup() throws Exception {
        // Loads the picker's list from the real packs before the tools forget them, so a later
        // failed load has a list to keep.
        DLPhoneCodePicker.shared().loadPhoneCodes(app);
        forgetUnpacked();
        // Returns the system's assets, which hold none of the app's packs.
        Context noPacks = new ContextWrapper(app) {
            @Override public AssetManager getAssets() { return Resources.getSystem().getAssets(); }
        };
        assertNull(DLImageTool.bitmapNamed(noPacks, "dl_v2_close_bg"));
        assertNull(DLJsonTool.jsonNamed(noPacks, "lajjy_phone_codes_en.json"));
        // the lists of the packs are there, the packs are not
        Resources res = app.getResources();
        // Its two pack-list strings read "none", a name with no pack behind it; every other string
        // comes from the app's resources.
        Context listsOnly = new ContextWrapper(app) {
            @Override public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override public String getString(int id) {
                        return id == R.string.haiwan_images_files || id == R.string.haiwan_jsons_files ? "none" : res.getString(id);
                    }
                };
            }
        };
        assertNull(DLImageTool.bitmapNamed(listsOnly, "dl_v2_close_bg"));
        assertNull(DLJsonTool.jsonNamed(listsOnly, "lajjy_phone_codes_en.json"));
        // Loading from a context with no packs keeps the earlier list, as the eighteen entries
        // below show.
        DLPhoneCodePicker.shared().loadPhoneCodes(noPacks);
        DLSelectStyleActivity activity = Robolectric.buildActivity(DLSelectStyleActivity.class).setup().get();
        DLPhoneCodePicker.shared().showPhoneCodeDialog(activity, null, code -> null);
        assertEquals(18, ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter().getCount());

        // The next lookup through the real app unpacks again and sets both loaded flags.
        Bitmap close = DLImageTool.bitmapNamed(app, "dl_v2_close_bg");
        assertEquals(0xff616161, close.getPixel(24, 1));
        assertEquals("hwjson_2", DLJsonTool.jsonNamed(app, "lajjy_phone_codes_en.json"));
        assertTrue(DLImageTool.shared().isImagesLoadedSuccess() && DLJsonTool.shared().isJsonsLoadedSuccess());
    }

    /** A lookup made while the start-up's thread unpacks waits for it instead of unpacking beside it. */
    @Test
    public void aLookupDuringTheUnpackingWaitsForIt() throws Exception {
        // Clears the loaded state so that the worker thread has to unpack.
        forgetUnpacked();
        CountDownLatch inside = new CountDownLatch(1), go = new CountDownLatch(1);
        // Signals once unpacking reaches getAssets, then holds there until released, keeping the
        // worker inside the unpacking.
        Context slow = new ContextWrapper(app) {
            @Override public AssetManager getAssets() {
                inside.countDown();
                try {
                    go.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.getAssets();
            }
        };
        Thread worker = new Thread(() -> DLJsonTool.jsonNamed(slow, "lajjy_phone_codes_en.json"));
        worker.start();
        // The second lookup starts only once the worker is inside.
        inside.await();
        String[] named = new String[1];
        Thread lookup = new Thread(() -> named[0] = DLJsonTool.jsonNamed(app, "lajjy_phone_codes_en.json"));
        lookup.start();
        lookup.join(1000);
        // A lookup still alive after one second was held behind the worker rather than unpacking
        // on its own.
        boolean waited = lookup.isAlive();
        go.countDown();
        worker.join();
        lookup.join();
        assertTrue("the lookup unpacked beside the worker", waited);
        // Once released, the waiting lookup gets the file the worker produced.
        assertEquals("hwjson_2", named[0]);
    }
}
