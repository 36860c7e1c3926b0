// Stand-in platform server (see PlatformServer): the config request that decides the SDK's init,
// and the statistics ("dots") the SDK sends, kept for the run.
package platform;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

public class ConfigApi {
    /** Every statistic received, as its dotName. */
    public static final List<String> dots = new CopyOnWriteArrayList<>();

    static void register(PlatformServer server) {
        server.api("/platform/config/zzzinit", params -> {
            Properties all = server.settings.all();
            JSONObject vars = new JSONObject();
            for (String key : all.stringPropertyNames()) {
                if (key.startsWith("mosdk_")) vars.put(key, all.getProperty(key));
            }
            return PlatformServer.ok()
                    .put("modified", all.getProperty("modified", "1"))
                    .put("initResult", Integer.parseInt(all.getProperty("initResult", "0")))
                    .put("appVars", vars);
        });
        server.api("/platform/config/addDot", params -> {
            dots.add(params.get("dotName"));
            return PlatformServer.ok();
        });
    }
}
