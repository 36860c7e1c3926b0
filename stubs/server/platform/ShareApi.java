// Stand-in platform server (see PlatformServer): the Facebook activity page (like, share, invite
// rewards) and the common activity reward, kept per player for the run.
// A player is the SDK user id with the game server id. Like and share each have one reward step;
// invite has the steps of INVITE_STEPS (friends invited), and a step counts as reached once the
// player has invited that many different friends.
package platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShareApi {
    public static final int[] INVITE_STEPS = {1, 3, 5};
    /** Reply "result" of a like: the first like of a player is rewarded, a later one was received. */
    public static final String LIKE_REWARDED = "2", LIKE_RECEIVED = "3";
    /** A common activity reward asked again by the same role. */
    public static final int ALREADY_RECEIVED = 500301;

    static final Map<String, Integer> likes = new ConcurrentHashMap<>();
    static final Map<String, Integer> shares = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> invited = new ConcurrentHashMap<>();
    /** Common activity rewards given, as "userId/serverId/gameUserId/activityId". */
    public static final Set<String> rewards = ConcurrentHashMap.newKeySet();

    static void register(PlatformServer server) {
        server.api("/platform/activity/facebook/activity", p -> {
            String player = player(p);
            JSONObject data = new JSONObject()
                    .put("1", activity("facebook_like_reward", new int[] {1}, likes.getOrDefault(player, 0)))
                    .put("2", activity("facebook_share_reward", new int[] {1}, shares.getOrDefault(player, 0)))
                    .put("3", activity("facebook_invite_reward", INVITE_STEPS, invitedBy(player).size()))
                    .put("fblike", 1);
            return PlatformServer.ok().put("data", data);
        });
        server.api("/platform/activity/facebook/onlike", p -> {
            int before = likes.merge(player(p), 1, Integer::sum) - 1;
            return PlatformServer.ok().put("data", PlatformServer.json("result", before == 0 ? LIKE_REWARDED : LIKE_RECEIVED));
        });
        server.api("/platform/activity/facebook/onshare", p -> {
            shares.merge(player(p), 1, Integer::sum);
            return PlatformServer.ok();
        });
        server.api("/platform/activity/facebook/oninvite", p -> {
            Set<String> friends = invitedBy(player(p));
            for (String id : p.getOrDefault("inviteto", "").split(",")) {
                if (!id.isEmpty()) friends.add(id);
            }
            return PlatformServer.ok().put("data", PlatformServer.json("list", reached(INVITE_STEPS, friends.size())));
        });
        // Both the activity pages (KMActivityRewardHttp reads "state", ActivityRewardHttp "ret") and
        // the pre-registration reward (userid, gameuserid, serverid) ask here.
        server.api("/platform/activity/commonActivity", p -> {
            String user = p.getOrDefault("userId", p.getOrDefault("userid", ""));
            String activity = p.getOrDefault("activityId", "");
            if (user.isEmpty() || activity.isEmpty()) return PlatformServer.error(100103, "Invalid arguments");
            String key = user + "/" + p.getOrDefault("serverId", p.getOrDefault("serverid", "")) + "/"
                    + p.getOrDefault("gameUserId", p.getOrDefault("gameuserid", "")) + "/" + activity;
            if (!rewards.add(key)) return PlatformServer.error(ALREADY_RECEIVED, "Reward already received");
            return PlatformServer.ok().put("state", 0);
        });
    }

    static String player(Map<String, String> p) {
        return p.getOrDefault("userid", "") + "/" + p.getOrDefault("serverid", "");
    }

    static Set<String> invitedBy(String player) {
        return invited.computeIfAbsent(player, k -> ConcurrentHashMap.newKeySet());
    }

    /** One activity as FacebookActivityData reads it: its reward steps, the steps reached, the count. */
    static JSONObject activity(String content, int[] steps, int count) throws Exception {
        JSONArray reward = new JSONArray();
        for (int i = 0; i < steps.length; i++) {
            reward.put(PlatformServer.json("title", String.valueOf(i + 1), "content", content + "_" + (i + 1),
                    "num", String.valueOf(steps[i])));
        }
        return new JSONObject().put("reward", reward).put("ureward", reached(steps, count))
                .put("num", count).put("nmax", steps[steps.length - 1]);
    }

    /** The indexes of the steps that count reaches. */
    static JSONArray reached(int[] steps, int count) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < steps.length; i++) {
            if (count >= steps[i]) list.put(i);
        }
        return list;
    }
}
